/*
 * Stores captured crashes in the MagicSystemCrashCapture table, one row per crash keyed by
 * crashId, and reads them back in rowid order through findBysql and fromCursor. save fills in a
 * missing id before writing, and deleteAll empties the table. Each method takes the shared
 * database from DatabaseManager and releases it when done.
 */
package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.MagicSystemCrashCapture;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Store management class for the MagicSystemCrashCapture table: crashes kept on the device
 * until FirstActivity sends them up, keyed by crashId.
 */
public class MagicSystemCrashCaptureService {

	private DBOpenHelper dbOpenHelper;

	/**
	 * The methods reach the database through DatabaseManager.getInstance(), which this constructor
	 * sets up with a helper for the context.
	 */
	public MagicSystemCrashCaptureService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Store one crash; a missing crashId gets a new one
	 */
	public void save(MagicSystemCrashCapture capture) {
		// A null or empty crashId is replaced by a random UUID with its hyphens removed and its
		// letters upper-cased, 32 hex digits in all. The id is set on the caller's object, so the
		// caller sees it after the call.
		if (capture.crashId == null || "".equals(capture.crashId)) {
			capture.crashId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Because of REPLACE, saving a crash whose crashId is already stored overwrites that row
		// instead of failing.
		db.insertWithOnConflict("MagicSystemCrashCapture", null, toValues(capture), SQLiteDatabase.CONFLICT_REPLACE);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * All stored crashes, oldest first
	 */
	public List<MagicSystemCrashCapture> getAllMagicSystemCrashCapture() {
		// The query has no condition, so every stored crash is returned; an empty table gives an
		// empty list.
		return findBysql("select * from MagicSystemCrashCapture order by rowid", null);
	}

	/**
	 * Delete every row
	 */
	public void deleteAll() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// A null where clause deletes every row. The call is a single statement and is not wrapped
		// in a transaction.
		db.delete("MagicSystemCrashCapture", null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<MagicSystemCrashCapture> findBysql(String sql, String[] selectionArgs) {
		// Entities are copied out before the cursor is closed and the database released.
		List<MagicSystemCrashCapture> list = new ArrayList<MagicSystemCrashCapture>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * The query must return each of these six columns by name, and all of them are read as
	 * strings.
	 */
	private static MagicSystemCrashCapture fromCursor(Cursor cursor) {
		MagicSystemCrashCapture item = new MagicSystemCrashCapture();
		item.crashId = cursor.getString(cursor.getColumnIndex("crashId"));
		item.crashTime = cursor.getString(cursor.getColumnIndex("crashTime"));
		item.crashMessage = cursor.getString(cursor.getColumnIndex("crashMessage"));
		item.phoneModel = cursor.getString(cursor.getColumnIndex("phoneModel"));
		item.systemVersion = cursor.getString(cursor.getColumnIndex("systemVersion"));
		item.appVersion = cursor.getString(cursor.getColumnIndex("appVersion"));
		return item;
	}

	private static ContentValues toValues(MagicSystemCrashCapture item) {
		ContentValues values = new ContentValues();
		values.put("crashId", item.crashId);
		values.put("crashTime", item.crashTime);
		values.put("crashMessage", item.crashMessage);
		values.put("phoneModel", item.phoneModel);
		values.put("systemVersion", item.systemVersion);
		values.put("appVersion", item.appVersion);
		return values;
	}

}
