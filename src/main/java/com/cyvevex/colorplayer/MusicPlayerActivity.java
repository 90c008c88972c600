/*
 * Runs the player screen for the track held by the shared PlayerManager instance. It shows a
 * three-page pager (playlist, current song, quote), play/next/previous buttons, shuffle and repeat
 * toggles and a seek slider. onCreate only reads the "type" extra and calls loadTheme; the views
 * are built in onThemeReady, which leaves the screen early when there is no playlist or current
 * track. User actions go out as action strings through sendServiceAction and its boolean and int
 * variants. Playback state comes back through the PlaybackListener callbacks, which update the
 * views and forward changes to the pager fragments. Shuffle and repeat state is stored in
 * SettingsPrefs and re-read after every change.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.cyvevex.colorplayer.fragment.FragmentPlayerListSongs;
import com.cyvevex.colorplayer.fragment.FragmentPlayerListenMusic;
import com.cyvevex.colorplayer.fragment.FragmentPlayerQuote;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.abtractclass.fragment.FragmentListPagerAdapter;
import com.cyvevex.theme.view.CircularProgressBar;
import com.cyvevex.theme.view.LinePageIndicator;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.SliderView;

import java.util.ArrayList;

import unnamed.PlaybackListener;
import unnamed.PlayerManager;
import unnamed.SettingsPrefs;
import unnamed.Callback;
import unnamed.NetworkUtils;

/**
 * onClick handles the ids fb_play, btn_next and btn_prev; the shuffle and repeat icons have their
 * own anonymous listeners set in onThemeReady.
 */
public class MusicPlayerActivity extends DBFragmentActivity implements View.OnClickListener,
		DBFragmentActivity.ConnectivityListener, PlaybackListener {
	public static final String TAG = MusicPlayerActivity.class.getSimpleName();
	private LinearLayout layoutContent;
	private RelativeLayout layoutControl;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	private RelativeLayout.LayoutParams aboveAdLayoutParams;
	private ArrayList<TrackObject> playlist;
	/**
	 * Refreshed from PlayerManager in onPlayerAction, and used by the seek slider and onProgress
	 * to convert between a percentage and a time position.
	 */
	public TrackObject currentTrack;
	private ViewPager viewPager;
	private LinePageIndicator pageIndicator;
	private FragmentListPagerAdapter pagerAdapter;
	private ArrayList<String> pageTitles;
	private CircularProgressBar progressBar;

	private SliderView seekBar;
	private TextView currentTimeText;
	private TextView durationText;
	private MaterialDesignIconView prevButton;
	private MaterialDesignIconView nextButton;
	private MaterialDesignIconView playButton;
	private ImageView shuffleButton;
	private ImageView repeatButton;
	private FragmentPlayerListSongs songsFragment;
	private FragmentPlayerListenMusic musicFragment;
	private FragmentPlayerQuote quoteFragment;
	/**
	 * When true, leaving the screen only finishes it; when false and the data manager is not
	 * initialized, MainActivity is started first.
	 */
	private boolean openedFromMain;
	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra reads as false, so by default the screen may return to MainActivity
			// when closed.
			openedFromMain = intent.getBooleanExtra("type", false);
		}
		// No views are looked up here; all view setup happens in onThemeReady.
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);
		playlist = PlayerManager.getInstance().getTracks();
		currentTrack = PlayerManager.getInstance().getCurrentTrack();
		// Without a playlist or current track there is nothing to show, so the screen closes at
		// once: directly if no theme was loaded, otherwise through navigateBack, which may first
		// show an interstitial ad.
		if (playlist == null || playlist.size() == 0 || currentTrack == null) {
			if (theme == null) {
				finish();
				return;
			} else {
				navigateBack();
				return;
			}
		}
		updateActionBarTitle();
		// Must exist before setupViewPager, which appends one title per fragment.
		pageTitles = new ArrayList<String>();
		initFragmentList();
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setUnselectedColor(textBodyColor);
		pageIndicator.setSelectedColor(accentColor);
		progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		// Shown as the starting state; the setLoading call at the end of this method replaces it
		// with the real loading state.
		progressBar.setVisibility(View.VISIBLE);
		layoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		currentTimeText = (TextView) findViewById(R.id.tv_current_time);
		currentTimeText.setTypeface(fontLight);
		currentTimeText.setTextColor(textBodyColor);
		durationText = (TextView) findViewById(R.id.tv_duration);
		durationText.setTypeface(fontLight);
		durationText.setTextColor(textBodyColor);
		initControlButtons();
		seekBar = (SliderView) findViewById(R.id.seekBar1);
		seekBar.setProgressColor(accentColor);
		seekBar.setBackgroundColor(textBodyColor);
		seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
			@Override
			public void onValueChanged(int progress) {
				// The slider value is a percentage from 0 to 100. For example, a duration of
				// 200000 and a value of 25 give 25 * 200000 / 100 = 50000. The product is computed
				// as a long before the float division, so it cannot overflow an int.
				if (currentTrack != null) {
					long totalDuration = currentTrack.getDuration();
					int timePosition = (int) ((progress * totalDuration) / 100F);
					seekTo(timePosition);
				}
			}
		});
		shuffleButton = (ImageView) findViewById(R.id.cb_shuffle);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is inverted and then read back, so both the tint and the value sent out
				// reflect what was actually stored.
				boolean isShuffle = SettingsPrefs.isShuffle(MusicPlayerActivity.this);
				SettingsPrefs.setShuffle(MusicPlayerActivity.this, !isShuffle);
				boolean newShuffle = SettingsPrefs.isShuffle(MusicPlayerActivity.this);
				tintViewById(R.id.cb_shuffle, newShuffle ? accentColor : textBodyColor,
						R.drawable.ic_shuffle_grey600_36dp, false);
				sendServiceBooleanAction(".action.SHUFFLE", SettingsPrefs.isShuffle(MusicPlayerActivity.this));
			}
		});
		// Sets the starting shuffle tint from the stored flag; the click handler above only
		// updates it after a change.
		tintViewById(R.id.cb_shuffle, SettingsPrefs.isShuffle(this) ? accentColor : textBodyColor,
				R.drawable.ic_shuffle_grey600_36dp, false);
		repeatButton = (ImageView) findViewById(R.id.cb_repeat);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int repeatMode = SettingsPrefs.getRepeatMode(MusicPlayerActivity.this);
				int newMode = repeatMode + 1;
				// cycles through the three repeat modes 0, 1, 2
				if (newMode > 2) {
					newMode = 0;
				}
				SettingsPrefs.setRepeatMode(MusicPlayerActivity.this, newMode);
				updateRepeatButton();
				// Sends the mode as read back from SettingsPrefs, not the locally computed
				// newMode.
				sendServiceIntAction(".action.REPEAT", SettingsPrefs.getRepeatMode(MusicPlayerActivity.this));
			}
		});
		updateRepeatButton();
		// Registers this activity to receive the PlaybackListener callbacks below.
		registerPlayerReceiver(this);
		updatePlaybackUi();
		setupViewPager();
		applyBackground();
		setupBackground();
		SettingsPrefs.setAppOpen(this, true);
		screenName = "PlayerScreen";
		// Two layouts for the control bar: pinned to the parent bottom, or placed above layout_ad.
		// showAdContainer and hideAdContainer swap between them, and both depend on layoutControl
		// having been found earlier in this method.
		bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		aboveAdLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		aboveAdLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ad);
		loadBannerAd();
		registerConnectivityListener(this);
		// Brings the loading overlay in line with PlayerManager's current loading state,
		// overriding the visible progress bar set above.
		setLoading(PlayerManager.getInstance().isLoading());
	}

	/**
	 * The play button is a FloatingActionButton whose clicks reach onClick under fb_play; its icon
	 * text is a separate view that updatePlaybackUi and onPlayerAction switch between the play and
	 * pause glyphs.
	 */
	private void initControlButtons() {
		FloatingActionButton fbPlay = (FloatingActionButton) findViewById(R.id.fb_play);
		playButton = (MaterialDesignIconView) findViewById(R.id.btn_play);
		fbPlay.setOnClickListener(this);
		fbPlay.setColorNormal(accentColor);
		fbPlay.setColorPressed(accentColor);
		nextButton = (MaterialDesignIconView) findViewById(R.id.btn_next);
		setRippleClickListener(R.id.layout_next, this);
		setRippleClickListener(R.id.layout_prev, this);
		prevButton = (MaterialDesignIconView) findViewById(R.id.btn_prev);
		setRippleClickListener(R.id.layout_shuffle, this);
		setRippleClickListener(R.id.layout_repeat, this);
		nextButton.setTextColor(accentColor);
		prevButton.setTextColor(accentColor);
		playButton.setTextColor(theme.getTxtFloatColor());
	}

	/**
	 * Mode 0 shows the repeat-all icon in the body color, mode 1 shows repeat-one in the accent
	 * color and mode 2 shows repeat-all in the accent color. Any other value leaves the icon
	 * unchanged.
	 */
	private void updateRepeatButton() {
		int repeatMode = SettingsPrefs.getRepeatMode(MusicPlayerActivity.this);
		if (repeatMode == 0) {
			tintViewById(R.id.cb_repeat, textBodyColor, R.drawable.ic_repeat_all_grey600_36dp, false);
		} else if (repeatMode == 1) {
			tintViewById(R.id.cb_repeat, accentColor, R.drawable.ic_repeat_one_grey600_36dp, false);
		} else if (repeatMode == 2) {
			tintViewById(R.id.cb_repeat, accentColor, R.drawable.ic_repeat_all_grey600_36dp, false);
		}
	}

	/**
	 * Clears color filters on the repeat-one and shuffle drawables loaded from resources; any
	 * exception is printed and ignored. Called each time the screen is left through
	 * finishOrReturnToMain.
	 */
	public void clearIconColorFilters() {
		try {
			getResources().getDrawable(R.drawable.ic_repeat_one_grey600_36dp).clearColorFilter();
			getResources().getDrawable(R.drawable.ic_shuffle_grey600_36dp).clearColorFilter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateActionBarTitle() {
		if (currentTrack != null) {
			setActionBarTitle(currentTrack.getTitle());
			getSupportActionBar().setSubtitle(currentTrack.getArtist());
		}
	}

	@Override
	public void showAdContainer() {
		super.showAdContainer();
		// Moves the control bar above the ad and tells the fragments that an ad is now showing.
		layoutControl.setLayoutParams(aboveAdLayoutParams);
		updateFragmentControls(true);
	}

	@Override
	public void hideAdContainer() {
		super.hideAdContainer();
		// Returns the control bar to the parent bottom once no ad is shown.
		layoutControl.setLayoutParams(bottomLayoutParams);
		updateFragmentControls(false);
	}

	/**
	 * The fragments go into the base class's fragments list, and that list is the one later
	 * iterated for connectivity and purchase events.
	 */
	private void setupViewPager() {
		songsFragment = (FragmentPlayerListSongs) Fragment.instantiate(this,
				FragmentPlayerListSongs.class.getName(), null);
		fragments.add(songsFragment);
		pageTitles.add(getString(R.string.title_playlist));
		musicFragment = (FragmentPlayerListenMusic) Fragment.instantiate(this,
				FragmentPlayerListenMusic.class.getName(), null);
		fragments.add(musicFragment);
		musicFragment.setFirstInList(true);
		pageTitles.add(getString(R.string.title_song));
		quoteFragment = (FragmentPlayerQuote) Fragment.instantiate(this, FragmentPlayerQuote.class.getName(), null);
		fragments.add(quoteFragment);
		pageTitles.add(getString(R.string.title_quote));
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Pages are added in a fixed order: 0 is the playlist, 1 is the song and 2 is the quote.
		// pageTitles must stay parallel to fragments. Page 1 is selected here, in setCurrentItem
		// and in setFirstInList, so all three must agree.
		pageIndicator.setViewPager(viewPager, 1);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page loads its data when it is selected, so every list entry must be a
				// DBFragment or this cast fails.
				DBFragment fragment = (DBFragment) fragments.get(position);
				fragment.startLoadData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With only three pages, a limit of 3 keeps every page alive, so swiping does not rebuild
		// the song or quote pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(1, false);
	}

	/**
	 * Sets the play or pause glyph from isPlaying, shows the loading overlay until the media
	 * player is ready, and shows the track duration. Any exception is printed and the rest of the
	 * update is skipped.
	 */
	private void updatePlaybackUi() {
		try {
			playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance().isPlaying() ? R.string.icon_pause
					: R.string.icon_play)));
			setLoading(!PlayerManager.getInstance().isMediaPlayerReady());
			long totalDuration = currentTrack.getDuration();
			durationText.setText(formatDuration(totalDuration));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menu items are addressed by position: item 0 gets the alarm icon and item 1 the equalizer
	 * icon, so this depends on the item order in menu_listen. For premium users the pro item is
	 * hidden instead of tinted.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_listen, menu);
		optionsMenu = menu;
		if (theme != null) {
			Drawable mIcon = getResources().getDrawable(R.drawable.ic_equalizer_white_24dp);
			mIcon.setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
			menu.getItem(1).setIcon(mIcon);
			mIcon = getResources().getDrawable(R.drawable.ic_access_alarm_white_24dp);
			mIcon.setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
			menu.getItem(0).setIcon(mIcon);
			MenuItem menuItem = optionsMenu.findItem(R.id.action_pro_version);
			boolean isPremium = SettingsPrefs.isPremium(this);
			if (!isPremium) {
				if (theme != null) {
					mIcon = getResources().getDrawable(R.drawable.ic_pro_version_24dp);
					mIcon.setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(mIcon);
				}
			} else {
				menuItem.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			navigateBack();
			break;
		case R.id.action_sleep_mode:
			showSleepTimerDialog(null);
			break;
		case R.id.action_equalizer:
			startActivity(new Intent(this, EqualizerActivity.class));
			break;
		case R.id.action_pro_version:
			Intent purchaseIntent = new Intent(this, ShowPremiumActivity.class);
			// Opens the premium screen under request code 10002; every branch still falls through
			// to the base class handler.
			startActivityForResult(purchaseIntent, 10002);
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * The interstitial is shown at most once, as long as the data manager's flag stays set. The
	 * flag is set before the ad is shown, so repeated back presses go straight to
	 * finishOrReturnToMain; otherwise that method runs from the ad's callback.
	 */
	private void navigateBack() {
		if (!dataManager.isInterstitialShown()) {
			dataManager.setInterstitialShown(true);
			showInterstitialAd(new Callback() {

				@Override
				public void onAction() {
					finishOrReturnToMain();
				}
			});
		} else {
			finishOrReturnToMain();
		}
	}

	private void finishOrReturnToMain() {
		if (openedFromMain || dataManager.isInitialized()) {
			finish();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		clearIconColorFilters();
	}

	/**
	 * Back is consumed here so that it always goes through navigateBack, with its ad and
	 * MainActivity handling, and never through the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			navigateBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_play:
			sendServiceAction(".action.TOGGLE_PLAYBACK");
			break;
		case R.id.btn_next:
			// The song page is told that nothing is playing before the skip is sent; the new
			// playing state then arrives through onPlayerAction.
			notifyMusicFragmentPlaying(false);
			sendServiceAction(".action.NEXT");
			break;
		case R.id.btn_prev:
			notifyMusicFragmentPlaying(false);
			sendServiceAction(".action.PREVIOUS");
			break;
		}
	}

	@Override
	public void onPlayerAction(boolean isPlaying) {
		playButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause : R.string.icon_play)));
		currentTrack = PlayerManager.getInstance().getCurrentTrack();
		if (currentTrack != null) {
			durationText.setText(formatDuration(currentTrack.getDuration()));
		}
		updateActionBarTitle();
		notifyMusicFragmentPlaying(isPlaying);
	}

	private void notifyMusicFragmentPlaying(boolean isPlaying) {
		if (musicFragment != null) {
			musicFragment.updateTrackInfo(isPlaying);
		}
	}

	private void refreshMusicFragment() {
		if (musicFragment != null) {
			musicFragment.refreshData();
		}
	}

	@Override
	public void onError() {
		showToastById(R.string.info_play_song_error);
		// A failed track is stopped and the loading overlay removed, so the screen does not stay
		// in the loading state.
		sendServiceAction(".action.STOP");
		setLoading(false);
	}

	@Override
	public void onComplete() {
		playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
		seekBar.setValue(0);
		currentTimeText.setText(formatDuration(0));
		durationText.setText(formatDuration(0));
		refreshMusicFragment();
		if (musicFragment != null) {
			musicFragment.pauseAnimation();
		}
	}

	@Override
	public void onProgress(int currentPosition) {
		// Non-positive positions are ignored so the slider is not reset while a track is starting.
		// Example: position 30000 of 120000 gives 0.25, so the slider value is 25.
		if (currentPosition <= 0) {
			return;
		}
		if (currentTrack != null) {
			currentTimeText.setText(formatDuration(currentPosition));
			float progress = ((float) currentPosition / (float) currentTrack.getDuration());
			seekBar.setValue((int) (100 * progress));
		}
	}

	@Override
	public void onPlayerStartLoading() {
		// A new track is loading, so the song page is refreshed and the quote page loads a new
		// quote.
		setLoading(true);
		refreshMusicFragment();
		if (quoteFragment != null) {
			quoteFragment.loadQuote();
		}
	}

	@Override
	public void onPlayerStopLoading() {
		setLoading(false);
	}

	/**
	 * The content is made INVISIBLE rather than GONE, so it keeps its space while the progress bar
	 * is shown over it.
	 */
	private void setLoading(boolean isLoading) {
		layoutContent.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Online tracks are refused while offline. Choosing the track that is already current does
	 * nothing. If PlayerManager cannot select the track, the playlist page's list is cloned (a
	 * shallow copy) into PlayerManager and selection is tried once more; if it fails again,
	 * nothing is played.
	 */
	public void playTrack(TrackObject track) {
		if (!NetworkUtils.isOnline(this) && track.isOnline()) {
			showToastById(R.string.info_lose_internet);
			return;
		}
		TrackObject currentTrack = PlayerManager.getInstance().getCurrentTrack();
		boolean isSameSong = currentTrack != null && currentTrack.getId() == track.getId();
		if (!isSameSong) {
			boolean result = PlayerManager.getInstance().selectTrack(track);
			if (result) {
				sendServiceAction(".action.PLAY");
			} else {
				if (songsFragment != null) {
					ArrayList<TrackObject> copiedList = songsFragment.getTracks();
					if (copiedList != null && copiedList.size() > 0) {
						PlayerManager.getInstance().setPlaylist((ArrayList<TrackObject>) copiedList.clone());
						result = PlayerManager.getInstance().selectTrack(track);
						if (result) {
							sendServiceAction(".action.PLAY");
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the title list; the fragments list belongs to the base class and is left as it is.
		if (pageTitles != null) {
			pageTitles.clear();
			pageTitles = null;
		}

	}

	@Override
	public void onPlayModeChanged() {
		updateRepeatButton();
		tintViewById(R.id.cb_shuffle, SettingsPrefs.isShuffle(this) ? accentColor : textBodyColor,
				R.drawable.ic_shuffle_grey600_36dp, false);
	}

	@Override
	public void onPlayerAction(String action, String json) {
		super.onPlayerAction(action, json);
		// Only favorite changes are handled here; both list pages are refreshed so their favorite
		// state matches.
		boolean actionAddFav = action.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE");
		boolean actionRemoveFav = action.equalsIgnoreCase(".action.ACTION_REMOVE_FAVORITE");
		if (actionAddFav || actionRemoveFav) {
			if (musicFragment != null) {
				musicFragment.refreshData();
			}
			if (songsFragment != null) {
				songsFragment.refreshData();
			}

		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnect) {
		// Only a reconnect is handled: the banner ad is reloaded and every fragment is notified. A
		// disconnect changes nothing here.
		if (isConnect) {
			loadBannerAd();
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					((DBFragment) fragment).onNetworkConnected();
				}
			}
		}
	}

	@Override
	public void onPurchaseDone() {
		// Hides the pro menu item once the user is premium and passes the purchase on to every
		// fragment. The menu part is skipped if onCreateOptionsMenu has not run yet.
		super.onPurchaseDone();
		if (optionsMenu != null) {
			MenuItem menuItem = optionsMenu.findItem(R.id.action_pro_version);
			boolean isPremium = SettingsPrefs.isPremium(this);
			menuItem.setVisible(!isPremium);
		}
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				((DBFragment) fragment).onPurchaseDone();
			}
		}
	}
}
