/*
 * Holds one board's data as get/set pairs with no logic: id, name, image, counts, last post date
 * and redirect link. The boards field holds further BoardModel objects, so the same class serves
 * both as a single board and as a container of boards. A tree of boards can nest as deep as the
 * data goes.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A board, or a row of boards in the two-column board list.
 */
public class BoardModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long boardId;
    private String boardName;
    private String boardImg;
    /**
     * boardChild and boardContent are kept as plain ints, and nothing here checks them against the
     * boards list.
     */
    private int boardChild;
    private int boardContent;
    private int boardCategoryType;
    /**
     * Counts are 0 until set and are not checked against each other, so todayPostsNum can exceed
     * postsTotalNum if the data says so.
     */
    private int postsTotalNum;
    private int todayPostsNum;
    private long lastPostsDate;
    /**
     * Null unless set. Nothing here decides what a non-null link means for opening the board.
     */
    private String redirectUrl;
    /**
     * Child boards, or the boards of one row.
     */
    private List<BoardModel> boards;

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getBoardImg() {
        return boardImg;
    }

    public void setBoardImg(String boardImg) {
        this.boardImg = boardImg;
    }

    public int getBoardChild() {
        return boardChild;
    }

    public void setBoardChild(int boardChild) {
        this.boardChild = boardChild;
    }

    public int getBoardContent() {
        return boardContent;
    }

    public void setBoardContent(int boardContent) {
        this.boardContent = boardContent;
    }

    public int getBoardCategoryType() {
        return boardCategoryType;
    }

    public void setBoardCategoryType(int boardCategoryType) {
        this.boardCategoryType = boardCategoryType;
    }

    public int getPostsTotalNum() {
        return postsTotalNum;
    }

    public void setPostsTotalNum(int postsTotalNum) {
        this.postsTotalNum = postsTotalNum;
    }

    public int getTodayPostsNum() {
        return todayPostsNum;
    }

    public void setTodayPostsNum(int todayPostsNum) {
        this.todayPostsNum = todayPostsNum;
    }

    public long getLastPostsDate() {
        return lastPostsDate;
    }

    public void setLastPostsDate(long lastPostsDate) {
        this.lastPostsDate = lastPostsDate;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public List<BoardModel> getBoards() {
        return boards;
    }

    public void setBoards(List<BoardModel> boards) {
        this.boards = boards;
    }
}
