/*
 * openStream sets connect and read timeouts and returns the raw body. Any failure, including an
 * error status that makes getInputStream throw, is logged and returned as null.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the body of an HTTP GET as a stream.
 */
public class HttpStreamClient {

	/**
	 * Returns the response body of a GET on url, or null when the request fails or the server
	 * answers with an error status. The caller closes the stream.
	 */
	public static InputStream openStream(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// 15000 ms each, so a stalled connect or read fails after 15 seconds instead of
			// blocking indefinitely.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			return connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
