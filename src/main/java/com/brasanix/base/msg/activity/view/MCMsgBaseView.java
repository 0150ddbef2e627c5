/*
 * Common base for message rows. The constructors fetch shared helpers and then call the subclass's
 * initViews. setMsgModel stores the message and user ids and calls initMsgModel. The remaining
 * methods forward send and listener calls to the SendMessageHelper instance and set the send
 * spinner, failure icon and time text according to the message status. A subclass that calls
 * updateUIBeforeSend or updateUIAfterSend must create progressLayout, progressBar, statusTextView
 * and timeTextView in initViews.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.helper.SendMessageHelper;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

/**
 * 消息记录view基类
 *
 */
public abstract class MCMsgBaseView extends RelativeLayout {

    protected HeartMsgModel msgModel;

    protected long chatUserId;

    protected long currUserId;

    /**
     * Obtained once per view in initBaseData; addListener, removeListener, sendMessage and getHash
     * all go through it.
     */
    private SendMessageHelper helper;

    /**
     * Holds the application context taken from the constructor argument; toasts, dip2px, service
     * starts and date text use it, while inflater is built from the original context.
     */
    protected Context context;

    protected LayoutInflater inflater;

    protected MCResource resource;

    protected Handler mHandler;

    protected String tempHash;

    protected LinearLayout progressLayout;

    protected MCProgressBar progressBar;

    protected TextView timeTextView;

    protected TextView statusTextView;

    public MCMsgBaseView(Context context) {
        super(context);
        // initBaseData must run first, because initViews uses context, resource and dip2px.
        // initViews runs inside this constructor, before subclass field initializers, so a
        // subclass field given an initializer would be reset after initViews assigns it.
        initBaseData(context);
        initViews();
    }

    public MCMsgBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseData(context);
        initViews();
    }

    private void initBaseData(Context context) {
        this.context = context.getApplicationContext();
        helper = SendMessageHelper.getInstance(context);
        inflater = LayoutInflater.from(context);
        resource = MCResource.getInstance(context);
        mHandler = new Handler();
    }

    /**
     * 设置数据
     * @param msgModel
     * @param chatUserId
     * @param currUserId
     */
    public void setMsgModel(HeartMsgModel msgModel, long chatUserId,
            long currUserId) {
        // Stored before initMsgModel, which reads msgModel, chatUserId and currUserId.
        this.msgModel = msgModel;
        this.chatUserId = chatUserId;
        this.currUserId = currUserId;
        initMsgModel();
    }

    public void addListener(SendMessageHelper.UpdateSendViewListener listener,
            HeartMsgModel msgModel) {
        helper.registListener(listener, msgModel);
    }

    public void removeListener(HeartMsgModel msgModel, String tempHash) {
        helper.removeListener(msgModel, tempHash);
    }

    public void sendMessage(HeartMsgModel msgModel, long chatUserId, long currUserId, String tempHash) {
        helper.sendMessage(msgModel, chatUserId, currUserId, tempHash);
    }

    protected int dip2px(int valueDip) {
        // Converts density-independent pixels to raw pixels through MCPhoneUtil with
        // TypedValue.COMPLEX_UNIT_DIP.
        return MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP,
                valueDip);
    }

    protected void warnMessageByStr(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public abstract void initViews();

    public abstract void initMsgModel();

    protected String getHash(HeartMsgModel msgModel) {
        return helper.getHash(msgModel);
    }

    protected void updateUIBeforeSend(HeartMsgModel msgModel) {
        // Statuses 0, -2, -1 and -3 each set the spinner and failure icon; any other status leaves
        // their visibility unchanged, but the time text below is still refreshed. INVISIBLE keeps
        // the spinner's space in the layout.
        if (msgModel.getStatus() == 0) {
            progressLayout.setVisibility(View.INVISIBLE);
            progressBar.hide();
            statusTextView.setVisibility(View.INVISIBLE);
        } else if (msgModel.getStatus() == -2) {
            progressLayout.setVisibility(View.INVISIBLE);
            progressBar.hide();
            statusTextView.setVisibility(View.VISIBLE);
        } else if (msgModel.getStatus() == -1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.show();
            statusTextView.setVisibility(View.INVISIBLE);
        } else if (msgModel.getStatus() == -3) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.show();
            statusTextView.setVisibility(View.INVISIBLE);
        }

        // The empty-string prefix makes the converted time a String for setText.
        timeTextView.setText(""
                + MCDateUtil.convertTime(context, msgModel.getTime(), resource));
    }

    protected void updateUIAfterSend(HeartMsgModel msgModel) {
        // After a send the spinner is GONE whatever the status. Only -2 shows the failure icon,
        // and it also toasts the error code when that code is not empty.
        progressLayout.setVisibility(View.GONE);
        progressBar.hide();

        if (msgModel.getStatus() == 0) {
            statusTextView.setVisibility(View.INVISIBLE);
        } else if (msgModel.getStatus() == -2) {
            if (!StringUtil.isEmpty(msgModel.getErrorCode())) {
                warnMessageByStr(msgModel.getErrorCode());
            }
            statusTextView.setVisibility(View.VISIBLE);
        } else if (msgModel.getStatus() == -1) {
            statusTextView.setVisibility(View.INVISIBLE);
        } else if (msgModel.getStatus() == -3) {
            statusTextView.setVisibility(View.INVISIBLE);
        }

        timeTextView.setText(""
                + MCDateUtil.convertTime(context, msgModel.getTime(), resource));
    }

    public void onDestory() {

    }

}
