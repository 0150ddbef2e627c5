/*
 * Handles account operations: reading and changing profiles and friend lists on the server,
 * logging in, registering, switching accounts and third-party sign-in. The logged-in identity is
 * kept in SharedPreferencesDB, and a stored user id above zero counts as logged in. Successful
 * logins store the token, secret, nickname and icon through keepAccess. Name-and-password logins
 * and registrations also pass the name and password to saveLoginUser, and getAllUsers reads the
 * kept login list back. Success is recognised by getRs() returning 1.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.api.HomeRestfulApiRequester;
import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.helper.HomeServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.PeopleServiceImplHelper;

import org.json.JSONObject;

import java.util.List;
import com.brasanix.forum.android.api.UserRestfulApiRequester;
import com.brasanix.forum.android.service.impl.helper.UserServiceImplHelper;
import org.json.JSONArray;
import java.util.ArrayList;

public class UserServiceImpl implements UserService {

    private Context context;

    public UserServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The id stored at the last successful login; 0 or below means no one is logged in.
     */
    public long getLoginUserId() {
        return SharedPreferencesDB.getInstance(context).getUserId();
    }

    public boolean isLogin() {
        return getLoginUserId() > 0;
    }

    public UserInfoModel getUserInfo(long userId) {
        String json = PeopleRestfulApiRequester.getUserInfo(context, userId);
        return PeopleServiceImplHelper.getUserInfo(json, context);
    }

    /**
     * Always asks the server, for whatever id is currently stored.
     */
    public UserInfoModel getUser() {
        return getUserInfo(getLoginUserId());
    }

    public BaseModel manageUser(long userId, String type) {
        String json = PeopleRestfulApiRequester.manageUser(context, userId, type);
        return PeopleServiceImplHelper.getBaseModel(json, context);
    }

    public BaseModel updateUser(String nickname, String icon, int gender, String type) {
        String json = PeopleRestfulApiRequester.updateUser(context, nickname, icon, gender, type);
        return PeopleServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * Sends the image file at path as the new icon.
     */
    public UploadPictureModel uploadIcon(String path, long userId) {
        String json = PeopleRestfulApiRequester.uploadIcon(context, path);
        return PeopleServiceImplHelper.getUploadModel(json, context);
    }

    /**
     * On success the switched-to account becomes the logged-in user.
     */
    public UserInfoModel switchUser(String name) {
        String json = PeopleRestfulApiRequester.switchUser(context, name);
        UserInfoModel user = PeopleServiceImplHelper.fillBase(new UserInfoModel(), json, context);
        // Only on success are uid, name, token and secret read directly from the answer and
        // stored.
        if (user.getRs() == 1) {
            try {
                JSONObject obj = new JSONObject(json);
                user.setUserId(obj.optLong("uid"));
                user.setNickname(obj.optString("name"));
                SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
                db.saveUserAccess(user.getUserId(),
                        obj.optString("token"), obj.optString("secret"));
                db.setNickName(user.getNickname());
                // Stores whatever icon fillBase left on the model.
                db.setIconUrl(user.getIcon());
            } catch (Exception e) {
                // An answer that cannot be parsed as JSON gives null instead of the user.
                return null;
            }
        }
        return user;
    }

    public BaseModel logoutUser(String type) {
        String json = PeopleRestfulApiRequester.logout(context, type);
        return PeopleServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * friendType, page and pageSize are passed to the server unchanged.
     */
    public List<UserInfoModel> getUserFriendList(long userId, int friendType, int page,
            int pageSize) {
        String json = PeopleRestfulApiRequester.getUserList(context, userId, friendType, page,
                pageSize);
        return PeopleServiceImplHelper.getUserList(json, context);
    }

    public BaseModel updatePassword(String oldPassword, String newPassword) {
        String json = HomeRestfulApiRequester.updatePassword(context, oldPassword, newPassword,
                MCConstant.UPDATE_PASSAORD_TYPE);
        return PeopleServiceImplHelper.getBaseModel(json, context);
    }

    /**
     * Any exception yields the string "{}".
     */
    public String createLocationJson(int location) {
        try {
            return new JSONObject().put("location", location).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Returns the error code the helper reads from the server answer.
     */
    public String locationSetting(String locationJson) {
        return HomeServiceImplHelper.getErrorCode(
                HomeRestfulApiRequester.locationSetting(context, locationJson));
    }

    public List<UserInfoModel> getSurroundUserList(double longitude, double latitude, int radius,
            int page, int pageSize) {
        String json = HomeRestfulApiRequester.getSurroundUsers(context, longitude, latitude, radius,
                page, pageSize);
        return HomeServiceImplHelper.getSurroundUserList(json, context);
    }

    /**
     * keepLogin stores the access first; the name and password are added to the kept login list
     * only when rs is 1.
     */
    public UserInfoModel loginUser(String name, String password, String type) {
        String json = UserRestfulApiRequester.login(context, name, password, type);
        UserInfoModel user = keepLogin(json);
        if (user.getRs() == 1) {
            SharedPreferencesDB.getInstance(context).saveLoginUser(user.getUserId(), name,
                    password);
        }
        return user;
    }

    /**
     * Registration is treated like a login: on success the new account is stored and kept in the
     * login list.
     */
    public UserInfoModel regUser(String name, String password, String email) {
        String json = UserRestfulApiRequester.register(context, name, password, email);
        UserInfoModel user = keepLogin(json);
        if (user.getRs() == 1) {
            SharedPreferencesDB.getInstance(context).saveLoginUser(user.getUserId(), name,
                    password);
        }
        return user;
    }

    /**
     * Searches the kept login list for the stored id. Returns null when no one is logged in (id 0)
     * or the id is not in the list. For example, stored id 12 and a list entry with uid 12 return
     * that entry.
     */
    public UserInfoModel getCurrUser() {
        long userId = SharedPreferencesDB.getInstance(context).getUserId();
        for (UserInfoModel user : getAllUsers()) {
            if (userId != 0 && user.getUserId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Each kept entry's "name" is placed in the email field and "pwd" in the pwd field; no server
     * call is made.
     */
    public List<UserInfoModel> getAllUsers() {
        List<UserInfoModel> users = new ArrayList<UserInfoModel>();
        JSONArray kept = SharedPreferencesDB.getInstance(context).getLoginUsersJson();
        for (int i = 0; i < kept.length(); i++) {
            JSONObject obj = kept.optJSONObject(i);
            UserInfoModel user = new UserInfoModel();
            user.setUserId(obj.optLong("uid"));
            user.setEmail(obj.optString("name"));
            user.setPwd(obj.optString("pwd"));
            users.add(user);
        }
        return users;
    }

    /**
     * On success, when the helper reports isRegister, the open id, token and platform id are put
     * on the model so that saveWebRegisteUser can read them back. Otherwise the access is kept at
     * once, as after a login.
     */
    public UserInfoModel parseOpenplatformUserInfoModel(String openId, long platformId,
            String oauthToken) {
        String json = UserRestfulApiRequester.getPlatformUser(context, openId, platformId,
                oauthToken);
        UserInfoModel user = UserServiceImplHelper.getUserInfo(json, context);
        if (user.getRs() == 1) {
            if (user.isRegister()) {
                user.setOpenId(openId);
                user.setAutoToken(oauthToken);
                user.setPlatformId(platformId);
            } else {
                keepAccess(user);
            }
        }
        return user;
    }

    /**
     * Reads the open id and token that the open-platform call set on userInfo. The name and
     * password are not added to the login list.
     */
    public UserInfoModel saveWebRegisteUser(String nickname, UserInfoModel userInfo,
            long platformId) {
        String json = UserRestfulApiRequester.savePlatformUser(context, nickname,
                userInfo.getEmail(), userInfo.getGender(), userInfo.getIcon(),
                userInfo.getOpenId(), userInfo.getAutoToken(), platformId);
        return keepLogin(json);
    }

    /**
     * Reads a login answer and, when it went through, keeps the user's access, nickname and icon.
     */
    private UserInfoModel keepLogin(String json) {
        UserInfoModel user = UserServiceImplHelper.getUserInfo(json, context);
        if (user.getRs() == 1) {
            keepAccess(user);
        }
        return user;
    }

    /**
     * Shared by every login path so that all of them store the same four values.
     */
    private void keepAccess(UserInfoModel user) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        db.saveUserAccess(user.getUserId(), user.getToken(), user.getSecret());
        db.setNickName(user.getNickname());
        db.setIconUrl(user.getIcon());
    }

    /**
     * Read from local preferences, as last set by a login or account switch.
     */
    public String getNickname() {
        return SharedPreferencesDB.getInstance(context).getNickName();
    }
}
