/*
 * Starts the how-to activity under Robolectric and checks that setup alone shows its hint toast,
 * launches the live wallpaper chooser and finishes the activity.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HowToTest
{
	@Test
	public void showsTheHintOpensTheChooserAndFinishes()
	{
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
		// Robolectric's shadows record the toast and the started intent rather than showing or
		// launching them.
		assertEquals("Select Hoops Live Wallpaper from the list", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(howTo).getNextStartedActivity().getAction());
		assertTrue(howTo.isFinishing());
	}
}
