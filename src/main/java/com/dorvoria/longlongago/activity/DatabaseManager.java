package com.dorvoria.longlongago.activity;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open SQLiteDatabase between the services (package server). Every
 * openDatabase() is paired with one closeDatabase(); the database is opened by the first
 * open and closed when the last user closes it.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;

	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	private DatabaseManager() {

	}

	/**
	 * Called by each service's constructor. The helper is taken while no database is open, so
	 * the manager always works with the helper of the latest context.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		if (mDatabaseHelper == null || instance.mOpenCounter == 0) {
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
