package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.BookOrder;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store management class for the BookOrder table: orders of printed books as the server lists
 * them, keyed by orderId.
 */
public class BookOrderService {

	private DBOpenHelper dbOpenHelper;

	public BookOrderService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Insert the rows, each replacing a stored row with the same key
	 */
	public void save(List<BookOrder> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			for (BookOrder item : list) {
				db.insertWithOnConflict("BookOrder", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The orders of a user, in the order they were stored
	 */
	public List<BookOrder> getAllBookOrder(String loginId) {
		return findBysql("select * from BookOrder where loginId=? order by rowid", new String[] { loginId });
	}

	/**
	 * Delete every row
	 */
	public void deleteAll() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("BookOrder", null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rows of a query in its order; no match gives an empty list
	 */
	private List<BookOrder> findBysql(String sql, String[] selectionArgs) {
		List<BookOrder> list = new ArrayList<BookOrder>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	private static BookOrder fromCursor(Cursor cursor) {
		BookOrder item = new BookOrder();
		item.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
		item.oneBookId = cursor.getString(cursor.getColumnIndex("oneBookId"));
		item.loginId = cursor.getString(cursor.getColumnIndex("loginId"));
		item.realName = cursor.getString(cursor.getColumnIndex("realName"));
		item.address = cursor.getString(cursor.getColumnIndex("address"));
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		item.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
		item.bookNum = cursor.getString(cursor.getColumnIndex("bookNum"));
		item.bookPrice = cursor.getString(cursor.getColumnIndex("bookPrice"));
		item.booktotal_price = cursor.getString(cursor.getColumnIndex("booktotal_price"));
		item.page_number = cursor.getString(cursor.getColumnIndex("page_number"));
		item.bookMessage = cursor.getString(cursor.getColumnIndex("bookMessage"));
		item.bookExpress = cursor.getString(cursor.getColumnIndex("bookExpress"));
		item.isFinish = cursor.getString(cursor.getColumnIndex("isFinish"));
		item.cover_pic = cursor.getString(cursor.getColumnIndex("cover_pic"));
		item.cover_name = cursor.getString(cursor.getColumnIndex("cover_name"));
		item.cover_title = cursor.getString(cursor.getColumnIndex("cover_title"));
		item.cover_author = cursor.getString(cursor.getColumnIndex("cover_author"));
		item.goods_id = cursor.getString(cursor.getColumnIndex("goods_id"));
		return item;
	}

	private static ContentValues toValues(BookOrder item) {
		ContentValues values = new ContentValues();
		values.put("orderId", item.orderId);
		values.put("oneBookId", item.oneBookId);
		values.put("loginId", item.loginId);
		values.put("realName", item.realName);
		values.put("address", item.address);
		values.put("phone", item.phone);
		values.put("bookSize", item.bookSize);
		values.put("bookNum", item.bookNum);
		values.put("bookPrice", item.bookPrice);
		values.put("booktotal_price", item.booktotal_price);
		values.put("page_number", item.page_number);
		values.put("bookMessage", item.bookMessage);
		values.put("bookExpress", item.bookExpress);
		values.put("isFinish", item.isFinish);
		values.put("cover_pic", item.cover_pic);
		values.put("cover_name", item.cover_name);
		values.put("cover_title", item.cover_title);
		values.put("cover_author", item.cover_author);
		values.put("goods_id", item.goods_id);
		return values;
	}

}
