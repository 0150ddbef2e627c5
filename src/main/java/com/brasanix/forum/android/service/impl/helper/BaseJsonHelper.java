package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.BaseModel;

import org.json.JSONObject;

/**
 * Reads the status every answer carries: "rs" is 1 when the call went through, else "errcode"
 * names the failure.
 */
public class BaseJsonHelper {

    public static final String RS = "rs";
    public static final String ERRCODE = "errcode";

    /**
     * "" for a successful answer, else the message for its error code (see formJsonCode).
     */
    public static String formJsonRS(String json, Context context) {
        // Callers treat "" as success, so the message for the code "" must stay "".
        return MCForumErrorUtil.convertErrorCode(context, formJsonCode(json));
    }

    /**
     * "" for a successful answer, else its error code; an empty answer counts as a failed
     * connection and one that is not JSON as a data error.
     */
    public static String formJsonCode(String json) {
        if (json == null || json.trim().length() == 0) {
            return "connection_fail";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // rs missing or not 1 is a failure. "-2" marks a failure that carries no errcode.
            return jsonObject.optInt(RS) == 1 ? "" : jsonObject.optString(ERRCODE, "-2");
        } catch (Exception e) {
            // "-1" marks text that is not a JSON object.
            return "-1";
        }
    }

    /**
     * The outcome of a publish or reply: rs 1 and an empty error code when it went through, else
     * rs 0 and the message of the failure.
     */
    public static BaseModel errorModelToPublishAndReply(Context context, String json) {
        BaseModel model = new BaseModel();
        String error = formJsonRS(json, context);
        // Only an empty message gives rs 1. The message is stored either way.
        model.setRs(error.length() == 0 ? 1 : 0);
        model.setErrorCode(error);
        return model;
    }
}
