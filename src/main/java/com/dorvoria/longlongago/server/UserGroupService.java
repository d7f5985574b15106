package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the UserGroup table (the class groups of each user). A row is
 * keyed by group id and user id.
 */
public class UserGroupService {

	private DBOpenHelper dbOpenHelper;

	public UserGroupService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<UserGroup> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (UserGroup item : list) {
				db.insertWithOnConflict("UserGroup", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The groups of a user, in the order they were stored
	 */
	public List<UserGroup> getAllUserGroup(String userId) {
		return findBysql("select * from UserGroup where userId=? order by rowid", new String[] { userId });
	}

	/**
	 * The ids of the groups of a user
	 */
	public List<String> getAllUserGroupIds(String userId) {
		List<String> ids = new ArrayList<String>();
		for (UserGroup group : getAllUserGroup(userId)) {
			ids.add(group.groupId);
		}
		return ids;
	}

	/**
	 * Delete one group of a user
	 */
	public void deleteById(String groupId, String userId) {
		delete("groupId=? and userId=?", new String[] { groupId, userId });
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("UserGroup", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<UserGroup> findBysql(String sql, String[] selectionArgs) {
		List<UserGroup> list = new ArrayList<UserGroup>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static UserGroup fromCursor(Cursor cursor) {
		UserGroup item = new UserGroup();
		item.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		item.userId = cursor.getString(cursor.getColumnIndex("userId"));
		item.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
		item.photo = cursor.getString(cursor.getColumnIndex("photo"));
		item.isLoad = cursor.getString(cursor.getColumnIndex("isLoad"));
		item.in_group = cursor.getString(cursor.getColumnIndex("in_group"));
		return item;
	}

	private static ContentValues toValues(UserGroup item) {
		ContentValues values = new ContentValues();
		values.put("groupId", item.groupId);
		values.put("userId", item.userId);
		values.put("groupName", item.groupName);
		values.put("photo", item.photo);
		values.put("isLoad", item.isLoad);
		values.put("in_group", item.in_group);
		return values;
	}

}
