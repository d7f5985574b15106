package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the NotationBrush table (a teacher's note layer on a page of a
 * work). A note is keyed by the work id and the page (the 1-based page number as text).
 */
public class NotationBrushService {

	private DBOpenHelper dbOpenHelper;

	public NotationBrushService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<NotationBrush> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (NotationBrush item : list) {
				db.insertWithOnConflict("NotationBrush", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All notes of a work, first page first
	 */
	public List<NotationBrush> getAllNotationBrush(String onebookId) {
		return findBysql("select * from NotationBrush where onebookId=? order by cast(onePageId as integer), rowid",
				new String[] { onebookId });
	}

	/**
	 * The note of one page; none gives a NotationBrush with every field unset
	 */
	public NotationBrush getNotationBrush(String onebookId, String onePageId) {
		return findBysqlA("select * from NotationBrush where onebookId=? and onePageId=?",
				new String[] { onebookId, onePageId });
	}

	/**
	 * "true" when the page has a note stored, otherwise "false"
	 */
	public String isNotationExit(String onebookId, String onePageId) {
		List<NotationBrush> list = findBysql("select * from NotationBrush where onebookId=? and onePageId=?",
				new String[] { onebookId, onePageId });
		return list.size() == 0 ? "false" : "true";
	}

	/**
	 * Record the local file and the download flag of the note of a page
	 */
	public void updateIsDownload(String onebookId, String onePageId, String brushPath, String isDownLoad) {
		ContentValues values = new ContentValues();
		values.put("brushPath", brushPath);
		values.put("isDownLoad", isDownLoad);
		update(values, "onebookId=? and onePageId=?", new String[] { onebookId, onePageId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("NotationBrush", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<NotationBrush> findBysql(String sql, String[] selectionArgs) {
		List<NotationBrush> list = new ArrayList<NotationBrush>();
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
	private NotationBrush findBysqlA(String sql, String[] selectionArgs) {
		List<NotationBrush> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new NotationBrush() : list.get(0);
	}

	private static NotationBrush fromCursor(Cursor cursor) {
		NotationBrush item = new NotationBrush();
		item.brushId = cursor.getString(cursor.getColumnIndex("brushId"));
		item.studentId = cursor.getString(cursor.getColumnIndex("studentId"));
		item.onebookId = cursor.getString(cursor.getColumnIndex("onebookId"));
		item.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		item.brushPath = cursor.getString(cursor.getColumnIndex("brushPath"));
		item.serverPath = cursor.getString(cursor.getColumnIndex("serverPath"));
		item.type = cursor.getString(cursor.getColumnIndex("type"));
		item.isDownLoad = cursor.getString(cursor.getColumnIndex("isDownLoad"));
		return item;
	}

	private static ContentValues toValues(NotationBrush item) {
		ContentValues values = new ContentValues();
		values.put("brushId", item.brushId);
		values.put("studentId", item.studentId);
		values.put("onebookId", item.onebookId);
		values.put("onePageId", item.onePageId);
		values.put("brushPath", item.brushPath);
		values.put("serverPath", item.serverPath);
		values.put("type", item.type);
		values.put("isDownLoad", item.isDownLoad);
		return values;
	}

}
