package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.model.HeartMsgModel;

import java.util.List;

/**
 * The heart beat and the private messages it brings: asks the server, keeps the messages in the
 * heart database and counts the unread ones.
 */
public interface HeartMsgService {

    /**
     * The notice counts and the conversations with unread messages; on failure its error code is
     * set.
     */
    HeartModel getHeartModel();

    /**
     * The pushes of the IM push service for the user.
     */
    List<HeartPushModel> getIMSDKHeart(long userId);

    /**
     * Makes sure the message table of the two users exists.
     */
    boolean createTable(long fromUid, long userId);

    /**
     * Read from the heart database only. getMessageInfoList sends this time as the start of the
     * new messages it fetches.
     */
    long getMsgListTime(long fromUid, long userId);

    /**
     * Read from the heart database only; the server is not asked.
     */
    int getCacheCountBy2Id(long fromUid, long userId);

    /**
     * The request of the new messages of the given conversations.
     */
    String createJson(List<HeartInfoModel> infos, boolean isPushHeart);

    /**
     * The new messages the request of createJson asks for, or null when the server could not be
     * reached.
     */
    HeartModel getHeartMsgModel(String json);

    /**
     * Stores the messages of a conversation and adds them to its unread count.
     */
    boolean saveMessageInfo(long userId, HeartMsgUserModel userModel);

    /**
     * The unread count of the conversation with fromUid.
     */
    int getMsgListCount(long fromUid, long userId);

    /**
     * The unread count of all the user's conversations.
     */
    int getTotalCount(long userId);

    /**
     * A page of the user's conversations, the latest first; on failure the first item carries the
     * error code.
     */
    List<HeartMsgUserModel> getMsgSessionList(int page, int pageSize);

    /**
     * The messages of the conversation with chatUserId kept on the device, after fetching its new
     * ones first when the newest are asked for: time 0 gives the newest length messages, type 1
     * the length messages before time, type 2 all after time.
     */
    List<HeartMsgModel> getMessageInfoList(long chatUserId, long userId, long plid, long pmid,
            long time, int length, int type);

    /**
     * Keeps a message being sent; a sent or failed one updates the kept one marked tempHash.
     */
    boolean saveMessageToDB(HeartMsgModel msgModel, long chatUserId, long userId, String tempHash);

    /**
     * Sends the message; it comes back with status 0 when sent, -2 with the error when not, and
     * is kept either way.
     */
    HeartMsgModel sendMessage(HeartMsgModel msgModel, long chatUserId, long userId, String tempHash);
}
