/*
 * Reads content from a SQLite file through SqliteHelper: one random quote for a language, or the
 * full list of themes with their colours parsed to ints. Each call creates, opens and closes its
 * own helper and closes its cursor in finally. Every failure is printed and reported to the caller
 * as null.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.cyvevex.colorplayer.model.QuoteObject;
import com.cyvevex.colorplayer.model.ThemeObject;

import java.util.ArrayList;

public class ThemeQuoteLoader implements MenuResources {
	public static final String TAG = ThemeQuoteLoader.class.getSimpleName();

	public static QuoteObject getRandomQuote(String path, String dmName, String lan) {
		SqliteHelper helper = new SqliteHelper(path, dmName);
		helper.open();
		Cursor cursor = null;
		try {
			// Languages without their own quotes are mapped to another language
			if (lan.equalsIgnoreCase("ZH") || lan.contains("JA") || lan.equalsIgnoreCase("HI") || lan.equalsIgnoreCase("TR")) {
				lan = "EN";
			} else {
				// "JA" is matched with a case-sensitive contains, so a code such as "JA_JP" also
				// maps to English. The other codes must match in full, ignoring case.
				if (lan.equalsIgnoreCase("UK")) {
					lan = "RU";
				}
			}
			// Double quotes in the language code are doubled so the code stays inside the SQL
			// string literal. RANDOM with LIMIT 1 yields at most one row. A null cursor, which
			// happens when the database did not open, ends up in the catch block and gives a null
			// result.
			cursor = helper.query("select * from musicquotes where musicquotes" + ".lan=\"" + lan.replace("\"", "\"\"") + "\" ORDER BY RANDOM() LIMIT 1");
			while (cursor.moveToNext()) {
				QuoteObject quoteObject = new QuoteObject();
				quoteObject.setName(helper.getColumnString(cursor, "data"));
				quoteObject.setAuthor(helper.getColumnString(cursor, "author"));
				// The helper is closed before the early return, and the cursor is closed
				// afterwards in finally.
				helper.close();
				return quoteObject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		helper.close();
		// Reached when no quote matches the language or when anything above failed.
		return null;
	}

	public static ArrayList<ThemeObject> getThemes(String path, String dmName) {
		SqliteHelper helper = new SqliteHelper(path, dmName);
		helper.open();
		Cursor cursor = null;
		try {
			// Gives one ThemeObject per row of the themes table.
			cursor = helper.query("select * from themes");
			// A null cursor means the database did not open, and the method then returns null.
			if (cursor != null) {
				ArrayList<ThemeObject> list = new ArrayList<ThemeObject>();
				while (cursor.moveToNext()) {
					ThemeObject object = new ThemeObject();
					// The id is read as text and parsed, so a null or non-numeric id throws. Any
					// such failure in any row drops the whole list and returns null.
					int id = Integer.parseInt(helper.getColumnString(cursor, "id"));
					object.setId(id);
					object.setName(helper.getColumnString(cursor, "name"));
					// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name and
					// throws on anything else, including null. One bad colour in any row makes the
					// method return null.
					int mainColor = Color.parseColor(helper.getColumnString(cursor, "main_color"));
					object.setMainColor(mainColor);
					int mainDarkColor = Color.parseColor(helper.getColumnString(cursor, "main_color_dark"));
					object.setMainColorDark(mainDarkColor);
					int accentColor = Color.parseColor(helper.getColumnString(cursor, "main_color_accent"));
					object.setAccentColor(accentColor);
					int headlineColor = Color.parseColor(helper.getColumnString(cursor, "txt_headline_color"));
					object.setTextHeadlineColor(headlineColor);
					int bodyColor = Color.parseColor(helper.getColumnString(cursor, "txt_body_color"));
					object.setTextBodyColor(bodyColor);
					int overlayColor = Color.parseColor(helper.getColumnString(cursor, "txt_overlay_color"));
					object.setTextOverlayColor(overlayColor);
					int allSongColor = Color.parseColor(helper.getColumnString(cursor, "home_all_song_color"));
					object.setHomeAllSongColor(allSongColor);
					int homeArtistColor = Color.parseColor(helper.getColumnString(cursor, "home_artist_color"));
					object.setHomeArtistColor(homeArtistColor);
					int homeAlbumColor = Color.parseColor(helper.getColumnString(cursor, "home_album_color"));
					object.setHomeAlbumColor(homeAlbumColor);
					int recentColor = Color.parseColor(helper.getColumnString(cursor, "home_recent_color"));
					object.setHomeRecentColor(recentColor);
					int playlistColor = Color.parseColor(helper.getColumnString(cursor, "home_playlist_color"));
					object.setHomePlaylistColor(playlistColor);
					int sleepColor = Color.parseColor(helper.getColumnString(cursor, "home_sleep_color"));
					// The home_sleep_color column feeds the video colour, and the column name and
					// setter differ here.
					object.setHomeVideoColor(sleepColor);
					int equalizerColor = Color.parseColor(helper.getColumnString(cursor, "home_equalizer_color"));
					object.setHomeEqualizerColor(equalizerColor);
					int themeColor = Color.parseColor(helper.getColumnString(cursor, "home_theme_color"));
					object.setHomeThemeColor(themeColor);
					int chartColor = Color.parseColor(helper.getColumnString(cursor, "home_share_color"));
					// The home_share_color column feeds the hot-music colour.
					object.setHomeHotMusic(chartColor);
					int homeIconColor = Color.parseColor(helper.getColumnString(cursor, "home_icon_color"));
					object.setHomeIconColor(homeIconColor);
					int iconColor = Color.parseColor(helper.getColumnString(cursor, "icon_color"));
					object.setIconColor(iconColor);
					int gridItemColor = Color.parseColor(helper.getColumnString(cursor, "grid_item_color"));
					object.setGridItemColor(gridItemColor);
					int gridIconColor = Color.parseColor(helper.getColumnString(cursor, "grid_icon_color"));
					object.setGridIconColor(gridIconColor);
					int dividerColor = Color.parseColor(helper.getColumnString(cursor, "divider_color"));
					object.setDividerColor(dividerColor);
					int overlayImgColor = Color.parseColor(helper.getColumnString(cursor, "overlay_img"));
					object.setOverlayImgColor(overlayImgColor);
					int gridHeadlineColor = Color.parseColor(helper.getColumnString(cursor, "grid_txt_headline_color"));
					object.setGridHeadlineColor(gridHeadlineColor);
					int gridBodyColor = Color.parseColor(helper.getColumnString(cursor, "grid_txt_body_color"));
					object.setGridBodyColor(gridBodyColor);
					int homeHeadlineColor = Color.parseColor(helper.getColumnString(cursor, "home_txt_headline_color"));
					object.setHomeHeadlineColor(homeHeadlineColor);
					int homeBodyColor = Color.parseColor(helper.getColumnString(cursor, "home_txt_body_color"));
					object.setHomeBodyColor(homeBodyColor);
					int textFloat = Color.parseColor(helper.getColumnString(cursor, "txtfb_color"));
					object.setTxtFloatColor(textFloat);
					// Only "true" in any letter case gives true; null or any other text gives
					// false.
					boolean needPurchase = Boolean.parseBoolean(helper.getColumnString(cursor, "premium"));
					object.setNeedPurchase(needPurchase);
					String bg = helper.getColumnString(cursor, "bg");
					if (!TextUtils.isEmpty(bg) && !bg.equalsIgnoreCase("null")) {
						bg = "http://themes.example/player/" + bg.replace("assets://", "");
						Logger.debug(TAG, "=========>fileAssest=" + bg);
						object.setBg(bg);
					} else {
						object.setBg("");
					}
					list.add(object);
				}
				helper.close();
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		helper.close();
		return null;
	}
}
