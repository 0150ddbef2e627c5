package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.AtMessageFragmentActivity;
import com.brasanix.base.msg.activity.CommentMessageFragmentActivity;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter1Holder;
import com.brasanix.base.msg.activity.fragment.adapter.holder.Message1FragmentAdapter2Holder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

/**
 * Message list adapter. Rows 0 and 1 are the fixed "@ me" and "comment" entries, and chat users
 * fill rows 2 onward. Subclasses supply row layouts and backgrounds.
 */
public abstract class BaseMessageFragmentAdapter extends BaseAdapter {

    protected Context context;
    protected List<HeartMsgUserModel> userMsgList;
    private List<HeartMsgModel> heartMsgModelList;
    protected LayoutInflater inflater;
    private Handler mHandler;
    protected MCResource resource;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    private SharedPreferencesDB sharedPreferencesDB;
    private HeartMsgService heartMsgService;
    private ModuleModel moduleModel;

    public List<HeartMsgUserModel> getUserMsgList() {
        return userMsgList;
    }

    public void setUserMsgList(List<HeartMsgUserModel> userMsgList) {
        this.userMsgList = userMsgList;
    }

    public BaseMessageFragmentAdapter(Context context,
            List<HeartMsgUserModel> userMsgList, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage, ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
        this.context = context;
        this.userMsgList = userMsgList;
        this.inflater = LayoutInflater.from(context);
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(context);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        heartMsgService = new HeartMsgServiceImpl(context);
    }

    public List<HeartMsgModel> getHeartMsgModelList() {
        return heartMsgModelList;
    }

    public void setHeartMsgModelList(List<HeartMsgModel> heartMsgModelList) {
        this.heartMsgModelList = heartMsgModelList;
    }

    @Override
    public int getCount() {
        // Two extra rows for the fixed entries, so an empty user list still shows 2 rows.
        return userMsgList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Uses the raw position with no offset of 2, so it does not match the row drawn at that
        // position. Positions at or past the list size return null.
        return userMsgList.size() - position > 0 ? userMsgList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public long getChatUserId(int position) {
        // Same unshifted indexing as getItem, and 0 is returned when there is no user at that
        // position.
        return userMsgList.size() - position > 0 ? userMsgList.get(position)
                .getToUserId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message1FragmentAdapter1Holder holder1;
        Message1FragmentAdapter2Holder holder2;

        // the first two rows are the fixed "@ me" and "comment" entries, chat users follow
        if (position == 0 || position == 1) {
            // The subclass must return a view whose tag is a Message1FragmentAdapter1Holder, or
            // the cast fails.
            convertView = getItem1ConvertView(convertView);
            holder1 = (Message1FragmentAdapter1Holder) convertView.getTag();

            if (position == 0) {
                setBackgRoundPosition0(convertView, holder1);

                holder1.getTitle().setText(resource.getString("mc_forum_at_me"));
                holder1.getIcon().setBackgroundResource(
                        resource.getDrawableId("mc_forum_card_news_button1"));

                // The unread badge shows only for a stored count above 0 for the current user.
                if (sharedPreferencesDB
                        .getAtMeCount(sharedPreferencesDB.getUserId()) > 0) {
                    holder1.getCount().setVisibility(View.VISIBLE);
                    holder1.getCount().setText(
                            ""
                                    + sharedPreferencesDB
                                            .getAtMeCount(sharedPreferencesDB
                                                    .getUserId()));
                } else {
                    holder1.getCount().setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                AtMessageFragmentActivity.class);
                        intent.putExtra("moduleModel", moduleModel);
                        context.startActivity(intent);
                    }
                });
            }

            else if (position == 1) {
                setBackgRoundPosition1(convertView, holder1);

                holder1.getTitle().setText(
                        resource.getString("mc_forum_comment"));
                holder1.getIcon().setBackgroundResource(
                        resource.getDrawableId("mc_forum_card_news_button2"));

                if (sharedPreferencesDB
                        .getReplyCount(sharedPreferencesDB.getUserId()) > 0) {
                    holder1.getCount().setVisibility(View.VISIBLE);
                    holder1.getCount().setText(
                            ""
                                    + sharedPreferencesDB
                                            .getReplyCount(sharedPreferencesDB
                                                    .getUserId()));
                } else {
                    holder1.getCount().setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                CommentMessageFragmentActivity.class);
                        intent.putExtra("moduleModel", moduleModel);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Chat rows are shifted by the two fixed rows. For example, position 2 maps to user
            // index 0.
            final HeartMsgUserModel msgUserModel = userMsgList.get(position - 2);

            convertView = getItem2ConvertView(convertView);
            holder2 = (Message1FragmentAdapter2Holder) convertView.getTag();

            // The last row, at position size + 1, gets its own background. Every other chat row
            // gets the middle background.
            if (position == userMsgList.size() + 1) {
                setBackgRoundPosition2(convertView, holder2);
            } else {
                setBackgRoundPosition3(convertView, holder2);
            }

            holder2.getName().setText(msgUserModel.getToUserName());

            // Unread count is read from the local message store for this chat partner and the
            // current user, on every bind.
            int msgCount = heartMsgService.getMsgListCount(
                    msgUserModel.getToUserId(), sharedPreferencesDB.getUserId());

            if (msgCount > 0) {
                holder2.getCount().setVisibility(View.VISIBLE);
                holder2.getCount().setText(String.valueOf(msgCount));
            } else {
                holder2.getCount().setVisibility(View.GONE);
            }

            holder2.getTime().setText(
                    MCDateUtil.convertTime(context, Long.valueOf(msgUserModel
                            .getLastDateline()), resource));
            holder2.getIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            updateUserIconImage(msgUserModel.getToUserAvatar(), convertView,
                    holder2.getIcon());

            holder2.getIcon().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The context must be an Activity for this cast.
                    MCForumHelper.gotoUserInfo((Activity) context, resource,
                            msgUserModel.getToUserId());
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            MsgChatRoomFragmentActivity.class);
                    intent.putExtra("chatUserId", msgUserModel.getToUserId());
                    intent.putExtra("chatUserNickname",
                            msgUserModel.getToUserName());
                    intent.putExtra("chatUserIcon",
                            msgUserModel.getToUserAvatar());
                    intent.putExtra("blackUserStatus",
                            msgUserModel.getToUserIsBlack());
                    intent.putExtra("plid", msgUserModel.getPlid());
                    intent.putExtra("pmid", msgUserModel.getPmid());
                    intent.putExtra("moduleModel", moduleModel);

                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private void updateUserIconImage(final String imgUrl, View convertView,
            final ImageView userIconImg) {
        // The view remembers the icon it should show, so a late load for an earlier row is ignored.
        userIconImg.setTag(imgUrl);
        // With picture mode off, or on a null result, the default head drawable is shown, so a
        // recycled row never keeps another user's avatar.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                    imgUrl, "brasanixSmallPreview"),
                    (float) 1.0, 45, new AsyncTaskLoaderImage.BitmapImageCallback() {

                        public void onImageLoaded(final Bitmap image, String url) {
                            // The result is posted to the handler so the ImageView is touched on
                            // the UI thread.
                            mHandler.post(new Runnable() {

                                public void run() {
                                    if (!imgUrl.equals(userIconImg.getTag())) {
                                        return;
                                    }
                                    if (image != null) {
                                        userIconImg.setImageBitmap(image);
                                    } else {
                                        userIconImg
                                                .setImageDrawable(context
                                                        .getResources()
                                                        .getDrawable(
                                                                resource.getDrawableId("mc_forum_head")));
                                    }
                                }
                            });
                        }
                    });
        } else {
            userIconImg
                    .setImageDrawable(context.getResources().getDrawable(
                            resource.getDrawableId("mc_forum_head")));
        }
    }

    /**
     * The subclass inflates or reuses a chat-user row and must store a
     * Message1FragmentAdapter2Holder as its tag.
     */
    abstract protected View getItem2ConvertView(View convertView);

    /**
     * The subclass inflates or reuses a fixed-entry row and must store a
     * Message1FragmentAdapter1Holder as its tag.
     */
    abstract protected View getItem1ConvertView(View convertView);

    abstract protected void setBackgRoundPosition3(View convertView,
            Message1FragmentAdapter2Holder holder);

    abstract protected void setBackgRoundPosition2(View convertView,
            Message1FragmentAdapter2Holder holder);

    abstract protected void setBackgRoundPosition1(View convertView,
            Message1FragmentAdapter1Holder holder);

    abstract protected void setBackgRoundPosition0(View convertView,
            Message1FragmentAdapter1Holder holder);

    protected void initMessage1FragmentAdapter1Holder(View convertView,
            Message1FragmentAdapter1Holder holder1) {
        holder1.setIcon((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_user_icon_img")));
        holder1.setTitle((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_title_text")));
        holder1.setTitleCount((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_title_count_text")));
        holder1.setLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_item1_box")));
        holder1.setCount((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_msg_sign")));
    }

    protected void initMessage1FragmentAdapter2Holder(View convertView,
            Message1FragmentAdapter2Holder holder2) {
        holder2.setIcon((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_user_icon_img")));
        holder2.setName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_user_name_text")));
        holder2.setCount((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_msg_sign")));
        holder2.setTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_msg_time_text")));
        holder2.setLayout((RelativeLayout) convertView.findViewById(resource
                .getViewId("mc_forum_item2_box")));
    }

    /**
     * Updates a badge in place. Types 1 and 2 use holder1, and type 3 uses holder2. A null holder
     * or unknown type does nothing, and a count of 0 or less hides the badge.
     */
    public void changeCount(int msgType, int msgNum,
            Message1FragmentAdapter1Holder holder1,
            Message1FragmentAdapter2Holder holder2) {

        switch (msgType) {
        case 1:
            if (holder1 != null) {
                if (msgNum > 0) {
                    holder1.getCount().setVisibility(View.VISIBLE);
                    holder1.getCount().setText(msgNum + "");
                } else {
                    holder1.getCount().setVisibility(View.GONE);
                }
            }
            break;

        case 2:
            if (holder1 != null) {
                if (msgNum > 0) {
                    holder1.getCount().setVisibility(View.VISIBLE);
                    holder1.getCount().setText(msgNum + "");
                } else {
                    holder1.getCount().setVisibility(View.GONE);
                }
            }
            break;

        case 3:
            if (holder2 != null) {
                if (msgNum > 0) {
                    holder2.getCount().setVisibility(View.VISIBLE);
                    holder2.getCount().setText(msgNum + "");
                } else {
                    holder2.getCount().setVisibility(View.GONE);
                }
            }
            break;

        default:
            break;

        }
    }
}
