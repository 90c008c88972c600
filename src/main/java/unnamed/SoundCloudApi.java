/*
 * Builds GET URLs on one tracks endpoint, fetches each response body as UTF-8 text through get,
 * and then either hands the text to LibraryJsonParser for a track list or reads one field for a
 * stream link. Every failure along the way, whether in the network, the read or the JSON, ends in
 * a null result rather than an exception, so callers must check for null.
 */
package unnamed;

import com.cyvevex.colorplayer.model.TrackObject;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Online-music API over plain HTTP GET: top list, search and the stream link of a track.
 */
public class SoundCloudApi {

	private static final String TRACKS_URL = "http://api.soundcloud.com/tracks";

	/**
	 * Tracks of a genre, or null on failure.
	 */
	public static ArrayList<TrackObject> getTopTracks(String genre, int offset, int limit) {
		// Genre and query are URL-encoded, while offset and limit are appended as they are; for
		// example, offset 20 and limit 10 add "&offset=20&limit=10".
		return LibraryJsonParser.parseTracks(get(TRACKS_URL + "?genres=" + UrlEncoder.encode(genre) + "&offset=" + offset
				+ "&limit=" + limit));
	}

	/**
	 * Tracks whose title or user name contains the query, or null on failure.
	 */
	public static ArrayList<TrackObject> searchTracks(String query, int offset, int limit) {
		return LibraryJsonParser.parseTracks(get(TRACKS_URL + "?q=" + UrlEncoder.encode(query) + "&offset=" + offset
				+ "&limit=" + limit));
	}

	/**
	 * The audio URL of a track (http_mp3_128_url of its streams), or null on failure.
	 */
	public static String getStreamUrl(long id) {
		String json = get(TRACKS_URL + "/" + id + "/streams");
		if (json != null) {
			try {
				// getString throws when the field is missing, and the catch turns that into a null
				// result.
				return new JSONObject(json).getString("http_mp3_128_url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The response body of a GET as UTF-8 text, or null on failure.
	 */
	private static String get(String url) {
		InputStream in = HttpStreamClient.openStream(url);
		if (in == null) {
			return null;
		}
		try {
			// readAll leaves the stream open; the finally block closes it on every path, including
			// after a successful return.
			return new String(VersionUtils.readAll(in), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
