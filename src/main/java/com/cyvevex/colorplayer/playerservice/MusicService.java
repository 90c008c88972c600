/*
 * Plays a playlist through an Android MediaPlayer as a started, unbound service, driven by action
 * intents that onStartCommand maps to play, pause, skip, seek, stop and settings changes. Starting
 * a track releases the old player, loads artwork and resolves the stream address on the secondary
 * executor, then prepares a fresh MediaPlayer on the serial executor; playback begins only in
 * onPrepared, through the audio-focus sync. The playlist, current track, player reference and
 * audio effects are shared with the PlayerManager singleton, while playState, isLoading and
 * audioFocus gate which transitions run. Progress is reported outward through one broadcast action
 * whose "action" extra names the event, and also through a foreground notification and home-screen
 * widgets. A sleep timer and a position ticker each post to their own Handler once a second.
 */
package com.cyvevex.colorplayer.playerservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cyvevex.colorplayer.MusicPlayerActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.widget.MusicWidgetProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.Callback;
import unnamed.HttpStreamClient;
import unnamed.Logger;
import unnamed.MenuResources;
import unnamed.MusicLibrary;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;
import unnamed.UrlEncoder;
import unnamed.VersionUtils;

/**
 * Implements AudioFocusCallback so the AudioFocusManager built in onCreate can report focus
 * changes back here; onBind returns null, so callers reach the service only by start intents.
 */
public class MusicService extends Service implements AudioFocusCallback, MenuResources {
    public static final String TAG = MusicService.class.getSimpleName();

    // Internal playback states
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_IDLE = 4;
    private static final int STATE_STOPPED = 5;

    /**
     * Starts IDLE, and releasePlayer sets it back to IDLE each time; PREPARING is set only in
     * playStream, and PLAYING is set only in onPrepared or when a PAUSED player is resumed.
     */
    private int playState = STATE_IDLE;

    /**
     * Set by startPlayback and cleared once the serial task has handed the stream to the player,
     * or by stopPlayback; while it is true, further startPlayback calls are dropped, so rapid
     * skips cannot start two loads at once.
     */
    private boolean isLoading;

    /**
     * Read by syncPlayerWithFocus: FOCUSED plays at full volume, NO_FOCUS_CAN_DUCK plays at volume
     * 0.1, and NO_FOCUS_NO_DUCK pauses the player.
     */
    private enum AudioFocus {
        NO_FOCUS_NO_DUCK, NO_FOCUS_CAN_DUCK, FOCUSED
    }

    private AudioFocusManager audioFocusHelper = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Starts without focus, so the first acquireAudioFocus call always issues a request.
     */
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    /**
     * Kept after each build so the UPDATE_STATUS action can re-post the last notification without
     * rebuilding it; it stays null until updateForegroundNotification first succeeds.
     */
    private Notification notification = null;
    /**
     * Drives the once-a-second UPDATE_POS broadcasts; its queue is cleared by releaseResources and
     * when focus loss pauses the player.
     */
    private Handler progressHandler = new Handler();
    private Handler sleepHandler = new Handler();
    /**
     * Milliseconds left on the sleep timer, decremented by 1000 on each tick.
     */
    private int sleepTimerRemaining;
    private TrackObject currentTrack;
    /**
     * Decoded at roughly 100 by 100 for the notification and widgets; it is recycled and nulled
     * before each track load, and null makes both fall back to the default drawable.
     */
    private Bitmap artwork;
    private RemoteViews remoteViews;

    /**
     * The Handlers above are created with the service instance, so their runnables run on the
     * thread that created the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper = new AudioFocusManager(getApplicationContext(), this);
    }

    /**
     * Converts the saved minutes to milliseconds and starts the tick chain; for example, 15
     * minutes becomes 15 * 60 * 1000 = 900000 ms, which is 900 ticks.
     */
    private void startSleepTimer() {
        int sleepTime = SettingsPrefs.getSleepTime(this);
        // Pending ticks are removed before the check, so calling again restarts the countdown
        // rather than adding a second chain, and a saved value of 0 or less simply cancels a
        // running timer.
        sleepHandler.removeCallbacksAndMessages(null);
        if (sleepTime > 0) {
            sleepTimerRemaining = sleepTime * 60 * 1000;
            tickSleepTimer();
        }
    }

    // Counts the sleep timer down once a second and stops playback when it runs out
    private void tickSleepTimer() {
        if (sleepTimerRemaining > 0) {
            sleepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The countdown runs on wall time, whether or not audio is playing, so it
                    // keeps going while playback is paused.
                    sleepTimerRemaining -= 1000;
                    if (sleepTimerRemaining <= 0) {
                        try {
                            // stopPlayback(true) clears the sleep handler too, but this tick has
                            // already been taken off the queue, so the rest of the block still
                            // runs.
                            stopPlayback(true);
                            // The shared player and library state are torn down only when the
                            // isAppOpen setting is false.
                            if (!SettingsPrefs.isAppOpen(MusicService.this)) {
                                PlayerManager.getInstance().destroy();
                                MusicLibrary.getInstance().release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Re-posts itself for the next second; the chain ends only when the
                        // remaining time reaches zero or the handler queue is cleared.
                        tickSleepTimer();
                    }
                }
            }, 1000);

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each action is the package name plus a fixed suffix and is compared exactly, except
     * UPDATE_STATUS, which ignores case; START_NOT_STICKY means the system does not recreate the
     * service after killing it until a new start intent arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = getPackageName();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(packageName + ".action.TOGGLE_PLAYBACK")) {
                // Resumes when PAUSED or IDLE and pauses otherwise; the widgets are refreshed
                // right away because no notification is rebuilt on the pause path.
                togglePlayPause();
                updateWidgets(false);

            } else if (action.equals(packageName + ".action.PLAY")) {
                // PLAY passes forceReset true, so the current track is reloaded from the start
                // even when a paused player could simply resume.
                startSleepTimer();
                resumePlayback(true);

            } else if (action.equals(packageName + ".action.PAUSE")) {
                pausePlayback();
                updateWidgets(false);

            } else if (action.equals(packageName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                // Only re-reads the sleep setting and restarts or cancels the countdown; playback
                // is not touched.
                startSleepTimer();

            } else if (action.equals(packageName + ".action.NEXT")) {
                // Passes false because this skip is user-driven rather than the end of a track.
                playNext(false);

            } else if (action.equals(packageName + ".action.STOP")) {
                stopPlayback(true);

            } else if (action.equals(packageName + ".action.PREVIOUS")) {
                playPrevious();

            } else if (action.equals(packageName + ".action.ACTION_SEEK")) {
                seekTo(intent.getIntExtra("value", -1));

            } else if (action.equals(packageName + ".action.SHUFFLE")) {
                // Shuffle and repeat are only written to settings here; widgets and broadcast
                // listeners are then told to refresh their status.
                SettingsPrefs.setShuffle(MusicService.this, intent.getBooleanExtra("value", false));
                updateWidgets(false);
                sendPlayerAction(".action.UPDATE_STATUS");

            } else if (action.equals(packageName + ".action.REPEAT")) {
                SettingsPrefs.setRepeatMode(MusicService.this, intent.getIntExtra("value", 0));
                updateWidgets(false);
                sendPlayerAction(".action.UPDATE_STATUS");

            } else if (action.equalsIgnoreCase(packageName + ".action.UPDATE_STATUS")) {
                // Re-posts the stored notification and refreshes the widgets; nothing is rebuilt.
                showNotification();

            }
        }
        return START_NOT_STICKY;
    }

    /**
     * PlayerManager picks the previous track; when it returns null, the service stops and leaves
     * the foreground.
     */
    private void playPrevious() {
        try {
            currentTrack = PlayerManager.getInstance().getPreviousTrack(this);
            if (currentTrack != null) {
                startPlayback();
            } else {
                playState = STATE_STOPPED;
                stopPlayback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PREPARING and STOPPED fall to the pause branch; pausePlayback then ignores PREPARING, and it
     * stops everything when no player exists.
     */
    private void togglePlayPause() {
        try {
            if (playState == STATE_PAUSED || playState == STATE_IDLE) {
                startSleepTimer();
                resumePlayback(false);
            } else {
                pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the playlist is not loaded yet, the library is loaded in the background and this method
     * runs again with forceReset false; by then the state is normally IDLE, so the current track
     * starts.
     */
    private void resumePlayback(final boolean forceReset) {
        if (PlayerManager.getInstance().getTracks() == null) {
            loadPlaylist(new Callback() {
                @Override
                public void onAction() {
                    resumePlayback(false);
                }
            });
        } else {
            currentTrack = PlayerManager.getInstance().getCurrentTrack();
            if (currentTrack == null) {
                playState = STATE_STOPPED;
                stopPlayback(true);
            } else {
                // PLAYING or IDLE, or a forced reset, reloads the track from the beginning, while
                // PAUSED without force resumes the existing player; STOPPED or PREPARING without
                // force starts nothing.
                boolean startMusic = playState == STATE_IDLE
                        || playState == STATE_PLAYING
                        || forceReset;
                if (startMusic) {
                    startPlayback();
                    // The track change is announced with the NEXT event, the same one sent after a
                    // track completes.
                    sendPlayerAction(".action.NEXT");
                } else {
                    if (playState == STATE_PAUSED) {
                        // The state has to be PLAYING before the sync, which starts the player
                        // only when focus allows and the state is PLAYING or PAUSED.
                        playState = STATE_PLAYING;
                        syncPlayerWithFocus();
                        updateForegroundNotification();
                    }
                }
            }
        }

    }

    /**
     * Focus is requested before the load so that, once the track is prepared, syncPlayerWithFocus
     * can start it; synchronized with loadCurrentTrack so the isLoading check and set happen as
     * one step.
     */
    private synchronized void startPlayback() {
        acquireAudioFocus();
        if (!isLoading) {
            // IDLE marks that no prepared player exists yet; isLoading stays true until the serial
            // task finishes or stopPlayback clears it.
            playState = STATE_IDLE;
            isLoading = true;
            if (currentTrack == null) {
                playState = STATE_STOPPED;
                stopPlayback(true);
            } else {
                loadCurrentTrack();
            }
        }
    }

    /**
     * Tears down the old player and artwork before loading, so the notification and widgets built
     * next show the default image and a loading state instead of the previous track.
     */
    private synchronized void loadCurrentTrack() {
        if (currentTrack != null) {
            releasePlayer();
            recycleArtwork();
            updateForegroundNotification();
            updateWidgets(true);
            sendPlayerAction(".action.LOADING");
            PlayerManager.getInstance().setLoading(true);
            // The secondary task does the blocking work (artwork and stream address), then hands
            // off to the serial executor, which creates and prepares the player and clears
            // isLoading.
            ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A track with its own artwork path uses it; otherwise the picture embedded in
                    // the media file is tried.
                    if (!TextUtils.isEmpty(currentTrack.getArtWork())) {
                        loadArtwork();
                    } else {
                        loadEmbeddedArtwork();
                    }
                    // Rebuilds the notification a second time so it shows the newly decoded
                    // artwork.
                    updateForegroundNotification();
                    // getStreamUrl may block. An empty result stops playback and clears the
                    // loading flags.
                    final String uriStream = currentTrack.getStreamUrl(MusicService.this);
                    if (!TextUtils.isEmpty(uriStream)) {
                        // Recording history only after an address is found means tracks that fail
                        // to resolve are neither saved as the last track nor added to history.
                        recordHistory();
                    }
                    Logger.debug(TAG, "=========>uriStream=" + uriStream);
                    ThreadManager.getInstance().getSerialExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(uriStream)) {
                                playStream(uriStream);
                            } else {
                                sendPlayerAction(".action.DIMISS_LOADING");
                                playState = STATE_STOPPED;
                                PlayerManager.getInstance().setLoading(false);
                                stopPlayback(true);
                            }
                            // Cleared only after playStream has been called or the failure
                            // handled, so startPlayback calls made while the address was still
                            // resolving have no effect.
                            isLoading = false;
                        }
                    });
                }
            });
        }

    }

    /**
     * A new player is built for every track, because loadCurrentTrack released the previous one;
     * prepareAsync returns at once, and playback begins later in onPrepared.
     */
    private boolean playStream(String uriStream) {
        boolean success = true;
        createPlayer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(uriStream);
                playState = STATE_PREPARING;
                mediaPlayer.prepareAsync();
            } else {
                // Reached when createPlayer failed, which has already stopped playback.
                return false;
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
            success = false;
            sendPlayerAction(".action.DIMISS_LOADING");
            PlayerManager.getInstance().setLoading(false);
            // Unlike most failure paths, this passes false, so the foreground notification and
            // PlayerManager state are kept.
            stopPlayback(false);
        }
        return success;
    }

    private void loadArtwork() {
        String artworkPath = currentTrack.getArtWork();
        try {
            if (artworkPath.startsWith("http")) {
                try {
                    InputStream input = HttpStreamClient.openStream(artworkPath);
                    if (input != null) {
                        try {
                            artwork = BitmapUtils.decodeBitmap(input, 100, 100);
                        } finally {
                            input.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String filePath = artworkPath.replace("file://", "");
                File artFile = new File(filePath);
                if (artFile.exists() && artFile.isFile()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode fills only the width and height fields without allocating
                    // pixels; applyInSampleSize then gets those bounds and the 100 by 100 target
                    // before the second, real decode.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    BitmapUtils.applyInSampleSize(opts, 100, 100);
                    opts.inJustDecodeBounds = false;
                    artwork = BitmapFactory.decodeFile(filePath, opts);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Reads the embedded picture with MediaMetadataRetriever; the retriever is released on both
     * branches before decoding, because the bytes already sit in a separate array.
     */
    private void loadEmbeddedArtwork() {
        MediaMetadataRetriever mData = new MediaMetadataRetriever();
        try {
            mData.setDataSource(this, currentTrack.getURI());
            InputStream inputStream = null;
            byte[] artData = mData.getEmbeddedPicture();
            if (artData != null && artData.length > 0) {
                inputStream = new ByteArrayInputStream(artData);
                mData.release();
            } else {
                mData.release();
            }
            if (inputStream != null) {
                artwork = BitmapUtils.decodeBitmap(inputStream, 100, 100);
            } else {
                // A file with no embedded picture gets the default drawable, so artwork is not
                // left null on this path.
                artwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rec_music_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the track as having failed to load an image before falling back to the default
            // drawable.
            currentTrack.setIsLoadImgFail(true);
            try {
                mData.release();
                artwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rec_music_default);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }


    }

    /**
     * With no track or no player there is nothing to pause, so the whole session is stopped
     * instead.
     */
    private void pausePlayback() {
        if (currentTrack == null || mediaPlayer == null) {
            playState = STATE_STOPPED;
            stopPlayback(true);
        } else {
            try {
                // Only a PLAYING player is paused; in any other state the call does nothing.
                if (playState == STATE_PLAYING) {
                    playState = STATE_PAUSED;
                    mediaPlayer.pause();
                    updateForegroundNotification();
                    sendPlayerAction(".action.PAUSE");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If pause throws, playback moves on to the next track.
                playNext(false);

            }

        }

    }

    /**
     * Passes fromOnComplete through to PlayerManager so it knows whether the track ended on its
     * own or was skipped; a null next track stops playback and leaves the foreground.
     */
    private void playNext(boolean fromOnComplete) {
        try {
            currentTrack = PlayerManager.getInstance().getNextTrack(this, fromOnComplete);
            if (currentTrack != null) {
                startPlayback();
            } else {
                playState = STATE_STOPPED;
                stopPlayback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With dismissManager true, the service also leaves the foreground and PlayerManager is
     * destroyed; false keeps both. The widgets refresh outside the try, so they update even if the
     * release throws.
     */
    private void stopPlayback(boolean dismissManager) {
        isLoading = false;
        try {
            releaseResources(dismissManager);
            sendPlayerAction(".action.STOP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateWidgets(false);
    }

    /**
     * Loads the library and backgrounds on the primary executor, then runs the callback on the
     * serial executor whether or not any tracks were found.
     */
    private void loadPlaylist(final Callback callback) {
        final Context context = getApplicationContext();
        final MusicLibrary library = MusicLibrary.getInstance();
        updateWidgets(true);
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            private ArrayList<TrackObject> tracks;

            @Override
            public void run() {
                library.loadLibrary(context);
                library.loadBackgrounds(context);
                tracks = library.getAllTracks();
                if (tracks != null && tracks.size() > 0) {
                    // The playlist gets a shallow copy of the library list, so reordering the
                    // playlist does not reorder the library; the same TrackObject instances are
                    // shared.
                    PlayerManager.getInstance().setPlaylist((ArrayList) tracks.clone());
                    // Reselects the last track saved by recordHistory, so playback resumes where
                    // it left off.
                    PlayerManager.getInstance().selectTrackById(SettingsPrefs.getTrackId(context));
                }
                ThreadManager.getInstance().getSerialExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateWidgets(true);
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                });
            }
        });


    }

    /**
     * Releases the player, handlers and foreground state, then gives up audio focus; the stored
     * notification is dropped so a later UPDATE_STATUS cannot re-post it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources(true);
        try {
            releaseAudioFocus();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        notification = null;
    }

    /**
     * Cancels the progress ticks and the sleep timer, recycles the artwork and releases the
     * player; with dismissManager true it also removes the foreground notification and destroys
     * PlayerManager state.
     */
    private void releaseResources(boolean dismissManager) {
        progressHandler.removeCallbacksAndMessages(null);
        recycleArtwork();
        sleepHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (dismissManager) {
            try {
                stopForeground(true);
                PlayerManager.getInstance().destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field after recycle matters because notification and widget code test for null,
     * not for recycled, before using the bitmap.
     */
    private void recycleArtwork() {
        try {
            if (artwork != null) {
                artwork.recycle();
                artwork = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls reset then release, and also clears PlayerManager's player and effects, which were
     * tied to this player's audio session. The state ends IDLE even when no player existed.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                PlayerManager.getInstance().setMediaPlayer(null);
                PlayerManager.getInstance().releaseEffects();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playState = STATE_IDLE;
    }

    /**
     * Every listener is attached before the data source is set; the partial wake lock keeps the
     * CPU running while audio plays with the screen off.
     */
    private void createPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sendPlayerAction(".action.DIMISS_LOADING");
                    PlayerManager.getInstance().setLoading(false);
                    // PLAYING is set before the effects and the focus sync, because
                    // syncPlayerWithFocus starts the player only in PLAYING or PAUSED.
                    playState = STATE_PLAYING;
                    setupAudioEffects();
                    syncPlayerWithFocus();
                    updateForegroundNotification();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // IDLE first, then the next track is loaded; the NEXT event is sent after the
                    // new load has been queued.
                    playState = STATE_IDLE;
                    playNext(true);
                    sendPlayerAction(".action.NEXT");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        PlayerManager.getInstance().setLoading(false);
                        Logger.error(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
                        sendPlayerAction(".action.DIMISS_LOADING");
                        playState = STATE_STOPPED;
                        stopPlayback(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener and skip to the next track.
                    return true;
                }
            });
            // The stream type has to be set before the player is prepared.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            PlayerManager.getInstance().setMediaPlayer(mediaPlayer);

        } catch (Exception e) {
            e.printStackTrace();
            playState = STATE_STOPPED;
            stopPlayback(true);
        }
    }

    /**
     * All four effects attach to this player's audio session at priority 0 and share one on or off
     * switch, the equalizer setting; if creating the Equalizer throws, bass, virtualizer and
     * reverb are skipped too.
     */
    private void setupAudioEffects() {
        boolean isEqualizerOn = SettingsPrefs.isEqualizerOn(this);
        try {
            Equalizer eqEffect = new Equalizer(0, mediaPlayer.getAudioSessionId());
            eqEffect.setEnabled(isEqualizerOn);
            applyEqualizerPreset(eqEffect);
            PlayerManager.getInstance().setEqualizer(eqEffect);
            setupBassAndVirtualizer();
            setupReverb();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupReverb() {
        try {
            boolean isEqualizerOn = SettingsPrefs.isEqualizerOn(this);
            // The saved reverb preset is applied even while the effect is disabled, so turning it
            // on later uses the right preset.
            PresetReverb reverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            reverb.setEnabled(isEqualizerOn);
            reverb.setPreset(SettingsPrefs.getReverb(this));
            PlayerManager.getInstance().setReverb(reverb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bass boost and virtualizer are kept only when both support strength; otherwise both are
     * released and neither is handed to PlayerManager.
     */
    private void setupBassAndVirtualizer() {
        try {
            boolean isEqualizerOn = SettingsPrefs.isEqualizerOn(this);
            BassBoost bass = new BassBoost(0, mediaPlayer.getAudioSessionId());
            Virtualizer virtual = new Virtualizer(0, mediaPlayer.getAudioSessionId());
            if (bass.getStrengthSupported() && virtual.getStrengthSupported()) {
                short bassBoost = SettingsPrefs.getBassBoost(this);
                short virtualizer = SettingsPrefs.getVirtualizer(this);
                bass.setEnabled(isEqualizerOn);
                virtual.setEnabled(isEqualizerOn);
                // Saved values are multiplied by 10 onto the effects' 0 to 1000 strength scale;
                // for example, a saved 50 becomes 500.
                bass.setStrength((short) (bassBoost * 10));
                virtual.setStrength((short) (virtualizer * 10));
                PlayerManager.getInstance().setBassBoost(bass);
                PlayerManager.getInstance().setVirtualizer(virtual);
            } else {
                try {
                    bass.release();
                    virtual.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A saved numeric preset picks a built-in preset inside 0..numberOfPresets-1. Any other
     * value, including the custom marker written by applyEqualizerBands, applies the saved band
     * levels instead.
     */
    private void applyEqualizerPreset(Equalizer equalizer) {
        if (equalizer != null) {
            String eqPreset = SettingsPrefs.getEqualizerPreset(this);
            // An empty or non-numeric setting skips the preset lookup and goes straight to the
            // saved band levels.
            if (!TextUtils.isEmpty(eqPreset) && UrlEncoder.isNumber(eqPreset)) {
                short preset = Short.parseShort(eqPreset);
                int numberOfPresets = equalizer.getNumberOfPresets();
                // For example, with 5 presets, saved values 0..4 select a preset and 5 or more
                // fall through to the custom bands.
                if (numberOfPresets > 0 && preset < numberOfPresets && preset >= 0) {
                    try {
                        equalizer.usePreset(preset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            applyEqualizerBands(equalizer);
        }
    }

    // Applies the saved custom band levels ("level:level:...") and marks the preset as custom
    private void applyEqualizerBands(Equalizer mEQ) {
        if (mEQ != null) {
            String paramEQ = SettingsPrefs.getEqualizerParams(this);
            if (!TextUtils.isEmpty(paramEQ)) {
                // Band index comes from position, so "300:0:-200" sets band 0 to 300, band 1 to 0
                // and band 2 to -200 millibels.
                String[] params = paramEQ.split(":");
                if (params != null && params.length > 0) {
                    for (int i = 0; i < params.length; i++) {
                        mEQ.setBandLevel((short) i, Short.parseShort(params[i]));
                    }
                    // The preset count is stored as the marker; it is one past the last valid
                    // preset index.
                    SettingsPrefs.setEqualizerPreset(this, String.valueOf(mEQ.getNumberOfPresets()));
                }
            }
        }
    }

    /**
     * Regains full volume or restarts only if the state is PLAYING; the focus sync pauses the
     * player without changing playState, so audio lost to focus restarts here, while a user pause
     * (state PAUSED) stays paused.
     */
    @Override
    public void onFocusGained() {
        try {
            audioFocus = AudioFocus.FOCUSED;
            if (playState == STATE_PLAYING) {
                syncPlayerWithFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on a player that is actually sounding, so a paused or still-preparing player is
     * left alone.
     */
    @Override
    public void onFocusLost(boolean canDuck) {
        try {
            audioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                syncPlayerWithFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Requests focus only when it is not already held; if the request is refused, the state stays
     * without focus, and the sync after onPrepared then does not start the player.
     */
    private void acquireAudioFocus() {
        try {
            if (audioFocus != null && audioFocus != AudioFocus.FOCUSED && audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus()) {
                    audioFocus = AudioFocus.FOCUSED;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets to NO_FOCUS_NO_DUCK only when abandoning focus succeeds.
     */
    private void releaseAudioFocus() {
        try {
            if (audioFocus != null && audioFocus == AudioFocus.FOCUSED && audioFocusHelper != null) {
                if (audioFocusHelper.abandonFocus()) {
                    audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses the player when focus is gone, ducks to volume 0.1 when ducking is allowed, otherwise
     * plays at full volume, and starts a stopped player with the position ticker; playState itself
     * is never changed here.
     */
    private void syncPlayerWithFocus() {
        try {
            if (mediaPlayer != null && (playState == STATE_PLAYING || playState == STATE_PAUSED)) {
                if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        updateWidgets(false);
                        progressHandler.removeCallbacksAndMessages(null);
                        sendPlayerAction(".action.PAUSE");
                    }
                } else {
                    if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                        mediaPlayer.setVolume(0.1f, 0.1f);
                    } else {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        updateWidgets(false);
                        scheduleProgressUpdates();
                        sendPlayerAction(".action.PLAY");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Broadcasts the position in milliseconds every second, and stops re-posting once the position
     * reaches the track's duration or the player or track is gone.
     */
    private void scheduleProgressUpdates() {
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && currentTrack != null) {
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        sendPlayerBroadcast(".action.UPDATE_POS", currentPosition);
                        if (currentPosition < currentTrack.getDuration()) {
                            scheduleProgressUpdates();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Every event goes out under one broadcast action, with the package-prefixed event name in the
     * "action" extra; a value of -1 means no "value" extra, so -1 itself cannot be sent. For
     * example, UPDATE_POS at 12345 ms carries value 12345.
     */
    public void sendPlayerBroadcast(String action, int value) {
        try {
            Intent actionIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            if (value != -1) {
                actionIntent.putExtra("value", value);
            }
            actionIntent.putExtra("action", getPackageName() + action);
            sendBroadcast(actionIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPlayerAction(String action) {
        sendPlayerBroadcast(action, -1);
    }

    /**
     * Adds the track to library list 3 and sends ACTION_HISTORY when that finishes; saving the
     * track id lets loadPlaylist reselect this track later.
     */
    private void recordHistory() {
        try {
            if (currentTrack != null) {
                MusicLibrary.getInstance().addTrackToList(this, currentTrack, 3, new Callback() {
                    @Override
                    public void onAction() {
                        sendPlayerAction(".action.ACTION_HISTORY");
                    }
                });
                SettingsPrefs.setTrackId(this, currentTrack.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses id 100, the same id as startForeground, so it replaces the foreground notification
     * rather than adding a second one.
     */
    private void showNotification() {
        try {
            if (notification != null) {
                notificationManager.notify(100, notification);
            }
            updateWidgets(false);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Rebuilds the whole custom notification on each call and calls startForeground again; nothing
     * happens without a current track.
     */
    private void updateForegroundNotification() {
        if (currentTrack != null) {
            try {
                String packageName = getPackageName();
                Intent activityIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT replaces the earlier content intent on each rebuild.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                String channelId = getPackageName() + ".N2";
                // Creating a channel with an existing id does not add a second channel, so this
                // runs safely on every rebuild.
                if (VersionUtils.isAtLeastOreo()) {
                    try {
                        NotificationChannel channel = new NotificationChannel(channelId, "ColorPlayerGoChannel", NotificationManager.IMPORTANCE_LOW);
                        channel.enableLights(true);
                        channel.setLightColor(android.graphics.Color.RED);
                        channel.setShowBadge(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationManager.createNotificationChannel(channel);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setSmallIcon(R.drawable.ic_small_notification_24dp);
                builder.setColor(getResources().getColor(R.color.widget_color));
                builder.setShowWhen(false);
                if (VersionUtils.isAtLeastOreo()) {
                    builder.setChannelId(channelId);
                }
                String artistName = currentTrack.getArtist();

                // An empty artist or the literal "<unknown>" shows the localized unknown title
                // instead.
                if (UrlEncoder.isEmptyString(artistName) || artistName.equalsIgnoreCase("<unknown>")) {
                    artistName = getString(R.string.title_unknown);
                }

                Intent nextIntent = new Intent(this, MusicIntentReceiver.class);
                nextIntent.setAction(packageName + ".action.NEXT");
                // All four button intents use request code 100 but differ by action, so each stays
                // a separate PendingIntent handled by MusicIntentReceiver.
                PendingIntent pendingNext = PendingIntent.getBroadcast(this, 100, nextIntent, 0);

                Intent previousIntent = new Intent(this, MusicIntentReceiver.class);
                previousIntent.setAction(packageName + ".action.PREVIOUS");
                PendingIntent pendingPrevious = PendingIntent.getBroadcast(this, 100, previousIntent, 0);

                Intent stopIntent = new Intent(this, MusicIntentReceiver.class);
                stopIntent.setAction(packageName + ".action.STOP");
                PendingIntent pendingStop = PendingIntent.getBroadcast(this, 100, stopIntent, 0);

                Intent playIntent = new Intent(this, MusicIntentReceiver.class);
                playIntent.setAction(packageName + ".action.TOGGLE_PLAYBACK");

                PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 100, playIntent, 0);

                remoteViews = new RemoteViews(getPackageName(), R.layout.item_small_notification_music);
                remoteViews.setTextViewText(R.id.tv_song, currentTrack.getTitle());
                remoteViews.setTextViewText(R.id.tv_small_singer, artistName);


                try {
                    if (artwork != null && !artwork.isRecycled()) {
                        remoteViews.setImageViewBitmap(R.id.img_play, artwork);
                    } else {
                        remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rec_music_default);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rec_music_default);
                }

                remoteViews.setOnClickPendingIntent(R.id.btn_stop, pendingStop);
                remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingNext);
                remoteViews.setOnClickPendingIntent(R.id.btn_previous, pendingPrevious);
                remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingPlay);


                // The play button icon comes from PlayerManager's playing flag, not from
                // playState.
                if (PlayerManager.getInstance().isPlaying()) {
                    remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_white_36dp);
                } else {
                    remoteViews.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_white_36dp);
                }


                builder.setContent(remoteViews);
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                notification = builder.build();
                notification.contentIntent = contentIntent;
                // FLAG_NO_CLEAR keeps the user from clearing the notification while it is posted.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(100, notification);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The isLoading parameter, not the field, is passed to the widgets; the playing flag comes
     * from mediaPlayer.isPlaying(), so a player paused by focus loss shows as not playing.
     */
    private void updateWidgets(boolean isLoading) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            int[] ids = manager.getAppWidgetIds(new ComponentName(getApplicationContext(), MusicWidgetProvider.class));
            if (artwork != null) {
                MusicWidgetProvider.updateWidgetsWithBitmap(this, manager, ids, mediaPlayer != null ? mediaPlayer.isPlaying() : false, isLoading, artwork);
            } else {
                MusicWidgetProvider.updateWidgetsWithResource(this, manager, ids, mediaPlayer != null ? mediaPlayer.isPlaying() : false, isLoading, R.drawable.ic_rec_music_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is in milliseconds from the ACTION_SEEK "value" extra, and a missing extra
     * arrives as -1; a seek sent during PREPARING is dropped.
     */
    private void seekTo(int position) {
        try {
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                // Only positions from 0 on are applied, and only while a player is playing or
                // paused.
                if (position >= 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
