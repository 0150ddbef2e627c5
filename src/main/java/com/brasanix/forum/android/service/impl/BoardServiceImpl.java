/*
 * Serves the forum's boards by calling the board requester and parsing each answer with the board
 * helper. Only the full board list is kept: requestBoardList saves a good answer, and the "local"
 * methods read that saved answer back without touching the network. Every failure is turned into a
 * model whose error code comes from BaseJsonHelper.formJsonRS on the raw answer. The
 * list-of-boards methods flatten the categories of a ForumModel, while the "2" methods return the
 * helper's card rows.
 */
package com.brasanix.forum.android.service.impl;

import com.brasanix.forum.android.model.BoardCategoryModel;
import android.content.Context;

import com.brasanix.forum.android.api.BoardRestfulApiRequester;
import com.brasanix.forum.android.db.ForumCacheDBUtil;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.BoardServiceImplHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Boards from the server; the board list answer is kept in the board table (id 0) so that the
 * next start shows it at once.
 */
public class BoardServiceImpl implements BoardService {

    private static final long BOARD_LIST_ID = 0;

    private Context context;

    public BoardServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Prefers the kept answer, so a call with a kept board list makes no request. It goes to the
     * server both when nothing is kept and when the kept text parses to null.
     */
    public ForumModel getForumInfo() {
        ForumModel forumModel = getKeptForumInfo();
        return forumModel == null ? getForumInfoByNet() : forumModel;
    }

    private ForumModel getKeptForumInfo() {
        String json = ForumCacheDBUtil.getInstance(context).getJson(ForumCacheDBUtil.TABLE_BOARD,
                BOARD_LIST_ID);
        // Null passes straight through when nothing is kept, so callers can tell "nothing kept"
        // from a parsed list.
        return json == null ? null : BoardServiceImplHelper.getForumInfo(json, context);
    }

    public ForumModel getForumInfoByNet() {
        String json = requestBoardList();
        ForumModel forumModel = BoardServiceImplHelper.getForumInfo(json, context);
        // A null parse means the answer failed. The fresh model carries only the error code that
        // formJsonRS reads from the same answer.
        if (forumModel == null) {
            forumModel = new ForumModel();
            forumModel.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
        }
        return forumModel;
    }

    public List<BoardModel> getBoardChildList(long boardId) {
        String json = BoardRestfulApiRequester.getBoardChildList(context, boardId);
        List<BoardModel> list = BoardServiceImplHelper.getBoardChildList(json, context);
        // Child lists are never kept, so a failure gives a one-item list whose only model holds
        // the error.
        if (list == null) {
            list = new ArrayList<BoardModel>();
            BoardModel boardModel = new BoardModel();
            boardModel.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
            list.add(boardModel);
        }
        return list;
    }

    public List<List<BoardItemModel>> getBoardChildList2(long boardId) {
        String json = BoardRestfulApiRequester.getBoardChildList(context, boardId);
        return toRows(BoardServiceImplHelper.getBoardChildItemList(json, context), json);
    }

    /**
     * Reads the same kept answer as getForumInfo but shapes it into card rows. It is null when
     * nothing is kept.
     */
    public List<List<BoardItemModel>> getBoardList2ByLocal() {
        String json = ForumCacheDBUtil.getInstance(context).getJson(ForumCacheDBUtil.TABLE_BOARD,
                BOARD_LIST_ID);
        return json == null ? null : BoardServiceImplHelper.getBoardItemList(json, context);
    }

    public List<List<BoardItemModel>> getBoardList2ByNet() {
        String json = requestBoardList();
        return toRows(BoardServiceImplHelper.getBoardItemList(json, context), json);
    }

    /** The rows, or for a failed answer one row whose model carries the error. */
    private List<List<BoardItemModel>> toRows(List<List<BoardItemModel>> list, String json) {
        // A null list becomes a single row with a single item, so callers always get at least one
        // row and check its error code.
        if (list == null) {
            list = new ArrayList<List<BoardItemModel>>();
            List<BoardItemModel> row = new ArrayList<BoardItemModel>();
            BoardItemModel model = new BoardItemModel();
            model.setErrorCode(BaseJsonHelper.formJsonRS(json, context));
            row.add(model);
            list.add(row);
        }
        return list;
    }

    /** Asks the server for the board list and keeps a good answer. */
    private String requestBoardList() {
        String json = BoardRestfulApiRequester.getBoardList(context);
        // The code treats an empty result from formJsonRS as success. Only then is the answer
        // saved, so a failed request never overwrites a good kept list.
        if ("".equals(BaseJsonHelper.formJsonRS(json, context))) {
            ForumCacheDBUtil.getInstance(context).saveJson(ForumCacheDBUtil.TABLE_BOARD,
                    BOARD_LIST_ID, json);
        }
        return json;
    }

    public List<BoardModel> getBoardListByLocal() {
        ForumModel forumModel = getKeptForumInfo();
        return forumModel == null ? null : allBoards(forumModel);
    }

    public List<BoardModel> getBoardListByNet() {
        ForumModel forumModel = getForumInfoByNet();
        // A missing category list is taken as a failed answer. Its error code is copied onto one
        // board so the result matches getBoardChildList's failure shape.
        if (forumModel.getBoardCategoryList() == null) {
            List<BoardModel> list = new ArrayList<BoardModel>();
            BoardModel boardModel = new BoardModel();
            boardModel.setErrorCode(forumModel.getErrorCode());
            list.add(boardModel);
            return list;
        }
        return allBoards(forumModel);
    }

    private List<BoardModel> allBoards(ForumModel forumModel) {
        List<BoardModel> list = new ArrayList<BoardModel>();
        // Boards come out category by category, in the order the categories and their boards were
        // parsed. For example, categories [A: 1, 2] and [B: 3] give boards 1, 2, 3.
        for (BoardCategoryModel category : forumModel.getBoardCategoryList()) {
            list.addAll(category.getBoardList());
        }
        return list;
    }
}
