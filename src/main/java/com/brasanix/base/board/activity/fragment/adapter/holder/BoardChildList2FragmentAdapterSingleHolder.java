/*
 * Keeps references to the image and three text views of one card-style child board row. Each
 * setter stores a view and the matching getter returns that same reference, with no checks or
 * other logic.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a child board row of the card style, one board a row.
 */
public class BoardChildList2FragmentAdapterSingleHolder {
    /**
     * Stays null until setBoardImg runs; every field here behaves the same way.
     */
    private ImageView boardImg;
    private TextView boardName;
    private TextView boardTime;
    private TextView todayTotal;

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
}
