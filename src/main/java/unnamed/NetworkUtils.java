/*
 * Both network checks share getActiveNetworkInfo, which returns null when there is no
 * ConnectivityManager or no active network, and both checks answer false then. isOnline is the
 * stricter test. canUseExternalStorage needs no context and only compares the storage state.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class NetworkUtils {

	/** True when the active network is connected. */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** True when an active network exists and is available, even if not yet connected. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	/** True when the external storage is mounted for reading and writing. */
	public static boolean canUseExternalStorage() {
		// A read-only mount reports a different state string, so it counts as unusable here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}
}
