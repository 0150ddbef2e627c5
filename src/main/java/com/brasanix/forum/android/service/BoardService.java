package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.List;

/**
 * The forum's boards: the board list (kept for showing before the network answers) and a board's
 * child boards. A failure comes back in the error code of the answer's first model.
 */
public interface BoardService {

    /** The board list kept from the last network answer; with none kept, the server's. */
    ForumModel getForumInfo();

    /**
     * Always asks the server. A good answer replaces the kept board list, and on a failure the
     * model's error code is set.
     */
    ForumModel getForumInfoByNet();

    /**
     * A board's child boards from the server, never kept. On a failure one model carries the
     * error.
     */
    List<BoardModel> getBoardChildList(long boardId);

    /** A board's child boards as card rows of one board each. */
    List<List<BoardItemModel>> getBoardChildList2(long boardId);

    /** The board list as rows of the card style: a category row, then rows of one or two boards. */
    List<List<BoardItemModel>> getBoardList2ByLocal();

    /**
     * The card rows from the server; a good answer replaces the kept board list. On a failure one
     * row's model carries the error.
     */
    List<List<BoardItemModel>> getBoardList2ByNet();

    /** Every board of the kept board list, null when none is kept. */
    List<BoardModel> getBoardListByLocal();

    /** Every board from the server; on a failure one model carrying the error. */
    List<BoardModel> getBoardListByNet();
}
