/*
 * Base activity that every screen extends for theme styling, fragment navigation, player messaging
 * and the shared dialogs. A subclass calls loadTheme after setContentView. loadTheme fills the
 * colour fields and tinted icons, then calls onThemeReady, which subclasses override (calling
 * super) to style their views. Player commands go out as intents started on MusicService. Player
 * events come back as one broadcast action whose "action" extra carries the package-prefixed
 * event, which registerPlayerReceiver decodes. Fragments opened through openFragment are tracked
 * in back-stack order so refresh calls reach each one, and onDestroy releases the receivers, the
 * banner and the loading dialog.
 */
package com.cyvevex.colorplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.colorplayer.playerservice.MusicService;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.MaterialRippleLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.Callback;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.MenuResources;
import unnamed.MusicLibrary;
import unnamed.NetworkUtils;
import unnamed.PlaybackListener;
import unnamed.PlayerManager;
import unnamed.SearchListener;
import unnamed.SettingsPrefs;

/**
 * Base of every screen: the current theme's colours and fonts, the toolbar, fragment navigation,
 * the bridge to MusicService (actions out, player broadcasts in), the shared dialogs, search,
 * ads and the premium prompt.
 */
public class DBFragmentActivity extends AppCompatActivity implements MenuResources {

	/**
	 * Gets the online state from NetworkUtils.isOnline each time the system reports a connectivity
	 * change.
	 */
	public interface ConnectivityListener {
		void onConnectivityChanged(boolean connected);
	}

	// The open count from which the rate prompt is shown, until it is answered
	private static final int RATE_OPEN_COUNT = 5;
	/**
	 * Choices of the sleep-timer dialog, in minutes. Index 0 is labelled as off, and the value at
	 * the chosen position is stored as is.
	 */
	private static final int[] SLEEP_MINUTES = { 0, 15, 30, 45, 60, 90 };

	/**
	 * A shared singleton, so every screen sees the same loaded themes, backgrounds and playlists.
	 */
	public MusicLibrary dataManager = MusicLibrary.getInstance();
	public ThemeObject theme;
	/**
	 * The dialog builder and the tab font read these font fields.
	 */
	public Typeface fontRegular = Typeface.DEFAULT;
	public Typeface fontBold = Typeface.DEFAULT_BOLD;
	public Typeface fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
	public Typeface fontItalic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	/**
	 * Colour fields hold resource colours from onCreate until loadTheme replaces them. Anything
	 * styled before loadTheme gets the resource colours.
	 */
	public int mainColor;
	public int mainColorDark;
	public int accentColor;
	public int textHeadlineColor;
	public int textBodyColor;
	public Drawable backIcon;
	public Drawable menuIcon;
	public String screenName;
	/**
	 * Fragments opened via openFragment, newest last. It stays null until initFragmentList runs;
	 * after that, openFragment and popFragment keep it in step with the back stack.
	 */
	public ArrayList<Fragment> fragments;
	public SearchView searchView;
	public EditText searchEditText;

	/**
	 * When true, back calls onAppExit instead of popping.
	 */
	private boolean isHomeScreen;
	/**
	 * Non-null while registered. It blocks a second registration and tells onDestroy what to
	 * unregister.
	 */
	private BroadcastReceiver playerReceiver;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Built on the first showLoading call and reused after that.
	 */
	private MaterialDialog progressDialog;
	/**
	 * Built once by loadBannerAd and destroyed in onDestroy.
	 */
	private AdView adView;

	// Screens that load no theme use the app's own colours
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainColor = getResources().getColor(R.color.main_color);
		mainColorDark = getResources().getColor(R.color.main_color_dark);
		accentColor = getResources().getColor(R.color.accent_color);
		textHeadlineColor = getResources().getColor(R.color.text_headline_color);
		textBodyColor = getResources().getColor(R.color.text_body_color);
	}

	/**
	 * Reads the current theme (loading the theme table first when this screen starts a new
	 * process), then calls onThemeReady.
	 */
	public void loadTheme() {
		// Loading only when the table is empty avoids reading the database again on every screen.
		if (dataManager.getThemes() == null || dataManager.getThemes().size() == 0) {
			dataManager.loadEncryptedDb(this);
		}
		theme = dataManager.getCurrentTheme(this);
		// Falls back to the first theme when none is current. With no themes at all, the resource
		// colours from onCreate stay.
		if (theme == null && dataManager.getThemes() != null && dataManager.getThemes().size() > 0) {
			theme = dataManager.getThemes().get(0);
		}
		if (theme != null) {
			mainColor = theme.getMainColor();
			mainColorDark = theme.getMainColorDark();
			accentColor = theme.getAccentColor();
			textHeadlineColor = theme.getTextHeadlineColor();
			textBodyColor = theme.getTextBodyColor();
		}
		// Icons are tinted after the colours are set, so they take the theme's headline colour.
		backIcon = tintDrawable(getResources().getDrawable(R.drawable.ic_back));
		menuIcon = tintDrawable(getResources().getDrawable(R.drawable.ic_menu_white_24dp));
		// Runs synchronously, so overrides can rely on every field above being set.
		onThemeReady();
	}

	public void onThemeReady() {
		applyStatusBarColor();
	}

	public void applyStatusBarColor() {
		// Status bar colouring exists only from Lollipop on; older versions keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(mainColorDark);
		}
	}

	public void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		// Screens without my_toolbar are left as they are.
		if (toolbar == null) {
			return;
		}
		toolbar.setBackgroundColor(mainColor);
		toolbar.setTitleTextColor(textHeadlineColor);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// The up arrow is backIcon, which stays null until loadTheme sets it, so this belongs
			// in onThemeReady.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(backIcon);
		}
	}

	public void setActionBarTitleById(int resId) {
		setActionBarTitle(getString(resId));
	}

	public void setActionBarTitle(String title) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	public void setActionBarElevation() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
		}
	}

	public void removeActionBarElevation() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}
	}

	// The window shows the theme's dark colour under every screen
	public void applyBackground() {
		getWindow().setBackgroundDrawable(new ColorDrawable(mainColorDark));
	}

	// The chosen background image, else the theme's own one, goes into the screen's img_bg view
	public void setupBackground() {
		String url = SettingsPrefs.getThemeBackground(this);
		if (TextUtils.isEmpty(url) && theme != null) {
			url = theme.getBg();
		}
		loadBackgroundImage(url);
	}

	public void loadBackgroundImage(String url) {
		ImageView background = (ImageView) findViewById(R.id.img_bg);
		if (background == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			// Clearing the drawable stops an earlier image from staying visible when no URL is
			// set.
			background.setImageDrawable(null);
		} else {
			ImageLoader.loadImage(this, background, url, 0);
		}
	}

	public void applyProgressDialogTheme() {
		// The spinner takes the accent colour. This runs right after the dialog is built.
		if (progressDialog != null && progressDialog.getProgressBar() != null) {
			progressDialog.getProgressBar().getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	public void applyTabFont(TabLayout tabLayout, Typeface typeface) {
		// Relies on TabLayout's first child being the strip of tab views, with each tab's TextView
		// among its children; the casts depend on that structure.
		ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			for (int j = 0; j < tab.getChildCount(); j++) {
				if (tab.getChildAt(j) instanceof TextView) {
					((TextView) tab.getChildAt(j)).setTypeface(typeface);
				}
			}
		}
	}

	public void applyTabFont(Activity activity) {
		TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
		if (tabLayout != null) {
			applyTabFont(tabLayout, fontRegular);
		}
	}

	public Drawable tintDrawable(Drawable drawable) {
		if (drawable != null) {
			// mutate gives this drawable its own state, so the colour filter does not tint other
			// users of the same resource.
			drawable = drawable.mutate();
			drawable.setColorFilter(textHeadlineColor, PorterDuff.Mode.SRC_ATOP);
		}
		return drawable;
	}

	public void tintViewById(int viewId, int color, int drawableId, boolean isBackground) {
		View view = findViewById(viewId);
		if (view instanceof ImageView) {
			tintView((ImageView) view, color, drawableId, isBackground);
		}
	}

	public void tintView(ImageView view, int color, int drawableId, boolean isBackground) {
		// Mutated for the same reason as in tintDrawable, so other users of drawableId keep their
		// colours.
		Drawable drawable = getResources().getDrawable(drawableId).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		if (isBackground) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setImageDrawable(drawable);
		}
	}

	public void setRippleClickListener(int rippleId, View.OnClickListener listener) {
		setRippleLayoutListener((MaterialRippleLayout) findViewById(rippleId), listener);
	}

	public void setRippleLayoutListener(MaterialRippleLayout ripple, View.OnClickListener listener) {
		if (ripple != null) {
			ripple.setRippleColor(accentColor);
			// The inner view keeps its id, so the listener can tell the buttons apart
			if (listener != null) {
				(ripple.getChildCount() > 0 ? ripple.getChildAt(0) : ripple).setOnClickListener(listener);
			}
		}
	}

	public void setPluralText(int singleId, int pluralId, int count, TextView textView) {
		if (textView != null) {
			// The plural string is used only for counts above 1, so 0 and 1 both get the single
			// form. Both strings need one integer placeholder for the count.
			textView.setText(String.format(getString(count > 1 ? pluralId : singleId), count));
		}
	}

	public String formatDuration(long millis) {
		// Counts whole seconds with the remainder dropped. For example, 3,725,400 ms is 3725 s,
		// one hour, giving "1:02:05"; 95,000 ms gives "01:35". Locale.US keeps the digits fixed.
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void setIsHomeScreen(boolean isHomeScreen) {
		this.isHomeScreen = isHomeScreen;
	}

	public void showToastById(int resId) {
		showToastText(getString(resId));
	}

	public void showToastText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		// Theming is applied only when the dialog is built, so a later accent change does not
		// reach the kept dialog.
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(this).content(R.string.info_loading)
					.progress(true, 0).cancelable(false).build();
			applyProgressDialogTheme();
		}
		// The dialog is not shown on an activity that is already finishing.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Common base for the dialogs below: bold titles, regular content, an accent-coloured positive
	 * button and a body-coloured negative button.
	 */
	private MaterialDialog.Builder dialogBuilder() {
		return new MaterialDialog.Builder(this).typeface(fontBold, fontRegular)
				.positiveColor(accentColor).negativeColor(textBodyColor);
	}

	/**
	 * Wraps a Callback as a button handler. A null callback gives the button no action of its own.
	 */
	private MaterialDialog.SingleButtonCallback run(final Callback callback) {
		return new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				if (callback != null) {
					callback.onAction();
				}
			}
		};
	}

	public MaterialDialog createConfirmDialogById(int iconId, int titleId, int positiveId, int negativeId,
			int messageId, Callback positive, Callback negative) {
		MaterialDialog.Builder builder = dialogBuilder().title(titleId).content(messageId)
				.positiveText(positiveId).negativeText(negativeId).onPositive(run(positive))
				.onNegative(run(negative)).cancelable(false);
		// Zero or a negative id means no icon.
		if (iconId > 0) {
			builder.iconRes(iconId);
		}
		// Returned unshown, so the caller decides when to show it.
		return builder.build();
	}

	public void showConfirmDialogWithText(int titleId, String message, int positiveId, int negativeId,
			Callback positive, Callback negative) {
		// Not cancelable, so only one of its two buttons closes it.
		dialogBuilder().title(titleId).content(message).positiveText(positiveId).negativeText(negativeId)
				.onPositive(run(positive)).onNegative(run(negative)).cancelable(false).show();
	}

	public void showConfirmDialog(int titleId, int messageId, int positiveId, int negativeId, Callback positive) {
		// Unlike the two above, this one sets no cancelable flag and has no negative action.
		dialogBuilder().title(titleId).content(messageId).positiveText(positiveId).negativeText(negativeId)
				.onPositive(run(positive)).show();
	}

	public void onAppExit() {
		// Here it only finishes; a subclass can override it to do more before leaving.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isHomeScreen) {
			onAppExit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back key, including the home-screen exit.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Fragment navigation: section fragments go on the back stack over a hidden fragment

	public void initFragmentList() {
		// Must run before openFragment for fragments to be tracked. Without it the list stays null
		// and the refresh calls reach nothing.
		fragments = new ArrayList<Fragment>();
	}

	public void openFragmentWithId(String tag, int containerId, String className, int hideFragmentId, Bundle args) {
		openFragment(tag, containerId, className,
				getSupportFragmentManager().findFragmentById(hideFragmentId), args);
	}

	public void openFragment(String tag, int containerId, String className, String hideTag, Bundle args) {
		openFragment(tag, containerId, className,
				getSupportFragmentManager().findFragmentByTag(hideTag), args);
	}

	private void openFragment(String tag, int containerId, String className, Fragment hide, Bundle args) {
		// Built by class name, so className must name a Fragment that can be instantiated that
		// way; args become its arguments.
		Fragment fragment = Fragment.instantiate(this, className, args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding rather than removing keeps the covered fragment's views and state, and popping
		// the entry shows it again.
		if (hide != null) {
			transaction.hide(hide);
		}
		// The back-stack entry takes the same tag. commitAllowingStateLoss lets this run even
		// after state was saved, but the change is not kept if the activity is restored.
		transaction.add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
		// Runs the transaction now, so the fragment is attached before it joins the list and
		// before the caller continues.
		getSupportFragmentManager().executePendingTransactions();
		if (fragments != null) {
			fragments.add(fragment);
		}
	}

	public boolean popFragment(Object arg) {
		FragmentManager manager = getSupportFragmentManager();
		// Returns false when there is nothing to pop, so a caller can fall back to its own back
		// handling.
		if (manager.getBackStackEntryCount() == 0) {
			return false;
		}
		// The immediate pop also undoes the hide, so the covered fragment shows again; the last
		// list entry is dropped to match.
		manager.popBackStackImmediate();
		if (fragments != null && fragments.size() > 0) {
			fragments.remove(fragments.size() - 1);
		}
		return true;
	}

	/**
	 * Reaches hidden fragments too, so they are current when shown again.
	 */
	public void refreshFragments() {
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DBFragment) {
					((DBFragment) fragment).refreshFragments();
				}
			}
		}
	}

	public void updateFragmentControls(boolean adShown) {
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DBFragment) {
					((DBFragment) fragment).updateControls();
				}
			}
		}
	}

	// Hooks for subclasses

	public void onTrackChanged(TrackObject track, boolean isPlay) {
	}

	public void onCoverUpdated() {
	}

	public void refreshHomeCounts() {
	}

	/**
	 * A finished purchase removes the banner at once. Overrides keep that only by calling super.
	 */
	public void onPurchaseDone() {
		hideAdContainer();
	}

	/**
	 * Gets every player broadcast, with the action stripped of its package prefix (for example
	 * ".action.PLAY") and its optional extra.
	 */
	public void onPlayerAction(String action, String extra) {
	}

	// The bridge to MusicService

	public void sendServiceAction(String action) {
		// startService hands the intent to MusicService and starts the service if it is not
		// running.
		startService(serviceIntent(action));
	}

	public void sendServiceBooleanAction(String action, boolean value) {
		// Both value variants use the extra key "value", typed boolean here and int below.
		startService(serviceIntent(action).putExtra("value", value));
	}

	public void sendServiceIntAction(String action, int value) {
		startService(serviceIntent(action).putExtra("value", value));
	}

	private Intent serviceIntent(String action) {
		// Prefixes the action with the package name, so ".action.ACTION_SEEK" becomes the package
		// name followed by that text.
		return new Intent(this, MusicService.class).setAction(getPackageName() + action);
	}

	public void seekTo(int positionMs) {
		// Position in milliseconds, carried in the int "value" extra.
		sendServiceIntAction(".action.ACTION_SEEK", positionMs);
	}

	public void sendPlayerAction(String action) {
		sendPlayerBroadcast(action, null);
	}

	// Screens talk to each other with the same broadcast the service uses
	public void sendPlayerBroadcast(String action, String extra) {
		// All player events share this one broadcast action. The real event travels in the
		// "action" extra with the package prefix, which registerPlayerReceiver strips again.
		Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		intent.putExtra("action", getPackageName() + action);
		if (extra != null) {
			intent.putExtra("extra", extra);
		}
		sendBroadcast(intent);
	}

	/**
	 * Receives the player broadcasts, strips the package prefix from their action, hands every
	 * action to onPlayerAction and the playback ones to the listener.
	 */
	public void registerPlayerReceiver(final PlaybackListener listener) {
		// A second call is ignored, so the first listener stays for the life of the activity.
		if (playerReceiver != null) {
			return;
		}
		playerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				// Broadcasts without the extra are dropped before the substring call, which needs
				// a non-null string.
				if (action == null) {
					return;
				}
				// Cuts the package-name prefix, so the package name followed by ".action.PLAY"
				// becomes ".action.PLAY". Every sender is expected to add that prefix.
				action = action.substring(getPackageName().length());
				// Every action reaches onPlayerAction before the listener checks, even when there
				// is no listener.
				onPlayerAction(action, intent.getStringExtra("extra"));
				if (listener == null) {
					return;
				}
				if (action.equals(".action.PLAY")) {
					listener.onPlayerAction(true);
				} else if (action.equals(".action.PAUSE")) {
					listener.onPlayerAction(false);
				} else if (action.equals(".action.NEXT")) {
					// After a skip the playing state is read from PlayerManager, because this
					// broadcast does not carry it.
					listener.onPlayerAction(PlayerManager.getInstance().isPlaying());
				} else if (action.equals(".action.LOADING")) {
					listener.onPlayerStartLoading();
				} else if (action.equals(".action.DIMISS_LOADING")) {
					listener.onPlayerStopLoading();
				} else if (action.equals(".action.STOP")) {
					listener.onComplete();
				} else if (action.equals(".action.UPDATE_POS")) {
					// The position comes in the int "value" extra, and is 0 when the extra is
					// absent.
					listener.onProgress(intent.getIntExtra("value", 0));
				} else if (action.equals(".action.UPDATE_STATUS")) {
					listener.onPlayModeChanged();
				}
			}
		};
		registerReceiver(playerReceiver, new IntentFilter(getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
	}

	public void registerConnectivityListener(final ConnectivityListener listener) {
		// Calling again replaces the earlier receiver, so only the latest listener gets changes.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onConnectivityChanged(NetworkUtils.isOnline(context));
			}
		};
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registrations above. The fields are reset so a receiver is never
		// unregistered twice.
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (adView != null) {
			adView.destroy();
		}
		hideProgressDialog();
		super.onDestroy();
	}

	// Ads: none for premium users; the banner shows only once an ad has loaded

	public void loadBannerAd() {
		// The container stays hidden until an ad loads, so an empty banner area never shows.
		// Premium users and layouts without layout_ad get no ad at all.
		hideAdContainer();
		ViewGroup adLayout = (ViewGroup) findViewById(R.id.layout_ad);
		if (adLayout == null || SettingsPrefs.isPremium(this)) {
			return;
		}
		// The AdView is built and placed only once; later calls just request a new ad into it.
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					showAdContainer();
				}
			});
			// Empties the container so the AdView is its only child.
			adLayout.removeAllViews();
			adLayout.addView(adView);
		}
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void showAdContainer() {
		View adLayout = findViewById(R.id.layout_ad);
		if (adLayout != null) {
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideAdContainer() {
		View adLayout = findViewById(R.id.layout_ad);
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}

	public void showInterstitialAd(final Callback callback) {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		if (!SettingsPrefs.isPremium(this)) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		// When no ad is ready, the callback runs at once, so the caller's next step does not wait
		// on an ad.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					callback.onAction();
				}
			});
			interstitialAd.show();
		} else if (callback != null) {
			callback.onAction();
		}
	}

	// Analytics have no backend here: the events go to the log
	public void logSelectContent(String type, String value) {
		// Written as "type=value" under the screen's name as tag; for example, type "track" and
		// value "42" log "track=42".
		Logger.debug(screenName, type + "=" + value);
	}

	// Premium

	public void checkPremiumPrompt(int feature, boolean askFirst) {
		// Premium users never see the prompt or the purchase screen.
		if (SettingsPrefs.isPremium(this)) {
			return;
		}
		Callback openPremium = new Callback() {
			@Override
			public void onAction() {
				// onActivityResult matches this request code to learn whether the purchase went
				// through.
				startActivityForResult(new Intent(DBFragmentActivity.this, ShowPremiumActivity.class), 10002);
			}
		};
		if (askFirst) {
			showConfirmDialog(R.string.title_update_pre, R.string.info_premium_prompt, R.string.title_upgrade,
					R.string.title_cancel, openPremium);
		} else {
			openPremium.onAction();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Premium status is read from settings, not from resultCode, so it counts however the
		// premium screen closed.
		if (requestCode == 10002 && SettingsPrefs.isPremium(this)) {
			onPurchaseDone();
		}
	}

	public void showRateDialog() {
		// Shows once the open count reaches RATE_OPEN_COUNT. Both buttons mark the app as rated,
		// so "later" also ends the prompts.
		if (SettingsPrefs.isRated(this) || SettingsPrefs.getOpenCount(this) < RATE_OPEN_COUNT) {
			return;
		}
		showConfirmDialogWithText(R.string.title_rate, getString(R.string.info_rate), R.string.title_rate,
				R.string.title_later, new Callback() {
					@Override
					public void onAction() {
						SettingsPrefs.setRated(DBFragmentActivity.this, true);
						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						// The store app is tried first. If no app handles that link, the web page
						// of the same listing opens instead.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
									"https://play.google.com/store/apps/details?id=" + getPackageName())));
						}
					}
				}, new Callback() {
					@Override
					public void onAction() {
						SettingsPrefs.setRated(DBFragmentActivity.this, true);
					}
				});
	}

	public void showSleepTimerDialog(Object arg) {
		// Labels follow SLEEP_MINUTES index by index, so list position i maps back to
		// SLEEP_MINUTES[i]; for example, position 2 stores 30.
		String[] items = new String[SLEEP_MINUTES.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = i == 0 ? getString(R.string.title_off)
					: String.format(getString(R.string.format_minutes), SLEEP_MINUTES[i]);
		}
		dialogBuilder().title(R.string.title_sleep_mode).items(items)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						SettingsPrefs.setSleepTime(DBFragmentActivity.this, SLEEP_MINUTES[position]);
						// The service is told only after the new time is saved.
						sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
					}
				}).show();
	}

	// Tracks and playlists

	public void shareTrack(TrackObject track) {
		String text = track.getTitle() + " - " + track.getArtist();
		// Builds "Title - Artist", with the permalink on a second line when the track has one.
		if (!TextUtils.isEmpty(track.getPermalinkUrl())) {
			text += "\n" + track.getPermalinkUrl();
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
	}

	// The favorite list is list 1
	public void addTrackToFavorites(TrackObject track, Callback callback) {
		dataManager.addTrackToList(this, track, 1, callback);
	}

	public void showPlaylistPicker(final TrackObject track, final Callback callback) {
		final ArrayList<PlaylistObject> playlists = dataManager.getPlaylists();
		// With no playlists, a toast shows instead of the picker.
		if (playlists == null || playlists.size() == 0) {
			showToastById(R.string.info_no_playlist);
			return;
		}
		String[] titles = new String[playlists.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = playlists.get(i).getTitle();
		}
		dialogBuilder().title(R.string.title_add_to_playlist).items(titles)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						dataManager.addTrackToPlaylist(DBFragmentActivity.this, track, playlists.get(position), true,
								callback);
						// Sent through the player broadcast, so registered screens hear that a
						// track was added.
						sendPlayerAction(".action.ACTION_ADD_TO_PLAYLIST");
					}
				}).show();
	}

	public void showPlaylistNameDialog(final boolean isEdit, final PlaylistObject playlist, final Callback callback) {
		dialogBuilder().title(isEdit ? R.string.title_rename_playlist : R.string.title_new_playlist)
				.positiveText(R.string.title_ok).negativeText(R.string.title_cancel)
				.input(getString(R.string.title_playlist_name), isEdit ? playlist.getTitle() : "", false,
						new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								// Names that are blank after trimming get a toast and change
								// nothing. The dialog's own input, with allowEmpty false, already
								// blocks fully empty text.
								String name = input.toString().trim();
								if (name.length() == 0) {
									showToastById(R.string.info_playlist_name_empty);
									return;
								}
								if (isEdit) {
									dataManager.renamePlaylist(DBFragmentActivity.this, playlist, name);
								} else {
									// a new playlist records its track ids, which is what is saved
									PlaylistObject newPlaylist = new PlaylistObject(System.currentTimeMillis(), name);
									newPlaylist.setListTrackIds(new ArrayList<Long>());
									// The new playlist has an empty id list and the current time
									// in milliseconds as its id.
									dataManager.addPlaylist(DBFragmentActivity.this, newPlaylist);
								}
								if (callback != null) {
									callback.onAction();
								}
								// Runs after the callback, so the main screen's counts include the
								// change.
								refreshHomeCounts();
							}
						}).show();
	}

	public void showTrackOptions(View anchor, DBFragment fragment, TrackObject track, ArrayList<TrackObject> tracks) {
		showTrackOptionsWithPlaylist(anchor, fragment, track, tracks, null);
	}

	/**
	 * Play next, add to queue, add to a playlist, share, remove from the shown playlist, and
	 * delete from the library lists.
	 */
	public void showTrackOptionsWithPlaylist(View anchor, final DBFragment fragment, final TrackObject track,
			final ArrayList<TrackObject> tracks, final PlaylistObject playlist) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		popupMenu.inflate(R.menu.menu_track_options);
		// "Remove from playlist" shows only when a playlist is passed, and delete only for tracks
		// that are not online.
		popupMenu.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(playlist != null);
		popupMenu.getMenu().findItem(R.id.action_delete).setVisible(!track.isOnline());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				if (id == R.id.action_play_next) {
					PlayerManager.getInstance().addTrackNext(track);
					showToastById(R.string.info_play_next);
				} else if (id == R.id.action_add_to_queue) {
					PlayerManager.getInstance().addTrack(track);
					showToastById(R.string.info_add_queue);
				} else if (id == R.id.action_add_to_playlist) {
					showPlaylistPicker(track, null);
				} else if (id == R.id.action_share) {
					shareTrack(track);
				} else if (id == R.id.action_remove_from_playlist) {
					dataManager.removeTrackFromPlaylist(DBFragmentActivity.this, track, playlist, null);
					// The track id goes in the extra, so screens showing that playlist can drop
					// the row.
					sendPlayerBroadcast(".action.ACTION_DELETE_TO_PLAYLIST", String.valueOf(track.getId()));
				} else if (id == R.id.action_delete) {
					showConfirmDialog(R.string.title_delete, R.string.info_delete_track, R.string.title_ok,
							R.string.title_cancel, new Callback() {
								@Override
								public void onAction() {
									// Order matters: the track leaves the library, then the
									// caller's list, then refreshData redraws without it.
									dataManager.removeTrackEverywhere(DBFragmentActivity.this, track);
									if (tracks != null) {
										tracks.remove(track);
									}
									fragment.refreshData();
									// the favorites tab and an open playlist drop the row, as for an
									// un-hearted or removed track; the main screen then refreshes its
									// home counts (refreshHomeCounts)
									String trackId = String.valueOf(track.getId());
									sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", trackId);
									sendPlayerBroadcast(".action.ACTION_DELETE_TO_PLAYLIST", trackId);
								}
							});
				}
				// Every menu click is reported as handled.
				return true;
			}
		});
		popupMenu.show();
	}

	// Search in the toolbar: open, type, submit and close reach the listener

	public void setupSearchMenu(Menu menu, int itemId, final SearchListener listener) {
		MenuItem item = menu.findItem(itemId);
		searchView = (SearchView) item.getActionView();
		// Found by the support library's id. If the field is missing, only the colours are
		// skipped.
		searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		if (searchEditText != null) {
			searchEditText.setTextColor(textHeadlineColor);
			searchEditText.setHintTextColor(textBodyColor);
		}
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSearchOpened();
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				listener.onSearchClosed();
				// Returning false lets SearchView finish its own close and collapse the field.
				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				listener.onQuerySubmitted(query);
				// Clearing focus after a submit takes focus off the search field.
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				listener.onQueryTextChanged(newText);
				return true;
			}
		});
	}

	public void showSearchKeyboard() {
		if (searchView != null) {
			// Expands the search field, which is the only effect here; nothing happens before
			// setupSearchMenu sets searchView.
			searchView.setIconified(false);
		}
	}

	public void closeSearch() {
		if (searchView != null) {
			// The query is cleared without submitting, then the view collapses.
			searchView.setQuery("", false);
			searchView.setIconified(true);
		}
	}

	// The title of a media-store track, by its id
	public String getTitleByMediaId(String mediaId) {
		// Queries the external audio table for the single row with this _ID, asking only for
		// TITLE. mediaId is bound as a selection argument.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE }, MediaStore.Audio.Media._ID + "=?",
				new String[] { mediaId }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Returns null when the cursor is null or has no row; the finally closes the cursor
			// either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
