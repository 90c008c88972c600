/*
 * Main screen of the player. Once the theme is ready it builds themed views and a navigation
 * drawer whose integer item ids map to fragments or other activities. PlaybackListener callbacks
 * keep a small player bar and the cover images in step with the PlayerManager singleton. Search
 * input goes to local track or video search on a background executor. When the cloud fragment is
 * present, it goes instead to remote query suggestions shown through a MatrixCursor. Fragments are
 * opened and found by string tags, so the same tag must be used in both places. View fields are
 * assigned in onThemeReady, not onCreate, so callbacks that touch them depend on that having run.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvevex.colorplayer.fragment.FragmentAllMusic;
import com.cyvevex.colorplayer.fragment.FragmentAllVideoData;
import com.cyvevex.colorplayer.fragment.FragmentCloudMusic;
import com.cyvevex.colorplayer.fragment.FragmentHistory;
import com.cyvevex.colorplayer.fragment.FragmentHome;
import com.cyvevex.colorplayer.fragment.FragmentPlaylist;
import com.cyvevex.colorplayer.fragment.FragmentSearchMusic;
import com.cyvevex.colorplayer.fragment.FragmentTrackInGroup;
import com.cyvevex.colorplayer.model.ItemDrawerObject;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.CircleImageOptions;
import unnamed.HeaderImageOptions;
import unnamed.HttpStreamClient;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.MusicLibrary;
import unnamed.NetworkUtils;
import unnamed.PlaybackListener;
import unnamed.PlayerManager;
import unnamed.SearchListener;
import unnamed.SettingsPrefs;
import unnamed.SuggestionCursorAdapter;
import unnamed.SuggestionParser;
import unnamed.ThreadManager;
import unnamed.UrlEncoder;

public class MainActivity extends DBFragmentActivity implements
		View.OnClickListener, DBFragmentActivity.ConnectivityListener, PlaybackListener, SearchListener {
	public static final String LOG_TAG = MainActivity.class.getSimpleName();

	// left drawer
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private RelativeLayout leftDrawerLayout;
	private LinearLayout menuContainer;
	/**
	 * Filled only by addDrawerItem, in on-screen order; highlightDrawerItem matches each item's id
	 * against a section number.
	 */
	private ArrayList<ItemDrawerObject> drawerItems = new ArrayList<ItemDrawerObject>();
	private LinearLayout songLayout;
	private LinearLayout premiumLayout;

	/**
	 * Section id of the content now shown, 1 being home; navigateToSection treats a tap on this id
	 * as "just close the drawer".
	 */
	private int currentSection = 1;
	private ActionBarTitleHelper actionBarTitleHelper;

	private LinearLayout smallPlayerLayout;
	/**
	 * Clone of the last track shown in the small bar; ensurePlaybackStarted replays it when the
	 * player has no current track.
	 */
	private TrackObject currentTrack;

	private TextView smallSongTitle;
	private TextView smallSingerName;
	private ImageView smallTrackImage;
	private SeekBar smallSeekBar;
	/**
	 * The small bar's two placements, swapped by showAdContainer and hideAdContainer.
	 */
	private RelativeLayout.LayoutParams smallPlayerLayoutParams;
	private RelativeLayout.LayoutParams fullPlayerLayoutParams;

	private ImageView circleSongImage;
	private TextView circleSongTitle;
	private ImageView coverImage;
	private ImageView proVersionImage;

	private MaterialRippleLayout playRipple;
	private MaterialRippleLayout prevRipple;
	private MaterialRippleLayout nextRipple;
	private CircularProgressBar loadingProgress;
	private MaterialDesignIconView smallPlayButton;
	private Menu optionsMenu;
	private FragmentHome homeFragment;
	/**
	 * Premium flag as last seen, compared in onResume to detect a purchase made on another screen.
	 */
	private boolean premiumStateCached;
	/**
	 * Suggestion cursor, its reused row buffer and its column names; rebuilt on each suggestion
	 * result and closed in onDestroy.
	 */
	private MatrixCursor suggestionCursor;
	private Object[] suggestionRowValues;
	private String[] suggestionColumns;
	public CircleImageOptions coverCircleOptions;
	public HeaderImageOptions coverHeaderOptions;
	/**
	 * Suggestion texts in the same order as the cursor rows, so a clicked row position indexes
	 * this list directly.
	 */
	private ArrayList<String> suggestions;
	private RelativeLayout smallControlLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Paired with finish, which sets the flag back to false.
		dataManager.setInitialized(true);
		SettingsPrefs.setFirstTime(this, true);
		screenName = "MainScreen";
		// Cached here so onResume can tell whether the premium state changed while this screen was
		// away.
		premiumStateCached = SettingsPrefs.isPremium(this);
		setIsHomeScreen(true);
		loadTheme();
	}

	/**
	 * Views must exist before the track restore at the end, because onTrackChanged and
	 * updateCoverImages write to views assigned by findSmallPlayerViews and initPremiumViews, and
	 * the image options are created just before.
	 */
	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_home);
		findSmallPlayerViews();
		loadBannerAd();
		initDrawer();
		initFragmentList();
		registerPlayerReceiver(this);
		applyBackground();
		setupBackground();
		showRateDialog();
		registerConnectivityListener(this);
		coverCircleOptions = new CircleImageOptions(this);
		coverHeaderOptions = new HeaderImageOptions(this);

		// Assumes the layout's static fragment is a FragmentHome; homeFragment is what
		// refreshHomeCounts notifies.
		homeFragment = (FragmentHome) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_home);
		homeFragment.applyTheme();
		TrackObject currentTrack = PlayerManager.getInstance()
				.getCurrentTrack();
		// A track already held by the player is shown with isPlay true; onTrackChanged then sees
		// the same id and only refreshes the play icon rather than restarting it.
		if (currentTrack != null) {
			onTrackChanged(currentTrack, true);
			updateCoverImages(currentTrack);
		} else {
			// With nothing playing, the saved track id is restored, falling back to the first
			// library track. The queue gets a shallow clone so later changes to the library list
			// do not reorder it. isPlay false means nothing starts playing.
			ArrayList<TrackObject> allTracks = dataManager.getAllTracks();
			if (allTracks != null && allTracks.size() > 0) {
				TrackObject trackObject = dataManager
						.findTrackById(SettingsPrefs.getTrackId(this));
				if (trackObject == null) {
					trackObject = allTracks.get(0);
				}
				PlayerManager.getInstance().setPlaylist(
						(ArrayList<TrackObject>) allTracks.clone());
				onTrackChanged(trackObject, false);
				updateCoverImages(trackObject);
			}
		}
	}

	/**
	 * With an ad shown, the bar sits above the ad container; without it, the bar drops to the
	 * parent's bottom.
	 */
	@Override
	public void showAdContainer() {
		super.showAdContainer();
		smallPlayerLayout.setLayoutParams(smallPlayerLayoutParams);
	}

	@Override
	public void hideAdContainer() {
		super.hideAdContainer();
		smallPlayerLayout.setLayoutParams(fullPlayerLayoutParams);
	}

	/**
	 * Locked closed shows the back icon and unlocked shows the menu icon; onOptionsItemSelected
	 * reads this lock mode to choose between going back and opening the drawer.
	 */
	public void updateDrawerLock(boolean disableDrawer) {
		if (drawerLayout != null) {
			if (disableDrawer) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getSupportActionBar().setHomeAsUpIndicator(backIcon);
			} else {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				getSupportActionBar().setHomeAsUpIndicator(menuIcon);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		dataManager.setInitialized(false);
	}

	private void findSmallPlayerViews() {
		// small player bar
		smallPlayerLayout = (LinearLayout) findViewById(R.id.layout_child_listen);
		// Bar colours come from theme fields, so this must run after the theme is loaded.
		smallControlLayout = (RelativeLayout) findViewById(R.id.layout_small_control);
		smallControlLayout.setBackgroundColor(mainColor);
		smallPlayButton = (MaterialDesignIconView) findViewById(R.id.btn_small_play);
		MaterialDesignIconView nextButton = (MaterialDesignIconView) findViewById(R.id.btn_small_next);
		MaterialDesignIconView prevButton = (MaterialDesignIconView) findViewById(R.id.btn_small_prev);
		prevRipple = (MaterialRippleLayout) findViewById(R.id.layout_prev);
		nextRipple = (MaterialRippleLayout) findViewById(R.id.layout_next);
		playRipple = (MaterialRippleLayout) findViewById(R.id.layout_play);
		loadingProgress = (CircularProgressBar) findViewById(R.id.img_status_loading);
		loadingProgress.setColor(textHeadlineColor);
		setRippleClickListener(R.id.layout_play, this);
		setRippleClickListener(R.id.layout_next, this);
		setRippleClickListener(R.id.layout_prev, this);
		nextButton.setTextColor(theme.getIconColor());
		prevButton.setTextColor(theme.getIconColor());
		smallPlayButton.setTextColor(theme.getIconColor());
		smallPlayerLayout.setOnClickListener(this);
		smallSongTitle = (TextView) findViewById(R.id.tv_small_song);
		smallSongTitle.setTypeface(fontBold);
		smallSongTitle.setTextColor(textHeadlineColor);
		smallSingerName = (TextView) findViewById(R.id.tv_small_singer);
		smallSingerName.setTypeface(fontRegular);
		smallSingerName.setTextColor(textBodyColor);
		smallTrackImage = (ImageView) findViewById(R.id.img_small_track);
		smallSeekBar = (SeekBar) findViewById(R.id.small_seekBar);
		smallSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the programmatic setProgress calls in onProgress and
				// updateSmallPlayerInfo arrive with fromUser false, so they do not seek back.
				if (fromUser) {
					try {
						MediaPlayer mediaPlayer = PlayerManager.getInstance()
								.getMediaPlayer();
						TrackObject currentTrackObject = PlayerManager
								.getInstance().getCurrentTrack();
						if (mediaPlayer != null && currentTrackObject != null) {
							// The bar runs 0 to 100, so the target is a fraction of the duration:
							// duration 200000 ms at progress 25 gives 50000 ms.
							int seekTimeInMs = (int) (currentTrackObject.getDuration()
									* progress / 100f);
							seekTo(seekTimeInMs);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		LayerDrawable smallLayerDrawable = (LayerDrawable) smallSeekBar
				.getProgressDrawable();
		// Only the progress layer is tinted with the accent colour; the background layer keeps its
		// own colour.
		Drawable smallProgress = smallLayerDrawable
				.findDrawableByLayerId(R.id.progressshape);
		smallProgress.setColorFilter(accentColor,
				PorterDuff.Mode.SRC_ATOP);

		// Both params share the bar height and differ only in the placement rule.
		smallPlayerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(
						R.dimen.height_child_listen_music));
		smallPlayerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ad);

		fullPlayerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(
						R.dimen.height_child_listen_music));
		fullPlayerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/**
	 * With isPlay false the bar is updated and playback is untouched. With isPlay true, a
	 * different track id is selected and PLAY sent only when selectTrack accepts it. The same id
	 * just refreshes the icon from the MediaPlayer state, or selects and plays the track if no
	 * MediaPlayer exists yet. Any exception resets the icon to play and sends STOP.
	 */
	@Override
	public void onTrackChanged(TrackObject musicObject, boolean isPlay) {
		updateSmallPlayerInfo(musicObject);
		if (isPlay) {
			TrackObject currentTrack = PlayerManager.getInstance()
					.getCurrentTrack();
			boolean isEqualsTrack = currentTrack != null
					&& (currentTrack.getId() == musicObject.getId());
			if (!isEqualsTrack) {
				if (PlayerManager.getInstance().selectTrack(musicObject)) {
					sendServiceAction(".action.PLAY");
				}
			} else {
				try {
					MediaPlayer mediaPlayer = PlayerManager.getInstance()
							.getMediaPlayer();
					if (mediaPlayer != null) {
						smallPlayButton
								.setText(Html
										.fromHtml(getString(mediaPlayer
												.isPlaying() ? R.string.icon_pause
												: R.string.icon_play)));
					} else {
						smallPlayButton.setText(Html
								.fromHtml(getString(R.string.icon_play)));
						if (PlayerManager.getInstance().selectTrack(musicObject)) {
							sendServiceAction(".action.PLAY");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					smallPlayButton.setText(Html
							.fromHtml(getString(R.string.icon_play)));
					sendServiceAction(".action.STOP");
				}
			}
		}
	}

	/**
	 * Null input is ignored. Artwork is chosen in order: the artwork URL, then art embedded at the
	 * track URI, then the default drawable. The failure flag stores the inverse of the
	 * embedded-load result, so a track whose art once failed goes straight to the default later.
	 */
	private void updateSmallPlayerInfo(TrackObject musicObject) {
		if (musicObject != null) {
			currentTrack = musicObject.cloneMusicObject();
			if (smallPlayerLayout.getVisibility() != View.VISIBLE) {
				smallPlayerLayout.setVisibility(View.VISIBLE);
			}
			String artworkUrl = musicObject.getArtWork();
			if (!TextUtils.isEmpty(artworkUrl)) {
				ImageLoader.loadImage(this, smallTrackImage, artworkUrl,
						R.drawable.ic_rec_music_default);
			} else {
				Uri uri = musicObject.getURI();
				if (uri != null && !musicObject.isLoadImgFail()) {
					musicObject
							.setIsLoadImgFail(!ImageLoader.loadEmbeddedArtwork(
									this, smallTrackImage, uri,
									R.drawable.ic_rec_music_default));
				} else {
					smallTrackImage
							.setImageResource(R.drawable.ic_rec_music_default);
				}
			}
			smallSongTitle.setSelected(true);
			smallSingerName.setSelected(true);
			smallSongTitle.setText(musicObject.getTitle());
			String artist = musicObject.getArtist();
			// The literal "<unknown>" is treated like a missing artist and replaced by the
			// localised unknown title.
			if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
				smallSingerName.setText(artist);
			}
			else
			{
				smallSingerName.setText(R.string.title_unknown);
			}
			// A new track starts the bar at 0 until onProgress reports.
			smallSeekBar.setProgress(0);
			// History and home are told to refresh, since their lists reflect the playing track.
			FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager()
					.findFragmentByTag("TAG_HISTORY");
			if (fragmentHistory != null) {
				fragmentHistory.notifyData();
			}
			refreshHomeCounts();
		}
	}

	/**
	 * Acts only when the player has no current track. An empty queue is first filled with a clone
	 * of the library, then the remembered bar track is replayed through onTrackChanged. If
	 * currentTrack was never set, nothing starts.
	 */
	private void ensurePlaybackStarted() {
		TrackObject currentTrackObject = PlayerManager.getInstance()
				.getCurrentTrack();
		if (currentTrackObject == null) {
			ArrayList<TrackObject> list = PlayerManager.getInstance()
					.getTracks();
			if (list == null || list.size() == 0) {
				ArrayList<TrackObject> allTracks = dataManager.getAllTracks();
				if (allTracks != null && allTracks.size() > 0) {
					PlayerManager.getInstance().setPlaylist(
							(ArrayList<TrackObject>) allTracks.clone());
				}
			}
			if (currentTrack != null) {
				onTrackChanged(currentTrack, true);
			}
		}
	}

	/**
	 * Makes sure a track is queued before the full player screen opens, passing the boolean "type"
	 * extra as true.
	 */
	private void openFullPlayer() {
		ensurePlaybackStarted();
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		intent.putExtra("type", true);
		startActivity(intent);
	}

	/**
	 * Drawer items are built after the title helper, which reads the support action bar, and after
	 * menuContainer is found, because addDrawerItem adds views to it.
	 */
	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout
				.setStatusBarBackgroundColor(getResources().getColor(R.color.main_color));
		leftDrawerLayout = (RelativeLayout) findViewById(R.id.left_layout);
		leftDrawerLayout.setBackgroundColor(mainColorDark);
		drawerLayout.setDrawerListener(new DrawerEventForwarder());
		drawerLayout.setDrawerTitle(Gravity.START,
				getString(R.string.app_name));

		actionBarTitleHelper = new ActionBarTitleHelper();
		actionBarTitleHelper.initTitles();

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close);

		drawerLayout.setDrawerListener(drawerToggle);

		drawerToggle.setDrawerIndicatorEnabled(false);

		menuContainer = (LinearLayout) findViewById(R.id.layout_menu_left);

		// The tab arrays are parallel and read at the same index, so TAB_TYPES, TITLE_IDS and
		// TAB_ICON_IDS must be at least as long as TAB_IMAGE_IDS.
		for (int i = 0; i < TAB_IMAGE_IDS.length; i++) {
			ItemDrawerObject drawerObject = new ItemDrawerObject(this,
					TAB_TYPES[i], getString(TITLE_IDS[i]), TAB_IMAGE_IDS[i],
					TAB_ICON_IDS[i]);
			drawerObject.setShowDivider(false);
			addDrawerItem(drawerObject);
		}

		// Id 10 matches the settings case in navigateToSection.
		ItemDrawerObject settingObject = new ItemDrawerObject(this,
				10,
				getString(R.string.title_settings), 0, R.string.icon_setting);
		settingObject.setIsAllowChangeColor(false);
		addDrawerItem(settingObject);

		initPremiumViews();

		updateDrawerLock(false);

		// Section 1 is home, matching the initial value of currentSection.
		highlightDrawerItem(1);
	}

	/**
	 * The premium flag drives three views: premium users see the song layout and pro badge, others
	 * see the upgrade layout. onPurchaseDone repeats this same mapping.
	 */
	private void initPremiumViews() {
		coverImage = (ImageView) findViewById(R.id.img_cover);
		songLayout = (LinearLayout) findViewById(R.id.layout_song);
		circleSongImage = (ImageView) findViewById(R.id.img_circle_song);
		circleSongTitle = (TextView) findViewById(R.id.tv_circle_song);
		circleSongTitle.setTypeface(fontRegular);
		circleSongTitle.setTextColor(accentColor);
		circleSongTitle.setSelected(true);
		premiumLayout = (LinearLayout) findViewById(R.id.layout_premium);
		premiumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(leftDrawerLayout)) {
					drawerLayout.closeDrawer(leftDrawerLayout);
				}
				checkPremiumPrompt(0, true);
			}
		});
		TextView tvUpdateVersion = (TextView) findViewById(R.id.tv_update_pre);
		tvUpdateVersion.setTypeface(fontRegular);
		tvUpdateVersion.setTextColor(accentColor);
		tintViewById(R.id.img_get_pre, accentColor,
				R.drawable.ic_pro_version, false);
		tvUpdateVersion.setText(getString(R.string.title_update_pre)
				.toUpperCase());
		proVersionImage = (ImageView) findViewById(R.id.img_pro_version);
		tintView(proVersionImage, accentColor, R.drawable.ic_pro_version, false);
		proVersionImage.setVisibility(SettingsPrefs.isPremium(this) ? View.VISIBLE
				: View.GONE);
		premiumLayout
				.setVisibility(SettingsPrefs.isPremium(this) ? View.GONE
						: View.VISIBLE);
		songLayout.setVisibility(SettingsPrefs.isPremium(this) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Picking the current section only closes the drawer. Sections 7 and 3 reuse an open fragment
	 * by switching its tab or page. Everything else pops the top fragment and opens the new
	 * section. Sections 10 and 11 get a null args bundle, so their cases must not write to it.
	 */
	public void navigateToSection(int section) {
		if (section == currentSection) {
			if (drawerLayout.isDrawerOpen(leftDrawerLayout)) {
				drawerLayout.closeDrawer(leftDrawerLayout);
			}
		} else {
			currentSection = section;
			highlightDrawerItem(section);
			FragmentAllMusic fragmentAllMusic = (FragmentAllMusic) getSupportFragmentManager()
					.findFragmentByTag("TAG_ALL_MUSIC");
			// Folder view is tab index 3 of the all-songs fragment, so an open instance is
			// switched in place instead of reopened.
			if (fragmentAllMusic != null && currentSection == 7) {
				fragmentAllMusic.selectTab(3);
			} else {
				FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager()
						.findFragmentByTag("TAG_HISTORY");
				if (fragmentHistory != null && currentSection == 3) {
					fragmentHistory.selectPage(0);
				} else {
					// The previous section's fragment is popped first, so only one section
					// fragment sits over home.
					popFragment(null);
					Bundle args = null;
					// settings and equalizer open a new screen, no arguments needed
					if (section != 10 && section != 11) {
						args = new Bundle();
					}
					switch (section) {
					case 1:
						setActionBarTitleById(R.string.title_home);
						logSelectContent("GoToKind", "Home");
						break;
					case 2:
						setActionBarTitleById(R.string.title_all_songs);
						openFragmentWithId("TAG_ALL_MUSIC",
								R.id.content_frame,
								FragmentAllMusic.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "All Songs");
						break;
					case 3:
						setActionBarTitleById(R.string.title_favorite);
						args.putInt("type", 6);
						openFragmentWithId("TAG_HISTORY", R.id.content_frame,
								FragmentHistory.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "Favorite");
						break;
					case 4:
						// Artist, album and folder (types 4, 3, 2) share the all-songs tag and
						// differ only by the "type" argument.
						args.putInt("type", 4);
						openFragmentWithId("TAG_ALL_MUSIC",
								R.id.content_frame,
								FragmentAllMusic.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "Artist");
						break;
					case 5:
						args.putInt("type", 3);
						openFragmentWithId("TAG_ALL_MUSIC",
								R.id.content_frame,
								FragmentAllMusic.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "Album");
						break;
					case 6:
						setActionBarTitleById(R.string.title_playlist);
						openFragmentWithId("TAG_PLAYLIST",
								R.id.content_frame,
								FragmentPlaylist.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "Playlist");
						break;
					case 7:
						args.putInt("type", 2);
						openFragmentWithId("TAG_ALL_MUSIC",
								R.id.content_frame,
								FragmentAllMusic.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "Folder");
						break;
					case 8:
						openFragmentWithId("TAG_HISTORY", R.id.content_frame,
								FragmentHistory.class.getName(), R.id.fragment_home,
								args);
						logSelectContent("GoToKind", "History");
						break;
					// Sections that open another activity or a dialog reset currentSection to 1,
					// so tapping them again is not taken for the current section. Settings and
					// theme also finish this screen.
					case 10:
						currentSection = 1;
						Intent intent = new Intent(this, SettingActivity.class);
						startActivity(intent);
						finish();
						break;
					case 11:
						currentSection = 1;
						intent = new Intent(this, EqualizerActivity.class);
						startActivity(intent);
						break;
					case 13:
						currentSection = 1;
						// The theme index becomes the current theme's position in the list, which
						// List.indexOf gives as -1 if it is absent.
						ArrayList<ThemeObject> themes = dataManager.getThemes();
						if (themes != null && themes.size() > 0) {
							dataManager.setThemeIndex(themes.indexOf(dataManager
									.getCurrentTheme(this)));
						}
						intent = new Intent(this, ThemeActivity.class);
						startActivity(intent);
						finish();
						break;
					case 14:
						currentSection = 1;
						intent = new Intent(this, SocialActivity.class);
						startActivity(intent);
						break;
					case 15:
						currentSection = 1;
						showSleepTimerDialog(null);
						break;
					case 16:
						setActionBarTitleById(R.string.title_search_music);
						openFragmentWithId("TAG_SEARCH_MUSIC",
								R.id.content_frame,
								FragmentSearchMusic.class.getName(),
								R.id.fragment_home, args);
						showSearchKeyboard();
						logSelectContent("GoToKind", "Search Music");
						break;
					case 18:
						setActionBarTitleById(R.string.title_video);
						openFragmentWithId("TAG_VIDEO_TRACK",
								R.id.content_frame,
								FragmentAllVideoData.class.getName(),
								R.id.fragment_home, args);
						logSelectContent("GoToKind", "Video");
						break;
					case 19:
						// Without a network the cloud section is not opened. Only a toast is
						// shown, and the section goes back to home so a later tap is not
						// swallowed.
						if (!NetworkUtils.isNetworkAvailable(this)) {
							currentSection = 1;
							showToastById(R.string.info_lose_internet);
						} else {
							setActionBarTitleById(R.string.title_hot_music);
							openFragmentWithId("TAG_CLOUD_MUSIC",
									R.id.content_frame,
									FragmentCloudMusic.class.getName(),
									R.id.fragment_home, args);
							logSelectContent("GoToKind", "Hot Music");
						}
						break;
					// An id with no case still updates currentSection and pops the top fragment.
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void refreshHomeCounts() {
		if (homeFragment != null) {
			homeFragment.notifyData();
		}
	}

	/**
	 * Refreshes home, the small bar and every DBFragment in the inherited fragments list, so new
	 * cover art appears everywhere at once.
	 */
	@Override
	public void onCoverUpdated() {
		refreshHomeCounts();
		updateSmallPlayerInfo(PlayerManager.getInstance().getCurrentTrack());
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DBFragment) {
					((DBFragment) fragment).notifyData();
				}
			}
		}
	}

	/**
	 * Back first collapses an expanded search view. Otherwise handleBack runs, and only when it
	 * declines does the default behaviour, such as closing the activity, apply.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// check if search view is iconified
			if (searchView == null || searchView.isIconified()) {
				if (handleBack())
					return true;
			} else {
				searchView.setIconified(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in a fixed order: video album tab, then the playlist's own back handling, then
	 * the track-detail fragment, then any popped fragment. It returns false only when none applied
	 * and nothing was popped.
	 */
	private boolean handleBack() {
		FragmentAllVideoData fragmentVideo = (FragmentAllVideoData) getSupportFragmentManager()
				.findFragmentByTag("TAG_VIDEO_TRACK");
		if (fragmentVideo != null && fragmentVideo.isOnAlbumTab()) {
			return true;
		}
		FragmentPlaylist playlist = (FragmentPlaylist) getSupportFragmentManager().findFragmentByTag("TAG_PLAYLIST");
		if (playlist != null && playlist.handleBackPress())
		{
			updateDrawerLock(false);
			setActionBarTitleById(R.string.title_playlist);

			return true;
		}
		FragmentTrackInGroup fragmentTrackInGroup = (FragmentTrackInGroup) getSupportFragmentManager()
				.findFragmentByTag("TAG_DETAIL_TRACK");
		// Leaving a detail list restores the section of the group it came from, so the drawer
		// highlight matches the list shown underneath.
		if (fragmentTrackInGroup != null) {
			updateDrawerLock(false);
			currentSection = fragmentTrackInGroup.getGroupSection();
			popFragment(null);
			highlightDrawerItem(currentSection);
			return true;
		} else {
			// Popping a section fragment goes back to home, so title, drawer highlight, lock and
			// search icon are all reset together.
			if (popFragment(null)) {
				setSearchMenuVisible(true);
				setActionBarElevation();
				currentSection = 1;
				highlightDrawerItem(currentSection);
				updateDrawerLock(false);
				setActionBarTitleById(R.string.title_home);
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the drawer and marks only the item whose id equals section; an id with no item leaves
	 * all items unselected.
	 */
	public void highlightDrawerItem(int section) {
		if (drawerLayout.isDrawerOpen(leftDrawerLayout)) {
			drawerLayout.closeDrawer(leftDrawerLayout);
		}
		if (drawerItems != null && drawerItems.size() > 0) {
			for (ItemDrawerObject drawerObject : drawerItems) {
				if (drawerObject.getId() == section) {
					drawerObject.setSelected(true);
				} else {
					drawerObject.setSelected(false);
				}
			}
		}
	}

	/**
	 * Call order sets on-screen order. Each click navigates by the item's own id, so ids must
	 * match the cases in navigateToSection.
	 */
	public void addDrawerItem(final ItemDrawerObject drawerObject) {
		drawerItems.add(drawerObject);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menuContainer.addView(drawerObject.getView(), params);
		drawerObject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigateToSection(drawerObject.getId());
			}
		});
	}

	/**
	 * drawerToggle exists only after onThemeReady, hence the null check here and in
	 * onConfigurationChanged.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Player and library singletons are torn down only when no MediaPlayer exists, so active
	 * playback outlives the exit. Failures are logged and swallowed.
	 */
	@Override
	public void onAppExit() {
		super.onAppExit();
		SettingsPrefs.setAppOpen(this, false);
		try {
			if (PlayerManager.getInstance().getMediaPlayer() == null) {
				PlayerManager.getInstance().destroy();
				MusicLibrary.getInstance().release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * searchView is used just after setupSearchMenu, so this relies on that call assigning it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		optionsMenu = menu;
		setupSearchMenu(optionsMenu, R.id.action_search, this);
		MenuItem proVersionItem = optionsMenu
				.findItem(R.id.action_pro_version);
		// The pro icon is tinted with the theme icon colour only when a theme is loaded; premium
		// users get no pro item at all.
		if (!SettingsPrefs.isPremium(this)) {
			if (theme != null) {
				Drawable proVersionIcon = getResources().getDrawable(
						R.drawable.ic_pro_version_24dp);
				proVersionIcon.setColorFilter(theme.getIconColor(),
						PorterDuff.Mode.SRC_ATOP);
				proVersionItem.setIcon(proVersionIcon);
			}
		} else {
			proVersionItem.setVisible(false);
		}
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			// Acts only while the cloud fragment exists. The position indexes suggestions, which
			// holds the rows in cursor order. It fills the query without submitting and starts the
			// cloud search directly. Returning false leaves SearchView's default click handling in
			// place.
			@Override
			public boolean onSuggestionClick(int position) {
				FragmentCloudMusic fragmentCloudMusic = (FragmentCloudMusic) getSupportFragmentManager()
						.findFragmentByTag("TAG_CLOUD_MUSIC");
				boolean isOnCloudTab = fragmentCloudMusic != null;
				if (isOnCloudTab) {
					try {
						if (suggestions != null && suggestions.size() > 0) {
							searchView.setQuery(suggestions.get(position), false);
							FragmentCloudMusic fragmentMusic = (FragmentCloudMusic) getSupportFragmentManager()
									.findFragmentByTag("TAG_CLOUD_MUSIC");
							if (fragmentMusic != null) {
								fragmentMusic.searchTracks(suggestions.get(position));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		return true;
	}

	private void setSearchMenuVisible(boolean isVisible) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_search).setVisible(isVisible);
		}
	}

	/**
	 * The drawer toggle gets the first chance. The home button then goes back when the drawer is
	 * locked closed and opens the drawer when unlocked. Any other lock mode falls through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (drawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				int drawerLockMode = drawerLayout
						.getDrawerLockMode(leftDrawerLayout);
				if (drawerLockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
					return handleBack();
				} else if (drawerLockMode == DrawerLayout.LOCK_MODE_UNLOCKED) {
					if (!drawerLayout.isDrawerOpen(leftDrawerLayout)) {
						drawerLayout.openDrawer(leftDrawerLayout);
					}
					handled = true;
				}
			} else {
				if (id == R.id.action_search) {
					if (searchView != null) {
						searchView.setIconified(false);
					}
					handled = true;
				} else if (id == R.id.action_pro_version) {
					openProVersion();
					handled = true;
				}
			}
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	public void openProVersion() {
		Intent intent = new Intent(this, ShowPremiumActivity.class);
		// Started for a result with request code 10002.
		startActivityForResult(intent, 10002);
	}

	private FragmentSearchMusic findSearchFragment() {
		return (FragmentSearchMusic) getSupportFragmentManager()
				.findFragmentByTag("TAG_SEARCH_MUSIC");
	}

	/**
	 * Forwards each drawer event to the toggle and switches the action bar title as the drawer
	 * opens and closes.
	 */
	private class DrawerEventForwarder implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			drawerToggle.onDrawerOpened(drawerView);
			actionBarTitleHelper.showAlternateTitle();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			drawerToggle.onDrawerClosed(drawerView);
			actionBarTitleHelper.restoreDefaultTitle();
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			drawerToggle.onDrawerStateChanged(newState);
		}
	}

	/**
	 * Keeps the titles shown with the drawer closed and open. The action bar is captured when the
	 * helper is constructed, so the support action bar must already be set by then.
	 */
	private class ActionBarTitleHelper {
		private final ActionBar actionBar = getSupportActionBar();
		private CharSequence defaultTitle;
		private CharSequence alternateTitle;

		public ActionBarTitleHelper() {

		}

		public void initTitles() {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			// Both titles start as the activity title, so opening and closing show the same text
			// until one is changed.
			alternateTitle = defaultTitle = getTitle();
		}

		/**
		 * Shows the title used while the drawer is closed.
		 */
		public void restoreDefaultTitle() {
			actionBar.setTitle(defaultTitle);
		}

		/**
		 * Shows the title used while the drawer is open.
		 */
		public void showAlternateTitle() {
			actionBar.setTitle(alternateTitle);
		}
	}

	/**
	 * Local content is searched as the user types. On the cloud screen typing only fetches
	 * suggestions, and the real search waits for submit.
	 */
	@Override
	public void onQueryTextChanged(String query) {
		FragmentCloudMusic fragmentCloudMusic = (FragmentCloudMusic) getSupportFragmentManager()
				.findFragmentByTag("TAG_CLOUD_MUSIC");
		boolean isOnCloudTab = fragmentCloudMusic != null;
		if (!isOnCloudTab) {
			searchInBackground(query);
		} else {
			fetchSearchSuggestions(query);
		}
	}

	@Override
	public void onQuerySubmitted(String query) {
		FragmentCloudMusic fragmentCloudMusic = (FragmentCloudMusic) getSupportFragmentManager()
				.findFragmentByTag("TAG_CLOUD_MUSIC");
		boolean isOnCloudTab = fragmentCloudMusic != null;
		if (!isOnCloudTab) {
			searchInBackground(query);
		} else {
			if (!TextUtils.isEmpty(query)) {
				FragmentCloudMusic fragmentMusic = (FragmentCloudMusic) getSupportFragmentManager()
						.findFragmentByTag("TAG_CLOUD_MUSIC");
				if (fragmentMusic != null) {
					fragmentMusic.searchTracks(query);
				}
			}
		}
	}

	/**
	 * An empty query does nothing. The keyword is logged, then on the primary executor the
	 * presence of the video fragment picks video search over music search.
	 */
	private void searchInBackground(final String query) {
		if (!TextUtils.isEmpty(query)) {
			logSelectContent("SearchKeyWord", query);
			ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {

				@Override
				public void run() {
					FragmentAllVideoData fragmentVideo = (FragmentAllVideoData) getSupportFragmentManager()
							.findFragmentByTag("TAG_VIDEO_TRACK");
					if (fragmentVideo != null) {
						searchVideos(query);
					} else {
						searchMusic(query);
					}
				}
			});
		}
	}

	/**
	 * The query runs on the worker thread and the result is posted to the UI thread. The search
	 * section is opened if needed, and the fragment is looked up again because navigateToSection
	 * may have just added it.
	 */
	private void searchMusic(String query) {
		final ArrayList<TrackObject> searchTracks = dataManager
				.searchTracks(query);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (findSearchFragment() == null) {
					navigateToSection(16);
				}
				FragmentSearchMusic fragment = findSearchFragment();
				if (fragment != null) {
					fragment.setTracks(searchTracks);
				}
			}
		});
	}

	/**
	 * The raw list from searchItems goes unchanged to the video fragment, and only if that
	 * fragment is still present.
	 */
	private void searchVideos(String query) {
		final ArrayList searchItems = dataManager.searchItems(this,
				query);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FragmentAllVideoData fragmentVideo = (FragmentAllVideoData) getSupportFragmentManager()
						.findFragmentByTag("TAG_VIDEO_TRACK");
				if (fragmentVideo != null) {
					fragmentVideo.updateVideos(searchItems);
				}
			}
		});
	}

	/**
	 * Sets hint and title for the current context. On the cloud screen only the hint changes.
	 * Video resets to its full list. Otherwise a detail list is popped, the music search section
	 * opened and its tracks reloaded.
	 */
	@Override
	public void onSearchOpened() {
		FragmentCloudMusic fragmentCloudMusic = (FragmentCloudMusic) getSupportFragmentManager()
				.findFragmentByTag("TAG_CLOUD_MUSIC");
		boolean isOnCloudTab = fragmentCloudMusic != null;
		if (isOnCloudTab) {
			if (searchEditText != null) {
				searchEditText.setHint(R.string.title_search_music);
			}
		} else {
			FragmentAllVideoData fragmentVideo = (FragmentAllVideoData) getSupportFragmentManager()
					.findFragmentByTag("TAG_VIDEO_TRACK");
			if (fragmentVideo != null) {
				fragmentVideo.resetToVideos();
				setActionBarTitleById(R.string.title_search_video);
				if (searchEditText != null) {
					searchEditText.setHint(R.string.title_search_video);
				}
			} else {
				if (findSearchFragment() == null) {
					FragmentTrackInGroup fragmentTrackInGroup = (FragmentTrackInGroup) getSupportFragmentManager()
							.findFragmentByTag("TAG_DETAIL_TRACK");
					if (fragmentTrackInGroup != null) {
						fragmentTrackInGroup.getGroupSection();
						popFragment(null);
					}
					navigateToSection(16);
				}
				FragmentSearchMusic fragmentMusic = findSearchFragment();
				if (fragmentMusic != null) {
					fragmentMusic.reloadTracks();
				}
				setActionBarTitleById(R.string.title_search_music);
				if (searchEditText != null) {
					searchEditText.setHint(R.string.title_search_music);
				}
			}
		}
	}

	@Override
	public void onSearchClosed() {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the suggestion cursor; a close failure is logged so the rest of teardown still
		// runs.
		suggestionColumns = null;
		suggestionRowValues = null;
		try {
			if (suggestionCursor != null) {
				suggestionCursor.close();
				suggestionCursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentTrack = null;
	}

	/**
	 * Swaps the play and pause glyphs and refreshes the bar; the spinner is hidden once playback
	 * is running.
	 */
	@Override
	public void onPlayerAction(boolean isPlaying) {
		smallPlayButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause
				: R.string.icon_play)));
		updateSmallPlayerInfo(PlayerManager.getInstance().getCurrentTrack());
		if (isPlaying) {
			setLoadingVisible(false);
		}
	}

	@Override
	public void onPlayerStopLoading() {
		smallPlayButton.setText(Html.fromHtml(getString(R.string.icon_play)));
	}

	/**
	 * Covers switch to the new track as soon as loading starts, before any progress arrives.
	 */
	@Override
	public void onPlayerStartLoading() {
		updateCoverImages(PlayerManager.getInstance().getCurrentTrack());
		setLoadingVisible(true);
	}

	/**
	 * The spinner replaces the three controls. INVISIBLE keeps their layout space so the bar does
	 * not shift, and the null check covers calls made before the views exist.
	 */
	public void setLoadingVisible(boolean isVisible) {
		if (loadingProgress != null) {
			loadingProgress
					.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			playRipple
					.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
			nextRipple
					.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
			prevRipple
					.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Uses the same precedence as the small bar: artwork URL, then embedded art unless already
	 * flagged as failed, then defaults. Only the circle image's result updates the flag, and a
	 * null track shows defaults.
	 */
	private void updateCoverImages(TrackObject currentTrack) {
		FragmentAllMusic fragmentAllMusic = (FragmentAllMusic) getSupportFragmentManager()
				.findFragmentByTag("TAG_ALL_MUSIC");
		if (fragmentAllMusic != null) {
			fragmentAllMusic.updatePlayingTrack();
		}
		if (currentTrack != null) {
			circleSongTitle.setText(currentTrack.getTitle());
			String artworkUrl = currentTrack.getArtWork();
			if (!TextUtils.isEmpty(artworkUrl)) {
				ImageLoader.loadImage(this, circleSongImage, artworkUrl,
						coverCircleOptions, R.drawable.ic_circle_music_default);
				ImageLoader.loadImage(this, coverImage, artworkUrl, coverHeaderOptions, R.drawable.music_header_bg);
			} else {
				Uri uri = currentTrack.getURI();
				if (uri != null && !currentTrack.isLoadImgFail()) {
					currentTrack
							.setIsLoadImgFail(!ImageLoader
									.loadEmbeddedArtwork(this,
											circleSongImage, uri,
											coverCircleOptions,
											R.drawable.ic_circle_music_default));
					ImageLoader.loadEmbeddedArtwork(this,
							coverImage, uri, coverHeaderOptions,
							R.drawable.music_header_bg);
				} else {
					ImageLoader.loadImageResource(this, circleSongImage, R.drawable.ic_circle_music_default, coverCircleOptions);
					ImageLoader.loadImageResource(this, coverImage, R.drawable.music_header_bg, coverHeaderOptions);
				}
			}
		} else {
			ImageLoader.loadImageResource(this, circleSongImage, R.drawable.ic_circle_music_default, coverCircleOptions);
			ImageLoader.loadImageResource(this, coverImage, R.drawable.music_header_bg, coverHeaderOptions);
		}
	}

	@Override
	public void onPlayModeChanged() {

	}

	@Override
	public void onProgress(int progress) {
		TrackObject currentTrack = PlayerManager.getInstance()
				.getCurrentTrack();
		// Progress 0 is skipped. Otherwise it becomes a percentage of the duration: 30000 ms of a
		// 120000 ms track gives 25.
		if (progress > 0 && currentTrack != null) {
			int progressInPercent = (int) ((float) progress / currentTrack
					.getDuration() * 100);
			smallSeekBar.setProgress(progressInPercent);
		}
	}

	@Override
	public void onComplete() {
		setLoadingVisible(false);
	}

	@Override
	public void onError() {

	}

	/**
	 * The bar opens the full player. Play first makes sure a track is queued so the toggle has
	 * something to act on. Next and previous go straight to the service.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_child_listen:
			openFullPlayer();
			break;
		case R.id.btn_small_play:
			ensurePlaybackStarted();
			sendServiceAction(".action.TOGGLE_PLAYBACK");
			break;
		case R.id.btn_small_next:
			sendServiceAction(".action.NEXT");
			break;
		case R.id.btn_small_prev:
			sendServiceAction(".action.PREVIOUS");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		// Only regaining a connection acts, reloading fragments and the banner ad; losing it
		// changes nothing here.
		if (connected) {
			refreshFragments();
			loadBannerAd();
		}
	}

	/**
	 * Favourite changes go to history with the exact action. Every other listed fragment is
	 * refreshed and cast to DBFragment, so that list must hold only DBFragment instances. Playlist
	 * deletes remove the track whose id is in extra, and other playlist changes trigger a full
	 * refresh.
	 */
	@Override
	public void onPlayerAction(String action, String extra) {
		super.onPlayerAction(action, extra);
		if (action.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE")
				|| action.equalsIgnoreCase(".action.ACTION_REMOVE_FAVORITE")) {
			FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager()
					.findFragmentByTag("TAG_HISTORY");
			if (fragmentHistory != null) {
				fragmentHistory.notifyTrackAction(action, extra);
			}
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (!(fragment instanceof FragmentHistory)) {
						((DBFragment) fragment).notifyData();
					}
				}
			}
			refreshHomeCounts();
		} else if (action
				.equalsIgnoreCase(".action.ACTION_HISTORY")) {
			FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager()
					.findFragmentByTag("TAG_HISTORY");
			if (fragmentHistory != null) {
				fragmentHistory.notifyData();
			}
		} else if (action
				.equalsIgnoreCase(".action.ACTION_ADD_TO_PLAYLIST")
				|| action
						.equalsIgnoreCase(".action.ACTION_DELETE_TO_PLAYLIST")) {

			FragmentPlaylist fragmentPlaylist = (FragmentPlaylist) getSupportFragmentManager()
					.findFragmentByTag("TAG_PLAYLIST");
			if (fragmentPlaylist != null) {
				if (action
						.equalsIgnoreCase(".action.ACTION_DELETE_TO_PLAYLIST")) {
					fragmentPlaylist.removeTrackById(extra);
				} else {
					fragmentPlaylist.notifyData();
				}
			}
			refreshHomeCounts();
		}
	}

	/**
	 * Opens the group's track list over the fragment tagged hideTag with an empty bundle;
	 * handleBack later finds it by the same tag.
	 */
	public void openTrackDetail(String hideTag) {
		Bundle args = new Bundle();
		openFragment("TAG_DETAIL_TRACK", R.id.content_frame,
				FragmentTrackInGroup.class.getName(), hideTag, args);
	}

	/**
	 * Re-applies the premium visibility rules and hides the pro menu item once the menu exists.
	 */
	@Override
	public void onPurchaseDone() {
		super.onPurchaseDone();
		proVersionImage
				.setVisibility(SettingsPrefs.isPremium(this) ? View.VISIBLE
						: View.GONE);
		premiumLayout
				.setVisibility(SettingsPrefs.isPremium(this) ? View.GONE
						: View.VISIBLE);
		songLayout
				.setVisibility(SettingsPrefs.isPremium(this) ? View.VISIBLE
						: View.GONE);
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_pro_version).setVisible(
					!SettingsPrefs.isPremium(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a change toward premium triggers onPurchaseDone; a change away just updates the
		// cache.
		if (premiumStateCached != SettingsPrefs.isPremium(this)) {
			premiumStateCached = SettingsPrefs.isPremium(this);
			if (premiumStateCached) {
				onPurchaseDone();
			}
		}
	}

	/**
	 * On the secondary executor the request is built from the language setting and the URL-encoded
	 * query, then the response is parsed. A null stream or parsed list leaves the current
	 * suggestions untouched. The UI update swaps adapter, list and cursor together.
	 */
	private void fetchSearchSuggestions(final String querySearch) {
		if (!TextUtils.isEmpty(querySearch)) {
			ThreadManager.getInstance().getSecondaryExecutor().execute(new Runnable() {

				@Override
				public void run() {
					final String url = String.format("http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&hl=%1$s&q=%2$s", SettingsPrefs.getLanguage(MainActivity.this), UrlEncoder.encode(querySearch));
					Logger.debug(LOG_TAG, "===============>url suggest=" + url);
					InputStream inputStream = HttpStreamClient.openStream(url);
					if (inputStream != null) {
						final ArrayList<String> list = SuggestionParser.parse(inputStream);
						if (list != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The adapter is detached before the old cursor is closed, so
									// the view never reads a closed cursor.
									searchView.setSuggestionsAdapter(null);
									if (suggestions != null) {
										suggestions.clear();
									}
									suggestions = list;
									try {
										suggestionRowValues = null;
										suggestionColumns = null;
										if (suggestionCursor != null) {
											suggestionCursor.close();
											suggestionCursor = null;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// CursorAdapter needs an "_id" column. One row buffer is
									// reused because MatrixCursor.addRow copies its values, so
									// ["a", "b"] yields rows (0, "a") and (1, "b").
									suggestionColumns = new String[]{"_id", "text"};
									suggestionRowValues = new Object[]{0, "default"};
									suggestionCursor = new MatrixCursor(suggestionColumns);
									int count = list.size();
									for (int i = 0; i < count; i++) {
										suggestionRowValues[0] = i;
										suggestionRowValues[1] = list.get(i);
										suggestionCursor.addRow(suggestionRowValues);
									}
									SuggestionCursorAdapter suggestionCursorAdapter = new SuggestionCursorAdapter(MainActivity.this, suggestionCursor, list);
									searchView.setSuggestionsAdapter(suggestionCursorAdapter);
								}
							});
						}
					}
				}
			});
		}
	}
}
