/*
 * Settings screen built once the theme is ready. The language row opens a dialog listing
 * LANG_CODES by display name and saves the pick. The theme row opens ThemeActivity and closes this
 * screen. Continue and back both start MainActivity and close this one.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import unnamed.SettingsPrefs;

/**
 * The language (it picks the quotes and the suggestions' language), the themes, and the way on
 * to the main screen.
 */
public class SettingActivity extends DBFragmentActivity implements View.OnClickListener {

	private TextView languageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		screenName = "SettingScreen";
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_settings);
		applyBackground();
		languageText = (TextView) findViewById(R.id.tv_language);
		languageText.setTextColor(textHeadlineColor);
		showLanguage();
		TextView themeText = (TextView) findViewById(R.id.tv_theme_setting);
		themeText.setTextColor(textHeadlineColor);
		languageText.setOnClickListener(this);
		themeText.setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
	}

	private String languageName(String code) {
		// Lower-casing with Locale.US keeps the code intact whatever the device locale. "EN"
		// becomes "en", shown as "English" in an English locale.
		return Locale.forLanguageTag(code.toLowerCase(Locale.US)).getDisplayName();
	}

	private void showLanguage() {
		languageText.setText(getString(R.string.title_language) + ": "
				+ languageName(SettingsPrefs.getLanguage(this)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_language) {
			String[] names = new String[LANG_CODES.length];
			for (int i = 0; i < names.length; i++) {
				// Names are built in LANG_CODES order, so a dialog position indexes the same array
				// in onSelection.
				names[i] = languageName(LANG_CODES[i]);
			}
			new MaterialDialog.Builder(this).title(R.string.title_language).items(names)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
							SettingsPrefs.setLanguage(SettingActivity.this, LANG_CODES[position]);
							// The row is refreshed right away, e.g. "Language: English".
							showLanguage();
						}
					}).show();
		} else if (id == R.id.tv_theme_setting) {
			startActivity(new Intent(this, ThemeActivity.class).putExtra("startFrom", 17));
			finish();
		} else {
			// The remaining clickable view is btn_continue.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes on to MainActivity rather than to whatever screen came before.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
