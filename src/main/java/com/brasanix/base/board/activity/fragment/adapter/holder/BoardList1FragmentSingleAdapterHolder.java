/*
 * Keeps references to the views of a one-board row: four text views (name, time, today total,
 * topic total) and two image views. Each setter stores its view and each getter returns it
 * unchanged. The holder is only as complete as the setters that have been called.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a board row of the plain board list, one board a row.
 */
public class BoardList1FragmentSingleAdapterHolder {
    private TextView boardNameText;
    private TextView boardTimeText;
    private TextView todayTotalText;
    /**
     * Of the two plain-list holders, only this one-board holder carries a topic total text; the
     * two-board holder has none.
     */
    private TextView boardTopicTotalText;
    private ImageView boardImg;
    /**
     * An ImageView like boardImg, held in its own field with its own getter and setter.
     */
    private ImageView singleLine;

    public TextView getBoardNameText() {
        return boardNameText;
    }

    public void setBoardNameText(TextView boardNameText) {
        this.boardNameText = boardNameText;
    }

    public TextView getBoardTimeText() {
        return boardTimeText;
    }

    public void setBoardTimeText(TextView boardTimeText) {
        this.boardTimeText = boardTimeText;
    }

    public TextView getTodayTotalText() {
        return todayTotalText;
    }

    public void setTodayTotalText(TextView todayTotalText) {
        this.todayTotalText = todayTotalText;
    }

    public TextView getBoardTopicTotalText() {
        return boardTopicTotalText;
    }

    public void setBoardTopicTotalText(TextView boardTopicTotalText) {
        this.boardTopicTotalText = boardTopicTotalText;
    }

    public ImageView getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(ImageView boardImg) {
        this.boardImg = boardImg;
    }

    public ImageView getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(ImageView singleLine) {
        this.singleLine = singleLine;
    }
}
