package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.MessageRestfulApiRequester;
import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.HeartMsgServiceImplHelper;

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
            model.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
        }
        return model;
    }

    /**
     * The IM push service is not part of this build, so no pushes come through it.
     */
    public List<HeartPushModel> getIMSDKHeart(long userId) {
        return new ArrayList<HeartPushModel>();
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
}
