/*
 * Drives the promo screen's buttons under Robolectric, with the media player and media store
 * installed before each activity is built. The tests cover ringtone playback following pause and
 * resume, the wallpaper chooser button, copying the ringtone into the public ringtones folder and
 * making it the default, a copy that fails, and closing.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PromoTest
{
	private ActivityController<PromoActivity> controller;
	private PromoActivity promo;

	@Before
	public void open()
	{
		// Installed before setup, because setup takes the activity through resume, and by then the
		// first test expects the player to be playing.
		Phone.installMediaPlayer();
		Phone.installMediaStore();
		controller = Robolectric.buildActivity(PromoActivity.class).setup();
		promo = controller.get();
	}

	private void click(int button)
	{
		// Running the main looper finishes the work the click posted, so toasts and settings are
		// in place before the asserts.
		promo.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theRingtoneLoopsOnlyWhileTheScreenIsVisible()
	{
		assertTrue(promo.mediaPlayer.isPlaying());
		assertTrue(promo.mediaPlayer.isLooping());
		// Pausing must stop playback and resuming must start it again.
		controller.pause();
		assertFalse(promo.mediaPlayer.isPlaying());
		controller.resume();
		assertTrue(promo.mediaPlayer.isPlaying());
	}

	@Test
	public void setWallpaperOpensTheChooserWithItsHint()
	{
		click(R.id.promolayout_setwallpaper);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(promo).getNextStartedActivity().getAction());
		assertEquals("Pick Hoops Live Wallpaper from the list to set the wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setRingtoneCopiesTheToneAddsItOnceAndMakesItTheDefault()
	{
		File file = new File(Environment.getExternalStoragePublicDirectory("ringtones"), "Hoops Live Wallpaper.mp3");
		// Two taps on the same button, each followed by the same checks: the file is non-empty,
		// the toast has shown, and the RINGTONE setting points to a media store row with the
		// file's path and is_ringtone set to 1.
		for (int i = 0; i < 2; i++)
		{
			click(R.id.promolayout_setringtone);
			assertTrue(file.length() > 0);
			assertEquals("The ringtone has been set as your default ringtone", ShadowToast.getTextOfLatestToast());
			String ringtone = Settings.System.getString(promo.getContentResolver(), Settings.System.RINGTONE);
			try (Cursor row = promo.getContentResolver().query(Uri.parse(ringtone), new String[] { "_data", "is_ringtone" }, null, null, null))
			{
				assertTrue(row.moveToFirst());
				assertEquals(file.getAbsolutePath(), row.getString(0));
				assertEquals(1, row.getInt(1));
			}
		}
		// The second tap finds the row by its title instead of adding another.
		Uri audio = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		try (Cursor rows = promo.getContentResolver().query(audio, null, null, null, null))
		{
			// Exactly one row after two taps, so nothing was added twice.
			assertEquals(1, rows.getCount());
		}
	}

	@Test
	public void setRingtoneSetsNothingWhenTheCopyFails()
	{
		// A folder where the tone's file belongs can't be written.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory("ringtones"), "Hoops Live Wallpaper.mp3").mkdir());
		// With a directory where the file belongs, the tap must set no ringtone and show no toast,
		// since the latest toast is null.
		click(R.id.promolayout_setringtone);
		assertNull(Settings.System.getString(promo.getContentResolver(), Settings.System.RINGTONE));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeFinishes()
	{
		// The close button ends the activity.
		click(R.id.promolayout_close);
		assertTrue(promo.isFinishing());
	}
}
