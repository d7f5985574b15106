package com.dorvoria.longlongago.server;

import android.content.Context;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.util.DBOpenHelper;

/**
 * Service over the cover resources of the editor. Its callers only construct it, which registers the app's database
 * with DatabaseManager.
 */
public class CoverService {

	private DBOpenHelper dbOpenHelper;

	public CoverService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

}
