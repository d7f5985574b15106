package com.dorvoria.longlongago.server;

import android.content.Context;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.util.DBOpenHelper;

/**
 * Service over the background resources of the editor. Its callers only construct it, which registers the app's database
 * with DatabaseManager.
 */
public class BackGroundService {

	private DBOpenHelper dbOpenHelper;

	public BackGroundService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

}
