/*
 * tone() writes the 44-byte header and the samples by hand, all little-endian. durationMs walks
 * the RIFF chunks, takes the byte rate from the fmt chunk and divides the data chunk's size by it.
 */
package com.cyvevex.colorplayer.host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Host helper, used only by the start and the tests: writes the plain WAV files (8 kHz mono
 * 16-bit PCM sine tones) that stand in for a phone's music files and for the online tracks, and
 * reads a WAV header's duration.
 */
public final class WavFiles {
    public static final int SAMPLE_RATE = 8000;

    private WavFiles() {
    }

    /** Writes a 440 Hz tone of the given number of seconds to file. */
    public static void writeTone(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(tone(seconds * 1000L, 440));
        } finally {
            out.close();
        }
    }

    /** The bytes of a WAV file holding a sine tone of hz lasting millis. */
    public static byte[] tone(long millis, double hz) {
        int samples = (int) (SAMPLE_RATE * millis / 1000);
        int dataSize = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataSize);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);               // PCM
        writeShort(out, 1);               // mono
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE * 2);   // byte rate
        writeShort(out, 2);               // block align
        writeShort(out, 16);              // bits per sample
        writeAscii(out, "data");
        writeInt(out, dataSize);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000));
        }
        return out.toByteArray();
    }

    /** Duration in ms read from a WAV file's header, or -1 when it is no WAV file. */
    public static long durationMs(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return durationMs(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /** Duration in ms read from the header at the start of a WAV stream, or -1 when it is none. */
    public static long durationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) return -1;
        readInt(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) return -1;
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            long size = readInt(in) & 0xffffffffL;
            if (chunk.equals("fmt ")) {
                byte[] fmt = new byte[(int) size];
                in.readFully(fmt);
                byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16
                        | (long) (fmt[11] & 0xff) << 24;
            } else if (chunk.equals("data")) {
                // For example, a 3-second tone has 48,000 data bytes at a byte rate of 16,000,
                // which gives 3000 ms; a data chunk that comes before any fmt chunk gives -1.
                return byteRate > 0 ? size * 1000 / byteRate : -1;
            } else {
                in.skipBytes((int) size);
            }
        }
    }

    private static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v);
        writeShort(out, v >> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
