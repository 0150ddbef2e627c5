package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UserInfoModel;

import org.json.JSONObject;

/**
 * Reads the answers of the account requests.
 */
public class UserServiceImplHelper extends BaseJsonHelper {

    /**
     * Sets rs, and the error message of a failed answer.
     */
    public static <T extends BaseModel> T fillBase(T model, String json, Context context) {
        String message = formJsonRS(json, context);
        // rs is 1 only for an empty message. The error code is set only on failure.
        model.setRs("".equals(message) ? 1 : 0);
        if (!"".equals(message)) {
            model.setErrorCode(message);
        }
        return model;
    }

    /**
     * The user a login, a registration or a third-party answer names: "uid", "name" (nickname),
     * "avatar", "token" and "secret"; a third-party account still to register has "register" 1
     * and the profile the platform gave ("email", "gender", "base_url" + "avatar").
     */
    public static UserInfoModel getUserInfo(String json, Context context) {
        UserInfoModel user = fillBase(new UserInfoModel(), json, context);
        // The user fields are read only from a successful answer.
        if (user.getRs() == 1) {
            try {
                JSONObject obj = new JSONObject(json);
                user.setUserId(obj.optLong("uid"));
                user.setNickname(obj.optString("name"));
                user.setIcon(obj.optString("avatar"));
                // The avatar and its base url are kept apart. For a third-party profile, the
                // picture is base_url followed by avatar.
                user.setBaseUrl(obj.optString("base_url"));
                user.setEmail(obj.optString("email"));
                user.setGender(obj.optInt("gender"));
                // Only register 1 marks an account that still has to register.
                user.setRegister(obj.optInt("register") == 1);
                user.setToken(obj.optString("token"));
                user.setSecret(obj.optString("secret"));
            } catch (Exception e) {
                // On a parse failure rs becomes 0, and fields read before the failure stay set.
                user.setRs(0);
                user.setErrorCode(formJsonRS("-1", context));
            }
        }
        return user;
    }
}
