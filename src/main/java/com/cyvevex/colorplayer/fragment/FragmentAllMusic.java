/*
 * A tab container with a ViewPager: the all-songs list, then FragmentMusicGroup pages for artists,
 * albums and folders, each given its group type. The "type" argument picks the first tab, whose
 * fragment is flagged to load itself. Other tabs load when selected. Tab clicks and page swipes
 * are kept in step, and the action bar title follows the selected tab. fragments and titles are
 * the inherited lists.
 */
package com.cyvevex.colorplayer.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.abtractclass.fragment.DBTabFragment;
import com.cyvevex.theme.abtractclass.fragment.FragmentListPagerAdapter;

/**
 * Four tabs: all songs, artists (group type 4), albums (3) and folders (2). The "type" argument
 * picks the tab shown first.
 */
public class FragmentAllMusic extends DBTabFragment {
    /**
     * Entry i is the group type of tab i; 0 marks the songs tab, which gets no "type" argument.
     */
    private static final int[] GROUP_TYPES = {0, 4, 3, 2};
    private static final int[] TITLE_RES = {R.string.title_all_songs, R.string.title_artist,
            R.string.title_album, R.string.title_folder};
    private MainActivity activity;
    private ViewPager pager;
    private TabLayout tabLayout;
    private int type;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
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
        activity.removeActionBarElevation();
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        if (activity.theme != null) {
            tabLayout.setTabTextColors(activity.theme.getTextBodyColor(), activity.accentColor);
            tabLayout.setBackgroundColor(activity.mainColor);
            tabLayout.setSelectedTabIndicatorColor(activity.accentColor);
        }
        // With a "type" of 3, first becomes 2, the albums tab. A type matching no entry, including
        // a missing one (0), keeps the songs tab.
        int first = 0;
        for (int i = 0; i < GROUP_TYPES.length; i++) {
            Bundle args = new Bundle();
            if (i > 0) {
                args.putInt("type", GROUP_TYPES[i]);
            }
            if (GROUP_TYPES[i] == type) {
                first = i;
            }
            fragments.add(Fragment.instantiate(activity, i == 0 ? FragmentAllSong.class.getName()
                    : FragmentMusicGroup.class.getName(), args));
            titles.add(getString(TITLE_RES[i]));
            tabLayout.addTab(tabLayout.newTab().setText(TITLE_RES[i]));
        }
        ((DBFragment) fragments.get(first)).setFirstInList(true);
        activity.applyTabFont(tabLayout, activity.fontRegular);
        pager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        // Four pages offscreen keeps every tab alive once created.
        pager.setOffscreenPageLimit(GROUP_TYPES.length);
        // A swipe selects the matching tab, which runs the tab listener below and so loads that
        // page.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                activity.setActionBarTitle(titles.get(tab.getPosition()));
                ((DBFragment) fragments.get(tab.getPosition())).startLoadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectTab(first);
        activity.setActionBarTitle(titles.get(first));
    }

    public void selectTab(int index) {
        // Jumps without the scroll animation.
        pager.setCurrentItem(index, false);
    }

    // The songs tab marks the playing track
    public void updatePlayingTrack() {
        // Only the songs tab, at index 0, is refreshed; the group tabs are left alone.
        if (fragments != null && fragments.size() > 0) {
            ((DBFragment) fragments.get(0)).notifyData();
        }
    }
}
