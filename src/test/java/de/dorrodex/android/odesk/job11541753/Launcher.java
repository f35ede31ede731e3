package de.dorrodex.android.odesk.job11541753;

import com.android.vending.billing.MarketBillingService;
import com.fennovo.kamafrench.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity with the store's stand-in, printing each row of its list. Run by
 * the README's start command; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MarketBillingService.install();
		MainActivity activity = AppTest.main(true);
		for (int i = 0; i < activity.getListView().getCount(); i++)
			System.out.println(AppTest.text(AppTest.row(activity, i), R.id.title)
					+ (AppTest.locked(AppTest.row(activity, i)) ? " (locked)" : ""));
	}

}
