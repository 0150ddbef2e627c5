/*
 * Caches the child views of one row for TopicList2FragmentAdapter, which fills it once per
 * inflated row in initTopicAdapterHolder and keeps it as the row's tag. The getters and setters
 * only store and return references. contentText, locationBox and locationText are set only for the
 * isDesc layout and otherwise remain null, so the adapter reads them only under that flag.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopicList2FragmentAdapterHolder {
    private TextView topicTitleText;
    private TextView contentText;

    private TextView boardNameText;
    private TextView lastTimetext;
    /**
     * picImg has its tag cleared and is hidden when a topic has no usable picture; otherwise, in
     * the isDesc layout, its layout params are resized to the display width.
     */
    private ImageView picImg;
    /**
     * topIconImage and essenceImage are hidden for announcements; for ordinary topics they follow
     * the top and essence flags and the isAll setting.
     */
    private ImageView topIconImage;
    private ImageView essenceImage;
    private LinearLayout locationBox;
    private TextView locationText;

    /**
     * commentTimes and readTimes hold the numbers shown inside the two count boxes below them.
     */
    private TextView commentTimes;
    private TextView readTimes;
    /**
     * The two count boxes are hidden for announcements and shown again for ordinary topics,
     * because a recycled row may have held either kind.
     */
    private LinearLayout commentTimesBox;
    private LinearLayout readTimesBox;

    public TextView getTopicTitleText() {
        return topicTitleText;
    }

    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setContentText(TextView contentText) {
        this.contentText = contentText;
    }

    public TextView getBoardNameText() {
        return boardNameText;
    }

    public void setBoardNameText(TextView boardNameText) {
        this.boardNameText = boardNameText;
    }

    public TextView getLastTimetext() {
        return lastTimetext;
    }

    public void setLastTimetext(TextView lastTimetext) {
        this.lastTimetext = lastTimetext;
    }

    public ImageView getPicImg() {
        return picImg;
    }

    public void setPicImg(ImageView picImg) {
        this.picImg = picImg;
    }

    public ImageView getTopIconImage() {
        return topIconImage;
    }

    public void setTopIconImage(ImageView topIconImage) {
        this.topIconImage = topIconImage;
    }

    public ImageView getEssenceImage() {
        return essenceImage;
    }

    public void setEssenceImage(ImageView essenceImage) {
        this.essenceImage = essenceImage;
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

    public TextView getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(TextView commentTimes) {
        this.commentTimes = commentTimes;
    }

    public TextView getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(TextView readTimes) {
        this.readTimes = readTimes;
    }

    public LinearLayout getReadTimesBox() {
        return readTimesBox;
    }

    public void setReadTimesBox(LinearLayout readTimesBox) {
        this.readTimesBox = readTimesBox;
    }

    public LinearLayout getCommentTimesBox() {
        return commentTimesBox;
    }

    public void setCommentTimesBox(LinearLayout commentTimesBox) {
        this.commentTimesBox = commentTimesBox;
    }
}
