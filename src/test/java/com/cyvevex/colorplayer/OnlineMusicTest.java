/*
 * Drives the cloud music screen against a local server: the hot card's top list, search
 * suggestions and results, tapping a result to stream it through MusicService, and the
 * empty-query, offline and server-down paths. The fragment is found by tag after a click on the
 * hot card, and its list is read from the fragment's rootView, so both helpers depend on the
 * fragment having been added. Network results arrive later than the click, so the tests wait with
 * runUntil on a condition rather than for a fixed time.
 */
package com.cyvevex.colorplayer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.cyvevex.colorplayer.fragment.FragmentCloudMusic;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.host.LocalServer;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.playerservice.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Online music from the local replacement server. */
public class OnlineMusicTest extends AppTestBase {

    /**
     * Returns null until a tap has added the cloud fragment, which the offline test relies on.
     */
    private FragmentCloudMusic cloud(MainActivity main) {
        return (FragmentCloudMusic) main.getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC");
    }

    private ListView list(MainActivity main) {
        // Throws NullPointerException if the fragment is absent; the list's adapter is null while
        // no result list is shown.
        return (ListView) cloud(main).rootView.findViewById(R.id.list_tracks);
    }

    @Test
    public void hotCardShowsTopListSearchSuggestsAndTapStreams() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_hot).performClick();
        runUntil(() -> list(main).getAdapter() != null);
        // The server's top list holds nine tracks.
        assertEquals(9, list(main).getAdapter().getCount());

        main.searchView.setIconified(false);
        main.searchView.setQuery("harb", false);
        // Typing without submitting only fetches suggestions, and their cursor must still be open
        // while the adapter uses it.
        runUntil(() -> main.searchView.getSuggestionsAdapter() != null);
        assertEquals(2, main.searchView.getSuggestionsAdapter().getCount());
        assertFalse(main.searchView.getSuggestionsAdapter().getCursor().isClosed());
        main.searchView.setQuery("harbour", true);
        // Waits for a count of 2 rather than a non-null adapter, because the adapter still holds
        // the nine-track top list until the search result replaces it.
        runUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 2);
        ListView tracks = list(main);
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals("Neon Harbour", ((TrackObject) tracks.getAdapter().getItem(0)).getTitle());

        View row = tracks.getAdapter().getView(1, null, tracks);
        row.findViewById(R.id.layout_root).performClick();
        // The row click does not play directly; it asks for MusicService with a PLAY action named
        // from the package.
        Intent play = shadowOf(main).getNextStartedService();
        assertEquals(main.getPackageName() + ".action.PLAY", play.getAction());
        // Robolectric does not run started services, so the test builds the service from that
        // intent and starts it itself.
        Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        runUntil(() -> PlayerManager.getInstance().getMediaPlayer() != null
                && PlayerManager.getInstance().getMediaPlayer().isPlaying());
        // The player must be streaming the stream URL of the tapped result as served by the local
        // server.
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/1006/stream"),
                shadowOf(PlayerManager.getInstance().getMediaPlayer()).getDataSource());
    }

    @Test
    public void emptyQueryShowsNoResultWithoutACall() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_hot).performClick();
        runUntil(() -> list(main).getAdapter() != null);
        // With the server stopped any request would fail, so a null adapter, a visible no-result
        // view and no toast together show the empty query was answered without a call.
        LocalServer.stop();
        cloud(main).searchTracks("");
        assertNull(list(main).getAdapter());
        assertEquals(View.VISIBLE, cloud(main).rootView.findViewById(R.id.tv_no_result).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineHotCardToastsThenOpensOnceOnlineAndAServerDownShowsNoResult() {
        MainActivity main = startMain();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after simulating offline by setting the active
        // network to null.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        main.findViewById(R.id.layout_hot).performClick();
        AppHost.run(200);
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        // With no connection the tap only toasts and does not add the fragment.
        assertNull(cloud(main));

        shadowOf(manager).setActiveNetworkInfo(network);
        // Back online but with the server down: the fragment opens, and the failed request ends
        // with the no-result view showing and no adapter.
        LocalServer.stop();
        main.findViewById(R.id.layout_hot).performClick();
        AppHost.run(200);
        assertNotNull("a later tap opens the hot music", cloud(main));
        View noResult = cloud(main).rootView.findViewById(R.id.tv_no_result);
        runUntil(() -> noResult.getVisibility() == View.VISIBLE);
        assertNull(list(main).getAdapter());
    }
}
