/*
 * Shows the whole local track library in a parallax list, with a header that holds a song count,
 * cover art, and play and sort buttons. initViews wires the views and header, and startLoadData
 * runs loadTracks once. loadTracks reads the activity's data manager on a background executor and
 * hands a clone to setTracks on the UI thread. setTracks replaces the shown list and adapter, and
 * attaches the header the first time tracks are present. Sorting goes from a dialog to sortTracks,
 * which stores the mode, asks the data manager to sort the library, and redisplays a clone. Random
 * play and tapped tracks both queue a clone of the whole library.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;
import com.cyvevex.theme.view.MaterialDesignIconView;

import java.util.ArrayList;
import java.util.Random;

import unnamed.ImageLoader;
import unnamed.MenuResources;
import unnamed.ObjectListAdapter;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;
import unnamed.TrackActionListener;
import unnamed.TrackAdapter;

public class FragmentAllSong extends DBFragment implements View.OnClickListener, MenuResources,
		TrackActionListener {
	public static final String TAG = FragmentAllSong.class.getSimpleName();
	// ListView
	private ParallaxListView trackListView;
	private MainActivity mainActivity;
	private TextView noResultView, songCountView;
	/**
	 * The adapter last set by setTracks. It stays null until a non-empty list arrives, and
	 * notifyData and onTrackToggled refresh it.
	 */
	private ObjectListAdapter trackAdapter;
	/**
	 * The list shown by the adapter, owned by this fragment. setTracks and onDestroy clear it, so
	 * it must never be the data manager's own list; that is why every load passes a clone.
	 */
	private ArrayList<TrackObject> tracks;
	private Random random = new Random();
	// Header
	private RelativeLayout headerLayout;
	private ImageView playlistImage, backgroundImage;
	// Default variable
	private boolean headerAdded;
	// ProgressBar
	private CircularProgressBar progressBar;

	@Override
	public View onCreateRootView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_track_in_group, container, false);
	}

	@Override
	public void initViews() {
		// The fragment assumes its host is a MainActivity; colors, fonts and the data manager are
		// all read from it.
		mainActivity = (MainActivity) getActivity();
		trackListView = (ParallaxListView) rootView.findViewById(R.id.list_tracks);
		// Without a theme, the layout's own divider is kept.
		if (mainActivity.theme != null) {
			trackListView.setDivider(new ColorDrawable(mainActivity.theme.getDividerColor()));
			trackListView.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(
					R.dimen.devider));
		}
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(mainActivity.fontRegular);
		noResultView.setTextColor(mainActivity.textHeadlineColor);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
		progressBar.setColor(mainActivity.textHeadlineColor);
		initHeader();
		// Only the first page in a list loads while its views are set up. Other pages load when
		// startLoadData is called as they become visible.
		if (isFirstInList()) {
			startLoadData();
		}
	}

	@Override
	public void startLoadData() {
		super.startLoadData();
		// load only once
		if (!isDataLoaded() && mainActivity != null) {
			setDataLoaded(true);
			loadTracks();
		}
	}

	public void loadTracks() {
		// The bar is shown here on the calling thread and hidden in the UI runnable once the data
		// is ready.
		progressBar.setVisibility(View.VISIBLE);
		ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
			private ArrayList<TrackObject> copy;

			@Override
			public void run() {
				// The library is loaded into the data manager only on first use; later calls reuse
				// the cached list.
				if (mainActivity.dataManager.getAllTracks() == null) {
					mainActivity.dataManager.loadAllTracks(mainActivity);
				}
				ArrayList<TrackObject> ts = mainActivity.dataManager.getAllTracks();
				if (ts != null && ts.size() > 0) {
					// A null or empty library leaves copy null, so setTracks shows the no-result
					// view.
					copy = (ArrayList<TrackObject>) ts.clone();
				}
				// Views may only be touched on the UI thread, so the result is posted back to it.
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						setTracks(copy);
					}
				});

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		random = null;
	}

	private void setTracks(ArrayList<TrackObject> tracks) {
		// The adapter is detached before the old list is cleared, so the list view never draws
		// from an emptied list.
		trackListView.setAdapter(null);
		if (this.tracks != null) {
			this.tracks.clear();
			this.tracks = null;
		}
		this.tracks = tracks;
		// For example, a null or zero-size list shows the no-result text and hides the list; three
		// tracks do the reverse.
		noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
		trackListView.setVisibility(tracks != null && tracks.size() > 0 ? View.VISIBLE : View.GONE);
		if (tracks != null && tracks.size() > 0) {
			if (!headerAdded) {
				// updateHeader falls back to this.tracks for its cover, so it must run after the
				// field is assigned above.
				updateHeader();
				headerAdded = true;
				trackListView.setParallaxView(headerLayout);
			}
			TrackAdapter trackAdapter = new TrackAdapter(mainActivity, tracks,
					mainActivity.fontBold, mainActivity.fontRegular);
			trackListView.setAdapter(trackAdapter);
			// The adapter reports taps, favorite toggles and menu clicks back to this fragment's
			// TrackActionListener methods.
			trackAdapter.setOnTrackListener(this);
			this.trackAdapter = trackAdapter;
		}
	}

	@Override
	public void notifyData() {
		// notifyData can arrive before initViews has run; in that case it does nothing.
		if (mainActivity != null) {
			if (trackAdapter != null) {
				trackAdapter.notifyDataSetChanged();
			}
			if (noResultView != null) {
				noResultView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE
						: View.VISIBLE);
			}
			mainActivity.refreshHomeCounts();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.fb_play:
				playRandom();
				break;
			case R.id.fb_sortby:
				showSortDialog();
				break;
			default:
				break;
		}
	}

	public void showSortDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(mainActivity);
		// A value of 0 counts as unset, and the dialog keeps its default background.
		if (mainActivity.mainColorDark != 0) {
			builder.backgroundColor(mainActivity.mainColorDark);
		}
		builder.title(R.string.title_sort);
		builder.titleColor(mainActivity.textHeadlineColor);
		builder.items(R.array.list_sort);
		builder.itemsColor(mainActivity.textBodyColor);
		builder.negativeColor(mainActivity.accentColor);
		builder.negativeText(R.string.title_cancel);
		builder.cancelable(true);
		builder.typeface(mainActivity.fontRegular, mainActivity.fontRegular);
		builder.callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}
		});
		builder.itemsCallback(new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
				// The position of the chosen entry becomes the sort mode, so the order of
				// R.array.list_sort defines the mode numbers.
				sortTracks(position);
			}
		});

		MaterialDialog dialog = builder.build();
		dialog.show();
	}

	private void playRandom() {
		ArrayList<TrackObject> tracks = mainActivity.dataManager.getAllTracks();
		if (tracks != null && tracks.size() > 0) {
			// nextInt returns 0 to size-1; with 10 tracks, pos is 0 to 9. The queue is a clone, so
			// later library changes do not alter it.
			int pos = random.nextInt(tracks.size());
			PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) tracks.clone());
			mainActivity.onTrackChanged(tracks.get(pos), true);
		}
	}

	public void sortTracks(final int sortMode) {
		// The mode is saved before sorting, so it is stored even when the data manager reports
		// that no sort was applied.
		SettingsPrefs.setArrangeMode(mainActivity, sortMode);
		mainActivity.showLoading();
		ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
			// These runnable fields carry the result from the background thread to the UI runnable
			// below.
			public ArrayList<TrackObject> sortedTracks;
			public boolean sortApplied;

			@Override
			public void run() {
				ArrayList<TrackObject> allTracks = mainActivity.dataManager.getAllTracks();
				sortApplied = mainActivity.dataManager.sortTracks(allTracks, sortMode);
				if (sortApplied && allTracks != null && allTracks.size() > 0) {
					sortedTracks = (ArrayList<TrackObject>) allTracks.clone();
				}
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The loading dialog is hidden whether or not the sort was applied; an
						// unapplied sort leaves the shown list as it is.
						mainActivity.hideProgressDialog();
						if (sortApplied) {
							// sortedTracks is null when the library is empty, and setTracks then
							// shows the no-result view.
							setTracks(sortedTracks);
						}
					}
				});
			}
		});
	}

	private void initHeader() {
		// The header is inflated without a parent and only becomes part of the list when setTracks
		// sets it as the parallax view.
		headerLayout = (RelativeLayout) LayoutInflater.from(mainActivity).inflate(
				R.layout.item_header_detail_playlist, null);
		songCountView = (TextView) headerLayout.findViewById(R.id.tv_number_song);
		songCountView.setTypeface(mainActivity.fontRegular);
		songCountView.setTextColor(mainActivity.accentColor);
		playlistImage = (ImageView) headerLayout.findViewById(R.id.img_playlist);
		backgroundImage = (ImageView) headerLayout.findViewById(R.id.img_bg);
		FloatingActionButton fabPlay = (FloatingActionButton) headerLayout
				.findViewById(R.id.fb_play);
		MaterialDesignIconView btnPlay = (MaterialDesignIconView) headerLayout
				.findViewById(R.id.btn_play);
		// Both buttons route to onClick, which dispatches on the view id.
		fabPlay.setOnClickListener(this);
		fabPlay.setColorNormal(mainActivity.accentColor);
		fabPlay.setColorPressed(mainActivity.accentColor);
		FloatingActionButton fabSort = (FloatingActionButton) headerLayout
				.findViewById(R.id.fb_sortby);
		MaterialDesignIconView btnSort = (MaterialDesignIconView) headerLayout
				.findViewById(R.id.btn_sortby);
		fabSort.setOnClickListener(this);
		fabSort.setColorNormal(mainActivity.accentColor);
		fabSort.setColorPressed(mainActivity.accentColor);
		if (mainActivity.theme != null) {
			btnPlay.setTextColor(mainActivity.theme.getTxtFloatColor());
			btnSort.setTextColor(mainActivity.theme.getTxtFloatColor());
		}
	}

	public void updateHeader() {
		// Before initHeader has run, these views are null and the header is left untouched.
		if (mainActivity != null && songCountView != null && backgroundImage != null
				&& playlistImage != null) {
			ArrayList<TrackObject> tracks = mainActivity.dataManager.getAllTracks();
			// The count comes from the full library, not the shown list. The two string ids give
			// singular and plural forms chosen by that count.
			mainActivity.setPluralText(R.string.format_number_music,
					R.string.format_number_musics, tracks != null ? tracks.size() : 0, songCountView);
			// prefer the playing track, else the first shown one
			TrackObject object = PlayerManager.getInstance().getCurrentTrack();
			if (object == null && this.tracks != null && this.tracks.size() > 0) {
				object = this.tracks.get(0);
			}
			if (object != null) {
				String artUrl = object.getArtWork();
				// A remote artwork URL wins. Otherwise the embedded art of the media URI is tried,
				// unless an earlier attempt on this track failed; in that case the default images
				// are shown.
				if (!TextUtils.isEmpty(artUrl)) {
					ImageLoader.loadImage(mainActivity, playlistImage, artUrl,
							mainActivity.coverCircleOptions, R.drawable.ic_circle_music_default);
					ImageLoader.loadImage(mainActivity, backgroundImage, artUrl,
							mainActivity.coverHeaderOptions, R.drawable.music_header_bg);
				} else {
					Uri uri = object.getURI();
					if (uri != null && !object.isLoadImgFail()) {
						boolean loaded = ImageLoader.loadEmbeddedArtwork(mainActivity, playlistImage,
								uri, mainActivity.coverCircleOptions, R.drawable.ic_circle_music_default);
						// Only the circle image's result is recorded on the track, so later header
						// updates skip the embedded lookup for it. The background is still loaded
						// on this pass.
						object.setIsLoadImgFail(!loaded);
						ImageLoader.loadEmbeddedArtwork(mainActivity, backgroundImage, uri,
								mainActivity.coverHeaderOptions,R.drawable.music_header_bg);
					}else{
						ImageLoader.loadImageResource(mainActivity, playlistImage,
								R.drawable.ic_circle_music_default, mainActivity.coverCircleOptions);
						ImageLoader.loadImageResource(mainActivity, backgroundImage,
								R.drawable.music_header_bg, mainActivity.coverHeaderOptions);
					}
				}
			}
		}
	}

	@Override
	public void onTrackSelected(TrackObject track) {
		// A tap starts playback only while the player is not loading a track. The queue is then
		// the whole library, not the sorted view.
		if (!PlayerManager.getInstance().isLoading()) {
			ArrayList<TrackObject> tracks = mainActivity.dataManager.getAllTracks();
			if (tracks != null && tracks.size() > 0) {
				PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) tracks.clone());
				mainActivity.onTrackChanged(track, true);
			}
		}
	}

	@Override
	public void onTrackToggled(TrackObject track, boolean isFav) {
		if (trackAdapter != null) {
			trackAdapter.notifyDataSetChanged();
		}
		if (mainActivity != null) {
			if (isFav) {
				// Adding sends only the action, while removing also sends the track id as a
				// string.
				mainActivity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
			} else {
				mainActivity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE",
						String.valueOf(track.getId()));
			}
		}
	}

	@Override
	public void onTrackMenuClick(View menu, TrackObject track) {
		// The shown list is passed along with the track so the menu actions can work on it.
		mainActivity.showTrackOptions(menu, this, track, tracks);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (mainActivity != null) {
			// A refresh reloads even after the first load. The library is rescanned only if the
			// data manager holds no list.
			loadTracks();
		}
	}
}
