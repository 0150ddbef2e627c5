package com.brasanix.forum.android.service;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The forum's users.
 */
public interface UserService {

    /**
     * The id of the logged-in user, 0 when nobody is logged in.
     */
    long getLoginUserId();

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
     * The account last logged in on this device, with its login name (email) and password; null
     * when none.
     */
    UserInfoModel getCurrUser();

    /**
     * The accounts logged in on this device, the latest first.
     */
    List<UserInfoModel> getAllUsers();

    /**
     * @param type "logout"
     */
    BaseModel logoutUser(String type);

    BaseModel updateUser(String nickname, String icon, int gender, String type);

    /**
     * Uploads the user's icon; picPath of the answer is its url on the server.
     */
    UploadPictureModel uploadIcon(String path, long userId);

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
}
