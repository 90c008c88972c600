/*
 * Stores each app setting under its own key in the default SharedPreferences and reads it back
 * with a first-run default. Every public getter and setter goes through the typed private helpers,
 * and nothing is cached in this class, so each call reads the shared store afresh. A get right
 * after a set sees the new value, because apply updates the in-memory map before it writes to
 * disk. The short audio-effect values are stored as ints and narrowed back on read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvevex.colorplayer.model.ThemeObject;

/**
 * The app's settings, one key each, in the default SharedPreferences. The defaults are those of a
 * first run: nothing purchased, help not shown yet, no language (SplashActivity derives one), no
 * background, theme DEFAULT_THEME_ID.
 */
public class SettingsPrefs {
	/**
	 * Theme id used when no theme has been saved; getColorTheme falls back to it.
	 */
	public static final int DEFAULT_THEME_ID = 1;

	/**
	 * These strings are the stored identifiers. Renaming one leaves values already saved under the
	 * old name unread on existing installs, and every getter then returns its default.
	 */
	private static final String KEY_PREMIUM = "premium";
	private static final String KEY_PREMIUM_CHECKED = "premium_checked";
	private static final String KEY_FIRST_TIME = "first_time";
	private static final String KEY_HELP_SHOWN = "help_shown";
	private static final String KEY_MIGRATED = "migrated";
	private static final String KEY_RATED = "rated";
	private static final String KEY_ONLINE = "online";
	private static final String KEY_OPEN_COUNT = "open_count";
	private static final String KEY_INTERSTITIAL_COUNT = "interstitial_count";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_TRACK_ID = "track_id";
	private static final String KEY_ARRANGE_MODE = "arrange_mode";
	private static final String KEY_SHUFFLE = "shuffle";
	private static final String KEY_REPEAT_MODE = "repeat_mode";
	private static final String KEY_SLEEP_TIME = "sleep_time";
	private static final String KEY_EQUALIZER_ON = "equalizer_on";
	private static final String KEY_EQUALIZER_PRESET = "equalizer_preset";
	private static final String KEY_EQUALIZER_PARAMS = "equalizer_params";
	private static final String KEY_BASS_BOOST = "bass_boost";
	private static final String KEY_VIRTUALIZER = "virtualizer";
	private static final String KEY_REVERT = "revert";
	private static final String KEY_COLOR_THEME = "color_theme";
	private static final String KEY_THEME_BACKGROUND = "theme_background";

	/**
	 * One shared file for the context's package backs every key, so any other reader of the
	 * default preferences sees these same values.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	/**
	 * apply queues the disk write and returns at once. Only saveTheme offers a blocking commit.
	 */
	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	private static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean isPremium(Context context) {
		return getBoolean(context, KEY_PREMIUM, false);
	}

	public static void setPremium(Context context, boolean premium) {
		putBoolean(context, KEY_PREMIUM, premium);
	}

	/** True once a successful purchase was found, so later launches skip the billing query. */
	public static boolean isPremiumChecked(Context context) {
		return getBoolean(context, KEY_PREMIUM_CHECKED, false);
	}

	public static void setPremiumChecked(Context context, boolean checked) {
		putBoolean(context, KEY_PREMIUM_CHECKED, checked);
	}

	/** Set true by MainActivity; false until the main screen has been opened once. */
	public static boolean isFirstTime(Context context) {
		return getBoolean(context, KEY_FIRST_TIME, false);
	}

	public static void setFirstTime(Context context, boolean firstTime) {
		putBoolean(context, KEY_FIRST_TIME, firstTime);
	}

	public static boolean isHelpShown(Context context) {
		return getBoolean(context, KEY_HELP_SHOWN, false);
	}

	public static void setHelpShown(Context context, boolean shown) {
		putBoolean(context, KEY_HELP_SHOWN, shown);
	}

	public static boolean isMigrated(Context context) {
		return getBoolean(context, KEY_MIGRATED, false);
	}

	public static void setMigrated(Context context, boolean migrated) {
		putBoolean(context, KEY_MIGRATED, migrated);
	}

	/** True once the rate prompt was answered. */
	public static boolean isRated(Context context) {
		return getBoolean(context, KEY_RATED, false);
	}

	public static void setRated(Context context, boolean rated) {
		putBoolean(context, KEY_RATED, rated);
	}

	/** True while the app's screens are open (set by the splash and player, cleared on exit). */
	public static boolean isAppOpen(Context context) {
		return getBoolean(context, KEY_ONLINE, false);
	}

	public static void setAppOpen(Context context, boolean online) {
		putBoolean(context, KEY_ONLINE, online);
	}

	public static int getOpenCount(Context context) {
		return getInt(context, KEY_OPEN_COUNT, 0);
	}

	public static void setOpenCount(Context context, int count) {
		putInt(context, KEY_OPEN_COUNT, count);
	}

	public static int getInterstitialCount(Context context) {
		return getInt(context, KEY_INTERSTITIAL_COUNT, 0);
	}

	public static void setInterstitialCount(Context context, int count) {
		putInt(context, KEY_INTERSTITIAL_COUNT, count);
	}

	/** Empty until a language is stored. */
	public static String getLanguage(Context context) {
		return getString(context, KEY_LANGUAGE, "");
	}

	public static void setLanguage(Context context, String language) {
		putString(context, KEY_LANGUAGE, language);
	}

	/** The id of the last played track, -1 when none. */
	public static long getTrackId(Context context) {
		// Kept with putLong/getLong. SharedPreferences keeps the type a value was written with, so
		// reading this key through getInt would throw ClassCastException.
		return prefs(context).getLong(KEY_TRACK_ID, -1);
	}

	public static void setTrackId(Context context, long trackId) {
		prefs(context).edit().putLong(KEY_TRACK_ID, trackId).apply();
	}

	public static int getArrangeMode(Context context) {
		return getInt(context, KEY_ARRANGE_MODE, 0);
	}

	public static void setArrangeMode(Context context, int mode) {
		putInt(context, KEY_ARRANGE_MODE, mode);
	}

	public static boolean isShuffle(Context context) {
		return getBoolean(context, KEY_SHUFFLE, false);
	}

	public static void setShuffle(Context context, boolean shuffle) {
		putBoolean(context, KEY_SHUFFLE, shuffle);
	}

	/** 0, 1 or 2. */
	public static int getRepeatMode(Context context) {
		return getInt(context, KEY_REPEAT_MODE, 0);
	}

	public static void setRepeatMode(Context context, int mode) {
		putInt(context, KEY_REPEAT_MODE, mode);
	}

	/** In minutes; 0 means no sleep timer. */
	public static int getSleepTime(Context context) {
		return getInt(context, KEY_SLEEP_TIME, 0);
	}

	public static void setSleepTime(Context context, int minutes) {
		putInt(context, KEY_SLEEP_TIME, minutes);
	}

	public static boolean isEqualizerOn(Context context) {
		return getBoolean(context, KEY_EQUALIZER_ON, false);
	}

	public static void setEqualizerOn(Context context, boolean on) {
		putBoolean(context, KEY_EQUALIZER_ON, on);
	}

	/** The preset index as text; empty when none was chosen. */
	public static String getEqualizerPreset(Context context) {
		return getString(context, KEY_EQUALIZER_PRESET, "");
	}

	public static void setEqualizerPreset(Context context, String preset) {
		putString(context, KEY_EQUALIZER_PRESET, preset);
	}

	/** The custom band levels as "level:level:..."; empty when none are saved. */
	public static String getEqualizerParams(Context context) {
		return getString(context, KEY_EQUALIZER_PARAMS, "");
	}

	public static void setEqualizerParams(Context context, String params) {
		putString(context, KEY_EQUALIZER_PARAMS, params);
	}

	/** 0..100. */
	public static short getBassBoost(Context context) {
		// putInt widened the short when it was saved, so for any value written by setBassBoost the
		// cast back returns exactly what was stored, for example 80 is read back as 80.
		return (short) getInt(context, KEY_BASS_BOOST, 0);
	}

	public static void setBassBoost(Context context, short value) {
		putInt(context, KEY_BASS_BOOST, value);
	}

	/** 0..100. */
	public static short getVirtualizer(Context context) {
		return (short) getInt(context, KEY_VIRTUALIZER, 0);
	}

	public static void setVirtualizer(Context context, short value) {
		putInt(context, KEY_VIRTUALIZER, value);
	}

	/** The PresetReverb preset; 0 is PRESET_NONE. */
	public static short getReverb(Context context) {
		// Read and written with the same int-to-short round trip as bass boost and virtualizer.
		return (short) getInt(context, KEY_REVERT, 0);
	}

	public static void setReverb(Context context, short preset) {
		putInt(context, KEY_REVERT, preset);
	}

	/** The id of the current theme. */
	public static int getColorTheme(Context context) {
		// On a fresh install this returns DEFAULT_THEME_ID, which is 1.
		return getInt(context, KEY_COLOR_THEME, DEFAULT_THEME_ID);
	}

	/**
	 * Stores theme as the current theme (the id getColorTheme reads). commitNow writes it to disk
	 * before returning; otherwise the write is queued. A null theme changes nothing.
	 */
	public static void saveTheme(Context context, ThemeObject theme, boolean commitNow) {
		if (theme != null) {
			// Only the theme's id is stored, not the object. Callers of getColorTheme must map the
			// id back to a theme themselves.
			SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_COLOR_THEME, theme.getId());
			if (commitNow) {
				// commit blocks the calling thread until the write is on disk and returns a
				// success flag, which this code does not check.
				editor.commit();
			} else {
				// Queued write: the value is visible in memory at once and reaches disk later.
				editor.apply();
			}
		}
	}

	/** The URL of the background chosen for the current theme; empty when none. */
	public static String getThemeBackground(Context context) {
		return getString(context, KEY_THEME_BACKGROUND, "");
	}

	public static void setThemeBackground(Context context, String url) {
		putString(context, KEY_THEME_BACKGROUND, url);
	}
}
