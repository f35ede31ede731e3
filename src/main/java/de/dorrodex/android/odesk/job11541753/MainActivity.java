/*
 * Main list built from the data.xml asset, which also drives in-app billing. Until billing is
 * reported as supported, rows map one-to-one to XML items and all of them open DetailActivity.
 * Once billing is supported, two fixed rows (games and pleasures) lead the list, the XML items
 * shift down by two, and rows are locked or unlocked by the purchased item ids in
 * PurchaseDatabase. Tapping a locked row requests a purchase; tapping an unlocked row opens it.
 * Every billing callback that changes state refreshes the list, so the lock icons follow
 * purchases.
 */
package de.dorrodex.android.odesk.job11541753;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.kamafrench.R;

import de.dorrodex.android.odesk.job11541753.billing.BillingService;
import de.dorrodex.android.odesk.job11541753.billing.Consts;
import de.dorrodex.android.odesk.job11541753.billing.PurchaseDatabase;
import de.dorrodex.android.odesk.job11541753.billing.PurchaseObserver;
import de.dorrodex.android.odesk.job11541753.billing.ResponseHandler;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends ListActivity {

	/**
	 * Also read by DetailActivity and ImageActivity when their intent has no "games" or
	 * "pleasures" caller.
	 */
	public static Document xmlDocument;
	/**
	 * Opened in onCreate and closed in onDestroy; the adapter queries it each time it draws a row
	 * while billing is available.
	 */
	public static PurchaseDatabase purchaseDatabase;
	
	private BillingObserver mBillingObserver;
	private BillingService mBillingService;
	
	/**
	 * False until onBillingSupported reports otherwise. The flag switches the adapter between its
	 * two row layouts and the click handler between its two index mappings.
	 */
	private boolean mInAppPurchaseAvailable = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the observer again after onStop, so that billing callbacks reach this list
		// only while it is visible.
		if(mBillingObserver != null)
			ResponseHandler.register(mBillingObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mBillingObserver != null)
			ResponseHandler.unregister(mBillingObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(purchaseDatabase != null)
			purchaseDatabase.close();
		if(mBillingService != null)
			mBillingService.unbind();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try (InputStream in = getAssets().open("data.xml")) {
			xmlDocument = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.parse(in);
		} catch (Exception ex) {
			Log.e(getPackageName(), "Error loading xml", ex);
		}
		setListAdapter(new XMLAdapter());
		
		Helper.setupAd(this);
		
		// The database is created before the billing check starts, because the check's answer
		// refreshes the adapter, and the adapter queries the database.
		purchaseDatabase = new PurchaseDatabase(this);
		mBillingObserver = new BillingObserver(this, new Handler());
		ResponseHandler.register(mBillingObserver);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// The answer arrives later through onBillingSupported; the list is drawn in its
		// non-billing form until then.
		mBillingService.checkBillingSupported();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The locked state is read from the tapped row's own lock icon, which getView set from the
		// purchase database, so what a tap does matches what the row shows.
		if(mInAppPurchaseAvailable){
			if(position == 0){
				if(v.findViewById(R.id.lock).getVisibility() != View.GONE)
					mBillingService.requestPurchase("games", null);
				else
					startActivity(new Intent(this,GamesActivity.class));
			} else if(position == 1){
				if(v.findViewById(R.id.lock).getVisibility() != View.GONE)
					mBillingService.requestPurchase("pleasures", null);
				else
					startActivity(new Intent(this,PleasuresActivity.class));
			}
			else {
				if(v.findViewById(R.id.lock).getVisibility() != View.GONE)
					mBillingService.requestPurchase("group", null);
				else
					startActivity(new Intent(this,DetailActivity.class).putExtra("element", position - 2));
			}
		}
		else
			startActivity(new Intent(this,DetailActivity.class).putExtra("element", position));
	}
	
	/**
	 * Turns billing callbacks into list refreshes; it holds no state of its own.
	 */
	private class BillingObserver extends PurchaseObserver {

		public BillingObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.d(MainActivity.this.getPackageName(), "onBillingSupported: " + supported);
			// The refresh makes getCount add the two fixed rows and makes getView draw lock icons.
			mInAppPurchaseAvailable = supported;
			((XMLAdapter)getListAdapter()).notifyDataSetChanged();
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Log.d(MainActivity.this.getPackageName(), "onPurchaseStateChange: purchaseState="+purchaseState.name());
			((XMLAdapter)getListAdapter()).notifyDataSetChanged();
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.d(MainActivity.this.getPackageName(), "onRequestPurchaseResponse: responseCode="+responseCode.name());
		}

		/**
		 * Restore responses are received but ignored.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			
		}
		
	}

	private class XMLAdapter extends ArrayAdapter<Element> {
		public XMLAdapter() {
			super(MainActivity.this, R.layout.main_item);
		}

		@Override
		public int getCount() {
			// two extra rows (games, pleasures) are shown when in-app billing is available
			return mInAppPurchaseAvailable ? xmlDocument.getDocumentElement()
					.getElementsByTagName("item").getLength() + 2 : xmlDocument.getElementsByTagName("item").getLength();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.main_item, parent,
						false);
				v.setTag(new ViewHolder(v));
			} else {
				v = convertView;
			}
			ViewHolder holder = (ViewHolder) v.getTag();

			// Hidden first, because a recycled row may still show the lock it had at another
			// position.
			holder.lock.setVisibility(View.GONE);
			
			if(mInAppPurchaseAvailable){
				// Each product counts as locked unless its id appears among the purchased items.
				boolean gamesLocked = true;
				boolean pleasuresLocked = true;
				boolean groupLocked = true;
				// The whole purchase table is scanned for each row drawn, comparing column 0 with
				// the three product ids.
				Cursor c = purchaseDatabase.queryAllPurchasedItems();
				while(c.moveToNext()) {
					if(c.getString(0).equals("games")){
						Log.d(getPackageName(), "'games' unlocked");
						gamesLocked = false;
					} else if(c.getString(0).equals("pleasures")){
						Log.d(getPackageName(), "'pleasures' unlocked");
						pleasuresLocked = false;
					} else if(c.getString(0).equals("group")){
						Log.d(getPackageName(), "'group' unlocked");
						groupLocked = false;
					}
				}
				c.close();
				
				if(position == 0){
					holder.title.setText(R.string.games);
					holder.image.setImageResource(R.drawable.adultgames);
					if(gamesLocked)
						holder.lock.setVisibility(View.VISIBLE);
				} else if(position == 1){
					holder.title.setText(R.string.pleasure);
					holder.image.setImageResource(R.drawable.pleasure);
					if(pleasuresLocked)
						holder.lock.setVisibility(View.VISIBLE);
				}
				else {
					// Offset by the two fixed rows: position 2 shows item 0.
					Element element = (Element) xmlDocument.getDocumentElement()
							.getElementsByTagName("item").item(position-2);
					holder.title.setText(element.getElementsByTagName("title")
							.item(0).getFirstChild().getNodeValue());
					try{
						// The small image is loaded through ImageCache from the image-small text.
						// Any failure falls back to a stock gallery icon and leaves the row in
						// place.
						holder.image.setImageBitmap(ImageCache.INSTANCE.getImage(getContext(),
								element.getElementsByTagName("image-small")
										.item(0).getFirstChild()
										.getNodeValue()));
					} catch (Exception e) {
						Log.e(getPackageName(),"Error loading image", e);
						holder.image.setImageResource(android.R.drawable.ic_menu_gallery);						
					}
					// Only items marked grouplock="true" are locked, and only while "group" has
					// not been bought; all other items stay free.
					if(element.hasAttribute("grouplock") && element.getAttribute("grouplock").equals("true") && groupLocked)
						holder.lock.setVisibility(View.VISIBLE);
				}
			} else {			
				// Without billing, positions map directly to item indexes and no row is locked.
				Element element = (Element) xmlDocument.getDocumentElement()
						.getElementsByTagName("item").item(position);
				holder.title.setText(element.getElementsByTagName("title")
						.item(0).getFirstChild().getNodeValue());
				try{
					holder.image.setImageBitmap(ImageCache.INSTANCE.getImage(getContext(),
							element.getElementsByTagName("image-small")
									.item(0).getFirstChild()
									.getNodeValue()));
				} catch (Exception e) {
					Log.e(getPackageName(),"Error loading image", e);
					holder.image.setImageResource(android.R.drawable.ic_menu_gallery);						
				}
			}

			// Backgrounds alternate by position parity: even rows get the first color, odd rows
			// the second.
			if (position % 2 == 0)
				v.setBackgroundColor(Color.parseColor("#db0018"));
			else
				v.setBackgroundColor(Color.parseColor("#e8e9eb"));

			return v;
		}

		/**
		 * Caches the three child views of a row, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public TextView title;
			public ImageView image;
			public ImageView lock;

			public ViewHolder(View v) {
				title = (TextView) v.findViewById(R.id.title);
				image = (ImageView) v.findViewById(R.id.image);
				lock = (ImageView) v.findViewById(R.id.lock);
			}
		}
	}

}
