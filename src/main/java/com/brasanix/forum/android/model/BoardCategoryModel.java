/*
 * Groups a named category, its type number and its boards as get/set pairs with no logic.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A category of boards.
 */
public class BoardCategoryModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String boardCategoryName;
    /**
     * Stored as given. BoardModel has a field with the same name, and nothing here keeps the two
     * equal.
     */
    private int boardCategoryType;
    /**
     * Null until set. The getter hands back this same list, so edits made through it reach the
     * model.
     */
    private List<BoardModel> boardList;

    public String getBoardCategoryName() {
        return boardCategoryName;
    }

    public void setBoardCategoryName(String boardCategoryName) {
        this.boardCategoryName = boardCategoryName;
    }

    public int getBoardCategoryType() {
        return boardCategoryType;
    }

    public void setBoardCategoryType(int boardCategoryType) {
        this.boardCategoryType = boardCategoryType;
    }

    public List<BoardModel> getBoardList() {
        return boardList;
    }

    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }
}
