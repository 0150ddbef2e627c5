package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The answers kept for showing before the network answers: one JSON string per id in the
 * cache tables of DBOpenHelper (board, news_topic, essence_topic, surround_topic_table).
 */
public class ForumCacheDBUtil {

    /**
     * BaseDBUtil and LocationDBUtil open the same file with these, so a change of VERSION reaches
     * their tables too.
     */
    public static final String DATABASE = "forum.db";
    public static final int VERSION = 1;

    public static final String TABLE_BOARD = "board";
    public static final String TABLE_NEWS_TOPIC = "news_topic";
    public static final String TABLE_ESSENCE_TOPIC = "essence_topic";
    public static final String TABLE_SURROUND_TOPIC = "surround_topic_table";
    public static final String TABLE_PIC_TOPIC = "pic_topic";

    private static ForumCacheDBUtil instance;

    private DBOpenHelper dbOpenHelper;

    private ForumCacheDBUtil(Context context) {
        dbOpenHelper = new DBOpenHelper(context.getApplicationContext(), DATABASE, VERSION);
    }

    public static synchronized ForumCacheDBUtil getInstance(Context context) {
        // The first caller's application context is kept; later contexts are ignored.
        if (instance == null) {
            instance = new ForumCacheDBUtil(context);
        }
        return instance;
    }

    /**
     * Keeps the JSON under the id, replacing what was there; the board table has no time column.
     */
    public synchronized void saveJson(String table, long id, String json) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("jsonStr", json);
        // Only the board table lacks update_time; the other tables get it in milliseconds since
        // the epoch.
        if (!TABLE_BOARD.equals(table)) {
            values.put("update_time", System.currentTimeMillis());
        }
        // Database failures are not caught here; they reach the caller.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // replace overwrites only where id is a unique or primary key; otherwise a second row is
        // added.
        db.replace(table, null, values);
    }

    /** The JSON kept under the id, or null. */
    public synchronized String getJson(String table, long id) {
        Cursor cursor = null;
        try {
            cursor = dbOpenHelper.getReadableDatabase().query(table, new String[] {"jsonStr"},
                    "id = ?", new String[] {id + ""}, null, null, null);
            // No row gives null; with several, the first is answered.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Keeps a portal module's list; the portal table is keyed by board_id. */
    public synchronized void savePortalJson(long moduleId, String json) {
        ContentValues values = new ContentValues();
        // The module id goes into the board_id column, the key of portal_topic.
        values.put("board_id", moduleId);
        values.put("jsonStr", json);
        values.put("update_time", System.currentTimeMillis());
        dbOpenHelper.getWritableDatabase().replace("portal_topic", null, values);
    }

    /** The portal module's list kept, or null. */
    public synchronized String getPortalJson(long moduleId) {
        Cursor cursor = null;
        try {
            cursor = dbOpenHelper.getReadableDatabase().query("portal_topic",
                    new String[] {"jsonStr"}, "board_id = ?", new String[] {moduleId + ""}, null,
                    null, null);
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
