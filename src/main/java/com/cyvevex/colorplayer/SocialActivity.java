/*
 * Share screen whose button opens the system chooser with a plain-text message and a store link
 * for this app.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shares the app through the system share sheet.
 */
public class SocialActivity extends DBFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		screenName = "SocialScreen";
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_share);
		applyBackground();
		TextView shareText = (TextView) findViewById(R.id.tv_share_app);
		shareText.setTypeface(fontRegular);
		shareText.setTextColor(textHeadlineColor);
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is built from getPackageName(), so it follows the installed package. A
				// chooser is shown every time instead of a remembered default app.
				Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
						getString(R.string.info_share_app) + " https://play.google.com/store/apps/details?id="
								+ getPackageName());
				startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
			}
		});
	}
}
