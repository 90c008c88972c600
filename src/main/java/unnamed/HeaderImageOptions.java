/*
 * Unlike CircleImageOptions, the result is always exactly outWidth x outHeight. The canvas is
 * filled black, the scaled image is drawn over it, and the overlay dims the whole result. getId
 * gives a fixed cache key, so all instances count as one transformation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for header backgrounds: a centre crop to the target size, darkened so text
 * on top stays readable.
 */
public class HeaderImageOptions extends BitmapTransformation {

	/** Translucent black laid over the cropped image. */
	private static final int DARK_OVERLAY = 0x66000000;

	public HeaderImageOptions(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// A pooled bitmap may be reused here; its old pixels are covered by the black fill below.
		Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		}
		// Scales so the image covers the whole target, then centres it; the overflow is cut off.
		float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2f, (outHeight - toTransform.getHeight() * scale) / 2f);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		// Drawn after the image so it dims the image. Alpha 0x66 is 40% black.
		canvas.drawColor(DARK_OVERLAY);
		return result;
	}

	@Override
	public String getId() {
		return HeaderImageOptions.class.getName();
	}
}
