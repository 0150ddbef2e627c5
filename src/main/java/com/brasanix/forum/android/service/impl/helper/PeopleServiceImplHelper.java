/*
 * Turns the people answers into user, photo and upload models, all BaseModel subtypes. fillBase is
 * the shared status step: it runs the BaseJsonHelper check and stamps rs and the error message on
 * any model, so every reader here returns a model or a list instead of null. List readers signal
 * failure with a one-item list holding the failed model, and fall back to fillBase on "{}" when
 * the answer passes the check but cannot be read.
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers of the people requests.
 */
public class PeopleServiceImplHelper extends BaseJsonHelper {

    /**
     * rs and, for a failed call, the message of its error.
     */
    public static <T extends BaseModel> T fillBase(T model, String json, Context context) {
        // An empty message means success, so rs is 1 only for an empty message, and the error code
        // is left untouched on success.
        String message = formJsonRS(json, context);
        model.setRs("".equals(message) ? 1 : 0);
        if (!"".equals(message)) {
            model.setErrorCode(message);
        }
        return model;
    }

    public static BaseModel getBaseModel(String json, Context context) {
        return fillBase(new BaseModel(), json, context);
    }

    private static UserInfoModel readUser(JSONObject obj) {
        UserInfoModel user = new UserInfoModel();
        user.setUserId(obj.optLong("uid"));
        user.setNickname(obj.optString("name"));
        user.setIcon(obj.optString("icon"));
        user.setGender(obj.optInt("gender"));
        user.setIsFollow(obj.optInt("is_follow"));
        user.setBlackStatus(obj.optInt("is_black"));
        user.setStatus(obj.optInt("status"));
        return user;
    }

    /**
     * Fields are read only after the status check passes; the status is checked again through
     * fillBase on return.
     */
    public static UserInfoModel getUserInfo(String json, Context context) {
        UserInfoModel user = new UserInfoModel();
        try {
            if ("".equals(formJsonRS(json, context))) {
                JSONObject obj = new JSONObject(json);
                user = readUser(obj);
                user.setEmail(obj.optString("email"));
                user.setCredits(obj.optInt("credits"));
                user.setScore(obj.optInt("score"));
                user.setLevelName(obj.optString("level_name"));
                List<UserInfoModel> repeatList = new ArrayList<UserInfoModel>();
                JSONArray array = obj.optJSONArray("repeatList");
                for (int i = 0; array != null && i < array.length(); i++) {
                    repeatList.add(readUser(array.getJSONObject(i)));
                }
                user.setRepeatList(repeatList);
            }
        } catch (Exception e) {
            // An answer that passed the check but throws while being read is replaced by an empty
            // string, so fillBase reports rs 0 with the message for connection_fail; fields read
            // before the throw stay on the model.
            json = "";
        }
        return fillBase(user, json, context);
    }

    /**
     * The users of a list; a failed call gives one model carrying the error.
     */
    public static List<UserInfoModel> getUserList(String json, Context context) {
        List<UserInfoModel> list = new ArrayList<UserInfoModel>();
        // A throwaway model runs the status check; on failure it becomes the list's only item.
        UserInfoModel failed = fillBase(new UserInfoModel(), json, context);
        if (failed.getRs() != 1) {
            list.add(failed);
            return list;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                UserInfoModel user = readUser(array.getJSONObject(i));
                user.setRs(1);
                list.add(user);
            }
        } catch (Exception e) {
            list.clear();
            // Parsing "{}" gives rs 0 with no errcode, so the single item carries the message for
            // code -2.
            list.add(fillBase(new UserInfoModel(), "{}", context));
        }
        return list;
    }

    public static UploadPictureModel getUploadModel(String json, Context context) {
        UploadPictureModel model = fillBase(new UploadPictureModel(), json, context);
        if (model.getRs() == 1) {
            try {
                model.setPicPath(new JSONObject(json).optString("pic_path"));
            } catch (Exception e) {
                // A successful status whose JSON cannot be read again flips rs to 0.
                model.setRs(0);
            }
        }
        return model;
    }

    /**
     * The first photo carries the page's error, has_next and last update time; a failed call
     * gives one model carrying the error.
     */
    public static List<PhotoModel> getPhotoList(String json, Context context) {
        List<PhotoModel> list = new ArrayList<PhotoModel>();
        PhotoModel failed = fillBase(new PhotoModel(), json, context);
        if (failed.getRs() != 1) {
            list.add(failed);
            return list;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PhotoModel photo = new PhotoModel();
                photo.setRs(1);
                photo.setAlbumId(item.optInt("album_id"));
                photo.setTitle(item.optString("title"));
                photo.setThumbnailUrl(item.optString("thumb_url"));
                photo.setOriginalUrl(item.optString("original_url"));
                photo.setHitCount(item.optInt("hits"));
                photo.setReplieCount(item.optInt("replies"));
                photo.setCreateDate(item.optLong("create_date"));
                list.add(photo);
            }
            // The page-level has_next and the read time go on the first photo only; a successful
            // empty page returns an empty list with neither.
            if (!list.isEmpty()) {
                list.get(0).setHas_next(obj.optInt("has_next"));
                list.get(0).setLastUpdateTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            list.clear();
            // As in getUserList, "{}" makes the single item fail with the message for -2.
            list.add(fillBase(new PhotoModel(), "{}", context));
        }
        return list;
    }
}
