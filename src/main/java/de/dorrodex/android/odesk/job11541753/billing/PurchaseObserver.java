/*
 * Base for screens that hear billing results. ResponseHandler calls the package-private post
 * methods, and each one queues the matching abstract callback on the Handler given at
 * construction, so subclasses run on that Handler's thread.
 */
package de.dorrodex.android.odesk.job11541753.billing;

import android.app.Activity;
import android.os.Handler;

import de.dorrodex.android.odesk.job11541753.billing.BillingService.RequestPurchase;
import de.dorrodex.android.odesk.job11541753.billing.BillingService.RestoreTransactions;
import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;
import de.dorrodex.android.odesk.job11541753.billing.Consts.ResponseCode;

/**
 * Hears the store's answers from ResponseHandler. Each callback runs through the Handler.
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);

	/**
	 * post returns at once, so the callback runs after the caller has returned, in posting order
	 * on that Handler.
	 */
	void postBillingSupported(boolean supported) {
		mHandler.post(() -> onBillingSupported(supported));
	}

	void postPurchaseStateChange(PurchaseState purchaseState, String itemId, long purchaseTime,
			String developerPayload) {
		// The store's state change carries no quantity, so each change is reported as a quantity
		// of one.
		mHandler.post(() -> onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime,
				developerPayload));
	}

	void postRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
		mHandler.post(() -> onRequestPurchaseResponse(request, responseCode));
	}

}
