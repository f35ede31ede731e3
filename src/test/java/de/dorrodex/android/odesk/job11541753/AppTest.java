/*
 * Drives the app's screens under Robolectric and checks lists, locks, images and the intents that
 * move between screens. Helpers start MainActivity with or without a billing service to bind,
 * build list rows through the adapter, and perform clicks. After each start or click the main
 * looper is idled, so posted billing messages and callbacks have run before anything is asserted.
 * The purchase test goes through MarketBillingService and the purchase database.
 */
package de.dorrodex.android.odesk.job11541753;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.fennovo.kamafrench.R;

import de.dorrodex.android.odesk.job11541753.billing.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Starts MainActivity; without the store (installed by the caller), the bind is refused. */
	static MainActivity main(boolean store) {
		// Declaring the action unbindable makes bindService return false, so billing is reported
		// unsupported.
		if (!store)
			shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling delivers the bind and the app–store messages posted to the main looper before the
		// activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View row(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// Passing null as the recycled view makes the adapter inflate a new row, which reflects
		// current data even when the list has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean locked(View row) {
		return row.findViewById(R.id.lock).getVisibility() == View.VISIBLE;
	}

	private static Intent click(ListActivity activity, int position) {
		activity.getListView().performItemClick(row(activity, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click started no activity, as for a locked, unpaid row.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> type, int element, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The default is -1, so a missing extra fails the check instead of passing as 0.
		assertEquals(element, intent.getIntExtra("element", -1));
	}

	private static int width(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void mainListWithoutStoreShowsEveryItemFree() {
		MainActivity activity = main(false);
		assertEquals(3, activity.getListView().getCount());
		assertEquals("First steps", text(row(activity, 0), R.id.title));
		assertEquals(48, width((ImageView) row(activity, 0).findViewById(R.id.image)));
		assertFalse(locked(row(activity, 1)));
		// getCreatedFromResId tells which resource the drawable came from, here the platform
		// gallery icon.
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(((ImageView) row(activity, 2)
				.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ad, shadowOf(((ImageView) activity.findViewById(R.id.ad))
				.getDrawable()).getCreatedFromResId());
		// The clicked position becomes the element extra, so row 2 opens element 2.
		assertOpens(DetailActivity.class, 2, click(activity, 2));
	}

	@Test
	public void mainListWithStoreLocksGamesPleasuresAndGroup() {
		MarketBillingService.install();
		MainActivity activity = main(true);
		// With the store, two rows come ahead of the three free ones. So row 2, First steps, opens
		// element 0: the element index counts from the free items.
		assertEquals(5, activity.getListView().getCount());
		assertEquals("Games", text(row(activity, 0), R.id.title));
		assertEquals("Pleasures", text(row(activity, 1), R.id.title));
		assertEquals("First steps", text(row(activity, 2), R.id.title));
		assertTrue(locked(row(activity, 0)) && locked(row(activity, 1)) && locked(row(activity, 3)));
		assertFalse(locked(row(activity, 2)) || locked(row(activity, 4)));
		assertOpens(DetailActivity.class, 0, click(activity, 2));
	}

	@Test
	public void lockedRowOpensOnlyOncePaid() {
		MarketBillingService store = MarketBillingService.install();
		MainActivity activity = main(true);
		// The store answers an unpaid purchase with RESULT_USER_CANCELED and no state change, so
		// nothing starts and the row stays locked.
		assertNull(click(activity, 0));
		assertTrue(locked(row(activity, 0)));

		// After markPaid the store answers RESULT_OK and then a PURCHASED change. The click still
		// starts nothing, but the item is recorded in the database and the rebuilt row shows
		// unlocked.
		store.markPaid("games");
		assertNull(click(activity, 0));
		Cursor purchased = MainActivity.purchaseDatabase.queryAllPurchasedItems();
		assertTrue(purchased.moveToNext());
		assertEquals("games", purchased.getString(0));
		purchased.close();
		assertFalse(locked(row(activity, 0)));
		assertEquals(GamesActivity.class.getName(), click(activity, 0).getComponent().getClassName());
	}

	@Test
	public void gamesAndPleasuresOpenTheirOwnDetail() {
		assertListOpens(GamesActivity.class, "Word game");
		assertListOpens(PleasuresActivity.class, "A dinner");
	}

	private static void assertListOpens(Class<? extends ListActivity> type, String secondTitle) {
		ListActivity list = Robolectric.buildActivity(type).setup().get();
		assertEquals(2, list.getListView().getCount());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.image).getVisibility());
		Intent intent = click(list, 1);
		assertOpens(DetailActivity.class, 1, intent);
		// Each hop builds the next activity from the intent the previous one started, so the
		// element extra travels from Detail to Image and back.
		Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals(secondTitle, text(detail.getWindow().getDecorView(), R.id.title));
		detail.findViewById(R.id.image).performClick();
		Activity image = Robolectric.buildActivity(ImageActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(secondTitle, text(image.getWindow().getDecorView(), R.id.title));
		image.findViewById(R.id.description).performClick();
		detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(image).getNextStartedActivity()).setup().get();
		assertEquals(secondTitle, text(detail.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void detailShowsItemAndOpensItsImage() {
		main(false);
		Activity detail = detail(0);
		assertEquals("A free item with a small and a large image.",
				text(detail.getWindow().getDecorView(), R.id.description));
		detail.findViewById(R.id.image).performClick();
		assertOpens(ImageActivity.class, 0, shadowOf(detail).getNextStartedActivity());
		assertTrue(detail.isFinishing());

		assertEquals(View.GONE, detail(2).findViewById(R.id.image).getVisibility());
		// With no element extra, the activity is expected to finish at once.
		assertTrue(Robolectric.buildActivity(DetailActivity.class).setup().get().isFinishing());
	}

	private static Activity detail(int element) {
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("element", element)).setup().get();
	}

	@Test
	public void imageShowsLargeImageAndGoesBackToDetail() {
		main(false);
		Activity image = Robolectric.buildActivity(ImageActivity.class,
				new Intent().putExtra("element", 1)).setup().get();
		// The large image is expected at 320 pixels wide, against 48 for the list thumbnail.
		assertEquals(320, width((ImageView) image.findViewById(R.id.image)));
		assertEquals("Second steps", text(image.getWindow().getDecorView(), R.id.title));
		image.findViewById(R.id.description).performClick();
		assertOpens(DetailActivity.class, 1, shadowOf(image).getNextStartedActivity());
		assertTrue(image.isFinishing());
	}

}
