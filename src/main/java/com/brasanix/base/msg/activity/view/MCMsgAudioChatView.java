/*
 * Builds the left-aligned voice bubble for messages from the other party. initViews nests a
 * left-padded RelativeLayout, a vertical LinearLayout with a 124dp minimum width, and a horizontal
 * bubble holding the icon, duration text and spinner, in that order from the left. Only the three
 * widgets of MCMsgAudioBaseView are filled, so updateView drives what is shown. initMsgModel is
 * empty, so no send listener is registered for these rows.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;

/**
 * 消息聊天音频播放view
 *
 */
public class MCMsgAudioChatView extends MCMsgAudioBaseView {

    public MCMsgAudioChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCMsgAudioChatView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Prefix for updateView's frame lookups; it matches the "mc_forum_voice_chat_img0" image
        // set below, so the idle frame is the same before and after the first update.
        voiceImgName = "mc_forum_voice_chat";
        RelativeLayout subLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams subLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        subLayout.setLayoutParams(subLayoutParam);
        subLayout.setPadding(dip2px(8), 0, 0, 0);

        LinearLayout layout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.setLayoutParams(layoutParam);
        layout.setId(1);
        // Minimum width keeps a short clip's bubble from shrinking to the size of its contents.
        layout.setMinimumWidth(dip2px(124));
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout audioLayout = new LinearLayout(context);
        LinearLayout.LayoutParams audioLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        audioLayout.setLayoutParams(audioLayoutParam);
        audioLayout.setMinimumHeight(dip2px(51));
        audioLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The chat-box background is on the inner horizontal layout, so the bubble grows with the
        // icon, time and spinner, with a 51dp floor.
        audioLayout.setBackgroundResource(resource
                .getDrawableId("mc_forum_new_chat_box1_bg"));
        audioLayout.setOrientation(LinearLayout.HORIZONTAL);

        voiceImageView = new ImageView(context);
        LinearLayout.LayoutParams voiceImageParam = new LinearLayout.LayoutParams(
        		dip2px(8), dip2px(15));
        voiceImageParam.leftMargin = dip2px(5);
        voiceImageView.setLayoutParams(voiceImageParam);
        voiceImageView.setImageResource(resource
                .getDrawableId("mc_forum_voice_chat_img0"));

        voiceTimeText = new TextView(context);
        LinearLayout.LayoutParams voiceTimeParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceTimeParam.leftMargin = dip2px(5);
        voiceTimeText.setLayoutParams(voiceTimeParam);
        voiceTimeText.setTextAppearance(this.context, resource
                .getStyleId("mc_forum_msg_friend_time_style"));

        voiceProgressBar = new MCProgressBar(context);
        LinearLayout.LayoutParams voiceProgressBarParam = new LinearLayout.LayoutParams(
        		dip2px(23), dip2px(23));
        voiceProgressBarParam.leftMargin = dip2px(5);
        voiceProgressBar.setLayoutParams(voiceProgressBarParam);
        voiceProgressBar.setBackgroundResource(resource
                .getDrawableId("mc_forum_loading1"));
        // Starts hidden; only updateView with play status 8 shows it.
        voiceProgressBar.hide();

        audioLayout.addView(voiceImageView);
        audioLayout.addView(voiceTimeText);
        audioLayout.addView(voiceProgressBar);

        layout.addView(audioLayout);
        subLayout.addView(layout);
        addView(subLayout);
    }

    /**
     * Left empty, so this class never creates the base view's progressLayout, progressBar,
     * timeTextView or statusTextView; they stay null, and updateUIBeforeSend or updateUIAfterSend
     * must not be called here.
     */
    @Override
    public void initMsgModel() {

    }
}
