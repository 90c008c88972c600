/*
 * Keeps the app's whole media library in one lazily created object: device tracks read from the
 * MediaStore, artist, album and folder groups built from them, numbered track lists (1 favorites,
 * 2 recently added, 3 recently played, 5 tracks referenced by playlists), playlists, favorite
 * videos, themes, backgrounds and cover images. Lists are kept as JSON files in a data directory
 * and reloaded only while the field is null (or, for most, empty). loadLibrary fixes the load
 * order the lookups depend on: cover images, favorites, device tracks, saved tracks, then
 * playlists and groups. Edits change memory first, then usually write to disk from ThreadManager's
 * primary executor; only the save methods and the favoriteVideos blocks take locks.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.android.iab.v3.TransactionDetails;
import com.cyvevex.colorplayer.model.AlbumObject;
import com.cyvevex.colorplayer.model.BackgroundObject;
import com.cyvevex.colorplayer.model.CollectionBackgroundObject;
import com.cyvevex.colorplayer.model.CoverImageObject;
import com.cyvevex.colorplayer.model.FolderObject;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.QuoteObject;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.colorplayer.model.TrackObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Every list field starts null and stays null until its load method runs, so callers must check
 * getters for null as well as for empty.
 */
public class MusicLibrary implements MenuResources {
    public static final String TAG = MusicLibrary.class.getSimpleName();
    private static MusicLibrary instance;

    /**
     * Creates the instance without locking on the first call; once release() has dropped the
     * static reference, the next call builds a new object whose lists are all null again.
     */
    public static MusicLibrary getInstance() {
        if (instance == null) instance = new MusicLibrary();
        return instance;
    }

    private MusicLibrary() { }

    /**
     * Clears what clearLists clears, plus backgrounds and themes. It also nulls the palette;
     * loadPlaylists puts the accent palette back when it finds null. Callers that still hold the
     * old object keep a library whose lists are null. coverImages, videoQueue and currentGroup are
     * left as they are.
     */
    public void release() {
        clearLists();
        if (backgrounds != null) {
            backgrounds.clear();
            backgrounds = null;
        }
        if (themes != null) {
            themes.clear();
            themes = null;
        }
        playlistPalette = null;
        instance = null;
    }

    /**
     * Each list is emptied before its field is nulled, so any other holder of the same ArrayList
     * (such as a screen given getAllTracks()) also sees it empty. Nulling the fields is what makes
     * the load methods query or read their files again on the next call.
     */
    public void clearLists() {
        if (allTracks != null) {
            allTracks.clear();
            allTracks = null;
        }
        if (artists != null) {
            artists.clear();
            artists = null;
        }
        if (folders != null) {
            folders.clear();
            folders = null;
        }
        if (recentAddTracks != null) {
            recentAddTracks.clear();
            recentAddTracks = null;
        }
        if (favoriteTracks != null) {
            favoriteTracks.clear();
            favoriteTracks = null;
        }
        if (recentPlayTracks != null) {
            recentPlayTracks.clear();
            recentPlayTracks = null;
        }
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        if (savedTracks != null) {
            savedTracks.clear();
            savedTracks = null;
        }
        if (allVideos != null) {
            allVideos.clear();
            allVideos = null;
        }
        if (favoriteVideos != null) {
            favoriteVideos.clear();
            favoriteVideos = null;
        }
        if (videoAlbums != null) {
            videoAlbums.clear();
            videoAlbums = null;
        }
    }

    /**
     * Looks up the list with getTrackList's numbering; an id other than 1, 2, 3 or 5 gives null
     * and so false. Called with 1 to decide each track's favorite flag, which costs one scan of
     * the favorites per track.
     */
    public boolean hasTrack(int listId, long trackId) {
        ArrayList<TrackObject> listTracks = getTrackList(listId);
        if (listTracks != null && listTracks.size() > 0) {
            for (TrackObject trackObject : listTracks) {
                if (trackObject.getId() == trackId) return true;
            }
        }
        return false;
    }

    /**
     * type uses getGroupList's numbering (2 folders, 3 albums, 4 artists). Titles are compared
     * ignoring case and the first match wins; an empty title or an unloaded list gives null.
     */
    public MusicGroupObject findGroupByTitle(String groupTitle, int type) {
        ArrayList<? extends MusicGroupObject> list = getGroupList(type);
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(groupTitle)) {
            for (MusicGroupObject musicGroupObject : list) {
                if (musicGroupObject.getTitle().equalsIgnoreCase(groupTitle)) {
                    return musicGroupObject;
                }
            }
        }
        return null;
    }

    public ArrayList<TrackObject> getAllTracks() {
        return allTracks;
    }

    /**
     * Sorts in place. sortType 1 is title Z to A, 2 is date oldest first, 3 is date newest first,
     * and any other value is title A to Z, all ignoring case. For example "b" and "A" sort as A, b
     * under 0 and as b, A under 1. Returns true after sorting. Returns false for a null or empty
     * list, or when the comparator throws (for example on a null date under 2 or 3), because the
     * exception is caught and printed.
     */
    public boolean sortTracks(ArrayList<TrackObject> listTracks, final int sortType) {
        if (listTracks != null && listTracks.size() > 0) {
            try {
                Collections.sort(listTracks, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTracks((TrackObject) o1, (TrackObject) o2);
                    }

                    public int compareTracks(TrackObject trackObject1, TrackObject trackObject2) {
                        int ret = 0;
                        // The date sorts and the reverse-title sort swap the operands rather than
                        // negating the result, so equal keys still compare as 0.
                        if (sortType == 1) {
                            String title1 = trackObject1.getTitle();
                            String title2 = trackObject2.getTitle();
                            if (title1 != null && title2 != null) {
                                ret = title2.compareToIgnoreCase(title1);
                            }
                        } else if (sortType == 2) {
                            // getCreatedDate holds the MediaStore modification time that
                            // readDeviceTracks turns into a Date, so this is really an order by
                            // last change.
                            ret = trackObject1.getCreatedDate().compareTo(trackObject2.getCreatedDate());
                        } else if (sortType == 3) {
                            Date date1 = trackObject1.getCreatedDate();
                            ret = trackObject2.getCreatedDate().compareTo(date1);
                        } else {
                            String title1 = trackObject1.getTitle();
                            String title2 = trackObject2.getTitle();
                            if (title1 != null && title2 != null) {
                                ret = title1.compareToIgnoreCase(title2);
                            } else {
                                ret = -1;
                            }
                        }
                        return ret;
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses sortTracks' sortType scheme for videos. Titles come from getTitle(context) and dates
     * from getDateModified, so context must stay valid while the sort runs.
     */
    public boolean sortItems(final Context context, ArrayList<VideoObject> listItems,
            final int sortType) {
        if (listItems != null && listItems.size() > 0) {
            try {
                Collections.sort(listItems, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareItems((VideoObject) o1, (VideoObject) o2);
                    }

                    public int compareItems(VideoObject video1, VideoObject video2) {
                        int ret = 0;
                        if (sortType == 1) {
                            String title1 = video1.getTitle(context);
                            String title2 = video2.getTitle(context);
                            if (title1 != null && title2 != null) {
                                ret = title2.compareToIgnoreCase(title1);
                            }
                        } else if (sortType == 2) {
                            ret = video1.getDateModified().compareTo(
                                    video2.getDateModified());
                        } else if (sortType == 3) {
                            Date date1 = video1.getDateModified();
                            ret = video2.getDateModified().compareTo(date1);
                        } else {
                            String title1 = video1.getTitle(context);
                            String title2 = video2.getTitle(context);
                            if (title1 != null && title2 != null) {
                                ret = title1.compareToIgnoreCase(title2);
                            } else {
                                ret = -1;
                            }
                        }
                        return ret;
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return false;
    }

    /**
     * Lowercases the key, title and artist with Locale.US, so the match does not depend on the
     * device language. A track matches when its title or artist contains the key: "love" finds
     * "Lovely Day", and an empty key matches every track. Results are clones, so editing them
     * leaves allTracks alone. Returns an empty list before allTracks is loaded.
     */
    public ArrayList<TrackObject> searchTracks(String key) {
        ArrayList<TrackObject> searchList = new ArrayList<TrackObject>();
        if (allTracks != null && allTracks.size() > 0) {
            key = key.toLowerCase(Locale.US);
            for (TrackObject trackObject : allTracks) {
                String artist = trackObject.getArtist();
                String title = trackObject.getTitle();
                if (!TextUtils.isEmpty(artist)) artist = artist.toLowerCase(Locale.US);
                if (!TextUtils.isEmpty(title)) title = title.toLowerCase(Locale.US);
                if ((title != null && title.contains(key))
                        || (artist != null && artist.contains(key))) {
                    TrackObject cloneObj = trackObject.cloneMusicObject();
                    searchList.add(cloneObj);
                }
            }
        }
        return searchList;
    }

    /**
     * Searches titles only and returns copies, as searchTracks does. There is no catch here, so an
     * exception from getTitle reaches the caller.
     */
    public ArrayList<VideoObject> searchItems(Context context, String key) {
        ArrayList<VideoObject> searchList = new ArrayList<VideoObject>();
        if (allVideos != null && allVideos.size() > 0) {
            key = key.toLowerCase(Locale.US);
            for (VideoObject video : allVideos) {
                final String title = video.getTitle(context);
                final String titleLowerCase = title.toLowerCase(Locale.US);
                if (titleLowerCase.contains(key)) {
                    VideoObject cloneObj = video.copy();
                    searchList.add(cloneObj);
                }
            }
        }
        return searchList;
    }

    /**
     * Order matters. Cover images come first so attachArtwork finds them. Favorites (1) load
     * before the device tracks so their favorite flags can be set. Saved tracks (5) load before
     * playlists so linkPlaylistTracks can resolve ids. allTracks loads before artists and albums,
     * whose groups are filled from it.
     */
    public void loadLibrary(Context context) {
        loadCoverImages(context);
        loadTrackList(context, 1);
        loadAllTracks(context);
        loadTrackList(context, 5);
        // Recently added (list 2): the newest tracks of the media store by date modified
        ArrayList<TrackObject> recentAdd = (ArrayList<TrackObject>) allTracks.clone();
        // ArrayList.clone is shallow: both lists hold the same TrackObject instances. Sorting the
        // copy keeps allTracks in the user's chosen order.
        sortTracks(recentAdd, 3);
        // subList is only a view, so it is copied into a new list that list 2 owns. With 120
        // tracks the newest 50 are kept; with 30, all 30. Saving right away overwrites the file on
        // every call.
        setTrackList(2, new ArrayList<TrackObject>(recentAdd.subList(0, Math.min(50, recentAdd.size()))));
        saveTrackList(context, 2);
        loadTrackList(context, 3);
        loadPlaylists(context);
        loadArtists(context);
        loadAlbums(context);
    }

    /**
     * Queries only while allTracks is null or empty, so a device with no music queries again on
     * each call. The sort uses the saved arrange mode, with sortTracks' numbering. Favorite flags
     * come from list 1, so every track is flagged false unless loadTrackList(context, 1) ran
     * first.
     */
    public void loadAllTracks(Context context) {
        if (allTracks == null || allTracks.size() <= 0) {
            allTracks = readDeviceTracks(context);
            attachArtwork(allTracks);
            sortTracks(allTracks, SettingsPrefs.getArrangeMode(context));
            Logger.debug(TAG, "========>mListSavedTrackObject="
                    + (allTracks != null ? allTracks.size() : 0));
            if (allTracks != null && allTracks.size() > 0) {
                for (TrackObject trackObject : allTracks) {
                    trackObject.setFavorite(hasTrack(1, trackObject.getId()));
                }
            }
        }
    }

    /**
     * Builds groups from allTracks without a query: each track goes to the folder of its parent
     * directory. For example /sdcard/Music/a.mp3 joins the group with path /sdcard/Music and title
     * Music. Paths are compared ignoring case, so differently cased paths share one group. If
     * allTracks is not loaded, folders is left non-null but empty, so the next call rebuilds it.
     */
    public void loadFolders() {
        if (folders == null || folders.size() <= 0) {
            folders = new ArrayList<FolderObject>();
            if (allTracks != null && allTracks.size() > 0) {
                for (TrackObject trackObject : allTracks) {
                    File file = new File(trackObject.getPath());
                    String parent = file.getParent();
                    if (!TextUtils.isEmpty(parent)) {
                        FolderObject folder = findFolder(parent);
                        if (folder == null) {
                            // The folder id is the hash of the parent path string, so the same
                            // folder gets the same id on every rebuild.
                            folder = new FolderObject(parent.hashCode(),
                                    parent, new File(parent).getName());
                            folders.add(folder);
                        }
                        folder.addTrackObject(trackObject);
                    }
                }
            }
        }
    }

    /**
     * Linear scan, which makes loadFolders cost about tracks times folders.
     */
    private FolderObject findFolder(String path) {
        if (folders != null && folders.size() > 0) {
            for (FolderObject folder : folders) {
                if (folder.getPath().equalsIgnoreCase(path)) return folder;
            }
        }
        return null;
    }

    /**
     * Rows come sorted by artist name. Each artist is filled from allTracks by matching artist id,
     * so allTracks must be loaded first or the groups stay empty. With a null cursor or no rows,
     * artists keeps its old value and the next call queries again. The finally block closes the
     * cursor on every path, including exceptions.
     */
    public void loadArtists(Context context) {
        if (artists == null || artists.size() <= 0) {
            Cursor cursor = null;
            try {
                Uri rawuri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                cursor = context.getContentResolver().query(rawuri, null, null, null,
                        MediaStore.Audio.Artists.ARTIST + " ASC");
                if (cursor == null) {
                    Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
                } else if (!cursor.moveToFirst()) {
                    Logger.debug(TAG, "Failed to move cursor to first row (no query results).");
                } else {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                    artists = new ArrayList<MusicGroupObject>();
                    do {
                        long thisId = cursor.getLong(idColumn);
                        String thisArtist = cursor.getString(artistColumn);
                        MusicGroupObject artist = new MusicGroupObject(thisId, thisArtist);
                        artists.add(artist);
                        addTracksToArtist(artist);
                    } while (cursor.moveToNext());
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Works like loadArtists but also stores each album's ALBUM_ART path and matches tracks by
     * album id, which also needs allTracks loaded first.
     */
    public void loadAlbums(Context context) {
        if (albums == null || albums.size() <= 0) {
            Cursor cur = null;
            try {
                Uri rawuri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                cur = context.getContentResolver().query(rawuri, null, null, null,
                        MediaStore.Audio.Albums.ALBUM + " ASC");

                if (cur == null) {
                    Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
                } else if (!cur.moveToFirst()) {
                    Logger.debug(TAG, "Failed to move cursor to first row (no query results).");
                } else {
                    int idColumn = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
                    int albumColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                    int pathColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    albums = new ArrayList<AlbumObject>();
                    do {
                        long thisId = cur.getLong(idColumn);
                        String thisAlbum = cur.getString(albumColumn);
                        String albumArt = cur.getString(pathColumn);
                        AlbumObject album = new AlbumObject(thisId, thisAlbum);
                        album.setAlbumArt(albumArt);
                        albums.add(album);
                        addTracksToAlbum(album);
                    } while (cur.moveToNext());
                    try {
                        cur.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) cur.close();
            }
        }
    }

    /**
     * Returns the shared instance from allTracks, not a copy, so changes to it show in every
     * screen that holds allTracks.
     */
    public TrackObject findTrackById(long id) {
        if (allTracks != null && allTracks.size() > 0) {
            for (TrackObject trackObject : allTracks) {
                if (trackObject.getId() == id) return trackObject;
            }
        }
        return null;
    }

    /**
     * Removes by id from allTracks and from every artist, album and folder group without saving.
     * Each playlist goes through removeTrackFromPlaylist, which queues a save of playlists and
     * list 5 once per playlist. Lists 1, 2 and 3 go through removeTrackFromList, which saves a
     * list only if it held the track. The media file and its MediaStore row are not touched.
     */
    public void removeTrackEverywhere(Activity context, TrackObject track) {
        removeFromList(track, allTracks);
        if (artists != null && artists.size() > 0) {
            for (MusicGroupObject group : artists) {
                group.removeTrackObject(track);
            }
        }
        if (albums != null && albums.size() > 0) {
            for (AlbumObject group : albums) {
                group.removeTrackObject(track);
            }
        }
        if (folders != null && folders.size() > 0) {
            for (FolderObject group : folders) {
                group.removeTrackObject(track);
            }
        }
        if (playlists != null && playlists.size() > 0) {
            for (PlaylistObject playlist : playlists) {
                removeTrackFromPlaylist(context, track, playlist, null);
            }
        }
        removeTrackFromList(context, track, 1, null);
        removeTrackFromList(context, track, 2, null);
        removeTrackFromList(context, track, 3, null);
    }

    /**
     * Each list holds its own instances (clones or parsed from JSON), so the flag must be set in
     * each one. List 1 is not touched here; addTrackToList and removeTrackFromList handle it.
     */
    public void setTrackFavorite(TrackObject track, boolean isFavorite) {
        setFavoriteById(track.getId(), allTracks, isFavorite);
        setFavoriteById(track.getId(), savedTracks, isFavorite);
        setFavoriteById(track.getId(), getTrackList(2), isFavorite);
        setFavoriteById(track.getId(), getTrackList(3), isFavorite);
    }

    /**
     * A video's favorite state is stored through setSelected. Entries in favoriteVideos themselves
     * are marked selected by addVideo and loadVideos.
     */
    public void setItemFavorite(VideoObject item, boolean isFavorite) {
        setItemFavoriteById(item.getId(), videoQueue, isFavorite);
        setItemFavoriteById(item.getId(), allVideos, isFavorite);
    }

    /**
     * Stops at the first match, so if a list holds an id twice only the first entry changes.
     */
    private void setFavoriteById(long id, ArrayList<TrackObject> listTrackObjects,
            boolean isFavorite) {
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            for (TrackObject trackObject : listTrackObjects) {
                if (trackObject.getId() == id) {
                    trackObject.setFavorite(isFavorite);
                    return;
                }
            }
        }
    }

    private void setItemFavoriteById(long id, ArrayList<VideoObject> videos,
            boolean isFavorite) {
        if (videos != null && videos.size() > 0) {
            for (VideoObject video : videos) {
                if (video.getId() == id) {
                    video.setSelected(isFavorite);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first entry with the track's id. Nothing is saved or called back if no entry
     * matches. For lists other than 1 the callback runs at once on the caller's thread. For
     * favorites (1) it runs on the executor after the flag has been cleared in the other lists and
     * the file written, so that callback comes from a background thread. Exceptions, such as
     * another thread changing the list mid-iteration, are caught and printed.
     */
    public void removeTrackFromList(final Context context, final TrackObject track,
            final int listType, final Callback callback) {
        try {
            final ArrayList<TrackObject> list = getTrackList(listType);
            if (list != null && list.size() > 0) {
                if (listType == 1) {
                    // Clears the flag on the caller's object even before a match is found, as long
                    // as the list is not empty.
                    track.setFavorite(false);
                }
                for (Iterator<TrackObject> iterator = list.iterator(); iterator.hasNext(); ) {
                    TrackObject trackObject = iterator.next();
                    if (trackObject.getId() == track.getId()) {
                        iterator.remove();
                        if (callback != null && listType != 1) {
                            callback.onAction();
                        }
                        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (listType == 1) {
                                    setTrackFavorite(track, false);
                                }
                                saveTrackList(context, listType);
                                if (listType == 1) {
                                    if (callback != null) {
                                        callback.onAction();
                                    }
                                }
                            }
                        });
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with the same id from any given list; unlike removeTrackFromList it
     * saves nothing.
     */
    public void removeFromList(TrackObject track, ArrayList<TrackObject> list) {
        try {
            if (list != null && list.size() > 0) {
                for (Iterator<TrackObject> iterator = list.iterator(); iterator.hasNext(); ) {
                    TrackObject trackObject = iterator.next();
                    if (trackObject.getId() == track.getId()) {
                        iterator.remove();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by MediaStore artist id rather than by name, so two artist rows with the same name
     * keep separate track sets.
     */
    private void addTracksToArtist(MusicGroupObject group) {
        if (group != null && allTracks != null && allTracks.size() > 0) {
            for (TrackObject trackObject : allTracks) {
                if (trackObject.getArtistId() == group.getId()) {
                    group.addTrackObject(trackObject);
                }
            }
        }
    }

    private void addTracksToAlbum(AlbumObject album) {
        if (album != null && allTracks != null && allTracks.size() > 0) {
            for (TrackObject trackObject : allTracks) {
                if (trackObject.getAlbumId() == album.getId()) {
                    album.addTrackObject(trackObject);
                }
            }
        }
    }

    /**
     * The selection keeps rows marked as music, ringtone or podcast. Rows with an empty path, a
     * missing file or a path that is not a regular file are skipped. Always returns a non-null
     * list, which is empty when the query fails and partial when an exception stops the loop.
     */
    private ArrayList<TrackObject> readDeviceTracks(Context context) {
        final ArrayList<TrackObject> devicelist = new ArrayList<TrackObject>();
        Cursor cursor = null;
        try {
            Uri rawuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(rawuri, null, MediaStore.Audio.Media.IS_MUSIC
                    + " = 1 or " + MediaStore.Audio.Media.IS_RINGTONE + " = 1 or "
                    + MediaStore.Audio.Media.IS_PODCAST + " = 1", null, null);
            Logger.debug(TAG, "Query finished. " + ((cursor == null) ?
                    "Returned NULL." : "Returned a cursor."));

            if (cursor == null) {
                Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
                return devicelist;
            }
            if (!cursor.moveToFirst()) {
                Logger.debug(TAG, "Failed to move cursor to first row (no query results).");
                return devicelist;
            }

            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int dateCreatedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

            do {
                long thisId = cursor.getLong(idColumn);
                long artistId = cursor.getLong(artistIdColumn);
                long albumId = cursor.getLong(albumIdColumn);
                String thisartist = cursor.getString(artistColumn);
                String thistitle = cursor.getString(titleColumn);
                long thisduration = cursor.getLong(durationColumn);
                String path = cursor.getString(pathColumn);
                long created = cursor.getLong(dateCreatedColumn);
                // date_modified is stored in seconds
                Date dateCreated = new Date(created * 1000);

                // Checks that the file exists on disk, so rows the MediaStore has not yet dropped
                // after a deletion do not become tracks.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        TrackObject newtrack = new TrackObject(thisId, thistitle, dateCreated,
                                thisduration, thisartist, path);
                        newtrack.setAlbumId(albumId);
                        newtrack.setArtistId(artistId);
                        devicelist.add(newtrack);
                    }
                }
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return devicelist;
    }

    /**
     * Reads list_playlists.dat as JSON; a missing or unreadable file gives an empty list. When
     * that list is empty and isFirstTime is false, two empty playlists are created and saved on
     * the calling thread; their ids are the current time and that plus 100, so they differ. Every
     * playlist then gets its text drawable and its tracks from list 5, so loadTrackList(context,
     * 5) must run first. playlists stays null when no data directory is found.
     */
    public void loadPlaylists(final Context context) {
        if (playlists == null || playlists.size() <= 0) {
            File dataPath = getDataDirectory(context, false);
            if (dataPath != null) {
                ArrayList<PlaylistObject> listPlaylistObjects = null;
                try {
                    String data = VersionUtils.readFile(dataPath.getAbsolutePath(), "list_playlists.dat");
                    listPlaylistObjects = LibraryJsonParser.parsePlaylists(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listPlaylistObjects == null) listPlaylistObjects = new ArrayList<PlaylistObject>();
                this.playlists = listPlaylistObjects;
                if (listPlaylistObjects.size() == 0 && !SettingsPrefs.isFirstTime(context)) {
                    PlaylistObject newPlaylist = new PlaylistObject(System.currentTimeMillis(),
                            context.getString(R.string.title_playlist1));
                    newPlaylist.setListTrackIds(new ArrayList<Long>());
                    listPlaylistObjects.add(newPlaylist);
                    newPlaylist = new PlaylistObject(System.currentTimeMillis() + 100,
                            context.getString(R.string.title_playlist2));
                    newPlaylist.setListTrackIds(new ArrayList<Long>());
                    listPlaylistObjects.add(newPlaylist);
                    savePlaylists(context);
                }
                if (playlistPalette == null)
                    playlistPalette = ColorPalette.accentPalette;
                for (PlaylistObject playlistObject : listPlaylistObjects) {
                    playlistObject.createTextDrawable(playlistPalette);
                    linkPlaylistTracks(playlistObject);
                }
            }
        }
    }

    /**
     * Runs only while the in-memory list is null; an id with no file name, such as 4, does
     * nothing. A failed parse stores an empty list, so the file is not read again until clearLists
     * runs. setTrackList then sets the favorite flags from list 1.
     */
    public void loadTrackList(Context context, int listType) {
        ArrayList<TrackObject> list = getTrackList(listType);
        if (list == null) {
            String fileName = getListFileName(listType);
            File dataPath = getDataDirectory(context, false);
            if (!TextUtils.isEmpty(fileName) && dataPath != null) {
                try {
                    String data = VersionUtils.readFile(dataPath.getAbsolutePath(), fileName);
                    list = LibraryJsonParser.parseTracks(data);
                    if (list != null && list.size() > 0) {
                        // drop bonus tracks and tracks whose file no longer exists
                        final Iterator<TrackObject> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            TrackObject track = iterator.next();
                            if (!TextUtils.isEmpty(track.getBonusId())) {
                                iterator.remove();
                                continue;
                            }
                            String path = track.getPath();
                            // An entry with an empty path is kept. Only a non-empty path whose
                            // file is missing or is not a regular file removes the entry.
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (!file.exists() || !file.isFile()) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // Artwork comes from coverImages, so loadCoverImages must run first for it to
                    // be set.
                    attachArtwork(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setTrackList(listType, list == null ? new ArrayList<TrackObject>() : list);
            }
        }
    }

    /**
     * Uses list 6's file name. Every loaded entry is marked selected, which is how videos carry
     * the favorite state. Afterwards favoriteVideos is non-null even when no data directory
     * exists.
     */
    public void loadVideos(Context context) {
        if (favoriteVideos == null) {
            File dataPath = getDataDirectory(context, false);
            if (dataPath != null) {
                try {
                    String data = VersionUtils.readFile(dataPath.getAbsolutePath(), getListFileName(6));
                    favoriteVideos = LibraryJsonParser.parseVideos(data);
                    if (favoriteVideos != null && favoriteVideos.size() > 0) {
                        for (VideoObject videoObject : favoriteVideos) {
                            videoObject.setSelected(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (favoriteVideos == null) favoriteVideos = new ArrayList<VideoObject>();
        }
    }

    /**
     * Resolves each stored id to the first track with that id in list 5; ids with no match are
     * skipped without error. The playlist therefore shares its TrackObject instances with list 5.
     */
    private void linkPlaylistTracks(PlaylistObject playlist) {
        if (savedTracks != null && savedTracks.size() > 0) {
            ArrayList<Long> listTrackIds = playlist.getListTrackIds();
            if (listTrackIds != null && listTrackIds.size() > 0) {
                for (Long aLong : listTrackIds) {
                    for (TrackObject trackObject : savedTracks) {
                        if (trackObject.getId() == aLong) {
                            playlist.addTrackObject(trackObject, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    /**
     * The playlist shows in memory at once, while the file is written later on the executor.
     * Nothing happens before playlists is loaded.
     */
    public void addPlaylist(final Context context, PlaylistObject playlist) {
        if (playlists != null && playlist != null) {
            playlists.add(playlist);
            playlist.createTextDrawable(playlistPalette);
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists(context);
                }
            });
        }
    }

    public PlaylistObject findPlaylistById(long id) {
        if (playlists != null && playlists.size() > 0) {
            for (PlaylistObject playlistObject : playlists) {
                if (playlistObject.getId() == id) return playlistObject;
            }
        }
        return null;
    }

    /**
     * All the work runs on the executor, so the list changes off the caller's thread and the
     * callback runs there too. Whenever the list is non-null the method saves: an existing entry
     * moves to the top and copies the given track's image-fail flag, while a new one is cloned and
     * put at the top. For example a full list of 50 first drops index 49, then inserts at 0, so it
     * stays at 50. For favorites (1) the flag is then set in the other lists through
     * setTrackFavorite.
     */
    public void addTrackToList(final Context context, final TrackObject trackObject,
            final int listType, final Callback callback) {
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<TrackObject> list = getTrackList(listType);
                if (list != null && trackObject != null) {
                    if (listType == 1) {
                        trackObject.setFavorite(true);
                    }
                    int size = list.size();
                    int index = -1;
                    for (int i = 0; i < size; i++) {
                        TrackObject obj = list.get(i);
                        if (obj.getId() == trackObject.getId()) {
                            index = i;
                            break;
                        }
                    }
                    boolean isNeedSave = false;
                    if (index >= 0) {
                        // move an existing entry to the top
                        TrackObject obj = list.remove(index);
                        obj.setIsLoadImgFail(trackObject.isLoadImgFail());
                        list.add(0, obj);
                        isNeedSave = true;
                    } else if (index == -1) {
                        // keep at most 50 entries
                        if (size >= 50) list.remove(size - 1);
                        TrackObject cloneObj = trackObject.cloneMusicObject();
                        list.add(0, cloneObj);
                        isNeedSave = true;
                    }

                    if (isNeedSave) {
                        if (callback != null) {
                            callback.onAction();
                        }
                        if (listType == 1) {
                            setTrackFavorite(trackObject, true);
                        }
                        saveTrackList(context, listType);
                    }
                }
            }
        });
    }

    /**
     * Ignores an empty name. The text drawable is rebuilt because it is made from the title; the
     * file is written on the executor.
     */
    public void renamePlaylist(final Context context, PlaylistObject playlist, String name) {
        if (playlists != null && playlist != null && !TextUtils.isEmpty(name)) {
            playlist.setTitle(name);
            playlist.createTextDrawable(playlistPalette);
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists(context);
                }
            });
        }
    }

    /**
     * A track of the deleted playlist leaves list 5 only if no remaining playlist holds its id.
     * List 5 is written only when something left it, while playlists are always written. The
     * deleted playlist's own track list is cleared afterwards. Nothing happens when playlists is
     * null or empty.
     */
    public void deletePlaylist(final Context context, PlaylistObject playlist) {
        boolean needSaveTrack = false;
        if (playlists != null && playlists.size() > 0) {
            playlists.remove(playlist);
            ArrayList<TrackObject> listTrackObjects = playlist.getListTrackObjects();
            if (listTrackObjects != null && listTrackObjects.size() > 0) {
                for (TrackObject trackObject : listTrackObjects) {
                    boolean isRemove = true;
                    for (PlaylistObject playlistObject : playlists) {
                        if (playlistObject.containsTrack(trackObject.getId())) {
                            isRemove = false;
                            break;
                        }
                    }
                    if (isRemove) {
                        // Removes by object equality, relying on the playlist and list 5 holding
                        // the same instances, as linkPlaylistTracks sets them up.
                        savedTracks.remove(trackObject);
                        needSaveTrack = true;
                    }
                }
                listTrackObjects.clear();
            }
            final boolean needSave = needSaveTrack;
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists(context);
                    if (needSave) {
                        saveTrackList(context, 5);
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the library. Precondition: list 5 is loaded, since it is iterated without a
     * null check. A clone is added to the playlist, and to list 5 unless an entry with the same id
     * is there already. The callback runs at once on the caller's thread, the confirmation toast
     * is posted to the UI thread, and both files are written on the executor. If the track is
     * already in the playlist, only the optional toast appears.
     */
    public synchronized void addTrackToPlaylist(final DBFragmentActivity context, final TrackObject track,
            final PlaylistObject playlist, final boolean isShowToast, final Callback callback) {
        if (track != null && playlist != null) {
            if (!playlist.containsTrack(track.getId())) {
                TrackObject cloneTracks = track.cloneMusicObject();
                playlist.addTrackObject(cloneTracks, true);
                boolean canSave = true;
                for (TrackObject obj : savedTracks) {
                    if (obj.getId() == cloneTracks.getId()) {
                        canSave = false;
                        break;
                    }
                }
                if (canSave) {
                    savedTracks.add(cloneTracks);
                }
                if (callback != null) {
                    callback.onAction();
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The format string takes the track title first and the playlist title
                        // second.
                        context.showToastText(String.format(context.getString(R.string.info_add_playlist)
                                , track.getTitle(), playlist.getTitle()));
                    }
                });
                ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        savePlaylists(context);
                        saveTrackList(context, 5);
                    }
                });
            } else {
                if (isShowToast)
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.showToastById(R.string.info_song_already_playlist);
                        }
                    });
            }
        }
    }

    /**
     * Serializes the whole playlists list with Gson, using its declared generic type, and
     * overwrites list_playlists.dat. Being synchronized on the library, it cannot run alongside
     * the other synchronized save methods, including saves queued from several executor tasks.
     */
    public synchronized void savePlaylists(Context context) {
        File dataPath = getDataDirectory(context, false);
        if (dataPath != null && playlists != null) {
            Gson gson = new GsonBuilder().create();
            Type typeOfList = new TypeToken<ArrayList<PlaylistObject>>() {}.getType();
            String data = gson.toJson(playlists, typeOfList);
            Logger.debug(TAG, "=============>savePlaylistObjects=" + data
                    + "==>path=" + dataPath.getAbsolutePath());
            VersionUtils.writeFile(dataPath.getAbsolutePath(), "list_playlists.dat", data);
        }
    }

    /**
     * Synchronized; needs playlists loaded. The track leaves list 5 only when no playlist still
     * holds its id. The callback runs at once on the caller's thread, and playlists and list 5 are
     * written on the executor.
     */
    public synchronized void removeTrackFromPlaylist(final Context context, final TrackObject track,
            final PlaylistObject playlist, final Callback callback) {
        if (track != null && playlist != null) {
            playlist.removeTrackObject(track);
            boolean isRemove = true;
            for (PlaylistObject playlistObject : playlists) {
                if (playlistObject.containsTrack(track.getId())) {
                    isRemove = false;
                    break;
                }
            }
            Logger.debug(TAG, "============>removeTrackToPlaylist=" + isRemove);
            if (isRemove) {
                savedTracks.remove(track);
            }
            if (callback != null) {
                callback.onAction();
            }
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists(context);
                    saveTrackList(context, 5);
                }
            });
        }
    }

    public ArrayList<ThemeObject> getThemes() {
        return themes;
    }

    /**
     * Uses the theme id saved in settings. Returns null before loadEncryptedDb has loaded the
     * themes or when no theme has that id.
     */
    public ThemeObject getCurrentTheme(Context context) {
        return findThemeById(SettingsPrefs.getColorTheme(context));
    }

    public ThemeObject findThemeById(int id) {
        if (themes != null && themes.size() > 0) {
            for (ThemeObject themeObject : themes) {
                if (themeObject.getId() == id) return themeObject;
            }
        }
        return null;
    }

    /**
     * Writes the column values each theme holds in getContentValues back to its row of the themes
     * table. Themes without values are skipped.
     */
    public synchronized void saveThemes(Context context) {
        // Unlike loadEncryptedDb, this never copies the database from assets: if the file is not
        // there, nothing is written.
        String encryptedPath = getEncryptedDbPath(context);
        if (themes == null || TextUtils.isEmpty(encryptedPath) || !new File(encryptedPath).isFile()) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(encryptedPath, null, SQLiteDatabase.OPEN_READWRITE);
            for (ThemeObject themeObject : themes) {
                ContentValues values = themeObject.getContentValues();
                if (values != null && values.size() > 0) {
                    // Rows are matched on the id column with the theme id passed as a bound
                    // argument; a theme with no row changes nothing.
                    database.update("themes", values, "id = ?",
                            new String[] { String.valueOf(themeObject.getId()) });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
    }

    /**
     * When external storage is usable, returns a ".tmp" folder inside the app's folder on external
     * storage, creating both folders if needed. Otherwise it falls back to getAppFolder, unless
     * isIgnoreExternal is true, in which case it returns null. Every list file and both databases
     * sit in the folder this returns.
     */
    public File getDataDirectory(Context context, boolean isIgnoreExternal) {
        File path = null;
        try {
            if (NetworkUtils.canUseExternalStorage()) {
                File f = new File(Environment.getExternalStorageDirectory(), "Color Player");
                if (!f.exists()) f.mkdirs();
                f = new File(f, ".tmp");
                if (!f.exists()) f.mkdirs();
                path = f;
            } else if (path == null && !isIgnoreExternal) {
                path = getAppFolder(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The folder comes from VersionUtils.getStorageFolder and is created if missing. Returns null
     * when that call gives null or throws.
     */
    public File getAppFolder(Context context) {
        File path = null;
        try {
            File dataPath = VersionUtils.getStorageFolder(context, "Color Player");
            if (dataPath != null) {
                if (!dataPath.exists()) {
                    dataPath.mkdirs();
                }
                path = dataPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * True when either folder resolves. The true flag stops getDataDirectory from falling back to
     * the app folder, which was already tried.
     */
    public boolean hasStorage(Context context) {
        File dataPath = getAppFolder(context);
        if (dataPath != null) return true;
        dataPath = getDataDirectory(context, true);
        if (dataPath != null) return true;
        return false;
    }

    /**
     * Returns only a path; the file may not exist yet. Null when no data directory resolves.
     */
    public String getEncryptedDbPath(Context context) {
        String path = null;
        try {
            File dataPath = getDataDirectory(context, false);
            if (dataPath != null) {
                path = dataPath.getAbsolutePath() + "/encrypted2.db";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * When no data directory resolves, the dereference throws; the exception is caught and null is
     * returned.
     */
    public String getQuotesDbPath(Context context) {
        String path = null;
        try {
            path = getDataDirectory(context, false).getAbsolutePath() + "/quotes1.db";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Every track put in list 1 is flagged favorite. Tracks in other lists are flagged by id
     * membership in list 1, so list 1 should be set before the others. The list is stored by
     * reference; ids other than 1, 2, 3 and 5 store nothing.
     */
    public void setTrackList(int listId, ArrayList<TrackObject> list) {
        if (list != null && list.size() > 0) {
            for (TrackObject trackObject : list) {
                if (listId != 1) {
                    trackObject.setFavorite(hasTrack(1, trackObject.getId()));
                } else {
                    trackObject.setFavorite(true);
                }
            }
        }
        if (listId == 1)
            favoriteTracks = list;
        else if (listId == 2)
            recentAddTracks = list;
        else if (listId == 3)
            recentPlayTracks = list;
        else if (listId == 5)
            savedTracks = list;
    }

    /**
     * List 4 and list 6 (videos) are not served here; both give null.
     */
    public ArrayList<TrackObject> getTrackList(int listId) {
        if (listId == 1)
            return favoriteTracks;
        else if (listId == 2)
            return recentAddTracks;
        else if (listId == 3)
            return recentPlayTracks;
        else if (listId == 5) return savedTracks;
        return null;
    }

    /**
     * Uses its own numbering, unlike getTrackList: 2 is folders, 3 albums, 4 artists.
     */
    public ArrayList<? extends MusicGroupObject> getGroupList(int listId) {
        if (listId == 3)
            return albums;
        else if (listId == 4)
            return artists;
        else if (listId == 2) return folders;
        return null;
    }

    /**
     * The group whose tracks the group detail screen shows.
     */
    public MusicGroupObject getCurrentGroupObject() {
        return currentGroup;
    }

    public void setCurrentGroup(MusicGroupObject currentGroup) {
        this.currentGroup = currentGroup;
    }

    /**
     * Uses getGroupList's numbering. Folders are built from allTracks, so they need loadAllTracks
     * first; albums and artists query the MediaStore.
     */
    public void loadListByType(Context context, int listType) {
        if (listType == 3) {
            loadAlbums(context);
        } else if (listType == 4) {
            loadArtists(context);
        } else if (listType == 2) {
            loadFolders();
        }
    }

    /**
     * Gives the file name under getDataDirectory for track lists 1, 2, 3 and 5 and for favorite
     * videos (6); other ids give null.
     */
    public String getListFileName(int listId) {
        if (listId == 1) {
            return "list_favorite_tracks.dat";
        } else if (listId == 2) {
            return "list_recent_add_tracks.dat";
        } else if (listId == 3) {
            return "list_recent_play_tracks.dat";
        } else if (listId == 5) {
            return "list_tracks.dat";
        } else if (listId == 6) {
            return "list_favorite_videos.dat";
        }
        return null;
    }

    /**
     * A null or empty list writes "[]", so clearing a list on disk works. Nothing is written when
     * no data directory resolves. The full JSON is logged on every save.
     */
    public synchronized void saveTrackList(Context context, int listType) {
        File dataPath = getDataDirectory(context, false);
        if (dataPath != null) {
            ArrayList<TrackObject> list = getTrackList(listType);
            Logger.debug(TAG, "===============>mListTracks=" + (list != null ? list.size() : 0));
            String savedTrackDataInCached = "[]";
            if (list != null && list.size() > 0) {
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ArrayList<TrackObject>>() {}.getType();
                savedTrackDataInCached = gson.toJson(list, type);
            }
            Logger.debug(TAG, "===============>saveTrackDataInCached=" + savedTrackDataInCached);
            VersionUtils.writeFile(dataPath.getAbsolutePath(), getListFileName(listType)
                    , savedTrackDataInCached);
        }
    }

    /**
     * Serializes while holding the list's own lock, so addVideo and removeVideo, which lock the
     * same list, cannot change it mid-serialization. The file write happens after that lock is
     * released but still inside the method's lock on the library.
     */
    public synchronized void saveVideos(Context context) {
        File dataPath = getDataDirectory(context, false);
        if (dataPath != null && favoriteVideos != null) {
            Gson gson = new GsonBuilder().create();
            Type typeOfList = new TypeToken<ArrayList<VideoObject>>() {}.getType();
            String saveVideoDataInCached;
            synchronized (favoriteVideos) {
                saveVideoDataInCached = gson.toJson(favoriteVideos, typeOfList);
            }
            Logger.debug(TAG, "=============>saveVideoDataInCached=" + saveVideoDataInCached);
            VersionUtils.writeFile(dataPath.getAbsolutePath(), getListFileName(6)
                    , saveVideoDataInCached);
        }
    }

    /**
     * The null and size check happens before taking the list's lock; only the scan itself is
     * locked.
     */
    public boolean containsVideo(long id) {
        if (favoriteVideos != null && favoriteVideos.size() > 0) {
            synchronized (favoriteVideos) {
                for (VideoObject videoObject : favoriteVideos) {
                    if (videoObject.getId() == id) return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds nothing if the id is already present or favoriteVideos is not loaded. A copy is marked
     * selected and put first; past 1000 entries the last one is dropped, so adding to a full list
     * of 1000 ends with 1000. The callback runs on the caller's thread and the file is written on
     * the executor.
     */
    public void addVideo(final Context context, final VideoObject video, final Callback callback) {
        try {
            if (favoriteVideos != null && video != null) {
                if (!containsVideo(video.getId())) {
                    synchronized (favoriteVideos) {
                        VideoObject cloneItem = video.copy();
                        cloneItem.setSelected(true);
                        favoriteVideos.add(0, cloneItem);
                        if (favoriteVideos.size() > 1000) {
                            favoriteVideos.remove(favoriteVideos.size() - 1);
                        }
                    }
                    if (callback != null) {
                        callback.onAction();
                    }
                    ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveVideos(context);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal and save both run on the executor. The callback is posted to the UI thread only when
     * an entry was removed. Nothing happens if the list was empty when the method was called.
     */
    public void removeVideo(final DBFragmentActivity context, final long videoId,
            final Callback callback) {
        try {
            if (favoriteVideos != null && favoriteVideos.size() > 0) {
                ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRemoved = false;
                        synchronized (favoriteVideos) {
                            for (Iterator<VideoObject> iterator = favoriteVideos.iterator(); iterator.hasNext(); ) {
                                VideoObject obj = iterator.next();
                                if (obj.getId() == videoId) {
                                    iterator.remove();
                                    isRemoved = true;
                                    break;
                                }
                            }
                        }
                        if (isRemoved) {
                            saveVideos(context);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAction();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isFirstTime is false, the flag is set and nothing is moved. Otherwise, once, up to
     * eight list and database files move from the app folder to the external data folder; with no
     * usable external storage nothing moves. The migrated flag is set on every path, including
     * after an exception, so a failed move is not tried again.
     */
    public void migrateFiles(Context context) {
        try {
            if (!SettingsPrefs.isFirstTime(context)) {
                SettingsPrefs.setMigrated(context, true);
                Logger.debug(TAG, "=======>first time no need to mirgrate");
                return;
            }

            if (SettingsPrefs.isMigrated(context)) return;

            // Passing true returns null instead of the app folder, so a move never copies the
            // folder into itself.
            File folderExternal = getDataDirectory(context, true);
            if (folderExternal != null) {
                final File folderInternal = getAppFolder(context);
                if (folderInternal != null) {
                    String sourcePath = folderInternal.getAbsolutePath();
                    String desPath = folderExternal.getAbsolutePath();
                    // migrate playlist
                    String fileName = "list_playlists.dat";
                    boolean isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile playlist=" + isMoved);

                    // migrate database
                    fileName = "encrypted2.db";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile database=" + isMoved);

                    // migrate quotes
                    fileName = "quotes1.db";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile quotes=" + isMoved);

                    // migrate recent add
                    fileName = "list_recent_add_tracks.dat";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile recentAds=" + isMoved);

                    // migrate recent play
                    fileName = "list_recent_play_tracks.dat";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile recentPlay=" + isMoved);

                    // migrate favorite tracks
                    fileName = "list_favorite_tracks.dat";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile favorite=" + isMoved);

                    // migrate favorite videos
                    fileName = "list_favorite_videos.dat";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile recentPlay=" + isMoved);

                    // migrate saved tracks
                    fileName = "list_tracks.dat";
                    isMoved = VersionUtils.moveFile(sourcePath, desPath, fileName);
                    Logger.debug(TAG, "=======>startMoveFile savedTrack=" + isMoved);
                }
            }

            SettingsPrefs.setMigrated(context, true);
        } catch (Exception e) {
            e.printStackTrace();
            SettingsPrefs.setMigrated(context, true);
        }
    }

    /**
     * Themes are read only while the list is null or empty. An existing database file is read in
     * place. Otherwise encrypted2.db is copied from assets into the data directory and read from
     * the path computed before the copy. If both steps fail, themes stays as it was.
     */
    public void loadEncryptedDb(final Context context) {
        if (themes == null || themes.size() <= 0) {
            String encryptedPath = getEncryptedDbPath(context);
            if (!TextUtils.isEmpty(encryptedPath)) {
                File file = new File(encryptedPath);
                if (file.exists() && file.isFile()) {
                    themes = ThemeQuoteLoader.getThemes(encryptedPath,
                            "YOUR_DB_PASSWORD");
                    return;
                }
            }
            File desFolder = getDataDirectory(context, false);
            if (desFolder != null) {
                if (VersionUtils.copyAsset(context, "encrypted2.db", "encrypted2.db"
                        , desFolder.getAbsolutePath())) {
                    themes = ThemeQuoteLoader.getThemes(encryptedPath,
                            "YOUR_DB_PASSWORD");
                }
            }
        }
    }

    /**
     * Copies the quotes database from assets if needed, then picks a random quote for the language
     * saved in settings. Returns null when the file cannot be provided.
     */
    public QuoteObject loadQuote(final Context context) {
        if (ensureQuotesFile(context)) {
            String quotesPath = getQuotesDbPath(context);
            if (!TextUtils.isEmpty(quotesPath)) {
                File fileQuotes = new File(quotesPath);
                if (fileQuotes.exists() && fileQuotes.isFile()) {
                    return ThemeQuoteLoader.getRandomQuote(quotesPath,
                            "YOUR_DB_PASSWORD", SettingsPrefs.getLanguage(context));
                }
            }
        }
        return null;
    }

    /**
     * True when the file already exists or the asset copy into the data directory reports success.
     */
    public boolean ensureQuotesFile(final Context context) {
        String quotesPath = getQuotesDbPath(context);
        if (!TextUtils.isEmpty(quotesPath)) {
            File fileQuotes = new File(quotesPath);
            if (fileQuotes.exists() && fileQuotes.isFile()) {
                return true;
            }
        }
        File desFolder = getDataDirectory(context, false);
        if (desFolder != null) {
            return VersionUtils.copyAsset(context, "quotes1.db", "quotes1.db"
                    , desFolder.getAbsolutePath());
        }
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    /**
     * Holds a monitor object for callers; nothing in this class synchronizes on it.
     */
    public Object getLock() {
        return lock;
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isInterstitialShown() {
        return interstitialShown;
    }

    public void setInterstitialShown(boolean interstitialShown) {
        this.interstitialShown = interstitialShown;
    }

    public void loadBackgrounds(Context context) {
        if (backgrounds != null) {
            backgrounds.clear();
            backgrounds = null;
        }
        try {
            InputStream inputStream = context.getAssets().open("bgs.dat");
            ArrayList<CollectionBackgroundObject> listBackgroundObjects =
                    LibraryJsonParser.parseCollectionBackgrounds(inputStream);
            ThemeObject themeObject = getCurrentTheme(context);
            String[] listBg = null;
            if (listBackgroundObjects != null && listBackgroundObjects.size() > 0) {
                for (CollectionBackgroundObject collectionBackgroundObject : listBackgroundObjects) {
                    if (collectionBackgroundObject.getId() == themeObject.getId()) {
                        listBg = collectionBackgroundObject.getListBg();
                    }
                }
            }
            if (listBg != null && listBg.length > 0) {
                backgrounds = new ArrayList<BackgroundObject>();
                String urlBg = SettingsPrefs.getThemeBackground(context);
                if (urlBg != null && urlBg.contains("assets://")) {
                    urlBg = "http://media.example/colorplayer/" + urlBg.replace("assets://", "");
                }
                Logger.debug(TAG, "=========>url bg=" + urlBg);
                for (String s : listBg) {
                    String url = "http://media.example/colorplayer/themes/" + themeObject.getId() + "/" + s;
                    boolean isCheck = urlBg.equalsIgnoreCase(url);
                    BackgroundObject obj = new BackgroundObject(url, isCheck);
                    obj.setName(s);
                    backgrounds.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecks every background, for use before one is checked again.
     */
    public void clearBackgroundChecks() {
        if (backgrounds != null && backgrounds.size() > 0) {
            for (BackgroundObject backgroundObject : backgrounds) {
                backgroundObject.setCheck(false);
            }
        }
    }

    public ArrayList<BackgroundObject> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Stores the premium flag and runs the callback on the caller's thread; result is not read.
     */
    public void onBillingResult(Context mContext, TransactionDetails result
            , boolean isPremium, Callback callback) {
        SettingsPrefs.setPremium(mContext, isPremium);
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Records that the premium check has been made, along with its outcome.
     */
    public void applyPurchase(Context mContext, boolean isPremium) {
        SettingsPrefs.setPremiumChecked(mContext, true);
        SettingsPrefs.setPremium(mContext, isPremium);
    }

    /**
     * On the executor, resets the cached song-count text of every album, folder and artist group
     * to null. updateTrackEverywhere resets it the same way before calling getStrNumberSongs
     * again.
     */
    public void refreshGroupCounts() {
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (albums != null && albums.size() > 0) {
                    for (MusicGroupObject group : albums) {
                        group.setStrNumberSongs(null);
                    }
                }
                if (folders != null && folders.size() > 0) {
                    for (MusicGroupObject group : folders) {
                        group.setStrNumberSongs(null);
                    }
                }
                if (artists != null && artists.size() > 0) {
                    for (MusicGroupObject group : artists) {
                        group.setStrNumberSongs(null);
                    }
                }
            }
        });
    }

    /**
     * setItemFavorite updates this queue as well as allVideos, keeping its selected flags in step.
     */
    public ArrayList<VideoObject> getVideoQueue() {
        return videoQueue;
    }

    public void setVideoQueue(ArrayList<VideoObject> videoQueue) {
        this.videoQueue = videoQueue;
    }

    /**
     * Source list for searchItems; it is set from outside, not loaded by this class.
     */
    public ArrayList<VideoObject> getAllVideos() {
        return allVideos;
    }

    public void setAllVideos(ArrayList<VideoObject> allVideos) {
        this.allVideos = allVideos;
    }

    public void setVideoAlbums(ArrayList<VideoAlbum> videoAlbums) {
        this.videoAlbums = videoAlbums;
    }

    public ArrayList<VideoAlbum> getVideoAlbums() {
        return videoAlbums;
    }

    public ArrayList<VideoObject> getFavoriteVideos() {
        return favoriteVideos;
    }

    /**
     * Writes the new title and artist to the MediaStore row with this _ID. If an artist group with
     * that name (ignoring case) is loaded, its id is written too, so the track moves to that
     * artist. Returns true only when at least one row changed; an exception gives false.
     */
    public boolean updateTrackInfo(Context context, long trackId, String artist, String name) {
        boolean isSuccess = true;

        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Media.TITLE, name);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            MusicGroupObject groupObject = findGroupByTitle(artist, 4);
            if (groupObject != null) {
                values.put(MediaStore.Audio.Media.ARTIST_ID, groupObject.getId());
            }
            final int result = context.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values, MediaStore.Audio.Media._ID + "=" + trackId, null);
            // In-memory lists are updated, and success reported, only when a row changed.
            if(result > 0){
                updateTrackEverywhere(context, trackId, groupObject, artist, name);
            }
            isSuccess = result > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * When an artist group matched, the updated track from allTracks is added to it, and its count
     * text is reset and built again.
     */
    private void updateTrackEverywhere(Context context, long trackId, MusicGroupObject groupObject
            , String artist, String name) {
        try {
            // Each persisted list is rewritten only if it contained the track. The player queue and
            // the all-tracks list are changed in memory only.
            if(updateTrackInList(savedTracks, trackId, artist, name)){
                saveTrackList(context, 5);
            }
            if(updateTrackInList(favoriteTracks, trackId, artist, name)){
                saveTrackList(context, 1);
            }
            if(updateTrackInList(recentAddTracks, trackId, artist, name)){
                saveTrackList(context, 2);
            }
            if(updateTrackInList(recentPlayTracks, trackId, artist, name)){
                saveTrackList(context, 3);
            }
            updateTrackInList(PlayerManager.getInstance().getTracks(), trackId, artist, name);
            updateTrackInList(allTracks, trackId, artist, name);

            if(groupObject != null){
                TrackObject trackObject = findTrackById(trackId);
                if(trackObject != null){
                    groupObject.addTrackObject(trackObject);
                    groupObject.setStrNumberSongs(null);
                    groupObject.getStrNumberSongs(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the first entry with the id and reports whether one existed. updateTrackEverywhere
     * uses that answer to decide which files to rewrite.
     */
    private boolean updateTrackInList(ArrayList<TrackObject> listTrack, long trackId, String artist, String name){
        if(listTrack != null && listTrack.size() > 0){
            for(TrackObject obj : listTrack){
                if(obj.getId() == trackId){
                    obj.setArtist(artist);
                    obj.setTitle(name);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads list_cover_tracks.dat once; afterwards coverImages is non-null, empty when the file or
     * data directory is missing. Nothing here writes the file.
     */
    public void loadCoverImages(Context context) {
        if (coverImages == null) {
            File dataPath = getDataDirectory(context, false);
            if (dataPath != null) {
                try {
                    String data = VersionUtils.readFile(dataPath.getAbsolutePath()
                            , "list_cover_tracks.dat");
                    coverImages = LibraryJsonParser.parseCoverImages(data);
                    Logger.debug(TAG, "==========>listCoverImageObjects="
                            + (coverImages != null ? coverImages.size() : 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (coverImages == null)
                coverImages = new ArrayList<CoverImageObject>();
        }
    }

    /**
     * Tracks with no cover entry keep whatever artwork they already had.
     */
    private void attachArtwork(ArrayList<TrackObject> list) {
        if(list != null && list.size() > 0){
            for(TrackObject obj : list){
                String artwork = getArtworkById(obj.getId());
                if(artwork != null){
                    obj.setArtWork(artwork);
                }
            }
        }
    }

    /**
     * Linear scan returning the first entry with this id; null when none matches or the list is
     * not loaded.
     */
    public String getArtworkById(long id){
        if(coverImages != null && coverImages.size() > 0){
            for(CoverImageObject obj : coverImages){
                if(obj.getId() == id){
                    return obj.getArtWork();
                }
            }
        }
        return null;
    }

    /**
     * Tracks read from the MediaStore and filtered to existing files; artist, album and folder
     * groups are built from it.
     */
    private ArrayList<TrackObject> allTracks;
    private ArrayList<PlaylistObject> playlists;
    /**
     * List 3, stored in list_recent_play_tracks.dat.
     */
    private ArrayList<TrackObject> recentPlayTracks;
    /**
     * List 5, stored in list_tracks.dat: the track objects that playlists refer to by id.
     */
    private ArrayList<TrackObject> savedTracks;
    /**
     * List 1, stored in list_favorite_tracks.dat; every entry has the favorite flag set.
     */
    private ArrayList<TrackObject> favoriteTracks;
    private ArrayList<MusicGroupObject> artists;
    private ArrayList<FolderObject> folders;
    private ArrayList<AlbumObject> albums;
    /**
     * List 2, stored in list_recent_add_tracks.dat and rebuilt by loadLibrary with up to 50
     * entries.
     */
    private ArrayList<TrackObject> recentAddTracks;
    private ArrayList<ThemeObject> themes;
    private ArrayList<BackgroundObject> backgrounds;
    /**
     * Favorite videos; the list is also used as its own lock by saveVideos, containsVideo,
     * addVideo and removeVideo.
     */
    private ArrayList<VideoObject> favoriteVideos;
    private ArrayList<VideoObject> videoQueue;
    private ArrayList<VideoObject> allVideos;
    private ArrayList<VideoAlbum> videoAlbums;
    /**
     * Cover entries keyed by track id, which attachArtwork applies to tracks.
     */
    private ArrayList<CoverImageObject> coverImages;
    /**
     * Palette used for playlist text drawables; release nulls it and loadPlaylists sets it again.
     */
    private ColorPalette playlistPalette = ColorPalette.accentPalette;

    private int themeIndex;
    private Object lock;
    private boolean initialized = false;
    private boolean ready;
    private boolean interstitialShown;
    private MusicGroupObject currentGroup;
}
