/*
 * Lists SoundCloud tracks: top tracks on load or refresh, and search results on demand. Both
 * loadTracks and searchTracks check connectivity first. They fetch on the background executor,
 * mark each track as online, and set its favorite flag from the data manager. Results then go to
 * showResults on the UI thread. showResults replaces the shown list and the queue list, and builds
 * an adapter whose listener plays tracks, toggles favorites and opens menus. The destroyed flag
 * stops late results from touching views after onDestroy.
 */
package com.cyvevex.colorplayer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import unnamed.PlayerManager;
import unnamed.SoundCloudApi;
import unnamed.ThreadManager;
import unnamed.TrackActionListener;
import unnamed.TrackAdapter;

public class FragmentCloudMusic extends DBFragment implements
		MenuResources {
	public static final String TAG = FragmentCloudMusic.class.getSimpleName();
	private ListView trackListView;
	private MainActivity mainActivity;
	private TextView noResultView;
	private TrackAdapter trackAdapter;
	private ArrayList<TrackObject> tracks, queueTracks;
	/**
	 * Background fetches can finish after onDestroy, and showResults checks this flag to drop
	 * their results.
	 */
	private boolean destroyed;
	// ProgressBar
	private CircularProgressBar progressBar;

	@Override
	public View onCreateRootView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_tracks, container, false);
	}

	@Override
	public void initViews() {
		mainActivity = (MainActivity) getActivity();
		trackListView = (ListView) rootView.findViewById(R.id.list_tracks);
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(mainActivity.fontRegular);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
		progressBar.setColor(mainActivity.textHeadlineColor);
		loadTracks();
	}

	public void loadTracks() {
		if (mainActivity != null) {
			// When offline, a toast is shown and the current list and progress state are left
			// unchanged.
			if (!NetworkUtils.isOnline(mainActivity)) {
				mainActivity.showToastById(R.string.info_lose_internet);
				return;
			}
			showProgress(true);
			ThreadManager.getInstance().getPrimaryExecutor()
					.execute(new Runnable() {

						@Override
						public void run() {
							final ArrayList<TrackObject> ts = SoundCloudApi
									.getTopTracks("all-music", 0, 50);
							ArrayList<TrackObject> copy = null;
							// A null or empty result leaves copy null, so showResults shows the
							// no-result view; ts is still passed as the queue list.
							if (ts != null && ts.size() > 0) {
								for (TrackObject t : ts) {
									t.setOnline(true);
									t.setFavorite(mainActivity.dataManager
											.hasTrack(1, t.getId()));
								}
								copy = (ArrayList<TrackObject>) ts.clone();
							}
							// The adapter gets a clone, while ts becomes queueTracks and is the
							// source for the play queue. Both are cleared on the next replace, so
							// they must stay separate lists.
							final ArrayList<TrackObject> trackList = copy;
							mainActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showProgress(false);
									showResults(trackList, ts);
								}
							});
						}
					});

		}
	}

	/**
	 * progressBar is null before initViews, and the call is then ignored.
	 */
	private void showProgress(final boolean isShow) {
		if (progressBar != null) {
			progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void searchTracks(final String query) {
		if (mainActivity != null) {
			// An empty query clears the list with new empty lists and shows the no-result view,
			// without any network call.
			if (TextUtils.isEmpty(query)) {
				showResults(new ArrayList<TrackObject>(),
						new ArrayList<TrackObject>());
				return;
			}
			if (!NetworkUtils.isOnline(mainActivity)) {
				mainActivity.showToastById(R.string.info_lose_internet);
				return;
			}
			// Search uses the activity's loading dialog, not the in-fragment bar; it is hidden in
			// the UI runnable.
			mainActivity.showLoading();
			mainActivity.logSelectContent("SearchKeyWord", query);
			ThreadManager.getInstance().getPrimaryExecutor()
					.execute(new Runnable() {

						@Override
						public void run() {
							final ArrayList<TrackObject> ts = SoundCloudApi
									.searchTracks(query, 0, 80);
							ArrayList<TrackObject> copy = null;
							if (ts != null && ts.size() > 0) {
								for (TrackObject t : ts) {
									t.setOnline(true);
									t.setFavorite(mainActivity.dataManager
											.hasTrack(1, t.getId()));
								}
								copy = (ArrayList<TrackObject>) ts.clone();
							}
							final ArrayList<TrackObject> trackList = copy;
							mainActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mainActivity.hideProgressDialog();
									showResults(trackList, ts);
								}
							});
						}
					});

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set before the lists are cleared, so a pending showResults skips its work.
		destroyed = true;
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		if (queueTracks != null) {
			queueTracks.clear();
			queueTracks = null;
		}
	}

	private void showResults(final ArrayList<TrackObject> trackList,
			final ArrayList<TrackObject> queueList) {
		// Results are dropped when the views were never set up or the fragment has been destroyed.
		if (trackListView != null && !destroyed) {
			// The adapter is detached before the old lists are cleared, so the list view never
			// draws from an emptied list.
			trackListView.setAdapter(null);
			if (this.tracks != null) {
				this.tracks.clear();
				this.tracks = null;
			}
			if (queueTracks != null) {
				queueTracks.clear();
				queueTracks = null;
			}
			this.tracks = trackList;
			queueTracks = queueList;
			if (trackList != null && trackList.size() > 0) {
				noResultView.setVisibility(View.GONE);
				trackListView.setVisibility(View.VISIBLE);
				trackAdapter = new TrackAdapter(mainActivity, tracks,
						mainActivity.fontBold, mainActivity.fontRegular);
				trackListView.setAdapter(trackAdapter);
				trackAdapter.setOnTrackListener(new TrackActionListener() {
					
					@Override
					public void onTrackSelected(TrackObject track) {
						// The queue is set only when the player is not loading a track. It is a copy
						// of the server list from the same load.
						if (!PlayerManager.getInstance().isLoading() && queueList != null
								&& queueList.size() > 0) {
							PlayerManager.getInstance().setPlaylist(
									(ArrayList<TrackObject>) queueList.clone());
							mainActivity.onTrackChanged(track, true);
						}
					}
					
					@Override
					public void onTrackToggled(TrackObject track, boolean isFav) {
						if (mainActivity != null) {
							if (isFav) {
								mainActivity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
							} else {
								mainActivity.sendPlayerBroadcast(
										".action.ACTION_REMOVE_FAVORITE",
										String.valueOf(track.getId()));
							}
						}

					}
					
					@Override
					public void onTrackMenuClick(View menu, TrackObject track) {
						// The tracks field is read at click time, so the menu gets whichever list
						// is shown then.
						mainActivity.showTrackOptions(menu,FragmentCloudMusic.this, track, tracks);
					}
				});
			} else {
				// Only the no-result view changes here. The list view keeps its visibility but has
				// no adapter, so it shows nothing.
				noResultView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void notifyData() {
		// A null noResultView means the views are not set up yet, and nothing is refreshed.
		if (noResultView != null) {
			if (trackAdapter != null) {
				trackAdapter.notifyDataSetChanged();
			}
			noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (mainActivity != null) {
			// A refresh always reloads top tracks, which replaces any search results on screen.
			loadTracks();
		}
	}

}
