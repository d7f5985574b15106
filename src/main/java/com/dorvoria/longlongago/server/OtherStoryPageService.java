package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the OtherStoryPage table: pages of other users' works, keyed by
 * work id (oneBookId), 1-based page number (onePageId), type and group id as in
 * OtherStoryBookService. The caption (desc) is kept in the column page_desc.
 */
public class OtherStoryPageService {

	private DBOpenHelper dbOpenHelper;

	public OtherStoryPageService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<OtherStoryPage> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (OtherStoryPage item : list) {
				db.insertWithOnConflict("OtherStoryPage", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All pages of a work, first page first
	 */
	public List<OtherStoryPage> getAllOtherStoryPageByWorkId(String workId, String type, String groupId) {
		return findBysql("select * from OtherStoryPage where oneBookId=? and type=? and groupId=?"
				+ " order by cast(onePageId as integer), rowid", new String[] { workId, type, groupId });
	}

	/**
	 * One page of a work by its 1-based number; none gives an OtherStoryPage with every field unset
	 */
	public OtherStoryPage getOtherStoryPageByWorkId(String workId, int pageNumber, String type, String groupId) {
		return findBysqlA("select * from OtherStoryPage where oneBookId=? and onePageId=? and type=? and groupId=?",
				new String[] { workId, String.valueOf(pageNumber), type, groupId });
	}

	/**
	 * Record the local picture file of a page and its load flag
	 */
	public void updateIsImgUpload(String workId, String onePageId, String localPath, String isLoadImg, String type,
			String groupId) {
		ContentValues values = new ContentValues();
		values.put("localPath", localPath);
		values.put("isLoadImg", isLoadImg);
		update(values, "oneBookId=? and onePageId=? and type=? and groupId=?",
				new String[] { workId, onePageId, type, groupId });
	}

	/**
	 * Record the local voice file of a page and its load flag
	 */
	public void updateIsAudioUpload(String workId, String onePageId, String localAudio, String isLoadAudio,
			String type, String groupId) {
		ContentValues values = new ContentValues();
		values.put("localAudio", localAudio);
		values.put("isLoadAudio", isLoadAudio);
		update(values, "oneBookId=? and onePageId=? and type=? and groupId=?",
				new String[] { workId, onePageId, type, groupId });
	}

	/**
	 * Delete all pages of a work
	 */
	public void deleteByWorkId(String workId, String type, String groupId) {
		delete("oneBookId=? and type=? and groupId=?", new String[] { workId, type, groupId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("OtherStoryPage", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("OtherStoryPage", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<OtherStoryPage> findBysql(String sql, String[] selectionArgs) {
		List<OtherStoryPage> list = new ArrayList<OtherStoryPage>();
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
	private OtherStoryPage findBysqlA(String sql, String[] selectionArgs) {
		List<OtherStoryPage> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new OtherStoryPage() : list.get(0);
	}

	private static OtherStoryPage fromCursor(Cursor cursor) {
		OtherStoryPage item = new OtherStoryPage();
		item.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		item.onePageId = cursor.getString(cursor.getColumnIndex("onePageId"));
		item.type = cursor.getString(cursor.getColumnIndex("type"));
		item.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		item.img = cursor.getString(cursor.getColumnIndex("img"));
		item.audio = cursor.getString(cursor.getColumnIndex("audio"));
		item.desc = cursor.getString(cursor.getColumnIndex("page_desc"));
		item.word_type = cursor.getString(cursor.getColumnIndex("word_type"));
		item.word_size = cursor.getString(cursor.getColumnIndex("word_size"));
		item.word_color = cursor.getString(cursor.getColumnIndex("word_color"));
		item.background_color = cursor.getString(cursor.getColumnIndex("background_color"));
		item.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
		item.localAudio = cursor.getString(cursor.getColumnIndex("localAudio"));
		item.isLoadImg = cursor.getString(cursor.getColumnIndex("isLoadImg"));
		item.isLoadAudio = cursor.getString(cursor.getColumnIndex("isLoadAudio"));
		return item;
	}

	private static ContentValues toValues(OtherStoryPage item) {
		ContentValues values = new ContentValues();
		values.put("oneBookId", item.oneBookId);
		values.put("onePageId", item.onePageId);
		values.put("type", item.type);
		values.put("groupId", item.groupId);
		values.put("img", item.img);
		values.put("audio", item.audio);
		values.put("page_desc", item.desc);
		values.put("word_type", item.word_type);
		values.put("word_size", item.word_size);
		values.put("word_color", item.word_color);
		values.put("background_color", item.background_color);
		values.put("localPath", item.localPath);
		values.put("localAudio", item.localAudio);
		values.put("isLoadImg", item.isLoadImg);
		values.put("isLoadAudio", item.isLoadAudio);
		return values;
	}

}
