package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the User table: the accounts that logged in on this device. The
 * one logged in has loginStatic "true", every other "false".
 */
public class UserService {

	private DBOpenHelper dbOpenHelper;

	public UserService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<User> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (User item : list) {
				db.insertWithOnConflict("User", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Store the user as the one logged in; every other user is logged out
	 */
	public void saveLoginUser(User user) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("loginStatic", "false");
			db.update("User", values, null, null);
			user.loginStatic = "true";
			db.insertWithOnConflict("User", null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The logged-in user; when nobody is logged in, a User whose fields are all null
	 */
	public User getLoginUser() {
		return findBysqlA("select * from User where loginStatic=?", new String[] { "true" });
	}

	/**
	 * "true" while a user is logged in, otherwise "false"
	 */
	public String getIsLoginUser() {
		List<User> users = findBysql("select * from User where loginStatic=?", new String[] { "true" });
		return users.size() == 0 ? "false" : "true";
	}

	/**
	 * Set the login state of the stored user whose login name (phone number) is loginId:
	 * loginStatic "1" logs that user in and every other user out; any other value logs that
	 * user out. Nothing changes when no stored user has that login name.
	 */
	public void updateLoginStaticByNamePa(String loginId, String loginStatic) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select userId from User where loginId=?", new String[] { loginId });
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if (exists) {
				ContentValues values = new ContentValues();
				if ("1".equals(loginStatic)) {
					values.put("loginStatic", "false");
					db.update("User", values, null, null);
					values.put("loginStatic", "true");
				} else {
					values.put("loginStatic", "false");
				}
				db.update("User", values, "loginId=?", new String[] { loginId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rows = db.update("User", values, where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<User> findBysql(String sql, String[] selectionArgs) {
		List<User> list = new ArrayList<User>();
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
	private User findBysqlA(String sql, String[] selectionArgs) {
		List<User> list = findBysql(sql, selectionArgs);
		return list.size() == 0 ? new User() : list.get(0);
	}

	private static User fromCursor(Cursor cursor) {
		User item = new User();
		item.userId = cursor.getString(cursor.getColumnIndex("userId"));
		item.loginId = cursor.getString(cursor.getColumnIndex("loginId"));
		item.userName = cursor.getString(cursor.getColumnIndex("userName"));
		item.realName = cursor.getString(cursor.getColumnIndex("realName"));
		item.photo = cursor.getString(cursor.getColumnIndex("photo"));
		item.token = cursor.getString(cursor.getColumnIndex("token"));
		item.loginStatic = cursor.getString(cursor.getColumnIndex("loginStatic"));
		return item;
	}

	private static ContentValues toValues(User item) {
		ContentValues values = new ContentValues();
		values.put("userId", item.userId);
		values.put("loginId", item.loginId);
		values.put("userName", item.userName);
		values.put("realName", item.realName);
		values.put("photo", item.photo);
		values.put("token", item.token);
		values.put("loginStatic", item.loginStatic);
		return values;
	}

}
