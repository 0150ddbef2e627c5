/*
 * Keeps references to the views of a card-style row with one board: an outer layout, an image and
 * five text views. Each setter stores a view and its getter returns that same reference, with no
 * logic in between.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for a board row of the card board list, one board a row.
 */
public class BoardList2FragmentAdapterSingleHolder {
    private LinearLayout layout;
    private ImageView boardImg;
    private TextView boardName;
    /**
     * A posts text in addition to the time, today total and topic total. This gives the one-board
     * card row more text views than either half of the two-board card holder.
     */
    private TextView boardPosts;
    private TextView boardTime;
    private TextView todayTotal;
    /**
     * Topic total text, which neither two-board holder has.
     */
    private TextView topicTotal;

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public ImageView getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(ImageView boardImg) {
        this.boardImg = boardImg;
    }

    public TextView getBoardName() {
        return boardName;
    }

    public void setBoardName(TextView boardName) {
        this.boardName = boardName;
    }

    public TextView getBoardPosts() {
        return boardPosts;
    }

    public void setBoardPosts(TextView boardPosts) {
        this.boardPosts = boardPosts;
    }

    public TextView getBoardTime() {
        return boardTime;
    }

    public void setBoardTime(TextView boardTime) {
        this.boardTime = boardTime;
    }

    public TextView getTodayTotal() {
        return todayTotal;
    }

    public void setTodayTotal(TextView todayTotal) {
        this.todayTotal = todayTotal;
    }

    public TextView getTopicTotal() {
        return topicTotal;
    }

    public void setTopicTotal(TextView topicTotal) {
        this.topicTotal = topicTotal;
    }
}
