package com.dorvoria.longlongago.server;

import android.content.Context;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.util.DBOpenHelper;

/**
 * Store management class for print orders: ConfirmBookOrderActivity only creates it, which opens
 * the database.
 */
public class BookOrderService {

	public BookOrderService(Context context) {
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
	}
}
