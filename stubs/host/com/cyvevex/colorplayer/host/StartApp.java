/*
 * One test walks through up to five screens. Each pass calls AppHost.run(3000), screenshots the
 * activity and clicks past help or settings, then takes the result of AppHost.startNext, stopping
 * early when that is null.
 */
package com.cyvevex.colorplayer.host;

import android.app.Activity;
import android.content.Intent;

import com.cyvevex.colorplayer.HelpActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.SettingActivity;
import com.cyvevex.colorplayer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches SplashActivity as a phone's launcher does, on the media folder given by
 * -Dcolorplayer.media, follows each activity that opens, prints its name and saves a PNG of each
 * screen under target/screens/. Run: mvn -B -ntp test -Dtest=StartApp -Dcolorplayer.media=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("colorplayer.media");
        AppHost.setUp(media != null ? new File(media) : AppHost.sampleMedia(new File("target/media")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            AppHost.run(3000);
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("Screen " + name + ": " + AppHost.screenshot(activity, name));
            if (activity instanceof HelpActivity) {
                // A first run's user leaves the help pages
                activity.findViewById(R.id.btn_skip).performClick();
            } else if (activity instanceof SettingActivity) {
                // and goes on from the settings to the main screen
                activity.findViewById(R.id.btn_continue).performClick();
            }
            activity = AppHost.startNext(activity);
        }
    }
}
