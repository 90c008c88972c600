/*
 * A single static flag gates both methods. It starts enabled, and while it is off every debug and
 * error call is dropped.
 */
package unnamed;

import android.util.Log;

/**
 * Logging to logcat that can be switched off as a whole.
 */
public class Logger {
	private static boolean enabled = true;

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
}
