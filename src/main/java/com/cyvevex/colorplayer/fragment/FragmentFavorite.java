/*
 * Shows the track list stored under id 1 in activity.dataManager as a list the user can reorder by
 * dragging. Loading happens on a background executor and the result is bound on the UI thread.
 * startLoadData lets loadTracks run only once; loadTracks fetches the list (loading it first if
 * needed), pairs each track with a long key, and passes both lists to showTracks, which keeps them
 * in fields and builds a SongDragAdapter over the pairs. A drag moves the item in tracks and saves
 * list 1 in the background, while removeFromFavorite and notifyData change the paired list in
 * place and refresh the adapter.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;
import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Logger;
import unnamed.MenuResources;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.SongDragAdapter;
import unnamed.ThreadManager;

public class FragmentFavorite extends DBFragment implements MenuResources {
    public static final String TAG = FragmentFavorite.class.getSimpleName();
    private SongDragAdapter adapter;
    private MainActivity activity;
    private TextView noResultView;
    /**
     * Set by showTracks to the list that getTrackList(1) returned. The drag listener reorders this
     * list, and a click copies it into the player's playlist.
     */
    private ArrayList<TrackObject> tracks;
    /**
     * The list the adapter shows: each track paired with a long key. loadTracks numbers the keys
     * 0..n-1 by position, and notifyData gives each added track a key one past the largest key in
     * use.
     */
    private ArrayList<Pair<Long, TrackObject>> indexedTracks;
    private DragListView dragListView;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_tracks_drag_drop, container, false);
    }

    @Override
    public void initViews() {
        // activity must be set first, because setupList and every later callback read its fonts,
        // colors and dataManager.
        activity = (MainActivity) getActivity();
        setupList();
        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.fontRegular);
        noResultView.setTextColor(activity.textHeadlineColor);
        // Only the page marked first in list loads here. The other pages load when their tab is
        // selected and startLoadData is called.
        if (isFirstInList()) {
            startLoadData();
        }
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // setDataLoaded runs before loadTracks, so repeated calls from tab selection or initViews
        // queue only one load.
        if (activity != null && !isDataLoaded()) {
            setDataLoaded(true);
            loadTracks();
        }
    }

    /**
     * Configures the DragListView: a drag-end handler that reorders tracks and saves them, a
     * themed divider, a vertical LinearLayoutManager and no horizontal dragging.
     */
    private void setupList() {
        dragListView = (DragListView) rootView.findViewById(R.id.list_tracks);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Drags that end before tracks exist are ignored. Removing and then inserting at
                // toPosition moves one item: in [A,B,C], moving 0 to 2 gives [B,C] and then
                // [B,C,A].
                if (tracks != null && tracks.size() > 0) {
                    // Locks on the list object itself, so the remove and add happen as one step
                    // for any other code that also locks on tracks.
                    synchronized (tracks) {
                        try {
                            TrackObject track = tracks.remove(fromPosition);
                            tracks.add(toPosition, track);
                            // saveTrackList runs on the primary executor, so the save after each
                            // drop stays off the UI thread.
                            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dataManager.saveTrackList(activity, 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        Drawable drawable = activity.getResources().getDrawable(R.drawable.black_divider);
        // The drawable is tinted to the activity's theme before the divider decoration uses it.
        activity.tintDrawable(drawable);

        dragListView.getRecyclerView().addItemDecoration(
                new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, drawable));
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        dragListView.setCanDragHorizontally(false);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragListView.getRecyclerView().setHorizontalScrollBarEnabled(false);
    }

    /**
     * Shows the loading indicator, builds the list and its key pairs on the primary executor, then
     * hides the indicator and calls showTracks on the UI thread. Any exception thrown while
     * scheduling is only printed.
     */
    public void loadTracks() {
        if (activity != null) {
            try {
                activity.showLoading();
                ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                    // These fields belong to the Runnable and shadow the fragment's fields of the
                    // same names. The worker thread therefore never writes the fragment's state;
                    // showTracks sets it later on the UI thread.
                    public ArrayList<TrackObject> tracks;
                    private ArrayList<Pair<Long, TrackObject>> indexedTracks = new ArrayList<>();

                    @Override
                    public void run() {
                        tracks = activity.dataManager.getTrackList(1);
                        // null means list 1 is not in memory yet, so it is loaded and read again.
                        // If it is still null, showTracks gets null and shows the empty view.
                        if (tracks == null) {
                            activity.dataManager.loadTrackList(activity, 1);
                            tracks = activity.dataManager.getTrackList(1);
                        }
                        if (tracks != null && tracks.size() > 0) {
                            int size = tracks.size();
                            for (int i = 0; i < size; i++) {
                                // The key equals the track's position: three tracks get the keys
                                // 0, 1 and 2.
                                indexedTracks.add(new Pair((long) i, tracks.get(i)));
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Matches the showLoading call made before the task was scheduled.
                                activity.hideProgressDialog();
                                showTracks(tracks, indexedTracks);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores both lists in the fields and shows either the drag list with a new adapter or the
     * empty view. A null or empty tracks list picks the empty view.
     */
    private void showTracks(final ArrayList<TrackObject> tracks,
                            ArrayList<Pair<Long, TrackObject>> indexedTracks) {
        this.tracks = tracks;
        this.indexedTracks = indexedTracks;
        if (tracks != null && tracks.size() > 0) {
            dragListView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // The adapter gets this.indexedTracks itself, so in-place changes made later by
            // removeFromFavorite and notifyData appear after notifyDataSetChanged.
            adapter = new SongDragAdapter(activity, this.indexedTracks, activity.fontBold,
                    activity.fontRegular, true, false);
            dragListView.setAdapter(adapter, true);
            adapter.setListener(new SongDragAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(TrackObject track) {
                    // Clicks are ignored while PlayerManager reports it is loading a track.
                    if (!PlayerManager.getInstance().isLoading()) {
                        if (!NetworkUtils.isNetworkAvailable(activity) && track.isOnline()) {
                            activity.showToastById(R.string.info_lose_internet);
                        } else {
                            // The player gets a shallow ArrayList clone, so later drags or
                            // removals in this fragment do not reorder or shrink the playlist
                            // already handed over.
                            PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) FragmentFavorite.this.tracks.clone());
                            activity.onTrackChanged(track, true);
                        }
                    }
                }

                @Override
                public void onMenuClick(View view, TrackObject track) {
                    activity.showTrackOptions(view, FragmentFavorite.this, track, tracks);
                }
            });
        } else {
            dragListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares songKey with each track id as a decimal string, ignoring case, and removes only the
     * first match from indexedTracks. A null songKey matches nothing, but the adapter is still
     * refreshed.
     */
    public void removeFromFavorite(String songKey) {
        Logger.debug(TAG, "===========>deleteSongFromFavorite=" + songKey);
        if (indexedTracks != null && indexedTracks.size() > 0) {
            Iterator<Pair<Long, TrackObject>> iterator = indexedTracks.iterator();
            while (iterator.hasNext()) {
                final Pair<Long, TrackObject> trackData = iterator.next();
                final TrackObject track = trackData.second;
                if (songKey != null && songKey.equalsIgnoreCase(String.valueOf(track.getId()))) {
                    iterator.remove();
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (noResultView != null) {
            noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void notifyData() {
        Logger.debug(TAG, "=========>mListTrackObjects=" + (tracks != null ? tracks.size()
                : 0));
        if (tracks != null) {
            if (noResultView != null) {
                if (adapter != null) {
                    int size = tracks.size();
                    if (size > 0) {
                        // insert every track that is not yet in the indexed list at its place in
                        // tracks, so drag positions stay the same in both lists
                        for (int trackIndex = 0; trackIndex < size; trackIndex++) {
                            TrackObject track = tracks.get(trackIndex);
                            // If one track fails, for example because trackIndex is past the end
                            // of indexedTracks when add runs, the exception is printed and the
                            // loop moves on to the next track.
                            try {
                                int subSize = indexedTracks.size();
                                int subIndex = 0;
                                // key starts at the list size and is raised past each key seen.
                                // For keys [0,2] it starts at 2, max(2,1)=2, then max(2,3)=3, so
                                // the new pair gets the key 3.
                                long key = subSize;
                                boolean isNew = true;
                                while (subIndex < subSize) {
                                    if (indexedTracks.get(subIndex).second.getId() != track.getId
                                            ()) {
                                        key = Math.max(key, indexedTracks.get(subIndex).first + 1);
                                        subIndex++;
                                    } else {
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    // The new key is past every key in use, so a favorite removed
                                    // earlier never leaves two pairs with one key.
                                    indexedTracks.add(trackIndex, new Pair(key, track));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    loadTracks();
                }
                noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE :
                        View.VISIBLE);
            }
        } else {
            loadTracks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the paired list, which is the same list object the adapter was built over.
        if (indexedTracks != null) {
            indexedTracks.clear();
        }
    }
}
