/*
 * Builds one chat row for an image message sent by the current user, laid out against the right
 * edge with a 150dp thumbnail, a time label, a status marker and a progress spinner. initViews
 * creates the views, and initMsgModel then fills them from msgModel according to its status and
 * may start a send. This view is registered as the send listener, so sendSucc refreshes the row
 * and only then makes the thumbnail open a full-screen viewer. onDestory removes the listener
 * using the same msgModel and tempHash.
 */
package com.brasanix.base.msg.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.msg.activity.helper.SendMessageHelper;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MCMsgImageCurrView extends MCMsgBaseView implements SendMessageHelper.UpdateSendViewListener {

    private ImageView     imageView;

    /**
     * Optional list of the conversation's messages, read only when the thumbnail is clicked; if it
     * stays null, the viewer gets only the clicked image.
     */
    private List<HeartMsgModel> heartMsgList;

    public void setHeartMsgList(List<HeartMsgModel> heartMsgList) {
        this.heartMsgList = heartMsgList;
    }

    public MCMsgImageCurrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCMsgImageCurrView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // The parent fills the row width and uses Gravity.RIGHT, so the bubble sits at the right
        // edge, 8dp in from it.
        RelativeLayout parent = new RelativeLayout(context);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(parentParams);
        parent.setGravity(Gravity.RIGHT);
        parent.setPadding(0,0,dip2px(8),0);

        // A 60dp spacer on the left with id 2; the content is placed RIGHT_OF it, so a wide bubble
        // never reaches the row's first 60dp.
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
        contentLayoutParams.addRule(RelativeLayout.RIGHT_OF,2);
        contentLayout.setLayoutParams(contentLayoutParams);
        // The progressLayout rules below refer to id 1 (LEFT_OF and ALIGN_BOTTOM), so this id and
        // those rules must change together.
        contentLayout.setId(1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout chatBoxLayout = new LinearLayout(context);
        LinearLayout.LayoutParams chatBoxLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chatBoxLayout.setLayoutParams(chatBoxLayoutParams);
        chatBoxLayout.setBackgroundResource(resource.getDrawableId("mc_forum_new_chat_box2_bg"));
        chatBoxLayout.setOrientation(LinearLayout.VERTICAL);
        
        imageView = new ImageView(context);
        // Fixed 150x150dp box with center crop; the background drawable stays visible until a
        // bitmap is set, or for good if none loads.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(dip2px(150), dip2px(150));
        imageViewParams.leftMargin = dip2px(8);
        imageViewParams.rightMargin = dip2px(8);
        imageView.setLayoutParams(imageViewParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(resource.getDrawableId("mc_forum_add_new_img"));
        chatBoxLayout.addView(imageView);
        
        contentLayout.addView(chatBoxLayout);
        
        LinearLayout otherLayout = new LinearLayout(context);
        LinearLayout.LayoutParams otherLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        otherLayoutParams.leftMargin = dip2px(8);
        otherLayoutParams.rightMargin = dip2px(16);
        otherLayout.setLayoutParams(otherLayoutParams);
        otherLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        timeTextView = new TextView(context);
        LinearLayout.LayoutParams timeTextViewParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the time label take the spare width, which pushes the 10dp status marker
        // to the end of the row.
        timeTextViewParams.weight = 1;
        timeTextViewParams.rightMargin = dip2px(8);
        timeTextView.setLayoutParams(timeTextViewParams);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL);
        timeTextView.setTextAppearance(context, resource.getStyleId("mc_forum_msg_my_time_style"));
        otherLayout.addView(timeTextView);
        
        statusTextView = new TextView(context);
        LinearLayout.LayoutParams statusTextViewParams = new LinearLayout.LayoutParams(dip2px(10),
                dip2px(10));
        statusTextViewParams.gravity = Gravity.CENTER;
        statusTextView.setLayoutParams(statusTextViewParams);
        statusTextView.setBackgroundResource(resource
                .getDrawableId("mc_forum_chat_failure_notice"));
        statusTextView.setTextAppearance(context, resource.getStyleId("mc_forum_msg_send_status"));
        otherLayout.addView(statusTextView);
        
        contentLayout.addView(otherLayout);

        parent.addView(contentLayout);

        // 46dp high, placed left of the bubble (id 1) and aligned with its bottom, so the spinner
        // sits beside the bubble's lower part.
        progressLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, dip2px(46));
        pParams.rightMargin = dip2px(1);
        pParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        pParams.addRule(RelativeLayout.LEFT_OF, 1);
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
        // Status 0 or -2 loads a preview through the async loader, using the content with the
        // "brasanixSmallPreview" format. Any other status decodes the content directly through
        // ImageUtil.getBitmapFromMedia.
        if (msgModel.getStatus() == 0
                || msgModel.getStatus() == -2) {
            // When the pic-mode flag is false, no image is loaded in either branch and the
            // placeholder background remains.
            if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
                AsyncTaskLoaderImage.getInstance(context).loadAsync(
                        AsyncTaskLoaderImage.formatUrl(msgModel.getContent(),
                                "brasanixSmallPreview"),
                        new AsyncTaskLoaderImage.BitmapImageCallback() {

                            @Override
                            public void onImageLoaded(final Bitmap bitmap, String url) {

                                // The bitmap is applied inside a Runnable posted to mHandler, not
                                // inside the loader callback. A null result leaves the placeholder
                                // as it is.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        });
            }
        } else {
            if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
                Bitmap bitmap = ImageUtil.getBitmapFromMedia(context, msgModel.getContent(), 0.8f,
                        150);
                imageView.setImageBitmap(bitmap);
            }
            // Only status -3 starts a send. Its hash is kept in tempHash so that onDestory can
            // pass the same value to removeListener.
            if (msgModel.getStatus() == -3) {
                tempHash = getHash(msgModel);
                sendMessage(msgModel, chatUserId, currUserId, tempHash);
            }
        }

        // Runs for every status, after any image has been set or requested and after any send has
        // been started.
        updateUIBeforeSend(msgModel);
    }

    /**
     * Intentionally empty: this row shows no upload percentage, only the spinner.
     */
    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void sendSucc(HeartMsgModel heartMsgModel) {
        updateUIAfterSend(heartMsgModel);
        initImageListener(heartMsgModel);
    }

    private void initImageListener(final HeartMsgModel heartMsgModel) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer receives the clicked image as "imageUrl" and, when heartMsgList is
                // set, every image in the conversation as "richImageList".
                Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
                if (heartMsgList != null) {
                    intent.putExtra("richImageList", getAllImageUrl(heartMsgList));
                }
                intent.putExtra("imageUrl", heartMsgModel.getContent());
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Keeps only messages whose type is exactly "image", in list order, and wraps each content
     * string in a RichImageModel. An empty list, or a list with no images, gives an empty list
     * rather than null.
     */
    private ArrayList<RichImageModel> getAllImageUrl(List<HeartMsgModel> messageList) {
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        for (int i = 0; i < messageList.size(); i++) {
            HeartMsgModel heartMsgModel = messageList.get(i);
            if ("image".equals(heartMsgModel.getType())) {
                RichImageModel richImageModel = new RichImageModel();
                richImageModel.setImageUrl(heartMsgModel.getContent());
                richImageModelList.add(richImageModel);
            }
        }
        return richImageModelList;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Unregisters with the same msgModel and tempHash that were used when the row was set up.
        removeListener(msgModel, tempHash);
    }
}
