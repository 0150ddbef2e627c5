package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;

/**
 * The mention friends kept per user (table mentionfriend of DBOpenHelper) as their JSON list.
 */
public class MentionFriendDBUtil extends BaseDBUtil {

    private static MentionFriendDBUtil instance;

    private MentionFriendDBUtil(Context context) {
        super(context);
    }

    public static synchronized MentionFriendDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MentionFriendDBUtil(context);
        }
        return instance;
    }

    /**
     * The user's kept list, null when none is kept.
     */
    public synchronized String getMentionFriendJsonString(long userId) {
        Cursor cursor = null;
        try {
            // Opened inside try so finally always clears the handle, even when the query fails.
            openReadableDB();
            cursor = readableDatabase.query("mentionfriend", new String[] {"jsonstr"},
                    "userid = ?", new String[] {userId + ""}, null, null, null);
            // First row only; query failures reach the caller, unlike PollPostsDBUtil, which
            // answers 0.
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
    }
}
