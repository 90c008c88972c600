/*
 * Exercises playback end to end: the small bar and full player on the main screen, queue paging
 * and dragging, the widget, the notification, audio focus, audio opened by other apps, and a track
 * whose file is missing. Because Robolectric does not run started services, serve hands every
 * queued start intent to one MusicService controller, and await repeats that until a condition
 * holds, so most steps are a click followed by await. PlayerManager and MusicLibrary are
 * singletons read directly, and private fields of the service and of PlayLocalActivity are read by
 * reflection.
 */
package com.cyvevex.colorplayer;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.playerservice.MusicService;
import com.cyvevex.colorplayer.widget.MusicWidgetProvider;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.MusicLibrary;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service and the screens, widget and notification around it. */
public class PlaybackTest extends AppTestBase {

    /**
     * Used for started-service intents, preferences, resources and system services throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first started intent arrives; afterwards every intent goes to this same
     * controller, so the service keeps its state between commands.
     */
    private ServiceController<MusicService> service;
    /**
     * Bumped before each startCommand, so the first command gets id 1 and each later one a new id.
     */
    private int startId;

    /** Screen frames run as the clock goes on, so a turning disc or spinner doesn't drive the clock itself. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Hands the app's started service intents to MusicService as the phone does, and lets it work a moment. */
    private void serve() {
        Intent intent;
        // Drains every queued intent before running, so several clicks made between serves are all
        // delivered in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service = service == null ? Robolectric.buildService(MusicService.class, intent).create()
                    : service.withIntent(intent);
            service.startCommand(0, ++startId);
        }
        AppHost.run(50);
    }

    private void await(BooleanSupplier done) {
        // Checks before each round, so a condition already true costs no serving; after 1000
        // rounds without it the assertion fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            serve();
        }
        assertTrue(done.getAsBoolean());
    }

    private static PlayerManager manager() {
        return PlayerManager.getInstance();
    }

    /** The service is done loading a track. */
    private boolean settled() {
        // Reads the service's private isLoading field by reflection; the service must already
        // exist, else this throws NullPointerException, which is why the missing-file test checks
        // service != null first.
        return !(Boolean) ReflectionHelpers.getField(service.get(), "isLoading");
    }

    /** The queue's track at index plays. */
    private void awaitPlaying(int index) {
        // Compares the current track by identity with the queue entry, so it must be the very
        // object the queue holds, and also requires settled so the check cannot pass while the
        // service is still loading.
        await(() -> manager().isPlaying() && settled() && manager().getCurrentTrack() == manager().getTracks().get(index));
    }

    private String icon(int id) {
        // Icon strings are stored as HTML, so they go through Html.fromHtml to match the text a
        // button shows.
        return Html.fromHtml(app.getString(id)).toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playOnTheSmallBarPlaysRecordsHistoryAndPauses() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_small_play).performClick();
        awaitPlaying(0);
        TrackObject track = manager().getCurrentTrack();
        // The first queued track must be the first of MusicLibrary's getTrackList(3), and its id
        // is saved to settings.
        assertEquals(track.getId(), MusicLibrary.getInstance().getTrackList(3).get(0).getId());
        assertEquals(track.getId(), SettingsPrefs.getTrackId(main));
        assertEquals(track.getTitle(), text(main, R.id.tv_small_song));
        // The glyph turns to pause only after the service reports playing, so this waits rather
        // than asserts at once.
        await(() -> icon(R.string.icon_pause).equals(text(main, R.id.btn_small_play)));
        await(() -> ((SeekBar) main.findViewById(R.id.small_seekBar)).getProgress() > 0);

        main.findViewById(R.id.btn_small_play).performClick();
        // A second click pauses, and the glyph returns to the play icon.
        await(() -> !manager().isPlaying() && text(main, R.id.btn_small_play).equals(icon(R.string.icon_play)));
    }

    @Test
    public void nextAndPreviousMoveInTheQueueAndTheLastTrackShowsOnTheNextStart() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_small_play).performClick();
        awaitPlaying(0);
        main.findViewById(R.id.btn_small_next).performClick();
        // Each next advances one queue index, 0 then 1 then 2, and previous goes back to 1.
        awaitPlaying(1);
        main.findViewById(R.id.btn_small_next).performClick();
        awaitPlaying(2);
        main.findViewById(R.id.btn_small_prev).performClick();
        awaitPlaying(1);
        String title = manager().getCurrentTrack().getTitle();

        // Destroying the service and releasing the library singleton makes the next startMain load
        // from scratch, so the title shown there comes from what was saved, not from memory.
        service.destroy();
        MusicLibrary.getInstance().release();
        assertEquals(title, text(startMain(), R.id.tv_small_song));
    }

    /** Drags the screen's slider to percent. */
    private static void slide(Activity screen, int percent) {
        View slider = screen.findViewById(R.id.seekBar1);
        // Integer width times percent, then divided as a float: for a width of 200 and 90 percent,
        // x is 180.0.
        float x = slider.getWidth() * percent / 100f;
        // A down and an up at the same point with no move make a tap that jumps the slider there.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private MusicPlayerActivity openPlayer(MainActivity main) {
        main.findViewById(R.id.layout_child_listen).performClick();
        // Clicking the listen card starts MusicPlayerActivity, which AppHost.startNext returns,
        // and opening it plays the first queued track.
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.startNext(main);
        awaitPlaying(0);
        return player;
    }

    @Test
    public void fullPlayerShowsTheTrackSeeksRepeatOneReplaysHeartAddsAFavorite() {
        MusicPlayerActivity player = openPlayer(startMain());
        TrackObject track = manager().getCurrentTrack();
        assertEquals(track.getTitle(), text(player, R.id.tv_current_song));
        slide(player, 90);
        serve();
        // Sliding to 90 percent moves playback to at least 2500 ms, and sliding back to 0 percent
        // puts it under 500 ms.
        assertTrue(manager().getMediaPlayer().getCurrentPosition() >= 2500);
        slide(player, 0);
        serve();
        assertTrue(manager().getMediaPlayer().getCurrentPosition() < 500);

        // Repeat one is stored as mode 1; when the track ends it plays again on a new MediaPlayer,
        // so the wait looks for a different player instance rather than the playing flag alone.
        player.findViewById(R.id.cb_repeat).performClick();
        MediaPlayer first = manager().getMediaPlayer();
        await(() -> manager().isPlaying() && manager().getMediaPlayer() != first);
        assertEquals(1, SettingsPrefs.getRepeatMode(player));
        assertEquals(track, manager().getCurrentTrack());

        player.findViewById(R.id.icon_favorite).performClick();
        // The heart makes hasTrack(1, id) true for the playing track and switches the icon to the
        // heart glyph.
        await(() -> MusicLibrary.getInstance().hasTrack(1, track.getId())
                && text(player, R.id.icon_favorite).equals(icon(R.string.icon_heart)));
    }

    private RecyclerView queue(MusicPlayerActivity player) {
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(0);
        RecyclerView list = ((com.woxthebox.draglistview.DragListView) player.findViewById(R.id.list_song))
                .getRecyclerView();
        await(() -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void tappingATrackOnTheQueuePagePlaysIt() {
        MusicPlayerActivity player = openPlayer(startMain());
        // Tapping the third row plays queue index 2.
        queue(player).getChildAt(2).performClick();
        awaitPlaying(2);
    }

    @Test
    public void draggingOnTheQueuePageReordersTheQueueThatPlaysAndDeleteTakesARowOff() {
        MusicPlayerActivity player = openPlayer(startMain());
        queue(player);
        DragListView page = player.findViewById(R.id.list_song);
        List<TrackObject> before = new ArrayList<>(manager().getTracks());
        // Traced with a queue A, B, C playing A: moving row 2 to 1 gives A, C, B, so next plays C,
        // the old index 2.
        drag(page, 2, 1);
        player.findViewById(R.id.btn_next).performClick();
        awaitPlaying(1);
        assertEquals(before.get(2), manager().getCurrentTrack());
        // the playing track moves to the top when another is dragged past it
        drag(page, 0, 2);
        // Moving A from row 0 to 2 gives C, B, A with C, the playing track, at the top, so next
        // plays B, the old index 1.
        player.findViewById(R.id.btn_next).performClick();
        awaitPlaying(1);
        assertEquals(before.get(1), manager().getCurrentTrack());

        // Deleting the last row through its menu and confirming the dialog removes it from both
        // the page's adapter and the player's queue.
        option(page.getRecyclerView().findViewHolderForAdapterPosition(2).itemView, R.id.action_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        serve();
        assertEquals(2, page.getAdapter().getItemCount());
        assertEquals(2, manager().getTracks().size());
    }

    @Test
    public void tappingAQueueTrackThePlayersQueueNoLongerHoldsStillPlaysThatTrack() {
        MusicPlayerActivity player = openPlayer(startMain());
        RecyclerView list = queue(player);
        TrackObject last = manager().getTracks().get(2);
        // Shrinks the player's queue to two tracks while the page still shows three rows.
        manager().setPlaylist(new ArrayList<>(manager().getTracks().subList(0, 2)));
        // The tapped row's track is no longer in the queue, so the wait compares by id instead of
        // by queue index.
        list.getChildAt(2).performClick();
        await(() -> manager().isPlaying() && manager().getCurrentTrack().getId() == last.getId());
    }

    @Test
    public void quotePageShowsAQuoteInTheAppsLanguage() {
        // The language is set before startMain so the player uses it when it opens; page 2 of the
        // pager holds the quote.
        SettingsPrefs.setLanguage(app, "UK");
        MusicPlayerActivity player = openPlayer(startMain());
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(2);
        await(() -> text(player, R.id.tv_info_quote).length() > 0);
        // Either of the two listed strings passes, since the quote shown is one of a set.
        assertTrue(Arrays.asList("Хорошая песня делает обычный день ярче.",
                "Каждый плейлист рассказывает маленькую историю.").contains(text(player, R.id.tv_info_quote)));
    }

    @Test
    public void widgetShuffleToggles() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates a widget instance from the provider and its layout so its shuffle checkbox can
        // be clicked.
        int id = shadowOf(widgets).createWidget(MusicWidgetProvider.class, R.layout.layout_widget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.cb_shuffle).performClick();
        // Each await round delivers started service intents, so the setting is checked only after
        // those have run; the second click sets it back.
        await(() -> SettingsPrefs.isShuffle(app));
        shadowOf(widgets).getViewFor(id).findViewById(R.id.cb_shuffle).performClick();
        await(() -> !SettingsPrefs.isShuffle(app));
    }

    @Test
    public void notificationNextPlaysTheNextTrack() {
        startMain().findViewById(R.id.btn_small_play).performClick();
        awaitPlaying(0);
        // Inflates the RemoteViews of the service's last foreground notification so its next
        // button can be clicked like a normal view.
        View notification = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        notification.findViewById(R.id.btn_next).performClick();
        awaitPlaying(1);
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlaysWithItsMediaStoreTitle() {
        // Takes the first media store row's id and title to build a content URI for a single audio
        // item.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title"}, null, null, null);
        cursor.moveToFirst();
        String id = cursor.getString(0), title = cursor.getString(1);
        cursor.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build(), "audio/*");
        // The VIEW intent for that URI with an audio type must resolve to PlayLocalActivity.
        assertEquals(PlayLocalActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PlayLocalActivity local = Robolectric.buildActivity(PlayLocalActivity.class, view).setup().get();
        assertEquals(title, text(local, R.id.tv_songs));
        // The activity's private mediaPlayer field is read by reflection and must be playing right
        // after setup.
        MediaPlayer player = ReflectionHelpers.getField(local, "mediaPlayer");
        assertTrue(player.isPlaying());
        AppHost.run(50);
        slide(local, 50);
        AppHost.run(50);
        // Sliding to 50 percent seeks to half the duration, within 100 ms.
        assertEquals(player.getDuration() / 2, player.getCurrentPosition(), 100);
        // The play button pauses while playing.
        local.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void remoteAudioOpenedFromABrowserBuffersWithoutHoldingTheScreen() {
        // a three-second stream that takes two seconds to buffer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 2000));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("http://api.soundcloud.com/tracks/1001/stream"), "audio/*");
        long start = SystemClock.uptimeMillis();
        PlayLocalActivity local = Robolectric.buildActivity(PlayLocalActivity.class, view).setup().get();
        // The uptime clock has not moved during setup, so the activity did not block on buffering;
        // after two seconds the stream plays.
        assertEquals(start, SystemClock.uptimeMillis());
        AppHost.run(2000);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(local, "mediaPlayer")).isPlaying());
    }

    @Test
    public void focusLossPausesDuckingLowersTheVolumeAndGainResumes() {
        startMain().findViewById(R.id.btn_small_play).performClick();
        awaitPlaying(0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(
                Application.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Taken after playback started, so it shadows the player whose volume the focus changes
        // set.
        ShadowMediaPlayer shadow = shadowOf(manager().getMediaPlayer());
        // Ducking lowers the volume to 0.1, a full loss pauses, and a gain resumes at full volume
        // 1.
        assertEquals(0.1f, shadow.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(manager().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(manager().isPlaying());
        assertEquals(1f, shadow.getLeftVolume(), 0.001f);
    }

    @Test
    public void aTrackWhoseFileIsGoneStopsWithoutLeavingThePlayerLoading() {
        MainActivity main = startMain();
        // Deletes the first track's file before opening the player, which must then stop loading,
        // hide its progress bar and stay paused.
        assertTrue(new File(MusicLibrary.getInstance().getAllTracks().get(0).getPath()).delete());
        main.findViewById(R.id.layout_child_listen).performClick();
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.startNext(main);
        // service != null comes first because settled reads the service field.
        await(() -> service != null && settled() && player.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertFalse(manager().isPlaying());
        assertFalse(manager().isLoading());
        // Next still works afterwards and plays queue index 1.
        player.findViewById(R.id.btn_next).performClick();
        awaitPlaying(1);
    }
}
