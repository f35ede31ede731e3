/*
 * Checks that purchase state changes reach the purchase database and that a refund deletes only
 * its own item's row.
 */
package de.dorrodex.android.odesk.job11541753.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

	@Test
	public void refundRemovesOnlyThatPurchase() {
		Context context = RuntimeEnvironment.getApplication();
		ResponseHandler.purchaseResponse(context, PurchaseState.PURCHASED, "games", 0, null);
		ResponseHandler.purchaseResponse(context, PurchaseState.PURCHASED, "group", 0, null);
		// Each call opens and closes its own database. games and group are inserted, then the
		// REFUNDED change deletes group.
		ResponseHandler.purchaseResponse(context, PurchaseState.REFUNDED, "group", 0, null);
		PurchaseDatabase db = new PurchaseDatabase(context);
		Cursor purchased = db.queryAllPurchasedItems();
		assertTrue(purchased.moveToNext());
		assertEquals("games", purchased.getString(0));
		// A second moveToNext returning false proves games is the only row left.
		assertFalse(purchased.moveToNext());
		purchased.close();
		db.close();
	}

}
