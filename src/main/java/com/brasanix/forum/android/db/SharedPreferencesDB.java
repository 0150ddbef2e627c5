package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.forum.android.model.PayStateModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's small stored values: the logged-in user, the pay state and the user's switches.
 */
public class SharedPreferencesDB {

    private static final String PREFS_NAME = "mc_forum_prefs";

    private static final String SHORTCUT_FLAG = "shortcut_flag";
    private static final String PAY_STATE_LOADING_PAGE = "pay_state_loading_page";
    private static final String PAY_STATE_LOADING_PAGE_IMAGE = "pay_state_loading_page_image";
    private static final String PAY_STATE_IMG_URL = "pay_state_img_url";
    private static final String USER_ID = "user_id";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_SECRET = "access_secret";

    private static SharedPreferencesDB instance;

    private final SharedPreferences prefs;

    private final Context context;

    private SharedPreferencesDB(Context context) {
        // The application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesDB getInstance(Context context) {
        // Compared by identity: a different application context gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPreferencesDB(context);
        }
        return instance;
    }

    public int getShortcutFlag() {
        return prefs.getInt(SHORTCUT_FLAG, 0);
    }

    public void setShortcutFlag(int flag) {
        // commit writes to disk on the calling thread; every setter here does so.
        prefs.edit().putInt(SHORTCUT_FLAG, flag).commit();
    }

    /**
     * Whether the forum has paid for its own loading page; unpaid until the pay state says so.
     */
    public boolean getPayStateLoadingPage() {
        return prefs.getBoolean(PAY_STATE_LOADING_PAGE, false);
    }

    /**
     * The loading page images, comma separated.
     */
    public String getPayStateLoadingPageImage() {
        return prefs.getString(PAY_STATE_LOADING_PAGE_IMAGE, "");
    }

    public String getPayStateImgUrl() {
        return prefs.getString(PAY_STATE_IMG_URL, "");
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, "");
    }

    public String getAccessSecret() {
        return prefs.getString(ACCESS_SECRET, "");
    }

    /**
     * Forgets the logged-in user's access, which signs the user out.
     */
    public void removeUserAccess() {
        // Nickname and icon stay; removeUserInfo clears them as well.
        prefs.edit().remove(USER_ID).remove(ACCESS_TOKEN).remove(ACCESS_SECRET).commit();
    }

    /**
     * Keeps the pay state the server answered.
     */
    public void setPayState(PayStateModel model) {
        // A null string from the model removes its key, so its getter answers "" again.
        prefs.edit().putBoolean(PAY_STATE_LOADING_PAGE, model.isLoadingPage())
                .putString(PAY_STATE_LOADING_PAGE_IMAGE, model.getLoadingPageImage())
                .putString(PAY_STATE_IMG_URL, model.getImgUrl()).commit();
    }

    private static final String NICK_NAME = "nick_name";
    private static final String ICON_URL = "icon_url";
    private static final String FORUM_TYPE = "forum_type";

    /**
     * The logged-in user's id, 0 when nobody is logged in.
     */
    public long getUserId() {
        // 0 also after removeUserAccess or removeUserInfo.
        return prefs.getLong(USER_ID, 0);
    }

    /**
     * The time of the newest mention the heart beat saw for the user, and how many are unread.
     */
    public void setAtMeModel(long time, int count, long userId) {
        // Keys carry the user id, e.g. "at_me_time_42" for user 42, so each account keeps its own
        // time and count.
        prefs.edit().putLong("at_me_time_" + userId, time).putInt("at_me_count_" + userId, count)
                .commit();
    }

    public long getAtMeTime(long userId) {
        return prefs.getLong("at_me_time_" + userId, 0);
    }

    public int getAtMeCount(long userId) {
        return prefs.getInt("at_me_count_" + userId, 0);
    }

    /**
     * The time of the newest reply to the user's posts the heart beat saw, and how many are unread.
     */
    public void setReplyModel(long time, int count, long userId) {
        // Keyed per user as in setAtMeModel.
        prefs.edit().putLong("reply_time_" + userId, time).putInt("reply_count_" + userId, count)
                .commit();
    }

    public long getReplyTime(long userId) {
        return prefs.getLong("reply_time_" + userId, 0);
    }

    public int getReplyCount(long userId) {
        return prefs.getInt("reply_count_" + userId, 0);
    }

    /**
     * The interval of the private messages the server asks for, in milliseconds.
     */
    public void setPmPeriod(long pmPeriod) {
        prefs.edit().putLong("pm_period", pmPeriod).commit();
    }

    public String getPushMsgListJson() {
        return prefs.getString("push_msg_list_json", "");
    }

    public boolean getPicModeFlag() {
        // Picture mode is on until the user turns it off, like the notification and voice flags
        // below.
        return prefs.getBoolean("pic_mode_flag", true);
    }

    public String getdiscusVersion() {
        return prefs.getString("discus_version", "");
    }

    public boolean getReplyNotificationFlag() {
        return prefs.getBoolean("reply_notification_flag", true);
    }

    public boolean getMentionFriendNotificationFlag() {
        return prefs.getBoolean("mention_friend_notification_flag", true);
    }

    public boolean getMessageVoiceFlag() {
        return prefs.getBoolean("message_voice_flag", true);
    }

    /**
     * Keeps the access of the user now logged in.
     */
    public void saveUserAccess(long userId, String accessToken, String accessSecret) {
        // Nickname and icon are left as they were; their own setters keep them.
        prefs.edit().putLong(USER_ID, userId).putString(ACCESS_TOKEN, accessToken)
                .putString(ACCESS_SECRET, accessSecret).commit();
    }

    public String getNickName() {
        return prefs.getString(NICK_NAME, "");
    }

    public void setNickName(String nickName) {
        prefs.edit().putString(NICK_NAME, nickName).commit();
    }

    public String getIconUrl() {
        return prefs.getString(ICON_URL, "");
    }

    public void setIconUrl(String iconUrl) {
        prefs.edit().putString(ICON_URL, iconUrl).commit();
    }

    /**
     * The forum's kind, e.g. "phpwind", which shows credits instead of score.
     */
    public String getForumType() {
        return prefs.getString(FORUM_TYPE, "");
    }

    /**
     * Forgets the logged-in user: the access, nickname and icon.
     */
    public void removeUserInfo() {
        prefs.edit().remove(USER_ID).remove(ACCESS_TOKEN).remove(ACCESS_SECRET).remove(NICK_NAME)
                .remove(ICON_URL).commit();
    }

    public void setReplyNotificationFlag(boolean flag) {
        prefs.edit().putBoolean("reply_notification_flag", flag).commit();
    }

    public void setMentionFriendNotificationFlag(boolean flag) {
        prefs.edit().putBoolean("mention_friend_notification_flag", flag).commit();
    }

    public void setMessageVoiceFlag(boolean flag) {
        prefs.edit().putBoolean("message_voice_flag", flag).commit();
    }

    public void setPicModeFlag(boolean flag) {
        prefs.edit().putBoolean("pic_mode_flag", flag).commit();
    }

    /**
     * Whether the user lets the app use the location (nearby topics and users); on until the user
     * turns it off.
     */
    public boolean getColseLocationFlag(long userId) {
        // The key carries the user id, so each account on the device keeps its own choice.
        return prefs.getBoolean("close_location_flag_" + userId, true);
    }

    public void setColseLocationFlag(boolean flag, long userId) {
        prefs.edit().putBoolean("close_location_flag_" + userId, flag).commit();
    }

    /**
     * Whether the user hides from users nearby; off until the user turns it on.
     */
    public boolean getHideLocationFlag(long userId) {
        return prefs.getBoolean("hide_location_flag_" + userId, false);
    }

    public void setHideLocationFlag(boolean flag, long userId) {
        prefs.edit().putBoolean("hide_location_flag_" + userId, flag).commit();
    }

    public void setPushMsgListJson(String json) {
        prefs.edit().putString("push_msg_list_json", json).commit();
    }

    /**
     * The forum's key, the one the requests carry (string resource mc_forum_key).
     */
    public String getForumKey() {
        // Not stored here; each call makes a new ForumServiceImpl to read it.
        return new ForumServiceImpl().getForumKey(context);
    }

    /**
     * The forum's id on the server, 0 while it is not known.
     */
    public long getForumId() {
        return prefs.getLong("forum_id", 0);
    }

    /**
     * The channel the app was published through, 0 while it is not known.
     */
    public long getChannelId() {
        return prefs.getLong("channel_id", 0);
    }

    private static final String LOGIN_USERS = "login_users";

    /**
     * Keeps an account that logged in on this device, by its login name (a later login of the
     * same name replaces it); the latest comes first.
     */
    public void saveLoginUser(long userId, String name, String password) {
        // The new entry goes first, then the older ones of other names in their order.
        JSONArray kept = new JSONArray();
        try {
            kept.put(new JSONObject().put("uid", userId).put("name", name).put("pwd", password));
            JSONArray old = getLoginUsersJson();
            for (int i = 0; i < old.length(); i++) {
                // Names match exactly, case included; name must not be null.
                if (!name.equals(old.getJSONObject(i).optString("name"))) {
                    kept.put(old.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // On a JSON failure nothing is written and the kept list stays.
            return;
        }
        prefs.edit().putString(LOGIN_USERS, kept.toString()).commit();
    }

    /**
     * The accounts that logged in on this device, the latest first: each with "uid", "name" and
     * "pwd".
     */
    public JSONArray getLoginUsersJson() {
        try {
            // No list kept reads as "[]"; text that does not parse gives an empty array.
            return new JSONArray(prefs.getString(LOGIN_USERS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Whether the forum has the sign-in plugin (1) or not (0), as its settings last said; the
     * publish menu shows its sign button by it.
     */
    public int getConfigOfPowerModelPlugCheck() {
        // 0 until the settings have been kept once.
        return prefs.getInt("plug_check", 0);
    }

    public void setConfigOfPowerModelPlugCheck(int plugCheck) {
        prefs.edit().putInt("plug_check", plugCheck).commit();
    }
}
