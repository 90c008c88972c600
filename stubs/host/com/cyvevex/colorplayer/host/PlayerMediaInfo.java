/*
 * Registers a provider that Robolectric asks for each data source's MediaInfo. durationOf resolves
 * the source to a duration, and any negative result turns into a null MediaInfo.
 */
package com.cyvevex.colorplayer.host;

import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Host stand-in, used only by the start and the tests: what a phone's media decoder knows of a
 * source. install() gives Robolectric's ShadowMediaPlayer, for each data source, the real
 * duration of the audio behind it: a file path (WAV header; a rough size-based value for other
 * formats), a content://media URI (the file the media store names) or an http URL (the header of
 * the WAV the local server sends). Sources that can't be read get no media info, so
 * setDataSource fails on them as it would on a phone.
 */
public final class PlayerMediaInfo {

    private PlayerMediaInfo() {
    }

    /** Call in each test's set-up: Robolectric resets the provider between tests. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                String source = ReflectionHelpers.getField(dataSource, "dataSource");
                long duration = durationOf(source);
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
            }
        });
    }

    /** Duration in ms of the audio at source, or -1 when it can't be read. */
    static long durationOf(String source) {
        if (source == null) return -1;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                InputStream in = new URL(source).openStream();
                try {
                    return WavFiles.durationMs(in);
                } finally {
                    in.close();
                }
            }
            if (source.startsWith("content://")) {
                Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(Uri.parse(source), new String[] {"_data"}, null, null, null);
                if (cursor == null) return -1;
                try {
                    if (!cursor.moveToFirst()) return -1;
                    source = cursor.getString(0);
                } finally {
                    cursor.close();
                }
            }
            File file = new File(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
            if (!file.isFile()) return -1;
            long duration = file.getName().toLowerCase().endsWith(".wav") ? WavFiles.durationMs(file) : -1;
            // rough 128 kbit/s where the header isn't read
            return duration >= 0 ? duration : file.length() / 16;
        } catch (Exception e) {
            return -1;
        }
    }
}
