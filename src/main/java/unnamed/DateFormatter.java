/*
 * Each call builds a new SimpleDateFormat with Locale.US. Patterns therefore use English month and
 * day names, and no formatter object is shared between threads.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** The date s written in pattern, or null when it doesn't match. */
	public static Date parseDate(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(s);
		} catch (ParseException e) {
			// A parse failure is logged and turned into null, so callers must check the result.
			e.printStackTrace();
			return null;
		}
	}

	/** A localized "time ago" text for an age of the given seconds, e.g. "5 minutes ago". */
	public static String formatTimeAgo(Context context, long seconds) {
		long now = System.currentTimeMillis();
		// The past moment is now minus seconds * 1000. MINUTE_IN_MILLIS is the smallest unit
		// shown, so ages under a minute read as zero minutes.
		return DateUtils.getRelativeTimeSpanString(now - seconds * 1000, now,
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
