/*
 * Connects the message screens to the server requesters and to the HeartDBUtil singleton, the
 * device store of conversations. Server answers that fail to parse become models carrying the
 * error code from formJsonRS. getMessageInfoList builds a request with createJson, fetches with
 * getHeartMsgModel and saves each conversation before reading the database, so the list it returns
 * comes from the device. sendMessage posts a message, then records the result through
 * saveMessageToDB whether it succeeded or failed. Pushes taken from PushClient are written into
 * SharedPreferencesDB as a JSON list.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.api.MessageRestfulApiRequester;
import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.HeartMsgServiceImplHelper;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.imsdk.PushClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context only.
 */
public class HeartMsgServiceImpl implements HeartMsgService {

    private Context context;

    public HeartMsgServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public HeartModel getHeartModel() {
        String json = MessageRestfulApiRequester.getHeart(context);
        HeartModel model = HeartMsgServiceImplHelper.getHeartModel(json);
        if (model == null) {
            model = new HeartModel();
            // A null parse means a failed answer. The blank model carries only the error code, so
            // callers check that before reading counts.
            model.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
        }
        return model;
    }

    /**
     * The pushes the push service hands over for the user; when there are any, they are kept as
     * the push list the heart beat's notification shows.
     */
    public List<HeartPushModel> getIMSDKHeart(long userId) {
        List<HeartPushModel> pushes = new ArrayList<HeartPushModel>();
        JSONArray list = new JSONArray();
        try {
            for (PushClient.Push push : PushClient.take(userId)) {
                // Each push becomes an object with title and push_desc inside a {"list": [...]}
                // wrapper.
                list.put(new JSONObject().put("title", push.title).put("push_desc", push.desc));
                // The returned models are blank, one per push. Callers can use the count, but the
                // titles reach only the saved JSON.
                pushes.add(new HeartPushModel());
            }
            // With no pushes, the saved list is left as it was rather than replaced by an empty
            // one.
            if (!pushes.isEmpty()) {
                SharedPreferencesDB.getInstance(context).setPushMsgListJson(
                        new JSONObject().put("list", list).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushes;
    }

    public boolean createTable(long fromUid, long userId) {
        return HeartDBUtil.getInstance(context).createTable(fromUid, userId);
    }

    public long getMsgListTime(long fromUid, long userId) {
        return HeartDBUtil.getInstance(context).getMsgListTime(fromUid, userId);
    }

    public int getCacheCountBy2Id(long fromUid, long userId) {
        return HeartDBUtil.getInstance(context).getCacheCountBy2Id(fromUid, userId);
    }

    public String createJson(List<HeartInfoModel> infos, boolean isPushHeart) {
        return HeartMsgServiceImplHelper.createJson(infos, isPushHeart);
    }

    public HeartModel getHeartMsgModel(String json) {
        // The request text usually comes from createJson. The raw answer goes straight to the
        // helper, so a null comes back from there.
        return HeartMsgServiceImplHelper.getHeartMsgModel(
                MessageRestfulApiRequester.getPMList(context, json));
    }

    public boolean saveMessageInfo(long userId, HeartMsgUserModel userModel) {
        return HeartDBUtil.getInstance(context).saveMessageInfo(userId, userModel, true);
    }

    public int getMsgListCount(long fromUid, long userId) {
        return HeartDBUtil.getInstance(context).getMsgListCount(fromUid, userId);
    }

    public int getTotalCount(long userId) {
        return HeartDBUtil.getInstance(context).getTotalCount(userId);
    }

    public List<HeartMsgUserModel> getMsgSessionList(int page, int pageSize) {
        String json = MessageRestfulApiRequester.getPMSessionList(context, page, pageSize);
        List<HeartMsgUserModel> list = HeartMsgServiceImplHelper.getMsgSessionList(json);
        if (list == null) {
            list = new ArrayList<HeartMsgUserModel>();
            HeartMsgUserModel model = new HeartMsgUserModel();
            model.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
            list.add(model);
        }
        return list;
    }

    public List<HeartMsgModel> getMessageInfoList(long chatUserId, long userId, long plid,
            long pmid, long time, int length, int type) {
        HeartDBUtil heartDBUtil = HeartDBUtil.getInstance(context);
        // Fetching happens only for the newest page (time 0) or for everything after time (type
        // 2). Type 1 with a non-zero time, the older messages, reads the device alone.
        if (time == 0 || type == 2) {
            HeartInfoModel info = new HeartInfoModel();
            info.setFromUid(chatUserId);
            info.setPlid(plid);
            info.setPmid(pmid);
            // The start time is the one the database reports for this chat pair, and the server's
            // reply is capped at length messages.
            info.setStartTime(heartDBUtil.getMsgListTime(chatUserId, userId));
            info.setPmLimit(length);
            List<HeartInfoModel> infos = new ArrayList<HeartInfoModel>();
            infos.add(info);
            HeartModel model = getHeartMsgModel(createJson(infos, false));
            // A null model or list skips saving, and the kept messages are still returned.
            if (model != null && model.getPmList() != null) {
                for (HeartMsgUserModel userModel : model.getPmList()) {
                    heartDBUtil.saveMessageInfo(userId, userModel, true);
                }
            }
        }
        // Runs even when fetching failed, so a network error yields whatever the device already
        // holds.
        return heartDBUtil.getMessageList(chatUserId, userId, time, length, type);
    }

    public boolean saveMessageToDB(HeartMsgModel msgModel, long chatUserId, long userId,
            String tempHash) {
        return HeartDBUtil.getInstance(context).saveSendMessage(msgModel, chatUserId, userId,
                tempHash);
    }

    public HeartMsgModel sendMessage(HeartMsgModel msgModel, long chatUserId, long userId,
            String tempHash) {
        String json = PeopleRestfulApiRequester.sendMessage(context, chatUserId,
                msgModel.getType(), msgModel.getContent());
        String message = BaseJsonHelper.formJsonRS(json, context);
        // An empty result from formJsonRS means the send succeeded.
        if ("".equals(message)) {
            try {
                // optLong gives 0 when the answer lacks pmid or plid. A parse error is printed and
                // the message is still marked sent.
                msgModel.setPmid(new JSONObject(json).optLong("pmid"));
                msgModel.setPlid(new JSONObject(json).optLong("plid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            msgModel.setStatus(MCConstant.SEND_MESSAGE_SUCC);
        } else {
            // The error text is kept on the message itself, so the caller shows it from the
            // returned model.
            msgModel.setErrorCode(message);
            msgModel.setStatus(MCConstant.SEND_MESSAGE_FAIL);
        }
        // Saved in both branches. tempHash lets the database update the pending copy kept before
        // sending instead of adding a second row.
        saveMessageToDB(msgModel, chatUserId, userId, tempHash);
        return msgModel;
    }
}
