/*
 * Shows the playing track's disc, title, artist and favorite state, alongside a banner ad and
 * share, favorite and add-to-playlist buttons. updateTrackInfo reads PlayerManager's current track
 * and fills the texts. While imageLoadPending is set, it also loads artwork and starts a
 * RotateAnimation that spins the disc over the track's duration. The paused, animationOffset and
 * imageLoadPending fields are shared by updateTrackInfo, startRotation, resumeAnimation,
 * pauseAnimation and notifyData, and the animation reads paused on every frame. updateControls
 * swaps the disc and the ad depending on play state and network.
 */
package com.cyvevex.colorplayer.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.cyvevex.colorplayer.MusicPlayerActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.MaterialDesignIconView;

import unnamed.Callback;
import unnamed.CircleImageOptions;
import unnamed.ImageLoader;
import unnamed.MenuResources;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;

public class FragmentPlayerListenMusic extends DBFragment implements View.OnClickListener, MenuResources {
    public static final String TAG = FragmentPlayerListenMusic.class.getSimpleName();

    private MusicPlayerActivity activity;
    private ImageView discImage;
    private RelativeLayout discLayout;
    private RotateAnimation rotateAnimation;
    private MaterialDesignIconView shareIcon;
    private MaterialDesignIconView favoriteIcon;
    private TextView titleText, artistText;
    private CircleImageOptions circleOptions;

    /**
     * Elapsed animation time in ms, captured at the first paused frame. 0 means not yet captured,
     * and the frame loop then captures it again.
     */
    private long animationOffset = 0;
    /**
     * Read on every animation frame; while it is true the disc holds its angle.
     */
    private boolean paused;
    /**
     * True until artwork loading has started together with a rotation. While it is false,
     * updateTrackInfo only adjusts the pause state.
     */
    private boolean imageLoadPending;

    @Override
    public View onCreateRootView(LayoutInflater lInflater, ViewGroup viewgroup, Bundle bundle) {
        return lInflater.inflate(R.layout.fragment_player_listen_music, viewgroup, false);
    }

    @Override
    public void initViews() {
        activity = (MusicPlayerActivity) getActivity();
        discImage = (ImageView) rootView.findViewById(R.id.img_track);
        discLayout = (RelativeLayout) rootView.findViewById(R.id.layout_disk);
        titleText = (TextView) rootView.findViewById(R.id.tv_current_song);
        artistText = (TextView) rootView.findViewById(R.id.tv_current_singer);
        titleText.setTypeface(activity.fontBold);
        titleText.setTextColor(activity.textHeadlineColor);
        artistText.setTypeface(activity.fontRegular);
        artistText.setTextColor(activity.textBodyColor);
        // The banner uses the medium rectangle size, and reloadAds repeats this call.
        setUpBanner(activity, AdSize.MEDIUM_RECTANGLE);
        circleOptions = new CircleImageOptions(activity);
        favoriteIcon = (MaterialDesignIconView) rootView.findViewById(R.id.icon_favorite);
        favoriteIcon.setOnClickListener(this);
        rootView.findViewById(R.id.icon_add_playlist).setOnClickListener(this);
        favoriteIcon.setTextColor(activity.textHeadlineColor);
        activity.tintViewById(R.id.icon_add_playlist, activity.textHeadlineColor,
                R.drawable.ic_playlist_white_48dp, false);
        // Set so that the first updateTrackInfo loads the artwork.
        imageLoadPending = true;
        shareIcon = (MaterialDesignIconView) rootView.findViewById(R.id.icon_share);
        shareIcon.setOnClickListener(this);
        shareIcon.setTextColor(activity.textHeadlineColor);
        // Only the first page loads at once; the others wait for a later startLoadData.
        if (isFirstInList()) {
            startLoadData();
        }
    }


    @Override
    public void startLoadData() {
        super.startLoadData();
        if (activity != null && !isDataLoaded()) {
            setDataLoaded(true);
            // Passing false makes visibility follow updateControls instead of forcing the disc
            // visible.
            updateTrackInfo(false);
        }
    }

    @Override
    public void reloadAds() {
        super.reloadAds();
        if (activity != null) {
            setUpBanner(activity, AdSize.MEDIUM_RECTANGLE);
        }
    }

    @Override
    public void updateControls() {
        // Premium users skip this, so the disc and the ad keep whatever visibility they already
        // had.
        if (activity != null&&!SettingsPrefs.isPremium(activity)) {
            boolean isPlaying = PlayerManager.getInstance().isPlaying();
            if (adLayout != null && adLayout.getChildCount() > 0) {
                // An ad layout that holds a loaded child is hidden while music plays and shown
                // otherwise.
                adLayout.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }
            if (discLayout != null) {
                // Example: online, not playing, with an ad loaded, the disc goes INVISIBLE and
                // keeps its layout space while the ad shows. Offline, playing, or with no ad, the
                // disc is VISIBLE.
                if (!NetworkUtils.isOnline(activity) || isPlaying || adLayout.getChildCount() <= 0) {
                    discLayout.setVisibility(View.VISIBLE);
                }
                else {
                    discLayout.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    @Override
    public void showDisc() {
        // Forces the disc visible whatever the ad state is.
        super.showDisc();
        if (discLayout != null) {
            discLayout.setVisibility(View.VISIBLE);
        }
    }


    public void resumeAnimation() {
        // Both methods only flag an artwork reload and set the pause state. The next
        // updateTrackInfo acts on the flag, and a running animation reads paused on its next
        // frame.
        imageLoadPending = true;
        paused = false;
    }

    public void pauseAnimation() {
        imageLoadPending = true;
        paused = true;
    }

    /**
     * When showDisc is true the disc is forced visible and the spin continues. When it is false,
     * updateControls runs, and with no reload pending the disc is paused.
     */
    public void updateTrackInfo(boolean showDisc) {
        if (activity != null) {
            if (showDisc) {
                showDisc();
            }
            else {
                updateControls();
            }
            TrackObject track = PlayerManager.getInstance().getCurrentTrack();
            if (track != null) {
                // Favorite state is the dataManager's hasTrack answer for the constant 1 and this
                // track's id.
                boolean isFavorite = activity.dataManager.hasTrack(1, track.getId());
                favoriteIcon.setText(Html.fromHtml(activity.getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));
                // TextViews must be selected for marquee scrolling to run.
                artistText.setSelected(true);
                titleText.setSelected(true);
                titleText.setText(String.format(activity.getString(R.string.format_current_song), track.getTitle()));
                artistText.setText(String.format(activity.getString(R.string.format_current_singer), track.getArtist()));
                String artistName = track.getArtist();
                // An empty artist, or the literal "<unknown>" in any case, shows the localized
                // unknown title instead.
                if (TextUtils.isEmpty(artistName) || artistName.equalsIgnoreCase("<unknown>")) {
                    artistText.setText(String.format(activity.getString(R.string.format_current_singer), activity.getString(R.string.title_unknown)));
                }
                else {
                    artistText.setText(String.format(activity.getString(R.string.format_current_singer), track.getArtist()));
                }
                // Artwork and rotation are redone only when a reload is pending, so repeated
                // updates for the same track do not restart the spin.
                if (imageLoadPending) {
                    // For URL artwork the flag clears only when a positive duration lets the
                    // rotation start; with duration 0 the next update tries again.
                    if (!TextUtils.isEmpty(track.getArtWork())) {
                        loadArtwork();
                        long duration = track.getDuration();
                        if (duration > 0) {
                            imageLoadPending = false;
                            startRotation(duration);
                        }
                    }
                    else {
                        Uri uri = track.getURI();
                        // Embedded artwork is tried once per track. A failure is stored on the
                        // track, and later updates show the default disc instead.
                        if (uri != null && !track.isLoadImgFail()) {
                            imageLoadPending = false;
                            // The boolean from loadEmbeddedArtwork is stored inverted, as the
                            // failure flag.
                            track.setIsLoadImgFail(!ImageLoader.loadEmbeddedArtwork(activity, discImage, uri, circleOptions,
                                    R.drawable.ic_disk));
                            long duration = track.getDuration();
                            if (duration > 0) {
                                startRotation(duration);
                            }
                        }
                        else {
                            // With no usable artwork the default disc is shown. imageLoadPending
                            // stays true, so a later update retries.
                            discImage.setImageResource(R.drawable.ic_disk);
                        }
                    }

                }
                else {
                    // Example: showDisc false sets paused true and animationOffset 0, so the next
                    // frame captures the elapsed time and freezes the disc. showDisc true lets the
                    // spin continue.
                    paused = !showDisc;
                    if (paused) {
                        animationOffset = 0;
                    }
                }
            }
        }
    }

    private void startRotation(long duration) {
        // The previous rotation is cleared first, so the old one stops driving the image.
        if (rotateAnimation != null) {
            discImage.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        // The angle is whole 30-second spans of the track times 360, truncated before multiplying.
        // For example, 200000 ms gives 6.67, then 6, then 2160 degrees: one turn about every 33.3
        // s. Under 30000 ms the angle is 0 and the disc does not turn.
        float rotateDegree = (int) ((duration) / 30000f) * (float) 360;
        int currentPosition = 0;
        try {
            // Playback position and state are read from the MediaPlayer. Any failure leaves the
            // position at 0 and paused as it was.
            MediaPlayer mediaPlayer = PlayerManager.getInstance().getMediaPlayer();
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                paused = !mediaPlayer.isPlaying();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final int startPosition = currentPosition;
        // A new rotation captures its own elapsed time when paused.
        animationOffset = 0;
        rotateAnimation = new RotateAnimation(0, rotateDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
            private boolean startTimeSet;

            @Override
            public boolean getTransformation(long currentTime,
                    Transformation outTransformation) {
                // On the first frame the start time is moved back by the playback position. A
                // track 45000 ms in therefore starts 45000 ms into the spin instead of at angle 0.
                if (!startTimeSet) {
                    startTimeSet = true;
                    setStartTime(currentTime - startPosition);
                }
                // While paused, the start time is pushed forward each frame so the elapsed time
                // stays at the captured offset. Example: an offset of 10000 sets start to 40000 at
                // time 50000 and to 41000 at time 51000, so the angle holds.
                if (paused && animationOffset == 0) {
                    animationOffset = currentTime - getStartTime();
                }
                if (paused) {
                    setStartTime(currentTime - animationOffset);
                }
                else {
                    // Cleared while turning, so the next pause captures the elapsed time afresh.
                    animationOffset = 0;
                }
                return super.getTransformation(currentTime, outTransformation);
            }
        };
        // The duration is the track length in ms, while the start time was shifted by the playback
        // position in ms, so the angle tracks playing time.
        rotateAnimation.setDuration(duration);
        discImage.startAnimation(rotateAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so the animation does not outlive the fragment.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons act on the track playing at click time, and do nothing when there is
        // none.
        final TrackObject track = PlayerManager.getInstance().getCurrentTrack();
        switch (v.getId()) {
            case R.id.icon_share:
                if (track != null) {
                    activity.shareTrack(track);
                }
                break;
            case R.id.icon_favorite:
                if (track != null) {
                    // Toggles favorite state: the current state comes from dataManager, then the
                    // matching remove or add runs.
                    boolean isFavorite = activity.dataManager.hasTrack(1, track.getId());
                    if (isFavorite) {
                        activity.dataManager.removeTrackFromList(activity, track, 1, new Callback() {
                            @Override
                            public void onAction() {
                                // The icon update and broadcast are posted to the UI thread,
                                // whichever thread calls onAction.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteIcon.setText(Html.fromHtml(getString(R.string.icon_heart_outline)));
                                        // Removal broadcasts the track id, as the track list page
                                        // does.
                                        activity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE",
                                                String.valueOf(track.getId()));
                                    }
                                });
                            }
                        });
                    }
                    else {
                        activity.addTrackToFavorites(track, new Callback() {
                            @Override
                            public void onAction() {
                                // Adding sends only the action, without the id.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteIcon.setText(Html.fromHtml(getString(R.string.icon_heart)));
                                        activity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            case R.id.icon_add_playlist:
                if (track != null) {
                    // The add-to-playlist action is sent only when the picker's callback runs.
                    activity.showPlaylistPicker(track, new Callback() {
                        @Override
                        public void onAction() {
                            activity.sendPlayerAction(".action.ACTION_ADD_TO_PLAYLIST");
                        }
                    });
                }
                break;
        }

    }

    @Override
    public void notifyData() {
        super.notifyData();
        // favoriteIcon is null before initViews, which leaves only the base class call.
        if (favoriteIcon != null) {
            TrackObject track = PlayerManager.getInstance().getCurrentTrack();
            if (track != null) {
                boolean isFavorite = activity.dataManager.hasTrack(1, track.getId());
                favoriteIcon.setText(Html.fromHtml(getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));
            }
            // Also flags an artwork reload and unpauses; the next updateTrackInfo acts on this.
            resumeAnimation();
        }
    }


    /**
     * Makes the same artwork choice as updateTrackInfo, but starts no rotation and leaves
     * imageLoadPending alone. It uses the URL first, then embedded artwork unless that failed
     * before, and otherwise the default disc.
     */
    public void loadArtwork() {
        if (discImage != null) {
            TrackObject track = PlayerManager.getInstance().getCurrentTrack();
            if (track != null) {
                String imageUrl = track.getArtWork();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.loadImage(activity, discImage, imageUrl, circleOptions,
                            R.drawable.ic_disk);
                }
                else {
                    Uri uri = track.getURI();
                    if (uri != null && !track.isLoadImgFail()) {
                        track.setIsLoadImgFail(!ImageLoader.loadEmbeddedArtwork(activity, discImage, uri, circleOptions,
                                R.drawable.ic_disk));
                    }
                    else {
                        discImage.setImageResource(R.drawable.ic_disk);
                    }
                }
            }
        }
    }
}
