package de.dorrodex.android.odesk.job11541753.billing;

/**
 * The store's result codes and purchase states, and the keys of the messages exchanged with the
 * store's billing service. Codes and states travel as their ordinals. An answer carries its
 * request's keys back, with RESPONSE_CODE added.
 */
public class Consts {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Keys of a message's Bundle
	public static final String METHOD = "BILLING_REQUEST";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_STATE = "PURCHASE_STATE";
	public static final String PURCHASE_TIME = "PURCHASE_TIME";

	// Values of METHOD
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String PURCHASE_STATE_CHANGED = "PURCHASE_STATE_CHANGED";

}
