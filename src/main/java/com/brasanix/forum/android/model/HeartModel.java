/*
 * Gathers one heart-beat answer as get/set pairs. It holds a time and a period, the mention and
 * reply states as HeartInfoModel, and a list of per-conversation states. When messages come with
 * the answer, it also holds the user and a list of conversations as HeartMsgUserModel.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * An answer of the heart beat: notice counts, new messages and the next interval.
 */
public class HeartModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long heartTime;
    /**
     * Kept as given. Nothing here turns it into a delay or checks it for 0 or a negative value.
     */
    private long pmPeriod;
    private HeartInfoModel atMeInfo;
    private HeartInfoModel replyInfo;
    /**
     * The lists are stored and handed back as the same objects and stay null until set, so callers
     * must check for null before walking them.
     */
    private List<HeartInfoModel> pmInfos;
    /**
     * The logged-in user, in an answer with messages.
     */
    private HeartMsgUserModel userModel;
    private List<HeartMsgUserModel> pmList;

    public long getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(long heartTime) {
        this.heartTime = heartTime;
    }

    public long getPmPeriod() {
        return pmPeriod;
    }

    public void setPmPeriod(long pmPeriod) {
        this.pmPeriod = pmPeriod;
    }

    public HeartInfoModel getAtMeInfo() {
        return atMeInfo;
    }

    public void setAtMeInfo(HeartInfoModel atMeInfo) {
        this.atMeInfo = atMeInfo;
    }

    public HeartInfoModel getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(HeartInfoModel replyInfo) {
        this.replyInfo = replyInfo;
    }

    public List<HeartInfoModel> getPmInfos() {
        return pmInfos;
    }

    public void setPmInfos(List<HeartInfoModel> pmInfos) {
        this.pmInfos = pmInfos;
    }

    public HeartMsgUserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(HeartMsgUserModel userModel) {
        this.userModel = userModel;
    }

    public List<HeartMsgUserModel> getPmList() {
        return pmList;
    }

    public void setPmList(List<HeartMsgUserModel> pmList) {
        this.pmList = pmList;
    }
}
