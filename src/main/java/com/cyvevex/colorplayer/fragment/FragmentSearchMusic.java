/*
 * Lists every track in the library in a ListView for the search screen, loading them off the UI
 * thread on the shared primary executor and handing a cloned list back to setTracks on the UI
 * thread. Tapping a track closes the search and, unless the player is loading, queues a clone of
 * the shown list and plays that track. notifyData only redraws the current rows and empty view and
 * refreshes the home counts, without reloading from the data manager.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.MenuResources;
import unnamed.PlayerManager;
import unnamed.ThreadManager;
import unnamed.TrackActionListener;
import unnamed.TrackAdapter;

public class FragmentSearchMusic extends DBFragment implements MenuResources
{
    public static final String  TAG = FragmentSearchMusic.class.getSimpleName();
    private MainActivity        activity;
    private ListView            listView;
    /**
     * The list on screen, a clone of the data manager's tracks, cleared when replaced or when the
     * fragment is destroyed.
     */
    private ArrayList<TrackObject> tracks;
    private TextView            noResultView;
    private TrackAdapter        trackAdapter;

    @Override
    public View onCreateRootView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public void initViews()
    {
        activity = (MainActivity) getActivity();
        listView = (ListView) rootView.findViewById(R.id.list_tracks);

        if (activity.theme != null)
        {
            listView.setDivider(
                    new ColorDrawable(activity.theme.getDividerColor()));
            int divide_height = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.devider);
            listView.setDividerHeight(divide_height);
        }

        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.fontRegular);
        noResultView.setTextColor(activity.textHeadlineColor);

        reloadTracks();
    }

    /**
     * Does nothing before initViews has set activity; otherwise it shows a loading indicator that
     * the UI-thread callback hides again.
     */
    public void reloadTracks()
    {
        if (activity != null)
        {
            activity.showLoading();
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                // Left null when the library is empty, so setTracks shows the empty view.
                private ArrayList<TrackObject> tracksCopy;

                @Override
                public void run() {
                    // Tracks are read from storage only the first time; later calls reuse the
                    // loaded list.
                    if (activity.dataManager.getAllTracks() == null) {
                        activity.dataManager.loadAllTracks(activity);
                    }
                    ArrayList<TrackObject> tracks = activity.dataManager.getAllTracks();
                    if (tracks != null && tracks.size() > 0) {
                        // Cloned so that clearing the shown list in setTracks or onDestroy cannot
                        // empty the data manager's list.
                        tracksCopy = (ArrayList<TrackObject>) tracks.clone();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgressDialog();
                            // Without a theme the progress is still hidden but the list is not
                            // refilled.
                            if (activity.theme != null) {
                                setTracks(tracksCopy);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (tracks != null)
        {
            tracks.clear();
            tracks = null;
        }
    }

    public void setTracks(final ArrayList<TrackObject> trackList)
    {
        // The old adapter is detached before its backing list is cleared below.
        listView.setAdapter(null);
        if (tracks != null)
        {
            tracks.clear();
            tracks = null;
        }
        tracks = trackList;
        // Null or empty input shows the empty view, hides the list and sets no adapter.
        noResultView.setVisibility(
                trackList != null && trackList.size() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(
                trackList != null && trackList.size() > 0 ? View.VISIBLE : View.GONE);
        if (trackList != null && trackList.size() > 0)
        {
            trackAdapter = new TrackAdapter(activity, trackList,
                    activity.fontBold, activity.fontRegular);
            listView.setAdapter(trackAdapter);
            trackAdapter.setOnTrackListener(new TrackActionListener() {
                @Override
                public void onTrackSelected(TrackObject track) {
                    activity.closeSearch();
                    // Search is closed either way, but the tap starts nothing while PlayerManager
                    // reports isLoading().
                    if (!PlayerManager.getInstance().isLoading()) {
                        // The player gets its own copy so later changes to the shown list do not
                        // alter its queue.
                        ArrayList<TrackObject> playTracks = (ArrayList<TrackObject>) trackList.clone();
                        PlayerManager.getInstance().setPlaylist(playTracks);
                        activity.onTrackChanged(track, true);
                    }
                }

                @Override
                public void onTrackToggled(TrackObject track, boolean flag) {
                    if ( trackAdapter != null ) {
                        trackAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTrackMenuClick(View view, TrackObject track) {
                    // The activity's track menu receives this fragment and the shown list along
                    // with the tapped track.
                    activity.showTrackOptions(view, FragmentSearchMusic.this, track, tracks);
                }
            });
        }
    }

    /**
     * Nothing happens before initViews has set activity; with no adapter yet only the empty view
     * and counts are updated.
     */
    @Override
    public void notifyData()
    {
        if (activity != null)
        {
            if (trackAdapter != null)
            {
                trackAdapter.notifyDataSetChanged();
            }
            if ( noResultView != null ) {
                noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
            }
            activity.refreshHomeCounts();
        }
    }

}
