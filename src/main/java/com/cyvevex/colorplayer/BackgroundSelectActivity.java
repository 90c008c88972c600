/*
 * Lists the backgrounds of the current theme in a grid and stores the one the user picks. All
 * setup waits for loadTheme to call back into onThemeReady. That callback reloads the list from
 * the shared library and shows either the empty text or the grid with its click handler. The
 * adapter and the click handler read the same backgrounds field by grid position. A pick moves the
 * single check mark, saves the image URL and reopens ThemeActivity.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevex.colorplayer.model.BackgroundObject;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.SettingsPrefs;

/**
 * Grid of the current theme's background images, the one in use checked. Choosing one stores it
 * and returns to ThemeActivity, which finished when it opened this screen; back returns there too.
 */
public class BackgroundSelectActivity extends DBFragmentActivity {

	/**
	 * Stays null until onThemeReady fills it from the library; grid positions index straight into
	 * it.
	 */
	private ArrayList<BackgroundObject> backgrounds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background_select);
		// The base class uses screenName as the log tag in logSelectContent.
		screenName = "BackgroundScreen";
		// Comes after setContentView so the views exist. loadTheme ends by calling onThemeReady,
		// so all view setup below runs inside this call.
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		// The super call colours the status bar with the theme just loaded.
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_change_background);
		applyBackground();
		// Read again each time, as the list kept in the library belongs to the theme of its last load
		dataManager.loadBackgrounds(this);
		backgrounds = dataManager.getBackgrounds();
		TextView emptyView = (TextView) findViewById(R.id.tv_no_result);
		emptyView.setTypeface(fontRegular);
		emptyView.setTextColor(textHeadlineColor);
		GridView grid = (GridView) findViewById(R.id.grid_background);
		// With no backgrounds the grid gets no adapter or listener, and only the empty text shows.
		if (backgrounds == null || backgrounds.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		grid.setAdapter(new BackgroundAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BackgroundObject background = backgrounds.get(position);
				// Clearing every check first leaves at most one background checked.
				// setupBackground later prefers the stored URL over the theme's own image.
				dataManager.clearBackgroundChecks();
				background.setCheck(true);
				SettingsPrefs.setThemeBackground(BackgroundSelectActivity.this, background.getUrl());
				backToThemes();
			}
		});
	}

	/**
	 * Starts a new ThemeActivity rather than returning to one, and finishes this screen so no copy
	 * stays behind.
	 */
	private void backToThemes() {
		startActivity(new Intent(this, ThemeActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back never just pops this screen; it always reopens ThemeActivity.
		backToThemes();
	}

	private class BackgroundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return backgrounds.size();
		}

		@Override
		public Object getItem(int position) {
			return backgrounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, as the list has no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The check colour is set only when a row is inflated. Recycled rows keep it and
			// rebind only the image and the check visibility.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_background, parent, false);
				((TextView) convertView.findViewById(R.id.icon_check)).setTextColor(accentColor);
			}
			BackgroundObject background = backgrounds.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.img_background);
			ImageLoader.loadImage(BackgroundSelectActivity.this, image, background.getUrl(), 0);
			convertView.findViewById(R.id.icon_check).setVisibility(background.isCheck() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
