/*
 * Tests the music library screens of MainActivity against the sample media: sorting and playing
 * all songs, artist, album and folder groups, favorites with drag reordering, history tabs,
 * playlists, per-track options, deletion and search. Each test starts the app with startMain,
 * opens a section by its number and fragment tag, and reads results both from the list adapters on
 * screen and from the JSON files MusicLibrary saves. Library work runs on the primary executor off
 * the main thread, so settle waits on that executor and runs the host before each assertion. The
 * @Before method dates the three sample files one day apart, so date sorts and the newest-songs
 * tab have a fixed order.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cyvevex.colorplayer.fragment.FragmentHistory;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.host.WavFiles;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.playerservice.MusicService;
import com.cyvevex.theme.abtractclass.fragment.DBTabFragment;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import unnamed.LibraryJsonParser;
import unnamed.MusicLibrary;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;
import unnamed.VersionUtils;
import unnamed.VideoObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All songs, groups, favorites, history, playlists, track options and search. */
public class LibraryTest extends AppTestBase {

    /**
     * Set by each test, through startMain or roadPlaylist, before any helper that reads it.
     */
    private MainActivity main;

    // The media store's dates, oldest first
    @Before
    public void dateTheSongs() {
        // Each entry is artist/album/title under the media folder, which is how the test names,
        // groupings and expected orders below read them.
        String[] songs = {"Ann Lee/Blue Days/River Song", "Bo Kim/Night Drive/City Lights", "Ann Lee/Blue Days/Morning Light"};
        for (int i = 0; i < 3; i++) {
            // River Song is the oldest, then City Lights a day later, then Morning Light, each one
            // day apart.
            new File(folder.getRoot(), "media/" + songs[i] + ".wav").setLastModified(1500000000000L + i * 86400000L);
        }
    }

    private static MusicLibrary library() {
        return MusicLibrary.getInstance();
    }

    /** Lets the app's worker thread finish its work and the screen take the results. */
    private static void settle() throws Exception {
        // The empty FutureTask queues behind everything already on the single-thread executor, so
        // get returns only once that work is done, and running the host then hands the results to
        // the screen. Three rounds cover results that, once posted back, queue more work on the
        // executor.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            ThreadManager.getInstance().getPrimaryExecutor().execute(done);
            done.get();
            AppHost.run(200);
        }
    }

    private <T extends Fragment> T open(int section, String tag) throws Exception {
        // navigateToSection takes the drawer's section number, and the fragment is then looked up
        // by its tag. The cast is unchecked, and a wrong tag gives null.
        main.navigateToSection(section);
        settle();
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T page(Fragment tabs, int page, int id) {
        // fragments is the tab fragment's list of page fragments, and the page must already have
        // created its view, or getView returns null.
        return ((DBTabFragment) tabs).fragments.get(page).getView().findViewById(id);
    }

    /** The tracks a list shows, or a list holds. */
    private static List<TrackObject> tracks(Object list) {
        List<TrackObject> tracks = new ArrayList<>();
        if (list instanceof ListView) {
            for (int i = 0; i < ((ListView) list).getAdapter().getCount(); i++) {
                tracks.add((TrackObject) ((ListView) list).getAdapter().getItem(i));
            }
        }
        // DragListView rows are either plain tracks or Pairs whose second element is the track,
        // and both forms are unwrapped the same way.
        for (Object item : list instanceof DragListView ? ((DragListView) list).getAdapter().getItemList()
                : list instanceof List ? (List<?>) list : Collections.emptyList()) {
            tracks.add((TrackObject) (item instanceof Pair ? ((Pair) item).second : item));
        }
        // List.remove(Object) drops only the first null, which is enough for the single header a
        // list can have.
        tracks.remove(null); // a list's header
        return tracks;
    }

    private static String titles(Object list) {
        List<String> titles = new ArrayList<>();
        for (TrackObject track : tracks(list)) {
            titles.add(track.getTitle());
        }
        return String.join(",", titles);
    }

    /** The row of the track with this title, as its list binds it. */
    private static View row(ListView list, String title) {
        List<TrackObject> tracks = tracks(list);
        // The adapter count minus the track count gives the number of header rows; for example, 4
        // rows holding 3 tracks means one header, so track i sits at position i + 1.
        int header = list.getAdapter().getCount() - tracks.size();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getTitle().equals(title)) {
                // This returns a freshly built view, not the one on screen, but clicks on it still
                // run the listeners the adapter bound to that track.
                return list.getAdapter().getView(header + i, null, list);
            }
        }
        throw new AssertionError(title);
    }

    /** Taps an entry of the list in the dialog on screen. */
    private static void pick(int index) {
        RecyclerView items = dialog().getRecyclerView();
        // The dialog's RecyclerView is not laid out under the test, so it is measured and laid out
        // at 600 by 1200 px to create the view holders that findViewHolderForAdapterPosition
        // needs.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 600, 1200);
        items.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Types into the dialog's field, if it has one, and presses its positive button. */
    private static void type(String text) throws Exception {
        if (text != null) {
            dialog().getInputEditText().setText(text);
        }
        // The positive button is pressed even when no text is typed, as delete confirmations need,
        // and settle then lets the library work it starts finish.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private String saved(String file) {
        // Reads a saved JSON file from the library's data directory, or returns null when the file
        // is missing.
        return VersionUtils.readFile(library().getDataDirectory(main, false).getAbsolutePath(), file);
    }

    /** The playing track, then the queue; and the service was asked to play. */
    private String playing() {
        // Consumes the next started service intent and checks that it is the PLAY action, so each
        // call accounts for exactly one play request.
        assertEquals(main.getPackageName() + ".action.PLAY", shadowOf(main).getNextStartedService().getAction());
        // The result reads "current of queue", for example "River Song of City Lights,Morning
        // Light,River Song".
        return PlayerManager.getInstance().getCurrentTrack().getTitle() + " of " + titles(PlayerManager.getInstance().getTracks());
    }

    private ListView songs() throws Exception {
        // Section 2 opens the all-music tabs, and page 0 is the songs list.
        return page(open(2, "TAG_ALL_MUSIC"), 0, R.id.list_tracks);
    }

    /** Opens the playlists section, and the first playlist's tracks. */
    private DragListView playlist() throws Exception {
        Fragment playlists = open(6, "TAG_PLAYLIST");
        ListView list = playlists.getView().findViewById(R.id.list_playlist);
        // Row 1 of the playlist list is the first playlist; opening it shows its tracks in the
        // detail list of the same fragment.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_root).performClick();
        settle();
        return playlists.getView().findViewById(R.id.list_detail_playlist);
    }

    @Test
    public void allSongsSortByEachEntryPlayRandomAndATapPlaysWithTheLibraryAsQueue() throws Exception {
        main = startMain();
        ListView list = songs();
        // The expected orders for sort entries 0 to 3: title A to Z, title Z to A, oldest first
        // and newest first, by the dates set in @Before.
        String[] sorted = {"City Lights,Morning Light,River Song", "River Song,Morning Light,City Lights",
                "River Song,City Lights,Morning Light", "Morning Light,City Lights,River Song"};
        assertEquals(sorted[0], titles(list));
        // The entries go from 3 down to 0, so the last pick restores the default order that the
        // play checks below expect, and each pick is also saved as the arrange mode.
        for (int entry = 3; entry >= 0; entry--) {
            list.findViewById(R.id.fb_sortby).performClick();
            pick(entry);
            settle();
            assertEquals(sorted[entry], titles(list));
            assertEquals(entry, SettingsPrefs.getArrangeMode(main));
        }

        list.findViewById(R.id.fb_play).performClick();
        // fb_play starts on a random track, so only the queue after " of " is checked.
        assertTrue(playing().endsWith(" of " + sorted[0]));
        row(list, "River Song").findViewById(R.id.layout_root).performClick();
        // A tap plays that row's track with the whole sorted library as the queue.
        assertEquals("River Song of " + sorted[0], playing());
    }

    @Test
    public void artistsAlbumsAndFoldersHoldTheirTracksAndAGroupSortsPlaysAndGoesBack() throws Exception {
        main = startMain();
        String[] expected = {"Ann Lee=Morning Light,River Song Bo Kim=City Lights",
                "Blue Days=Morning Light,River Song Night Drive=City Lights"};
        // Sections 4, 5 and 7 are read from tab pages 1, 2 and 3. Each album sits in its own
        // folder, so folders expect the same grouping as albums.
        int[] sections = {4, 5, 7};
        for (int i = 0; i < 3; i++) {
            GridView grid = page(open(sections[i], "TAG_ALL_MUSIC"), i + 1, R.id.grid_artist);
            List<String> groups = new ArrayList<>();
            for (int g = 0; g < grid.getCount(); g++) {
                MusicGroupObject group = (MusicGroupObject) grid.getAdapter().getItem(g);
                groups.add(group.getTitle() + "=" + titles(group.getListTrackObjects()));
            }
            // Sorted so that the grid's own order is not part of the check.
            Collections.sort(groups);
            assertEquals(expected[Math.min(i, 1)], String.join(" ", groups));
        }

        Fragment all = open(4, "TAG_ALL_MUSIC");
        GridView artists = page(all, 1, R.id.grid_artist);
        // Grid item 0 is Ann Lee. Opening it pushes the detail fragment tagged TAG_DETAIL_TRACK
        // and puts the artist's name in the action bar.
        artists.getAdapter().getView(0, null, artists).findViewById(R.id.layout_img).performClick();
        settle();
        assertEquals("Ann Lee", main.getSupportActionBar().getTitle());
        ListView tracks = main.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_TRACK").getView()
                .findViewById(R.id.list_tracks);
        tracks.findViewById(R.id.fb_sortby).performClick();
        // Entry 1 sorts titles Z to A within the group, as it does for all songs.
        pick(1);
        settle();
        assertEquals("River Song,Morning Light", titles(tracks));
        tracks.findViewById(R.id.fb_play).performClick();
        assertTrue(playing().endsWith(" of River Song,Morning Light"));

        // Back must pop the detail fragment and bring back the artists tab along with its title.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_TRACK"));
        assertTrue(all.isVisible());
        assertEquals(main.getString(R.string.title_artist), main.getSupportActionBar().getTitle());
    }

    @Test
    public void heartsAreSavedAndTheFavoritesTabShowsThemAndSavesADrag() throws Exception {
        main = startMain();
        ListView songs = songs();
        // City Lights is favorited first and River Song second; the saved file lists the newest
        // favorite first.
        row(songs, "City Lights").findViewById(R.id.img_favorite).performClick();
        row(songs, "River Song").findViewById(R.id.img_favorite).performClick();
        settle();
        // Item 0 of the songs list, City Lights, is now flagged as a favorite on the same object
        // the list shows.
        assertTrue(tracks(songs).get(0).isFavorite());
        assertEquals("River Song,City Lights", titles(LibraryJsonParser.parseTracks(saved("list_favorite_tracks.dat"))));

        // Section 3 opens the history screen, and page 0 there is favorites.
        DragListView favorites = page(open(3, "TAG_HISTORY"), 0, R.id.list_tracks);
        assertEquals("River Song,City Lights", titles(favorites));
        // Dragging row 0 onto row 1 swaps the two, and the new order is written to the same file.
        drag(favorites, 0, 1);
        assertEquals("City Lights,River Song", titles(favorites));
        assertEquals("City Lights,River Song", titles(LibraryJsonParser.parseTracks(saved("list_favorite_tracks.dat"))));
        // The heart on row 0 unfavorites City Lights, which removes its row, its saved entry and
        // the flag on the library's own track.
        favorites.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_favorite).performClick();
        settle();
        assertEquals("River Song", titles(favorites));
        assertEquals("River Song", titles(LibraryJsonParser.parseTracks(saved("list_favorite_tracks.dat"))));
        assertFalse(library().getAllTracks().get(0).isFavorite());
    }

    @Test
    public void aFavoriteAddedWhileTheTabIsOpenKeepsTheDragOnTheTrackShown() throws Exception {
        main = startMain();
        row(songs(), "City Lights").findViewById(R.id.img_favorite).performClick();
        // Section 3 opens the history screen, where page 2 lists the newest songs.
        FragmentHistory history = open(3, "TAG_HISTORY");
        history.selectPage(2);
        settle();
        // A favorite added from page 2 while page 0 exists must show at the top of page 0 once
        // that page is selected again.
        row(page(history, 2, R.id.list_tracks), "Morning Light").findViewById(R.id.img_favorite).performClick();
        settle();
        history.selectPage(0);
        settle();
        DragListView favorites = page(history, 0, R.id.list_tracks);
        assertEquals("Morning Light,City Lights", titles(favorites));

        drag(favorites, 0, 1);
        assertEquals("City Lights,Morning Light", titles(favorites));
        // getTrackList(1) is the library's favorites list, so the drag must reorder it as well as
        // the adapter.
        assertEquals("City Lights,Morning Light", titles(library().getTrackList(1)));

        // a row bound again to a track without a title shows none
        tracks(favorites).get(1).setTitle("");
        RecyclerView.ViewHolder row = favorites.getRecyclerView().findViewHolderForAdapterPosition(0);
        // Binds the holder at position 0 to item 1, whose title was just cleared, so the row must
        // not keep the title it showed before.
        favorites.getAdapter().bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_song)).getText().toString());
    }

    @Test
    public void anEditedTitleAndArtistShowOnTheAllSongsList() throws Exception {
        // fifty newer songs, so the edited one is past the recently added list
        for (int i = 0; i < 50; i++) {
            // One-second tones; written now, they are newer than the three dated songs.
            WavFiles.writeTone(new File(folder.getRoot(), "media/Cy Ray/Later/Song " + i + ".wav"), 1);
        }
        main = startMain();
        ListView songs = songs();
        // a one-track queue, so the library alone holds the edited track
        PlayerManager.getInstance().setPlaylist(new ArrayList<>(tracks(songs).subList(0, 1)));
        // Item 2 in title order is River Song. Editing it keeps the row in place and changes only
        // its title and artist.
        assertTrue(library().updateTrackInfo(main, tracks(songs).get(2).getId(), "Bo Kim", "Evening Song"));
        assertEquals("City Lights,Morning Light,Evening Song", titles(tracks(songs).subList(0, 3)));
        assertEquals("Bo Kim", tracks(songs).get(2).getArtist());
        // a song whose file is gone has no row left to edit
        TrackObject gone = tracks(songs).get(tracks(songs).size() - 1);
        // Once the file is deleted, the update for that song returns false.
        assertTrue(new File(gone.getPath()).delete());
        assertFalse(library().updateTrackInfo(main, gone.getId(), "Bo Kim", "Gone"));
    }

    @Test
    public void aFavoriteAddedAfterOneIsTakenOffKeepsTheRowsInPlace() throws Exception {
        main = startMain();
        ListView songs = songs();
        row(songs, "City Lights").findViewById(R.id.img_favorite).performClick();
        row(songs, "River Song").findViewById(R.id.img_favorite).performClick();
        FragmentHistory history = open(3, "TAG_HISTORY");
        DragListView favorites = page(history, 0, R.id.list_tracks);
        // River Song, on row 0, is unfavorited before Morning Light is added from page 2.
        favorites.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_favorite).performClick();
        history.selectPage(2);
        settle();
        row(page(history, 2, R.id.list_tracks), "Morning Light").findViewById(R.id.img_favorite).performClick();
        history.selectPage(0);
        settle();
        assertEquals("Morning Light,City Lights", titles(favorites));
        // a row's handle held and let go where it is
        drag(favorites, 1, 1);
        assertEquals("Morning Light,City Lights", titles(favorites));
    }

    @Test
    public void historyTabsShowWhatThePlayerRecordedAndTheNewestSongs() throws Exception {
        main = startMain();
        // Section 8 opens the same history screen, and its page 1, the recently played list, is
        // hidden while empty.
        FragmentHistory history = open(8, "TAG_HISTORY");
        ListView played = page(history, 1, R.id.list_tracks);
        assertEquals(View.GONE, played.getVisibility());

        main.findViewById(R.id.btn_small_play).performClick();
        // The service is built from the intent the tap sent and given one start command, which
        // makes it play and record the track.
        Robolectric.buildService(MusicService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The loop polls for up to 30 s until the played list has an entry.
        runUntil(() -> played.getAdapter() != null && played.getAdapter().getCount() > 0);
        assertEquals(PlayerManager.getInstance().getCurrentTrack().getTitle(), titles(played));
        history.selectPage(2);
        settle();
        // Page 2 lists the songs newest first, by the dates set in @Before.
        assertEquals("Morning Light,City Lights,River Song", titles(page(history, 2, R.id.list_tracks)));
    }

    @Test
    public void playlistsAreNamedButNotBlankFilledOpenedPlayedRenamedAndDeleted() throws Exception {
        main = startMain();
        Fragment playlists = open(6, "TAG_PLAYLIST");
        View add = playlists.getView().findViewById(R.id.btn_add_playlist);
        add.performClick();
        // The positive button starts disabled while the name field is empty.
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        // A name made only of spaces is rejected with a toast, and no playlist is created.
        type("   ");
        assertEquals(main.getString(R.string.info_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, library().getPlaylists().size());
        add.performClick();
        type("Road");

        // the picker of the player's "+playlist"
        for (TrackObject track : library().getAllTracks()) {
            // pick(0) chooses Road, the only playlist, for each track in library order.
            main.showPlaylistPicker(track, null);
            pick(0);
        }
        settle();
        // The last toast names the last track added, River Song.
        assertEquals("Added River Song to Road", ShadowToast.getTextOfLatestToast());
        assertEquals(3, LibraryJsonParser.parsePlaylists(saved("list_playlists.dat")).get(0).getListTrackIds().size());
        assertEquals("City Lights,Morning Light,River Song", titles(playlist()));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ListView list = playlists.getView().findViewById(R.id.list_playlist);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.img_menu).performClick();
        // In the playlist's row menu, entry 0 plays it from its first track, entry 1 renames it
        // and entry 2 deletes it.
        pick(0);
        assertEquals("City Lights of City Lights,Morning Light,River Song", playing());
        row.findViewById(R.id.img_menu).performClick();
        pick(1);
        type("Trip");
        assertEquals("Trip", LibraryJsonParser.parsePlaylists(saved("list_playlists.dat")).get(0).getTitle());
        // The playlist's icon drawable shows the first letter of its new name.
        assertEquals("T", ReflectionHelpers.getField(library().getPlaylists().get(0).getTextDrawable(), "text"));
        row.findViewById(R.id.img_menu).performClick();
        pick(2);
        type(null);
        assertEquals(0, library().getPlaylists().size());
        // After the delete, the saved file holds an empty JSON array.
        assertEquals("[]", saved("list_playlists.dat"));
    }

    /** A playlist "Road" holding every song, opened. */
    private DragListView roadPlaylist() throws Exception {
        main = startMain();
        // With false and two nulls this opens the create-playlist dialog, and type fills in the
        // name and confirms it.
        main.showPlaylistNameDialog(false, null, null);
        type("Road");
        for (TrackObject track : library().getAllTracks()) {
            // Tracks are added straight through the library, not through the picker.
            library().addTrackToPlaylist(main, track, library().getPlaylists().get(0), false, null);
        }
        return playlist();
    }

    @Test
    public void aPlaylistDragOrderHoldsAfterARestart() throws Exception {
        // Row 0, City Lights, is dropped on row 2, leaving Morning Light, River Song, City Lights.
        drag(roadPlaylist(), 0, 2);

        // release followed by a reload from disk stands for a restart. The track list is loaded
        // before the playlists, whose saved form holds track ids.
        library().release();
        library().loadTrackList(main, 5);
        library().loadPlaylists(main);
        assertEquals("Morning Light,River Song,City Lights", titles(library().getPlaylists().get(0).getListTrackObjects()));
    }

    @Test
    public void aTrackAddedToTheOpenPlaylistAfterARemovalKeepsItsRowsInPlace() throws Exception {
        DragListView tracks = roadPlaylist();
        TrackObject first = tracks(tracks).get(0);
        // City Lights is removed through its row menu and then added back with the picker, which
        // puts it at the end.
        option(tracks.getRecyclerView().findViewHolderForAdapterPosition(0).itemView, R.id.action_remove_from_playlist);
        settle();
        main.showPlaylistPicker(first, null);
        pick(0);
        settle();
        assertEquals("Morning Light,River Song,City Lights", titles(tracks));
        // the new row's handle held and let go where it is
        drag(tracks, 2, 2);
        assertEquals("Morning Light,River Song,City Lights", titles(tracks));
    }

    @Test
    public void trackOptionsPlayNextQueueAddToPlaylistShareDeleteAndRemoveFromPlaylist() throws Exception {
        main = startMain();
        main.showPlaylistNameDialog(false, null, null);
        type("Road");
        ListView songs = songs();
        // a one-track queue
        PlayerManager.getInstance().setPlaylist(new ArrayList<>(tracks(songs).subList(0, 1)));

        // Add to queue appends Morning Light, and play next then puts River Song right after the
        // current track.
        option(row(songs, "Morning Light"), R.id.action_add_to_queue);
        PopupMenu menu = option(row(songs, "River Song"), R.id.action_play_next);
        // The remove-from-playlist entry is hidden in the songs list and shown in a playlist, as
        // checked below.
        assertFalse(menu.getMenu().findItem(R.id.action_remove_from_playlist).isVisible());
        assertEquals(main.getString(R.string.info_play_next), ShadowToast.getTextOfLatestToast());
        assertEquals("City Lights,River Song,Morning Light", titles(PlayerManager.getInstance().getTracks()));
        option(row(songs, "River Song"), R.id.action_add_to_playlist);
        // pick(0) adds River Song to Road, the only playlist.
        pick(0);
        option(row(songs, "City Lights"), R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the title and the artist joined by " - ".
        assertEquals("City Lights - Bo Kim", share.getStringExtra(Intent.EXTRA_TEXT));
        // Delete asks for confirmation, and type(null) confirms it; the song then leaves both the
        // list and the library.
        option(row(songs, "Morning Light"), R.id.action_delete);
        type(null);
        assertEquals("City Lights,River Song", titles(songs));
        assertEquals("City Lights,River Song", titles(library().getAllTracks()));

        DragListView tracks = playlist();
        assertEquals("River Song", titles(tracks));
        menu = option(tracks.getRecyclerView().findViewHolderForAdapterPosition(0).itemView, R.id.action_remove_from_playlist);
        assertTrue(menu.getMenu().findItem(R.id.action_remove_from_playlist).isVisible());
        settle();
        assertEquals("", titles(tracks));
        assertEquals(0, LibraryJsonParser.parsePlaylists(saved("list_playlists.dat")).get(0).getListTrackIds().size());
    }

    /**
     * The fixed w360dp-h640dp screen gives the list a real size, which the bitmap for the draw
     * call below needs, since a zero width or height would make createBitmap throw.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deleteTakesTheTrackOffAGroupsTracksAndTheFavoritesTab() throws Exception {
        main = startMain();
        ListView songs = songs();
        row(songs, "City Lights").findViewById(R.id.img_favorite).performClick();
        row(songs, "River Song").findViewById(R.id.img_favorite).performClick();
        GridView artists = page(open(4, "TAG_ALL_MUSIC"), 1, R.id.grid_artist);
        artists.getAdapter().getView(0, null, artists).findViewById(R.id.layout_img).performClick();
        settle();
        ListView tracks = main.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_TRACK").getView()
                .findViewById(R.id.list_tracks);
        // Morning Light is deleted from the open artist's track list.
        option(row(tracks, "Morning Light"), R.id.action_delete);
        type(null);
        // the screen is drawn again as the dialog goes
        tracks.draw(new Canvas(Bitmap.createBitmap(tracks.getWidth(), tracks.getHeight(), Bitmap.Config.ARGB_8888)));
        // Only River Song remains in Ann Lee's group.
        assertEquals("River Song", titles(tracks));

        DragListView favorites = page(open(3, "TAG_HISTORY"), 0, R.id.list_tracks);
        // Row 0 of favorites is River Song; deleting it removes it from the tab and from
        // getTrackList(1).
        option(favorites.getRecyclerView().findViewHolderForAdapterPosition(0).itemView, R.id.action_delete);
        type(null);
        assertEquals("City Lights", titles(favorites));
        assertEquals("City Lights", titles(library().getTrackList(1)));
    }

    @Test
    public void searchFindsByTitleOrArtistOrNothingATapPlaysTheResultsAndVideosAreFiltered() throws Exception {
        main = startMain();
        // Opening the search view and setting a query without submitting it runs the search;
        // matching ignores case, so ANN finds the artist Ann Lee.
        main.searchView.setIconified(false);
        main.searchView.setQuery("ANN", false);
        settle();
        ListView results = main.getSupportFragmentManager().findFragmentByTag("TAG_SEARCH_MUSIC").getView()
                .findViewById(R.id.list_tracks);
        assertEquals("Morning Light,River Song", titles(results));
        main.searchView.setQuery("city", false);
        settle();
        assertEquals("City Lights", titles(results));
        // Results are copies of library tracks, and their artist and album ids must match the
        // library track that has the same id.
        TrackObject copy = tracks(results).get(0), city = library().findTrackById(copy.getId());
        assertEquals(city.getArtistId() + "/" + city.getAlbumId(), copy.getArtistId() + "/" + copy.getAlbumId());
        main.searchView.setQuery("zz top", false);
        settle();
        // With no match, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, ((View) results.getParent()).findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        main.searchView.setQuery("ann", false);
        settle();
        row(results, "River Song").findViewById(R.id.layout_root).performClick();
        // A tap closes the search and plays with the current results as the queue.
        assertTrue(main.searchView.isIconified());
        assertEquals("River Song of Morning Light,River Song", playing());

        // Section 18 is the video list, and the same search filters it down to the one video whose
        // path ends in Beach.mp4.
        Fragment videos = open(18, "TAG_VIDEO_TRACK");
        main.searchView.setIconified(false);
        main.searchView.setQuery("beach", false);
        settle();
        List<?> found = ((DragListView) page(videos, 0, R.id.list_tracks)).getAdapter().getItemList();
        assertEquals(1, found.size());
        assertTrue(((VideoObject) ((Pair) found.get(0)).second).getPath().endsWith("Beach.mp4"));
    }
}
