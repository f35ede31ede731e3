/*
 * Shows the large image and title of one item, selecting it from the "element" and "caller" extras
 * the same way DetailActivity does. Tapping the description view swaps back to DetailActivity with
 * the same extras. A missing index closes the screen, while other failures are only logged and
 * leave the screen as far as it was filled in.
 */
package de.dorrodex.android.odesk.job11541753;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovo.kamafrench.R;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		
		// -1 is the default when the intent has no "element" extra.
		final int index = getIntent().getIntExtra("element", -1);
		if(index == -1)
			finish();
		else {
			try{
				// The caller extra selects the list's document, as in DetailActivity. The
				// image-large text is opened as an asset path.
				final String caller = getIntent().getStringExtra("caller");
				final Document xmlDocument = "games".equals(caller) ? GamesActivity.xmlDocument : "pleasures".equals(caller) ? PleasuresActivity.xmlDocument : MainActivity.xmlDocument;
				final Element element = (Element) xmlDocument.getDocumentElement().getElementsByTagName("item").item(index);
				
				// The bitmap is decoded straight from the asset stream, and the stream is closed
				// after decoding. A missing image-large node throws here, before the title is set.
				try (InputStream in = getAssets().open(element.getElementsByTagName("image-large").item(0).getFirstChild().getNodeValue())) {
					((ImageView)findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeStream(in));
				}
				((TextView)findViewById(R.id.title)).setText(element.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
				findViewById(R.id.description).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The caller is passed on so that DetailActivity reads the same list's
						// document.
						startActivity(new Intent(ImageActivity.this, DetailActivity.class).putExtra("element", index).putExtra("caller", caller));
						finish();						
					}
				});
				
				Helper.setupAd(this);
			} catch (Exception ex) {
				// Unlike DetailActivity, this screen stays open after a failure.
				Log.e(getPackageName(), "Error loading xml", ex);
			}
		}
	}
	
}
