/*
 * Tests the video section of MainActivity. Opening it adds the fragment tagged TAG_VIDEO_TRACK,
 * whose fragments list holds one page per tab, and the helpers reach each tab's views through that
 * list. The long test covers tabs, the album drill-down, a favorite that survives a fresh library
 * load, search, and starting playback. The others cover leaving the section while it loads and an
 * empty media folder. For the empty folder, KeptCursors records each cursor the media store hands
 * out, so the test can check that all of them were closed.
 */
package com.cyvevex.colorplayer;

import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvevex.colorplayer.fragment.FragmentAllVideoData;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.host.MediaStoreProvider;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MusicLibrary;
import unnamed.VideoObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video library's three tabs, favorites, search, and playing a video. */
public class VideoTest extends AppTestBase {

    private FragmentAllVideoData videoScreen(MainActivity main) {
        // findFragmentByTag gives null once the section has been left, which the loading test
        // relies on.
        return (FragmentAllVideoData) main.getSupportFragmentManager().findFragmentByTag("TAG_VIDEO_TRACK");
    }

    private View page(MainActivity main, int tab) {
        // Tab index and list index are the same, and every page must be a DBFragment to expose
        // rootView.
        return ((DBFragment) videoScreen(main).fragments.get(tab)).rootView;
    }

    private RecyclerView list(MainActivity main, int tab) {
        return ((DragListView) page(main, tab).findViewById(R.id.list_tracks)).getRecyclerView();
    }

    private void selectTab(MainActivity main, int tab) {
        ((TabLayout) videoScreen(main).rootView.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        AppHost.run(300);
    }

    private MainActivity openVideos() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_videos).performClick();
        // The wait needs all three pages and at least one row in the first list; before that,
        // list(main, 0) may have no adapter items to count.
        runUntil(() -> videoScreen(main).fragments.size() == 3 && list(main, 0).getChildCount() > 0);
        return main;
    }

    @Test
    public void tabsFavoriteSurvivesRestartSearchFiltersAndATapPlaysThatVideo() {
        MainActivity first = openVideos();
        assertEquals(2, list(first, 0).getAdapter().getItemCount());
        selectTab(first, 1);
        GridView albums = (GridView) page(first, 1).findViewById(R.id.grid_album);
        assertEquals(2, albums.getAdapter().getCount());
        // The album cell is a fresh view from the adapter, not a child of the grid, so only its
        // click listener is exercised.
        albums.getAdapter().getView(0, null, albums).findViewById(R.id.layout_img).performClick();
        assertEquals(1, ((ListView) page(first, 1).findViewById(R.id.list_videos)).getAdapter().getCount());
        // Back first closes the album's video list and shows the grid again, instead of leaving
        // the section.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, albums.getVisibility());

        selectTab(first, 0);
        // Row 1 is favorited, and after the restart the same library index is checked.
        list(first, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favorite).performClick();
        selectTab(first, 2);
        assertEquals(1, list(first, 2).getAdapter().getItemCount());
        File saved = new File(MusicLibrary.getInstance().getDataDirectory(first, false), "list_favorite_videos.dat");
        // The test waits for the favorites file to grow past two bytes before finishing, so the
        // write lands before the library is released.
        runUntil(() -> saved.length() > 2);

        // a new start of the app reads the favorite back
        first.finish();
        // Releasing the singleton forces the next opening to read the favorites back from that
        // file.
        MusicLibrary.getInstance().release();
        MainActivity main = openVideos();
        assertTrue(MusicLibrary.getInstance().getAllVideos().get(1).isSelected());
        selectTab(main, 2);
        assertEquals(1, list(main, 2).getAdapter().getItemCount());

        selectTab(main, 0);
        main.searchView.setIconified(false);
        main.searchView.setQuery("gard", false);
        // Filtering finishes some time after the query is set, so the test waits for exactly one
        // row.
        runUntil(() -> list(main, 0).getAdapter().getItemCount() == 1);
        list(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
        // A tap first starts the player service with the STOP action, then opens
        // VideoPlayerActivity.
        assertEquals(main.getPackageName() + ".action.STOP", shadowOf(main).getNextStartedService().getAction());
        VideoPlayerActivity player = (VideoPlayerActivity) AppHost.startNext(main);
        // The queue is checked by its first entry, which must be the Garden video from the
        // filtered list.
        VideoObject garden = MusicLibrary.getInstance().getVideoQueue().get(0);
        assertTrue(garden.getPath().endsWith("Garden.mp4"));
        assertEquals(garden.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    /** The media store, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * Static, so it collects cursors across tests; the empty-library test clears it after
         * registering the provider.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void leavingTheVideoScreenWhileItLoadsReturnsHome() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_videos).performClick();
        // Back is pressed at once, before the pages have loaded.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(500);
        // The section's fragment is gone and the title is back to home.
        assertNull(videoScreen(main));
        assertEquals(main.getString(R.string.title_home), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void emptyLibraryShowsNoVideo() throws Exception {
        // An empty folder here leaves the media store with no files at all.
        MediaStoreProvider.setFolder(folder.newFolder("empty"));
        // KeptCursors is registered for the same "media" authority, so the app's queries go
        // through it.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        KeptCursors.cursors.clear();
        MainActivity main = startMain();
        main.findViewById(R.id.layout_videos).performClick();
        runUntil(() -> videoScreen(main).fragments.size() == 3);
        TextView noVideo = (TextView) page(main, 0).findViewById(R.id.tv_no_result);
        assertEquals(View.VISIBLE, noVideo.getVisibility());
        assertEquals(main.getString(R.string.info_no_video), noVideo.getText().toString());
        // Every cursor the loading opened must be closed by now, or be null.
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor == null || cursor.isClosed());
        }
    }
}
