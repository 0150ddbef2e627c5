/*
 * Relays in-app message events through one shared instance to whichever listeners are registered:
 * home, message list, chat, skip and black list. Components register with the setters. The
 * notifying methods forward each event only to the listener concerned and drop it when that slot
 * is null. updateMsgNum also rebuilds the total unread count from stored per-user counters for the
 * home listener. Chat and skip listeners are only stored here and handed back through getters for
 * callers to invoke.
 */
package com.brasanix.forum.android.os.service.helper;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;

/**
 * 程序内的消息监听Helper
 *
 */
public class MessageControllerHelper {
    
    /**
     * Each slot holds at most one listener; a later setter call replaces the earlier one, and
     * setting null detaches it.
     */
    private MessageControllerHomeListener messageControllerHomeListener;
    private MessageControllerMsgListListener messageControllerMsgListListener;
    private MessageControllerChatListener messageControllerChatListener;
    private MessageControllerSkipListener messageControllerSkipListener;
    private MessageControllerBlackListener messageControllerBlackListener;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same listeners.
     */
    private static MessageControllerHelper instance = new MessageControllerHelper();
    
    private MessageControllerHelper() {};
    
    public static MessageControllerHelper getInstance() {
        return instance;
    }
    
    /**
     * Message kinds accepted by updateMsgNum; any other value skips the list update but still
     * refreshes the home total.
     */
    public static final int MSG_AT = 1;
    public static final int MSG_REPLY = 2;
    public static final int MSG_CHAT = 3;
    
    /**
     * number goes only to the list listener; userId is used only for MSG_CHAT, to say whose chat
     * count changed.
     */
    public void updateMsgNum(Context context, int msgType, int number, long userId) {
        switch (msgType) {
            case MSG_AT:
                if (messageControllerMsgListListener != null) {
                    messageControllerMsgListListener.updateAtNum(number);
                }
                break;
            case MSG_REPLY:
                if (messageControllerMsgListListener != null) {
                    messageControllerMsgListListener.updateReplyNum(number);
                }
                break;
            case MSG_CHAT:
                if (messageControllerMsgListListener != null) {
                    messageControllerMsgListListener.updateChatNum(userId, number);
                }
                break;
        }
        // The home total ignores number and is rebuilt from storage as at-me count plus reply
        // count plus the chat total for the stored user, e.g. 2 + 3 + 5 gives 10.
        if (messageControllerHomeListener != null) {
          SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
          // Stays 0 when the stored user id is 0, so the home tab is told 0 in that case.
          int totalNum = 0;
          //获取xml里的保存值
          if(sharedPreferencesDB.getUserId() !=0){
              totalNum = sharedPreferencesDB.getAtMeCount(sharedPreferencesDB.getUserId()) 
                      + sharedPreferencesDB.getReplyCount(sharedPreferencesDB.getUserId())
                      + new HeartMsgServiceImpl(context).getTotalCount(sharedPreferencesDB.getUserId());
          }

          messageControllerHomeListener.updateHomeTabNum(totalNum);
        }
    }
    
    /**
     * Only the message-list listener is told to reload; the home count is left unchanged.
     */
    public void onRefreshMessage() {
        if (messageControllerMsgListListener != null) {
            messageControllerMsgListListener.onRefreshMessage();
        }
    }
    
    public void changeBlackStatus(long userId, int status) {
        if (messageControllerBlackListener != null) {
            messageControllerBlackListener.changeBlackStatus(userId, status);
        }
    }
    
    
    
    public void setMessageControllerHomeListener(MessageControllerHomeListener messageControllerHomeListener) {
        this.messageControllerHomeListener = messageControllerHomeListener;
    }

    public void setMessageControllerMsgListListener(MessageControllerMsgListListener messageControllerMsgListListener) {
        this.messageControllerMsgListListener = messageControllerMsgListListener;
    }

    public void setMessageControllerSkipListener(MessageControllerSkipListener messageControllerSkipListener) {
        this.messageControllerSkipListener = messageControllerSkipListener;
    }

    public MessageControllerSkipListener getMessageControllerSkipListener() {
        return messageControllerSkipListener;
    }

    public MessageControllerChatListener getMessageControllerChatListener() {
        return messageControllerChatListener;
    }

    public void setMessageControllerChatListener(MessageControllerChatListener messageControllerListener) {
        this.messageControllerChatListener = messageControllerListener;
    }
    
    public MessageControllerBlackListener getMessageControllerBlackListener() {
        return messageControllerBlackListener;
    }

    public void setMessageControllerBlackListener(MessageControllerBlackListener messageControllerBlackListener) {
        this.messageControllerBlackListener = messageControllerBlackListener;
    }

    /**
     * Receives the summed unread count computed in updateMsgNum.
     */
    public interface MessageControllerHomeListener {
        void updateHomeTabNum(int num);
    }
    
    public interface MessageControllerMsgListListener {
        void updateAtNum(int number);
        void updateReplyNum(int number);
        void updateChatNum(long fromUserId, int number);
        void onRefreshMessage();
    }
    
    /**
     * Not called from this class; callers fetch it with getMessageControllerSkipListener and
     * invoke it themselves.
     */
    public interface MessageControllerSkipListener {
        void skipMessageActivity();
    }
    
    /**
     * Also only stored and returned here; callers reach it through
     * getMessageControllerChatListener.
     */
    public interface MessageControllerChatListener {
        void showChatRoomData(long fromUserId);
        long getCurrentChatUserId();
    }
    
    /**
     * Receives the user id and status passed to changeBlackStatus unchanged.
     */
    public interface MessageControllerBlackListener {
        void changeBlackStatus(long toUserId, int blackStatus);
    }
    
}
