package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.OtherStoryTime;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the OtherStoryTime table: the dates under which other users'
 * works are listed, keyed by date, type and group id as in OtherStoryBookService.
 */
public class OtherStoryTimeService {

	private DBOpenHelper dbOpenHelper;

	public OtherStoryTimeService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<OtherStoryTime> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (OtherStoryTime item : list) {
				db.insertWithOnConflict("OtherStoryTime", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The dates of a group and type, newest first
	 */
	public List<OtherStoryTime> getAllOtherStoryTimeByGroupId(String groupId, String type) {
		return findBysql("select * from OtherStoryTime where groupId=? and type=? order by storyTime desc",
				new String[] { groupId, type });
	}

	/**
	 * Delete one date of a group and type
	 */
	public void deleteBygroupId(String storyTime, String type, String groupId) {
		delete("storyTime=? and type=? and groupId=?", new String[] { storyTime, type, groupId });
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("OtherStoryTime", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<OtherStoryTime> findBysql(String sql, String[] selectionArgs) {
		List<OtherStoryTime> list = new ArrayList<OtherStoryTime>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static OtherStoryTime fromCursor(Cursor cursor) {
		OtherStoryTime item = new OtherStoryTime();
		item.storyTime = cursor.getString(cursor.getColumnIndex("storyTime"));
		item.type = cursor.getString(cursor.getColumnIndex("type"));
		item.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		return item;
	}

	private static ContentValues toValues(OtherStoryTime item) {
		ContentValues values = new ContentValues();
		values.put("storyTime", item.storyTime);
		values.put("type", item.type);
		values.put("groupId", item.groupId);
		return values;
	}

}
