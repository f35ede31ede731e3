/*
 * Shows the title and description of one list item, picked by the "element" index and "caller"
 * extras. The caller value chooses which list's static parsed document to read: "games",
 * "pleasures", or the main list when the value is anything else. That list activity must have
 * parsed its document before this screen runs. Tapping the image view swaps this screen for
 * ImageActivity with the same extras. A missing index or any failure while reading the item closes
 * the screen.
 */
package de.dorrodex.android.odesk.job11541753;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennovo.kamafrench.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// -1 is returned when the intent has no "element" extra, and it is the signal to close at
		// once.
		final int index = getIntent().getIntExtra("element", -1);
		Document xmlDocument;
		if ("games".equals(getIntent().getStringExtra("caller")))
			xmlDocument = GamesActivity.xmlDocument;
		else if ("pleasures".equals(getIntent().getStringExtra("caller")))
			xmlDocument = PleasuresActivity.xmlDocument;
		else
			xmlDocument = MainActivity.xmlDocument;

		if (index == -1)
			finish();
		else {
			try {
				// The index counts every "item" element under the root in document order, which
				// matches the row positions of the calling list's adapter.
				final Element element = (Element) xmlDocument
						.getDocumentElement().getElementsByTagName("item")
						.item(index);

				((TextView) findViewById(R.id.description)).setText(element
						.getElementsByTagName("description").item(0)
						.getFirstChild().getNodeValue());
				((TextView) findViewById(R.id.title)).setText(element
						.getElementsByTagName("title").item(0).getFirstChild()
						.getNodeValue());
				findViewById(R.id.image).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(DetailActivity.this,
										ImageActivity.class).putExtra(
										"element", index).putExtra("caller",
										getIntent().getStringExtra("caller")));
								// Finishing here means the detail and image screens replace each
								// other instead of piling up on the back stack.
								finish();
							}
						});

				// The image view is hidden when the item has no image-large tag or the tag has no
				// text, because ImageActivity opens that text as an asset path.
				if (element.getElementsByTagName("image-large").item(0) == null
						|| element.getElementsByTagName("image-large").item(0)
								.getFirstChild() == null)
					findViewById(R.id.image).setVisibility(View.GONE);
				
				Helper.setupAd(this);
			} catch (Exception ex) {
				// Lands here on, for example, an index past the last item or a missing title or
				// description node, both of which surface as exceptions.
				Log.e(getPackageName(), "Error loading xml", ex);
				finish();
			}
		}
	}

}
