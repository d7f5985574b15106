package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the OtherStoryBook table: works of other users shown in the app,
 * keyed by work id, type ("0" friend, "1" group, "2" classic, "3" other) and group id ("-1"
 * outside groups). work_items is not stored here; the pages are in OtherStoryPage.
 */
public class OtherStoryBookService {

	private DBOpenHelper dbOpenHelper;

	public OtherStoryBookService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<OtherStoryBook> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (OtherStoryBook item : list) {
				db.insertWithOnConflict("OtherStoryBook", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The works listed under one date: those whose creatTime starts with storyTime (or equals
	 * it), newest first
	 */
	public List<OtherStoryBook> getAllOtherStoryBookByStoryTime(String storyTime, String type, String groupId) {
		return findBysql("select * from OtherStoryBook where substr(creatTime, 1, length(?))=? and type=? and groupId=?"
				+ " order by creatTime desc, rowid", new String[] { storyTime, storyTime, type, groupId });
	}

	/**
	 * The ids of the works stored for a type and group
	 */
	public List<String> getIdBygroupId(String type, String groupId) {
		List<String> ids = new ArrayList<String>();
		for (OtherStoryBook book : findBysql("select * from OtherStoryBook where type=? and groupId=? order by rowid",
				new String[] { type, groupId })) {
			ids.add(book.work_id);
		}
		return ids;
	}

	/**
	 * One work; none gives an OtherStoryBook with every field unset
	 */
	public OtherStoryBook getAllOtherStoryBookByWorkId(String workId, String type, String groupId) {
		return findBysqlA("select * from OtherStoryBook where work_id=? and type=? and groupId=?",
				new String[] { workId, type, groupId });
	}

	/**
	 * "true" when the work's cover has been downloaded (isLoad "1"), otherwise "false"
	 */
	public String isImgExit(String workId, String type, String groupId) {
		return "1".equals(getAllOtherStoryBookByWorkId(workId, type, groupId).isLoad) ? "true" : "false";
	}

	/**
	 * Record the local cover file of a work and its load flag
	 */
	public void updateIsUpload(String workId, String coverLocalPath, String isLoad, String type, String groupId) {
		ContentValues values = new ContentValues();
		values.put("coverLocalPath", coverLocalPath);
		values.put("isLoad", isLoad);
		update(values, "work_id=? and type=? and groupId=?", new String[] { workId, type, groupId });
	}

	/**
	 * Delete one work
	 */
	public void deleteById(String workId, String type, String groupId) {
		delete("work_id=? and type=? and groupId=?", new String[] { workId, type, groupId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("OtherStoryBook", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("OtherStoryBook", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<OtherStoryBook> findBysql(String sql, String[] selectionArgs) {
		List<OtherStoryBook> list = new ArrayList<OtherStoryBook>();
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
	 * The first row of a query, or an entity with every field unset when nothing matches
	 */
	private OtherStoryBook findBysqlA(String sql, String[] selectionArgs) {
		List<OtherStoryBook> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new OtherStoryBook() : list.get(0);
	}

	private static OtherStoryBook fromCursor(Cursor cursor) {
		OtherStoryBook item = new OtherStoryBook();
		item.work_id = cursor.getString(cursor.getColumnIndex("work_id"));
		item.type = cursor.getString(cursor.getColumnIndex("type"));
		item.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		item.userId = cursor.getString(cursor.getColumnIndex("userId"));
		item.work_pic = cursor.getString(cursor.getColumnIndex("work_pic"));
		item.coverLocalPath = cursor.getString(cursor.getColumnIndex("coverLocalPath"));
		item.creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
		item.work_title = cursor.getString(cursor.getColumnIndex("work_title"));
		item.isLoad = cursor.getString(cursor.getColumnIndex("isLoad"));
		item.nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
		item.id = cursor.getString(cursor.getColumnIndex("id"));
		item.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
		item.work_view_number = cursor.getString(cursor.getColumnIndex("work_view_number"));
		item.read_status = cursor.getString(cursor.getColumnIndex("read_status"));
		item.market_status = cursor.getString(cursor.getColumnIndex("market_status"));
		return item;
	}

	private static ContentValues toValues(OtherStoryBook item) {
		ContentValues values = new ContentValues();
		values.put("work_id", item.work_id);
		values.put("type", item.type);
		values.put("groupId", item.groupId);
		values.put("userId", item.userId);
		values.put("work_pic", item.work_pic);
		values.put("coverLocalPath", item.coverLocalPath);
		values.put("creatTime", item.creatTime);
		values.put("work_title", item.work_title);
		values.put("isLoad", item.isLoad);
		values.put("nick_name", item.nick_name);
		values.put("id", item.id);
		values.put("user_name", item.user_name);
		values.put("work_view_number", item.work_view_number);
		values.put("read_status", item.read_status);
		values.put("market_status", item.market_status);
		return values;
	}

}
