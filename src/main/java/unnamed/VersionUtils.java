/*
 * Provides two SDK_INT checks and blocking file helpers that read and write whole files as UTF-8,
 * move files between folders and copy app assets. The helpers report failure with a null or false
 * result and print the exception's stack trace. Every stream they open is closed in a finally
 * block through close, which ignores errors from closing. moveFile and copyAsset share copy, and
 * readAll is also how SoundCloudApi reads whole response bodies.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * SDK-version checks and the file helpers the library uses for its data files.
 */
public class VersionUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static boolean isAtLeastOreo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/** Runtime permissions exist from Android 6.0 on. */
	public static boolean needsPermissionCheck() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** The text of dir/name, or null when the file is missing or can't be read. */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		// A directory and a missing path both return null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return new String(readAll(in), UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes data to dir/name, replacing the file. */
	public static void writeFile(String dir, String name, String data) {
		OutputStream out = null;
		try {
			// Opening a FileOutputStream truncates any existing file before the new bytes are
			// written.
			out = new FileOutputStream(new File(dir, name));
			out.write(data.getBytes(UTF8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The folder name inside the app's private files folder (not created here). */
	public static File getStorageFolder(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}

	/**
	 * Moves srcDir/fileName to destDir/fileName, copying when a rename is not possible. False when
	 * the source file is missing or the move fails.
	 */
	public static boolean moveFile(String srcDir, String destDir, String fileName) {
		File src = new File(srcDir, fileName);
		if (!src.isFile()) {
			return false;
		}
		File dest = new File(destDir, fileName);
		// A rename is tried first. renameTo fails, for example, when the two folders lie on
		// different filesystems, and the bytes are then copied and the source deleted.
		if (src.renameTo(dest)) {
			return true;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			if (!copy(in, dest)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
		// The result now depends on deleting the source: if the delete fails, false is returned
		// while dest already holds a complete copy.
		return src.delete();
	}

	/** Copies the asset assetName to destDir/fileName. False when the copy fails. */
	public static boolean copyAsset(Context context, String assetName, String fileName, String destDir) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return copy(in, new File(destDir, fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/** Writes in to dest; a failed copy leaves no partial file. */
	private static boolean copy(InputStream in, File dest) {
		// copied becomes true only after the loop reaches the end of the stream, so an IOException
		// from either read or write leaves it false.
		boolean copied = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		if (!copied) {
			// The delete runs after close, so the file is no longer held open. If the output could
			// not be opened at all, the delete finds nothing to remove.
			dest.delete();
		}
		return copied;
	}

	/** Everything left in the stream; the stream is not closed here. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// read may return fewer bytes than the buffer holds and returns -1 only at the end of the
		// stream, so only count bytes are written on each pass.
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
