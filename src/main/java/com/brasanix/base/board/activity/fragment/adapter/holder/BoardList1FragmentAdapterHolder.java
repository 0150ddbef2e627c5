/*
 * Plain holder for one TextView that shows a board category name; the setter stores the reference
 * and the getter returns it, null until set.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.TextView;

public class BoardList1FragmentAdapterHolder {
    private TextView boardCategoryNameText;


    public TextView getBoardCategoryNameText() {
        return boardCategoryNameText;
    }

    public void setBoardCategoryNameText(TextView boardCategoryNameText) {
        this.boardCategoryNameText = boardCategoryNameText;
    }
}
