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
        // the data load runs on the app's thread: wait for it however busy the machine is
        for (int i = 0; i < 60 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            AppHost.run(500);
        }
        MainActivity main = (MainActivity) AppHost.startNext(splash);
        AppHost.run(500);
        return main;
    }
}
