/*
 * Shows the video albums from the activity's data manager in a two-column grid, and on an album
 * tap swaps the grid for a list of that album's videos with a back button. The back button's
 * visibility records which of the two views is showing: showAlbumVideos makes it visible and
 * backToAlbums tests and hides it. Albums load only once, guarded by the data-loaded flag. Tapping
 * a video stops the player service and opens VideoPlayerActivity on a copy of the list, and
 * favorite toggles go through the data manager before the row and the parent fragment are
 * refreshed.
 */
package com.cyvevex.colorplayer.fragment;

import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.VideoPlayerActivity;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.MenuResources;
import unnamed.VideoAlbum;
import unnamed.VideoGroupAdapter;
import unnamed.VideoListAdapter;
import unnamed.VideoObject;

public class FragmentVideoAlbum extends DBFragment implements MenuResources {

    public static final String TAG = FragmentVideoAlbum.class.getSimpleName();

    private MainActivity mainActivity;
    private GridView gridAlbum;
    private ListView listVideos;

    /**
     * Kept so backToAlbums can decide between showing the grid and showing the empty text.
     */
    private ArrayList<VideoAlbum> albumList;
    private VideoGroupAdapter albumAdapter;
    private VideoListAdapter videoAdapter;
    private TextView tvNoResult;
    private FloatingActionButton btnBack;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_video, container, false);
    }

    @Override
    public void initViews() {
        mainActivity = (MainActivity) getActivity();
        gridAlbum = (GridView) rootView.findViewById(R.id.grid_album);
        listVideos = (ListView) rootView.findViewById(R.id.list_videos);

        if (mainActivity.theme != null) {

            listVideos.setDivider(new ColorDrawable(mainActivity.theme.getDividerColor()));
            listVideos.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));
        }

        btnBack = (FloatingActionButton) rootView.findViewById(R.id.btn_back);
        if (mainActivity.theme != null) {

            listVideos.setDivider(new ColorDrawable(mainActivity.theme.getDividerColor()));
            listVideos.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));

            // The back icon is tinted with the theme's float text color only when a theme is set;
            // otherwise the button keeps its layout icon.
            Drawable backDrawable = mainActivity.getResources().getDrawable(R.drawable.ic_replay_white_36dp);
            backDrawable.setColorFilter(mainActivity.theme.getTxtFloatColor(), Mode.SRC_ATOP);
            btnBack.setImageDrawable(backDrawable);
        }
        btnBack.setColorNormal(mainActivity.accentColor);
        btnBack.setColorPressed(mainActivity.accentColor);
        btnBack.setColorRipple(mainActivity.getResources().getColor(R.color.db_ripple_material_dark));
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToAlbums();
            }
        });

        tvNoResult = (TextView) rootView.findViewById(R.id.tv_no_result);
        tvNoResult.setTypeface(mainActivity.fontRegular);
        tvNoResult.setTextColor(mainActivity.textHeadlineColor);
        // When isFirstInList is false, the albums appear only after startLoadData is called from
        // elsewhere.
        if (isFirstInList()) {
            startLoadData();
        }
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // The flag is set before loading, so a group with no albums is still marked loaded and
        // later calls do nothing.
        if (!isDataLoaded() && mainActivity != null) {
            setDataLoaded(true);

            // Albums are read synchronously on the calling thread.
            ArrayList<VideoAlbum> albums = mainActivity.dataManager.getVideoAlbums();
            setAlbums(albums);

        }
    }

    private void showAlbumVideos(VideoAlbum albumVideo) {
        mainActivity.logSelectContent("GoToKind", "VideoAlbum");
        btnBack.setVisibility(View.VISIBLE);
        gridAlbum.setVisibility(View.GONE);
        // The shared empty text is switched to the no-video message here and back to the no-album
        // message in backToAlbums.
        tvNoResult.setText(R.string.info_no_video);
        setVideos(albumVideo.getVideos());
    }

    public boolean backToAlbums() {
        boolean isHandle = false;
        // Acts only when the video list is showing, and returns true so the caller can tell the
        // back step was consumed; on the album grid it returns false and changes nothing.
        if (btnBack != null && btnBack.getVisibility() == View.VISIBLE) {
            listVideos.setVisibility(View.GONE);
            tvNoResult.setText(R.string.info_no_album);
            btnBack.setVisibility(View.GONE);
            tvNoResult.setVisibility(albumList == null || albumList.size() <= 0 ? View.VISIBLE : View.GONE);
            gridAlbum.setVisibility(albumList == null || albumList.size() <= 0 ? View.GONE : View.VISIBLE);
            isHandle = true;
        }
        return isHandle;
    }

    private void setAlbums(ArrayList<VideoAlbum> albums) {
        // The old adapter is detached first, so an empty result leaves no stale albums in the
        // grid.
        gridAlbum.setAdapter(null);
        albumList = albums;
        if (albumList != null && albumList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
            int numColumn = 2;
            int padding = mainActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
            // Two columns share the screen width minus three paddings (both sides and the gap),
            // e.g. (1080 - 3 × 24) / 2 = 504 pixels per cell.
            int cellWidth = (mainActivity.getScreenWidth() - (numColumn + 1) * padding) / numColumn;
            albumAdapter = new VideoGroupAdapter(mainActivity, albums, mainActivity.fontBold, mainActivity.fontRegular, cellWidth);
            gridAlbum.setAdapter(albumAdapter);
            albumAdapter.setListener(new VideoGroupAdapter.Listener() {

                @Override
                public void onGroupClick(VideoAlbum albumVideo) {
                    showAlbumVideos(albumVideo);
                }
            });
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list for one album and toggles the empty text and the list as opposites; an
     * empty or null album shows only the no-video text.
     */
    private void setVideos(final ArrayList<VideoObject> videos) {
        listVideos.setAdapter(null);
        tvNoResult.setVisibility(videos == null || videos.size() <= 0 ? View.VISIBLE : View.GONE);
        listVideos.setVisibility(videos == null || videos.size() <= 0 ? View.GONE : View.VISIBLE);
        if (videos != null && videos.size() > 0) {
            videoAdapter = new VideoListAdapter(mainActivity, videos, mainActivity.fontBold, mainActivity.fontRegular);
            listVideos.setAdapter(videoAdapter);
            videoAdapter.setListener(new VideoListAdapter.Listener() {

                @Override
                public void onItemClick(VideoObject video) {
                    // The player service is stopped before the video player opens; it gets the
                    // tapped index and a copy of this album's videos as its queue.
                    mainActivity.sendServiceAction(".action.STOP");
                    Intent intent = new Intent(mainActivity, VideoPlayerActivity.class);
                    // indexOf returns the first equal element, so with duplicate entries the
                    // player starts at the first one.
                    intent.putExtra("index", videos.indexOf(video));
                    mainActivity.dataManager.setVideoQueue((ArrayList<VideoObject>) videos.clone());
                    mainActivity.startActivity(intent);
                }

                @Override
                public void onFavoriteClick(final VideoObject video) {
                    // isSelected serves as the favorite flag: a favorite is removed by id,
                    // otherwise the video is added, and the row changes only when the data manager
                    // calls back.
                    if (video.isSelected()) {
                        mainActivity.dataManager.removeVideo(mainActivity, video.getId(), new Callback() {

                            @Override
                            public void onAction() {
                                setVideoFavorite(video, false);
                            }
                        });
                    } else {
                        mainActivity.dataManager.addVideo(mainActivity, video, new Callback() {

                            @Override
                            public void onAction() {
                                setVideoFavorite(video, true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Updates the video's own flag and the data manager's favorite state, then refreshes the
     * parent only when it is a FragmentAllVideoData.
     */
    private void setVideoFavorite(VideoObject video, boolean isFavorite) {
        video.setSelected(isFavorite);
        mainActivity.dataManager.setItemFavorite(video, isFavorite);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof FragmentAllVideoData) {
            ((FragmentAllVideoData) parentFragment).refreshData();
        }
    }

}
