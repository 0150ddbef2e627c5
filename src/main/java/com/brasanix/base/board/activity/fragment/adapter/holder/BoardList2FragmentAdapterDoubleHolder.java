/*
 * Keeps references to the views of a card-style row holding two boards, plus the row's own layout.
 * The boards are told apart only by a 1 or 2 suffix, and each has the same five views: an item
 * box, an image, a name, a time and a today total. Setters store views and getters return them
 * with no checks, so a getter yields null until its setter has run.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for a board row of the card board list, two boards a row.
 */
public class BoardList2FragmentAdapterDoubleHolder {
    /**
     * The row-level layout, held apart from the two per-board item boxes.
     */
    private LinearLayout layout;
    /**
     * Views of the first board; every field ending in 1 belongs to it.
     */
    private LinearLayout boardItemBox1;
    private ImageView boardImg1;
    private TextView boardName1;
    private TextView boardTime1;
    private TextView todayTotal1;
    /**
     * Views of the second board, mirroring the first field for field. Code that fills one board
     * can do the same for the other through the 2 getters.
     */
    private LinearLayout boardItemBox2;
    private ImageView boardImg2;
    private TextView boardName2;
    private TextView boardTime2;
    private TextView todayTotal2;

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public LinearLayout getBoardItemBox1() {
        return boardItemBox1;
    }

    public void setBoardItemBox1(LinearLayout boardItemBox1) {
        this.boardItemBox1 = boardItemBox1;
    }

    public ImageView getBoardImg1() {
        return boardImg1;
    }

    public void setBoardImg1(ImageView boardImg1) {
        this.boardImg1 = boardImg1;
    }

    public TextView getBoardName1() {
        return boardName1;
    }

    public void setBoardName1(TextView boardName1) {
        this.boardName1 = boardName1;
    }

    public TextView getBoardTime1() {
        return boardTime1;
    }

    public void setBoardTime1(TextView boardTime1) {
        this.boardTime1 = boardTime1;
    }

    public TextView getTodayTotal1() {
        return todayTotal1;
    }

    public void setTodayTotal1(TextView todayTotal1) {
        this.todayTotal1 = todayTotal1;
    }

    public LinearLayout getBoardItemBox2() {
        return boardItemBox2;
    }

    public void setBoardItemBox2(LinearLayout boardItemBox2) {
        this.boardItemBox2 = boardItemBox2;
    }

    public ImageView getBoardImg2() {
        return boardImg2;
    }

    public void setBoardImg2(ImageView boardImg2) {
        this.boardImg2 = boardImg2;
    }

    public TextView getBoardName2() {
        return boardName2;
    }

    public void setBoardName2(TextView boardName2) {
        this.boardName2 = boardName2;
    }

    public TextView getBoardTime2() {
        return boardTime2;
    }

    public void setBoardTime2(TextView boardTime2) {
        this.boardTime2 = boardTime2;
    }

    public TextView getTodayTotal2() {
        return todayTotal2;
    }

    public void setTodayTotal2(TextView todayTotal2) {
        this.todayTotal2 = todayTotal2;
    }
}
