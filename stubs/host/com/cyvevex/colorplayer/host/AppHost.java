package com.cyvevex.colorplayer.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import unnamed.MusicLibrary;
import unnamed.PlayerManager;
import unnamed.ThreadManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in, used only by the start and the tests: the phone around the app. set-up grants
 * the storage permission, points the media store at a folder, gives the media player the real
 * files' durations and points the app's http URLs at the local server; run lets the app's own
 * threads and the main looper's clock go on; screenshot draws a screen into a PNG.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void setUp(File mediaFolder) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.setFolder(mediaFolder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PlayerMediaInfo.install();
        LocalServer.start();
        // The app's singletons outlive a test in Robolectric's sandbox: each run starts afresh
        MusicLibrary.getInstance().release();
        PlayerManager.getInstance().destroy();
    }

    /**
     * A media folder of real files: three songs by two artists on two albums, and two videos in
     * two folders.
     */
    public static File sampleMedia(File dir) throws IOException {
        WavFiles.writeTone(new File(dir, "Ann Lee/Blue Days/Morning Light.wav"), 3);
        WavFiles.writeTone(new File(dir, "Ann Lee/Blue Days/River Song.wav"), 4);
        WavFiles.writeTone(new File(dir, "Bo Kim/Night Drive/City Lights.wav"), 3);
        for (String video : new String[] {"Movies/Trip/Beach.mp4", "Movies/Home/Garden.mp4"}) {
            File file = new File(dir, video);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[200000]);
        }
        return dir;
    }

    /** Runs the main looper for the given time of its clock, letting the app's threads work. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            awaitAppThreads();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        awaitAppThreads();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The clock only goes on once the app's executor threads have finished what they were given
    private static void awaitAppThreads() {
        // The single-thread executors have run all they were given once a marker task has run
        ThreadManager threads = ThreadManager.getInstance();
        for (java.util.concurrent.Executor executor : new java.util.concurrent.Executor[] {
                threads.getPrimaryExecutor(), threads.getSerialExecutor()}) {
            java.util.concurrent.FutureTask<Void> marker = new java.util.concurrent.FutureTask<>(() -> null);
            executor.execute(marker);
            try {
                marker.get(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                // a task waiting on the main looper: the clock goes on
            }
        }
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("ThreadManager-")
                        && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the activity that the app last asked for, as the phone would, or null. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
