/*
 * Declares the billing results a screen must handle and adds two helpers the billing side calls.
 * One opens Market's buy page from a PendingIntent, and the other hands a purchase-state change to
 * the screen's Handler. The activity and handler are set once, in the constructor.
 */
package airborne.nbawp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * The screen's side of in-app billing: BillingResponseHandler passes Market's answers here.
 */
public abstract class PurchaseObserver
{
	private final Activity _activity;
	private final Handler _handler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		_activity = activity;
		_handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConstants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConstants.ResponseCode responseCode);

	// Opens Market's buy page in the observing activity's task.
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try
		{
			// With zero masks and flags, the PendingIntent's intent is sent as it was built, apart
			// from what the fill-in intent adds.
			_activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// A failure is only logged, and no observer callback reports it.
			Log.e(VersionDefinition.TAG, "PurchaseObserver: cannot start the buy page", e);
		}
	}

	// Called from a worker thread; the callback runs on the handler's thread.
	void postPurchaseStateChange(final BillingConstants.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
	{
		// The arguments are final so the Runnable can capture them for the later call.
		_handler.post(new Runnable()
		{
			public void run()
			{
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
