/*
 * Holds references to the views of one article row so they are looked up once and reused; every
 * member is a plain getter or setter, and each field stays null until its setter runs.
 */
package com.brasanix.base.article.activity.adapter.holder;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the article row, kept as its tag: title, time, counts, the body blocks' layout and
 * the page buttons.
 */
public class ArticleDetailAdapterHolder {

    private TextView titleTextView;
    private TextView timeTextView;
    private TextView commentCountTextView;
    private TextView hitCountTextView;
    /**
     * The layout the body blocks go into; the holder only keeps the reference.
     */
    private LinearLayout conteLayout;
    /**
     * The box around the page buttons below.
     */
    private LinearLayout pageBox;
    /**
     * The holder only stores these buttons and never sets their listeners.
     */
    private Button pageBackBtn;
    private Button pageNextBtn;
    private Button pageSizeBtn;

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public TextView getTimeTextView() {
        return timeTextView;
    }

    public void setTimeTextView(TextView timeTextView) {
        this.timeTextView = timeTextView;
    }

    public TextView getCommentCountTextView() {
        return commentCountTextView;
    }

    public void setCommentCountTextView(TextView commentCountTextView) {
        this.commentCountTextView = commentCountTextView;
    }

    public TextView getHitCountTextView() {
        return hitCountTextView;
    }

    public void setHitCountTextView(TextView hitCountTextView) {
        this.hitCountTextView = hitCountTextView;
    }

    public LinearLayout getConteLayout() {
        return conteLayout;
    }

    public void setConteLayout(LinearLayout conteLayout) {
        this.conteLayout = conteLayout;
    }

    public LinearLayout getPageBox() {
        return pageBox;
    }

    public void setPageBox(LinearLayout pageBox) {
        this.pageBox = pageBox;
    }

    public Button getPageBackBtn() {
        return pageBackBtn;
    }

    public void setPageBackBtn(Button pageBackBtn) {
        this.pageBackBtn = pageBackBtn;
    }

    public Button getPageNextBtn() {
        return pageNextBtn;
    }

    public void setPageNextBtn(Button pageNextBtn) {
        this.pageNextBtn = pageNextBtn;
    }

    public Button getPageSizeBtn() {
        return pageSizeBtn;
    }

    public void setPageSizeBtn(Button pageSizeBtn) {
        this.pageSizeBtn = pageSizeBtn;
    }
}
