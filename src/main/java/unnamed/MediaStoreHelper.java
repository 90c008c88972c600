/*
 * Reads video entries from the external MediaStore, building either one VideoAlbum per bucket or
 * one VideoObject per video, and each method opens its own cursor and closes it in finally. Both
 * return null rather than an empty list when the query gives no cursor, no rows, or throws, so
 * callers must check for null. The albums come back holding no videos.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Helper class provides utility functions to access MediaStore
 *
 */
public class MediaStoreHelper {
	public static final String TAG = MediaStoreHelper.class.getSimpleName();

	public static ArrayList<VideoAlbum> getVideoAlbums(Activity context) {
		Cursor mVideocursor = null;
		try {
			String[] VIDEO_COLUMNS = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, Media._ID };
			// Closes the WHERE clause early to group the rows by bucket
			String selection = "1) GROUP BY 1,(2";

			// With the grouping selection, each bucket yields one row, and rows are ordered by the
			// newest date taken in each bucket, latest first.
			mVideocursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, selection, null, "MAX(datetaken) DESC");
			if (mVideocursor != null && mVideocursor.getCount() > 0) {
				ArrayList<VideoAlbum> listVideoAlbum = new ArrayList<VideoAlbum>();
				int idIndex = mVideocursor.getColumnIndex(VIDEO_COLUMNS[0]);
				int displayIndex = mVideocursor.getColumnIndex(VIDEO_COLUMNS[1]);
				while (mVideocursor.moveToNext()) {
					long bucketId = mVideocursor.getLong(idIndex);
					String name = mVideocursor.getString(displayIndex);
					// Buckets whose display name is null or empty are left out of the result.
					if(!TextUtils.isEmpty(name)){
						VideoAlbum vAlbum = new VideoAlbum(bucketId, name);
						listVideoAlbum.add(vAlbum);
					}
				}
				if(mVideocursor!=null){
					mVideocursor.close();
				}
				Logger.debug(TAG, "==============>listVideoAlbum=" + listVideoAlbum.size());

				return listVideoAlbum;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (mVideocursor != null) {
				mVideocursor.close();
			}
		}
		return null;
	}
	public static ArrayList<VideoObject> getVideos(Activity context) {
		Cursor mVideocursor = null;
		try {
			String[] VIDEO_COLUMNS = { 
					Media._ID, 
					Media.BUCKET_ID, 
					Media.DISPLAY_NAME,
					Media.TITLE, 
					Media.DURATION,
					Media.DATA,
					Media.DATE_MODIFIED};
			
			// No selection and no sort order, so every video row is returned in the provider's
			// default order.
			mVideocursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, null);
			if (mVideocursor != null && mVideocursor.getCount() > 0) {
				ArrayList<VideoObject> listVideos = new ArrayList<VideoObject>();

				int id_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[0]);
				int buck_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[1]);
				int dName_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[2]);
				int title_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[3]);
				int du_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[4]);
				int data_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[5]);
				int datemd_Col = mVideocursor.getColumnIndex(VIDEO_COLUMNS[6]);
				while (mVideocursor.moveToNext()) {
					long _id = mVideocursor.getLong(id_Col);
					long bucketId =  mVideocursor.getLong(buck_Col);
					String display_name =  mVideocursor.getString(dName_Col);
					String title =  mVideocursor.getString(title_Col);
					long duration =  mVideocursor.getLong(du_Col);
					String path =  mVideocursor.getString(data_Col);
					long dateMD = 	mVideocursor.getLong(datemd_Col);
					// DATE_MODIFIED holds seconds, and Date expects milliseconds, so for example
					// 1500 becomes 1500000.
					Date dateMod = new Date(dateMD * 1000);
					// Rows without a file path are skipped. A missing display name falls back to
					// the title, and a row where both are empty is skipped too.
					if(!TextUtils.isEmpty(path)){
						if(TextUtils.isEmpty(display_name)){
							display_name = title;
						}
						if(!TextUtils.isEmpty(display_name)){
							VideoObject vobj = new VideoObject(_id, display_name, bucketId, path, duration, dateMod);
							listVideos.add(vobj);
						}
					}
				}
				if(mVideocursor!=null){
					mVideocursor.close();
				}
				Logger.debug(TAG, "==============>mListImageObjects=" + listVideos.size());
				return listVideos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (mVideocursor != null) {
				try {
					mVideocursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return null;
	}
}
