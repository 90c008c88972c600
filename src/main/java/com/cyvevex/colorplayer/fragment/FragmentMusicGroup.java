/*
 * Shows one kind of music group, chosen by the int "type" argument, in a grid whose items are
 * sized for two columns, and opens a track list for a tapped group. readArguments sets groupType;
 * initViews picks the empty message and hideTag for it and, if this page is first in list, calls
 * startLoadData, which runs loadGroups only once. loadGroups reads or loads the group list on a
 * background executor, clones it, and passes the copy to showGroups on the UI thread.
 */
package com.cyvevex.colorplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.MenuResources;
import unnamed.MusicGroupAdapter;
import unnamed.ThreadManager;

public class FragmentMusicGroup extends DBFragment implements MenuResources {
    public static final String TAG = FragmentMusicGroup.class.getSimpleName();
    private MainActivity activity;
    private GridView gridView;
    /**
     * Passed to openTrackDetail when a group is tapped. It stays null for an unknown groupType.
     */
    private String hideTag;
    private int emptyMessageRes, groupType;
    private CircularProgressBar progressBar;
    private TextView noResultView;
    private ArrayList<MusicGroupObject> groups;
    private MusicGroupAdapter adapter;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_group, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        gridView = (GridView) rootView.findViewById(R.id.grid_artist);
        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.fontRegular);
        noResultView.setTextColor(activity.textHeadlineColor);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.textHeadlineColor);
        // Any other groupType leaves hideTag null and emptyMessageRes 0, so the empty view keeps
        // its layout text.
        if (groupType == 4) {
            emptyMessageRes = R.string.info_no_artist;
            hideTag = "TAG_ALL_MUSIC";
        } else if (groupType == 3) {
            emptyMessageRes = R.string.info_no_album;
            hideTag = "TAG_ALL_MUSIC";
        } else if (groupType == 2) {
            emptyMessageRes = R.string.info_no_folder;
            hideTag = "TAG_ALL_MUSIC";
        }
        if (isFirstInList()) {
            startLoadData();
        }
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // setDataLoaded runs first, so only one load is ever started.
        if (!isDataLoaded() && activity != null) {
            setDataLoaded(true);
            loadGroups();
        }
    }

    /**
     * The group is stored as current in dataManager before the detail is opened, so it is in place
     * when openTrackDetail runs. The drawer is also locked and the title set to the group's title.
     */
    private void onGroupSelected(final MusicGroupObject musicGroup) {
        activity.dataManager.setCurrentGroup(musicGroup);
        activity.updateDrawerLock(true);
        activity.setActionBarTitle(musicGroup.getTitle());
        activity.openTrackDetail(hideTag);
    }

    private void loadGroups() {
        // Shown here and hidden by the UI-thread Runnable once the result arrives.
        progressBar.setVisibility(View.VISIBLE);
        ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
            private ArrayList<MusicGroupObject> loadedGroups;

            @Override
            public void run() {
                ArrayList<MusicGroupObject> list = (ArrayList<MusicGroupObject>) activity.dataManager.getGroupList(groupType);
                // null means the list is not loaded yet, so it is loaded and read again. An empty
                // list is left as it is, and loadedGroups stays null.
                if (list == null) {
                    activity.dataManager.loadListByType(activity, groupType);
                }
                list = (ArrayList<MusicGroupObject>) activity.dataManager.getGroupList(groupType);
                if (list != null && list.size() > 0) {
                    // A shallow ArrayList copy, so when showGroups or onDestroy later clears
                    // this.groups, the list kept in dataManager is not emptied.
                    loadedGroups = (ArrayList<MusicGroupObject>) list.clone();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showGroups(loadedGroups);
                    }
                });
            }
        });
    }

    private void showGroups(final ArrayList<MusicGroupObject> groups) {
        // The adapter is detached before the old list is cleared, so the grid never reads a list
        // that is being emptied.
        gridView.setAdapter(null);
        if (this.groups != null) {
            this.groups.clear();
            this.groups = null;
        }
        this.groups = groups;
        if (this.groups != null && this.groups.size() > 0) {
            noResultView.setVisibility(View.GONE);
            // Item width for two columns with three margins: a 1080 px screen with a 16 px margin
            // gives (1080 - 48) / 2 = 516.
            int width = (activity.getScreenWidth() - 3 * activity.getResources()
                    .getDimensionPixelOffset(R.dimen.dialog_margin)) / 2;
            adapter = new MusicGroupAdapter(activity, groupType, groups, activity.fontBold,
                    activity.fontRegular, width);
            gridView.setAdapter(adapter);
            adapter.setOnGroupClickListener(new MusicGroupAdapter.MusicGroupClickListener() {

                @Override
                public void onGroupClick(MusicGroupObject item) {
                    onGroupSelected(item);
                }
            });
        } else {
            // 0 means the type was not recognized, so the layout's text is kept.
            if (emptyMessageRes != 0) {
                noResultView.setText(emptyMessageRes);
            }
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyData() {
        // Only redraws the current adapter and does not reload the group list; before the first
        // load this does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the fragment's own copy, not the list kept in dataManager.
        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle arg = getArguments();
        if (arg != null) {
            // The default is -1 when the key is missing. With no Bundle at all, groupType keeps
            // the int default 0; both cases fall through every branch in initViews.
            groupType = arg.getInt("type", -1);
        }
    }
}
