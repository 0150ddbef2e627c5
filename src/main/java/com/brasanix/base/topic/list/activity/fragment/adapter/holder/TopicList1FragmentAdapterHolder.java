/*
 * Holds references to the child views of one topic-list row, so code that fills the row can reach
 * them without looking them up again. Each setter stores the view it is given and each getter
 * returns the stored one, with no checks or logic, so a field that was never set returns null.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopicList1FragmentAdapterHolder {


    private ImageView previewImage;
    private TextView topicSubjectText;
    /**
     * topicItemBox is typed as a RelativeLayout, so the view stored here must be a RelativeLayout
     * or a subclass of it.
     */
    private RelativeLayout topicItemBox;
    private TextView topicTitleText;
    private TextView topicLastUpdateTimeText;
    private TextView topicReplyHitText;
    private TextView topicPublishUserText;
    /**
     * locationBox is a LinearLayout while the text fields are TextViews, so views found by id must
     * be cast to these types before they are passed in.
     */
    private LinearLayout locationBox;
    private TextView locationText;

    /**
     * dingImg and jingImg are stored and returned like every other field; nothing here changes
     * their visibility or content.
     */
    private ImageView dingImg;
    private ImageView jingImg;

    /**
     * topicCommentsText and topicReplyHitText are separate fields, each set and read on its own.
     */
    private TextView topicCommentsText;

    /**
     * commentImg and hitImg are plain references; a caller that never sets them gets null back.
     */
    private ImageView commentImg;
    private ImageView hitImg;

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

    public TextView getTopicTitleText() {
        return topicTitleText;
    }

    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }

    public TextView getTopicLastUpdateTimeText() {
        return topicLastUpdateTimeText;
    }

    public void setTopicLastUpdateTimeText(TextView topicLastUpdateTimeText) {
        this.topicLastUpdateTimeText = topicLastUpdateTimeText;
    }

    public TextView getTopicReplyHitText() {
        return topicReplyHitText;
    }

    public void setTopicReplyHitText(TextView topicReplyHitText) {
        this.topicReplyHitText = topicReplyHitText;
    }

    public TextView getTopicPublishUserText() {
        return topicPublishUserText;
    }

    public void setTopicPublishUserText(TextView topicPublishUserText) {
        this.topicPublishUserText = topicPublishUserText;
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    public LinearLayout getLocationBox() {
        return locationBox;
    }

    public void setLocationBox(LinearLayout locationBox) {
        this.locationBox = locationBox;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    public ImageView getDingImg() {
        return dingImg;
    }

    public void setDingImg(ImageView dingImg) {
        this.dingImg = dingImg;
    }

    public ImageView getJingImg() {
        return jingImg;
    }

    public void setJingImg(ImageView jingImg) {
        this.jingImg = jingImg;
    }

    public TextView getTopicCommentsText() {
        return topicCommentsText;
    }

    public void setTopicCommentsText(TextView topicCommentsText) {
        this.topicCommentsText = topicCommentsText;
    }

    public ImageView getCommentImg() {
        return commentImg;
    }

    public void setCommentImg(ImageView commentImg) {
        this.commentImg = commentImg;
    }

    public ImageView getHitImg() {
        return hitImg;
    }

    public void setHitImg(ImageView hitImg) {
        this.hitImg = hitImg;
    }
}
