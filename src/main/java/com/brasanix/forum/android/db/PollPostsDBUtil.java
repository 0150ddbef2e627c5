/*
 * Stores and looks up poll records per user and topic in table pollPosts through BaseDBUtil's
 * helper. Each call opens a handle first and drops the reference in finally. Both methods are
 * synchronized on the single instance, and failures come back as 0 or false rather than
 * exceptions.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * When a user voted in a topic's poll and until when the results show (table pollPosts of
 * DBOpenHelper).
 */
public class PollPostsDBUtil extends BaseDBUtil {

    private static PollPostsDBUtil instance;

    private PollPostsDBUtil(Context context) {
        super(context);
    }

    public static synchronized PollPostsDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PollPostsDBUtil(context);
        }
        return instance;
    }

    /**
     * The dead time kept for the user and topic, or 0 when none is kept.
     */
    public synchronized long getDeadTime(long topicId, long userId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            // The selection arguments follow the placeholders, userId then topicId, although the
            // method takes topicId first.
            cursor = readableDatabase.query("pollPosts", new String[] {"deadtime"},
                    "userId = ? and topicId = ?", new String[] {userId + "", topicId + ""},
                    null, null, null);
            // Returns 0 both when no row matches and, below, on any failure, so a caller cannot
            // tell these apart from a stored deadtime of 0.
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
    }

    /**
     * Takes userId first, the reverse of getDeadTime's order, so callers must match each
     * signature.
     */
    public synchronized boolean savePoll(long userId, long topicId, long deadTime, long pollTime) {
        try {
            openWriteableDB();
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("topicId", topicId);
            values.put("pollTime", pollTime);
            values.put("deadtime", deadTime);
            // replace deletes any row that conflicts on a unique constraint and then inserts, so
            // on such a conflict the old pollTime and deadtime are gone.
            writableDatabase.replace("pollPosts", null, values);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Only clears the field, so the helper's open database stays available to the next
            // call.
            closeWriteableDB();
        }
    }
}
