package airborne.nbawp;

/**
 * Market in-app billing's states and response codes.
 */
public class BillingConstants
{
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
