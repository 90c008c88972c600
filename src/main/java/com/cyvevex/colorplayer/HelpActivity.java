/*
 * Shows the help pages in a ViewPager, one FragmentHelpItem for each entry of helpImageIds, each
 * given its index as an argument. Next moves one page on until the last page; skip, back, and next
 * on the last page all finish. Finishing marks help as shown, starts MainActivity or
 * SettingActivity depending on the first-run flag, and closes this screen.
 */
package com.cyvevex.colorplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cyvevex.colorplayer.fragment.FragmentHelpItem;
import com.cyvevex.theme.abtractclass.fragment.FragmentListPagerAdapter;

import java.util.ArrayList;

import unnamed.SettingsPrefs;

/**
 * The help pages of a first run. Leaving them marks help as shown and goes on as the splash
 * would.
 */
public class HelpActivity extends DBFragmentActivity implements View.OnClickListener {

	private ViewPager pager;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		screenName = "HelpScreen";
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		for (int i = 0; i < helpImageIds.length; i++) {
			Bundle args = new Bundle();
			// Each page gets its position under this key, spelled as it stands.
			args.putInt("key_resouce", i);
			pages.add(Fragment.instantiate(this, FragmentHelpItem.class.getName(), args));
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With three images, next on page index 2 finishes instead of paging. Skip has another id,
		// so it always finishes.
		if (v.getId() == R.id.btn_next && pager.getCurrentItem() < helpImageIds.length - 1) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		} else {
			finishHelp();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never goes to the previous page; it leaves help like skip does.
		finishHelp();
	}

	private void finishHelp() {
		SettingsPrefs.setHelpShown(this, true);
		startActivity(new Intent(this, SettingsPrefs.isFirstTime(this) ? MainActivity.class : SettingActivity.class));
		finish();
	}
}
