/*
 * Keeps each user's mention-friend list as one JSON array string in the mentionfriend table, with
 * one row looked up by user id. Reads turn that string into UserInfoModel objects that carry only
 * an id and a nickname. The add and delete methods read the whole list, change it in memory and
 * write it back through save. The network fetch stores its result through the same save path, but
 * only when the answer is empty or its first entry has no error code. The database helper is built
 * on first use and then reused by every call.
 */
package com.brasanix.forum.android.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.forum.android.db.DBOpenHelper;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.impl.helper.PeopleServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each user's mention friends as one JSON list in the mentionfriend table of the main
 * database.
 */
public class MentionFriendServiceImpl implements MentionFriendService {

    /**
     * Database file name passed to DBOpenHelper, opened at version 1.
     */
    private static final String DATABASE = "forum.db";

    private static final String TABLE = "mentionfriend";

    /**
     * Null until the first getDatabase call, which creates it.
     */
    private DBOpenHelper dbOpenHelper;

    private Context context;

    public MentionFriendServiceImpl(Context context) {
        // Holds the application context, which outlives any activity that constructs this service.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the helper once; every call after that asks it for a writable database.
     */
    private SQLiteDatabase getDatabase() {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(context, DATABASE, 1);
        }
        return dbOpenHelper.getWritableDatabase();
    }

    /**
     * Returns an empty list when the user has no row. If the stored text fails to parse, the
     * exception is caught and whatever friends were read before the failure are returned. A
     * missing uid becomes 0 through optLong.
     */
    public List<UserInfoModel> getFroumMentionFriend(long userId) {
        List<UserInfoModel> friends = new ArrayList<UserInfoModel>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE, new String[] { "jsonstr" }, "userid = ?",
                    new String[] { userId + "" }, null, null, null);
            // Only the first matching row is read; with no row the loop is skipped.
            if (cursor.moveToFirst()) {
                JSONArray array = new JSONArray(cursor.getString(0));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    UserInfoModel friend = new UserInfoModel();
                    friend.setUserId(obj.optLong("uid"));
                    friend.setNickname(obj.optString("name"));
                    friends.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when parsing throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return friends;
    }

    /**
     * Synchronized so that one add's read-modify-write cannot interleave with another add or
     * delete on this instance. A friend whose id is already stored is ignored and nothing is
     * written. For example, with [uid 5] stored, adding uid 5 returns at once.
     */
    public synchronized void addLocalForumMentionFriend(long userId, UserInfoModel friend) {
        List<UserInfoModel> friends = getFroumMentionFriend(userId);
        for (UserInfoModel model : friends) {
            if (model.getUserId() == friend.getUserId()) {
                return;
            }
        }
        friends.add(friend);
        save(userId, friends);
    }

    public synchronized void deletedLocalForumMentionFriend(long userId, UserInfoModel friend) {
        List<UserInfoModel> friends = getFroumMentionFriend(userId);
        // Walks backwards so that removing index i does not shift entries not yet checked. A null
        // friend removes nothing, but the unchanged list is still written back.
        for (int i = friends.size() - 1; i >= 0; i--) {
            if (friend != null && friends.get(i).getUserId() == friend.getUserId()) {
                friends.remove(i);
            }
        }
        save(userId, friends);
    }

    /**
     * Only uid and name are written, and updatetime is the write time in milliseconds. Any failure
     * is printed and swallowed, so callers are not told when a write fails.
     */
    private void save(long userId, List<UserInfoModel> friends) {
        try {
            JSONArray array = new JSONArray();
            for (UserInfoModel model : friends) {
                array.put(new JSONObject().put("uid", model.getUserId())
                        .put("name", model.getNickname()));
            }
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("jsonstr", array.toString());
            values.put("updatetime", System.currentTimeMillis());
            // SQLiteDatabase.replace inserts the row, or replaces the existing one on a constraint
            // conflict.
            getDatabase().replace(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<UserInfoModel> getForumMentionFriendByNet(long userId) {
        // Asks for friend type 2, page 1 and at most 100 entries, so friends beyond the first
        // hundred are never fetched or stored.
        String json = PeopleRestfulApiRequester.getUserList(context, userId, 2, 1, 100);
        List<UserInfoModel> friends = PeopleServiceImplHelper.getUserList(json, context);
        // An error is read from the first entry only. An empty answer still counts as success and
        // overwrites the stored list with an empty array.
        if (friends.isEmpty() || StringUtil.isEmpty(friends.get(0).getErrorCode())) {
            save(userId, friends);
        }
        return friends;
    }
}
