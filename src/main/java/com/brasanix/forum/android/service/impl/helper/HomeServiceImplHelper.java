package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.UserInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the answers of the settings and discover requests.
 */
public class HomeServiceImplHelper extends BaseJsonHelper {

    /**
     * The error code of a failed answer ("connection_fail" when there is none), null on success.
     */
    public static String getErrorCode(String json) {
        // Unlike formJsonCode, success gives null here, not "".
        if (json == null || json.trim().length() == 0) {
            return "connection_fail";
        }
        try {
            JSONObject obj = new JSONObject(json);
            return obj.optInt(RS) == 1 ? null : obj.optString(ERRCODE, "-2");
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * The users of a list with where they are and how far (meters); a failed call gives one model
     * carrying the error.
     */
    public static List<UserInfoModel> getSurroundUserList(String json, Context context) {
        List<UserInfoModel> list = PeopleServiceImplHelper.getUserList(json, context);
        // A single model with rs other than 1 is getUserList's error item, returned unchanged.
        if (list.size() == 1 && list.get(0).getRs() != 1) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("list");
            // Entries are paired by index and the loop stops at the shorter list. A missing
            // distance reads as -1.
            for (int i = 0; i < array.length() && i < list.size(); i++) {
                list.get(i).setDistance(array.getJSONObject(i).optInt("distance", -1));
                list.get(i).setLocation(array.getJSONObject(i).optString("location"));
            }
        } catch (Exception e) {
            // A failure here keeps the users and leaves the remaining distances and locations
            // unset.
            e.printStackTrace();
        }
        return list;
    }
}
