/*
 * Shows board categories, one row per category, each with its title and its boards split over two
 * columns. getView flattens each category's boards. A board with no sub-boards is shown as it is,
 * while a board with sub-boards is replaced by its non-null sub-boards; null boards are dropped.
 * Both column containers are emptied, and each board becomes a new MCBoardSortView built with the
 * shared settingModel, added to box1 and box2 in turn. The category list is held by reference and
 * can be replaced with setBoardCategoryList.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.adapter.holder.PublishBoardListAdapterHolder;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCBoardSortView;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishBoardListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Used by reference, not copied; after replacing or changing it, the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    private List<BoardCategoryModel> boardCategoryList;

    private LayoutInflater inflater;

    private MCResource resource;

    private SettingModel settingModel;

    public List<BoardCategoryModel> getBoardCategoryList() {
        return boardCategoryList;
    }

    public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
        this.boardCategoryList = boardCategoryList;
    }

    public PublishBoardListAdapter(Context context, List<BoardCategoryModel> boardCategoryList, SettingModel  settingModel) {
        this.boardCategoryList = boardCategoryList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.settingModel = settingModel;
        // settingModel must not be null, since its toString is called here.
        MCLogUtil.e("test", settingModel.toString());
        resource = MCResource.getInstance(context);
    }

    @Override
    public int getCount() {
        return boardCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BoardCategoryModel boardCategoryModel = boardCategoryList.get(position);

        // Built fresh on every bind, so the board views always reflect the category's current
        // boards.
        List<BoardModel> boardList = new ArrayList<BoardModel>();
        List<BoardModel> firstBoardList = boardCategoryModel.getBoardList();
        if (firstBoardList != null) {
            for (int i = 0; i < firstBoardList.size(); i++) {
                if (firstBoardList.get(i) != null) {
                    // Only one level of nesting is looked at; sub-boards of sub-boards are not
                    // expanded.
                    List<BoardModel> subBoardList = firstBoardList.get(i).getBoards();
                    // 该模块没有子模块
                    if (null == subBoardList || subBoardList.isEmpty()) {
                        boardList.add(firstBoardList.get(i));
                    }
                    else {
                        // 存在子模块
                        for (int j = 0; j < subBoardList.size(); j++) {
                            if (subBoardList.get(j) != null) {
                                boardList.add(subBoardList.get(j));
                            }
                        }
                    }
                }
            }
        }

        convertView = getBoardView(convertView);
        final PublishBoardListAdapterHolder holder = (PublishBoardListAdapterHolder) convertView.getTag();
        holder.getTitleText().setText(boardCategoryModel.getBoardCategoryName());

        // A recycled row still holds the previous category's board views, so both columns are
        // emptied before the new ones are added.
        holder.getBox1().removeAllViews();
        holder.getBox2().removeAllViews();

        for (int i = 0; i < boardList.size(); i++) {
            // Even indexes go to box1 and odd indexes to box2: with 5 boards, box1 gets indexes 0,
            // 2 and 4 and box2 gets 1 and 3.
            if (i % 2 == 0) {
                holder.getBox1().addView(new MCBoardSortView(context, boardList.get(i), settingModel));
            } else {
                holder.getBox2().addView(new MCBoardSortView(context, boardList.get(i), settingModel));
            }
        }
        return convertView;
    }

    /**
     * Reuses convertView when it carries a holder tag; otherwise it inflates a new row and
     * attaches a new holder.
     */
    private View getBoardView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_choose_board_sort_item"), null);
            PublishBoardListAdapterHolder holder = new PublishBoardListAdapterHolder();
            initPublishBoardListAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            PublishBoardListAdapterHolder holder = (PublishBoardListAdapterHolder) convertView.getTag();
            if (null == holder) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_choose_board_sort_item"), null);
                PublishBoardListAdapterHolder holder1 = new PublishBoardListAdapterHolder();
                initPublishBoardListAdapterHolder(convertView, holder1);
                convertView.setTag(holder1);
            }
        }
        return convertView;
    }

    /**
     * Looks up the title and the two column containers once, so each bind reads them from the
     * holder.
     */
    private void initPublishBoardListAdapterHolder(View convertView, PublishBoardListAdapterHolder holder) {
        holder.setTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_title")));
        holder.setBox1((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_board_content_box1")));
        holder.setBox2((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_board_content_box2")));
    }

}
