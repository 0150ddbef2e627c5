/*
 * Builds one chat row for a text message sent by the current user, laid out against the right
 * edge: a bubble whose text may contain face codes, a time label, a status marker and a progress
 * spinner. initViews creates the views, and initMsgModel fills the text, updates the send state
 * and, for status -3, starts a send. This view is the send listener, so sendSucc refreshes the
 * row, and onDestory unregisters using the same msgModel and tempHash.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.helper.SendMessageHelper;
import com.brasanix.forum.android.model.HeartMsgModel;

public class MCMsgTextCurrView extends MCMsgBaseView implements SendMessageHelper.UpdateSendViewListener {

    private TextView          contentTextView;

    public MCMsgTextCurrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCMsgTextCurrView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Filling the width with Gravity.RIGHT and 8dp of right padding keeps the bubble at the
        // right edge of the row.
        RelativeLayout parent = new RelativeLayout(context);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(parentParams);
        parent.setGravity(Gravity.RIGHT);
        parent.setPadding(0,0,dip2px(8),0);

        // A 60dp spacer with id 2 on the left; the content is placed RIGHT_OF it, so long text
        // wraps before reaching the row's left 60dp.
        View v = new View(context);
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(dip2px(60),
                LayoutParams.WRAP_CONTENT);
        vParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        v.setLayoutParams(vParams);
        v.setId(2);
        parent.addView(v);

        LinearLayout contentLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
        contentLayout.setLayoutParams(contentLayoutParams);
        // Id 1 is the anchor for the progressLayout LEFT_OF and ALIGN_BOTTOM rules below, so it
        // must stay in step with them.
        contentLayout.setId(1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout textLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setBackgroundResource(resource.getDrawableId("mc_forum_new_chat_box2_bg"));
        // Minimum 51dp height and 124dp width keep short messages, even a single character, at a
        // consistent bubble size.
        textLayout.setMinimumHeight(dip2px(51));
        textLayout.setMinimumWidth(dip2px(124));

        contentTextView = new TextView(context);
        LinearLayout.LayoutParams contentTextViewParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentTextViewParams.leftMargin = dip2px(8);
        contentTextViewParams.rightMargin = dip2px(8);
        contentTextView.setLayoutParams(contentTextViewParams);
        contentTextView.setMinHeight(dip2px(35));
        contentTextView.setTextAppearance(context,
                resource.getStyleId("mc_forum_msg_friend_content_style"));
        contentTextView.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.addView(contentTextView);

        contentLayout.addView(textLayout);

        LinearLayout otherLayout = new LinearLayout(context);
        LinearLayout.LayoutParams otherLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        otherLayoutParams.rightMargin = dip2px(16);
        otherLayoutParams.leftMargin = dip2px(8);
        otherLayout.setLayoutParams(otherLayoutParams);
        otherLayout.setOrientation(LinearLayout.HORIZONTAL);

        timeTextView = new TextView(context);
        LinearLayout.LayoutParams timeTextViewParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the time label the remaining width, so the 10dp status marker is pushed
        // to the right end.
        timeTextViewParams.weight = 1;
        timeTextView.setLayoutParams(timeTextViewParams);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL);
        timeTextView.setTextAppearance(context, resource.getStyleId("mc_forum_msg_my_time_style"));
        otherLayout.addView(timeTextView);

        statusTextView = new TextView(context);
        LinearLayout.LayoutParams statusTextViewParams = new LinearLayout.LayoutParams(dip2px(10),
                dip2px(10));
        statusTextViewParams.gravity = Gravity.CENTER;
        statusTextView.setLayoutParams(statusTextViewParams);
        statusTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        statusTextView.setBackgroundResource(resource
                .getDrawableId("mc_forum_chat_failure_notice"));
        statusTextView.setTextAppearance(context, resource.getStyleId("mc_forum_msg_send_status"));
        otherLayout.addView(statusTextView);

        contentLayout.addView(otherLayout);

        parent.addView(contentLayout);

        // Unlike the image row, this container matches the parent's height and centers the 23dp
        // spinner, to the left of the bubble and aligned with its bottom.
        progressLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        pParams.leftMargin = dip2px(1);
        pParams.addRule(RelativeLayout.LEFT_OF, 1);
        pParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setLayoutParams(pParams);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new MCProgressBar(context);
        LinearLayout.LayoutParams pParams1 = new LinearLayout.LayoutParams(dip2px(23), dip2px(23));
        pParams1.gravity = Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(pParams1);
        progressBar.setBackgroundResource(resource.getDrawableId("mc_forum_loading1"));
        progressLayout.addView(progressBar);
        parent.addView(progressLayout);

        addView(parent);
    }

    @Override
    public void initMsgModel() {
        addListener(this, msgModel);
        // MCFaceUtil.setStrToFace fills contentTextView from the raw content, in place of a plain
        // setText.
        MCFaceUtil.setStrToFace(contentTextView, msgModel.getContent(), context);
        // Here the before-send UI update runs before any send starts, whereas the image row runs
        // it afterwards.
        updateUIBeforeSend(msgModel);
        // Only status -3 sends, and its hash is saved in tempHash for the later removeListener
        // call in onDestory.
        if (msgModel.getStatus() == -3) {
            tempHash = getHash(msgModel);
            sendMessage(msgModel, chatUserId, currUserId, tempHash);
        }
    }

    @Override
    public void updateProgress(int progress) {}

    @Override
    public void sendSucc(HeartMsgModel heartMsgModel) {
        // Only the UI is refreshed; text rows attach no click handling after a successful send.
        updateUIAfterSend(heartMsgModel);
    }

    @Override
    public void onDestory() {
        // Unregisters with the msgModel and tempHash that were used during initMsgModel.
        super.onDestory();
        removeListener(msgModel, tempHash);
    }
}
