/*
 * Defines the local SQLite schema that the store services use: onCreate makes all seventeen
 * tables, and onUpgrade drops every table named in TABLES and calls onCreate again, so an upgrade
 * loses all stored rows. Tables without a primary key get unique column sets instead.
 * Conflict-replacing inserts, such as those in UserGroupService, match on these sets to overwrite
 * an existing row instead of adding a second one.
 */
package com.dorvoria.longlongago.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and upgrades the app's one SQLite database, which holds every table of the
 * services in package server. All columns are text except the type orders of
 * MagicResourcesImgsType.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Every DBOpenHelper instance opens this same file in the app's database folder.
	 */
	public static final String DATABASE_NAME = "llago.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which wipes every table listed in
	 * TABLES.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Table names in creation order; onUpgrade drops them all.
	 */
	private static final String[] TABLES = { "SaveOneBookStory", "SaveOnePageStory", "SaveText",
			"SaveBackGround", "SaveFigure", "NotationBrush", "User", "SystemUUID", "UserGroup",
			"OtherStoryBook", "OtherStoryPage", "OtherStoryTime", "OtherStoryComments",
			"MagicResourcesImgs", "MagicResourcesImgsType", "MagicSystemCrashCapture", "RecordTable" };

	/**
	 * Nothing is opened here: the file is only created, and onCreate only run, when a database is
	 * first requested.
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SaveOneBookStoryService inserts thirteen values without a column list, so these
		// columns must stay in this order.
		db.execSQL("create table SaveOneBookStory (oneBookId text primary key, storyTitle text, storyAuthor text,"
				+ " coverId text, bookTime text, isPublish text, isCover text, serverPathUrl text, userId text,"
				+ " isUpload text, isDownLoad text, coverName text, progress text)");
		// There is no primary key here, so the pair (oneBookId, onePageId) is what a replacing
		// insert matches, and a page id only needs to be unique within its book.
		db.execSQL("create table SaveOnePageStory (onePageId text, oneBookId text, pageNum text, textId text,"
				+ " screenshots2 text, serverPathUrl text, brushPath text, serverbrushUrl text, backGroundPath text,"
				+ " backgroundName text, unique (oneBookId, onePageId))");
		db.execSQL("create table SaveText (textId text primary key, oneBookId text, onePageId text, caption text,"
				+ " captionFontStyle text, captionFontSizeIndex text, captionFontColorTag text,"
				+ " captionBackgroundColorTag text, recordPath text, serverPathUrl text)");
		// This keeps at most one background row for each page of a book.
		db.execSQL("create table SaveBackGround (backGroundId text, oneBookId text, onePageId text,"
				+ " backGroundPath text, backgroundName text, backgroundIsphoto text, serverPath text, isLoad text,"
				+ " unique (oneBookId, onePageId))");
		db.execSQL("create table SaveFigure (figureId text primary key, oneBookId text, onePageId text,"
				+ " figureName text, figurePath text, figureIsphoto text, serverPath text, isLoad text)");
		// This keeps at most one brush row for each page of a book.
		db.execSQL("create table NotationBrush (brushId text, studentId text, onebookId text, onePageId text,"
				+ " brushPath text, serverPath text, type text, isDownLoad text, unique (onebookId, onePageId))");
		db.execSQL("create table User (userId text primary key, loginId text, userName text, realName text,"
				+ " photo text, token text, loginStatic text)");
		// This table has no key. SystemUUIDService.save deletes all rows before inserting, which
		// keeps it at a single row.
		db.execSQL("create table SystemUUID (uuid text)");
		// A group appears once per user, so saving the same group for the same user again
		// overwrites the row.
		db.execSQL("create table UserGroup (groupId text, userId text, groupName text, photo text, isLoad text,"
				+ " in_group text, unique (groupId, userId))");
		// The same work can be cached once for each type and group it was listed under.
		db.execSQL("create table OtherStoryBook (work_id text, type text, groupId text, userId text, work_pic text,"
				+ " coverLocalPath text, creatTime text, work_title text, isLoad text, nick_name text, id text,"
				+ " user_name text, work_view_number text, read_status text, market_status text,"
				+ " unique (work_id, type, groupId))");
		// The caption is kept in page_desc, since desc is an SQL keyword.
		db.execSQL("create table OtherStoryPage (oneBookId text, onePageId text, type text, groupId text, img text,"
				+ " audio text, page_desc text, word_type text, word_size text, word_color text,"
				+ " background_color text, localPath text, localAudio text, isLoadImg text, isLoadAudio text,"
				+ " unique (oneBookId, onePageId, type, groupId))");
		db.execSQL("create table OtherStoryTime (storyTime text, type text, groupId text,"
				+ " unique (storyTime, type, groupId))");
		db.execSQL("create table OtherStoryComments (commentId text primary key, workId text, user_id text,"
				+ " nick_name text, content text, create_time text, reply_user_id text, reply_nick_name text,"
				+ " CommentPhoto text, LocalPhoto text, isLoad text)");
		db.execSQL("create table MagicResourcesImgs (img_name text primary key, resources_type text,"
				+ " resources_name text, group_f_type text, group_f_name text, group_s_type text,"
				+ " group_s_name text, group_t_type text, group_t_name text, type_id text, low_img_name text,"
				+ " small_img_name text, LoaclLow_img_name text, LoaclSmall_img_name text, img_order text,"
				+ " img_static text, version text, title_font text, title_color text, author_font text,"
				+ " author_color text, isLocalPhoto text, isLow_img_nameLoad text, isSmall_img_nameLoad text,"
				+ " isCollection text)");
		// The three order columns are integers so that ordering by them sorts by number; stored as
		// text, 10 would sort before 9.
		db.execSQL("create table MagicResourcesImgsType (type_id text primary key, resources_type text,"
				+ " resources_name text, group_f_type text, group_f_name text, group_f_order integer,"
				+ " group_s_type text, group_s_name text, group_s_order integer, group_t_type text,"
				+ " group_t_name text, group_t_order integer, img_name text, type_status text, type_price text,"
				+ " type_pay_status text, limit_fraction text)");
		db.execSQL("create table MagicSystemCrashCapture (crashId text primary key, crashTime text,"
				+ " crashMessage text, phoneModel text, systemVersion text, appVersion text)");
		db.execSQL("create table RecordTable (recordId text primary key, interfaceName text, jsonData text,"
				+ " userId text, recordTime text)");
	}

	/**
	 * The tables only cache what the server or the user gave; an upgrade starts them afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A table added to onCreate must also be added to TABLES. Otherwise it survives the drop,
		// and the plain create table that follows fails because the table already exists.
		for (String table : TABLES) {
			db.execSQL("drop table if exists " + table);
		}
		// Rebuilds the whole schema in the now empty database, so the new version starts with
		// every table.
		onCreate(db);
	}

}
