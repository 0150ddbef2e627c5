/*
 * Turns a list of HeartMsgModel messages into chat rows, picking one of two row layouts by sender
 * type. Rows for the current user show a sending spinner or a status text, while rows for the
 * other party show only avatar, text and time. Each row keeps its child views in a holder stored
 * as the view tag, so recycled rows skip the lookups. Avatars load asynchronously and are applied
 * through the shared Handler, and tapping an avatar opens the profile for the id given at
 * construction.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseMsgChatRoom1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseMsgChatRoom1FragmentAdapter2Holder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BaseMsgChatRoom1FragmentAdapter extends BaseAdapter implements MCConstant {

    /**
     * Used for inflating, preferences and image loading, and cast to Activity when an avatar is
     * tapped, so a tap throws if this is not an Activity.
     */
    private Context context;

    /**
     * Read on every getCount, getItem and getView, so it must not be null; setHeartMsgList only
     * swaps the reference and does not redraw the list.
     */
    private List<HeartMsgModel> heartMsgList;

    private LayoutInflater inflater;

    /**
     * Image results are applied inside Runnables posted here, so it should run on the thread that
     * owns the row views.
     */
    private Handler handler;

    private MCResource resource;

    /**
     * One URL for every sender-type-2 row; an empty value skips avatar loading for those rows.
     */
    private String chatUserIcon;

    /**
     * Profile id opened when any current-user avatar is tapped.
     */
    private long userId;

    /**
     * Profile id opened when any other-party avatar is tapped.
     */
    private long chartUserId;

    public BaseMsgChatRoom1FragmentAdapter(Context context, String chatUserIcon,
                                           List<HeartMsgModel> heartMsgList, Handler handler,
                                           long chartUserId, long userId) {
        this.context = context;
        this.heartMsgList = heartMsgList;
        this.chatUserIcon = chatUserIcon;
        this.handler = handler;
        resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.chartUserId = chartUserId;
    }

    public List<HeartMsgModel> getHeartMsgList() {
        return heartMsgList;
    }

    public void setHeartMsgList(List<HeartMsgModel> heartMsgList) {
        this.heartMsgList = heartMsgList;
    }

    public int getCount() {
        return getHeartMsgList().size();
    }

    @Override
    public Object getItem(int position) {
        return getHeartMsgList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow a message when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sender type 2 is the other party and 1 the current user; any other value gets a blank
        // untagged View, which a later call treats as a fresh row to inflate.
        HeartMsgModel heartMsgModel = (HeartMsgModel) getItem(position);
        if (heartMsgModel.getSenderType() == 2) {
            return getChatUserView(heartMsgModel,convertView,parent);
        } else if (heartMsgModel.getSenderType() == 1) {
            return getCurrUserView(heartMsgModel,convertView,parent);
        }
        return new View(context);
    }

    private View getCurrUserView(HeartMsgModel heartMsgModel, View convertView, ViewGroup parent) {
        BaseMsgChatRoom1FragmentAdapter1Holder currentUserHolder;
        // No view or no tag means a fresh inflate; a recycled row from the other layout carries
        // the other holder type, which the cast below catches.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item1"), null);
            currentUserHolder = new BaseMsgChatRoom1FragmentAdapter1Holder();
            initBaseMsgChatRoom1FragmentAdapter1Holder(convertView, currentUserHolder);
            convertView.setTag(currentUserHolder);
        } else {
            try {
                currentUserHolder = (BaseMsgChatRoom1FragmentAdapter1Holder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item1"), null);
                currentUserHolder = new BaseMsgChatRoom1FragmentAdapter1Holder();
                initBaseMsgChatRoom1FragmentAdapter1Holder(convertView, currentUserHolder);
                convertView.setTag(currentUserHolder);
            }
        }
        // The current user's avatar comes from stored preferences, not from the message; with no
        // stored URL the recycled row keeps whatever bitmap it showed before.
        if (!StringUtil.isEmpty(SharedPreferencesDB.getInstance(context).getIconUrl())) {
            setMsgChatRoomUserIcon(SharedPreferencesDB.getInstance(context).getIconUrl(),
                    currentUserHolder.getUserIcon());
        }

        currentUserHolder.getContent().setText(heartMsgModel.getContent());
        // Appending "" turns the converted time into a String for setText.
        currentUserHolder.getChatTime().setText(MCDateUtil.convertTime(context, heartMsgModel.getTime(), resource) + "");
        // Status 0 hides both indicators, -2 shows the status text, and -1 shows the spinner; any
        // other value leaves both as the recycled row had them.
        if (heartMsgModel.getStatus() == 0) {
            currentUserHolder.getSendLoading().invisible();
            currentUserHolder.getSendStatus().setVisibility(View.INVISIBLE);
        } else if (heartMsgModel.getStatus() == -2) {
            currentUserHolder.getSendLoading().invisible();
            currentUserHolder.getSendStatus().setVisibility(View.VISIBLE);
        } else if (heartMsgModel.getStatus() == -1) {
            currentUserHolder.getSendLoading().show();
            currentUserHolder.getSendStatus().setVisibility(View.INVISIBLE);
        }
        // The listener is bound again on each bind and reads userId from the adapter, so every
        // current-user row opens the same profile whatever the message.
        initMsgCurrentUserIconListener(currentUserHolder,heartMsgModel);
        return convertView;
    }

    private View getChatUserView(HeartMsgModel heartMsgModel, View convertView, ViewGroup parent) {
        BaseMsgChatRoom1FragmentAdapter2Holder chatUserHolder;
        // Same reuse scheme as getCurrUserView, but with the item2 layout and holder type.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item2"), null);
            chatUserHolder = new BaseMsgChatRoom1FragmentAdapter2Holder();
            initBaseMsgChatRoom1FragmentAdapter2Holder(convertView, chatUserHolder);
            convertView.setTag(chatUserHolder);
        } else {
            try {
                chatUserHolder = (BaseMsgChatRoom1FragmentAdapter2Holder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_message_chat_room1_fragment_item2"), null);
                chatUserHolder = new BaseMsgChatRoom1FragmentAdapter2Holder();
                initBaseMsgChatRoom1FragmentAdapter2Holder(convertView, chatUserHolder);
                convertView.setTag(chatUserHolder);
            }
        }
        if (!StringUtil.isEmpty(chatUserIcon)) {
            setMsgChatRoomUserIcon(chatUserIcon, chatUserHolder.getUserIcon());
        }
        chatUserHolder.getContent().setText(heartMsgModel.getContent());
        chatUserHolder.getChatTime().setText(MCDateUtil.convertTime(context, heartMsgModel.getTime(), resource) + "");

        // Like the current-user listener, this opens chartUserId for every row and ignores the
        // message.
        initMsgChatUserIconListener(chatUserHolder,heartMsgModel);
        return convertView;
    }

    /**
     * Each child is looked up once per inflated row; an id missing from the item1 layout leaves
     * null in the holder, and the setText or visibility calls in getCurrUserView then throw.
     */
    private void initBaseMsgChatRoom1FragmentAdapter1Holder(View convertView,
            BaseMsgChatRoom1FragmentAdapter1Holder holder) {
        holder.setUserIcon((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_img")));
        holder.setUserIconBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_img_box")));
        holder.setContent((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_content_text")));
        holder.setChatTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_time_text")));
        holder.setSendStatus((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_send_status")));
        holder.setSendLoading((MCProgressBar) convertView.findViewById(resource
                .getViewId("mc_forum_current_user_send_loading")));
    }

    /**
     * Fills the smaller holder for other-party rows, which has no send status or loading widgets.
     */
    private void initBaseMsgChatRoom1FragmentAdapter2Holder(View convertView,
            BaseMsgChatRoom1FragmentAdapter2Holder holder) {
        holder.setUserIcon((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_chat_user_icon_img")));
        holder.setUserIconBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_chat_user_icon_img_box")));
        holder.setContent((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_chat_user_content_text")));
        holder.setChatTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_chat_user_time_text")));
    }

    private void setMsgChatRoomUserIcon(String iconUrl, final ImageView userIcon) {
        // Avatars load only when picture mode is on; otherwise the ImageView keeps its current
        // image.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // The URL is rewritten to its small preview form before it is requested.
            AsyncTaskLoaderImage.getInstance(context).loadAsync(
                    AsyncTaskLoaderImage.formatUrl(iconUrl,
                            "brasanixSmallPreview"), 1.0f, 45,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        public void onImageLoaded(final Bitmap image, String imageUrl) {
                            // The bitmap is set inside a Runnable posted to the handler, so the
                            // view is touched on the handler's thread; a null image leaves the
                            // view unchanged.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (image != null) {
                                        userIcon.setImageBitmap(image);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void initMsgChatUserIconListener(
            BaseMsgChatRoom1FragmentAdapter2Holder holder,final HeartMsgModel messageModel) {
        holder.getUserIconBox().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCForumHelper.gotoUserInfo((Activity) context, resource,
                        chartUserId);
            }
        });
    }

    private void initMsgCurrentUserIconListener(
            BaseMsgChatRoom1FragmentAdapter1Holder holder,final HeartMsgModel messageModel) {
        holder.getUserIconBox().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCForumHelper.gotoUserInfo((Activity) context, resource,
                        userId);
            }
        });
    }

    public String getChatUserIcon() {
        return chatUserIcon;
    }

    /**
     * Only rows bound after this call use the new URL; rows already on screen are not redrawn
     * here.
     */
    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
    }
}
