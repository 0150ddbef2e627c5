/*
 * Caches the views of one portal list row, so rebinding a recycled row skips repeated view
 * lookups. The adapter fills it once for each inflated row and stores it as that row's tag.
 */
package com.brasanix.base.portal.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PortalListAdapterHolder {

    private ImageView previewImage;
    private ImageView topIconImage;
    private TextView topicReplyText;
    /**
     * Filled only through setTopicReplyHitText and read through getTopicHitText.
     */
    private TextView topicHitText;
    private TextView topicTitleText;
    /**
     * Stays null for rows built without a description, since the adapter sets it only when its
     * isDesc flag is true.
     */
    private TextView topicSubjectText;
    private TextView timeText;
    private RelativeLayout topicItemBox;
    

    public TextView getTopicReplyText() {
        return topicReplyText;
    }

    public void setTopicReplyText(TextView topicReplyText) {
        this.topicReplyText = topicReplyText;
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    public ImageView getTopIconImage() {
        return topIconImage;
    }

    public void setTopIconImage(ImageView topIconImage) {
        this.topIconImage = topIconImage;
    }

    public TextView getTopicHitText() {
        return topicHitText;
    }

    /**
     * Stores the given view in the hit-count field that getTopicHitText returns; the reply view is
     * set separately by setTopicReplyText.
     */
    public void setTopicReplyHitText(TextView topicReplyHitText) {
        this.topicHitText = topicReplyHitText;
    }

    public TextView getTopicTitleText() {
        return topicTitleText;
    }

    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }

    public TextView getTopicSubjectText() {
        return topicSubjectText;
    }

    public void setTopicSubjectText(TextView topicSubjectText) {
        this.topicSubjectText = topicSubjectText;
    }

    public RelativeLayout getTopicItemBox() {
        return topicItemBox;
    }

    public void setTopicItemBox(RelativeLayout topicItemBox) {
        this.topicItemBox = topicItemBox;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

}
