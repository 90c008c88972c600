/*
 * Hosts three tabs with icon-font titles over a ViewPager: a FragmentFavorite, then two
 * FragmentMusicTracks pages given type 3 and type 2. readArguments stores type, and setupTabs uses
 * it to choose the opening page and mark that page's fragment as first in list, so it loads during
 * its own initViews. The other pages load when their tab is selected. notifyTrackAction passes
 * favorite changes to the first page and asks both track pages to refresh.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.abtractclass.fragment.DBTabFragment;
import com.cyvevex.theme.abtractclass.fragment.FragmentListPagerAdapter;

import unnamed.MenuResources;

public class FragmentHistory extends DBTabFragment implements MenuResources {
    public static final String TAG = FragmentHistory.class.getSimpleName();
    private MainActivity activity;
    private Typeface iconTypeface;
    /**
     * Read in readArguments. It must be set before setupTabs runs; otherwise it stays 0 and the
     * recently played page opens.
     */
    private int type;
    private TabLayout tabLayout;
    private ViewPager pager;
    private Fragment favoriteFragment, recentlyPlayedFragment, recentlyAddedFragment;
    private FragmentListPagerAdapter pagerAdapter;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        activity.removeActionBarElevation();
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab texts are icon glyph strings, and applyTabFont draws them in this font.
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialDesignIcons.ttf");
        // Without a theme, the tab colors keep their layout defaults.
        if (activity.theme != null) {
            tabLayout.setTabTextColors(activity.theme.getTextBodyColor(), activity.accentColor);
            tabLayout.setBackgroundColor(activity.mainColor);
            tabLayout.setSelectedTabIndicatorColor(activity.accentColor);
        }
        setupTabs();
    }

    public void setupTabs() {
        // The tabs are added in the same order as the fragments and titles, so one tab position
        // indexes all three lists.
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_heart))));
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_play_circle))));
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_add_circle))));
        activity.applyTabFont(tabLayout, iconTypeface);
        Bundle favoriteArgs = new Bundle();
        favoriteFragment = Fragment.instantiate(activity, FragmentFavorite.class.getName(), favoriteArgs);
        fragments.add(favoriteFragment);
        titles.add(getString(R.string.title_favorite));

        Bundle recentlyPlayedArgs = new Bundle();
        recentlyPlayedArgs.putInt("type", 3);
        recentlyPlayedFragment = Fragment.instantiate(activity,
                FragmentMusicTracks.class.getName(), recentlyPlayedArgs);
        fragments.add(recentlyPlayedFragment);
        titles.add(getString(R.string.title_recently_played));

        Bundle recentlyAddedArgs = new Bundle();
        recentlyAddedArgs.putInt("type", 2);
        recentlyAddedFragment = Fragment.instantiate(activity,
                FragmentMusicTracks.class.getName(), recentlyAddedArgs);
        fragments.add(recentlyAddedFragment);
        titles.add(getString(R.string.title_recently_add));

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 pages on each side keeps all three pages alive, so notifyTrackAction and
        // refreshFragments can reach pages that are not shown.
        pager.setOffscreenPageLimit(3);
        // Swiping the pager moves the tab indicator, and selecting a tab moves the pager back,
        // which keeps the two in step.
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
        // type 6 opens favorites. Any other value, including 0 when there is no argument, opens
        // recently played at index 1.
        if (type == 6) {
            pager.setCurrentItem(0, false);
            ((DBFragment) favoriteFragment).setFirstInList(true);
        } else {
            pager.setCurrentItem(1, false);
            ((DBFragment) recentlyPlayedFragment).setFirstInList(true);
        }
    }

    public void selectPage(int index) {
        pager.setCurrentItem(index, false);
    }

    public void notifyTrackAction(String action, String trackId) {
        if (favoriteFragment != null) {
            // The action is compared ignoring case. Any other action string is treated as a
            // removal of trackId.
            if (action.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE")) {
                ((FragmentFavorite) favoriteFragment).notifyData();
            } else {
                ((FragmentFavorite) favoriteFragment).removeFromFavorite(trackId);
            }
        }
        if (recentlyAddedFragment != null) {
            ((FragmentMusicTracks) recentlyAddedFragment).refreshList();
        }
        if (recentlyPlayedFragment != null) {
            ((FragmentMusicTracks) recentlyPlayedFragment).refreshList();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle arg = getArguments();
        if (arg != null) {
            this.type = arg.getInt("type");
        }
    }

    @Override
    public void refreshFragments() {
        // Each page that is a DBFragment gets refreshIfLoaded; other fragment types are skipped.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).refreshIfLoaded();
                }
            }
        }
    }

}
