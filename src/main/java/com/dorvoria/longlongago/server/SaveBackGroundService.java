package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the SaveBackGround table (the background of each page of the
 * user's own books). A background is keyed by its book id and page id.
 */
public class SaveBackGroundService {

	private DBOpenHelper dbOpenHelper;

	public SaveBackGroundService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<SaveBackGround> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (SaveBackGround item : list) {
				db.insertWithOnConflict("SaveBackGround", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The backgrounds of a book, in the order of their pages
	 */
	public List<SaveBackGround> getSaveBackGroundByBookId(String oneBookId) {
		return findBysql("select b.* from SaveBackGround b left join SaveOnePageStory p"
				+ " on p.oneBookId = b.oneBookId and p.onePageId = b.onePageId"
				+ " where b.oneBookId=? order by cast(p.pageNum as integer), p.rowid, b.rowid",
				new String[] { oneBookId });
	}

	/**
	 * Record the downloaded file of a page's background; the background counts as loaded
	 */
	public void updateLocalPathBy(String oneBookId, String onePageId, String backGroundPath, String backgroundName) {
		ContentValues values = new ContentValues();
		values.put("backGroundPath", backGroundPath);
		values.put("backgroundName", backgroundName);
		values.put("isLoad", "1");
		update(values, "oneBookId=? and onePageId=?", new String[] { oneBookId, onePageId });
	}

	/**
	 * Delete the backgrounds of a book
	 */
	public void deleteByBookId(String oneBookId) {
		delete("oneBookId=?", new String[] { oneBookId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("SaveBackGround", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("SaveBackGround", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<SaveBackGround> findBysql(String sql, String[] selectionArgs) {
		List<SaveBackGround> list = new ArrayList<SaveBackGround>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static SaveBackGround fromCursor(Cursor cursor) {
		SaveBackGround item = new SaveBackGround();
		item.backGroundId = cursor.getString(cursor.getColumnIndex("backGroundId"));
		item.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		item.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		item.backGroundPath = cursor.getString(cursor.getColumnIndex("backGroundPath"));
		item.backgroundName = cursor.getString(cursor.getColumnIndex("backgroundName"));
		item.backgroundIsphoto = cursor.getString(cursor.getColumnIndex("backgroundIsphoto"));
		item.serverPath = cursor.getString(cursor.getColumnIndex("serverPath"));
		item.isLoad = cursor.getString(cursor.getColumnIndex("isLoad"));
		return item;
	}

	private static ContentValues toValues(SaveBackGround item) {
		ContentValues values = new ContentValues();
		values.put("backGroundId", item.backGroundId);
		values.put("oneBookId", item.oneBookId);
		values.put("onePageId", item.onePageId);
		values.put("backGroundPath", item.backGroundPath);
		values.put("backgroundName", item.backgroundName);
		values.put("backgroundIsphoto", item.backgroundIsphoto);
		values.put("serverPath", item.serverPath);
		values.put("isLoad", item.isLoad);
		return values;
	}

}
