package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.UUID;

/**
 * Store management class for the SystemUUID table: one id made for this installation the
 * first time it is needed and kept from then on. Server_Cofig sends it with every request.
 */
public class SystemUUIDService {

	private DBOpenHelper dbOpenHelper;

	public SystemUUIDService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * The stored id, or "" when none has been made yet
	 */
	public String getSystemUUID() {
		String uuid = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select uuid from SystemUUID limit 1", null);
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			uuid = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return uuid;
	}

	/**
	 * Make a new id, store it as the only one and return it
	 */
	public String save() {
		String uuid = UUID.randomUUID().toString();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			db.delete("SystemUUID", null, null);
			ContentValues values = new ContentValues();
			values.put("uuid", uuid);
			db.insert("SystemUUID", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return uuid;
	}

}
