/*
 * Turns a file path, asset reference or web address, a drawable resource id, or the picture
 * embedded in a media file into an image shown in an ImageView, always through Glide with a 200 ms
 * cross-fade. The short overloads pass a null transformation on to the full versions. The full
 * versions apply the bitmap transformation only when one is given. Embedded artwork is read
 * synchronously with MediaMetadataRetriever and handed to Glide as a byte array, and the retriever
 * is released on every path out of the method.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.io.File;

/**
 * Loads images, resources and embedded media artwork into image views.
 */
public class ImageLoader {

	public static void loadImage(Context context, ImageView targetImageView, String url, int placeHolder) {
		loadImage(context, targetImageView, url, null, placeHolder);
	}

	public static void loadImage(Context context, ImageView targetImageView, String imageUrl, Transformation<Bitmap> transformation,
			int placeHolder) {
		// A null or empty address loads nothing and does not set the placeholder either, so the
		// view keeps whatever it showed before.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		if (imageUrl.startsWith("assets://")) {
			imageUrl = imageUrl.replace("assets://", "file:///android_asset/");
		}
		Uri uri = null;
		// Anything not starting with "http", which also covers "https", is first tried as a local
		// path. An existing regular file gets a file URI, and anything else, such as a content
		// URI, is parsed as it stands.
		if (!imageUrl.startsWith("http")) {
			File file = new File(imageUrl);
			if (file.exists() && file.isFile()) {
				uri = Uri.fromFile(file);
			} else {
				uri = Uri.parse(imageUrl);
			}
		} else {
			uri = Uri.parse(imageUrl);
		}
		if (uri != null) {
			if (transformation != null) {
				Glide.with(context).load(uri).crossFade(200).bitmapTransform(new Transformation[]{transformation}).placeholder(placeHolder)
						.into(targetImageView);
			} else {
				Glide.with(context).load(uri).crossFade(200).placeholder(placeHolder).into(targetImageView);
			}
		}
	}

	public static void loadImageResource(Context context, ImageView targetImageView, int resourceId, Transformation<Bitmap> transformation) {
		// Resource id 0 is treated as no image and nothing is loaded.
		if (resourceId != 0) {
			if (transformation != null) {
				Glide.with(context).load(Integer.valueOf(resourceId)).crossFade(200).bitmapTransform(new Transformation[]{transformation})
						.into(targetImageView);
			} else {
				Glide.with(context).load(Integer.valueOf(resourceId)).crossFade(200).into(targetImageView);
			}
		}
	}

	/**
	 * Loads the embedded picture of a media file, extracted with
	 * MediaMetadataRetriever, into an image view.
	 *
	 * @return true if the media file could be read
	 */
	public static boolean loadEmbeddedArtwork(Context context, ImageView targetImageView, Uri uri, int placeHolder) {
		return loadEmbeddedArtwork(context, targetImageView, uri, null, placeHolder);
	}

	/**
	 * Returns true whenever the data source could be opened and read, even when the file has no
	 * picture and only the placeholder is shown. Returns false after any exception, which also
	 * shows the placeholder.
	 */
	public static boolean loadEmbeddedArtwork(Context context, ImageView targetImageView, Uri uri, Transformation<Bitmap> transformation,
			int placeHolder) {
		MediaMetadataRetriever mMetadataRetriever = null;
		try {
			mMetadataRetriever = new MediaMetadataRetriever();
			mMetadataRetriever.setDataSource(context, uri);
			byte[] imageBytes = mMetadataRetriever.getEmbeddedPicture();
			// A null or zero-length picture is handled like a file without artwork.
			if (imageBytes != null && imageBytes.length > 0) {
				if (transformation != null) {
					Glide.with(context).load(imageBytes).placeholder(placeHolder).bitmapTransform(new Transformation[]{transformation}).crossFade(200)
							.into(targetImageView);
				} else {
					Glide.with(context).load(imageBytes).placeholder(placeHolder).crossFade(200).into(targetImageView);
				}
			} else {
				targetImageView.setImageResource(placeHolder);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			targetImageView.setImageResource(placeHolder);
		} finally {
			// Runs after the early return as well as after a failure, so the retriever is released
			// in both cases.
			if (mMetadataRetriever != null) {
				try {
					mMetadataRetriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
