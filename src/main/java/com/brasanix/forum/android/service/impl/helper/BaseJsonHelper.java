package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.base.activity.utils.MCForumErrorUtil;

import org.json.JSONObject;

/**
 * Reads the status every answer carries: "rs" is 1 when the call went through, else "errcode"
 * names the failure.
 */
public class BaseJsonHelper {

    public static final String RS = "rs";
    public static final String ERRCODE = "errcode";

    /**
     * "" for a successful answer, else the message for its error code; an empty answer counts as
     * a failed connection and one that is not JSON as a data error.
     */
    public static String formJsonRS(String json, Context context) {
        String code;
        if (json == null || json.trim().length() == 0) {
            code = "connection_fail";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt(RS) == 1) {
                    return "";
                }
                code = jsonObject.optString(ERRCODE, "-2");
            } catch (Exception e) {
                code = "-1";
            }
        }
        return MCForumErrorUtil.convertErrorCode(context, code);
    }
}
