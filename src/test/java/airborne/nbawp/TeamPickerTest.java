/*
 * Drives the team picker activity under Robolectric: each test seeds ownership through
 * PreferenceManager, opens the activity with open(), clicks rows by their labels through
 * Phone.click, then reads back the saved preferences, the newest dialog or the log. BillingService
 * posts its answers to the main looper and answers every purchase request as canceled and a
 * restore as OK, so nothing becomes owned and requests are counted from the log.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TeamPickerTest
{
	/**
	 * Seeds and reads the picker's state around each test.
	 */
	private final PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());

	/**
	 * setup() runs the activity's start-up lifecycle; each call makes a new activity instance,
	 * which the restore test relies on.
	 */
	private static ListView open()
	{
		return Robolectric.buildActivity(TeamPickerActivity.class).setup().get().findViewById(R.id.listView);
	}

	/**
	 * BillingService answers each purchase request as canceled, so these log lines count the
	 * requests that reached it and were answered.
	 */
	private static long requestsAnswered()
	{
		return ShadowLog.getLogsForTag("nbawp").stream().filter(log -> log.msg.contains("User canceled purchase")).count();
	}

	@Test
	public void anOwnedTeamIsSavedAndThePickerCloses()
	{
		// Seeding the purchased teams makes the Lakers row owned, so a click must save the team
		// without a purchase dialog and finish the activity.
		prefs.setPurchasedTeams("allstarlakers");
		ListView list = open();
		Phone.click(list, "Los Angeles Lakers");
		assertEquals("lakers", prefs.getTeam());
		assertTrue(((android.app.Activity) list.getContext()).isFinishing());
	}

	@Test
	public void aTeamForSaleOffersTeamOrBundleAndSendsTheRequest()
	{
		ListView list = open();
		Phone.click(list, "Chicago Bulls");
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buy this team", shadowOf(choice).getTitle().toString());
		// Picking item 1 sends one purchase request; idling the main looper runs the canceled
		// answer that BillingService posted.
		shadowOf(choice.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, requestsAnswered());
		// The stand-in answers unpaid: nothing is owned.
		assertEquals("allstar", prefs.getPurchasedTeams());

		// With the team's ringtone owned, the team alone is asked for at once.
		prefs.setPurchasedRingtones("celtics");
		// No new dialog may appear: the newest dialog stays the earlier choice while the count
		// rises from 1 to 2.
		Phone.click(list, "Boston Celtics");
		assertEquals(choice, ShadowDialog.getLatestDialog());
		assertEquals(2, requestsAnswered());
	}

	@Test
	public void billingUnsupportedShowsItsDialogAndSellsNothing()
	{
		ListView list = open();
		// The unsupported answer is handed straight to BillingResponseHandler, since
		// BillingService itself reports billing as supported.
		BillingResponseHandler.checkBillingSupportedResponse(false);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Purchases not supported", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		// After dismissal, a team for sale must bring back the same dialog and send no request.
		Phone.click(list, "Chicago Bulls");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(0, requestsAnswered());
	}

	@Test
	public void transactionsAreRestoredOncePerInstall()
	{
		open();
		// The first open marks purchases initialized and shows one progress dialog, which is no
		// longer showing once the restore is answered.
		assertTrue(prefs.getPurchasesInitialized());
		assertEquals(1, progressDialogs());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A second activity finds the flag already set and shows no further progress dialog.
		open();
		assertEquals(1, progressDialogs());
	}

	/**
	 * Counts progress dialogs shown since the test began, dismissed ones included, so one count
	 * spans both activities.
	 */
	private static long progressDialogs()
	{
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
	}
}
