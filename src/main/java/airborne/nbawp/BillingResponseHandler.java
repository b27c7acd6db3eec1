package airborne.nbawp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class contains the back-end logic that responds to asynchronous events
 * that occur during in-app billing. It forwards these events to the registered
 * observer (the GUI). Each public static method in this class corresponds to a
 * single in-app billing event. UI classes should register and unregister with
 * this class as they are being resumed and suspended.
 */
public class BillingResponseHandler
{
	/**
	 * The only observer slot. Events that arrive while it is null are dropped, except that
	 * purchaseResponse still saves the purchase state.
	 */
	private static PurchaseObserver sPurchaseObserver;
	
	public static synchronized void register(PurchaseObserver purchaseObserver)
	{
		sPurchaseObserver = purchaseObserver;
	}
	
	/**
	 * Clears the observer whatever instance is passed, not only the one currently registered.
	 */
	public static synchronized void unregister(PurchaseObserver purchaseObserver)
	{
		sPurchaseObserver = null;
	}
	
	public static void checkBillingSupportedResponse(boolean supported)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onBillingSupported(supported);
		}
	}
	
	/**
	 * Called when an intent is received from Market in response to a
	 * {@link BillingService.RequestPurchase}. This launches a Buy page for
	 * the item that the user wants to purchase.
	 * 
	 * @param pendingIntent
	 *            a PendingIntent used to launch the Buy page
	 * @param intent
	 *            an Intent that the Market application will use to launch the
	 *            Buy page
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		// Read the field once into a local so that an unregister between the null check and the
		// call cannot null it.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null)
		{
			Log.d("nbawp", "BillingResponseHandler: UI is not running");
		}
		else
		{
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}
	
	/**
	 * Work runs on a new thread. Holding the class lock keeps concurrent updates from interleaving
	 * their read-modify-write of the stored strings; register and unregister use the same lock.
	 * Product ids map as follows: "x_ringtone" is ringtone only with name "x"; "x_bundle" is both
	 * with name "x"; plain "x" is theme only; "unlock_all" is both.
	 */
	public static void purchaseResponse(final Context context, final BillingConstants.PurchaseState purchaseState, final String productId, final String orderId, final long purchaseTime, final String developerPayload)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (BillingResponseHandler.class)
				{
					boolean _PurchasedTheme = true;
					boolean _PurchasedRingtone = true;
					String _ProductName = productId;
					
					// This is an exact match, so "unlock_all" is never stripped and is stored
					// whole.
					if (productId.contentEquals("unlock_all"))
					{
						_ProductName = "unlock_all";
					}
					else
					{
						if (productId.contains("_ringtone"))
						{
							_PurchasedTheme = false;
							_ProductName = productId.replace("_ringtone", "");
						}
						else
						{
							if (productId.contains("_bundle"))
							{
								_ProductName = productId.replace("_bundle", "");
							}
							else
							{
								// A plain team product unlocks only the theme
								_PurchasedRingtone = false;
							}
						}
					}
					
					PreferenceManager _PreferenceManager = new PreferenceManager(context);
					
					if (_PurchasedTheme)
					{
						// Purchased names are stored concatenated in one string, and membership is
						// a substring test. For example, "" plus "nyk" gives "nyk", then plus
						// "lal" gives "nyklal".
						String _CurrentPurchasedTeams = _PreferenceManager.getPurchasedTeams();
						if (purchaseState == BillingConstants.PurchaseState.PURCHASED)
						{
							if (!_CurrentPurchasedTeams.contains(_ProductName))
							{
								_CurrentPurchasedTeams = _CurrentPurchasedTeams.concat(_ProductName);
								_PreferenceManager.setPurchasedTeams(_CurrentPurchasedTeams);
							}
						}
						else
						{
							// Any state other than PURCHASED or CANCELED leaves the stored list as
							// it was. CANCELED removes every occurrence of the name.
							if (purchaseState == BillingConstants.PurchaseState.CANCELED)
							{
								if (_CurrentPurchasedTeams.contains(_ProductName))
								{
									_CurrentPurchasedTeams = _CurrentPurchasedTeams.replace(_ProductName, "");
									_PreferenceManager.setPurchasedTeams(_CurrentPurchasedTeams);
								}
							}
						}
					}
					if (_PurchasedRingtone)
					{
						String _CurrentPurchasedRingtones = _PreferenceManager.getPurchasedRingtones();
						if (purchaseState == BillingConstants.PurchaseState.PURCHASED)
						{
							if (!_CurrentPurchasedRingtones.contains(_ProductName))
							{
								_CurrentPurchasedRingtones = _CurrentPurchasedRingtones.concat(_ProductName);
								_PreferenceManager.setPurchasedRingtones(_CurrentPurchasedRingtones);
							}
						}
						else
						{
							if (purchaseState == BillingConstants.PurchaseState.CANCELED)
							{
								if (_CurrentPurchasedRingtones.contains(_ProductName))
								{
									_CurrentPurchasedRingtones = _CurrentPurchasedRingtones.replace(_ProductName, "");
									_PreferenceManager.setPurchasedRingtones(_CurrentPurchasedRingtones);
								}
							}
						}
					}
					
					// The observer is told quantity 1 every time. It is called on this worker
					// thread with the class lock held, not on the UI thread.
					int quantity = 1;
					if (sPurchaseObserver != null)
					{
						sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Called when a response code is received for a purchase request.
	 * 
	 * @param context
	 *            the context
	 * @param request
	 *            the BillingService request
	 * @param responseCode
	 *            the response code received by Market
	 */
	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, BillingConstants.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}
	
	/**
	 * Called when a response code is received for a restore transactions
	 * request.
	 * 
	 * @param context
	 *            the context
	 * @param request
	 *            the BillingService request
	 * @param responseCode
	 *            the response code received by Market
	 */
	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request, BillingConstants.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
