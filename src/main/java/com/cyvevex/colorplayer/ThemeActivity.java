/*
 * Shows the available themes in a grid and lets the user pick one to preview, with a floating menu
 * for changing or removing the background image. onCreate only reads the startFrom extra and calls
 * loadTheme. The screen is built in onThemeReady, which sets up the toolbar, the menu, the theme
 * list and the banner ad. The theme list comes from the data manager's cache, or is loaded on the
 * primary executor and shown back on the UI thread. Picking a theme stores its position and opens
 * PreviewThemeActivity, while going back stores the current theme's position and returns to
 * SettingActivity or MainActivity depending on startFrom.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cyvevex.colorplayer.model.ThemeObject;

import java.util.ArrayList;

import unnamed.SettingsPrefs;
import unnamed.ThemeAdapter;
import unnamed.ThreadManager;

public class ThemeActivity extends DBFragmentActivity implements
		DBFragmentActivity.ConnectivityListener {
	public static final String TAG = ThemeActivity.class.getSimpleName();
	private GridView themeGrid;
	private TextView emptyView;
	private ArrayList<ThemeObject> themes;
	private ThemeAdapter adapter;
	/**
	 * Stays -1 when the intent has no startFrom extra; only the value 17 sends goBack to
	 * SettingActivity.
	 */
	private int startFrom = -1;
	private FloatingActionMenu menuButton;
	/**
	 * The menu button's layout from the XML, restored when the ad container is shown.
	 */
	private RelativeLayout.LayoutParams normalLayoutParams;
	/**
	 * Pins the menu button to the parent's bottom-right corner while the ad container is hidden.
	 */
	private RelativeLayout.LayoutParams bottomRightLayoutParams;
	private FloatingActionButton removeBackgroundButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		Intent intent = getIntent();
		if (intent != null) {
			startFrom = intent.getIntExtra("startFrom", -1);
		}
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setActionBarTitleById(R.string.title_skin);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);
		setupBackground();
		screenName = "ThemeScreen";
		themeGrid = (GridView) findViewById(R.id.grid_theme);
		emptyView = (TextView) findViewById(R.id.tv_no_result);
		emptyView.setTypeface(fontRegular);
		emptyView.setTextColor(textHeadlineColor);
		TextView infoTv = (TextView) findViewById(R.id.tv_info_preview);
		infoTv.setTypeface(fontRegular);
		infoTv.setSelected(true);
		infoTv.setTextColor(theme.getGridHeadlineColor());
		infoTv.setBackgroundColor(theme.getTextOverlayColor());
		menuButton = (FloatingActionMenu) findViewById(R.id.btn_more);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_more_horiz_white_36dp);
		drawable.setColorFilter(theme.getTxtFloatColor(), PorterDuff.Mode.SRC_ATOP);
		menuButton.getMenuIconView().setImageDrawable(drawable);
		menuButton.setMenuButtonColorNormal(accentColor);
		menuButton.setMenuButtonColorPressed(accentColor);
		menuButton.setMenuButtonColorRipple(getResources().getColor(
				R.color.db_ripple_material_dark));
		setupMenuButtons();

		// Captured before loadBannerAd runs, so showAdContainer can put the button back where the
		// layout placed it.
		normalLayoutParams = (android.widget.RelativeLayout.LayoutParams) menuButton
				.getLayoutParams();
		bottomRightLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottomRightLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
		bottomRightLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
		loadThemeList();
		applyTabFont(this);
		loadBannerAd();
	}

	@Override
	public void showAdContainer() {
		super.showAdContainer();
		menuButton.setLayoutParams(normalLayoutParams);
	}
	
	@Override
	public void hideAdContainer() {
		super.hideAdContainer();
		menuButton.setLayoutParams(bottomRightLayoutParams);
	}
	
	/**
	 * The change-background button is always added; the remove button is added only when a
	 * background is stored.
	 */
	private void setupMenuButtons() {
		FloatingActionButton changeBackgroundButton = new FloatingActionButton(
				this);
		changeBackgroundButton.setColorNormal(accentColor);
		changeBackgroundButton.setColorPressed(getResources().getColor(
				R.color.db_ripple_material_dark));
		changeBackgroundButton.setButtonSize(FloatingActionButton.SIZE_MINI);
		changeBackgroundButton.setLabelText(getString(R.string.title_change_background));
		Drawable pickIcon = getResources().getDrawable(R.drawable.ic_mode_edit_white_24dp);
		pickIcon.setColorFilter(theme.getTxtFloatColor(), PorterDuff.Mode.SRC_ATOP);
		changeBackgroundButton.setImageDrawable(pickIcon);
		menuButton.addMenuButton(changeBackgroundButton);
		changeBackgroundButton.setLabelColors(accentColor, accentColor, getResources()
				.getColor(R.color.db_ripple_material_dark));
		changeBackgroundButton.setLabelTextColor(theme.getTxtFloatColor());
		changeBackgroundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				openBackgroundSelect();
			}
		});

		if (!TextUtils.isEmpty(SettingsPrefs.getThemeBackground(this))) {
			removeBackgroundButton = new FloatingActionButton(this);
			removeBackgroundButton.setColorNormal(accentColor);
			removeBackgroundButton.setColorPressed(getResources().getColor(
					R.color.db_ripple_material_dark));
			removeBackgroundButton.setButtonSize(FloatingActionButton.SIZE_MINI);
			removeBackgroundButton.setLabelText(getString(R.string.title_remove_background));
			Drawable removeIcon = getResources().getDrawable(R.drawable.ic_delete_white_24dp);
			removeIcon.setColorFilter(theme.getTxtFloatColor(), PorterDuff.Mode.SRC_ATOP);
			removeBackgroundButton.setImageDrawable(removeIcon);
			menuButton.addMenuButton(removeBackgroundButton);
			removeBackgroundButton.setLabelColors(accentColor, accentColor, getResources()
					.getColor(R.color.db_ripple_material_dark));
			removeBackgroundButton.setLabelTextColor(theme.getTxtFloatColor());
			removeBackgroundButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the stored background and then removing this button means the
					// action cannot be picked twice; setupBackground then redraws without the
					// image.
					closeMenu();
					dataManager.clearBackgroundChecks();
					SettingsPrefs.setThemeBackground(ThemeActivity.this, "");
					menuButton.removeMenuButton(removeBackgroundButton);
					setupBackground();
				}
			});
		}
	}

	private void openBackgroundSelect() {
		startActivity(new Intent(this, BackgroundSelectActivity.class));
		finish();
	}

	private void closeMenu() {
		if (menuButton.isOpened()) {
			menuButton.close(false);
		}
	}

	/**
	 * A non-null cached list is shown directly, even when it is empty. Null means the themes are
	 * not loaded yet, so loadEncryptedDb runs on the executor behind a loading indicator and the
	 * list is shown on the UI thread afterwards.
	 */
	private void loadThemeList() {
		ArrayList<ThemeObject> objects = dataManager.getThemes();
		if (objects != null) {
			showThemes(objects);
		} else {
			showLoading();
			ThreadManager.getInstance().getPrimaryExecutor()
					.execute(new Runnable() {

						@Override
						public void run() {
							dataManager.loadEncryptedDb(ThemeActivity.this);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgressDialog();
									showThemes(dataManager.getThemes());
								}
							});
						}
					});
		}
	}

	/**
	 * Keeps the list for goBack. A null or empty list only shows the empty view.
	 */
	public void showThemes(final ArrayList<ThemeObject> themes) {
		this.themes = themes;
		if (themes != null && themes.size() > 0) {
			emptyView.setVisibility(View.GONE);
			adapter = new ThemeAdapter(ThemeActivity.this, themes, fontRegular);
			themeGrid.setAdapter(adapter);
			adapter.setOnThemeSelectListener(new ThemeAdapter.ThemeSelectListener() {

				@Override
				public void onThemeClick(ThemeObject theme) {
					logSelectContent("PreviewTheme", theme.getName());
					closeMenu();
					// indexOf matches by equals, and the stored index is the position the grid
					// scrolls to on the next visit.
					dataManager.setThemeIndex(themes.indexOf(theme));
					Intent intent = new Intent(ThemeActivity.this,
							PreviewThemeActivity.class);
					intent.putExtra("value", theme.getId());
					startActivity(intent);
					finish();
				}
			});

			// Delayed by 100 ms so that the grid has its new adapter before it scrolls to the
			// stored index.
			themeGrid.postDelayed(new Runnable() {
				public void run() {
					themeGrid.setSelection(dataManager.getThemeIndex());
				};
			}, 100);

		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resets the stored index to the current theme's position so that the next visit scrolls to
	 * it; indexOf gives -1 when the current theme equals no entry in the list.
	 */
	private void goBack() {
		if (themes != null && themes.size() > 0) {
			dataManager.setThemeIndex(themes.indexOf(dataManager.getCurrentTheme(this)));
		}
		
		Intent intent;
		if (startFrom == 17) {
			intent = new Intent(this, SettingActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same route as the toolbar home button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		if (connected) {
			loadBannerAd();
		}
	}
}
