/*
 * Walks the theme screens: a launched splash leads to MainActivity, then ThemeActivity, then
 * previews, background selection and the premium offer. Each started activity is followed with
 * next(), which waits for the app's threads and then gives the new screen time to lay out.
 * SettingsPrefs is the shared state the assertions read, through whichever activity is at hand as
 * context. BillingProcessor's per-product purchase state, forced with setPurchasedForTest, decides
 * what a purchase or a launch finds, and unpay clears it after every test so it cannot leak into
 * the next one. The lookup helpers throw AssertionError when a theme or menu item is missing.
 */
package com.cyvevex.colorplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cyvevex.colorplayer.android.iab.v3.BillingProcessor;
import com.cyvevex.colorplayer.android.iab.v3.PurchaseInfo;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.github.clans.fab.FloatingActionButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import unnamed.MusicLibrary;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Themes, the theme background and the premium purchase. */
public class ThemeTest extends AppTestBase {
    /**
     * Product id whose purchase state the tests force and then clear.
     */
    private static final String PRO = "com.cyvevex.colorplayer.pro";

    @After
    public void unpay() {
        BillingProcessor.setPurchasedForTest(PRO, null);
    }

    /** Lets the app's threads work until the state is reached (or a long while has passed). */
    private static void await(BooleanSupplier state) {
        // At most 200 rounds of 100 ms, so about 20 s of looper clock. It returns quietly if the
        // state is never reached, so each caller's own assertion reports the failure.
        for (int i = 0; i < 200 && !state.getAsBoolean(); i++) {
            AppHost.run(100);
        }
    }

    private static void awaitStart(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Follows to the activity that from starts, once it has been laid out. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // If nothing was started in time, startNext gives null, and next returns that null.
        awaitStart(from);
        Activity next = AppHost.startNext(from);
        // The 300 ms let the new activity's views and adapters fill in before the caller looks up
        // children.
        AppHost.run(300);
        // The cast is unchecked: a wrong activity type only fails where the caller assigns the
        // result.
        return (T) next;
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** As startMain, waiting on the splash's own threads rather than a fixed time. */
    private static ThemeActivity openThemes() {
        SplashActivity splash = launch();
        // Both flags are set on the fresh splash before its threads move on. Otherwise it may open
        // help instead of the MainActivity that next() is cast to here.
        SettingsPrefs.setHelpShown(splash, true);
        SettingsPrefs.setFirstTime(splash, true);
        MainActivity main = next(splash);
        // Section 13 is expected to start ThemeActivity, and the return cast relies on it.
        main.navigateToSection(13);
        return next(main);
    }

    private static ThemeObject theme(String name) {
        for (ThemeObject theme : MusicLibrary.getInstance().getThemes()) {
            if (theme.getName().equals(name)) {
                return theme;
            }
        }
        // The theme's name in the error makes a missing theme show in the failure.
        throw new AssertionError(name);
    }

    /** Taps the named theme in the grid and follows to its preview. */
    private static PreviewThemeActivity preview(ThemeActivity themes, String name) {
        GridView grid = (GridView) themes.findViewById(R.id.grid_theme);
        // The theme's index in the library list is used as the grid child index. This holds only
        // while the grid shows themes in library order and that cell is laid out; a cell off
        // screen gives a null child.
        int position = MusicLibrary.getInstance().getThemes().indexOf(theme(name));
        grid.getChildAt(position).findViewById(R.id.layout_img).performClick();
        return next(themes);
    }

    /** Clicks the item of the theme screen's floating menu that has the given label. */
    private static void clickMenu(ThemeActivity themes, int labelId) {
        ViewGroup menu = (ViewGroup) themes.findViewById(R.id.btn_more);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // The instanceof check skips the menu's other children; only buttons whose label
            // matches the text of labelId are clicked.
            if (child instanceof FloatingActionButton
                    && themes.getString(labelId).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + themes.getString(labelId));
    }

    /** The phone turns: the activity saves its state and is made again from it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T turn(T activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        // The saved bundle feeds a new instance built from the same intent. The old instance is
        // neither paused nor destroyed.
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    private static int toolbarColor(Activity activity) {
        // The toolbar background must be a ColorDrawable, or this cast fails.
        return ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void applyingAFreeThemeRecoloursTheNextScreens() {
        PreviewThemeActivity preview = preview(openThemes(), "Ocean");
        preview.findViewById(R.id.btn_apply).performClick();
        ThemeActivity themes = next(preview);
        int ocean = theme("Ocean").getMainColor();
        assertEquals(ocean, toolbarColor(themes));
        // The back key is sent with a null event, so this relies on onKeyDown not reading the
        // event.
        themes.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The screen opened by back must also show Ocean's colour, so the theme was stored rather
        // than only set on one screen.
        assertEquals(ocean, toolbarColor(next(themes)));
    }

    @Test
    public void chosenBackgroundIsStoredMarkedKeptByACancelledPreviewAndRemovable() {
        ThemeActivity themes = openThemes();
        clickMenu(themes, R.string.title_change_background);
        BackgroundSelectActivity select = next(themes);
        GridView grid = (GridView) select.findViewById(R.id.grid_background);
        // Item 1, not 0, is chosen so that the check marks below can tell the chosen cell from the
        // first one.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        String url = MusicLibrary.getInstance().getBackgrounds().get(1).getUrl();
        assertEquals(url, SettingsPrefs.getThemeBackground(select));

        // opened again, the list marks the chosen one
        themes = next(select);
        clickMenu(themes, R.string.title_change_background);
        select = next(themes);
        grid = (GridView) select.findViewById(R.id.grid_background);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.icon_check).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.icon_check).getVisibility());

        // a preview clears it for its own look; cancelling puts it back, also once the phone has turned
        select.onBackPressed();
        // The preview is rebuilt from its saved state before Cancel. This shows that what it keeps
        // to restore survives a rotation.
        PreviewThemeActivity preview = turn(preview((ThemeActivity) next(select), "Forest"));
        preview.findViewById(R.id.btn_cancel).performClick();
        assertEquals(url, SettingsPrefs.getThemeBackground(preview));
        // Cancelling also leaves the colour theme at the default, since nothing was applied.
        assertEquals(SettingsPrefs.DEFAULT_THEME_ID, SettingsPrefs.getColorTheme(preview));

        clickMenu((ThemeActivity) next(preview), R.string.title_remove_background);
        // Removing the background stores an empty string, not null.
        assertEquals("", SettingsPrefs.getThemeBackground(preview));
    }

    /** Apply on a locked theme asks first; its Upgrade opens the offer. */
    private static ShowPremiumActivity openPremium(PreviewThemeActivity preview) {
        preview.findViewById(R.id.btn_apply).performClick();
        // A theme that is not bought shows a dialog on Apply; its positive button leads to
        // ShowPremiumActivity.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        return next(preview);
    }

    @Test
    public void premiumThemeStaysLockedWhileUnpaidAndAppliesAfterAPurchase() {
        PreviewThemeActivity preview = preview(openThemes(), "Sunset");
        assertEquals(preview.getString(R.string.title_upgrade), text(preview, R.id.btn_apply));
        ShowPremiumActivity premium = openPremium(preview);
        premium.findViewById(R.id.btn_buy).performClick();
        AppHost.run(200);
        // With no forced purchase, Buy only shows the toast. The offer stays open and neither
        // premium nor the theme is set.
        assertEquals(premium.getString(R.string.info_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsPrefs.isPremium(premium));
        assertFalse(premium.isFinishing());
        assertEquals(SettingsPrefs.DEFAULT_THEME_ID, SettingsPrefs.getColorTheme(preview));

        // Once this purchase is forced, the next Buy succeeds, sets premium and finishes the
        // offer.
        BillingProcessor.setPurchasedForTest(PRO, PurchaseInfo.PurchaseState.PurchasedSuccessfully);
        premium = openPremium(preview);
        premium.findViewById(R.id.btn_buy).performClick();
        AppHost.run(200);
        assertTrue(SettingsPrefs.isPremium(premium));
        assertTrue(premium.isFinishing());
        // Robolectric does not route a finished activity's result back, so the preview gets
        // RESULT_OK by hand. Only after that does its button read Apply.
        shadowOf(preview).receiveResult(new Intent(preview, ShowPremiumActivity.class), Activity.RESULT_OK, null);
        assertEquals(preview.getString(R.string.title_apply), text(preview, R.id.btn_apply));
        preview.findViewById(R.id.btn_apply).performClick();
        awaitStart(preview);
        // The theme is stored by the time the next activity is started, so awaitStart is enough
        // before the check.
        assertEquals(theme("Sunset").getId(), SettingsPrefs.getColorTheme(preview));
    }

    @Test
    public void billingErrorOrAnUnpaidPurchaseAtStartDoesNotStopLaterLaunchesFromRestoringAPurchase() {
        SplashActivity splash = launch();
        // An error code reported by billing must not keep the splash from moving on.
        splash.onBillingError(3, null);
        next(splash);
        assertFalse(SettingsPrefs.isPremium(splash));

        BillingProcessor.setPurchasedForTest(PRO, PurchaseInfo.PurchaseState.Refunded);
        next(launch());
        // isPremium reads shared preferences, so the first splash still serves as context after
        // later launches.
        assertFalse(SettingsPrefs.isPremium(splash));

        BillingProcessor.setPurchasedForTest(PRO, PurchaseInfo.PurchaseState.PurchasedSuccessfully);
        launch();
        // A successful purchase is restored by a launch that is never followed past the splash, so
        // the test only waits for the flag.
        await(() -> SettingsPrefs.isPremium(splash));
        assertTrue(SettingsPrefs.isPremium(splash));
    }
}
