/*
 * Caches references to the twelve views of a reply's closing row. Each field is written only by
 * its setter and read back by its getter, with no checks or side effects. Every field starts as
 * null, so a getter called before its setter returns null, and passing null to a setter clears the
 * stored view.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of a reply's last row: quote, place, time, reply, more, sign and praise.
 */
public class BaseReplyLastHolder {

    /**
     * Quote, location and time views. The location is kept as two separate references, a
     * LinearLayout box and a TextView, so setting one leaves the other unchanged.
     */
    private TextView quoteText;
    private LinearLayout locationBox;
    private TextView locationText;
    private TextView replyTimeText;
    /**
     * Reply, more and praise each keep a LinearLayout box and an ImageButton as separate fields,
     * and praise adds a TextView. Code that fills the holder has to set each of these that it
     * later reads.
     */
    private LinearLayout replyBox;
    private ImageButton replyBtn;
    private LinearLayout moreBox;
    private ImageButton moreBtn;
    private TextView signText;
    private LinearLayout praiseBox;
    private ImageButton praiseBtn;
    private TextView praiseText;

    public TextView getQuoteText() {
        return quoteText;
    }

    public void setQuoteText(TextView quoteText) {
        this.quoteText = quoteText;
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

    public TextView getReplyTimeText() {
        return replyTimeText;
    }

    public void setReplyTimeText(TextView replyTimeText) {
        this.replyTimeText = replyTimeText;
    }

    public LinearLayout getReplyBox() {
        return replyBox;
    }

    public void setReplyBox(LinearLayout replyBox) {
        this.replyBox = replyBox;
    }

    public ImageButton getReplyBtn() {
        return replyBtn;
    }

    public void setReplyBtn(ImageButton replyBtn) {
        this.replyBtn = replyBtn;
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
}
