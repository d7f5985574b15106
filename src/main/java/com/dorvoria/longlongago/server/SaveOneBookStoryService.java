/*
 * Keeps a local SQLite table of saved story books, SaveOneBookStory, one row per oneBookId, and
 * maps its rows to and from SaveOneBookStory objects. Every method gets the database from
 * DatabaseManager.getInstance() and pairs each openDatabase() with a closeDatabase() before it
 * returns. Reads go through findBysql, which turns every selected row into an object with all
 * thirteen columns read as strings. Most updates first select the target rows, and only then call
 * update, so an id with no stored row changes nothing. Progress values "2" and "1" are set by
 * updateBookIds and updateBookProgress, and updateBookProcess moves a user's "2" rows back to "1".
 */
package com.dorvoria.longlongago.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvoria.longlongago.activity.DatabaseManager;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Store management class for the SaveOneBookStory table
 */
public class SaveOneBookStoryService {

    // Database open/upgrade helper
    private DBOpenHelper dbOpenHelper;

    /**
     * Leaves dbOpenHelper null. No method here reads that field, because each one goes through
     * DatabaseManager.getInstance() instead.
     */
    public SaveOneBookStoryService() {
    }

    /**
     * Builds the helper from the given Context and passes it to
     * DatabaseManager.initializeInstance, and every later openDatabase() call goes through that
     * manager.
     */
    public SaveOneBookStoryService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
        DatabaseManager.initializeInstance(dbOpenHelper);
    }

    /**
     * Insert the book unless a row with its id already exists; a missing id gets a new UUID
     */
    public void save(SaveOneBookStory oneBookStory) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The id to store is worked out here, and the object itself is never changed. A generated
        // id therefore never reaches oneBookStory.oneBookId, and a caller that needs the id can
        // pre-assign one from getBookId().
        String oneId = "";
        if (oneBookStory.oneBookId == null || "".equals(oneBookStory.oneBookId)) {
            UUID uuid = UUID.randomUUID();
            // A random UUID loses its four hyphens and is upper-cased, so
            // "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes the 32-character
            // "1B4E28BA2FA111D2883F0016D3CCA427", the same format that getBookId() returns.
            oneId = uuid.toString().replace("-", "").toUpperCase();

        } else {
            oneId = oneBookStory.oneBookId;
        }
        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId = ?",
                new String[]{oneId});

        // After moveToFirst the cursor is after the last row only when the select found nothing.
        // An existing id therefore leaves the stored row exactly as it was; this method never
        // updates.
        query.moveToFirst();
        if (!query.isAfterLast()) {
            query.close();
            DatabaseManager.getInstance().closeDatabase();
        } else {
            // The insert has no column list, so the thirteen values bind by position. Their order
            // here must match the table's column order, from oneBookId through progress, and
            // findBysql reads the same columns back by name.
            db.execSQL(
                    "insert into SaveOneBookStory values(?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{oneId, oneBookStory.storyTitle,
                            oneBookStory.storyAuthor, oneBookStory.coverId,
                            oneBookStory.bookTime, oneBookStory.isPublish,
                            oneBookStory.isCover,oneBookStory.serverPathUrl,oneBookStory.userId,oneBookStory.isUpload,oneBookStory.isDownLoad
                            ,oneBookStory.coverName,oneBookStory.progress});
            query.close();
            DatabaseManager.getInstance().closeDatabase();
        }


    }

    /**
     * Insert each book not yet stored, in one transaction
     */
    public void save(List<SaveOneBookStory> saveOneBookStorys) {
        // Uses one open/close pair and one transaction for the whole list, so the inserts are
        // committed together at setTransactionSuccessful/endTransaction and not one by one.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.beginTransaction();
        for (int i = 0; i < saveOneBookStorys.size(); i++) {
            SaveOneBookStory oneBookStory = saveOneBookStorys.get(i);
            String oneId = "";
            // Each element follows the same id rule as the single save: a null or empty oneBookId
            // gets a fresh hyphen-free upper-case UUID. Two list entries with the same non-empty
            // id insert only once, because the second one finds the row that the first added
            // inside the transaction.
            if (oneBookStory.oneBookId == null || "".equals(oneBookStory.oneBookId)) {
                UUID uuid = UUID.randomUUID();
                oneId = uuid.toString().replace("-", "").toUpperCase();

            } else {
                oneId = oneBookStory.oneBookId;
            }
            Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId = ?",
                    new String[]{oneId});

            // getCount() == 0 here does the same job as the isAfterLast check in the single save:
            // a book is inserted only when no row already has its id.
            if (query.getCount() == 0) {
                db.execSQL(
                        "insert into SaveOneBookStory values(?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{oneId, oneBookStory.storyTitle,
                                oneBookStory.storyAuthor, oneBookStory.coverId,
                                oneBookStory.bookTime, oneBookStory.isPublish,
                                oneBookStory.isCover,oneBookStory.serverPathUrl,oneBookStory.userId,oneBookStory.isUpload,
                                oneBookStory.isDownLoad,oneBookStory.coverName,oneBookStory.progress});
            }
            query.close();

        }
        db.setTransactionSuccessful();
        db.endTransaction();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Makes an id in the same 32-character upper-case hex form that save() generates, so a caller
     * can set oneBookId before saving and keep hold of it.
     */
    public String getBookId(){
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * Returns the text "true" or "false" and not a boolean, so callers must compare strings. The
     * result is "true" when at least one row has the given oneBookId.
     */
    public String isBookExit(String id){
        String isExit = "false";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{id});
        query.moveToFirst();
        if (!query.isAfterLast()) {
           isExit = "true";
            query.close();
            DatabaseManager.getInstance().closeDatabase();
        }else {
            query.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return  isExit;
    }

    /**
     * Find SaveOneBookStory rows based on the SQL statement
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    private List<SaveOneBookStory> findBysql(String sql, String[] selectionArgs) {
        // An empty result returns this empty list, never null.
        List<SaveOneBookStory> books = new ArrayList<SaveOneBookStory>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // selectionArgs may be null when the sql has no ? placeholders, as getAllSaveOneBookStory
        // passes.
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SaveOneBookStory oneBookStory = new SaveOneBookStory();
            // Each column is looked up by name and read with getString, so every field of the
            // object, flags and progress included, comes back as text.
            oneBookStory.oneBookId = cursor.getString(cursor
                    .getColumnIndex("oneBookId"));
            oneBookStory.storyTitle = cursor.getString(cursor
                    .getColumnIndex("storyTitle"));
            oneBookStory.storyAuthor = cursor.getString(cursor
                    .getColumnIndex("storyAuthor"));
            oneBookStory.coverId = cursor
                    .getString(cursor.getColumnIndex("coverId"));

            oneBookStory.bookTime = cursor.getString(cursor
                    .getColumnIndex("bookTime"));
            oneBookStory.isPublish = cursor.getString(cursor
                    .getColumnIndex("isPublish"));

            oneBookStory.isCover = cursor.getString(cursor
                    .getColumnIndex("isCover"));
            oneBookStory.serverPathUrl = cursor.getString(cursor
                    .getColumnIndex("serverPathUrl"));
            oneBookStory.userId = cursor.getString(cursor
                    .getColumnIndex("userId"));
            oneBookStory.isUpload = cursor.getString(cursor
                    .getColumnIndex("isUpload"));
            oneBookStory.isDownLoad = cursor.getString(cursor
                    .getColumnIndex("isDownLoad"));
            oneBookStory.coverName = cursor.getString(cursor
                    .getColumnIndex("coverName"));
            oneBookStory.progress = cursor.getString(cursor
                    .getColumnIndex("progress"));
            books.add(oneBookStory);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return books;
    }
    /**
     * Get a single SaveOneBookStory based on the SQL statement
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    private SaveOneBookStory findBysqlA(String sql, String[] selectionArgs) {
        List<SaveOneBookStory> books = findBysql(sql, selectionArgs);
        // Never returns null. With no match the caller gets a fresh SaveOneBookStory with default
        // fields, and when several rows match the last row read wins.
        return books.isEmpty() ? new SaveOneBookStory() : books.get(books.size() - 1);
    }

    /**
     * Get all SaveOneBookStory
     */
    public List<SaveOneBookStory> getAllSaveOneBookStory() {
        // Sorts by bookTime with the newest first, as the bookTime column compares, and has no
        // user filter, so rows for every userId are returned.
        String sql = "select * from SaveOneBookStory order by bookTime desc ";
        return findBysql(sql, null);
    }

    /**
     * Get SaveOneBookStory of a user by download state
     */
    public List<SaveOneBookStory> getSaveOneBookStoryByDownload(String userId,String isDownload) {
        // Both arguments are matched exactly as text, so isDownload must be given in the same
        // string form that save or an update stored.
        String sql = "select * from SaveOneBookStory where userId=? and isDownLoad=?";
        return findBysql(sql, new String[]{userId,isDownload});
    }

    /**
     * Get all SaveOneBookStory of a user
     */
    public List<SaveOneBookStory> getAllSaveOneBookStoryByUserId(String userId) {
        String sql = "select * from SaveOneBookStory where userId =?  order by cast(bookTime as signed) desc";
        return findBysql(sql, new String[]{userId});
    }

    /**
     * Get one Story  by ID
     */
    public SaveOneBookStory getSaveOneBookStoryId(String bookId) {
        String sql = "select * from SaveOneBookStory where oneBookId=? ";
        // Because findBysqlA is used, an unknown bookId yields an empty object and not null; test
        // a field such as oneBookId to tell the two apart.
        return findBysqlA(sql, new String[]{bookId});
    }

    /**
     * Update single SaveOneBookStory
     */
    public void updateSaveOneBookStoryById(String oneBookId) {

        // The select only gates the update: nothing is written when no row has this oneBookId.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{oneBookId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();

            String where = "oneBookId=?";
            String[] whereValue = {oneBookId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }

        DatabaseManager.getInstance().closeDatabase();
        query.close();
    }

    /**
     * Update single SaveOneBookStory; empty optional fields keep their stored values
     */
    public void updateSaveOneBookStory(SaveOneBookStory bookStory) {

        // For each row matched by oneBookId, one update rewrites that book's row, and the fields
        // set in values decide which columns change.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{bookStory.oneBookId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();

            // storyTitle, storyAuthor and isCover are always written, even when null. The other
            // columns below are written only when non-empty, so "" or null keeps the stored value.
            // For example, coverId "" leaves the stored coverId in place while the title still
            // changes. userId and isUpload are never touched here.
            values.put("storyTitle", bookStory.storyTitle);
            values.put("storyAuthor", bookStory.storyAuthor);
            if (bookStory.coverId != null && !"".equals(bookStory.coverId)) {
                values.put("coverId", bookStory.coverId);
            }
            if (bookStory.isPublish != null && !"".equals(bookStory.isPublish)) {
                values.put("isPublish", bookStory.isPublish);
            }
                values.put("isCover", bookStory.isCover);
            if (bookStory.bookTime != null && !"".equals(bookStory.bookTime)) {
                values.put("bookTime", bookStory.bookTime);
            }
            if (bookStory.serverPathUrl != null && !"".equals(bookStory.serverPathUrl)) {
                values.put("serverPathUrl", bookStory.serverPathUrl);
            }
            if (bookStory.isDownLoad != null && !"".equals(bookStory.isDownLoad)) {
                values.put("isDownLoad", bookStory.isDownLoad);
            }
            if (bookStory.coverName != null && !"".equals(bookStory.coverName)) {
                values.put("coverName", bookStory.coverName);
            }
            if (bookStory.progress != null && !"".equals(bookStory.progress)) {
                values.put("progress", bookStory.progress);
            }
            String where = "oneBookId=?";
            String[] whereValue = {bookStory.oneBookId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Update SaveOneBookStory
     * */
    public void updateSaveOneBookStory(List<SaveOneBookStory> saveOneBookStorys) {

        // Applies the same per-field rules as the single-object update to each list element inside
        // one transaction. Elements whose oneBookId has no stored row are passed over without
        // error.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.beginTransaction();

        for (int i = 0; i < saveOneBookStorys.size(); i++) {
            SaveOneBookStory bookStory = saveOneBookStorys.get(i);
            Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{bookStory.oneBookId});
            query.moveToFirst();
            while (!query.isAfterLast()) {
                ContentValues values = new ContentValues();

                // As in the single version, title, author and isCover always overwrite, and the
                // remaining listed fields change only when non-empty.
                values.put("storyTitle", bookStory.storyTitle);
                values.put("storyAuthor", bookStory.storyAuthor);
                if (bookStory.coverId != null && !"".equals(bookStory.coverId)) {
                    values.put("coverId", bookStory.coverId);
                }
                if (bookStory.isPublish != null && !"".equals(bookStory.isPublish)) {
                    values.put("isPublish", bookStory.isPublish);
                }
                values.put("isCover", bookStory.isCover);
                if (bookStory.bookTime != null && !"".equals(bookStory.bookTime)) {
                    values.put("bookTime", bookStory.bookTime);
                }
                if (bookStory.serverPathUrl != null && !"".equals(bookStory.serverPathUrl)) {
                    values.put("serverPathUrl", bookStory.serverPathUrl);
                }
                if (bookStory.isDownLoad != null && !"".equals(bookStory.isDownLoad)) {
                    values.put("isDownLoad", bookStory.isDownLoad);
                }
                if (bookStory.coverName != null && !"".equals(bookStory.coverName)) {
                    values.put("coverName", bookStory.coverName);
                }
                if (bookStory.progress != null && !"".equals(bookStory.progress)) {
                    values.put("progress", bookStory.progress);
                }
                String where = "oneBookId=?";
                String[] whereValue = {bookStory.oneBookId};
                db.update("SaveOneBookStory", values, where, whereValue);
                query.moveToNext();
            }
            query.close();
        }


        // The transaction is marked successful only after the loop finishes, so all updates are
        // committed together by endTransaction.
        db.setTransactionSuccessful();
        db.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     *  Update specific columns of the single SaveOneBookStory according to the ID
     * */
    public void updateSaveOneBookStoryId(SaveOneBookStory bookStory) {

        // Writes a different set of columns from updateSaveOneBookStory: storyTitle, storyAuthor,
        // serverPathUrl, userId and isUpload are left as stored.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{bookStory.oneBookId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();

            if (bookStory.coverId != null && !"".equals(bookStory.coverId)) {
                values.put("coverId", bookStory.coverId);
            }

                // isPublish, isCover and bookTime are written as given, null or empty included.
                // coverId, isDownLoad, coverName and progress change only when non-empty.
                values.put("isPublish", bookStory.isPublish);
                values.put("isCover", bookStory.isCover);

                values.put("bookTime", bookStory.bookTime);
            if (bookStory.isDownLoad != null && !"".equals(bookStory.isDownLoad)) {
                values.put("isDownLoad", bookStory.isDownLoad);
            }
            if (bookStory.coverName != null && !"".equals(bookStory.coverName)) {
                values.put("coverName", bookStory.coverName);
            }
            if (bookStory.progress != null && !"".equals(bookStory.progress)) {
                values.put("progress", bookStory.progress);
            }

            String where = "oneBookId=?";
            String[] whereValue = {bookStory.oneBookId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     *  Update SaveOneBookStory single book information (title, author, cover, publish state)
     * */
    public void updateSaveOneBookStoryCover(SaveOneBookStory bookStory) {

        // Updates only the title, author, cover and publish columns, and the rest of the row stays
        // as stored.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{bookStory.oneBookId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();

            // storyTitle, storyAuthor and isPublish are always overwritten. coverId changes only
            // when a non-empty value is given, so a "" coverId keeps the current cover.
            values.put("storyTitle", bookStory.storyTitle);
            values.put("storyAuthor", bookStory.storyAuthor);

            if (bookStory.coverId != null && !"".equals(bookStory.coverId)) {
                values.put("coverId", bookStory.coverId);
            }

            values.put("isPublish", bookStory.isPublish);

            String where = "oneBookId=?";
            String[] whereValue = {bookStory.oneBookId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     *  Update the upload state of a single SaveOneBookStory according to ID
     * */
    public void updateIsUpload(String oneId,String isUpload) {

        // Sets only the isUpload column, stored as the given string, for the row whose oneBookId
        // matches. An unknown id changes nothing.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{oneId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();
            values.put("isUpload", isUpload);

            String where = "oneBookId=?";
            String[] whereValue = {oneId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     *  Update userId of book without userId
     * */
    public void updateBookUserId(String userId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Matches rows whose userId is the empty string. SQL "=" never matches NULL, so rows with
        // a NULL userId are not selected and are not given the new userId.
        Cursor query = db.rawQuery("select * from SaveOneBookStory where userId=?", new String[]{""});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();
            values.put("userId", userId);

            // The update uses the same empty-string condition as the select, so every ownerless
            // row gets userId in this single update call.
            String where = "userId=?";
            String[] whereValue = {""};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public void updateBookIds(String BookIds) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Takes the ids as one comma-separated string: "A1,B2" gives ["A1","B2"], and each book
        // found gets progress "2". Java's split drops trailing empty parts, so "A1," touches only
        // A1. No transaction is used, so each update stands on its own.
        String[] idTemp = BookIds.split(",");
        for (int i = 0; i < idTemp.length; i++) {
            Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{idTemp[i]});
            query.moveToFirst();
            while (!query.isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("progress", "2");
                String where = "oneBookId=?";
                String[] whereValue = {idTemp[i]};
                db.update("SaveOneBookStory", values, where, whereValue);
                query.moveToNext();
            }
            query.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Each map supplies the book id under "work_id" and the new value under "progress". Entries
     * whose work_id has no stored row are passed over, and the updates run one by one without a
     * transaction.
     */
    public void updateBookProgress(List<Map<String, String>> dataList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < dataList.size(); i++) {
            Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{dataList.get(i).get("work_id")});
            query.moveToFirst();
            while (!query.isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("progress", dataList.get(i).get("progress"));
                String where = "oneBookId=?";
                String[] whereValue = {dataList.get(i).get("work_id")};
                db.update("SaveOneBookStory", values, where, whereValue);
                query.moveToNext();
            }
            query.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Turns a user's progress "2" rows, as set by updateBookIds, back to "1". Rows of other users,
     * or with any other progress, are left unchanged.
     */
    public void updateBookProcess(String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor query = db.rawQuery("select * from SaveOneBookStory where userId=? and progress=?", new String[]{userId, "2"});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();
            values.put("progress", "1");
            // The update condition repeats the select condition, so the first pass through the
            // loop already moves every matching row to "1".
            String where = "userId=? and progress=?";
            String[] whereValue = {userId, "2"};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     *  update BookCover
     * */
    public void updateCoverPath(String oneId,String coverId,String isCover) {

        // isCover is always written as given, null included, while coverId is replaced only by a
        // non-empty value. For example, ("B1", "", "0") sets isCover to "0" and keeps B1's stored
        // coverId.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{oneId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            ContentValues values = new ContentValues();
            if (coverId != null && !"".equals(coverId)) {
                values.put("coverId", coverId);
            }

            values.put("isCover", isCover);
            String where = "oneBookId=?";
            String[] whereValue = {oneId};
            db.update("SaveOneBookStory", values, where, whereValue);
            query.moveToNext();
        }
        query.close();
        DatabaseManager.getInstance().closeDatabase();
    }



    /**
     *  Delete all SaveOneBookStory
     * */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where-clause removes every row in the table, for all users.
        db.delete("SaveOneBookStory", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Delete SaveOneBookStory according to Id
     */
    public void deleteById(String bookId) {

        // Deletes by oneBookId only after the select finds a row. An unknown id leaves the table
        // unchanged and closes the database as usual.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor query = db.rawQuery("select * from SaveOneBookStory where oneBookId=?", new String[]{bookId});
        query.moveToFirst();
        while (!query.isAfterLast()) {
            String where = "oneBookId=?";
            String[] whereValue = {bookId};
            db.delete("SaveOneBookStory", where, whereValue);
            query.moveToNext();
        }
        query.close();

        DatabaseManager.getInstance().closeDatabase();
    }

}
