/*
 * decodeBitmap decodes twice from one byte array. A bounds-only pass fills outWidth and outHeight,
 * applyInSampleSize turns them into a sample size, and the real pass decodes at that size. Keeping
 * the bytes lets the second pass reuse data that a stream could not replay.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps scaled down to about a requested size.
 */
public class BitmapUtils {

	/**
	 * Reads the whole stream and decodes it with a sample size chosen for w x h. The stream is not
	 * closed here. Returns null if the data is not an image.
	 */
	public static Bitmap decodeBitmap(InputStream in, int w, int h) throws IOException {
		byte[] data = VersionUtils.readAll(in);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		applyInSampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Sets opts.inSampleSize to the largest power of 2 that keeps both decoded sides at least w x h,
	 * from the outWidth and outHeight of a bounds-only decode.
	 */
	public static void applyInSampleSize(BitmapFactory.Options opts, int w, int h) {
		int sampleSize = 1;
		// Example: a 2000x1500 image wanted at 400x300. A sample size of 2 gives 1000x750 and 4
		// gives 500x375; 8 would give 250x187, which is too small, so inSampleSize is 4.
		while (opts.outWidth / (sampleSize * 2) >= w && opts.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		opts.inSampleSize = sampleSize;
	}
}
