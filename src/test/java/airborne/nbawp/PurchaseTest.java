/*
 * Feeds purchase responses straight to BillingResponseHandler and checks how product ids turn into
 * the owned-teams and owned-ringtones strings kept by PreferenceManager, and that an open team
 * picker rebuilds when they change. The handler's work finishes on another thread, so each check
 * first waits with Phone.waitFor.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import airborne.nbawp.BillingConstants.PurchaseState;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final PreferenceManager prefs = new PreferenceManager(context);

	// Market's callback, as a test's own call, and the wait for its worker thread.
	private void market(PurchaseState state, String productId, String teamsAfter, String ringtonesAfter) throws InterruptedException
	{
		// Order id, time and payload stay fixed; the tests vary only the state and the product id.
		BillingResponseHandler.purchaseResponse(context, state, productId, "order", 0, "payload");
		// waitFor gives up after about 500 rounds of 10 ms, so the asserts below report a mismatch
		// instead of hanging.
		Phone.waitFor(() -> prefs.getPurchasedTeams().equals(teamsAfter) && prefs.getPurchasedRingtones().equals(ringtonesAfter));
		assertEquals(teamsAfter, prefs.getPurchasedTeams());
		assertEquals(ringtonesAfter, prefs.getPurchasedRingtones());
	}

	@Test
	public void productIdsDecideWhatIsOwned() throws InterruptedException
	{
		BillingResponseHandler.unregister(null);
		// The owned sets are plain concatenations of ids. Starting from "allstar", a plain team id
		// joins the teams, an id ending in _ringtone adds its team to the ringtones, a _bundle
		// adds to both, a repeat adds nothing, unlock_all joins both, and cancel or refund removes
		// the team.
		market(PurchaseState.PURCHASED, "lakers", "allstarlakers", "");
		market(PurchaseState.PURCHASED, "celtics_ringtone", "allstarlakers", "celtics");
		market(PurchaseState.PURCHASED, "bulls_bundle", "allstarlakersbulls", "celticsbulls");
		market(PurchaseState.PURCHASED, "lakers", "allstarlakersbulls", "celticsbulls");
		market(PurchaseState.PURCHASED, "unlock_all", "allstarlakersbullsunlock_all", "celticsbullsunlock_all");
		market(PurchaseState.CANCELED, "bulls_bundle", "allstarlakersunlock_all", "celticsunlock_all");
		market(PurchaseState.REFUNDED, "lakers", "allstarlakersunlock_all", "celticsunlock_all");
	}

	@Test
	public void theOpenTeamListRebuildsAndACanceledTeamInUseFallsBackToAllstar() throws InterruptedException
	{
		// The picker is opened before the purchase so the test sees the live list rebuild.
		ListView list = Robolectric.buildActivity(TeamPickerActivity.class).setup().get().findViewById(R.id.listView);
		market(PurchaseState.PURCHASED, "lakers", "allstarlakers", "");
		// A team row above the Unlock all row lies in the owned section.
		Phone.waitFor(() -> Phone.row(list, "Los Angeles Lakers") < Phone.row(list, "Unlock all"));
		assertTrue("lakers is among the owned teams", Phone.row(list, "Los Angeles Lakers") < Phone.row(list, "Unlock all"));

		// The team in use is the one then canceled, so the choice must fall back to "allstar" and
		// the team must reappear below the for-sale caption.
		prefs.setTeam("lakers");
		market(PurchaseState.CANCELED, "lakers", "allstar", "");
		Phone.waitFor(() -> prefs.getTeam().equals("allstar"));
		assertEquals("allstar", prefs.getTeam());
		assertTrue("lakers is for sale again", Phone.row(list, "Los Angeles Lakers") > Phone.row(list, "Teams for sale"));
	}
}
