package de.dorrodex.android.odesk.job11541753.billing;

import android.content.Context;

import de.dorrodex.android.odesk.job11541753.billing.BillingService.RequestPurchase;
import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;
import de.dorrodex.android.odesk.job11541753.billing.Consts.ResponseCode;

/**
 * Hands each answer of the store, as BillingService receives it, on to the one registered
 * observer.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postBillingSupported(supported);
	}

	static void responseCodeReceived(RequestPurchase request,
			ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	/**
	 * Records the change in the purchase database before the observer hears of it, so that a
	 * redrawn list shows the new lock.
	 */
	static void purchaseResponse(Context context, PurchaseState purchaseState,
			String itemId, long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.updatePurchase(itemId, purchaseState);
		db.close();
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, purchaseTime,
					developerPayload);
	}

}
