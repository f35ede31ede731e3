/*
 * Connects the app to the store's billing service and turns its Messenger replies into
 * ResponseHandler calls. checkBillingSupported starts the bind, and once connected,
 * onServiceConnected sends the support check. Only after that can requestPurchase reach the store,
 * because send returns false while no service Messenger is held. Every request carries mReplyTo,
 * whose Handler passes each reply Bundle to onAnswer, which dispatches on its METHOD value.
 * setContext must come first, since both binding and answers use mContext.
 */
package de.dorrodex.android.odesk.job11541753.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;
import de.dorrodex.android.odesk.job11541753.billing.Consts.ResponseCode;

/**
 * Binds to the store's billing service and talks to it with Messenger messages that carry
 * Bundles (keys in Consts). Each answer goes on to ResponseHandler.
 */
public class BillingService implements ServiceConnection {

	/**
	 * A purchase request, handed back with the store's answer to it.
	 */
	public static class RequestPurchase {
		public final String mItemId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			mItemId = itemId;
			mDeveloperPayload = developerPayload;
		}
	}

	/**
	 * A request to restore the purchases made; this app sends none.
	 */
	public static class RestoreTransactions {
	}

	private Context mContext;
	private Messenger mService;
	private boolean mBound;
	/**
	 * Replies run on the main looper whatever thread sent them, so ResponseHandler and the
	 * purchase database are reached from the main thread.
	 */
	private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onAnswer(msg.getData());
		}
	});

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Billing is unsupported where the bind is refused; else the store's answer decides.
	 */
	public void checkBillingSupported() {
		// When the bind is refused, the unsupported answer is given at once, with no connection to
		// wait for.
		mBound = mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
				.setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
		if (!mBound)
			ResponseHandler.checkBillingSupportedResponse(false);
	}

	/**
	 * @return whether the request went out
	 */
	public boolean requestPurchase(String itemId, String developerPayload) {
		Bundle request = request(Consts.REQUEST_PURCHASE);
		request.putString(Consts.ITEM_ID, itemId);
		request.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
		// Before onServiceConnected, or after a disconnect, send finds no service and returns
		// false without queuing anything.
		return send(request);
	}

	public void unbind() {
		if (mBound)
			mContext.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = new Messenger(service);
		// The support check goes out as soon as the Messenger exists, so the store's answer, not
		// the bind itself, reports that billing works.
		send(request(Consts.CHECK_BILLING_SUPPORTED));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	private static Bundle request(String method) {
		Bundle request = new Bundle();
		request.putString(Consts.METHOD, method);
		return request;
	}

	private boolean send(Bundle request) {
		if (mService == null)
			return false;
		Message message = Message.obtain();
		message.setData(request);
		message.replyTo = mReplyTo;
		try {
			mService.send(message);
			return true;
		} catch (RemoteException e) {
			Log.e("BillingService", "Store unreachable", e);
			return false;
		}
	}

	private void onAnswer(Bundle answer) {
		String method = answer.getString(Consts.METHOD);
		String itemId = answer.getString(Consts.ITEM_ID);
		String developerPayload = answer.getString(Consts.DEVELOPER_PAYLOAD);
		// A state change is routed by its PURCHASE_STATE ordinal (0 is PURCHASED, 2 is REFUNDED)
		// and returns before the response-code branch.
		if (Consts.PURCHASE_STATE_CHANGED.equals(method)) {
			ResponseHandler.purchaseResponse(mContext,
					PurchaseState.values()[answer.getInt(Consts.PURCHASE_STATE)], itemId,
					answer.getLong(Consts.PURCHASE_TIME), developerPayload);
			return;
		}
		// Any other answer is read as a response code ordinal, so 1 gives RESULT_USER_CANCELED. A
		// reply that is not the support check is taken as a purchase reply, rebuilt from the
		// ITEM_ID and DEVELOPER_PAYLOAD the store echoes back.
		ResponseCode responseCode = ResponseCode.values()[answer.getInt(Consts.RESPONSE_CODE)];
		if (Consts.CHECK_BILLING_SUPPORTED.equals(method))
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		else
			ResponseHandler.responseCodeReceived(new RequestPurchase(itemId, developerPayload),
					responseCode);
	}

}
