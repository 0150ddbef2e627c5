/*
 * Turns the board answers into two shapes: grouped models (a ForumModel of BoardCategoryModel
 * holding BoardModel) and flat card rows (lists of BoardItemModel, one list per displayed row).
 * Every public reader first runs the shared status check and returns null on a failed answer, then
 * parses the list and returns null if parsing throws. getBoards and getBoardItem each read one
 * board object for one of the two shapes. The row readers use the category type to decide whether
 * a row holds one board or two, and which items close their category.
 */
package com.brasanix.forum.android.service.impl.helper;

import android.content.Context;

import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the board answers: {"list":[{"board_category_id", "board_category_name",
 * "board_category_type" (1 one board a row, 2 two), "board_list":[board]}]}, a board being
 * {"board_id", "board_name", "board_child", "board_content", "board_img", "topic_total_num",
 * "posts_total_num", "td_posts_num", "last_posts_date"}. Each answers null for a failed answer.
 */
public class BoardServiceImplHelper extends BaseJsonHelper {

    /**
     * Categories keep their order from the answer; a missing list gives a ForumModel with no
     * categories rather than null.
     */
    public static ForumModel getForumInfo(String json, Context context) {
        if (!StringUtil.isEmpty(formJsonRS(json, context))) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray("list");
            List<BoardCategoryModel> categoryList = new ArrayList<BoardCategoryModel>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BoardCategoryModel category = new BoardCategoryModel();
                category.setBoardCategoryName(object.optString("board_category_name"));
                category.setBoardCategoryType(object.optInt("board_category_type"));
                // getBoards returns an empty list for a missing board_list, so a category may end
                // up with no boards.
                List<BoardModel> boards = getBoards(object.optJSONArray("board_list"));
                if (category.getBoardCategoryType() == 2) {
                    // two boards a row: each row model holds its pair
                    List<BoardModel> rows = new ArrayList<BoardModel>();
                    // Example: five boards give rows [0,1], [2,3], [4]; the min bound keeps the
                    // last row to one board when the count is odd. A row model has only its boards
                    // set.
                    for (int j = 0; j < boards.size(); j += 2) {
                        BoardModel row = new BoardModel();
                        row.setBoards(new ArrayList<BoardModel>(
                                boards.subList(j, Math.min(j + 2, boards.size()))));
                        rows.add(row);
                    }
                    boards = rows;
                }
                category.setBoardList(boards);
                categoryList.add(category);
            }
            ForumModel forumModel = new ForumModel();
            forumModel.setRs(1);
            forumModel.setBoardCategoryList(categoryList);
            return forumModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the flat child board list; a missing list gives an empty list, a failed answer null.
     */
    public static List<BoardModel> getBoardChildList(String json, Context context) {
        if (!StringUtil.isEmpty(formJsonRS(json, context))) {
            return null;
        }
        try {
            // child boards show one a row
            List<BoardModel> list = getBoards(new JSONObject(json).optJSONArray("list"));
            for (BoardModel board : list) {
                board.setBoardCategoryType(1);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The board list as card rows: per category a category row, then rows of one board (type 1)
     * or two (type 2); the category's last row is marked last.
     */
    public static List<List<BoardItemModel>> getBoardItemList(String json, Context context) {
        if (!StringUtil.isEmpty(formJsonRS(json, context))) {
            return null;
        }
        try {
            List<List<BoardItemModel>> rows = new ArrayList<List<BoardItemModel>>();
            JSONArray array = new JSONObject(json).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int type = object.optInt("board_category_type");
                BoardItemModel category = new BoardItemModel();
                category.setCategory(true);
                category.setCategoryType(type);
                category.setBoardId(object.optLong("board_category_id"));
                category.setBoardName(object.optString("board_category_name"));
                List<BoardItemModel> categoryRow = new ArrayList<BoardItemModel>();
                categoryRow.add(category);
                // The category header takes a row of its own ahead of its boards, and that header
                // row is added even when the category has no boards.
                rows.add(categoryRow);
                JSONArray boards = object.optJSONArray("board_list");
                // Any category type other than 2, including a missing one read as 0, lays out one
                // board a row.
                int perRow = type == 2 ? 2 : 1;
                List<BoardItemModel> row = null;
                for (int j = 0; boards != null && j < boards.length(); j++) {
                    // A new row starts at every multiple of perRow; row is always set before it is
                    // used because j starts at 0.
                    if (j % perRow == 0) {
                        row = new ArrayList<BoardItemModel>();
                        rows.add(row);
                    }
                    BoardItemModel item = getBoardItem(boards.getJSONObject(j));
                    item.setCategoryType(type);
                    // Items at or after the start index of the final row are marked last, so both
                    // items of a full last pair are marked. Example with perRow 2: 5 boards give
                    // 4/2*2 = 4, marking only index 4; 4 boards give 3/2*2 = 2, marking indexes 2
                    // and 3. With perRow 1 only the final board is marked.
                    item.setLastModel(j >= (boards.length() - 1) / perRow * perRow);
                    row.add(item);
                }
            }
            return rows;
        } catch (Exception e) {
            return null;
        }
    }

    /** Child boards as card rows of one board each. */
    public static List<List<BoardItemModel>> getBoardChildItemList(String json, Context context) {
        if (!StringUtil.isEmpty(formJsonRS(json, context))) {
            return null;
        }
        try {
            List<List<BoardItemModel>> rows = new ArrayList<List<BoardItemModel>>();
            JSONArray boards = new JSONObject(json).optJSONArray("list");
            for (int i = 0; boards != null && i < boards.length(); i++) {
                BoardItemModel item = getBoardItem(boards.getJSONObject(i));
                item.setCategoryType(1);
                // Each row holds one board, so only the final item is marked last.
                item.setLastModel(i == boards.length() - 1);
                List<BoardItemModel> row = new ArrayList<BoardItemModel>();
                row.add(item);
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by both grouped readers; a missing array gives an empty list, and an element that is
     * not an object throws to the caller's catch.
     */
    private static List<BoardModel> getBoards(JSONArray array) throws Exception {
        List<BoardModel> list = new ArrayList<BoardModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            BoardModel board = new BoardModel();
            board.setBoardId(object.optLong("board_id"));
            board.setBoardName(object.optString("board_name"));
            board.setBoardChild(object.optInt("board_child"));
            board.setBoardContent(object.optInt("board_content"));
            board.setBoardImg(object.optString("board_img"));
            board.setPostsTotalNum(object.optInt("posts_total_num"));
            board.setTodayPostsNum(object.optInt("td_posts_num"));
            board.setLastPostsDate(object.optLong("last_posts_date"));
            list.add(board);
        }
        return list;
    }

    /**
     * Reads one board into a card item; unlike getBoards it also takes topic_total_num, and
     * missing fields fall back to 0 or empty through the opt getters.
     */
    private static BoardItemModel getBoardItem(JSONObject object) {
        BoardItemModel item = new BoardItemModel();
        item.setBoardId(object.optLong("board_id"));
        item.setBoardName(object.optString("board_name"));
        item.setBoardChild(object.optInt("board_child"));
        item.setBoardCotent(object.optInt("board_content"));
        item.setBoardImg(object.optString("board_img"));
        item.setTopicTotalNum(object.optInt("topic_total_num"));
        item.setPostsTotalNum(object.optInt("posts_total_num"));
        item.setTdPostsNum(object.optInt("td_posts_num"));
        item.setLastPostsDate(object.optLong("last_posts_date"));
        return item;
    }
}
