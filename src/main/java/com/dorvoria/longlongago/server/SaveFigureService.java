package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.SaveFigure;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the SaveFigure table (figures placed on the pages of the user's
 * own books). A figure is keyed by its figureId.
 */
public class SaveFigureService {

	private DBOpenHelper dbOpenHelper;

	public SaveFigureService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<SaveFigure> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (SaveFigure item : list) {
				db.insertWithOnConflict("SaveFigure", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The figures of one page, in the order they were stored
	 */
	public List<SaveFigure> getAllSaveFigureByPageId(String oneBookId, String onePageId) {
		return findBysql("select * from SaveFigure where oneBookId=? and onePageId=? order by rowid",
				new String[] { oneBookId, onePageId });
	}

	/**
	 * Record the downloaded file of a figure; the figure counts as loaded
	 */
	public void updateLocalPathById(String figureId, String figurePath) {
		ContentValues values = new ContentValues();
		values.put("figurePath", figurePath);
		values.put("isLoad", "1");
		update(values, "figureId=?", new String[] { figureId });
	}

	/**
	 * Delete the figures of a book
	 */
	public void deleteByBookId(String oneBookId) {
		delete("oneBookId=?", new String[] { oneBookId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("SaveFigure", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("SaveFigure", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<SaveFigure> findBysql(String sql, String[] selectionArgs) {
		List<SaveFigure> list = new ArrayList<SaveFigure>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static SaveFigure fromCursor(Cursor cursor) {
		SaveFigure item = new SaveFigure();
		item.figureId = cursor.getString(cursor.getColumnIndex("figureId"));
		item.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		item.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		item.figureName = cursor.getString(cursor.getColumnIndex("figureName"));
		item.figurePath = cursor.getString(cursor.getColumnIndex("figurePath"));
		item.figureIsphoto = cursor.getString(cursor.getColumnIndex("figureIsphoto"));
		item.serverPath = cursor.getString(cursor.getColumnIndex("serverPath"));
		item.isLoad = cursor.getString(cursor.getColumnIndex("isLoad"));
		return item;
	}

	private static ContentValues toValues(SaveFigure item) {
		ContentValues values = new ContentValues();
		values.put("figureId", item.figureId);
		values.put("oneBookId", item.oneBookId);
		values.put("onePageId", item.onePageId);
		values.put("figureName", item.figureName);
		values.put("figurePath", item.figurePath);
		values.put("figureIsphoto", item.figureIsphoto);
		values.put("serverPath", item.serverPath);
		values.put("isLoad", item.isLoad);
		return values;
	}

}
