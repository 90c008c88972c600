/*
 * Rescans the folder on every query and update, so rows follow whatever files are present at that
 * moment. Unlike Android's MediaStore, nothing is indexed and nothing is read from file tags.
 */
package com.cyvevex.colorplayer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in, used only by the start and the tests: the phone's media store (authority
 * "media"). It answers the app's MediaStore queries (audio media, artists, albums, video media
 * and video buckets) from the audio and video files found under one folder, set by setFolder or
 * by the system property colorplayer.media. Title is the file name without extension, album the
 * parent folder, artist the folder above that (or "&lt;unknown&gt;"). Title and artist edits are
 * kept in memory.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String UNKNOWN_ARTIST = "<unknown>";

    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "wav", "ogg", "m4a", "flac");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm");
    private static final String[] AUDIO_COLUMNS = {"_id", "_data", "_display_name", "title",
            "artist", "artist_id", "album", "album_id", "duration", "date_added", "date_modified",
            "is_music", "is_ringtone", "is_podcast"};
    private static final String[] VIDEO_COLUMNS = {"_id", "_data", "_display_name", "title",
            "duration", "date_added", "date_modified", "datetaken", "bucket_id",
            "bucket_display_name"};
    private static final String[] ARTIST_COLUMNS = {"_id", "artist", "number_of_albums",
            "number_of_tracks"};
    private static final String[] ALBUM_COLUMNS = {"_id", "album", "artist", "album_art", "numsongs"};
    private static final Pattern ID_SELECTION = Pattern.compile("(?<![\\w.])_id\\s*=\\s*(\\?|\\d+)");
    private static final Pattern SORT_TERM = Pattern.compile(
            "(?:\\w+\\(\\s*)?(\\w+)\\s*\\)?(?:\\s+(asc|desc))?.*", Pattern.CASE_INSENSITIVE);

    private static File folder;

    /** Title, artist and artist_id changes made by update(), by file path. */
    private final Map<String, Map<String, Object>> edits = new HashMap<String, Map<String, Object>>();

    /** Sets the folder whose files make up the media store (overrides colorplayer.media). */
    public static void setFolder(File dir) {
        folder = dir;
    }

    private static File folder() {
        if (folder != null) return folder;
        String path = System.getProperty("colorplayer.media");
        return path == null ? null : new File(path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) return null;
        String table = segments.get(1) + "/" + segments.get(2);
        Library library = load();
        List<Map<String, Object>> rows;
        String[] columns;
        if (table.equals("audio/media")) {
            rows = library.audio;
            columns = AUDIO_COLUMNS;
        } else if (table.equals("audio/artists")) {
            rows = library.artists;
            columns = ARTIST_COLUMNS;
        } else if (table.equals("audio/albums")) {
            rows = library.albums;
            columns = ALBUM_COLUMNS;
        } else if (table.equals("video/media")) {
            rows = library.video;
            columns = VIDEO_COLUMNS;
        } else {
            return null;
        }
        // Only an _id term or an id path segment filters rows, and any other condition in the
        // selection is ignored. A selection without an _id term returns every row, where Android's
        // provider applies the whole SQL selection.
        rows = select(rows, segments, selection, selectionArgs);
        if (table.equals("video/media") && selection != null
                && selection.toUpperCase(Locale.US).contains("GROUP BY")) {
            // A GROUP BY anywhere in the selection is answered only by keeping each bucket's
            // newest video. No other grouping or aggregate is evaluated.
            rows = groupByBucket(rows);
        }
        sort(rows, sortOrder);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(cursor.getColumnName(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Changes title, artist and artist_id of the audio rows the _id selection names, in memory. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !segments.get(1).equals("audio") || !segments.get(2).equals("media")) {
            return 0;
        }
        List<Map<String, Object>> rows = select(load().audio, segments, selection, selectionArgs);
        for (Map<String, Object> row : rows) {
            String path = (String) row.get("_data");
            Map<String, Object> edit = edits.get(path);
            if (edit == null) {
                edit = new HashMap<String, Object>();
                edits.put(path, edit);
            }
            // Edits live only in this instance's memory and are laid over the rows on each load,
            // so the files never change. Other keys in values are dropped, where Android's
            // MediaStore writes the update to its database.
            for (String key : new String[] {"title", "artist", "artist_id"}) {
                if (values.containsKey(key)) edit.put(key, values.get(key));
            }
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where Android's MediaStore reports a MIME type for its tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and gives null, where Android's MediaStore adds the row and returns its
        // URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing, where Android's MediaStore removes the matching rows.
        return 0;
    }

    /** Rows with the id that the URI's last segment or an "_id=" selection names; else all. */
    private static List<Map<String, Object>> select(List<Map<String, Object>> rows,
            List<String> segments, String selection, String[] selectionArgs) {
        Long id = null;
        if (segments.size() > 3) {
            id = parseId(segments.get(3));
        } else if (selection != null) {
            Matcher m = ID_SELECTION.matcher(selection);
            if (m.find()) {
                String value = m.group(1);
                if (value.equals("?")) {
                    int index = 0;
                    for (int i = 0; i < m.start(1); i++) {
                        if (selection.charAt(i) == '?') index++;
                    }
                    value = selectionArgs != null && index < selectionArgs.length
                            ? selectionArgs[index] : null;
                }
                id = parseId(value);
            }
        }
        if (id == null) return new ArrayList<Map<String, Object>>(rows);
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (id.equals(row.get("_id"))) result.add(row);
        }
        return result;
    }

    private static Long parseId(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (RuntimeException e) {
            return -1L;
        }
    }

    /** One row per bucket: the bucket's newest video. */
    private static List<Map<String, Object>> groupByBucket(List<Map<String, Object>> rows) {
        Map<Object, Map<String, Object>> newest = new LinkedHashMap<Object, Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> seen = newest.get(row.get("bucket_id"));
            if (seen == null || (Long) row.get("datetaken") > (Long) seen.get("datetaken")) {
                newest.put(row.get("bucket_id"), row);
            }
        }
        return new ArrayList<Map<String, Object>>(newest.values());
    }

    /** Sorts by the first term of the sort order ("col", "col DESC" or "MAX(col) DESC"). */
    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null) return;
        // Only the first sort term counts, so later tie-break terms are ignored, unlike SQLite's
        // ORDER BY in the real provider.
        Matcher m = SORT_TERM.matcher(sortOrder.split(",")[0].trim());
        if (!m.matches()) return;
        final String column = m.group(1).toLowerCase(Locale.US);
        final boolean descending = "desc".equalsIgnoreCase(m.group(2));
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int result = compareValues(a.get(column), b.get(column));
                return descending ? -result : result;
            }
        });
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
    }

    private static final class Library {
        final List<Map<String, Object>> audio = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> video = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> artists = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
    }

    /** Reads the folder: ids follow sorted path order; artists, albums and buckets are numbered by name. */
    private Library load() {
        Library library = new Library();
        File root = folder();
        if (root == null || !root.isDirectory()) return library;
        root = root.getAbsoluteFile();
        List<File> files = new ArrayList<File>();
        collect(root, files);
        Collections.sort(files);

        TreeSet<String> artistSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> albumSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> bucketSet = new TreeSet<String>();
        for (File file : files) {
            if (isAudio(file)) {
                artistSet.add(artistOf(root, file));
                albumSet.add(file.getParentFile().getName());
            } else {
                bucketSet.add(file.getParent());
            }
        }
        List<String> artistNames = new ArrayList<String>(artistSet);
        List<String> albumNames = new ArrayList<String>(albumSet);
        List<String> buckets = new ArrayList<String>(bucketSet);

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String name = file.getName();
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("_id", (long) (i + 1));
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            if (isAudio(file)) {
                String artist = artistOf(root, file);
                String album = file.getParentFile().getName();
                long duration = name.toLowerCase(Locale.US).endsWith(".wav") ? WavFiles.durationMs(file) : -1;
                row.put("artist", artist);
                row.put("artist_id", (long) (indexOf(artistNames, artist) + 1));
                row.put("album", album);
                row.put("album_id", (long) (indexOf(albumNames, album) + 1));
                // rough 128 kbit/s where the header isn't read
                row.put("duration", duration >= 0 ? duration : file.length() / 16);
                row.put("is_music", 1L);
                row.put("is_ringtone", 0L);
                row.put("is_podcast", 0L);
                Map<String, Object> edit = edits.get(file.getPath());
                if (edit != null) row.putAll(edit);
                library.audio.add(row);
            } else {
                // rough 1 Mbit/s
                row.put("duration", file.length() / 125);
                row.put("datetaken", file.lastModified());
                row.put("bucket_id", (long) (buckets.indexOf(file.getParent()) + 1));
                row.put("bucket_display_name", file.getParentFile().getName());
                library.video.add(row);
            }
        }

        for (int i = 0; i < artistNames.size(); i++) {
            int tracks = 0;
            HashSet<String> albums = new HashSet<String>();
            for (File file : files) {
                if (isAudio(file) && artistOf(root, file).equalsIgnoreCase(artistNames.get(i))) {
                    tracks++;
                    albums.add(file.getParentFile().getName().toLowerCase(Locale.US));
                }
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("_id", (long) (i + 1));
            row.put("artist", artistNames.get(i));
            row.put("number_of_albums", (long) albums.size());
            row.put("number_of_tracks", (long) tracks);
            library.artists.add(row);
        }
        for (int i = 0; i < albumNames.size(); i++) {
            int tracks = 0;
            String artist = null;
            for (File file : files) {
                if (isAudio(file) && file.getParentFile().getName().equalsIgnoreCase(albumNames.get(i))) {
                    tracks++;
                    if (artist == null) artist = artistOf(root, file);
                }
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("_id", (long) (i + 1));
            row.put("album", albumNames.get(i));
            row.put("artist", artist);
            row.put("album_art", null);
            row.put("numsongs", (long) tracks);
            library.albums.add(row);
        }
        return library;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (AUDIO_TYPES.contains(extension(child)) || VIDEO_TYPES.contains(extension(child))) {
                files.add(child);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean isAudio(File file) {
        return AUDIO_TYPES.contains(extension(file));
    }

    /** The folder above the album folder, when that still lies under the root. */
    private static String artistOf(File root, File file) {
        File above = file.getParentFile().getParentFile();
        if (above != null && above.getPath().startsWith(root.getPath() + File.separator)) {
            return above.getName();
        }
        return UNKNOWN_ARTIST;
    }

    private static int indexOf(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) return i;
        }
        return -1;
    }
}
