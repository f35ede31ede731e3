/*
 * Serves asset bitmaps from one shared map keyed by asset path: the first request opens and
 * decodes the file, and later requests return the stored Bitmap.
 */
package de.dorrodex.android.odesk.job11541753;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Decodes each asset image once and keeps it. A missing or undecodable asset throws.
 */
public enum ImageCache {
	INSTANCE;

	private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();

	public Bitmap getImage(Context context, String path) throws IOException {
		Bitmap image = mImages.get(path);
		if (image == null) {
			InputStream in = context.getAssets().open(path);
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// A null decode is thrown rather than stored, so the map never holds null and a later
			// call tries again.
			if (image == null)
				throw new IOException("Cannot decode " + path);
			mImages.put(path, image);
		}
		return image;
	}

}
