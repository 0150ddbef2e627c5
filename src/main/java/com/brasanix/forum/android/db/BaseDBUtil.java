package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * What the utils of the main database share: its DBOpenHelper (the same database and version as
 * ForumCacheDBUtil) and the handles they open and close around each call.
 */
public abstract class BaseDBUtil {

    protected Context context;

    protected DBOpenHelper dbOpenHelper;

    protected SQLiteDatabase writableDatabase;

    protected SQLiteDatabase readableDatabase;

    public BaseDBUtil(Context context) {
        // The application context is kept so the static instances of the subclasses hold no
        // activity.
        this.context = context.getApplicationContext();
        // Same name and version as ForumCacheDBUtil, so every util opens forum.db, each with its
        // own helper.
        dbOpenHelper = new DBOpenHelper(this.context, ForumCacheDBUtil.DATABASE,
                ForumCacheDBUtil.VERSION);
    }

    /**
     * Whether the table has a row whose column equals id; false on any failure.
     */
    public boolean isRowExisted(SQLiteDatabase db, String table, String column, long id) {
        Cursor cursor = null;
        try {
            // The id is matched as its decimal text through a bound argument.
            cursor = db.query(table, null, column + "=?", new String[] {id + ""}, null, null,
                    null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every row of the table; false on failure.
     */
    public boolean removeAllEntries(String table) {
        try {
            openWriteableDB();
            // A null where clause deletes every row.
            writableDatabase.delete(table, null, null);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeWriteableDB();
        }
    }

    public synchronized void openWriteableDB() {
        writableDatabase = dbOpenHelper.getWritableDatabase();
    }

    public synchronized void openReadableDB() {
        readableDatabase = dbOpenHelper.getReadableDatabase();
    }

    /**
     * The helper keeps one database open and hands the same one out again, so closing is left to
     * it.
     */
    public void closeWriteableDB() {
        writableDatabase = null;
    }

    public void closeReadableDB() {
        readableDatabase = null;
    }
}
