/*
 * One tab of the video lists: all videos for type 7, favorite videos for type 8, where only type 8
 * allows dragging. Data loads once, through startLoadData, either at initViews when the tab is
 * first in its list or when the parent asks. notifyData reloads only after that first load.
 * Tapping a video stops music, stores a copy of the list as the video queue, and opens
 * VideoPlayerActivity. The favorite button adds or removes the video through dataManager, and once
 * that finishes the parent fragment is told to refresh.
 */
package com.cyvevex.colorplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.VideoPlayerActivity;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.VideoDragAdapter;
import unnamed.VideoObject;

/**
 * The video list of one tab of FragmentAllVideoData: all videos (type 7) or the favorite videos
 * (type 8), which can be reordered by dragging.
 */
public class FragmentAbstractVideo extends DBFragment {

    private MainActivity activity;
    private int type;
    private DragListView dragListView;
    private TextView noResultView;
    private ArrayList<VideoObject> videos;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_drag_drop, container, false);
    }

    @Override
    public void readArguments() {
        super.readArguments();
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setText(R.string.info_no_video);
        noResultView.setTypeface(activity.fontRegular);
        noResultView.setTextColor(activity.textHeadlineColor);
        dragListView = (DragListView) rootView.findViewById(R.id.list_tracks);
        dragListView.setLayoutManager(new LinearLayoutManager(activity));
        // Only the favorites tab can be reordered.
        dragListView.setDragEnabled(type == 8);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    // The moved item is taken out and put back at its new position, so the other
                    // items shift by one. The whole list is then saved.
                    videos.add(toPosition, videos.remove(fromPosition));
                    activity.dataManager.saveVideos(activity);
                }
            }
        });
        if (isFirstInList()) {
            startLoadData();
        }
    }

    @Override
    public void startLoadData() {
        if (activity != null && !isDataLoaded()) {
            // The flag is set first, so the list loads only once however often startLoadData is
            // called; later reloads go through notifyData.
            setDataLoaded(true);
            loadVideos();
        }
    }

    public void loadVideos() {
        updateVideos(type == 8 ? activity.dataManager.getFavoriteVideos() : activity.dataManager.getAllVideos());
    }

    // The favorite tab shows the saved list itself, so a drag reorders what is saved
    public void updateVideos(ArrayList<VideoObject> list) {
        // A null list becomes empty, which shows the no-result text.
        videos = list != null ? list : new ArrayList<VideoObject>();
        ArrayList<Pair<Long, VideoObject>> items = new ArrayList<Pair<Long, VideoObject>>();
        for (int i = 0; i < videos.size(); i++) {
            // The position serves as each item's id for the drag adapter.
            items.add(new Pair<Long, VideoObject>((long) i, videos.get(i)));
        }
        VideoDragAdapter adapter = new VideoDragAdapter(activity, items, activity.fontBold, activity.fontRegular, true);
        adapter.setListener(new VideoDragAdapter.Listener() {
            @Override
            public void onItemClick(VideoObject video) {
                // Music playback is stopped before the video starts.
                activity.sendServiceAction(".action.STOP");
                // The queue is a copy, so reordering this list later does not change the player's
                // queue. The start index is found with indexOf on this list.
                activity.dataManager.setVideoQueue((ArrayList<VideoObject>) videos.clone());
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("index", videos.indexOf(video));
                activity.startActivity(intent);
            }

            @Override
            public void onFavoriteClick(final VideoObject video) {
                Callback refresh = new Callback() {
                    @Override
                    public void onAction() {
                        // The callback may arrive off the UI thread, so the flag flip and the
                        // refresh are posted to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.dataManager.setItemFavorite(video, !video.isSelected());
                                Fragment parent = getParentFragment();
                                // The parent refreshes all its tabs, so both the all-videos and
                                // favorites lists show the change.
                                if (parent instanceof DBFragment) {
                                    ((DBFragment) parent).notifyData();
                                }
                            }
                        });
                    }
                };
                // A video already marked favorite is removed; otherwise it is added.
                if (video.isSelected()) {
                    activity.dataManager.removeVideo(activity, video.getId(), refresh);
                } else {
                    activity.dataManager.addVideo(activity, video, refresh);
                }
            }
        });
        dragListView.setAdapter(adapter, false);
        dragListView.setCanDragHorizontally(false);
        noResultView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void notifyData() {
        if (activity != null && isDataLoaded()) {
            loadVideos();
        }
    }
}
