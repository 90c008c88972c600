/*
 * Wraps one SQLiteDatabase opened from a file path. Opening, querying, reading a column and
 * closing are all synchronized on the instance. open must be called before query, and a query on a
 * helper that is not open returns null instead of throwing.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;

public class SqliteHelper {
	public static final String TAG = SqliteHelper.class.getSimpleName();

	private SQLiteDatabase database;
	private String path;
	private String name;

	public SqliteHelper(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public synchronized void open() {
		try {
			if (database == null) {
				// The name is only checked for emptiness; the file that gets opened comes from
				// path alone.
				if (TextUtils.isEmpty(name)) {
					return;
				}
				File file = new File(path);
				// Only an existing regular file is opened, so no new database file is created here
				// despite openOrCreateDatabase.
				if (file.exists() && file.isFile()) {
					database = SQLiteDatabase.openOrCreateDatabase(path, null);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public synchronized void close() {
		try {
			if (database != null) {
				database.close();
				// Clearing the field lets a later open call open the file again.
				database = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized Cursor query(String queryString) {
		Cursor cursor = null;
		if (database != null) {
			try {
				cursor = database.rawQuery(queryString, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * Returns null for a null cursor or on any failure, for example when a missing column gives
	 * index -1 and getString throws.
	 */
	public synchronized String getColumnString(Cursor cursor, String columnName) {
		try {
			if (cursor != null) {
				return cursor.getString(cursor.getColumnIndex(columnName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
