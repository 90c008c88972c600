/*
 * Shows the user's playlists in a ListView under an "add playlist" header and, when one is picked,
 * swaps in a drag-reorderable list of that playlist's tracks on the same screen. Playlists are
 * read off the UI thread on the shared primary executor, cloned, and passed back on the UI thread
 * to setPlaylists, which rebuilds the adapter and, if a playlist id came in the arguments, opens
 * that playlist's tracks at once. Whether dragListView is visible marks which of the two modes is
 * showing, and handleBackPress, reloadPlaylists, removeTrackById and notifyData all branch on it.
 * Track rows live in trackEntries as (key, track) pairs for the drag adapter, and a drag moves
 * both the track list and the playlist's id list before the playlists are saved in the background.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.woxthebox.draglistview.DragListView;
import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;
import com.cyvevex.theme.view.DividerItemDecoration;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Callback;
import unnamed.MenuResources;
import unnamed.NetworkUtils;
import unnamed.ObjectListAdapter;
import unnamed.PlayerManager;
import unnamed.PlaylistAdapter;
import unnamed.SongDragAdapter;
import unnamed.ThreadManager;

public class FragmentPlaylist extends DBFragment implements MenuResources
{
    public static final String     TAG                  = FragmentPlaylist.class.getSimpleName();

    private MainActivity           activity;

    private DragListView           dragListView;

    private ListView               listView;

    private TextView               noResultView;

    /**
     * Set by a playlist row tap, by that row's menu button, or by the id lookup in setPlaylists;
     * the options dialog and the drag handler act on whichever playlist was set last.
     */
    protected PlaylistObject       selectedPlaylist;

    /**
     * The list returned by getListTrackObjects for the playlist on screen; the drag handler
     * reorders it in place, and track taps hand the player a clone of it.
     */
    private ArrayList<TrackObject> tracks;

    private ArrayList<PlaylistObject> playlists;

    private CircularProgressBar    progressBar;

    private SongDragAdapter        trackAdapter;

    private ObjectListAdapter playlistAdapter;

    /**
     * Rows for the drag adapter, which receives this same list object when it is first built;
     * showTracks numbers the keys 0..n-1 and notifyData appends missing tracks with a key above
     * every key in use.
     */
    private ArrayList<Pair<Long, TrackObject>> trackEntries = new ArrayList<>();

    private View                              headerView;

    /**
     * Read from the arguments under "type"; a value above 0 means the screen was opened for that
     * one playlist, so setPlaylists goes straight to its tracks and handleBackPress leaves the
     * back press to the host.
     */
    private long                              playlistId;

    @Override
    public View onCreateRootView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_playlist_home, container, false);
    }

    @Override
    public void readArguments()
    {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives -1, which keeps the fragment in playlist-list mode.
            playlistId = args.getLong("type", -1);
        }
    }

    @Override
    public void initViews()
    {
        activity = (MainActivity) getActivity();
        listView = (ListView) rootView.findViewById(R.id.list_playlist);
        // With no theme the ListView keeps its default divider.
        if (activity.theme != null) {
            listView.setDivider(
                    new ColorDrawable(activity.theme.getDividerColor()));
            int divider = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.devider);
            listView.setDividerHeight(divider);
        }
        // The drag list must exist before reloadPlaylists runs, because reloadPlaylists and its
        // UI-thread callback read dragListView's visibility.
        setupDragList();
        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.fontRegular);
        noResultView.setTextColor(activity.textHeadlineColor);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.textHeadlineColor);

        // The header is added here, before setPlaylists sets any adapter on the ListView.
        setupHeader();

        reloadPlaylists();
    }

    private void setupDragList()
    {
        dragListView = (DragListView) rootView.findViewById(R.id.list_detail_playlist);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // An empty or unloaded track list has nothing to move, so the drop is ignored.
                if (tracks == null || tracks.size() <= 0) {
                    return;
                }
                synchronized (tracks) {
                    try {
                        // Remove-then-insert puts the item at the drop index: [A,B,C,D] dragged
                        // from 0 to 2 becomes [B,C,D] and then [B,C,A,D].
                        TrackObject track = tracks.remove(fromPosition);
                        tracks.add(toPosition, track);
                        // the saved order is the id list's, so it moves the same way
                        ArrayList<Long> ids = selectedPlaylist.getListTrackIds();
                        ids.add(toPosition, ids.remove(fromPosition));
                        // Reloads the playlists and refreshes the track adapter and empty view, so
                        // they reflect the new order.
                        notifyData();
                        // Saving runs on the primary executor so the UI thread is not held up; any
                        // exception from the move is caught and printed instead of leaving the
                        // drag callback.
                        ThreadManager.getInstance().getPrimaryExecutor().execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dataManager.savePlaylists(activity);
                                    }
                                });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        });

        Drawable divider =
                activity.getResources().getDrawable(R.drawable.black_divider);
        // The divider is tinted by the activity before it is used for row separators.
        activity.tintDrawable(divider);
        dragListView.getRecyclerView()
                .addItemDecoration(new DividerItemDecoration(activity,
                        LinearLayoutManager.VERTICAL, divider));
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows can only be dragged up or down.
        dragListView.setCanDragHorizontally(false);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragListView.getRecyclerView().setHorizontalScrollBarEnabled(false);
    }

    private void setupHeader()
    {
        headerView = LayoutInflater.from(activity)
                .inflate(R.layout.item_header_playlist, null);
        listView.addHeaderView(headerView);

        MaterialRippleLayout rippleLayout =
                (MaterialRippleLayout) headerView.findViewById(
                        R.id.layout_header_playlist);
        activity.setRippleLayoutListener(rippleLayout, null);

        TextView tvTitle = (TextView) headerView.findViewById(
                R.id.tv_add_new_playlist);
        tvTitle.setTypeface(activity.fontBold);
        tvTitle.setTextColor(activity.textHeadlineColor);

        MaterialDesignIconView iconView =
                (MaterialDesignIconView) headerView.findViewById(
                        R.id.img_add_playlist);
        iconView.setTextColor(activity.textHeadlineColor);

        View addView = headerView.findViewById(R.id.btn_add_playlist);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false with no playlist opens the name dialog to create a new playlist.
                showPlaylistEditor(false, null);
            }
        });
    }

    /**
     * Returns true only when it consumed the back press by going from the track view back to the
     * playlist list.
     */
    public boolean handleBackPress()
    {
        // When opened for a single playlist there is no list view to return to, so the host
        // handles back.
        if (playlistId > 0) {
            return false;
        }

        if ( dragListView.getVisibility() == View.VISIBLE )
        {
            // Scrolled to the top so the next playlist opened starts at its first track.
            dragListView.getRecyclerView().scrollToPosition(0);
            dragListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Locks the drawer, titles the action bar with the playlist name, hides the playlist list and
     * header, and fills the drag list.
     */
    private void showPlaylistDetail(PlaylistObject playlist)
    {
        activity.updateDrawerLock(true);
        activity.getSupportActionBar().setTitle(playlist.getTitle());
        dragListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        showTracks(playlist);
    }

    private void reloadPlaylists()
    {
        // Before initViews has run there are no views to update, so calls from refreshData or
        // notifyData return here.
        if (listView == null)
        {
            return;
        }
        // The spinner replaces the list only in list mode, so a reload started from the track view
        // leaves that view on screen.
        if (dragListView.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            // Stays null when there are no playlists, so setPlaylists then leaves the ListView
            // with no adapter.
            private ArrayList<PlaylistObject> playlistsCopy;

            @Override
            public void run() {
                // Tracks and playlists are loaded from storage only the first time; later reloads
                // reuse the data manager's lists.
                if (activity.dataManager.getPlaylists() == null) {
                    activity.dataManager.loadTrackList(activity, 5);
                    activity.dataManager.loadPlaylists(activity);
                }
                ArrayList<PlaylistObject> playlists = activity.dataManager.getPlaylists();

                if (playlists != null && playlists.size() > 0) {
                    // A shallow copy is handed to the UI thread; setPlaylists clears the previous
                    // list it held, and because that is this copy, the data manager's own list is
                    // left untouched.
                    playlistsCopy = (ArrayList<PlaylistObject>) playlists.clone();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Re-checked on the UI thread because the user may have opened a playlist
                        // while loading ran.
                        if (dragListView.getVisibility() != View.VISIBLE) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        setPlaylists(playlistsCopy);
                    }
                });
            }
        });
    }

    private void setPlaylists(ArrayList<PlaylistObject> newPlaylists)
    {
        // The old adapter is detached before its backing list is cleared below.
        listView.setAdapter(null);
        if (playlists != null)
        {
            playlists.clear();
            playlists = null;
        }
        playlists = newPlaylists;

        // For null or empty data no new adapter is built and playlistAdapter keeps whatever it
        // held before.
        if (playlists != null && playlists.size() > 0)
        {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(activity, newPlaylists, activity.fontBold, activity.fontRegular);
            listView.setAdapter(playlistAdapter);
            playlistAdapter.setOnPlaylistListener(new PlaylistAdapter.PlaylistListener() {
                @Override
                public void onPlaylistClick(PlaylistObject playlist)
                {
                    selectedPlaylist = playlist;
                    showPlaylistDetail(playlist);
                }

                @Override
                public void onPlaylistMenuClick(View view, PlaylistObject playlist)
                {
                    selectedPlaylist = playlist;
                    showPlaylistOptions(view);
                }
            });

            // Kept so removeTrackById can redraw the playlist rows, for example to update their
            // counts.
            this.playlistAdapter = playlistAdapter;

            // Each non-empty reload reopens the playlist named in the arguments, looked up again
            // so selectedPlaylist points at the current object.
            if (playlistId > 0) {
                selectedPlaylist = activity.dataManager.findPlaylistById(playlistId);
                if (selectedPlaylist != null) {
                    showPlaylistDetail(selectedPlaylist);
                }
            }
        }
    }

    /**
     * Rebuilds trackEntries from the playlist's tracks; the drag adapter is created on the first
     * call and fed the new entries on later calls.
     */
    private void showTracks(PlaylistObject object) {
        tracks = object.getListTrackObjects();
        noResultView.setVisibility(
                tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
        // Entries are cleared and the adapter told at once, so an empty playlist does not keep
        // showing the previous playlist's rows.
        trackEntries.clear();
        if ( trackAdapter != null ) {
            trackAdapter.notifyDataSetChanged();
        }
        if (tracks != null && tracks.size() > 0) {
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                // Keys follow the starting index, so three tracks give keys 0, 1 and 2.
                trackEntries.add(new Pair<Long, TrackObject>((long) i, tracks.get(i)));
            }

            if (trackAdapter == null) {
                trackAdapter = new SongDragAdapter(activity, trackEntries, activity.fontBold,
                        activity.fontRegular, true, false);
                dragListView.setAdapter(trackAdapter, true);
                trackAdapter.setListener(new SongDragAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TrackObject track) {
                        // Taps do nothing while PlayerManager reports isLoading().
                        if (!PlayerManager.getInstance().isLoading()) {
                            // A network connection is needed only for online tracks; local tracks
                            // play offline.
                            if (NetworkUtils.isOnline(activity) || !track.isOnline()) {
                                // A clone is queued so later drags or removals here do not reorder
                                // the player's queue.
                                PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) tracks.clone());
                                activity.onTrackChanged(track, true);
                            } else {
                                activity.showToastById(
                                        R.string.info_lose_internet);
                            }
                        }
                    }

                    @Override
                    public void onMenuClick(View view, TrackObject track) {
                        // The activity's track menu receives this fragment, the shown tracks and
                        // the playlist so its actions can apply to this playlist.
                        activity.showTrackOptionsWithPlaylist(view, FragmentPlaylist.this,
                                track, tracks, selectedPlaylist);
                    }
                });
            } else {
                trackAdapter.setItemList(trackEntries);
            }
        }
    }

    /**
     * Deletion waits for the confirm button; afterwards the list and the home counts are
     * refreshed.
     */
    private void confirmDeletePlaylist(final PlaylistObject playlist)
    {
        activity.showConfirmDialog(R.string.title_confirm,
                R.string.info_delete_playlist, R.string.title_delete,
                R.string.title_cancel, new Callback() {
                    @Override
                    public void onAction()
                    {
                        activity.dataManager.deletePlaylist(activity, playlist);
                        reloadPlaylists();
                        activity.refreshHomeCounts();
                    }
                });
    }

    /**
     * edit false with a null playlist creates one; edit true renames the given playlist; either
     * way the list and counts refresh after the dialog's action.
     */
    private void showPlaylistEditor(final boolean edit,
    		final PlaylistObject playlist)
    {
        activity.showPlaylistNameDialog(edit, playlist, new Callback() {
            @Override
            public void onAction()
            {
                reloadPlaylists();
                activity.refreshHomeCounts();
            }
        });
    }

    /**
     * Only the first matching row is removed from trackEntries, comparing the text id with
     * String.valueOf of each track id ignoring case, so "42" matches a track whose id is 42; the
     * tracks list itself is not changed here.
     */
    public void removeTrackById(String trackId)
    {
        if (trackEntries != null && trackEntries.size() > 0
                && dragListView.getVisibility() == View.VISIBLE) {
            Iterator<Pair<Long, TrackObject>> iterator = trackEntries.iterator();
            while (iterator.hasNext()) {
                Pair<Long, TrackObject> entry = iterator.next();
                TrackObject track = entry.second;
                if (trackId != null
                        && trackId.equalsIgnoreCase(String.valueOf(track.getId()))) {
                    iterator.remove();
                    break;
                }
            }
            if (trackAdapter != null) {
                trackAdapter.notifyDataSetChanged();
            }
        }

        // The empty view is judged from the tracks list, not from trackEntries.
        if (dragListView != null && dragListView.getVisibility() == View.VISIBLE) {
            noResultView.setVisibility(
                    tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
        }
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes both modes: it reloads the playlists and, in the track view, appends any track
     * that has no row yet and redraws.
     */
    @Override
    public void notifyData()
    {
        // noResultView is set in initViews, so a null value means there are no views yet.
        if ( noResultView == null ) return;
        reloadPlaylists();

        if (dragListView.getVisibility() == View.VISIBLE) {
            if (tracks != null && tracks.size() > 0) {
                int size = tracks.size();
                for (int i = 0; i < size; i++) {
                    TrackObject object = tracks.get(i);
                    boolean isNew = true;
                    int size2 = trackEntries.size();
                    // The inner loop only breaks on a match, so for a new track every entry has
                    // been scanned and key ends above all keys; with keys 0 and 2 the start is 2,
                    // then max(2,1)=2 and max(2,3)=3, giving 3.
                    long key = size2;
                    for (int j = 0; j < size2; j++) {
                        Pair<Long, TrackObject> entry = trackEntries.get(j);
                        key = Math.max(key, entry.first + 1);
                        if (entry.second.getId() == object.getId()) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // A new entry is keyed past every key in use, so a removal earlier
                        // never leaves it sharing a key with another entry.
                        trackEntries.add(new Pair<>(key, object));
                    }
                }
            }
            if (trackAdapter != null) {
                trackAdapter.notifyDataSetChanged();
            }
            if ( selectedPlaylist != null ) {
                ArrayList<TrackObject> list = selectedPlaylist.getListTrackObjects();
                noResultView.setVisibility(list != null && list.size() > 0 ? View.GONE : View.VISIBLE);
                // If the adapter has no rows but the playlist now has tracks, the whole list is
                // rebuilt through showTracks.
                if ( trackAdapter == null || trackAdapter.getItemCount() == 0 )
                {
                    if (list != null && list.size() > 0) {
                        showTracks(selectedPlaylist);
                    }
                }
            }
        }

        activity.refreshHomeCounts();
    }

    /**
     * Titles and action ids are appended in pairs, so the row index the dialog reports picks the
     * action id at the same index.
     */
    public void showPlaylistOptions(View anchor)
    {
        // option ids: 32 play, 33 rename, 34 delete
        final ArrayList<Integer> actions = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.title_play_playlist));
        actions.add(32);

        titleList.add(getString(R.string.title_rename_playlist));
        actions.add(33);

        titleList.add(getString(R.string.title_delete_playlist));
        actions.add(34);

        String[] titles = new String[titleList.size()];
        titleList.toArray(titles);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // A value of 0 means no dark color is set, and the dialog keeps its default background.
        if (activity.mainColorDark != 0) {
            builder.backgroundColor(activity.mainColorDark);
        }
        builder.title(R.string.title_options);
        builder.titleColor(activity.textHeadlineColor);
        builder.items(titles);
        builder.itemsColor(activity.textBodyColor);
        builder.negativeColor(activity.accentColor);
        builder.negativeText(R.string.title_cancel);
        builder.cancelable(true);
        builder.typeface(activity.fontRegular, activity.fontRegular);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                    final int which, CharSequence text) {
                switch (actions.get(which)) {
                    case 34:
                        if (selectedPlaylist != null) {
                            confirmDeletePlaylist(selectedPlaylist);
                        }
                        break;
                    case 32:
                        if (selectedPlaylist != null) {
                            ArrayList<TrackObject> playTracks = selectedPlaylist.getListTrackObjects();
                            // An empty playlist plays nothing and shows a toast instead.
                            if (playTracks != null && playTracks.size() > 0) {

                                if (!PlayerManager.getInstance().isLoading()) {
                                    // Only the first track is checked for connectivity because
                                    // playback starts with it.
                                    if (!playTracks.get(0).isOnline() || NetworkUtils
                                            .isOnline(activity)) {
                                        PlayerManager.getInstance()
                                                .setPlaylist((ArrayList<TrackObject>) playTracks.clone());
                                        activity.onTrackChanged(playTracks.get(0), true);
                                    } else {
                                        activity.showToastById(
                                                R.string.info_lose_internet);
                                    }
                                }
                            } else {
                                activity.showToastById(
                                        R.string.info_nosong_playlist);
                            }
                        }
                        break;
                    case 33:
                        if (selectedPlaylist != null) {
                            // Opens the name dialog in rename mode for the chosen playlist.
                            showPlaylistEditor(true, selectedPlaylist);
                        }
                        break;
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cloned playlist list; the data manager's own list is a separate object.
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        if (trackEntries != null) {
            trackEntries.clear();
        }
    }

    /**
     * activity is set in initViews, so a refresh before then does nothing.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (activity != null) {
            reloadPlaylists();
        }
    }
}
