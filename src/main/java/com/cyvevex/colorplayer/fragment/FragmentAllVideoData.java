/*
 * Hosts three tabs over the video library: all videos, video albums and favorite videos. initViews
 * styles the tab bar and calls loadData. On a background executor, loadData fills the data
 * manager's video and album lists when they are absent, and groups videos into albums by bucket
 * id. The tabs are then built on the UI thread. setupTabs creates the three child fragments, binds
 * them to a ViewPager, and links tab selection to page changes and lazy loading. The remaining
 * methods let the host check the album tab, jump back to videos, push updated videos and pass on
 * hide events.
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

import java.util.ArrayList;

import unnamed.MediaStoreHelper;
import unnamed.MenuResources;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;
import unnamed.VideoAlbum;
import unnamed.VideoObject;

public class FragmentAllVideoData extends DBTabFragment implements MenuResources {
	public static final String TAG = FragmentAllVideoData.class.getSimpleName();
	// UI
	private ViewPager pager;
	private TabLayout tabLayout;
	private FragmentListPagerAdapter pagerAdapter;
	// Default variable
	private MainActivity activity;
	private Typeface iconTypeface;
	/**
	 * Child fragments are kept so that isOnAlbumTab, resetToVideos and updateVideos can reach
	 * them. They are null until setupTabs runs.
	 */
	private FragmentAbstractVideo videosFragment,favoritesFragment;
	private FragmentVideoAlbum albumFragment;

	@Override
	public View onCreateRootView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		// The tab titles are icon glyph strings, which applyTabFont renders in this typeface.
		iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialDesignIcons.ttf");
		if (activity.theme != null) {
			tabLayout.setTabTextColors(activity.theme.getTextBodyColor(), activity.accentColor);
			tabLayout.setBackgroundColor(activity.mainColor);
			tabLayout.setSelectedTabIndicatorColor(activity.accentColor);
		}
		loadData();
	}
	
	public  void loadData () {
		activity.showLoading();
		ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				activity.dataManager.loadVideos(activity);
				// The media store is scanned only when no video list is cached. A stored empty
				// list counts as cached and is not rescanned.
				if(activity.dataManager.getAllVideos() == null){
					ArrayList<VideoObject> mainVideos = MediaStoreHelper.getVideos(activity);
					if(mainVideos != null){
						// For an empty result, the sorting and favorite marking are skipped, but the
						// empty list is still stored.
						if(mainVideos.size() > 0){
							activity.dataManager.sortItems(activity, mainVideos, SettingsPrefs.getArrangeMode(activity));
							for (VideoObject video : mainVideos) {
								// Videos in the favorites loaded above are marked, which shows
								// their heart.
								video.setSelected(activity.dataManager.containsVideo(video.getId()));
							}
						}
						// The list is stored only after sorting and favorite marking, so readers
						// never see it half prepared.
						activity.dataManager.setAllVideos(mainVideos);
					}
				}
				if(activity.dataManager.getVideoAlbums() == null){
					ArrayList<VideoAlbum>  mainAlbums = MediaStoreHelper.getVideoAlbums(activity);
					if(mainAlbums != null){
						// Albums are stored before they are filled, so the stored objects are the
						// ones that receive videos below. Grouping happens only when the album
						// list is first built.
						activity.dataManager.setVideoAlbums(mainAlbums);
						if(mainAlbums.size() > 0){
							// group the videos into their albums by bucket
							ArrayList<VideoObject> videos = activity.dataManager.getAllVideos();
							if(videos != null && videos.size() > 0){
								// Every album scans every video, so the cost is albums times
								// videos; 5 albums and 200 videos take 1000 comparisons.
								for (VideoAlbum album : mainAlbums) {
									for (VideoObject v : videos) {
										if(v.getBucketId() == album.getBucketId()){
											album.addVideo(v);
										}
									}
								}	
							}
						}
					}
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.hideProgressDialog();
						// The tabs are built only after the data is ready, on the UI thread, and only
						// while this screen is still shown.
						if (isAdded()) {
							setupTabs();
						}
					}
				});
			}
		});
	}
	public void setupTabs() {
		// These lists are inherited from DBTabFragment and created on first use.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}
		if (titles == null) {
			titles = new ArrayList<String>();
		}
		// Tabs are added in the same order as the fragments and titles below, so tab position i
		// maps to fragments.get(i) and titles.get(i).
		tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(activity.getString(R.string.icon_videos))));
		tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(activity.getString(R.string.icon_album))));
		tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(activity.getString(R.string.icon_heart))));
		activity.applyTabFont(tabLayout, iconTypeface);
		Bundle videoBundle = new Bundle();
		// The same class serves both the videos and favorites tabs; the "type" argument tells them
		// apart.
		videoBundle.putInt("type", 7);
		videosFragment = (FragmentAbstractVideo) Fragment.instantiate(activity,
				FragmentAbstractVideo.class.getName(), videoBundle);
		// Only the first page loads during its own view setup. The other pages load when
		// onTabSelected calls startLoadData.
		videosFragment.setFirstInList(true);
		fragments.add(videosFragment);
		titles.add(getString(R.string.title_video));
		Bundle albumBundle = new Bundle();
		albumFragment = (FragmentVideoAlbum) Fragment.instantiate(activity,
				FragmentVideoAlbum.class.getName(), albumBundle);
		fragments.add(albumFragment);
		titles.add(getString(R.string.title_album));
		Bundle favoriteBundle = new Bundle();
		favoriteBundle.putInt("type", 8);
		favoritesFragment =(FragmentAbstractVideo) Fragment.instantiate(activity,
				FragmentAbstractVideo.class.getName(),favoriteBundle);
		fragments.add(favoritesFragment);
		titles.add(getString(R.string.title_favorite));
		pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page alive when it is off screen.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
				tabLayout));
		// Swiping selects the matching tab through the page-change listener, which fires this
		// callback. Taps and swipes therefore both update the title and trigger loading.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
				activity.setActionBarTitle(titles.get(tab.getPosition()));
				// The cast requires every page to extend DBFragment.
				DBFragment fragment = (DBFragment) fragments.get(tab.getPosition());
				fragment.startLoadData();
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		pager.setCurrentItem(0, false);
	}

	public boolean isOnAlbumTab() {
		// This is true only when the album page, index 1, is showing and backToAlbums returns
		// true. Short-circuit evaluation means backToAlbums is called only on that page.
		return pager != null && albumFragment != null
				&& pager.getCurrentItem() == 1 && albumFragment.backToAlbums();
	}
	public void resetToVideos() {
		try {
			// Before setupTabs has run there are no pages, and the call does nothing.
			if (pager == null || fragments == null || fragments.size() <= 0) {
				return;
			}
			videosFragment.loadVideos();
			pager.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateVideos(ArrayList<VideoObject> videos) {
		try {
			if(videos != null && videosFragment != null){
				videosFragment.updateVideos(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onHide() {
		// Hide events go to each child that is a DBFragment.
		if (fragments != null && fragments.size() > 0) {
			for (Fragment f : fragments) {
				if (f instanceof DBFragment) {
					((DBFragment) f).onHide();
				}
			}
		}
	}

}
