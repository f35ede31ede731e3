package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import de.dorrodex.android.odesk.job11541753.billing.Consts;
import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;
import de.dorrodex.android.odesk.job11541753.billing.Consts.ResponseCode;

import java.util.HashSet;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the store's billing service, which is not rebuilt here. It answers that billing
 * is supported, and every purchase request unpaid (user cancelled, no state change), except for
 * an item that a test's own call to markPaid has marked paid: that one gets RESULT_OK and then a
 * PURCHASED state change.
 */
public class MarketBillingService extends Handler {

	private final HashSet<String> mPaid = new HashSet<String>();

	private MarketBillingService() {
		super(Looper.getMainLooper());
	}

	/**
	 * Hands this stand-in's binder to the app's bind intent.
	 */
	public static MarketBillingService install() {
		MarketBillingService store = new MarketBillingService();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
				new Messenger(store).getBinder());
		return store;
	}

	public void markPaid(String itemId) {
		mPaid.add(itemId);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle answer = new Bundle(msg.getData());
		boolean purchase = Consts.REQUEST_PURCHASE.equals(answer.getString(Consts.METHOD));
		boolean paid = purchase && mPaid.contains(answer.getString(Consts.ITEM_ID));
		answer.putInt(Consts.RESPONSE_CODE, (purchase && !paid ? ResponseCode.RESULT_USER_CANCELED
				: ResponseCode.RESULT_OK).ordinal());
		send(msg.replyTo, answer);
		if (paid) {
			Bundle change = new Bundle(answer);
			change.putString(Consts.METHOD, Consts.PURCHASE_STATE_CHANGED);
			change.putInt(Consts.PURCHASE_STATE, PurchaseState.PURCHASED.ordinal());
			change.putLong(Consts.PURCHASE_TIME, System.currentTimeMillis());
			send(msg.replyTo, change);
		}
	}

	private static void send(Messenger to, Bundle data) {
		Message message = Message.obtain();
		message.setData(data);
		try {
			to.send(message);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

}
