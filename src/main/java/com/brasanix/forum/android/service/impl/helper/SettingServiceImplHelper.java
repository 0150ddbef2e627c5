package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.SettingModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
            // each board's classification types and what its topics and replies may carry
            JSONArray boards = obj.optJSONArray("boards");
            for (int i = 0; boards != null && i < boards.length(); i++) {
                JSONObject board = boards.getJSONObject(i);
                List<ClassficationTypeModel> types = new ArrayList<ClassficationTypeModel>();
                JSONArray array = board.getJSONArray("types");
                for (int j = 0; j < array.length(); j++) {
                    ClassficationTypeModel type = new ClassficationTypeModel();
                    type.setClassficationTypeId(array.getJSONObject(j).optInt("id"));
                    type.setClassficationTypeName(array.getJSONObject(j).optString("name"));
                    types.add(type);
                }
                SettingModel boardSetting = new SettingModel();
                boardSetting.setClassficationTypeList(types);
                boardSetting.setTopicSettingModel(getAllowed(board.getJSONObject("topic")));
                boardSetting.setPostSettingModel(getAllowed(board.getJSONObject("post")));
                model.getSettingModelHash().put(board.optInt("board_id"), boardSetting);
            }
        } catch (Exception e) {
            model.setErrorCode(formJsonRS("-1", context));
        }
        return model;
    }

    private static SettingModel getAllowed(JSONObject obj) {
        SettingModel model = new SettingModel();
        model.setAllowPostImage(obj.optInt("allowPostImage"));
        model.setAllowPostAttachment(obj.optInt("allowPostAttachment"));
        return model;
    }
}
