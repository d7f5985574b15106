package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.RecordTable;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Store management class for the RecordTable table: requests to send again later (MyLibraryActivity
 * replays the "delWorks" ones), keyed by recordId.
 */
public class RecordTableService {

	private DBOpenHelper dbOpenHelper;

	public RecordTableService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Store one request; a missing recordId gets a new one, set on the record
	 */
	public void save(RecordTable record) {
		if (record.recordId == null || "".equals(record.recordId)) {
			record.recordId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.insertWithOnConflict("RecordTable", null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * The stored requests of one API function for one user, oldest first
	 */
	public List<RecordTable> getRecordTableByInterName(String interfaceName, String userId) {
		return findBysql("select * from RecordTable where interfaceName=? and userId=? order by rowid",
				new String[] { interfaceName, userId });
	}

	/**
	 * Delete one request
	 */
	public void deleteById(String recordId) {
		delete("recordId=?", new String[] { recordId });
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("RecordTable", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<RecordTable> findBysql(String sql, String[] selectionArgs) {
		List<RecordTable> list = new ArrayList<RecordTable>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static RecordTable fromCursor(Cursor cursor) {
		RecordTable item = new RecordTable();
		item.recordId = cursor.getString(cursor.getColumnIndex("recordId"));
		item.interfaceName = cursor.getString(cursor.getColumnIndex("interfaceName"));
		item.jsonData = cursor.getString(cursor.getColumnIndex("jsonData"));
		item.userId = cursor.getString(cursor.getColumnIndex("userId"));
		item.recordTime = cursor.getString(cursor.getColumnIndex("recordTime"));
		return item;
	}

	private static ContentValues toValues(RecordTable item) {
		ContentValues values = new ContentValues();
		values.put("recordId", item.recordId);
		values.put("interfaceName", item.interfaceName);
		values.put("jsonData", item.jsonData);
		values.put("userId", item.userId);
		values.put("recordTime", item.recordTime);
		return values;
	}

}
