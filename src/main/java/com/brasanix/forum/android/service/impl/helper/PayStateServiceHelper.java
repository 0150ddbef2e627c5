/*
 * Turns the pay state answer into a PayStateModel: rs is stored whatever its value, the loading
 * page flag, image and url are read only when rs is 1, and an unreadable answer returns the model
 * with its defaults.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.PayStateModel;

import org.json.JSONObject;

/**
 * Reads the pay state answer; a failed or unreadable answer counts as unpaid.
 */
public class PayStateServiceHelper extends BaseJsonHelper {

    public static PayStateModel controll(String json) {
        PayStateModel model = new PayStateModel();
        try {
            JSONObject jsonObject = new JSONObject(json);
            model.setRs(jsonObject.optInt(RS));
            if (model.getRs() == 1) {
                model.setLoadingPage(jsonObject.optBoolean("loadingpage"));
                model.setLoadingPageImage(jsonObject.optString("loadingpage_image"));
                model.setImgUrl(jsonObject.optString("img_url"));
            }
        } catch (Exception e) {
            // no answer: unpaid
        }
        return model;
    }
}
