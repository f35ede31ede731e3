package de.dorrodex.android.odesk.job11541753;

import android.app.Activity;
import android.widget.ImageView;

import com.fennovo.kamafrench.R;

/**
 * Stands in for a network ad: the ad network is not part of this app, so the screen's ad slot
 * shows the app's own banner.
 */
public class Helper {

	public static void setupAd(Activity activity) {
		((ImageView) activity.findViewById(R.id.ad)).setImageResource(R.drawable.ad);
	}

}
