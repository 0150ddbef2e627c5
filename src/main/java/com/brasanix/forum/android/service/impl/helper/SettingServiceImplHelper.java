package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.SettingModel;

import org.json.JSONObject;

/**
 * Reads the forum's settings answer.
 */
public class SettingServiceImplHelper extends BaseJsonHelper {

    /**
     * The settings, or a model carrying the error message of a failed answer.
     */
    public static SettingModel getSettingModel(String json, Context context) {
        SettingModel model = new SettingModel();
        String message = formJsonRS(json, context);
        if (!"".equals(message)) {
            model.setErrorCode(message);
            return model;
        }
        try {
            JSONObject obj = new JSONObject(json);
            model.setRs(1);
            model.setAllowRegister(obj.optInt("allowRegister"));
            model.setRegisterUrl(obj.optString("registerUrl"));
            model.setAllowPostImage(obj.optInt("allowPostImage"));
            model.setAllowPostAttachment(obj.optInt("allowPostAttachment"));
            model.setAllowAt(obj.optInt("allowAt"));
            model.setPlugCheck(obj.optInt("plugCheck"));
            model.setQqShow(obj.optInt("qqShow"));
            model.setWeiBoShow(obj.optInt("weiBoShow"));
        } catch (Exception e) {
            model.setErrorCode(formJsonRS("-1", context));
        }
        return model;
    }
}
