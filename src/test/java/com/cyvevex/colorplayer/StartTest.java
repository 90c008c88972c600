/*
 * Exercises the launch path under Robolectric: each test builds SplashActivity from a
 * MAIN/LAUNCHER intent, lets the app's work run, then follows whatever activity the splash asked
 * for. The first test checks what the splash leaves behind and the help-to-settings hand-off. The
 * second sends a denied storage permission to the splash.
 */
package com.cyvevex.colorplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyvevex.colorplayer.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.MusicLibrary;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's checks and data load, then the help pages. */
public class StartTest extends AppTestBase {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void firstRunLoadsDataAndOpensHelpThenLeavingHelpMarksItShown() {
        SplashActivity splash = launch();
        // runUntil keeps the app working until the splash has asked for its next activity, so the
        // library and preferences below are read only after the splash has finished with them.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(MusicLibrary.getInstance().getThemes().size() > 0);
        assertEquals(3, MusicLibrary.getInstance().getAllTracks().size());
        assertFalse("billing stand-in answers unpaid", SettingsPrefs.isPremium(splash));
        // startNext takes the splash's pending intent and builds that activity; the cast fails if
        // the splash went anywhere but HelpActivity.
        HelpActivity help = (HelpActivity) AppHost.startNext(splash);

        help.findViewById(R.id.btn_skip).performClick();
        assertTrue(SettingsPrefs.isHelpShown(help));
        // Main has never been opened: the settings come next
        assertEquals(SettingActivity.class, AppHost.startNext(help).getClass());
    }

    @Test
    public void deniedStoragePermissionEndsTheAppWithItsToast() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        AppHost.run(500);
        // After 500 ms of looper time, the denial is passed straight to the splash's callback with
        // request code 1001.
        splash.onRequestPermissionsResult(1001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
