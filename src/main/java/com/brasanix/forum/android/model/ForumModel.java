/*
 * Wraps the list of board categories in one get/set pair. The getter returns the stored list
 * itself, which is null until set.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The board categories of the forum.
 */
public class ForumModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<BoardCategoryModel> boardCategoryList;

    public List<BoardCategoryModel> getBoardCategoryList() {
        return boardCategoryList;
    }

    public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
        this.boardCategoryList = boardCategoryList;
    }
}
