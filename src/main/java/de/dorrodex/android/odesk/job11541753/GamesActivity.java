/*
 * Lists the items of the games.xml asset by title and opens DetailActivity for a tapped row with
 * "caller" set to "games". The parsed document is held in a public static field that
 * DetailActivity and ImageActivity read back through that caller value. The adapter keeps no data
 * of its own: it counts and draws rows straight from the document on every call.
 */
package de.dorrodex.android.odesk.job11541753;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.kamafrench.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GamesActivity extends ListActivity {

	/**
	 * Assigned on each onCreate and shared with the detail and image screens while they show a
	 * games item.
	 */
	public static Document xmlDocument;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Try-with-resources closes the asset stream once parsing ends, whether or not parsing
		// succeeded.
		try (InputStream in = getAssets().open("games.xml")) {
			xmlDocument = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.parse(in);
		} catch (Exception ex) {
			Log.e(getPackageName(), "Error loading xml", ex);
		}
		// The adapter is set after the parse attempt because its getCount reads the document right
		// away.
		setListAdapter(new XMLAdapter());
		
		Helper.setupAd(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map one-to-one to item indexes, since the adapter shows exactly one row per
		// item.
		startActivity(new Intent(this, DetailActivity.class).putExtra("element",
				position).putExtra("caller", "games"));
	}

	private class XMLAdapter extends ArrayAdapter<Element> {
		public XMLAdapter() {
			// The adapter is built empty; row count and content come from the overridden methods,
			// not from its internal array.
			super(GamesActivity.this, R.layout.main_item);
		}

		@Override
		public int getCount() {
			return xmlDocument.getDocumentElement()
					.getElementsByTagName("item").getLength();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A row is inflated only when there is no recycled view, and its holder is kept in the
			// tag so that reuse skips the findViewById lookups.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.main_item, parent,
						false);
				v.setTag(new ViewHolder(v));
			} else {
				v = convertView;
			}
			ViewHolder holder = (ViewHolder) v.getTag();

			Element element = (Element) xmlDocument.getDocumentElement()
					.getElementsByTagName("item").item(position);
			holder.title.setText(element.getElementsByTagName("title").item(0)
					.getFirstChild().getNodeValue());

			// Backgrounds alternate: rows 0, 2, 4 get the first color and rows 1, 3, 5 get the
			// second.
			if (position % 2 == 0)
				v.setBackgroundColor(Color.parseColor("#db0018"));
			else
				v.setBackgroundColor(Color.parseColor("#e8e9eb"));

			// The row layout is shared with the main list, and its image slot is hidden here
			// because these rows show only a title.
			v.findViewById(R.id.image).setVisibility(View.GONE);

			return v;
		}

		private class ViewHolder {
			public TextView title;

			public ViewHolder(View v) {
				title = (TextView) v.findViewById(R.id.title);
			}
		}
	}

}
