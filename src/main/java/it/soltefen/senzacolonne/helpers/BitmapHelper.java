/*
 * Loads a photo file at a fixed size in two decode passes, the first reading only the bounds to
 * pick a sample size, the second decoding the reduced image.
 */
package it.soltefen.senzacolonne.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapHelper {

	/**
	 * Decodes the file subsampled by the largest power of two that keeps it at least width x
	 * height, so that a big photo fits in memory, then scales it to width x height.
	 */
	public static Bitmap decodeFile(File f, int width, int height, boolean filter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // LEGGO SOLO LE DIMENSIONI
		BitmapFactory.decodeFile(f.getPath(), options);

		// Example: 2048x1536 to 1024x768 halves once (1024 >= 1024 and 768 >= 768), then stops
		// because 512 < 1024, so scale is 2.
		int scale = 1;
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height)
			scale *= 2;

		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), options);

		// Width and height are used as given, so the result takes their ratio whatever the
		// source's ratio was.
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
