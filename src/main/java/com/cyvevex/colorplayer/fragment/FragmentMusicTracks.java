/*
 * Lists the tracks of one track type, read from the "type" argument, and passes row actions on to
 * the activity and the player. loadTracks asks the activity's dataManager for the list on the
 * primary executor, loading it first if it is absent. It then hands a shallow copy to showTracks
 * on the UI thread, which swaps the adapter and toggles the empty text. Loading runs once from
 * startLoadData, and again on every onShow and notifyData. Selecting a row replaces the player's
 * playlist with a fresh copy of dataManager's list.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.MenuResources;
import unnamed.NetworkUtils;
import unnamed.ObjectListAdapter;
import unnamed.PlayerManager;
import unnamed.ThreadManager;
import unnamed.TrackActionListener;
import unnamed.TrackAdapter;

public class FragmentMusicTracks extends DBFragment implements MenuResources, TrackActionListener {
    public static final String TAG = FragmentMusicTracks.class.getSimpleName();

    private MainActivity activity;
    private ListView listTracks;
    private TextView noResultText;
    private CircularProgressBar progressBar;
    private ObjectListAdapter adapter;
    /**
     * Key passed to dataManager. It stays 0 when there is no arguments bundle, and becomes -1 when
     * the bundle lacks "type".
     */
    private int trackType;
    /**
     * The copy shown in the list, owned by this fragment. showTracks clears it on replacement,
     * which leaves dataManager's list untouched because it is a separate ArrayList.
     */
    private ArrayList<TrackObject> tracks;

    @Override
    public View onCreateRootView(LayoutInflater lInflater, ViewGroup viewgroup, Bundle bundle) {
        return lInflater.inflate(R.layout.fragment_tracks, viewgroup, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        listTracks = (ListView) rootView.findViewById(R.id.list_tracks);
        if (activity.theme != null) {
            listTracks.setDivider(new ColorDrawable(activity.theme.getDividerColor()));
        }
        listTracks.setDividerHeight(activity.getResources().getDimensionPixelOffset(R.dimen.devider));
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.fontRegular);
        noResultText.setTextColor(activity.textHeadlineColor);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.textHeadlineColor);
        // When isFirstInList is false, loading waits for startLoadData, onShow or notifyData.
        if (isFirstInList()) {
            loadTracks();
        }
    }


    @Override
    public void startLoadData() {
        super.startLoadData();
        // setDataLoaded runs before loading, so later calls do nothing. activity is null until
        // initViews has run, so an early call neither loads nor marks the data loaded.
        if (activity != null&&!isDataLoaded()) {
            setDataLoaded(true);
            loadTracks();
        }
    }


    /**
     * Needs initViews to have run first: it shows progressBar at once, and the worker reads
     * activity.dataManager.
     */
    public void loadTracks() {
        progressBar.setVisibility(View.VISIBLE);
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            private ArrayList<TrackObject> tracksCopy;

            @Override
            public void run() {
                // A null list means it was never loaded, so loadTrackList is called on this worker
                // thread before the list is read again.
                if (activity.dataManager.getTrackList(trackType) == null) {
                    activity.dataManager.loadTrackList(activity, trackType);
                }
                ArrayList<TrackObject> tracks = activity.dataManager.getTrackList(trackType);
                // tracksCopy stays null for a null or empty list, which showTracks renders as the
                // no-result text. The clone gives the UI its own list, so clearing it later in
                // showTracks cannot empty dataManager's list.
                if (tracks != null && tracks.size() > 0) {
                    tracksCopy = (ArrayList<TrackObject>) tracks.clone();
                }
                // View changes must happen on the UI thread, so the spinner and the result are
                // posted back.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showTracks(tracksCopy);
                    }
                });
            }
        });

    }

    private void showTracks(ArrayList<TrackObject> result) {
        // The adapter is detached first, so the ListView does not keep drawing the old list while
        // that list is cleared.
        listTracks.setAdapter(null);
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        tracks = result;
        // Exactly one of the two views is visible. For example, a null or size-0 result gives text
        // VISIBLE and list GONE.
        noResultText.setVisibility((tracks != null && tracks.size() > 0) ? View.GONE : View.VISIBLE);
        listTracks.setVisibility((tracks == null || tracks.size() <= 0) ? View.GONE : View.VISIBLE);
        if (tracks != null && tracks.size() > 0) {
            // A new adapter is built for each non-empty result, and the field keeps the last one
            // for refreshList.
            TrackAdapter adapter = new TrackAdapter(activity, tracks, activity.fontBold, activity.fontRegular);
            listTracks.setAdapter(adapter);
            adapter.setOnTrackListener(FragmentMusicTracks.this);
            this.adapter = adapter;
        }
    }

    @Override
    public synchronized void notifyData() {
        if (activity != null) {
            loadTracks();
        }
    }

    public void refreshList() {
        // Redraws the rows without reloading them. It does nothing before the first non-empty
        // result.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            trackType = args.getInt("type", -1);
        }
    }

    @Override
    public void onTrackSelected(TrackObject track) {
        PlayerManager playerManager = PlayerManager.getInstance();
        // Selection is ignored while the player reports it is loading a track.
        if (!playerManager.isLoading()) {
            // Tracks that need the network are refused with a toast while offline; local tracks
            // still play.
            if (!NetworkUtils.isOnline(activity) && track.isOnline()) {
                activity.showToastById(R.string.info_lose_internet);
                return;
            }
            // The playlist comes from dataManager's current list, not the displayed copy. It is
            // cloned so the player holds its own list. Nothing happens when that list is null or
            // empty.
            ArrayList<TrackObject> tracks = activity.dataManager.getTrackList(trackType);
            if (tracks != null && tracks.size() > 0) {
                playerManager.setPlaylist((ArrayList<TrackObject>) tracks.clone());
                activity.onTrackChanged(track, true);
            }
        }
    }


    @Override
    public void onTrackToggled(TrackObject track, boolean isFav) {
        // A FragmentHistory parent is told of the same favorite change, with the track id as text.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof FragmentHistory && track != null) {
            ((FragmentHistory) fragment).notifyTrackAction((isFav ? ".action.ACTION_ADD_FAVORITE" : ".action.ACTION_REMOVE_FAVORITE"), String
                    .valueOf(track.getId()));
        }
        if (activity != null) {
            // Adding sends only the action, while removing broadcasts the track id along with it.
            if (isFav) {
                activity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
            }
            else {
                activity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", String.valueOf(track.getId()));
            }
        }
    }

    @Override
    public void onTrackMenuClick(View sender, TrackObject track) {
        // The option menu receives the displayed copy as its list.
        activity.showTrackOptions(sender, FragmentMusicTracks.this, track, tracks);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (activity != null) {
            loadTracks();
        }
    }
}
