/*
 * Plain holder for a single category-name TextView; the setter stores the reference and the getter
 * returns it unchanged, null until set.
 */
package com.brasanix.base.board.activity.fragment.adapter.holder;

import android.widget.TextView;

public class BoardList2FragmentAdapterTopHolder {
    private TextView categoryName;


    public TextView getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(TextView categoryName) {
        this.categoryName = categoryName;
    }
}
