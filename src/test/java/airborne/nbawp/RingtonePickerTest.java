/*
 * Exercises the ringtone picker activity against the standin MediaStoreProvider and a
 * RingtoneDeliveryServer started before and stopped after each test. Purchased, installing and
 * installed ringtones are set through PreferenceManager before the list opens; the tests then
 * click rows, confirm the dialog that appears and wait for the install thread to update the
 * preferences, the file in the public ringtones folder and the list's sections.
 */
package airborne.nbawp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.RingtoneDeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class RingtonePickerTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final PreferenceManager prefs = new PreferenceManager(context);
	private RingtoneDeliveryServer server;

	@Before
	public void startServer() throws Exception
	{
		Phone.installMediaStore();
		// The server's address comes from a system property read in Phone.startDeliveryServer.
		server = Phone.startDeliveryServer();
	}

	@After
	public void stopServer()
	{
		// Stopped after each test so the next one starts its own server.
		server.stop();
	}

	private static ListView open()
	{
		// Only the list is returned, but the activity stays alive behind it, so later preference
		// changes still reach its adapter.
		return Robolectric.buildActivity(RingtonePickerActivity.class).setup().get().findViewById(R.id.listView);
	}

	/**
	 * Presses the positive button of the most recent dialog, then runs the main looper so the work
	 * the click posts is done.
	 */
	private static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static boolean logged(String text)
	{
		// Searches Robolectric's captured log lines for the app's tag.
		return ShadowLog.getLogsForTag("nbawp").stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void theListHasASectionForEachState()
	{
		// Three teams are owned, one is marked installing and one is moved to installed.
		prefs.setPurchasedRingtones("lakersbullsceltics");
		prefs.setInstallingRingtones("bulls");
		prefs.moveFromInstallingToInstalled("lakers");
		ListView list = open();
		// Each section is a caption row followed by its ringtones, in the order installed,
		// installing, owned, then for sale.
		assertEquals(0, Phone.row(list, "Installed"));
		assertEquals(1, Phone.row(list, "Los Angeles Lakers"));
		assertEquals(2, Phone.row(list, "Installing"));
		assertEquals(3, Phone.row(list, "Chicago Bulls"));
		// An installed ringtone is also listed as owned, to install again.
		assertEquals(4, Phone.row(list, "Owned"));
		assertEquals(5, Phone.row(list, "Boston Celtics"));
		assertEquals(7, Phone.row(list, "Unlock all"));
		assertEquals(9, Phone.row(list, "Ringtones for sale"));
		// The ten rows up to and including the for-sale caption, plus the 27 rows after it.
		assertEquals(10 + 27, list.getAdapter().getCount());

		// Unlocking all owns every ringtone: nothing is left for sale.
		prefs.setPurchasedRingtones("unlock_all");
		// The preference change reaches the open list once the looper has run.
		ShadowLooper.idleMainLooper();
		assertEquals(-1, Phone.row(list, "Unlock all"));
		assertEquals(-1, Phone.row(list, "Ringtones for sale"));
	}

	@Test
	public void aRingtoneForSaleOffersRingtoneOrBundleAndSendsTheRequest()
	{
		ListView list = open();
		// A ringtone for sale opens a choice titled Buy this ringtone; item 0 sends the request,
		// which ends here in a logged cancellation, so nothing becomes owned.
		Phone.click(list, "Chicago Bulls");
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buy this ringtone", shadowOf(choice).getTitle().toString());
		shadowOf(choice.getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertTrue(logged("User canceled purchase"));
		assertEquals("", prefs.getPurchasedRingtones());
	}

	@Test
	public void anOwnedRingtoneInstallsFromTheServerAndBecomesTheDefault() throws Exception
	{
		byte[] tone = { 1, 2, 3, 4, 5 };
		// The server holds these bytes under the team's id from the string resources, and the
		// download must write exactly these bytes.
		server.hold(Integer.parseInt(context.getString(R.string.ringtone_id_lakers)), tone);
		prefs.setPurchasedRingtones("lakers");
		ListView list = open();
		Phone.click(list, "Los Angeles Lakers");
		// Confirming starts the install; waiting until the installed string matches lets the
		// download thread finish.
		confirm();
		Phone.waitFor(() -> prefs.getInstalledRingtones().equals("lakers"));
		assertEquals("", prefs.getInstallingRingtones());
		File file = new File(Environment.getExternalStoragePublicDirectory("ringtones"), "NBA - Los Angeles Lakers.mp3");
		assertArrayEquals(tone, Files.readAllBytes(file.toPath()));
		assertEquals(0, Phone.row(list, "Installed"));

		// Tapping an installed ringtone and confirming makes it the default ringtone.
		Phone.click(list, "Los Angeles Lakers");
		confirm();
		// The default ringtone is the media store's row for the downloaded file.
		String ringtone = Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);
		try (Cursor row = context.getContentResolver().query(Uri.parse(ringtone), new String[] { "_data" }, null, null, null))
		{
			assertTrue(row.moveToFirst());
			assertEquals(file.getAbsolutePath(), row.getString(0));
		}
		assertEquals("NBA - Los Angeles Lakers is now your default ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInstallTheServerRefusesGoesBackToNotInstalled() throws Exception
	{
		// The server holds no bytes, so the install fails and logs an error.
		prefs.setPurchasedRingtones("lakers");
		ListView list = open();
		Phone.click(list, "Los Angeles Lakers");
		confirm();
		Phone.waitFor(() -> logged("Error: 4"));
		// One more looper pass lets the list rebuild before its rows are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("", prefs.getInstallingRingtones());
		assertEquals("", prefs.getInstalledRingtones());
		assertEquals(0, Phone.row(list, "Owned"));
		assertEquals(1, Phone.row(list, "Los Angeles Lakers"));
	}

	@Test
	public void anInstallCanBeCanceled()
	{
		prefs.setPurchasedRingtones("lakers");
		// Marked installing before the list opens, so the tap offers to cancel; confirming empties
		// the installing string with no wait and moves the ringtone back under Owned.
		prefs.setInstallingRingtones("lakers");
		ListView list = open();
		assertEquals(0, Phone.row(list, "Installing"));
		Phone.click(list, "Los Angeles Lakers");
		confirm();
		assertEquals("", prefs.getInstallingRingtones());
		assertEquals(-1, Phone.row(list, "Installing"));
		assertEquals(0, Phone.row(list, "Owned"));
	}
}
