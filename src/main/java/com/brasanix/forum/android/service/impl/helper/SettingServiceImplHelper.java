/*
 * Reads the forum settings answer into one SettingModel: forum-wide flags first, then one
 * SettingModel per board, stored in the model's settingModelHash under its board_id. Each board
 * model holds a topic setting from getBoardSettingModel and a post setting from getAllowed. The
 * plugCheck flag is also written to SharedPreferencesDB while reading, so that store is updated
 * even when a later step fails.
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ClassficationTopModel;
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
        // Only an exactly empty message counts as success; any other message is returned on an
        // otherwise empty model.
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
            model.setMsgAllowPostImage(obj.optInt("msgAllowPostImage"));
            model.setPmAudioLimit(obj.optInt("pmAudioLimit"));
            model.setPlugCheck(obj.optInt("plugCheck"));
            // Stores the flag as soon as it is read, before the boards are parsed.
            SharedPreferencesDB.getInstance(context).setConfigOfPowerModelPlugCheck(model.getPlugCheck());
            model.setQqShow(obj.optInt("qqShow"));
            model.setWeiBoShow(obj.optInt("weiBoShow"));
            JSONArray boards = obj.optJSONArray("boards");
            for (int i = 0; boards != null && i < boards.length(); i++) {
                JSONObject board = boards.getJSONObject(i);
                SettingModel boardSetting = getBoardSettingModel(board.optJSONObject("topic"));
                boardSetting.setPostSettingModel(getAllowed(board.optJSONObject("post"),
                        new SettingModel()));
                // A repeated board_id replaces the earlier board entry.
                model.getSettingModelHash().put(board.optInt("board_id"), boardSetting);
            }
        } catch (Exception e) {
            // Values read before the failure, including boards already added, stay on the model
            // next to the error code.
            model.setErrorCode(formJsonRS("-1", context));
        }
        return model;
    }

    /**
     * A board's settings: its topic settings carry the classification types and the publish
     * entries.
     */
    private static SettingModel getBoardSettingModel(JSONObject topic) {
        // A board without a "topic" object still gets a topic setting, left at its defaults.
        SettingModel board = new SettingModel();
        SettingModel topicSetting = new SettingModel();
        if (topic != null) {
            getAllowed(topic, topicSetting);
            topicSetting.setIsOnlyTopicType(topic.optInt("isOnlyTopicType"));
            List<ClassficationTypeModel> types = new ArrayList<ClassficationTypeModel>();
            JSONArray typeArray = topic.optJSONArray("classificationType_list");
            for (int i = 0; typeArray != null && i < typeArray.length(); i++) {
                // A list entry that is not an object gives null here, so the next line throws and
                // the whole read ends in getSettingModel's catch.
                JSONObject obj = typeArray.optJSONObject(i);
                ClassficationTypeModel type = new ClassficationTypeModel();
                type.setClassficationTypeId(obj.optInt("classificationType_id"));
                type.setClassficationTypeName(obj.optString("classificationType_name"));
                types.add(type);
            }
            topicSetting.setClassficationTypeList(types);
            List<ClassficationTopModel> tops = new ArrayList<ClassficationTopModel>();
            JSONArray topArray = topic.optJSONArray("classificationTop_list");
            for (int i = 0; topArray != null && i < topArray.length(); i++) {
                JSONObject obj = topArray.optJSONObject(i);
                ClassficationTopModel top = new ClassficationTopModel();
                top.setClassficationTopId(obj.optInt("classificationTop_id"));
                top.setClassficationTopName(obj.optString("classificationTop_name"));
                top.setTitle(obj.optString("title"));
                top.setType(obj.optString("type"));
                top.setActionId(obj.optInt("actionId"));
                tops.add(top);
            }
            topicSetting.setClassficationTopList(tops);
        }
        board.setTopicSettingModel(topicSetting);
        return board;
    }

    /**
     * Whether topics or replies of the board may carry images and attachments.
     */
    private static SettingModel getAllowed(JSONObject obj, SettingModel model) {
        // The model is filled in place and returned; a null object leaves it unchanged.
        if (obj != null) {
            model.setAllowPostImage(obj.optInt("allowPostImage"));
            model.setAllowPostAttachment(obj.optInt("allowPostAttachment"));
        }
        return model;
    }
}
