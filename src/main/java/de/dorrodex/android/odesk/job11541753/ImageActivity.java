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

import org.w3c.dom.Element;

public class ImageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		
		// -1 means no element extra was passed, so the screen closes.
		final int index = getIntent().getIntExtra("element", -1);
		if(index == -1)
			finish();
		else {
			try{
				// The index is always looked up in MainActivity's document, whichever list sent
				// it. The image-large text is opened as an asset path.
				final Element element = (Element) MainActivity.xmlDocument.getDocumentElement().getElementsByTagName("item").item(index);
				
				((ImageView)findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeStream(getAssets().open(element.getElementsByTagName("image-large").item(0).getFirstChild().getNodeValue())));
				((TextView)findViewById(R.id.title)).setText(element.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
				findViewById(R.id.description).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ImageActivity.this, DetailActivity.class).putExtra("element", index));
						finish();						
					}
				});
				
				Helper.setupAd(this);
			} catch (Exception ex) {
				// A failure only logs here and the screen stays open.
				Log.e(getPackageName(), "Error loading xml", ex);
			}
		}
	}
	
}
