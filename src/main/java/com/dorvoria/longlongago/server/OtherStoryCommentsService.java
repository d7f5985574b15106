package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the OtherStoryComments table: comments on works, keyed by
 * commentId. A work's comments are read newest first.
 */
public class OtherStoryCommentsService {

	private DBOpenHelper dbOpenHelper;

	public OtherStoryCommentsService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<OtherStoryComments> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (OtherStoryComments item : list) {
				db.insertWithOnConflict("OtherStoryComments", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The comments of a work, newest first
	 */
	public List<OtherStoryComments> getAllOtherStoryCommentsByWorkId(String workId) {
		return findBysql("select * from OtherStoryComments where workId=? order by create_time desc, rowid desc",
				new String[] { workId });
	}

	/**
	 * The ids of the comments stored for a work
	 */
	public List<String> getAllIdsByWorkId(String workId) {
		List<String> ids = new ArrayList<String>();
		for (OtherStoryComments comment : getAllOtherStoryCommentsByWorkId(workId)) {
			ids.add(comment.commentId);
		}
		return ids;
	}

	/**
	 * One comment by its commentId; none gives an OtherStoryComments with every field unset
	 */
	public OtherStoryComments getOtherStoryCommentsById(String commentId) {
		return findBysqlA("select * from OtherStoryComments where commentId=?", new String[] { commentId });
	}

	/**
	 * "true" when the comment's picture has been downloaded (isLoad "1"), otherwise "false"
	 */
	public String isImgExit(String commentId) {
		return "1".equals(getOtherStoryCommentsById(commentId).isLoad) ? "true" : "false";
	}

	/**
	 * Record the local picture file of a comment and its load flag
	 */
	public void updateStaticId(String commentId, String LocalPhoto, String isLoad) {
		ContentValues values = new ContentValues();
		values.put("LocalPhoto", LocalPhoto);
		values.put("isLoad", isLoad);
		update(values, "commentId=?", new String[] { commentId });
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("OtherStoryComments", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<OtherStoryComments> findBysql(String sql, String[] selectionArgs) {
		List<OtherStoryComments> list = new ArrayList<OtherStoryComments>();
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
	private OtherStoryComments findBysqlA(String sql, String[] selectionArgs) {
		List<OtherStoryComments> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new OtherStoryComments() : list.get(0);
	}

	private static OtherStoryComments fromCursor(Cursor cursor) {
		OtherStoryComments item = new OtherStoryComments();
		item.commentId = cursor.getString(cursor.getColumnIndex("commentId"));
		item.workId = cursor.getString(cursor.getColumnIndex("workId"));
		item.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		item.nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
		item.content = cursor.getString(cursor.getColumnIndex("content"));
		item.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
		item.reply_user_id = cursor.getString(cursor.getColumnIndex("reply_user_id"));
		item.reply_nick_name = cursor.getString(cursor.getColumnIndex("reply_nick_name"));
		item.CommentPhoto = cursor.getString(cursor.getColumnIndex("CommentPhoto"));
		item.LocalPhoto = cursor.getString(cursor.getColumnIndex("LocalPhoto"));
		item.isLoad = cursor.getString(cursor.getColumnIndex("isLoad"));
		return item;
	}

	private static ContentValues toValues(OtherStoryComments item) {
		ContentValues values = new ContentValues();
		values.put("commentId", item.commentId);
		values.put("workId", item.workId);
		values.put("user_id", item.user_id);
		values.put("nick_name", item.nick_name);
		values.put("content", item.content);
		values.put("create_time", item.create_time);
		values.put("reply_user_id", item.reply_user_id);
		values.put("reply_nick_name", item.reply_nick_name);
		values.put("CommentPhoto", item.CommentPhoto);
		values.put("LocalPhoto", item.LocalPhoto);
		values.put("isLoad", item.isLoad);
		return values;
	}

}
