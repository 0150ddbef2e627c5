/*
 * Stores seventeen view references for one row, each kept behind a plain getter and setter pair:
 * image views, text views, two LinearLayout containers and one Button. The holder neither finds
 * nor checks views, and it attaches no listeners. The code that inflates the row must call each
 * setter with views from that same row, and any reference left unset reads back as null. Callers
 * that bind data read these references through the getters instead of searching the view tree
 * again, so a wrong view handed to a setter is updated silently in place of the intended one.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseTopicGroupHolder {

    /**
     * The first four references are three ImageViews and one TextView; setters accept any instance
     * of the declared class.
     */
    private ImageView topImg;
    private ImageView essenceImg;
    private TextView topicTitleText;
    private ImageView pollImg;
    private TextView topicTimeText;
    private TextView replyCountText;
    private TextView accessCountText;
    /**
     * Image and text references are kept as separate fields, so each must be set on its own.
     */
    private ImageView topicUserImg;
    private TextView topicUserText;
    private TextView roleText;
    private TextView levelText;
    /**
     * Two of the references are LinearLayouts rather than single widgets, so callers receive whole
     * containers through these getters.
     */
    private LinearLayout activityTopicBox;
    private ImageView activityImage;
    private TextView activityDescText;
    private TextView activitySummaryText;
    /**
     * The only Button reference; the holder stores it without attaching any click handling.
     */
    private Button activitySubmitBtn;
    private LinearLayout activityApplyBox;

    /**
     * Returns the stored reference unchanged, or null before setTopImg has been called.
     */
    public ImageView getTopImg() {
        return topImg;
    }

    public void setTopImg(ImageView topImg) {
        this.topImg = topImg;
    }

    public ImageView getEssenceImg() {
        return essenceImg;
    }

    public void setEssenceImg(ImageView essenceImg) {
        this.essenceImg = essenceImg;
    }

    public TextView getTopicTitleText() {
        return topicTitleText;
    }

    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }

    public ImageView getPollImg() {
        return pollImg;
    }

    public void setPollImg(ImageView pollImg) {
        this.pollImg = pollImg;
    }

    public TextView getTopicTimeText() {
        return topicTimeText;
    }

    public void setTopicTimeText(TextView topicTimeText) {
        this.topicTimeText = topicTimeText;
    }

    public TextView getReplyCountText() {
        return replyCountText;
    }

    public void setReplyCountText(TextView replyCountText) {
        this.replyCountText = replyCountText;
    }

    public TextView getAccessCountText() {
        return accessCountText;
    }

    public void setAccessCountText(TextView accessCountText) {
        this.accessCountText = accessCountText;
    }

    public ImageView getTopicUserImg() {
        return topicUserImg;
    }

    public void setTopicUserImg(ImageView topicUserImg) {
        this.topicUserImg = topicUserImg;
    }

    public TextView getTopicUserText() {
        return topicUserText;
    }

    public void setTopicUserText(TextView topicUserText) {
        this.topicUserText = topicUserText;
    }

    public TextView getRoleText() {
        return roleText;
    }

    public void setRoleText(TextView roleText) {
        this.roleText = roleText;
    }

    public TextView getLevelText() {
        return levelText;
    }

    public void setLevelText(TextView levelText) {
        this.levelText = levelText;
    }

    public LinearLayout getActivityTopicBox() {
        return activityTopicBox;
    }

    public void setActivityTopicBox(LinearLayout activityTopicBox) {
        this.activityTopicBox = activityTopicBox;
    }

    public ImageView getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(ImageView activityImage) {
        this.activityImage = activityImage;
    }

    public TextView getActivityDescText() {
        return activityDescText;
    }

    public void setActivityDescText(TextView activityDescText) {
        this.activityDescText = activityDescText;
    }

    public TextView getActivitySummaryText() {
        return activitySummaryText;
    }

    public void setActivitySummaryText(TextView activitySummaryText) {
        this.activitySummaryText = activitySummaryText;
    }

    public Button getActivitySubmitBtn() {
        return activitySubmitBtn;
    }

    public void setActivitySubmitBtn(Button activitySubmitBtn) {
        this.activitySubmitBtn = activitySubmitBtn;
    }

    public LinearLayout getActivityApplyBox() {
        return activityApplyBox;
    }

    public void setActivityApplyBox(LinearLayout activityApplyBox) {
        this.activityApplyBox = activityApplyBox;
    }
}
