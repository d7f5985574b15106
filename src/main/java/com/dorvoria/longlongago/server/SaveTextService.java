package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the SaveText table (caption and voice of each page of the user's
 * own books). A text is keyed by its textId; the texts of a book are read in the order of their pages.
 */
public class SaveTextService {

	private DBOpenHelper dbOpenHelper;

	public SaveTextService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<SaveText> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (SaveText item : list) {
				db.insertWithOnConflict("SaveText", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All texts of a book, in the order of the pages they belong to
	 */
	public List<SaveText> getAllSaveText(String oneBookId) {
		return findBysql("select t.* from SaveText t left join SaveOnePageStory p"
				+ " on p.oneBookId = t.oneBookId and p.onePageId = t.onePageId"
				+ " where t.oneBookId=? order by cast(p.pageNum as integer), p.rowid, t.rowid",
				new String[] { oneBookId });
	}

	/**
	 * One text by its id; an unknown id gives a SaveText with every field unset
	 */
	public SaveText getSaveTextById(String textId) {
		return findBysqlA("select * from SaveText where textId=?", new String[] { textId });
	}

	/**
	 * Whether the text already has a local voice file recorded
	 */
	public boolean isVoiceExist(String textId) {
		String recordPath = getSaveTextById(textId).recordPath;
		return recordPath != null && !"".equals(recordPath);
	}

	/**
	 * Record the local voice file of the text of a page
	 */
	public void updateSaveTextBySave(String oneBookId, String onePageId, String recordPath) {
		ContentValues values = new ContentValues();
		values.put("recordPath", recordPath);
		update(values, "oneBookId=? and onePageId=?", new String[] { oneBookId, onePageId });
	}

	/**
	 * Delete all texts of a book
	 */
	public void deleteByBookId(String oneBookId) {
		delete("oneBookId=?", new String[] { oneBookId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("SaveText", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("SaveText", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<SaveText> findBysql(String sql, String[] selectionArgs) {
		List<SaveText> list = new ArrayList<SaveText>();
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
	private SaveText findBysqlA(String sql, String[] selectionArgs) {
		List<SaveText> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new SaveText() : list.get(0);
	}

	private static SaveText fromCursor(Cursor cursor) {
		SaveText item = new SaveText();
		item.textId = cursor.getString(cursor.getColumnIndex("textId"));
		item.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		item.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		item.caption = cursor.getString(cursor.getColumnIndex("caption"));
		item.captionFontStyle = cursor.getString(cursor.getColumnIndex("captionFontStyle"));
		item.captionFontSizeIndex = cursor.getString(cursor.getColumnIndex("captionFontSizeIndex"));
		item.captionFontColorTag = cursor.getString(cursor.getColumnIndex("captionFontColorTag"));
		item.captionBackgroundColorTag = cursor.getString(cursor.getColumnIndex("captionBackgroundColorTag"));
		item.recordPath = cursor.getString(cursor.getColumnIndex("recordPath"));
		item.serverPathUrl = cursor.getString(cursor.getColumnIndex("serverPathUrl"));
		return item;
	}

	private static ContentValues toValues(SaveText item) {
		ContentValues values = new ContentValues();
		values.put("textId", item.textId);
		values.put("oneBookId", item.oneBookId);
		values.put("onePageId", item.onePageId);
		values.put("caption", item.caption);
		values.put("captionFontStyle", item.captionFontStyle);
		values.put("captionFontSizeIndex", item.captionFontSizeIndex);
		values.put("captionFontColorTag", item.captionFontColorTag);
		values.put("captionBackgroundColorTag", item.captionBackgroundColorTag);
		values.put("recordPath", item.recordPath);
		values.put("serverPathUrl", item.serverPathUrl);
		return values;
	}

}
