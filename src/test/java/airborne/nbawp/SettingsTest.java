/*
 * Opens WallpaperSettings and checks that the team and ringtone entries start their picker
 * activities, and that picking the second entry of each list preference writes its value into the
 * WallpaperPrefs shared preferences.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void entriesOpenThePickersAndListsWriteWallpaperPrefs()
	{
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();

		click(settings, "pref_team");
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(TeamPickerActivity.class.getName(), started.getComponent().getClassName());
		click(settings, "pref_ringtone");
		started = shadowOf(settings).getNextStartedActivity();
		assertEquals(RingtonePickerActivity.class.getName(), started.getComponent().getClassName());

		// Court, ball and number of balls: pick the second entry of each list.
		String[][] expected = { { "pref_court", "street" }, { "pref_ball", "default" }, { "pref_numballs", "2" } };
		// Index 1 is the second entry; the expected strings are the stored values, not the labels
		// shown.
		for (String[] list : expected)
		{
			click(settings, list[0]);
			ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			shadowOf(entries).performItemClick(1);
			ShadowLooper.idleMainLooper();
			// Read back by key with a null default, so a missing write fails the comparison.
			assertEquals(list[1], settings.getSharedPreferences("WallpaperPrefs", 0).getString(list[0], null));
		}
	}

	private static void click(WallpaperSettings settings, String key)
	{
		// For a list preference the click opens a dialog; running the looper makes it the latest
		// dialog for the loop above.
		Preference preference = settings.getPreferenceScreen().findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}
}
