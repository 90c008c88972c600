/*
 * Displays the player's current queue in a DragListView and keeps it in step with PlayerManager's
 * track list, the queue that actually plays. startLoadData loads the data once, from
 * PlayerManager. loadSongs copies the tracks and builds the index pairs on the primary executor,
 * then attaches the adapter on the UI thread. After a drag, the playing track is re-selected so
 * the player's position follows it. refreshData prunes the rows and the copy together.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.woxthebox.draglistview.DragListView;
import com.cyvevex.colorplayer.MusicPlayerActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.MenuResources;
import unnamed.PlayerManager;
import unnamed.SongDragAdapter;
import unnamed.ThreadManager;

/**
 * Shows the player's queue as a drag-sortable list. The adapter works on songPairs, while drag
 * moves are applied to tracks and to the player's queue.
 */
public class FragmentPlayerListSongs extends DBFragment implements MenuResources {
    public static final String TAG = FragmentPlayerListSongs.class.getSimpleName();

    private MusicPlayerActivity activity;
    private SongDragAdapter adapter;
    private DragListView dragList;
    private ArrayList<TrackObject> tracks;
    /**
     * Pairs each track with its starting index as a Long. It is created here, so moveToTop and
     * refreshData can run before loading.
     */
    private ArrayList<Pair<Long, TrackObject>> songPairs = new ArrayList<>();

    @Override
    public View onCreateRootView(LayoutInflater lInflater, ViewGroup viewgroup, Bundle bundle) {
        return lInflater.inflate(R.layout.fragment_player_list_songs, viewgroup, false);
    }

    @Override
    public void initViews() {
        activity = (MusicPlayerActivity) getActivity();
        setupDragList();
    }


    @Override
    public void startLoadData() {
        super.startLoadData();
        if (activity != null&&!isDataLoaded()) {
            setDataLoaded(true);
            loadSongs(PlayerManager.getInstance().getTracks());
        }
    }

    private void setupDragList() {
        dragList = (DragListView) rootView.findViewById(R.id.list_song);
        dragList.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Drags before loading, or on an empty list, are ignored.
                if (tracks != null && tracks.size() > 0) {
                    // Captured before the move, so the player can be pointed back at it
                    // afterwards.
                    TrackObject track = PlayerManager.getInstance().getCurrentTrack();
                    // Locks the page's list, so the remove/add pair is not interleaved with other
                    // code holding the same lock.
                    synchronized (tracks) {
                        try {
                            // Example: with tracks [A,B,C,D] and a drag from 0 to 2, remove gives
                            // [B,C,D] and add at 2 gives [B,C,A,D].
                            TrackObject dragTrack = tracks.remove(fromPosition);
                            tracks.add(toPosition, dragTrack);
                            // The queue that plays takes the same move, and the player's index
                            // follows the playing track (matched by id) to its new place.
                            ArrayList<TrackObject> queue = PlayerManager.getInstance().getTracks();
                            // remove matches by equals and returns false when the queue no longer
                            // holds the track, which skips the rest. Math.min caps the index at
                            // the queue size, so a queue shorter than tracks appends instead of
                            // throwing.
                            if (queue != null && queue.remove(dragTrack)) {
                                queue.add(Math.min(toPosition, queue.size()), dragTrack);
                                // Skipped when nothing was playing or when the playing track's id
                                // is no longer queued.
                                if (track != null && PlayerManager.getInstance().getTrackById(track.getId()) != null) {
                                    PlayerManager.getInstance().selectTrack(track);
                                }
                            }
                            notifyData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The divider drawable is tinted by the activity before it is used as the row separator.
        Drawable divider = activity.getResources().getDrawable(R.drawable.black_divider);
        activity.tintDrawable(divider);
        dragList.getRecyclerView().addItemDecoration(
                new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, divider));
        dragList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows can only be moved vertically.
        dragList.setCanDragHorizontally(false);
        dragList.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragList.getRecyclerView().setHorizontalScrollBarEnabled(false);
    }

    public void loadSongs(final ArrayList<TrackObject> songs) {
        // A null or empty queue leaves the page with no adapter and no rows.
        if (songs != null && songs.size() > 0) {
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Cloned: the page keeps its own list, which playTrack falls back on when the
                    // player's queue no longer holds a track. Drags move the track in both.
                    tracks = (ArrayList<TrackObject>) songs.clone();
                    // songPairs is appended to and never cleared here, so each call adds rows
                    // after any earlier ones.
                    int count = songs.size();
                    for (int i = 0; i < count; i++) {
                        songPairs.add(new Pair<Long, TrackObject>(Long.valueOf(i), tracks.get(i)));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Built on the UI thread because setting the adapter touches dragList.
                            adapter =
                                    new SongDragAdapter(activity, songPairs, activity.fontBold, activity.fontRegular, true, false);
                            dragList.setAdapter(adapter, true);
                            adapter.setListener(new SongDragAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(TrackObject item) {
                                    // Rows play through the activity. The menu gets the original
                                    // songs list rather than the copy.
                                    activity.playTrack(item);
                                }

                                @Override
                                public void onMenuClick(View v, TrackObject item) {
                                    activity.showTrackOptions(v, FragmentPlayerListSongs.this, item, songs);
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Returns the page's copy, which is null before loading and after onDestroy.
     */
    public ArrayList<TrackObject> getTracks() {
        return tracks;
    }

    /**
     * Moves the row holding the selected track's id to index 1, just below the first row. Example:
     * a match at index 4 in [p0..p4] gives [p0,p4,p1,p2,p3]. A match at 0 or 1, or no match (-1),
     * changes nothing. Only songPairs moves, not tracks or the queue.
     */
    public void moveToTop(TrackObject selectTrack) {
        if (songPairs != null && songPairs.size() > 0) {
            int count = songPairs.size();
            int selectIndex = -1;
            for (int i = 0; i < count; i++) {
                TrackObject track = songPairs.get(i).second;
                // Rows are matched by id, and the first match wins.
                if (track.getId() == selectTrack.getId()) {
                    selectIndex = i;
                    break;
                }
            }
            if (selectIndex >= 2) {
                Pair<Long, TrackObject> pair = songPairs.remove(selectIndex);
                songPairs.add(1, pair);
                notifyData();
            }
        }
    }

    @Override
    public void notifyData() {
        // Does nothing until loadSongs has attached an adapter.
        if (adapter != null && dragList != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Drops the rows of tracks that have left the player's queue, such as one deleted from its menu. */
    @Override
    public void refreshData() {
        ArrayList<TrackObject> queue = PlayerManager.getInstance().getTracks();
        if (tracks != null && queue != null) {
            // The iterator's own remove is used, so the list can shrink during the walk.
            Iterator<Pair<Long, TrackObject>> iterator = songPairs.iterator();
            while (iterator.hasNext()) {
                TrackObject track = iterator.next().second;
                // contains uses equals, so a row is kept while an equal track is still queued.
                // Each dropped row's track is also removed from tracks.
                if (!queue.contains(track)) {
                    iterator.remove();
                    tracks.remove(track);
                }
            }
        }
        // The base class refresh runs after the pruning.
        super.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both lists are emptied and tracks is set to null, so a later drag or refresh skips its
        // work.
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        if (songPairs != null) {
            songPairs.clear();
        }
    }
}
