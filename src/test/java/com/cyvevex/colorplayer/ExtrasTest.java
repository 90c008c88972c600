/*
 * Tests the secondary features end to end through the real screens: the equalizer screen's saved
 * settings and their use when MusicService prepares a track, the sleep timer on the main looper's
 * clock, the language choice and the quote it selects, the share intents, and the rate prompt.
 * Robolectric does not run started services by itself, so deliver builds one MusicService and
 * feeds it every intent the app has queued. Each test sets the SettingsPrefs flags it needs before
 * it launches.
 */
package com.cyvevex.colorplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.playerservice.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import unnamed.PlayerManager;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Equalizer, sleep timer, settings, share and social, rate prompt. */
public class ExtrasTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created on the first deliver and then reused, so every intent in a test reaches the same
     * service and its player state.
     */
    private MusicService service;

    /** Launches the app from the splash and follows it to the screen it opens. */
    private Activity launch() {
        SettingsPrefs.setHelpShown(app, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Up to 60 half-second steps, 30 s of host time in all, for the splash to start its next
        // screen.
        for (int i = 0; i < 60 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            AppHost.run(500);
        }
        Activity next = AppHost.startNext(splash);
        AppHost.run(500);
        return next;
    }

    /** Hands the intents the app sent to MusicService, as the phone would. */
    private void deliver() {
        // Building the service once keeps the player it creates alive between calls.
        if (service == null) {
            service = Robolectric.buildService(MusicService.class).create().get();
        }
        // getNextStartedService removes each intent as it returns it, so a later deliver only
        // hands over the intents sent since the last one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Every intent gets flags 0 and start id 1, and the service receives them in the order
            // the app sent them.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Taps the small player's play button and lets the service prepare the track. */
    private void play(MainActivity main) {
        main.findViewById(R.id.btn_small_play).performClick();
        deliver();
        // Preparing a track is asynchronous, so the host runs in 200 ms steps until isPlaying
        // turns true, for at most 12 s, and then asserts it.
        for (int i = 0; i < 60 && !PlayerManager.getInstance().isPlaying(); i++) {
            AppHost.run(200);
        }
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    private void pick(Spinner spinner, int position) {
        // No spinner popup is shown under the test, so the drop-down view for the position is
        // built and its name view is clicked directly.
        spinner.getAdapter().getDropDownView(position, null, spinner).findViewById(R.id.tv_name).performClick();
    }

    private void pickItem(int position) {
        // Lets the dialog lay out its list so that the child at the given index exists before it
        // is tapped.
        AppHost.run(100);
        dialog().getRecyclerView().getChildAt(position).performClick();
    }

    @Test
    public void equalizerSettingsAreAppliedByTheServiceAtTheNextPrepare() {
        SettingsPrefs.setFirstTime(app, true);
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.layout_equalizer).performClick();
        EqualizerActivity equalizer = (EqualizerActivity) AppHost.startNext(main);
        equalizer.findViewById(R.id.switch_equalizer).performClick();
        Spinner presets = (Spinner) equalizer.findViewById(R.id.spinner_preset);
        // The platform's presets, then "custom" (the saved bands): the host's equalizer has none
        pick(presets, presets.getAdapter().getCount() - 1);
        // Reverb entry 3 should become reverb preset 3 once the service applies it, as asserted at
        // the end.
        pick((Spinner) equalizer.findViewById(R.id.spinner_reverb), 3);
        // Choosing the custom entry stores preset "0" and one zero level per band, five bands on
        // this host.
        assertEquals("0", SettingsPrefs.getEqualizerPreset(app));
        assertEquals("0:0:0:0:0", SettingsPrefs.getEqualizerParams(app));

        // The test checks the effects only after play, because the service applies the saved
        // settings when it prepares the track.
        play(main);
        Equalizer eq = PlayerManager.getInstance().getEqualizer();
        assertTrue(eq.getEnabled());
        assertEquals(3, PlayerManager.getInstance().getReverb().getPreset());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOutAndOffCancelsIt() {
        // Every source reports a one-hour duration, so the track cannot end by itself while the
        // clock is moved forward 16 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        SettingsPrefs.setFirstTime(app, true);
        MainActivity main = (MainActivity) launch();
        play(main);
        main.findViewById(R.id.layout_child_listen).performClick();
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.startNext(main);

        shadowOf(player).clickMenuItem(R.id.action_sleep_mode);
        // Entry 1 of the sleep dialog stores 15 minutes, and deliver hands the resulting intent to
        // the service.
        pickItem(1);
        assertEquals(15, SettingsPrefs.getSleepTime(app));
        deliver();
        shadowOf(player).clickMenuItem(R.id.action_sleep_mode);
        // Entry 0 turns the timer off; 16 minutes later playback is still on, which proves the
        // earlier timer was cancelled.
        pickItem(0);
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(PlayerManager.getInstance().isPlaying());

        shadowOf(player).clickMenuItem(R.id.action_sleep_mode);
        pickItem(1);
        deliver();
        // The timer is set again: 899 s is one second short of 15 minutes, so playback is still
        // running here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(899));
        assertTrue(PlayerManager.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The final second stops playback, and the player then has no MediaPlayer at all.
        assertNull(PlayerManager.getInstance().getMediaPlayer());
    }

    @Test
    public void languageChosenInSettingsPicksTheQuote() {
        // With first time left unset, the launch lands on SettingActivity, and the cast relies on
        // that.
        SettingActivity settings = (SettingActivity) launch();
        settings.findViewById(R.id.tv_language).performClick();
        // Entry 3 of the language dialog stores pt-BR.
        pickItem(3);
        assertEquals("pt-BR", SettingsPrefs.getLanguage(app));
        settings.findViewById(R.id.btn_continue).performClick();
        MainActivity main = (MainActivity) AppHost.startNext(settings);

        main.findViewById(R.id.layout_child_listen).performClick();
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.startNext(main);
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(2);
        TextView quote = (TextView) player.findViewById(R.id.tv_info_quote);
        for (int i = 0; i < 40 && quote.getText().length() == 0; i++) {
            AppHost.run(100);
        }
        assertEquals("Uma boa música pode iluminar o dia inteiro.", quote.getText().toString());
    }

    @Test
    public void shareSendsTheTrackAndTheSocialScreenTheApp() {
        SettingsPrefs.setFirstTime(app, true);
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.layout_child_listen).performClick();
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.startNext(main);
        player.findViewById(R.id.icon_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String title = PlayerManager.getInstance().getCurrentTrack().getTitle();
        // The shared text begins with the current track's title followed by " - ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(title + " - "));

        main.findViewById(R.id.layout_share).performClick();
        SocialActivity social = (SocialActivity) AppHost.startNext(main);
        social.findViewById(R.id.btn_share).performClick();
        send = shadowOf(social).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The social screen shares the app itself, so its text carries the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    @Test
    public void rateDialogShowsOnTheCountedOpenAndNotAgainOnceAnswered() {
        SettingsPrefs.setFirstTime(app, true);
        // Starting from an open count of 3, the first launch below shows no dialog and the second
        // shows the rate prompt.
        SettingsPrefs.setOpenCount(app, 3);
        launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        MainActivity main = (MainActivity) launch();
        MaterialDialog rate = dialog();
        // The prompt is recognised by its content text being the info_rate string.
        assertEquals(main.getString(R.string.info_rate), rate.getContentView().getText().toString());
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive answer opens a store page whose link ends with this app's package id.
        assertTrue(store.getData().toString().endsWith("id=" + app.getPackageName()));

        launch();
        // The total shown is still one, so the launch after the answer shows no new prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
