/*
 * Keeps references to the views of a row that shows two boards side by side. The left and right
 * halves each hold the same five views: a box, an image, a name, a time and a today total. Each
 * member is a plain field with a setter that stores a view and a getter that returns it. Nothing
 * is checked or derived, so a getter returns null until its setter has run.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for a board row of the plain board list, two boards a row.
 */
public class BoardList1FragmentDoubleAdapterHolder {
    /**
     * The left half's views: first the box that groups them, then its image and three texts. Their
     * names mirror the right half's fields one for one.
     */
    private LinearLayout boardLeftBox;
    private ImageView boardLeftImg;
    private TextView boardLeftName;
    private TextView boardLeftTime;
    private TextView boardLeftTodayTotal;
    /**
     * The right half's views, in the same order as the left half's. Code that fills one half can
     * fill the other by switching from the Left getters to the Right ones.
     */
    private LinearLayout boardRightBox;
    private ImageView boardRightImg;
    private TextView boardRightName;
    private TextView boardRightTime;
    private TextView boardRightTodayTotal;

    public LinearLayout getBoardLeftBox() {
        return boardLeftBox;
    }

    public void setBoardLeftBox(LinearLayout boardLeftBox) {
        this.boardLeftBox = boardLeftBox;
    }

    public ImageView getBoardLeftImg() {
        return boardLeftImg;
    }

    public void setBoardLeftImg(ImageView boardLeftImg) {
        this.boardLeftImg = boardLeftImg;
    }

    public TextView getBoardLeftName() {
        return boardLeftName;
    }

    public void setBoardLeftName(TextView boardLeftName) {
        this.boardLeftName = boardLeftName;
    }

    public TextView getBoardLeftTime() {
        return boardLeftTime;
    }

    public void setBoardLeftTime(TextView boardLeftTime) {
        this.boardLeftTime = boardLeftTime;
    }

    public TextView getBoardLeftTodayTotal() {
        return boardLeftTodayTotal;
    }

    public void setBoardLeftTodayTotal(TextView boardLeftTodayTotal) {
        this.boardLeftTodayTotal = boardLeftTodayTotal;
    }

    public LinearLayout getBoardRightBox() {
        return boardRightBox;
    }

    public void setBoardRightBox(LinearLayout boardRightBox) {
        this.boardRightBox = boardRightBox;
    }

    public ImageView getBoardRightImg() {
        return boardRightImg;
    }

    public void setBoardRightImg(ImageView boardRightImg) {
        this.boardRightImg = boardRightImg;
    }

    public TextView getBoardRightName() {
        return boardRightName;
    }

    public void setBoardRightName(TextView boardRightName) {
        this.boardRightName = boardRightName;
    }

    public TextView getBoardRightTime() {
        return boardRightTime;
    }

    public void setBoardRightTime(TextView boardRightTime) {
        this.boardRightTime = boardRightTime;
    }

    public TextView getBoardRightTodayTotal() {
        return boardRightTodayTotal;
    }

    public void setBoardRightTodayTotal(TextView boardRightTodayTotal) {
        this.boardRightTodayTotal = boardRightTodayTotal;
    }
}
