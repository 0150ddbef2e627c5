/*
 * Shows the current user's own voice message as a right-aligned bubble and ties it to
 * SendMessageHelper's send cycle. initViews builds the bubble plus the base view's time row,
 * failure icon and send spinner. setMsgModel then calls initMsgModel, which registers this view as
 * listener, draws the pre-send state and starts the send when the status is -3. After sendSucc the
 * bubble becomes clickable and passes the SoundModel to MediaService. onDestory unregisters and
 * sends MediaService a status of 6.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.fragment.adapter.holder.MsgChatRoomFragmentAdapterHolder1;
import com.brasanix.base.msg.activity.helper.SendMessageHelper;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.SoundModel;

/**
 * 消息发送语音信息view
 *
 */
public class MCMsgAudioCurrView extends MCMsgAudioBaseView implements
        SendMessageHelper.UpdateSendViewListener {

    /**
     * Kept as a field, unlike in the chat view, because sendSucc attaches the click listener to it
     * after layout.
     */
    private LinearLayout audioLayout;

    /**
     * 可以不传
     */
    private MsgChatRoomFragmentAdapterHolder1 holder1;

    /**
     * Optional. When set, a click tags the holder's audio view with the sound path before playback
     * is requested.
     */
    public void setHolder1(MsgChatRoomFragmentAdapterHolder1 holder1) {
        this.holder1 = holder1;
    }

    public MCMsgAudioCurrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCMsgAudioCurrView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Prefix for updateView frames, matching the "mc_forum_voice_chat2_img0" image set below.
        voiceImgName = "mc_forum_voice_chat2";
        RelativeLayout subLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams subLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        subLayout.setLayoutParams(subLayoutParam);
        subLayout.setGravity(Gravity.RIGHT);
        subLayout.setPadding(0, 0, dip2px(8), 0);

        // Fixed 60dp spacer on the left; the bubble column is placed right of it by id 2, so it
        // starts at least 60dp in from the left.
        View emptyView = new View(context);
        RelativeLayout.LayoutParams emptyViewParam = new RelativeLayout.LayoutParams(
        		dip2px(60),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        emptyViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        emptyView.setLayoutParams(emptyViewParam);
        // Ids 2 and 1 only need to be unique among subLayout's children; the RIGHT_OF,
        // ALIGN_BOTTOM and LEFT_OF rules refer to them.
        emptyView.setId(2);
        subLayout.addView(emptyView);

        LinearLayout layout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
        layout.setLayoutParams(layoutParam);
        layout.setId(1);
        layout.setMinimumWidth(dip2px(124));
        layout.setOrientation(LinearLayout.VERTICAL);

        audioLayout = new LinearLayout(context);
        LinearLayout.LayoutParams audioLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        audioLayout.setLayoutParams(audioLayoutParam);
        audioLayout.setMinimumHeight(dip2px(51));
        // Right gravity plus the reversed add order below (spinner, time, icon) mirrors the chat
        // view, so the icon sits at the bubble's right edge.
        audioLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        audioLayout.setBackgroundResource(resource
                .getDrawableId("mc_forum_new_chat_box2_bg"));
        audioLayout.setOrientation(LinearLayout.HORIZONTAL);

        voiceProgressBar = new MCProgressBar(context);
        LinearLayout.LayoutParams voiceProgressBarParam = new LinearLayout.LayoutParams(
        		dip2px(23), dip2px(23));
        voiceProgressBarParam.rightMargin = dip2px(5);
        voiceProgressBar.setLayoutParams(voiceProgressBarParam);
        voiceProgressBar.setBackgroundResource(resource
                .getDrawableId("mc_forum_loading1"));
        voiceProgressBar.hide();

        voiceTimeText = new TextView(context);
        LinearLayout.LayoutParams voiceTimeParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceTimeParam.rightMargin = dip2px(5);
        voiceTimeText.setLayoutParams(voiceTimeParam);
        voiceTimeText.setTextAppearance(this.context, resource
                .getStyleId("mc_forum_msg_my_time_style"));

        voiceImageView = new ImageView(context);
        LinearLayout.LayoutParams voiceImageParam = new LinearLayout.LayoutParams(
        		dip2px(8), dip2px(15));
        voiceImageParam.rightMargin = dip2px(5);
        voiceImageView.setLayoutParams(voiceImageParam);
        voiceImageView.setImageResource(resource
                .getDrawableId("mc_forum_voice_chat2_img0"));

        audioLayout.addView(voiceProgressBar);
        audioLayout.addView(voiceTimeText);
        audioLayout.addView(voiceImageView);

        layout.addView(audioLayout);

        // timeView
        {
            // Row under the bubble. timeTextView takes the leftover width through weight 1, and
            // statusTextView, a 10dp failure icon, sits at the end. Both are set by the base
            // view's updateUIBeforeSend and updateUIAfterSend.
            LinearLayout otherLayout = new LinearLayout(context);
            LinearLayout.LayoutParams otherLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            otherLayout.setPadding(dip2px(8), 0, dip2px(16), 0);
            otherLayout.setLayoutParams(otherLayoutParam);
            otherLayout.setOrientation(LinearLayout.HORIZONTAL);

            timeTextView = new TextView(context);
            LinearLayout.LayoutParams timeTextViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            timeTextViewParam.weight = 1;
            timeTextViewParam.rightMargin = dip2px(8);
            timeTextView.setLayoutParams(timeTextViewParam);
            timeTextView.setGravity(Gravity.CENTER_VERTICAL);
            timeTextView.setTextAppearance(this.context, resource
                    .getStyleId("mc_forum_msg_my_time_style"));

            statusTextView = new TextView(context);
            LinearLayout.LayoutParams statusTextViewParam = new LinearLayout.LayoutParams(
            		dip2px(10), dip2px(10));
            statusTextViewParam.gravity = Gravity.CENTER;
            statusTextView.setLayoutParams(statusTextViewParam);
            statusTextView.setBackgroundResource(resource
                    .getDrawableId("mc_forum_chat_failure_notice"));
            timeTextView.setTextAppearance(context, resource
                    .getStyleId("mc_forum_msg_send_status"));

            otherLayout.addView(timeTextView);
            otherLayout.addView(statusTextView);

            layout.addView(otherLayout);
        }

        subLayout.addView(layout);

        // progress
        {
            // Send spinner, placed left of the column with id 1 and bottom-aligned to it.
            // updateUIBeforeSend shows it for statuses -1 and -3, and updateUIAfterSend sets it
            // GONE.
            progressLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams progressLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    dip2px(46));
            progressLayoutParam.rightMargin = dip2px(1);
            progressLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            progressLayoutParam.addRule(RelativeLayout.LEFT_OF, 1);
            progressLayout.setLayoutParams(progressLayoutParam);
            progressLayout.setOrientation(LinearLayout.VERTICAL);

            progressBar = new MCProgressBar(context);
            LinearLayout.LayoutParams progressBarParam = new LinearLayout.LayoutParams(
            		dip2px(23), dip2px(23));
            progressBarParam.gravity = Gravity.CENTER_VERTICAL;
            progressBar.setLayoutParams(progressBarParam);
            progressBar.setBackgroundResource(resource
                    .getDrawableId("mc_forum_loading1"));

            progressLayout.addView(progressBar);

            subLayout.addView(progressLayout);
        }

        addView(subLayout);
    }

    @Override
    public void initMsgModel() {
        // Registration comes before sendMessage so the helper already holds this listener when it
        // reports back. The hash is kept in tempHash because onDestory must pass the same value to
        // removeListener.
        addListener(this, msgModel);
        updateUIBeforeSend(msgModel);
        // Only status -3 starts a send. For other statuses tempHash is not recomputed and the view
        // just reflects the stored state.
        if (msgModel.getStatus() == -3) {
            tempHash = getHash(msgModel);
            sendMessage(this.msgModel, chatUserId, currUserId, tempHash);
        }
    }

    /**
     * 声音文件没有进度条
     */
    @Override
    public void updateProgress(int progress) {

    }

    /**
     * Redraws the time row and failure icon from the returned model, then makes the bubble
     * clickable. Before this call, clicking the bubble does nothing.
     */
    @Override
    public void sendSucc(HeartMsgModel msgModel) {
        updateUIAfterSend(msgModel);
        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the msgModel passed to sendSucc, not the field. A null sound
                // model means nothing happens. Status 0 starts MediaService with the SoundModel,
                // and with the string form of the stored application context as "service_tag". Any
                // other status shows the play-error toast.
                SoundModel soundModel = msgModel.getSoundModel();
                if (soundModel != null) {
                    if (msgModel.getStatus() == 0) {
                        if (holder1 != null
                                && holder1.getAudioCurrView() != null) {
                            holder1.getAudioCurrView().setTag(soundModel.getSoundPath());
                        }
                        Intent audioPlayIntent = new Intent(context, MediaService.class);
                        audioPlayIntent.putExtra("service_model", soundModel);
                        audioPlayIntent.putExtra("service_tag", context.toString());
                        context.startService(audioPlayIntent);
                    } else {
                        Toast.makeText(
                                context,
                                resource.getString("mc_forum_audio_play_error"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestory() {
        // After the empty base hook, unregisters with the same tempHash used for sending, then
        // sends MediaService an intent carrying "service_status" 6 and no sound model.
        super.onDestory();
        removeListener(msgModel, tempHash);
        Intent audioIntent = new Intent(context, MediaService.class);
        audioIntent.putExtra("service_status", 6);
        context.startService(audioIntent);
    }

}
