/*
 * Static string helpers for URL encoding and decoding, reading a URI's last path segment, and two
 * plain text checks.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

	/** Encodes s for a URL query value (UTF-8, spaces as "+"). */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** Decodes the %XX escapes of a URL path segment. */
	public static String decode(String s) {
		return Uri.decode(s);
	}

	/** The last segment of the URI's path, still encoded, or null when it has no path. */
	public static String getLastPathSegment(String s) {
		String path = Uri.parse(s).getEncodedPath();
		if (path == null) {
			return null;
		}
		// When the path has no slash, lastIndexOf returns -1 and the whole path is returned. A
		// trailing slash gives an empty result, for example "/a/b/" returns "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** True for an optionally signed whole number in decimal digits. */
	public static boolean isNumber(String s) {
		// For example, "-12" and "007" match, while "+5" and "1.0" do not.
		return s != null && s.matches("-?\\d+");
	}

	/** True for null or text of only whitespace. */
	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}
}
