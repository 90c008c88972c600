/*
 * Shows a full mock of the home screen in the colors of one theme, without making that theme the
 * saved choice. onThemeReady looks up the theme id and replaces the inherited color and theme
 * fields with the previewed theme's values. It also clears the theme background setting, keeping
 * the old value in savedThemeSetting, which survives recreation through the instance state. Cancel
 * and back pass that value to exitToThemes(true). Apply saves the previewed theme on a background
 * executor, then returns to the theme list on the UI thread.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.view.MaterialDesignIconView;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;

/**
 * Previews the theme whose id is passed in the "value" extra. Cancel and back restore the current
 * theme and the saved theme setting. Apply saves the previewed theme instead.
 */
public class PreviewThemeActivity extends DBFragmentActivity implements View.OnClickListener
{
	public static final String	TAG					= PreviewThemeActivity.class.getSimpleName();
	/**
	 * Id of the theme to preview, read from the "value" extra.
	 */
	private int	themeId;
	private TextView			songCountView;
	private TextView			artistCountView;
	private TextView			albumCountView;
	private TextView			playlistCountView;
	private TextView			favoriteCountView;

	/**
	 * Theme background setting in force before the preview cleared it. It stays null until the
	 * first onThemeReady, and only exitToThemes(true) writes it back.
	 */
	private String				savedThemeSetting;
	private TextView			proVersionView;
	private TextView			applyButton;
	/**
	 * Null until onThemeReady finds the theme; applyTheme and setupHomeViews rely on it being set.
	 */
	private ThemeObject			selectedTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_theme);
		Intent intent = getIntent();
		if (intent != null)
		{
			// Defaults to -1 when the extra is missing. A null result from findThemeById sends the user
			// back to the theme list.
			themeId = intent.getIntExtra("value", -1);
		}
		if (savedInstanceState != null)
		{
			// A preview made again (the phone turned) keeps the setting it saved before clearing it.
			savedThemeSetting = savedInstanceState.getString("savedThemeSetting");
		}
		loadTheme();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Without this, a recreated preview would read the already-cleared setting and lose the
		// one to restore.
		outState.putString("savedThemeSetting", savedThemeSetting);
	}

	@Override
	public void onThemeReady()
	{
		super.onThemeReady();
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		screenName = "PreviewScreen";
		selectedTheme = dataManager.findThemeById(themeId);
		if (selectedTheme == null)
		{
			// Nothing was changed yet, so there is nothing to restore.
			exitToThemes(false);
		}
		else
		{
			getSupportActionBar().setTitle(selectedTheme.getName());
			// These inherited fields now hold the previewed theme's values, and the second
			// setupToolbar call below comes after that change.
			mainColorDark = selectedTheme.getMainColorDark();
			mainColor = selectedTheme.getMainColor();
			theme = selectedTheme;
			setupToolbar();
			// The previous setting is kept here so that exitToThemes(true) can write it back after
			// it is cleared below; a preview made again has it already.
			if (savedThemeSetting == null)
			{
				savedThemeSetting = SettingsPrefs.getThemeBackground(this);
			}
			// Cleared before setupBackground runs, while the previewed theme's own image is loaded
			// further down.
			SettingsPrefs.setThemeBackground(this, "");
			setupBackground();
			menuIcon = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
			menuIcon.setColorFilter(selectedTheme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(menuIcon);
			applyStatusBarColor();
			TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
			cancelButton.setTypeface(fontRegular);
			cancelButton.setTextColor(selectedTheme.getTextHeadlineColor());
			cancelButton.setBackgroundColor(selectedTheme.getMainColor());
			cancelButton.setOnClickListener(this);
			applyButton = (TextView) findViewById(R.id.btn_apply);
			applyButton.setTypeface(fontRegular);
			applyButton.setTextColor(selectedTheme.getTextHeadlineColor());
			applyButton.setBackgroundColor(selectedTheme.getMainColor());
			applyButton.setOnClickListener(this);
			// Apply shows for free themes or for a paid theme when the user is premium; a paid
			// theme for a non-premium user shows Upgrade.
			boolean isApply = (selectedTheme.isNeedPurchase() && SettingsPrefs.isPremium(this)) || (!selectedTheme.isNeedPurchase());
			applyButton.setText(isApply ? R.string.title_apply : R.string.title_upgrade);

			proVersionView = (TextView) findViewById(R.id.tv_pro_version);
			proVersionView.setTypeface(fontRegular);
			proVersionView.setVisibility(View.VISIBLE);
			// theme holds the same object as selectedTheme here, so the badge reflects the
			// previewed theme.
			if (!theme.isNeedPurchase())
			{
				proVersionView.setText(R.string.title_free);
				proVersionView.setBackgroundColor(getResources().getColor(R.color.red));
			}
			else
			{
				if (!SettingsPrefs.isPremium(this))
				{
					proVersionView.setText(R.string.title_pro);
					proVersionView.setBackgroundColor(getResources().getColor(R.color.golden));
				}
				else
				{
					proVersionView.setText(R.string.title_purchased);
					proVersionView.setBackgroundColor(getResources().getColor(R.color.green_premium));
				}
			}

			setRippleClickListener(R.id.layout_ripple_cancel, this);
			setRippleClickListener(R.id.layout_ripple_apply, this);
			Logger.debug(TAG, "==========>theme=" + selectedTheme.getBg());
			loadBackgroundImage(selectedTheme.getBg());
			setupHomeViews();
			applyProgressDialogTheme();
		}
	}

	private void setupHomeViews()
	{
		int colorText = 0;
		ArrayList<Integer> listColors = selectedTheme.getListBgHomeColors();

		// libraryTitleIds sets the count, so libraryCountIds, cardLayoutIds and the theme's home
		// color list need at least that many entries.
		for (int i = 0; i < libraryTitleIds.length; i++)
		{
			TextView countTextView = (TextView) findViewById(libraryCountIds[i]);
			countTextView.setTypeface(fontRegular);
			countTextView.setSelected(true);
			countTextView.setTextColor(selectedTheme.getHomeBodyColor());
			TextView libraryTextView = (TextView) findViewById(libraryTitleIds[i]);
			libraryTextView.setTypeface(fontBold);
			libraryTextView.setSelected(true);
			libraryTextView.setTextColor(selectedTheme.getHomeHeadlineColor());
			CardView cardLayout = (CardView) findViewById(cardLayoutIds[i]);
			cardLayout.setCardBackgroundColor(listColors.get(i));
			int alpha = Color.alpha(listColors.get(i));
			Log.d(TAG, "=======>alpha =" + alpha);
			// A translucent card color gets no elevation, e.g. 0x80FFFFFF has alpha 128, so its
			// card is drawn flat.
			if (alpha < 255)
			{
				cardLayout.setCardElevation(0);
			}

		}

		colorText = selectedTheme.getHomeHeadlineColor();
		int size = menuTextIds.length;
		ArrayList<Integer> listBottomColors = selectedTheme.getListBgHomeBottomColors();
		// menuTextIds sets the count here, so menuCardLayoutIds and listBottomColors need at
		// least that many entries.
		for (int i = 0; i < size; i++)
		{
			TextView itemText = (TextView) findViewById(menuTextIds[i]);
			itemText.setTypeface(fontRegular);
			itemText.setSelected(true);
			itemText.setTextColor(colorText);
			CardView cardLayout = (CardView) findViewById(menuCardLayoutIds[i]);
			cardLayout.setCardBackgroundColor(listBottomColors.get(i));
			int alpha = Color.alpha(listBottomColors.get(i));
			Log.d(TAG, "=======>alpha =" + alpha);
			if (alpha<255)
			{
				cardLayout.setCardElevation(0);
			}
			
		}

		colorText = selectedTheme.getHomeIconColor();
		int iconCount = iconIds.length;
		for (int i = 0; i < iconCount; i++)
		{
			View view = findViewById(iconIds[i]);
			// Icons are tinted according to their view type; views of any other type keep their
			// colors.
			if (view instanceof ImageView)
			{
				tintViewById(iconIds[i], colorText, iconDrawableIds[i], false);
			}
			else if (view instanceof MaterialDesignIconView)
			{
				((MaterialDesignIconView) view).setTextColor(colorText);
			}
		}

		songCountView = (TextView) findViewById(R.id.tv_number_song);
		artistCountView = (TextView) findViewById(R.id.tv_number_artist);
		albumCountView = (TextView) findViewById(R.id.tv_number_album);
		playlistCountView = (TextView) findViewById(R.id.tv_number_playlist);
		favoriteCountView = (TextView) findViewById(R.id.tv_number_favorite);
		// Called here because the count views are only found just above.
		refreshHomeCounts();

	}

	@Override
	public void refreshHomeCounts()
	{
		// songCountView is null until setupHomeViews has run, so earlier calls do nothing. Each
		// null list counts as zero.
		if (songCountView != null)
		{
			int count = 0;
			ArrayList<TrackObject> listSongs = dataManager.getAllTracks();
			count = listSongs != null ? listSongs.size() : 0;
			setPluralText(R.string.format_number_music, R.string.format_number_musics, count, songCountView);
			// 4: artists
			ArrayList<?> listArtists = dataManager.getGroupList(4);
			count = listArtists != null ? listArtists.size() : 0;
			setPluralText(R.string.format_artist, R.string.format_artists, count, artistCountView);
			// 3: albums
			ArrayList<?> listAlbums = dataManager.getGroupList(3);
			count = listAlbums != null ? listAlbums.size() : 0;
			setPluralText(R.string.format_album, R.string.format_albums, count, albumCountView);
			ArrayList<PlaylistObject> listPlaylist = dataManager.getPlaylists();
			count = listPlaylist != null ? listPlaylist.size() : 0;
			Logger.debug(TAG, "===========>mListPlaylist=" + count);
			setPluralText(R.string.format_playlist, R.string.format_playlists, count, playlistCountView);
			// 1: favorites
			ArrayList<TrackObject> listFavorites = dataManager.getTrackList(1);
			count = listFavorites != null ? listFavorites.size() : 0;
			setPluralText(R.string.format_number_music, R.string.format_number_musics, count, favoriteCountView);
		}
	}

	/**
	 * With true, the current theme from dataManager is saved again and the background setting is
	 * put back. With false, the settings are left as they are. Either way the theme list opens and
	 * this screen finishes.
	 */
	private void exitToThemes(boolean isBackToPreviousTheme)
	{
		if (isBackToPreviousTheme)
		{
			SettingsPrefs.saveTheme(this, dataManager.getCurrentTheme(this), false);
			SettingsPrefs.setThemeBackground(this, savedThemeSetting);
		}
		startActivity(new Intent(this, ThemeActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always leaves through exitToThemes(true) and reports the key as handled.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitToThemes(true);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_cancel:
			exitToThemes(true);
			break;
		case R.id.btn_apply:
			applyTheme();
			break;

		default:
			break;
		}
	}

	private void applyTheme()
	{
		// The condition reduces to a paid theme while the user is not premium; in that case the
		// premium prompt opens and nothing is saved.
		if (selectedTheme.isNeedPurchase() && (!selectedTheme.isNeedPurchase() || !SettingsPrefs.isPremium(this)))
		{
			checkPremiumPrompt(0, true);
		}
		else
		{
			showLoading();
			// The theme updates and saves run off the UI thread behind the loading dialog; the
			// dialog is hidden and navigation happens back on the UI thread.
			ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable()
			{

				@Override
				public void run()
				{
					// Clears the flag on every theme first, so only the previewed theme is marked
					// selected when the list is saved.
					for (ThemeObject themeObject : dataManager.getThemes())
					{
						themeObject.setSelected(false);
					}
					selectedTheme.setSelected(true);
					SettingsPrefs.setThemeBackground(PreviewThemeActivity.this, "");
					SettingsPrefs.saveTheme(PreviewThemeActivity.this, selectedTheme, true);
					dataManager.saveThemes(PreviewThemeActivity.this);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgressDialog();
							logSelectContent("SelectTheme", selectedTheme.getName());
							// false, because the previewed theme is now the saved one and nothing
							// needs to be restored.
							exitToThemes(false);
						}
					});

				}
			});

		}
	}

	@Override
	public void onPurchaseDone()
	{
		super.onPurchaseDone();
		// After a purchase the button shows Apply at once, while the badge checks the premium flag
		// again.
		applyButton.setText(R.string.title_apply);
		if (!SettingsPrefs.isPremium(this))
		{
			proVersionView.setText(R.string.title_pro);
			proVersionView.setBackgroundColor(getResources().getColor(R.color.golden));
		}
		else
		{
			proVersionView.setText(R.string.title_purchased);
			proVersionView.setBackgroundColor(getResources().getColor(R.color.green_premium));
		}
	}
}
