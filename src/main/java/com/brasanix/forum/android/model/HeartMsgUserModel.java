/*
 * Holds one conversation as get/set pairs with no logic. It keeps the uid, fromUid, plid and pmid
 * ids, the other user's id, name, avatar and black flag, the last dateline, and the messages as
 * HeartMsgModel objects. HeartModel keeps a list of these for the messages of one answer, and one
 * more for the logged-in user.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A conversation with another user and its messages.
 */
public class HeartMsgUserModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long uid;
    private long fromUid;
    private long plid;
    private long pmid;
    private long toUserId;
    private String toUserName;
    private String toUserAvatar;
    /**
     * An int kept as given and 0 until set. Nothing here limits it to two values.
     */
    private int toUserIsBlack;
    private long lastDateline;
    /**
     * The getter returns this same list, which is null until set, so adding a message through it
     * changes the model. The list keeps whatever order the setter received.
     */
    private List<HeartMsgModel> msgList;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getPlid() {
        return plid;
    }

    public void setPlid(long plid) {
        this.plid = plid;
    }

    public long getPmid() {
        return pmid;
    }

    public void setPmid(long pmid) {
        this.pmid = pmid;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public int getToUserIsBlack() {
        return toUserIsBlack;
    }

    public void setToUserIsBlack(int toUserIsBlack) {
        this.toUserIsBlack = toUserIsBlack;
    }

    public long getLastDateline() {
        return lastDateline;
    }

    public void setLastDateline(long lastDateline) {
        this.lastDateline = lastDateline;
    }

    public List<HeartMsgModel> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<HeartMsgModel> msgList) {
        this.msgList = msgList;
    }
}
