/*
 * STAND-IN for Android Market's in-app billing service, which is not rebuilt here. It reports
 * billing as supported, accepts purchase requests and answers each one unpaid (the user canceled),
 * and answers a restore with RESULT_OK and nothing owned. It never reports a purchase: only a
 * test's own call of BillingResponseHandler.purchaseResponse makes anything owned.
 */
package airborne.nbawp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService
{
	public class RequestPurchase
	{
	}

	public class RestoreTransactions
	{
	}

	// Market answers later, on the main thread.
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private Context _context;

	public void setContext(Context context)
	{
		_context = context;
	}

	// True when the request could be sent; the answer comes through BillingResponseHandler.
	public boolean checkBillingSupported()
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				BillingResponseHandler.checkBillingSupportedResponse(true);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		final RequestPurchase request = new RequestPurchase();
		_handler.post(new Runnable()
		{
			public void run()
			{
				BillingResponseHandler.responseCodeReceived(_context, request, BillingConstants.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		return true;
	}

	public boolean restoreTransactions()
	{
		final RestoreTransactions request = new RestoreTransactions();
		_handler.post(new Runnable()
		{
			public void run()
			{
				BillingResponseHandler.responseCodeReceived(_context, request, BillingConstants.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	public void unbind()
	{
		_context = null;
	}
}
