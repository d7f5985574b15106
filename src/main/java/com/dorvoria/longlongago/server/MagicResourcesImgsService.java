/*
 * Keeps the editor's picture resources in the MagicResourcesImgs table and turns rows into
 * MagicResourcesImgs entities and back. save writes whole rows through toValues.
 * updateMagicResourcesImgs and updateTypeNames rewrite only chosen columns, so the local file
 * names and load flags survive a refresh from server data. getAllMagicResourcesImgs reads back
 * through findBysql and fromCursor. Every method opens the shared database from DatabaseManager
 * and hands it back with closeDatabase, and each write method runs as one transaction per call.
 */
package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.entity.MagicResourcesImgsType;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the MagicResourcesImgs table: the picture resources of the editor,
 * keyed by img_name. The server's fields are refreshed by updateMagicResourcesImgs; the
 * local files and flags (Loacl*, is*) are kept.
 */
public class MagicResourcesImgsService {

	private DBOpenHelper dbOpenHelper;

	/**
	 * Every instance gives DatabaseManager a new helper for this context. The other methods reach
	 * the database only through DatabaseManager.getInstance(), so they rely on this having run.
	 */
	public MagicResourcesImgsService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<MagicResourcesImgs> list) {
		// The loop runs inside one transaction. If any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back the rows already written, so the list is stored
		// whole or not at all. The finally block ends the transaction and releases the database on
		// both success and failure. An empty list commits an empty transaction.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (MagicResourcesImgs item : list) {
				// SQLite's REPLACE removes the stored row that clashes on a key and inserts the
				// new one. Every column then takes the item's value, the local ones included, and
				// a null field becomes NULL.
				db.insertWithOnConflict("MagicResourcesImgs", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All resources in img_order order
	 */
	public List<MagicResourcesImgs> getAllMagicResourcesImgs() {
		// img_order is text, so the cast makes the sort numeric: orders "2", "10", "9" come out 2,
		// 9, 10 rather than the text order "10", "2", "9". Text without leading digits casts to 0
		// and sorts first, and rowid breaks ties in insert order.
		return findBysql("select * from MagicResourcesImgs order by cast(img_order as integer), rowid", null);
	}

	/**
	 * Refresh the server's fields of stored resources, matched by img_name; local file names
	 * and flags stay as stored
	 */
	public void updateMagicResourcesImgs(List<MagicResourcesImgs> list) {
		// Each entry updates the row whose img_name matches. An entry with no stored row changes
		// nothing and is not inserted, so new resources need save. As in save, the whole list
		// commits or rolls back together.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (MagicResourcesImgs img : list) {
				// Only the server-supplied columns are put, so img_name and the Loacl* and is*
				// columns keep their stored values.
				ContentValues values = new ContentValues();
				values.put("resources_type", img.resources_type);
				values.put("resources_name", img.resources_name);
				values.put("group_f_type", img.group_f_type);
				values.put("group_f_name", img.group_f_name);
				values.put("group_s_type", img.group_s_type);
				values.put("group_s_name", img.group_s_name);
				values.put("group_t_type", img.group_t_type);
				values.put("group_t_name", img.group_t_name);
				values.put("type_id", img.type_id);
				values.put("low_img_name", img.low_img_name);
				values.put("small_img_name", img.small_img_name);
				values.put("img_order", img.img_order);
				values.put("img_static", img.img_static);
				values.put("version", img.version);
				values.put("title_font", img.title_font);
				values.put("title_color", img.title_color);
				values.put("author_font", img.author_font);
				values.put("author_color", img.author_color);
				db.update("MagicResourcesImgs", values, "img_name=?", new String[] { img.img_name });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Copy the names of each type onto the resources of that type (matched by type_id)
	 */
	public void updateTypeNames(List<MagicResourcesImgsType> types) {
		// One update per type touches every resource row with that type_id, so a type with five
		// resources rewrites five rows. Resources whose type_id matches no given type keep their
		// names, and the type and group codes are never changed here, only the four display names.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (MagicResourcesImgsType type : types) {
				ContentValues values = new ContentValues();
				values.put("resources_name", type.resources_name);
				values.put("group_f_name", type.group_f_name);
				values.put("group_s_name", type.group_s_name);
				values.put("group_t_name", type.group_t_name);
				db.update("MagicResourcesImgs", values, "type_id=?", new String[] { type.type_id });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<MagicResourcesImgs> findBysql(String sql, String[] selectionArgs) {
		// Rows are copied into entities one by one before the cursor is closed and the database
		// released, so the returned list stays usable after both are gone.
		List<MagicResourcesImgs> list = new ArrayList<MagicResourcesImgs>();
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
	 * Reads the current row by column name, so the query must return each of these 25 columns, as
	 * "select *" does. Every value is read as a string, whatever its stored type.
	 */
	private static MagicResourcesImgs fromCursor(Cursor cursor) {
		MagicResourcesImgs item = new MagicResourcesImgs();
		item.img_name = cursor.getString(cursor.getColumnIndex("img_name"));
		item.resources_type = cursor.getString(cursor.getColumnIndex("resources_type"));
		item.resources_name = cursor.getString(cursor.getColumnIndex("resources_name"));
		item.group_f_type = cursor.getString(cursor.getColumnIndex("group_f_type"));
		item.group_f_name = cursor.getString(cursor.getColumnIndex("group_f_name"));
		item.group_s_type = cursor.getString(cursor.getColumnIndex("group_s_type"));
		item.group_s_name = cursor.getString(cursor.getColumnIndex("group_s_name"));
		item.group_t_type = cursor.getString(cursor.getColumnIndex("group_t_type"));
		item.group_t_name = cursor.getString(cursor.getColumnIndex("group_t_name"));
		item.type_id = cursor.getString(cursor.getColumnIndex("type_id"));
		item.low_img_name = cursor.getString(cursor.getColumnIndex("low_img_name"));
		item.small_img_name = cursor.getString(cursor.getColumnIndex("small_img_name"));
		item.LoaclLow_img_name = cursor.getString(cursor.getColumnIndex("LoaclLow_img_name"));
		item.LoaclSmall_img_name = cursor.getString(cursor.getColumnIndex("LoaclSmall_img_name"));
		item.img_order = cursor.getString(cursor.getColumnIndex("img_order"));
		item.img_static = cursor.getString(cursor.getColumnIndex("img_static"));
		item.version = cursor.getString(cursor.getColumnIndex("version"));
		item.title_font = cursor.getString(cursor.getColumnIndex("title_font"));
		item.title_color = cursor.getString(cursor.getColumnIndex("title_color"));
		item.author_font = cursor.getString(cursor.getColumnIndex("author_font"));
		item.author_color = cursor.getString(cursor.getColumnIndex("author_color"));
		item.isLocalPhoto = cursor.getString(cursor.getColumnIndex("isLocalPhoto"));
		item.isLow_img_nameLoad = cursor.getString(cursor.getColumnIndex("isLow_img_nameLoad"));
		item.isSmall_img_nameLoad = cursor.getString(cursor.getColumnIndex("isSmall_img_nameLoad"));
		item.isCollection = cursor.getString(cursor.getColumnIndex("isCollection"));
		return item;
	}

	/**
	 * Puts all 25 columns, the local file names and flags included, so a row written from these
	 * values replaces everything stored for that key.
	 */
	private static ContentValues toValues(MagicResourcesImgs item) {
		ContentValues values = new ContentValues();
		values.put("img_name", item.img_name);
		values.put("resources_type", item.resources_type);
		values.put("resources_name", item.resources_name);
		values.put("group_f_type", item.group_f_type);
		values.put("group_f_name", item.group_f_name);
		values.put("group_s_type", item.group_s_type);
		values.put("group_s_name", item.group_s_name);
		values.put("group_t_type", item.group_t_type);
		values.put("group_t_name", item.group_t_name);
		values.put("type_id", item.type_id);
		values.put("low_img_name", item.low_img_name);
		values.put("small_img_name", item.small_img_name);
		values.put("LoaclLow_img_name", item.LoaclLow_img_name);
		values.put("LoaclSmall_img_name", item.LoaclSmall_img_name);
		values.put("img_order", item.img_order);
		values.put("img_static", item.img_static);
		values.put("version", item.version);
		values.put("title_font", item.title_font);
		values.put("title_color", item.title_color);
		values.put("author_font", item.author_font);
		values.put("author_color", item.author_color);
		values.put("isLocalPhoto", item.isLocalPhoto);
		values.put("isLow_img_nameLoad", item.isLow_img_nameLoad);
		values.put("isSmall_img_nameLoad", item.isSmall_img_nameLoad);
		values.put("isCollection", item.isCollection);
		return values;
	}

}
