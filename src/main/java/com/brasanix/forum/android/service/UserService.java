package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public interface UserService {

    /**
     * The logged-in user's id, 0 when nobody is logged in.
     */
    long getLoginUserId();

    /**
     * Whether a user is logged in on this device.
     */
    boolean isLogin();

    /**
     * The profile of any user, by id.
     */
    UserInfoModel getUserInfo(long userId);

    /**
     * The logged-in user's own profile.
     */
    UserInfoModel getUser();

    /**
     * type is follow, unfollow, black or delblack.
     */
    BaseModel manageUser(long userId, String type);

    BaseModel updateUser(String nickname, String icon, int gender, String type);

    /**
     * Uploads the picture at path as the user's icon.
     */
    UploadPictureModel uploadIcon(String path, long userId);

    /**
     * Makes the kept account with this name the logged-in one.
     */
    UserInfoModel switchUser(String name);

    BaseModel logoutUser(String type);

    /**
     * friendType 1 lists the user's fans, 2 whom the user follows, any other recommended users.
     */
    List<UserInfoModel> getUserFriendList(long userId, int friendType, int page, int pageSize);

    /**
     * Changes the logged-in user's password; the model carries the error when it fails.
     */
    BaseModel updatePassword(String oldPassword, String newPassword);

    /**
     * The location setting sent to the server: location 1 lets users nearby see the user, 0 hides
     * the user from them.
     */
    String createLocationJson(int location);

    /**
     * Sends the setting; null when it is saved, else the error code.
     */
    String locationSetting(String locationJson);

    /**
     * The users near the point, nearest first, with their distance in meters.
     */
    List<UserInfoModel> getSurroundUserList(double longitude, double latitude, int radius,
            int page, int pageSize);

    /**
     * Logs in; on success the user's access is kept and the account is remembered on this device.
     *
     * @param type "login"
     */
    UserInfoModel loginUser(String name, String password, String type);

    /**
     * Registers and logs in the new user.
     */
    UserInfoModel regUser(String name, String password, String email);

    /**
     * The kept account of the logged-in user, with its login name (email) and password; null
     * when nobody is logged in.
     */
    UserInfoModel getCurrUser();

    /**
     * The accounts logged in on this device, the latest first.
     */
    List<UserInfoModel> getAllUsers();

    /**
     * Which forum user the authorized third-party account is: logged in when it has one, else
     * marked to register with the profile the platform gave.
     */
    UserInfoModel parseOpenplatformUserInfoModel(String openId, long platformId,
            String oauthToken);

    /**
     * Registers the third-party account with the profile in userInfo and logs it in.
     */
    UserInfoModel saveWebRegisteUser(String nickname, UserInfoModel userInfo, long platformId);

    /**
     * The logged-in user's nickname as kept on the device.
     */
    String getNickname();
}
