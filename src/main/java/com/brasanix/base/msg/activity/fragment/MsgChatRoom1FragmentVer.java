package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.HeartMsgModel;

import java.util.List;

/**
 * The private chat: a message is kept on the device here and sent by its row, which shows how
 * the sending goes; the black list goes through the user service.
 */
public class MsgChatRoom1FragmentVer extends BaseMsgChatRoom1Fragment {

    @Override
    String sendMessage(HeartMsgModel heartMsgModel, long userId, long currUserId) {
        // Nothing is sent from this method; it stores the message and returns null.
        heartMsgService.saveMessageToDB(heartMsgModel, userId, currUserId, "");
        return null;
    }

    /**
     * status 1 puts rUserId on sUserId's black list, 0 takes him off.
     */
    @Override
    BaseModel setUserBlack(int status, long sUserId, long rUserId) {
        // Any status other than 1 takes the user off the list.
        return userService.manageUser(rUserId, status == 1 ? "black" : "delblack");
    }

    @Override
    void updateMessage(List<HeartMsgModel> infoList) {
        for (HeartMsgModel model : infoList) {
            // Each message is stored under the chat partner and the logged-in user.
            heartMsgService.saveMessageToDB(model, getChatUserId(), userService.getLoginUserId(), "");
        }
    }
}
