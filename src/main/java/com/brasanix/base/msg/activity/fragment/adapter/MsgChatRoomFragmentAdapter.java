/*
 * Feeds a chat conversation's messages into a ListView, picking for each row either a layout for
 * the current user's messages or one for the partner's, each reused through a view holder stored
 * in the row's tag. getView chooses the layout from the sender type and fills in text, audio or
 * image content. Avatars and pictures load asynchronously through AsyncTaskLoaderImage, and the
 * results are applied via the supplied Handler. Audio rows are tagged with their sound path. A tap
 * sends the SoundModel to MediaService, and progress reported back through updateReceivePlayImg is
 * copied into the matching message and pushed to the row if it is still on screen.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.msg.activity.fragment.adapter.holder.MsgChatRoomFragmentAdapterHolder1;
import com.brasanix.base.msg.activity.fragment.adapter.holder.MsgChatRoomFragmentAdapterHolder2;
import com.brasanix.base.msg.activity.view.MCMsgAudioBaseView;
import com.brasanix.base.msg.activity.view.MCMsgAudioChatView;
import com.brasanix.base.msg.activity.view.MCMsgAudioCurrView;
import com.brasanix.base.msg.activity.view.MCMsgImageCurrView;
import com.brasanix.base.msg.activity.view.MCMsgTextCurrView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgChatRoomFragmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied, so the caller's changes and those made by
     * updateReceivePlayImg land in the same list the rows are bound from.
     */
    private List<HeartMsgModel> heartMsgList;
    private MCResource resource;

    /**
     * Image-load callbacks post their view updates through this handler rather than setting
     * bitmaps inside the callback itself.
     */
    private Handler handler;
    /**
     * The current user's id, handed to the message views and opened when that user's avatar is
     * tapped.
     */
    private long userId;
    /**
     * The chat partner's id, handed to the message views and opened when the partner's avatar is
     * tapped.
     */
    private long chartUserId;
    /**
     * Avatar URL for every partner row; setChatUserIcon can replace it, and the change shows as
     * rows are bound again.
     */
    private String chatUserIcon;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Used only by updateReceivePlayImg to find an audio row by its sound-path tag; when null,
     * only the message model is updated.
     */
    private PullToRefreshListView listView;

    /**
     * Rebuilt on every getView call and read when an image is tapped, so the viewer receives the
     * image list as of the most recent bind.
     */
    private ArrayList<RichImageModel> richImageModelList;

    public MsgChatRoomFragmentAdapter(Context context, String chatUserIcon,
                                      List<HeartMsgModel> heartList, Handler handler, long chatUserId,
                                      long userId, PullToRefreshListView listView) {
        this.context = context;
        this.heartMsgList = heartList;
        this.chatUserIcon = chatUserIcon;
        this.handler = handler;
        this.resource = MCResource.getInstance(context);
        this.inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.chartUserId = chatUserId;
        asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
        this.listView = listView;
    }

    public List<HeartMsgModel> getHeartMsgList() {
        return heartMsgList;
    }

    /**
     * Only swaps the reference; the adapter does not call notifyDataSetChanged itself, so the list
     * view redraws only when the caller triggers it.
     */
    public void setHeartMsgList(List<HeartMsgModel> heartMsgList) {
        this.heartMsgList = heartMsgList;
    }

    @Override
    public int getCount() {
        return getHeartMsgList().size();
    }

    @Override
    public Object getItem(int position) {
        return getHeartMsgList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a message's id shifts whenever messages are inserted
        // or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Scans the whole message list on each row bind. For example, 3 image messages among 50
        // yield a 3-entry list on every call.
        richImageModelList = getAllImageUrl(heartMsgList);

        final HeartMsgModel heartMsgModel = (HeartMsgModel) getItem(position);
        View heartMsgView;
        // sender type 2: the chat partner, 1: the current user
        if (heartMsgModel.getSenderType() == 2) {
            heartMsgView = getChatUserView(heartMsgModel, convertView, parent);
        } else if (heartMsgModel.getSenderType() == 1) {
            heartMsgView = getCurrUserView(heartMsgModel, convertView, parent);
        } else {
            // Any other sender type yields a bare View with no holder tag, so neither branch above
            // can reuse it as a convertView and each inflates a fresh layout instead.
            heartMsgView = new View(context);
        }
        // The listener goes on every row, but only messages that carry a SoundModel react, so text
        // and image rows ignore the tap.
        heartMsgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundModel soundModel = heartMsgModel.getSoundModel();
                if (soundModel != null) {
                    // Status 0 starts playback by handing the service the SoundModel together with
                    // this context's string as a tag; any other status only shows the audio-error
                    // toast.
                    if (heartMsgModel.getStatus() == 0) {
                        Intent audioIntent = new Intent(context,
                                MediaService.class);
                        audioIntent.putExtra("service_model", soundModel);
                        audioIntent.putExtra("service_tag", context.toString());
                        context.startService(audioIntent);
                    } else {
                        Toast.makeText(context,
                                resource.getString("mc_forum_audio_play_"
                                        + "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return heartMsgView;
    }

    private ArrayList<RichImageModel> getAllImageUrl(
            List<HeartMsgModel> messageList) {
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        for (int i = 0; i < messageList.size(); i++) {
            HeartMsgModel heartMsgModel = messageList.get(i);
            // Only image messages contribute, each using its content string as the URL and kept in
            // list order, matching the imageUrl the viewer is later opened with.
            if ("image".equals(heartMsgModel.getType())) {
                RichImageModel model = new RichImageModel();
                model.setImageUrl(heartMsgModel.getContent());
                richImageModelList.add(model);
            }
        }
        return richImageModelList;
    }

    private View getCurrUserView(final HeartMsgModel heartMsgModel,
                                 View convertView, ViewGroup parent) {
        MsgChatRoomFragmentAdapterHolder1 currentHolder = null;
        // A recycled partner row carries a Holder2 tag and fails this check, so it is replaced by
        // a fresh inflate and the two layouts never share views.
        if (convertView != null
                && convertView.getTag() instanceof MsgChatRoomFragmentAdapterHolder1) {
            currentHolder = (MsgChatRoomFragmentAdapterHolder1) convertView
                    .getTag();
        } else {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_message_curr_view"), null);
            currentHolder = new MsgChatRoomFragmentAdapterHolder1();
            initCurrentHolder(convertView, currentHolder);
            convertView.setTag(currentHolder);
        }
        currentHolder.getUserIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The current user's avatar comes from stored preferences, not from the message; when that
        // URL is empty, the recycled ImageView keeps whatever image it last showed.
        if (!StringUtil.isEmpty(SharedPreferencesDB.getInstance(context)
                .getIconUrl())) {
            setMsgChatRoomUserIcon(SharedPreferencesDB.getInstance(context)
                    .getIconUrl(), currentHolder.getUserIcon());
        }
        // Exactly one of the three content views is made visible per type. A type outside text,
        // audio and image changes nothing, leaving the visibility the recycled row already had.
        if ("text".equals(heartMsgModel.getType())) {
            currentHolder.getTextCurrView().setVisibility(View.VISIBLE);
            currentHolder.getAudioCurrView().setVisibility(View.GONE);
            currentHolder.getImageCurrView().setVisibility(View.GONE);
            currentHolder.getTextCurrView().setMsgModel(heartMsgModel,
                    chartUserId, userId);
        } else if ("audio".equals(heartMsgModel.getType())) {
            currentHolder.getTextCurrView().setVisibility(View.GONE);
            currentHolder.getAudioCurrView().setVisibility(View.VISIBLE);
            currentHolder.getImageCurrView().setVisibility(View.GONE);
            currentHolder.getAudioCurrView().setMsgModel(heartMsgModel,
                    chartUserId, userId);
            SoundModel soundModel = heartMsgModel.getSoundModel();
            if (soundModel != null) {
                // Tagging with the sound path lets updateReceivePlayImg locate this view later
                // through findViewWithTag.
                currentHolder.getAudioCurrView().setTag(
                        soundModel.getSoundPath());
                currentHolder.getAudioCurrView().updateView(soundModel);
            }
            currentHolder.getAudioCurrView().setHolder1(currentHolder);
        } else if ("image".equals(heartMsgModel.getType())) {
            currentHolder.getTextCurrView().setVisibility(View.GONE);
            currentHolder.getAudioCurrView().setVisibility(View.GONE);
            currentHolder.getImageCurrView().setVisibility(View.VISIBLE);
            currentHolder.getImageCurrView().setMsgModel(heartMsgModel,
                    chartUserId, userId);
            // Besides the single message, the image view also receives the whole message list.
            currentHolder.getImageCurrView().setHeartMsgList(heartMsgList);
            initImageListener(heartMsgModel, currentHolder.getImageCurrView());

        }
        initIconListener(currentHolder.getUserIconBox(), userId);
        return convertView;
    }

    private View getChatUserView(final HeartMsgModel heartMsgModel,
                                 View convertView, ViewGroup parent) {
        MsgChatRoomFragmentAdapterHolder2 chatHolder = null;
        if (convertView != null
                && convertView.getTag() instanceof MsgChatRoomFragmentAdapterHolder2) {
            chatHolder = (MsgChatRoomFragmentAdapterHolder2) convertView
                    .getTag();
        } else {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_message_chat_view"), null);
            chatHolder = new MsgChatRoomFragmentAdapterHolder2();
            initChatHolder(convertView, chatHolder);
            convertView.setTag(chatHolder);
        }
        chatHolder.getUserIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Partner rows use the adapter-wide avatar URL rather than anything from the message.
        if (!StringUtil.isEmpty(chatUserIcon)) {
            setMsgChatRoomUserIcon(chatUserIcon, chatHolder.getUserIcon());
        }
        if ("text".equals(heartMsgModel.getType())) {
            chatHolder.getContentLayout().setVisibility(View.VISIBLE);
            chatHolder.getTextChatView().setVisibility(View.VISIBLE);
            chatHolder.getAudioChatView().setVisibility(View.GONE);
            chatHolder.getImageChatView().setVisibility(View.GONE);
            chatHolder.getTimeChatView().setVisibility(View.VISIBLE);
            // Empty content is cleared explicitly because the TextView may be recycled from
            // another message. Otherwise the face helper converts the text, and Linkify runs last
            // so it works on the text as the helper left it.
            if (!StringUtil.isEmpty(heartMsgModel.getContent())) {
                chatHolder.getTextChatView().setText(heartMsgModel.getContent());
                MCFaceUtil.setStrToFace(chatHolder.getTextChatView(),
                        heartMsgModel.getContent(), context);
                Linkify.addLinks(chatHolder.getTextChatView(),
                        Linkify.WEB_URLS);

            } else {
                chatHolder.getTextChatView().setText("");
            }
            chatHolder.getTimeChatView().setText(
                    ""
                            + MCDateUtil.convertTime(context,
                            heartMsgModel.getTime(), resource));
        } else if ("audio".equals(heartMsgModel.getType())) {
            // Audio rows hide the content layout along with the text and image views. The time
            // line stays visible for every handled type.
            chatHolder.getContentLayout().setVisibility(View.GONE);
            chatHolder.getTextChatView().setVisibility(View.GONE);
            chatHolder.getAudioChatView().setVisibility(View.VISIBLE);
            chatHolder.getImageChatView().setVisibility(View.GONE);
            chatHolder.getTimeChatView().setVisibility(View.VISIBLE);
            chatHolder.getAudioChatView().setMsgModel(heartMsgModel,
                    chartUserId, userId);
            SoundModel soundModel = heartMsgModel.getSoundModel();
            if (soundModel != null) {
                chatHolder.getAudioChatView().setTag(soundModel.getSoundPath());
                chatHolder.getAudioChatView().updateView(soundModel);
            }
            chatHolder.getTimeChatView().setText(
                    ""
                            + MCDateUtil.convertTime(context,
                            heartMsgModel.getTime(), resource));
        } else if ("image".equals(heartMsgModel.getType())) {
            chatHolder.getContentLayout().setVisibility(View.VISIBLE);
            chatHolder.getTextChatView().setVisibility(View.GONE);
            chatHolder.getAudioChatView().setVisibility(View.GONE);
            chatHolder.getImageChatView().setVisibility(View.VISIBLE);
            chatHolder.getTimeChatView().setVisibility(View.VISIBLE);
            // Pictures are requested in the small-preview form. With empty content no load starts,
            // and the recycled ImageView keeps its earlier bitmap and tag.
            if (!StringUtil.isEmpty(heartMsgModel.getContent())) {
                updateImageView(AsyncTaskLoaderImage.formatUrl(
                                heartMsgModel.getContent(), "brasanixSmallPreview"),
                        chatHolder.getImageChatView());
            }
            initImageListener(heartMsgModel, chatHolder.getImageChatView());
            chatHolder.getTimeChatView().setText(
                    ""
                            + MCDateUtil.convertTime(context,
                            heartMsgModel.getTime(), resource));

        }
        // Tapping the partner's avatar opens the partner's profile, using the id given at
        // construction.
        initIconListener(chatHolder.getUserIconBox(), chartUserId);
        return convertView;
    }

    private void initCurrentHolder(View currentView,
                                   MsgChatRoomFragmentAdapterHolder1 holder) {
        // Views are looked up once per inflate, so rebinding a recycled row skips findViewById
        // entirely.
        holder.setUserIcon((ImageView) currentView.findViewById(resource
                .getViewId("mc_forum_curr_user_icon_img")));
        holder.setUserIconBox((LinearLayout) currentView.findViewById(resource
                .getViewId("mc_forum_curr_user_icon_img_box")));
        holder.setAudioCurrView((MCMsgAudioCurrView) currentView
                .findViewById(resource.getViewId("mc_forum_msg_curr_audio_view")));
        holder.setImageCurrView((MCMsgImageCurrView) currentView
                .findViewById(resource.getViewId("mc_forum_msg_curr_img_view")));
        holder.setTextCurrView((MCMsgTextCurrView) currentView
                .findViewById(resource.getViewId("mc_forum_msg_curr_text_view")));
    }

    private void initChatHolder(View chatView,
                                MsgChatRoomFragmentAdapterHolder2 holder) {
        holder.setUserIcon((ImageView) chatView.findViewById(resource
                .getViewId("mc_forum_chat_user_icon_img")));
        holder.setUserIconBox((LinearLayout) chatView.findViewById(resource
                .getViewId("mc_forum_chat_user_icon_img_box")));
        holder.setAudioChatView((MCMsgAudioChatView) chatView
                .findViewById(resource.getViewId("mc_forum_msg_chat_audio_view")));
        holder.setContentLayout((LinearLayout) chatView
                .findViewById(resource.getViewId("mc_forum_msg_chat_content_layout")));
        holder.setImageChatView((ImageView) chatView.findViewById(resource
                .getViewId("mc_forum_msg_chat_img_view")));
        holder.setTextChatView((TextView) chatView.findViewById(resource
                .getViewId("mc_forum_chat_user_content_text")));
        holder.setTimeChatView((TextView) chatView.findViewById(resource
                .getViewId("mc_forum_chat_user_time_text")));
    }

    private void setMsgChatRoomUserIcon(final String iconUrl,
                                        final ImageView userIcon) {
        // Does nothing unless the stored picture-mode flag is on; the loaded bitmap is applied on
        // the handler only when it is non-null.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                            iconUrl, "brasanixSmallPreview"), 1f, 45,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image,
                                                  String imageUrl) {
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

    private void initIconListener(LinearLayout box, final long userId) {
        box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity context; any other
                // Context throws ClassCastException on the first avatar tap.
                MCForumHelper.gotoUserInfo((Activity) context, resource, userId);

            }
        });
    }

    private void updateImageView(final String imgUrl, final ImageView imageView) {
        // The view remembers the picture it should show, so a late load for an earlier row is
        // ignored.
        imageView.setTag(imgUrl);
        // The tag is set before the picture-mode check, so even with loading switched off the
        // view's tag matches the row it now shows.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(imgUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap image, String imageUrl) {

                    handler.post(new Runnable() {
                        public void run() {
                            // Example: a row bound to URL A and then recycled for URL B carries
                            // tag B. When A's bitmap arrives late the equals check fails, and a
                            // null bitmap is skipped as well.
                            if (image != null && imgUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(image);
                            }
                        }
                    });
                }
            });
        }
    }

    private void initImageListener(final HeartMsgModel heartMsgModel,
                                   final View imageView) {
        // Only messages with status 0 or -2 get a click listener. The viewer receives the full
        // image list and the tapped message's URL as its starting point.
        if (heartMsgModel.getStatus() == 0
                || heartMsgModel.getStatus() == -2) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ImageViewerFragmentActivity.class);
                    // Reads the field at tap time rather than at bind time, so the list passed is
                    // the one built by the most recent getView.
                    intent.putExtra("richImageList", richImageModelList);
                    intent.putExtra("imageUrl", heartMsgModel.getContent());
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Copies play status, progress and position from the service's SoundModel into the first audio
     * message with the same sound path, then refreshes that single row directly instead of
     * rebinding the whole list.
     */
    public void updateReceivePlayImg(SoundModel soundModel) {
        if (soundModel != null) {
            HeartMsgModel msgModel;
            SoundModel sm;
            int size = heartMsgList.size();
            for (int i = 0; i < size; i++) {
                msgModel = heartMsgList.get(i);
                if ("audio".equals(msgModel.getType())) {
                    sm = msgModel.getSoundModel();
                    // The break stops at the first match, so when two messages share one sound
                    // path only the earlier one is updated.
                    if (sm != null
                            && sm.getSoundPath().equals(soundModel.getSoundPath())) {
                        sm.setPalyStatus(soundModel.getPalyStatus());
                        sm.setPlayProgress(soundModel.getPlayProgress());
                        sm.setCurrentPosition(soundModel.getCurrentPosition());
                        // msgModel is the same object already held at index i, so this stores it
                        // back unchanged; the field updates above have already taken effect in
                        // place.
                        heartMsgList.set(i, msgModel);
                        break;
                    }
                }
            }
            MCLogUtil.i("MsgChatRoomListAdapter", "soundModel.getPalyStatus() "
                    + soundModel.getPalyStatus() + "--soundModel.getSoundPath() "
                    + soundModel.getSoundPath());
            // findViewWithTag reaches only rows currently attached to the list. When the row is
            // off screen nothing is redrawn here, and the next getView shows the copied state
            // through updateView.
            if (listView != null) {
                // Both audio view kinds are tagged with the sound path during binding, which is
                // what the cast to MCMsgAudioBaseView depends on.
                MCMsgAudioBaseView view = (MCMsgAudioBaseView) listView
                        .findViewWithTag(soundModel.getSoundPath());
                MCLogUtil.i("MsgChatRoomListAdapter", "view ="
                        + (view == null ? "is null" : "not null"));
                if (view != null) {
                    MCLogUtil.i("MsgChatRoomListAdapter",
                            "view.updateView(soundModel)");
                    view.updateView(soundModel);
                }
            }
        }
    }


    /**
     * Existing rows are not refreshed here; the new URL appears as partner rows are bound again.
     */
    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;

    }

    public void onStop() {
        // Sends MediaService a service_status of 6 without any sound model or tag. The adapter
        // never calls this itself, so its owner must invoke it.
        Intent audioIntent = new Intent(context, MediaService.class);
        audioIntent.putExtra("service_status", 6);
        context.startService(audioIntent);
    }

}
