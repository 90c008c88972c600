/*
 * Turns JSON into lists of library model objects with Gson, then fixes up each list before
 * returning it. Playlists get an empty track-id list where it is missing, and tracks get a parsed
 * creation date. Videos and cover images are dropped unless their path names an existing regular
 * file. Each method returns null when its input is null or when parsing or post-processing throws,
 * so callers must treat null as failure, which is distinct from an empty list.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvevex.colorplayer.model.CollectionBackgroundObject;
import com.cyvevex.colorplayer.model.CoverImageObject;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.TrackObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class LibraryJsonParser implements MenuResources {

	public static final String TAG = LibraryJsonParser.class.getSimpleName();

	public static ArrayList<PlaylistObject> parsePlaylists(String json) {
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().create();
				ArrayList<PlaylistObject> playlists = gson.fromJson(json,
						new TypeToken<ArrayList<PlaylistObject>>() {
						}.getType());
				if (playlists != null && playlists.size() > 0) {
					// Filling in missing lists lets callers iterate getListTrackIds without a null
					// check.
					for (PlaylistObject playlist : playlists) {
						if (playlist.getListTrackIds() == null) {
							playlist.setListTrackIds(new ArrayList<Long>());
						}
					}
				}
				return playlists;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<TrackObject> parseTracks(String json) {
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().create();
				ArrayList<TrackObject> tracks = gson.fromJson(json,
						new TypeToken<ArrayList<TrackObject>>() {
						}.getType());
				if (tracks != null && tracks.size() > 0) {
					for (TrackObject track : tracks) {
						if (!TextUtils.isEmpty(track.getCreatedAt())) {
							// A createdAt containing "T" is read as ISO-8601 UTC
							// ("yyyy-MM-dd'T'HH:mm:ss'Z'"); any other value is read as "yyyy/MM/dd
							// HH:mm:ss".
							track.setCreatedDate(DateFormatter
									.parseDate(track.getCreatedAt(), track
											.getCreatedAt().contains("T") ? "yyyy-MM-dd'T'HH:mm:ss'Z'"
											: "yyyy/MM/dd HH:mm:ss"));
						}
					}
				}
				return tracks;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<VideoObject> parseVideos(String json) {
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().create();
				ArrayList<VideoObject> videos = gson.fromJson(json,
						new TypeToken<ArrayList<VideoObject>>() {
						}.getType());
				if (videos != null && videos.size() > 0) {
					// The explicit iterator allows removal while traversing, which a for-each loop
					// would reject with ConcurrentModificationException.
					Iterator<VideoObject> iterator = videos.iterator();
					while (iterator.hasNext()) {
						VideoObject videoObject = iterator.next();
						// A null path makes the File constructor throw, which reaches the catch
						// and makes the whole call return null rather than skipping one entry.
						File f = new File(videoObject.getPath());
						if (!f.exists() || !f.isFile()) {
							iterator.remove();
						} else {
							if (!TextUtils.isEmpty(videoObject.getCreatedAt())) {
								// Videos accept only the slash format, and the parsed value is
								// stored as the modified date.
								videoObject
										.setDateModified(DateFormatter
												.parseDate(videoObject.getCreatedAt(),
														"yyyy/MM/dd HH:mm:ss"));
							}
						}
					}
				}
				return videos;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<CoverImageObject> parseCoverImages(String json) {
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().create();
				ArrayList<CoverImageObject> covers = gson.fromJson(json,
						new TypeToken<ArrayList<CoverImageObject>>() {
						}.getType());
				if (covers != null && covers.size() > 0) {
					Iterator<CoverImageObject> iterator = covers.iterator();
					while (iterator.hasNext()) {
						CoverImageObject cover = iterator.next();
						// Same filtering as parseVideos, using the artwork path.
						File f = new File(cover.getArtWork());
						if (!f.exists() || !f.isFile()) {
							iterator.remove();
						}
					}
				}
				return covers;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<CollectionBackgroundObject> parseCollectionBackgrounds(
			InputStream json) {
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().create();
				Type type = new TypeToken<ArrayList<CollectionBackgroundObject>>() {
				}.getType();
				// The stream is not closed here, so closing it is left to the caller. No filtering
				// or fix-up is applied to these entries.
				return gson.fromJson(
						new InputStreamReader(json), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
