package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the SaveOnePageStory table (the pages of the user's own books).
 * A page is keyed by its book id and page id; pages are read in pageNum order.
 */
public class SaveOnePageStoryService {

	private DBOpenHelper dbOpenHelper;

	public SaveOnePageStoryService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the pages, each replacing a stored page with the same book id and page id
	 */
	public void save(List<SaveOnePageStory> pages) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (SaveOnePageStory page : pages) {
				db.insertWithOnConflict("SaveOnePageStory", null, toValues(page), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All pages of a book, first page first; an unknown book gives an empty list
	 */
	public List<SaveOnePageStory> getSaveOnePageStoryByBookId(String oneBookId) {
		return findBysql("select * from SaveOnePageStory where oneBookId=? order by cast(pageNum as integer), rowid",
				new String[] { oneBookId });
	}

	/**
	 * Whether the page already has a local picture path recorded
	 */
	public boolean isScreenPathExist(String oneBookId, String onePageId) {
		String path = findColumn("screenshots2", oneBookId, onePageId);
		return path != null && !"".equals(path);
	}

	/**
	 * Whether the page already has a local brush layer path recorded
	 */
	public boolean isBrushPathExist(String oneBookId, String onePageId) {
		String path = findColumn("brushPath", oneBookId, onePageId);
		return path != null && !"".equals(path);
	}

	/**
	 * Record the local picture of a page
	 */
	public void updateScreenShotById(String oneBookId, String onePageId, String screenshots2) {
		ContentValues values = new ContentValues();
		values.put("screenshots2", screenshots2);
		update(values, oneBookId, onePageId);
	}

	/**
	 * Record the local brush layer of a page
	 */
	public void updateBrushPathById(String oneBookId, String onePageId, String brushPath) {
		ContentValues values = new ContentValues();
		values.put("brushPath", brushPath);
		update(values, oneBookId, onePageId);
	}

	/**
	 * Record the local background of a page
	 */
	public void updateBackPathById(String oneBookId, String onePageId, String backGroundPath, String backgroundName) {
		ContentValues values = new ContentValues();
		values.put("backGroundPath", backGroundPath);
		values.put("backgroundName", backgroundName);
		update(values, oneBookId, onePageId);
	}

	/**
	 * Delete all pages of a book
	 */
	public void deleteByBookId(String oneBookId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("SaveOnePageStory", "oneBookId=?", new String[] { oneBookId });
		DatabaseManager.getInstance().closeDatabase();
	}

	private void update(ContentValues values, String oneBookId, String onePageId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.update("SaveOnePageStory", values, "oneBookId=? and onePageId=?", new String[] { oneBookId, onePageId });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * One column of one page, or null when the page is not stored
	 */
	private String findColumn(String column, String oneBookId, String onePageId) {
		String value = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("SaveOnePageStory", new String[] { column }, "oneBookId=? and onePageId=?",
				new String[] { oneBookId, onePageId }, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return value;
	}

	private List<SaveOnePageStory> findBysql(String sql, String[] selectionArgs) {
		List<SaveOnePageStory> pages = new ArrayList<SaveOnePageStory>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			pages.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return pages;
	}

	private static SaveOnePageStory fromCursor(Cursor cursor) {
		SaveOnePageStory page = new SaveOnePageStory();
		page.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		page.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		page.pageNum = cursor.getString(cursor.getColumnIndex("pageNum"));
		page.textId = cursor.getString(cursor.getColumnIndex("textId"));
		page.screenshots2 = cursor.getString(cursor.getColumnIndex("screenshots2"));
		page.serverPathUrl = cursor.getString(cursor.getColumnIndex("serverPathUrl"));
		page.brushPath = cursor.getString(cursor.getColumnIndex("brushPath"));
		page.serverbrushUrl = cursor.getString(cursor.getColumnIndex("serverbrushUrl"));
		page.backGroundPath = cursor.getString(cursor.getColumnIndex("backGroundPath"));
		page.backgroundName = cursor.getString(cursor.getColumnIndex("backgroundName"));
		return page;
	}

	private static ContentValues toValues(SaveOnePageStory page) {
		ContentValues values = new ContentValues();
		values.put("onePageId", page.onePageId);
		values.put("oneBookId", page.oneBookId);
		values.put("pageNum", page.pageNum);
		values.put("textId", page.textId);
		values.put("screenshots2", page.screenshots2);
		values.put("serverPathUrl", page.serverPathUrl);
		values.put("brushPath", page.brushPath);
		values.put("serverbrushUrl", page.serverbrushUrl);
		values.put("backGroundPath", page.backGroundPath);
		values.put("backgroundName", page.backgroundName);
		return values;
	}

}
