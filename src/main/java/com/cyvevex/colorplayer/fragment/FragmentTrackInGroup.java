/*
 * Shows the tracks of the group currently chosen in the activity's data manager (an album, folder
 * or music group) in a parallax list under a header with a track count, artwork and play and sort
 * buttons. initViews builds the header and then calls startLoadData, which reads the group on a
 * worker thread and posts setTracks to the UI thread. setTracks binds a TrackAdapter to
 * trackObjects, and both sortTracks and refreshData rely on that adapter sharing the list. Header
 * buttons, the sort dialog and adapter callbacks lead to playback through PlayerManager and the
 * activity, or to favorite actions sent through the activity.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.AlbumObject;
import com.cyvevex.colorplayer.model.FolderObject;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.MaterialDesignIconView;

import java.util.ArrayList;
import java.util.Random;

import unnamed.CircleImageOptions;
import unnamed.ImageLoader;
import unnamed.ObjectListAdapter;
import unnamed.PlayerManager;
import unnamed.MenuResources;
import unnamed.ThreadManager;
import unnamed.TrackActionListener;
import unnamed.TrackAdapter;

public class FragmentTrackInGroup extends DBFragment implements OnClickListener, MenuResources, TrackActionListener {

    public static final String TAG = FragmentTrackInGroup.class.getSimpleName();

    private MainActivity mainActivity;
    private TextView tvNoResult;
    private ObjectListAdapter adapter;
    private ParallaxListView listTracks;
    /**
     * The same list object the TrackAdapter displays, so reordering it and notifying the adapter
     * reorders the screen; null when the group has no tracks.
     */
    private ArrayList<TrackObject> trackObjects;
    private RelativeLayout headerView;
    private TextView tvNumberSong;
    private ImageView imgPlaylist, imgBg;
    /**
     * Written on the loader's worker thread and read on the UI thread by getGroupSection; stays
     * null until a load finds a current group.
     */
    private Object groupObject;

    /**
     * Picks the starting track for playAllTracks; cleared in onDestroy.
     */
    private Random random = new Random();

    private CircleImageOptions imageOptions;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_in_group, container, false);
    }

    @Override
    public void initViews() {
        mainActivity = (MainActivity) getActivity();
        listTracks = (ParallaxListView) rootView.findViewById(R.id.list_tracks);
        if (mainActivity.theme != null) {

            listTracks.setDivider(new ColorDrawable(mainActivity.theme.getDividerColor()));
            listTracks.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));
        }
        tvNoResult = (TextView) rootView.findViewById(R.id.tv_no_result);
        tvNoResult.setTypeface(mainActivity.fontRegular);
        tvNoResult.setTextColor(mainActivity.textHeadlineColor);

        // The header must exist before loading, because setTracks attaches headerView as the
        // parallax header and updateHeader fills in its views.
        initHeaderView();
        startLoadData();

    }

    private void initHeaderView() {
        headerView = (RelativeLayout) LayoutInflater.from(mainActivity).inflate(R.layout.item_header_detail_playlist, null);
        tvNumberSong = (TextView) headerView.findViewById(R.id.tv_number_song);
        tvNumberSong.setTypeface(mainActivity.fontRegular);
        tvNumberSong.setTextColor(mainActivity.accentColor);

        imgPlaylist = (ImageView) headerView.findViewById(R.id.img_playlist);
        imgBg = (ImageView) headerView.findViewById(R.id.img_bg);
        FloatingActionButton fbPlay = (FloatingActionButton) headerView.findViewById(R.id.fb_play);
        MaterialDesignIconView btnPlay = (MaterialDesignIconView) headerView.findViewById(R.id.btn_play);

        fbPlay.setOnClickListener(this);
        fbPlay.setColorNormal(mainActivity.accentColor);
        fbPlay.setColorPressed(mainActivity.accentColor);
        FloatingActionButton fbSortBy = (FloatingActionButton) headerView.findViewById(R.id.fb_sortby);
        MaterialDesignIconView btnSortBy = (MaterialDesignIconView) headerView.findViewById(R.id.btn_sortby);
        fbSortBy.setOnClickListener(this);
        fbSortBy.setColorNormal(mainActivity.accentColor);
        fbSortBy.setColorPressed(mainActivity.accentColor);

        imageOptions = new CircleImageOptions(mainActivity);
        if (mainActivity.theme != null) {

            btnPlay.setTextColor(mainActivity.theme.getTxtFloatColor());
            btnSortBy.setTextColor(mainActivity.theme.getTxtFloatColor());
        }

    }

    @Override
    public void startLoadData() {

        if (mainActivity != null) {
            // The group lookup and list copy run on the primary executor, and only setTracks is
            // posted back to the UI thread because it touches views.
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    groupObject = mainActivity.dataManager.getCurrentGroupObject();
                    // With no current group nothing is posted, so the list and empty text keep
                    // their layout defaults.
                    if (groupObject != null) {
                        ArrayList<TrackObject> groupTracks = null;
                        if (groupObject instanceof AlbumObject) {
                            AlbumObject album = (AlbumObject) groupObject;
                            groupTracks = album.getListTrackObjects();
                        } else if (groupObject instanceof FolderObject) {
                            FolderObject folder = (FolderObject) groupObject;
                            groupTracks = folder.getListTrackObjects();
                        } else if (groupObject instanceof MusicGroupObject) {
                            MusicGroupObject artist = (MusicGroupObject) groupObject;
                            groupTracks = artist.getListTrackObjects();
                        }
                        // A shallow copy keeps the group's own list from being reordered by
                        // sortTracks; an empty list becomes null, so setTracks sees one empty
                        // case, e.g. a folder with 0 tracks shows only the empty text.
                        final ArrayList<TrackObject> tracks = groupTracks != null && groupTracks.size() > 0 ? (ArrayList<TrackObject>) groupTracks.clone() : null;

                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTracks(tracks);
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        random = null;
    }

    /**
     * Stores the list the adapter will share, then chooses between the empty text and a list with
     * header and a fresh adapter wired to this fragment's track callbacks.
     */
    private void setTracks(ArrayList<TrackObject> tracks) {
        trackObjects = tracks;
        tvNoResult.setVisibility(tracks == null || tracks.size() <= 0 ? View.VISIBLE : View.GONE);
        if (tracks != null && tracks.size() > 0) {
            updateHeader();
            listTracks.setVisibility(View.VISIBLE);
            TrackAdapter trackAdapter = new TrackAdapter(mainActivity, tracks, mainActivity.fontBold, mainActivity.fontRegular);
            // The header is attached only when tracks exist; for an empty group the whole list,
            // header included, is hidden.
            listTracks.setParallaxView(headerView);
            listTracks.setAdapter(trackAdapter);

            trackAdapter.setOnTrackListener(this);
            adapter = trackAdapter;
        } else {
            listTracks.setVisibility(View.GONE);
        }
    }

    public void updateHeader() {

        // Returns quietly if called before initHeaderView has created the header views.
        if (mainActivity == null || tvNumberSong == null || imgBg == null || imgPlaylist == null)
            return;
        // Passes the singular and plural format resources together with the track count.
        mainActivity.setPluralText(R.string.format_number_music, R.string.format_number_musics, trackObjects != null ? trackObjects.size() : 0, tvNumberSong);
        TrackObject firstTrack = trackObjects.get(0);
        String artWork = firstTrack.getArtWork();
        // Artwork is chosen in order: the first track's artwork path, then art embedded in its
        // file, then the default drawables.
        if (!TextUtils.isEmpty(artWork)) {
            ImageLoader.loadImage(mainActivity, imgPlaylist, artWork, imageOptions, R.drawable.ic_circle_music_default);

            ImageLoader.loadImage(mainActivity, imgBg, artWork, mainActivity.coverHeaderOptions, R.drawable.music_header_bg);
        } else {

            Uri uri = firstTrack.getURI();
            // A track whose embedded art failed before skips straight to the defaults, so the
            // lookup isn't repeated each time the header is filled.
            if (uri != null && !firstTrack.isLoadImgFail()) {
                boolean loadImgFail = !ImageLoader.loadEmbeddedArtwork(mainActivity, imgPlaylist, uri, imageOptions, R.drawable.ic_circle_music_default);
                // Only the circular image's result is recorded; the result of the background image
                // load is ignored.
                firstTrack.setIsLoadImgFail(loadImgFail);

                ImageLoader.loadEmbeddedArtwork(mainActivity, imgBg, uri, mainActivity.coverHeaderOptions, R.drawable.music_header_bg);
            } else {
                ImageLoader.loadImageResource(mainActivity, imgPlaylist, R.drawable.ic_circle_music_default, imageOptions);
                ImageLoader.loadImageResource(mainActivity, imgBg, R.drawable.music_header_bg, mainActivity.coverHeaderOptions);
            }

        }

    }


    /**
     * Only notifies the existing adapter without rebuilding it, so it shows in-place changes to
     * trackObjects such as a sort, then asks the activity to refresh its home counts.
     */
    @Override
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (tvNoResult != null) {
            tvNoResult.setVisibility(trackObjects == null || trackObjects.size() <= 0 ? View.VISIBLE : View.GONE);
        }
        mainActivity.refreshHomeCounts();
    }

    @Override
    public void onClick(View v) {
        // Both header buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.fb_sortby:
                showSortDialog();
                break;
            case R.id.fb_play:
                playAllTracks();
                break;
        }
    }

    public void showSortDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mainActivity);
        // A value of 0 is taken as no dark color, and the dialog keeps its default background.
        if (mainActivity.mainColorDark != 0) {
            builder.backgroundColor(mainActivity.mainColorDark);
        }
        builder.title(R.string.title_sort);
        builder.titleColor(mainActivity.textHeadlineColor);
        builder.items(R.array.list_sort);
        builder.itemsColor(mainActivity.textBodyColor);
        builder.negativeColor(mainActivity.accentColor);
        builder.negativeText(R.string.title_cancel);
        builder.cancelable(true);
        builder.typeface(mainActivity.fontRegular, mainActivity.fontRegular);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                // which is the position of the tapped entry in R.array.list_sort and is passed on
                // unchanged as the sort key.
                sortTracks(which);
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    public void sortTracks(final int sortBy) {
        mainActivity.showLoading();
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            // Stays false when the list has fewer than two tracks or the data manager reports no
            // sort, so the UI step only hides the dialog.
            public boolean sorted;

            @Override
            public void run() {
                // For example, a group with one track skips the sort entirely.
                if (trackObjects != null && trackObjects.size() >= 2) {
                    sorted = mainActivity.dataManager.sortTracks(trackObjects, sortBy);
                }
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.hideProgressDialog();
                        if (sorted) {
                            refreshData();
                            // The scroll to the top is posted 100 ms later so it runs after the
                            // list has handled the change notification.
                            listTracks.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listTracks.setSelection(0);
                                }
                            }, 100);
                        }

                    }
                });

            }
        });
    }

    private void playAllTracks() {
        if (trackObjects != null && trackObjects.size() > 0) {
            int count = trackObjects.size();
            // nextInt(count) gives 0 to count-1, e.g. 0 to 9 for 10 tracks, so play starts at a
            // random track.
            int randomIndex = random.nextInt(count);
            // The player gets its own copy, so a later sort here doesn't reorder the queue in
            // playback.
            PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) trackObjects.clone());
            mainActivity.onTrackChanged(trackObjects.get(randomIndex), true);
        }
    }

    // Sets the title for the group type and returns the drawer section that type belongs to
    public int getGroupSection() {
        if (groupObject != null) {
            if (groupObject instanceof AlbumObject) {
                mainActivity.setActionBarTitleById(R.string.title_album);
                return 5;
            } else if (groupObject instanceof FolderObject) {
                mainActivity.setActionBarTitleById(R.string.title_folder);
                return 7;
            } else if (groupObject instanceof MusicGroupObject) {
                mainActivity.setActionBarTitleById(R.string.title_artist);
                return 4;
            }
        }
        // Used when no group has loaded yet or its type is none of the three above; the title is
        // then left unchanged.
        return 1;
    }

    @Override
    public void onTrackSelected(TrackObject trackObject) {

        // A tap starts playback only when the player is not loading a track; otherwise the tap
        // does nothing here. The queue is a copy of the adapter's current order.
        if (!PlayerManager.getInstance().isLoading()) {
            PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) adapter.getItems().clone());
            mainActivity.onTrackChanged(trackObject, true);

        }
    }

    @Override
    public void onTrackToggled(TrackObject trackObject, boolean isFavorite) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Adding sends an action with no track id, while removing sends a broadcast carrying the
        // track id as a string.
        if (mainActivity != null) {
            if (isFavorite) {
                mainActivity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
            } else {
                mainActivity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", String.valueOf(trackObject.getId()));
            }

        }

    }

    @Override
    public void onTrackMenuClick(View menuView, TrackObject trackObject) {
        // Passes this fragment and the whole track list along with the tapped track.
        mainActivity.showTrackOptions(menuView, FragmentTrackInGroup.this, trackObject, trackObjects);

    }

}
