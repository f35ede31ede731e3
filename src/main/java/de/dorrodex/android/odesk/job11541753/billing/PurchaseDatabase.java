package de.dorrodex.android.odesk.job11541753.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dorrodex.android.odesk.job11541753.billing.Consts.PurchaseState;

/**
 * The items bought, one row an item id.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

	public PurchaseDatabase(Context context) {
		super(context, "purchase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return a cursor with the item id in column 0
	 */
	public Cursor queryAllPurchasedItems() {
		return getReadableDatabase().query("purchased", new String[] { "_id" }, null, null,
				null, null, null);
	}

	/**
	 * Records the item on PURCHASED and removes it on CANCELED or REFUNDED.
	 */
	void updatePurchase(String itemId, PurchaseState purchaseState) {
		if (purchaseState == PurchaseState.PURCHASED) {
			ContentValues values = new ContentValues();
			values.put("_id", itemId);
			getWritableDatabase().insertWithOnConflict("purchased", null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		} else
			getWritableDatabase().delete("purchased", "_id = ?", new String[] { itemId });
	}

}
