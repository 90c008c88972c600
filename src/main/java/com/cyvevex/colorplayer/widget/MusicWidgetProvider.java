/*
 * Renders the home-screen music widget from the player's current track and the saved shuffle and
 * repeat settings. The two public static updaters differ only in how they fill the artwork view,
 * from a Bitmap or from a drawable resource. Both build a fresh RemoteViews for each widget id and
 * hand it to updateWidget, which sets the song text, button icons, click PendingIntents and
 * loading visibility, then pushes the views to the AppWidgetManager. The system's onUpdate uses
 * the default artwork with playing and loading both off.
 */
package com.cyvevex.colorplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cyvevex.colorplayer.MusicPlayerActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.playerservice.MusicIntentReceiver;

import java.util.ArrayList;

import unnamed.MenuResources;
import unnamed.PlayerManager;
import unnamed.MusicLibrary;
import unnamed.SettingsPrefs;

public class MusicWidgetProvider extends AppWidgetProvider implements MenuResources
{
    public static final String TAG = MusicWidgetProvider.class.getSimpleName();

    /**
     * Every system update shows the play icon and visible controls, whatever the player is doing
     * at that moment.
     */
    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgetsWithResource(context, appWidgetManager, appWidgetIds, false, false, R.drawable.ic_rec_music_default);
    }

    /**
     * The track is read once before the loop, so every widget shows the same track; an empty id
     * array does nothing.
     */
    public static void updateWidgetsWithBitmap(Context context, AppWidgetManager appWidgetManager,
                                        int[] appWidgetIds, boolean isPlaying, boolean isLoading, Bitmap bitmap)
    {
        TrackObject track = PlayerManager.getInstance().getCurrentTrack();
        String packageName = context.getPackageName();
        final int N = appWidgetIds.length;
        if (N > 0)
        {
            for (int i = 0; i < N; i++)
            {
                int appWidgetId = appWidgetIds[i];
                // The layout is built anew for each id, so nothing carries over from earlier
                // updates; updateWidget fills every remaining view.
                RemoteViews views = new RemoteViews(packageName, R.layout.layout_widget);
                views.setImageViewBitmap(R.id.img_play, bitmap);
                updateWidget(context, track, appWidgetManager, views, appWidgetId, isPlaying, isLoading);
            }
        }
    }

    public static void updateWidgetsWithResource(Context context, AppWidgetManager appWidgetManager,
                                               int[] appWidgetIds, boolean isPlaying, boolean isLoading, int resId)
    {
        TrackObject track = PlayerManager.getInstance().getCurrentTrack();
        String packageName = context.getPackageName();
        final int N = appWidgetIds.length;
        if (N > 0)
        {
            for (int i = 0; i < N; i++)
            {
                int appWidgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(packageName, R.layout.layout_widget);
                // resId is a drawable resource id, for example R.drawable.ic_rec_music_default
                // when called from onUpdate.
                views.setImageViewResource(R.id.img_play, resId);
                updateWidget(context, track, appWidgetManager, views, appWidgetId, isPlaying, isLoading);
            }
        }
    }

    /**
     * Expects views whose artwork is already set; nothing appears on screen until the final
     * updateAppWidget call at the end.
     */
    private static void updateWidget(Context context, TrackObject track, AppWidgetManager appWidgetManager, RemoteViews views,
                              int appWidgetId, boolean isPlaying, boolean isLoading)
    {
        String packageName = context.getPackageName();
        if (track != null)
        {
            // An empty or null artist becomes the unknown-title string, so title "Intro" with no
            // artist shows "Intro - " followed by that string; with no track the label is blanked.
            String artist = TextUtils.isEmpty(track.getArtist()) ? context.getString(R.string.title_unknown) : track.getArtist();
            views.setTextViewText(R.id.tv_song, track.getTitle() + " - " + artist);
        }
        else
        {
            views.setTextViewText(R.id.tv_song, "");
        }
        // The button shows pause while playing and play otherwise, so a tap toggles to the state
        // opposite to its icon.
        views.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.ic_pause_white_36dp
                : R.drawable.ic_play_arrow_white_36dp);

        // Repeat button
        updateRepeatButton(context, views);

        // Shuffle button
        views.setImageViewResource(R.id.cb_shuffle, SettingsPrefs.isShuffle(context) ? R.drawable.ic_shuffle_black_36dp_active : R.drawable.ic_shuffle_grey600_36dp);

        // All broadcast PendingIntents here share request code 100 and flags 0; the platform tells
        // them apart by their Intent's action, so each button gets its own, while the play button
        // and the fallback artwork click, having the same action, resolve to one PendingIntent.
        Intent shuffleIntent = new Intent(context, MusicIntentReceiver.class);
        shuffleIntent.setAction(packageName + ".action.SHUFFLE");
        PendingIntent pendingShuffleIntent = PendingIntent.getBroadcast(context, 100, shuffleIntent, 0);
        views.setOnClickPendingIntent(R.id.cb_shuffle, pendingShuffleIntent);

        Intent repeatIntent = new Intent(context, MusicIntentReceiver.class);
        repeatIntent.setAction(packageName + ".action.REPEAT");
        PendingIntent pendingRepeatIntent = PendingIntent.getBroadcast(context, 100, repeatIntent, 0);
        views.setOnClickPendingIntent(R.id.cb_repeat, pendingRepeatIntent);

        // Toggle play/pause
        Intent intent = new Intent(context, MusicIntentReceiver.class);
        intent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent, 0);
        views.setOnClickPendingIntent(R.id.btn_play, pendingIntent);

        Intent nextIntent = new Intent(context, MusicIntentReceiver.class);
        nextIntent.setAction(packageName + ".action.NEXT");
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 100, nextIntent, 0);
        views.setOnClickPendingIntent(R.id.btn_next, pendingNextIntent);

        Intent prevIntent = new Intent(context, MusicIntentReceiver.class);
        prevIntent.setAction(packageName + ".action.PREVIOUS");
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(context, 100, prevIntent, 0);
        views.setOnClickPendingIntent(R.id.btn_prev, pendingPrevIntent);

        PendingIntent pendingImgIntent;
        // The artwork opens the player screen only when both the player's track list and the
        // library's theme list are non-empty; otherwise a tap on it acts as a second play/pause
        // toggle.
        final ArrayList<TrackObject> tracks = PlayerManager.getInstance().getTracks();
        final ArrayList<ThemeObject> themes = MusicLibrary.getInstance().getThemes();
        if (tracks != null && tracks.size() > 0 && themes != null && themes.size() > 0)
        {
            Intent imgIntent = new Intent(context, MusicPlayerActivity.class);
            if (track != null)
            {
                imgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 102 with flags 0 makes this activity PendingIntent match any earlier
            // one built for the same Intent.
            pendingImgIntent = PendingIntent.getActivity(context, 102, imgIntent, 0);
        }
        else
        {
            Intent imgIntent = new Intent(context, MusicIntentReceiver.class);
            imgIntent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
            pendingImgIntent = PendingIntent.getBroadcast(context, 100, imgIntent, 0);
        }
        views.setOnClickPendingIntent(R.id.img_play, pendingImgIntent);

        // While loading, the three transport buttons hide and the progress bar shows; INVISIBLE
        // rather than GONE keeps their layout space so nothing shifts.
        views.setViewVisibility(R.id.btn_play, isLoading ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.btn_next, isLoading ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.btn_prev, isLoading ? View.INVISIBLE : View.VISIBLE);

        views.setViewVisibility(R.id.progressBar1, isLoading ? View.VISIBLE : View.INVISIBLE);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void updateRepeatButton(Context context, RemoteViews views)
    {
        // Mode 0 shows the inactive repeat icon, 1 the active repeat-one icon and 2 the active
        // repeat-all icon; any other value sets nothing, leaving the layout's default image.
        int repeatMode = SettingsPrefs.getRepeatMode(context);
        if (repeatMode == 0)
            views.setImageViewResource(R.id.cb_repeat, R.drawable.ic_repeat_all_grey600_36dp);
        else if (repeatMode == 1)
            views.setImageViewResource(R.id.cb_repeat, R.drawable.ic_repeat_one_black_36dp_active);
        else if (repeatMode == 2)
            views.setImageViewResource(R.id.cb_repeat, R.drawable.ic_repeat_all_grey600_36dp_active);
    }

    /**
     * These lifecycle hooks only call through to AppWidgetProvider; the class keeps no per-widget
     * state to set up or clear.
     */
    @Override public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }
}
