/*
 * Keeps the types of the editor's picture resources in the MagicResourcesImgsType table and maps
 * rows to MagicResourcesImgsType entities through fromCursor and toValues. save writes whole rows.
 * updateMagicResourcesImgsType reuses toValues but drops the key and type_pay_status, so a refresh
 * never resets the pay state held on the device. Reads go through findBysql, and each method opens
 * the shared database from DatabaseManager and releases it before returning.
 */
package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.MagicResourcesImgsType;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the MagicResourcesImgsType table: the types (groups) of the
 * editor's picture resources, keyed by type_id. type_pay_status is the device's own state and
 * is kept when the server's fields are refreshed.
 */
public class MagicResourcesImgsTypeService {

	private DBOpenHelper dbOpenHelper;

	/**
	 * Gives DatabaseManager a helper for this context, which the other methods rely on when they
	 * call DatabaseManager.getInstance().
	 */
	public MagicResourcesImgsTypeService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<MagicResourcesImgsType> list) {
		// One transaction covers the whole list. A failed insert skips setTransactionSuccessful,
		// so endTransaction rolls back the earlier rows too. Each insert uses SQLite REPLACE,
		// which drops a clashing row and writes the full item, type_pay_status included.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (MagicResourcesImgsType item : list) {
				db.insertWithOnConflict("MagicResourcesImgsType", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * All types, ordered by their first- and second-level order
	 */
	public List<MagicResourcesImgsType> getAllMagicResourcesImgsType() {
		// Sorts by first-level order, then second-level order, then rowid for ties. group_t_order
		// is not part of the sort.
		return findBysql("select * from MagicResourcesImgsType order by group_f_order, group_s_order, rowid", null);
	}

	/**
	 * Refresh the server's fields of stored types, matched by type_id; type_pay_status stays
	 */
	public void updateMagicResourcesImgsType(List<MagicResourcesImgsType> list) {
		// Rows are matched by type_id. A type that is not stored is left out rather than inserted.
		// The list commits or rolls back as one transaction.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (MagicResourcesImgsType type : list) {
				ContentValues values = toValues(type);
				// type_id serves only as the match key, and type_pay_status is removed so the
				// stored pay state survives. Every other column, img_name and the three orders
				// included, is overwritten with the given values.
				values.remove("type_id");
				values.remove("type_pay_status");
				db.update("MagicResourcesImgsType", values, "type_id=?", new String[] { type.type_id });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Delete one type
	 */
	public void deleteById(String typeId) {
		// This is a single delete with no transaction, and an id that matches no row removes
		// nothing. Resources in MagicResourcesImgs with this type_id are not touched here.
		delete("type_id=?", new String[] { typeId });
	}

	private void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("MagicResourcesImgsType", where, whereArgs);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<MagicResourcesImgsType> findBysql(String sql, String[] selectionArgs) {
		// All rows are copied out before the cursor is closed and the database released, so the
		// list outlives both.
		List<MagicResourcesImgsType> list = new ArrayList<MagicResourcesImgsType>();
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
	 * The query must return each of these 17 columns by name. The three order columns come back as
	 * ints and the rest as strings.
	 */
	private static MagicResourcesImgsType fromCursor(Cursor cursor) {
		MagicResourcesImgsType item = new MagicResourcesImgsType();
		item.type_id = cursor.getString(cursor.getColumnIndex("type_id"));
		item.resources_type = cursor.getString(cursor.getColumnIndex("resources_type"));
		item.resources_name = cursor.getString(cursor.getColumnIndex("resources_name"));
		item.group_f_type = cursor.getString(cursor.getColumnIndex("group_f_type"));
		item.group_f_name = cursor.getString(cursor.getColumnIndex("group_f_name"));
		item.group_f_order = cursor.getInt(cursor.getColumnIndex("group_f_order"));
		item.group_s_type = cursor.getString(cursor.getColumnIndex("group_s_type"));
		item.group_s_name = cursor.getString(cursor.getColumnIndex("group_s_name"));
		item.group_s_order = cursor.getInt(cursor.getColumnIndex("group_s_order"));
		item.group_t_type = cursor.getString(cursor.getColumnIndex("group_t_type"));
		item.group_t_name = cursor.getString(cursor.getColumnIndex("group_t_name"));
		item.group_t_order = cursor.getInt(cursor.getColumnIndex("group_t_order"));
		item.img_name = cursor.getString(cursor.getColumnIndex("img_name"));
		item.type_status = cursor.getString(cursor.getColumnIndex("type_status"));
		item.type_price = cursor.getString(cursor.getColumnIndex("type_price"));
		item.type_pay_status = cursor.getString(cursor.getColumnIndex("type_pay_status"));
		item.limit_fraction = cursor.getString(cursor.getColumnIndex("limit_fraction"));
		return item;
	}

	/**
	 * Writes every column, including type_id and type_pay_status. updateMagicResourcesImgsType
	 * strips those two after calling it.
	 */
	private static ContentValues toValues(MagicResourcesImgsType item) {
		ContentValues values = new ContentValues();
		values.put("type_id", item.type_id);
		values.put("resources_type", item.resources_type);
		values.put("resources_name", item.resources_name);
		values.put("group_f_type", item.group_f_type);
		values.put("group_f_name", item.group_f_name);
		values.put("group_f_order", item.group_f_order);
		values.put("group_s_type", item.group_s_type);
		values.put("group_s_name", item.group_s_name);
		values.put("group_s_order", item.group_s_order);
		values.put("group_t_type", item.group_t_type);
		values.put("group_t_name", item.group_t_name);
		values.put("group_t_order", item.group_t_order);
		values.put("img_name", item.img_name);
		values.put("type_status", item.type_status);
		values.put("type_price", item.type_price);
		values.put("type_pay_status", item.type_pay_status);
		values.put("limit_fraction", item.limit_fraction);
		return values;
	}

}
