/*
 * Caches references to the twenty-four views of a topic's closing row, grouped as poll, share,
 * location, more, sign, praise and rate. Each field is written only by its setter and read only by
 * its getter, with no checks or side effects, and each starts as null until set. The setters take
 * exact widget types, so the fields must be filled with views of those classes, such as
 * RelativeLayout for two of the rate boxes.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the views of a topic's last row: poll, share, place, more, sign, praise and rate.
 */
public class BaseTopicLastHolder {

    /**
     * Poll views are a LinearLayout container, a title TextView, a LinearLayout for the choices
     * and a Button for submitting. The holder keeps no poll data, only these views.
     */
    private LinearLayout pollLayout;
    private TextView pollTitleText;
    private LinearLayout pollSelectLayout;
    private Button pollSubmitBtn;
    /**
     * Share views are one LinearLayout box and two LinearLayout targets; all three are plain
     * layouts rather than buttons.
     */
    private LinearLayout shareBox;
    private LinearLayout shareToWeChat;
    private LinearLayout shareToMoments;
    /**
     * Location, more, sign and praise have the same names and types as the matching fields of
     * BaseReplyLastHolder. The two classes share no parent, so code that fills both must set each
     * one separately.
     */
    private LinearLayout locationBox;
    private TextView locationText;
    private LinearLayout moreBox;
    private ImageButton moreBtn;
    private TextView signText;
    private LinearLayout praiseBox;
    private ImageButton praiseBtn;
    private TextView praiseText;
    /**
     * In the rate group, rateFunctionBox and rateMoreBox are RelativeLayout while the other boxes
     * are LinearLayout. rateBtn is a Button rather than an ImageButton, and rateNotLine is an
     * ImageView, so a view of another class cannot be stored in these fields without a cast.
     */
    private LinearLayout rateBox;
    private RelativeLayout rateFunctionBox;
    private Button rateBtn;
    private LinearLayout rateDetailBox;
    private RelativeLayout rateMoreBox;
    private TextView rateMoreText;
    private TextView rateMoreSign;
    private LinearLayout rateNotMoreBox;
    private ImageView rateNotLine;

    /**
     * Like every getter here, returns exactly the stored reference; nothing is created or looked
     * up on demand.
     */
    public LinearLayout getPollLayout() {
        return pollLayout;
    }

    public void setPollLayout(LinearLayout pollLayout) {
        this.pollLayout = pollLayout;
    }

    public TextView getPollTitleText() {
        return pollTitleText;
    }

    public void setPollTitleText(TextView pollTitleText) {
        this.pollTitleText = pollTitleText;
    }

    public LinearLayout getPollSelectLayout() {
        return pollSelectLayout;
    }

    public void setPollSelectLayout(LinearLayout pollSelectLayout) {
        this.pollSelectLayout = pollSelectLayout;
    }

    public Button getPollSubmitBtn() {
        return pollSubmitBtn;
    }

    public void setPollSubmitBtn(Button pollSubmitBtn) {
        this.pollSubmitBtn = pollSubmitBtn;
    }

    public LinearLayout getShareBox() {
        return shareBox;
    }

    public void setShareBox(LinearLayout shareBox) {
        this.shareBox = shareBox;
    }

    public LinearLayout getShareToWeChat() {
        return shareToWeChat;
    }

    public void setShareToWeChat(LinearLayout shareToWeChat) {
        this.shareToWeChat = shareToWeChat;
    }

    public LinearLayout getShareToMoments() {
        return shareToMoments;
    }

    public void setShareToMoments(LinearLayout shareToMoments) {
        this.shareToMoments = shareToMoments;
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

    public LinearLayout getMoreBox() {
        return moreBox;
    }

    public void setMoreBox(LinearLayout moreBox) {
        this.moreBox = moreBox;
    }

    public ImageButton getMoreBtn() {
        return moreBtn;
    }

    public void setMoreBtn(ImageButton moreBtn) {
        this.moreBtn = moreBtn;
    }

    public TextView getSignText() {
        return signText;
    }

    public void setSignText(TextView signText) {
        this.signText = signText;
    }

    public LinearLayout getPraiseBox() {
        return praiseBox;
    }

    public void setPraiseBox(LinearLayout praiseBox) {
        this.praiseBox = praiseBox;
    }

    public ImageButton getPraiseBtn() {
        return praiseBtn;
    }

    public void setPraiseBtn(ImageButton praiseBtn) {
        this.praiseBtn = praiseBtn;
    }

    public TextView getPraiseText() {
        return praiseText;
    }

    public void setPraiseText(TextView praiseText) {
        this.praiseText = praiseText;
    }

    public LinearLayout getRateBox() {
        return rateBox;
    }

    public void setRateBox(LinearLayout rateBox) {
        this.rateBox = rateBox;
    }

    /**
     * Returns a RelativeLayout, unlike the LinearLayout returned by getRateBox and
     * getRateDetailBox.
     */
    public RelativeLayout getRateFunctionBox() {
        return rateFunctionBox;
    }

    public void setRateFunctionBox(RelativeLayout rateFunctionBox) {
        this.rateFunctionBox = rateFunctionBox;
    }

    public Button getRateBtn() {
        return rateBtn;
    }

    public void setRateBtn(Button rateBtn) {
        this.rateBtn = rateBtn;
    }

    public LinearLayout getRateDetailBox() {
        return rateDetailBox;
    }

    public void setRateDetailBox(LinearLayout rateDetailBox) {
        this.rateDetailBox = rateDetailBox;
    }

    public RelativeLayout getRateMoreBox() {
        return rateMoreBox;
    }

    public void setRateMoreBox(RelativeLayout rateMoreBox) {
        this.rateMoreBox = rateMoreBox;
    }

    public TextView getRateMoreText() {
        return rateMoreText;
    }

    public void setRateMoreText(TextView rateMoreText) {
        this.rateMoreText = rateMoreText;
    }

    public TextView getRateMoreSign() {
        return rateMoreSign;
    }

    public void setRateMoreSign(TextView rateMoreSign) {
        this.rateMoreSign = rateMoreSign;
    }

    public LinearLayout getRateNotMoreBox() {
        return rateNotMoreBox;
    }

    public void setRateNotMoreBox(LinearLayout rateNotMoreBox) {
        this.rateNotMoreBox = rateNotMoreBox;
    }

    /**
     * Returns null until setRateNotLine has been called, as every getter here does for its own
     * field.
     */
    public ImageView getRateNotLine() {
        return rateNotLine;
    }

    /**
     * Overwrites any earlier view; null is accepted and stored as is.
     */
    public void setRateNotLine(ImageView rateNotLine) {
        this.rateNotLine = rateNotLine;
    }
}
