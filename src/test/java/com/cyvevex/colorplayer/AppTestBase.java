package com.cyvevex.colorplayer;

import android.app.Activity;
import android.content.Intent;

import com.cyvevex.colorplayer.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import unnamed.SettingsPrefs;

import static org.robolectric.Shadows.shadowOf;

/** Each test runs on a phone whose media store holds AppHost's sample media. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpHost() throws Exception {
        AppHost.setUp(AppHost.sampleMedia(folder.newFolder("media")));
    }

    /** Launches the app as the launcher does and follows it to its main screen. */
    protected MainActivity startMain() {
        // set before the splash starts its data load, which reads them
        SettingsPrefs.setHelpShown(RuntimeEnvironment.getApplication(), true);
        SettingsPrefs.setFirstTime(RuntimeEnvironment.getApplication(), true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) AppHost.startNext(splash);
        AppHost.run(500);
        return main;
    }

    /** Runs the app until done holds, as long as a busy machine needs (at most 30 s). */
    protected static void runUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
        }
    }
}
