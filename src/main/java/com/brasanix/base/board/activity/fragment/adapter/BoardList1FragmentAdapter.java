/*
 * Feeds an ExpandableListView where each group is a board category and each child is a board row,
 * drawn from a list of BoardCategoryModel that may be null or replaced later. Group rows show only
 * the category name. Child rows use one of two layouts picked by the category's type: type 1 shows
 * one board per row, and type 2 pairs up to two boards from the child's own board list. Each
 * layout caches its subviews in a holder stored as the view's tag, so recycled rows are rebound
 * rather than inflated again. A tap on a board opens a web view for a valid redirect URL or the
 * topic list otherwise, and board images load asynchronously and are posted back through a Handler
 * only if the ImageView still expects that URL.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentAdapterHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentDoubleAdapterHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentSingleAdapterHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardList1FragmentAdapter extends BaseExpandableListAdapter implements MCConstant {

    /**
     * Used to inflate nothing itself but to start activities, build resources, read preferences
     * and format dates.
     */
    private Context context;
    /**
     * May be null; every accessor below treats a null list as having no groups.
     */
    private List<BoardCategoryModel> boardCategoryList;
    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Starts at 1, which shows today's post counts; any other value hides the count line in single
     * rows and leaves the count text untouched in double rows.
     */
    private int todayPostsCount = 1;

    private ModuleModel moduleModel;
    /**
     * Bound to the looper of the thread that builds the adapter, so image callbacks are applied on
     * that thread.
     */
    private Handler mHandler;
    /**
     * Shared loader obtained once per adapter and used by every image bind.
     */
    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    public BoardList1FragmentAdapter(Context context, List<BoardCategoryModel> boardCategoryList,
                                     LayoutInflater inflater, ModuleModel module){
        this.context = context;
        this.boardCategoryList = boardCategoryList;
        this.inflater = inflater;
        this.resource = MCResource.getInstance(context);
        this.moduleModel = module;
        mHandler = new Handler();
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
    }

    public List<BoardCategoryModel> getBoardCategoryList() {
        return boardCategoryList;
    }

    /**
     * Only swaps the reference; the list view redraws from the new data once the adapter is
     * notified of the change.
     */
    public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
        this.boardCategoryList = boardCategoryList;
    }

    @Override
    public BoardModel getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when the list, the category or its board list is null
        // or the child index is past the end, so callers check for null before binding.
        return (boardCategoryList != null && boardCategoryList.size() > groupPosition &&
                boardCategoryList.get(groupPosition) != null &&
                boardCategoryList.get(groupPosition).getBoardList() != null &&
                boardCategoryList.get(groupPosition).getBoardList().size() > childPosition ?
                boardCategoryList.get(groupPosition).getBoardList().get(childPosition) : null);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false below.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing category or board list counts as zero children, so such a group expands to
        // nothing.
        return (boardCategoryList != null && boardCategoryList.size() > groupPosition &&
                boardCategoryList.get(groupPosition) != null &&
                boardCategoryList.get(groupPosition).getBoardList() != null ?
                boardCategoryList.get(groupPosition).getBoardList().size() : 0);
    }

    @Override
    public BoardCategoryModel getGroup(int groupPosition) {
        // The isEmpty test is covered by the size test; any index at or past the end yields null.
        return (boardCategoryList != null && !boardCategoryList.isEmpty() && boardCategoryList.size() > groupPosition ?
                boardCategoryList.get(groupPosition) : null);
    }

    @Override
    public int getGroupCount() {
        return (boardCategoryList != null ? boardCategoryList.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable by the list itself; taps are handled by click listeners
        // set on the row views in getChildView and updateDoubleBoardActions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View v = null;
        BoardList1FragmentAdapterHolder holder = null;
        // A fresh group row is inflated and its holder attached as the tag; a recycled row is
        // assumed to carry that same holder type.
        if (convertView == null) {
            v = (RelativeLayout) inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_item"), null);
            holder = new BoardList1FragmentAdapterHolder();
            initBoardCategoryAdapterHolder(v, holder);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (BoardList1FragmentAdapterHolder) convertView.getTag();
        }

        TextView boardCategoryNameText = holder.getBoardCategoryNameText();
        if (getGroup(groupPosition) != null) {
            // long category names are cut to 14 characters
            if(!StringUtil.isEmpty(getGroup(groupPosition).getBoardCategoryName())&&getGroup(groupPosition).getBoardCategoryName().length()>15){
                boardCategoryNameText.setText(getGroup(groupPosition).getBoardCategoryName().subSequence(0,14)+"...");
            }else{
                boardCategoryNameText.setText(getGroup(groupPosition).getBoardCategoryName());
            }
        }

        return v;
    }

    /**
     * Caches the single name TextView so later binds skip findViewById.
     */
    private void initBoardCategoryAdapterHolder(View v, BoardList1FragmentAdapterHolder holder) {
        holder.setBoardCategoryNameText((TextView) v.findViewById(resource.getViewId("mc_forum_board_category_name_text")));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // When the child lookup yields null the recycled view is returned as it came, without any
        // rebinding.
        final BoardModel boardModel = getChild(groupPosition, childPosition);

        View v = convertView;
        if (boardModel != null) {
            // Defaults to 0 when the group is missing, and only types 1 and 2 bind a row.
            int type = 0;

            if (getGroup(groupPosition) != null) {
                type = getGroup(groupPosition).getBoardCategoryType();
            }

            if (type == 1) {
                v = getSingleBoardView(v);
                BoardList1FragmentSingleAdapterHolder holder = (BoardList1FragmentSingleAdapterHolder) v.getTag();
                updateSingleBoard(holder,boardModel);
                // A new listener is set on every bind, replacing any earlier one on a recycled
                // row, and it captures this call's boardModel.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Same redirect test as updateSingleBoard, so a row labelled as a redirect
                        // also opens the web view.
                        if (!StringUtil.isEmpty(boardModel.getRedirectUrl()) && StringUtil.isUrl(boardModel.getRedirectUrl())) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webViewUrl", boardModel.getRedirectUrl());
                            context.startActivity(intent);
                        } else {
                            // The topic list receives the board's id, name, child, content and
                            // this adapter's module model as extras.
                            Intent intent = new Intent(context, TopicListActivity.class);
                            intent.putExtra("boardId", boardModel.getBoardId());
                            intent.putExtra("boardName", boardModel.getBoardName());
                            intent.putExtra("boardChild", boardModel.getBoardChild());
                            intent.putExtra("boardContent", boardModel.getBoardContent());
                            intent.putExtra("moduleModel", moduleModel);
                            context.startActivity(intent);
                        }

                    }

                });
            } else if (type == 2) {
                // A type-2 child is a container; its getBoards list supplies the left and right
                // boards.
                v = getDoubleBoardView(v);

                BoardList1FragmentDoubleAdapterHolder holderDouble = (BoardList1FragmentDoubleAdapterHolder) v.getTag();
                updateDoubleBoard(holderDouble,boardModel);
                // Listeners are attached after the text is bound and read the container's board
                // list again when tapped.
                updateDoubleBoardActions(holderDouble,boardModel);
            }

        }
        return v;
    }

    private void updateSingleBoard(BoardList1FragmentSingleAdapterHolder holder,BoardModel boardModel){
        int totalPostsNum = boardModel.getPostsTotalNum();
        holder.getBoardNameText().setText(boardModel.getBoardName());
        // With the flag on, a count of 5 shows "5" and a count of 0 or below shows "0".
        if (todayPostsCount == 1) {
            if (boardModel.getTodayPostsNum() > 0) {
                holder.getTodayTotalText().setText("" +boardModel.getTodayPostsNum());
            } else {
                holder.getTodayTotalText().setText("0");
            }
            holder.getSingleLine().setVisibility(View.VISIBLE);
        }else{
            holder.getSingleLine().setVisibility(View.GONE);
        }

        // Redirect boards show a fixed redirect label instead of a last-update time.
        if (!StringUtil.isEmpty(boardModel.getRedirectUrl()) && StringUtil.isUrl(boardModel.getRedirectUrl())) {
            holder.getBoardTimeText().setText(resource.getStringId("mc_forum_redirect_board"));
        } else {
            // A date is shown only when both the last post date and the total post count are above
            // zero; otherwise the no-update string is used.
            if(boardModel.getLastPostsDate()>0&&totalPostsNum>0){
                holder.getBoardTimeText().setText(resource.getString("mc_forum_board_last_update")+MCDateUtil.convertTime(context,
                        Long.valueOf(boardModel.getLastPostsDate()), resource,
                        "yyyy-MM-dd"));
            }else{
                holder.getBoardTimeText().setText(resource.getStringId("mc_forum_board_no_update"));
            }
        }
        // The image view is hidden when the board has no image, and shown and loaded otherwise.
        if (!StringUtil.isEmpty(boardModel.getBoardImg())) {
            holder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(holder.getBoardImg(), boardModel.getBoardImg());
        } else {
            holder.getBoardImg().setVisibility(View.GONE);
        }
    }
    /**
     * Returns a single-layout row whose tag is a ready BoardList1FragmentSingleAdapterHolder,
     * reusing convertView when it already has one.
     */
    private View getSingleBoardView(View convertView) {
        View v;
        BoardList1FragmentSingleAdapterHolder holder;

        if (convertView == null) {

            v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_single_item"), null);
            holder = new BoardList1FragmentSingleAdapterHolder();
            initBoardList1FragmentSingleAdapterHolder(v, holder);
            v.setTag(holder);
        } else {
            try {
                v = convertView;
                holder = (BoardList1FragmentSingleAdapterHolder) v.getTag();
            } catch (ClassCastException e) {
                // recycled view belongs to the other layout type
                v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_single_item"), null);
                holder = new BoardList1FragmentSingleAdapterHolder();
                initBoardList1FragmentSingleAdapterHolder(v, holder);
                v.setTag(holder);
            }
        }
        // Casting a null tag does not throw, so a recycled view without a holder reaches here with
        // holder null and a new row is inflated.
        if (holder == null) {

            v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_single_item"), null);
            holder = new BoardList1FragmentSingleAdapterHolder();
            initBoardList1FragmentSingleAdapterHolder(v, holder);
            v.setTag(holder);
        }
        return v;
    }

    /**
     * Looks up the five subviews once per inflated row and stores them in the holder.
     */
    private void initBoardList1FragmentSingleAdapterHolder(View v, BoardList1FragmentSingleAdapterHolder holder) {
        holder.setBoardNameText((TextView) v.findViewById(resource.getViewId("mc_forum_board_name_text")));
        holder.setBoardTimeText((TextView) v.findViewById(resource.getViewId("mc_forum_board_time_text")));
        holder.setTodayTotalText((TextView) v.findViewById(resource.getViewId("mc_forum_today_total_text")));
        holder.setBoardImg((ImageView) v.findViewById(resource.getViewId("mc_forum_board_img")));
        holder.setSingleLine((ImageView) v.findViewById(resource.getViewId("mc_forum_single_line")));
    }


    /**
     * A null or empty board list returns at once and leaves the row's current texts and images as
     * they were.
     */
    private void updateDoubleBoard(BoardList1FragmentDoubleAdapterHolder holderDouble,BoardModel boardModel){
        List<BoardModel> models = boardModel.getBoards();
        if (models == null || models.isEmpty()) {
            return;
        }
        updateDoubleItemView(models.get(0), holderDouble.getBoardLeftName(), holderDouble.getBoardLeftTodayTotal(),
                holderDouble.getBoardLeftTime(), holderDouble.getBoardLeftImg());

        // The right half is shown only for exactly two boards; one board, or more than two, hides
        // it and only the first board is drawn.
        if (models.size() == 2) {
            holderDouble.getBoardRightBox().setVisibility(View.VISIBLE);
            updateDoubleItemView(models.get(1), holderDouble.getBoardRightName(), holderDouble.getBoardRightTodayTotal(),
                    holderDouble.getBoardRightTime(), holderDouble.getBoardRightImg());

        } else {
            holderDouble.getBoardRightBox().setVisibility(View.GONE);
        }

    }

    /**
     * Binds one board image, either loading it in the background or showing the placeholder
     * drawable.
     */
    private void updateBoardImage(final ImageView boardImg, String imgUrl) {

        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // The URL stored in the tag is the formatted one, so the comparison in the callback
            // has to use this same string.
            final String url = AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview");
            boardImg.setTag(url);
            // Clears the previous bitmap so a recycled view does not show another board's image
            // while this one loads.
            boardImg.setImageBitmap(null);
            asyncTaskLoaderImage.loadAsync(url,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap imageBitmap, String imageUrl) {
                            // The callback may arrive off the view's thread, so the update is
                            // posted to mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the view was rebound to another URL, or its tag was
                                    // cleared because picture mode was off, this stale result is
                                    // dropped.
                                    if (!url.equals(boardImg.getTag())) {
                                        return;
                                    }
                                    // A null or recycled bitmap falls back to the placeholder
                                    // drawable.
                                    if (imageBitmap != null && !imageBitmap.isRecycled()) {
                                        boardImg.setImageBitmap(imageBitmap);
                                    } else {
                                        boardImg.setBackgroundResource(resource.getDrawableId("mc_forum_add_new_img"));
                                    }
                                }
                            });
                        }
                    });
        } else {
            // Clearing the tag makes any load still in flight for this view fail the URL match and
            // be ignored.
            boardImg.setTag(null);
            boardImg.setBackgroundResource(resource.getDrawableId("mc_forum_add_new_img"));
        }
    }

    /**
     * Fills one half of a double row; a null board blanks all three texts and hides the image.
     */
    private void updateDoubleItemView(BoardModel board, TextView boardNameText, TextView boardTotalText,
                                      TextView boardTimeText, final ImageView boardImg) {
        if (board != null) {
            boardNameText.setText(board.getBoardName());
            if (todayPostsCount == 1) {
                if (board.getTodayPostsNum() > 0) {
                    // Counts are wrapped in parentheses, so 5 becomes "(5)" and zero shows
                    // nothing.
                    String todayTotal = "(" + board.getTodayPostsNum() + ")";
                    boardTotalText.setText(todayTotal);
                } else {
                    boardTotalText.setText("");
                }
            }

            if (!StringUtil.isEmpty(board.getRedirectUrl()) && StringUtil.isUrl(board.getRedirectUrl())) {
                boardTimeText.setText(resource.getStringId("mc_forum_redirect_board"));
            } else {
                // Unlike single rows there is no total-post condition and no "last update" prefix;
                // only the converted date is shown.
                if(board.getLastPostsDate()>0){
                    boardTimeText.setText(MCDateUtil.convertTime(context,
                            Long.valueOf(board.getLastPostsDate()), resource,
                            "yyyy-MM-dd"));
                }else{
                    boardTimeText.setText("");
                }
            }
            if (!StringUtil.isEmpty(board.getBoardImg())) {
                boardImg.setVisibility(View.VISIBLE);
                updateBoardImage(boardImg, board.getBoardImg());
            } else {
                boardImg.setVisibility(View.GONE);
            }
        } else {
            boardNameText.setText("");
            boardTotalText.setText("");
            boardTimeText.setText("");
            boardImg.setVisibility(View.GONE);
        }
    }

    /**
     * Same reuse rules as getSingleBoardView, but for the double layout and its holder.
     */
    private View getDoubleBoardView(View convertView) {

        View v;
        BoardList1FragmentDoubleAdapterHolder doubleHolder;

        if (convertView == null) {

            v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_double_item"), null);
            doubleHolder = new BoardList1FragmentDoubleAdapterHolder();
            initBoardList1FragmentDoubleAdapterHolder(v, doubleHolder);
            v.setTag(doubleHolder);
        } else {
            try {
                v = convertView;
                doubleHolder = (BoardList1FragmentDoubleAdapterHolder) v.getTag();
            } catch (ClassCastException e) {
                // recycled view belongs to the other layout type
                v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_double_item"), null);
                doubleHolder = new BoardList1FragmentDoubleAdapterHolder();
                initBoardList1FragmentDoubleAdapterHolder(v, doubleHolder);
                v.setTag(doubleHolder);
            }
        }
        // A recycled view with no tag gives a null holder without an exception, so a fresh row is
        // inflated here.
        if (doubleHolder == null) {

            v = inflater.inflate(resource.getLayoutId("mc_forum_board_list1_fragment_double_item"), null);
            doubleHolder = new BoardList1FragmentDoubleAdapterHolder();
            initBoardList1FragmentDoubleAdapterHolder(v, doubleHolder);
            v.setTag(doubleHolder);
        }

        return v;
    }

    /**
     * Caches both halves' name, time, count and image views plus the two clickable boxes.
     */
    private void initBoardList1FragmentDoubleAdapterHolder(View v, BoardList1FragmentDoubleAdapterHolder holder) {
        holder.setBoardLeftName((TextView) v.findViewById(resource.getViewId("mc_forum_board_left_name_text")));
        holder.setBoardLeftTime((TextView) v.findViewById(resource.getViewId("mc_forum_board_left_time_text")));
        holder.setBoardLeftTodayTotal((TextView) v.findViewById(resource.getViewId("mc_forum_board_left_today_total_text")));
        holder.setBoardRightName((TextView) v.findViewById(resource.getViewId("mc_forum_board_right_name_text")));
        holder.setBoardRightTime((TextView) v.findViewById(resource.getViewId("mc_forum_board_right_time_text")));
        holder.setBoardRightTodayTotal((TextView) v.findViewById(resource.getViewId("mc_forum_board_right_today_total_text")));
        holder.setBoardLeftBox((LinearLayout) v.findViewById(resource.getViewId("mc_forum_board_left_item_box")));
        holder.setBoardRightBox((LinearLayout) v.findViewById(resource.getViewId("mc_forum_board_right_item_box")));
        holder.setBoardLeftImg((ImageView) v.findViewById(resource.getViewId("mc_forum_board_img1")));
        holder.setBoardRightImg((ImageView) v.findViewById(resource.getViewId("mc_forum_board_img2")));

    }

    /**
     * Both listeners look up their board by index in the container's list at tap time, 0 for the
     * left box and 1 for the right.
     */
    private void updateDoubleBoardActions(BoardList1FragmentDoubleAdapterHolder holderDouble,final BoardModel boardModel){
        holderDouble.getBoardLeftBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null board at index 0 makes the tap do nothing.
                if (boardModel.getBoards().get(0) != null) {
                    if (!StringUtil.isEmpty(boardModel.getBoards().get(0).getRedirectUrl())
                            && StringUtil.isUrl(boardModel.getBoards().get(0).getRedirectUrl())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webViewUrl", boardModel.getBoards().get(0).getRedirectUrl());
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, TopicListActivity.class);
                        intent.putExtra("boardId", boardModel.getBoards().get(0).getBoardId());
                        intent.putExtra("boardName", boardModel.getBoards().get(0).getBoardName());
                        intent.putExtra("boardChild", boardModel.getBoards().get(0).getBoardChild());
                        intent.putExtra("boardContent", boardModel.getBoards().get(0).getBoardContent());
                        intent.putExtra("moduleModel", moduleModel);
                        context.startActivity(intent);
                    }

                }

            }

        });

        // The right box is visible only when the list holds exactly two boards, which is when
        // index 1 exists.
        holderDouble.getBoardRightBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A redirect URL opens the web view; otherwise the topic list opens with the same
                // extras as a single row.
                if (boardModel.getBoards().get(1) != null) {
                    if (!StringUtil.isEmpty(boardModel.getBoards().get(1).getRedirectUrl())
                            && StringUtil.isUrl(boardModel.getBoards().get(1).getRedirectUrl())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webViewUrl", boardModel.getBoards().get(1).getRedirectUrl());
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, TopicListActivity.class);
                        intent.putExtra("boardId", boardModel.getBoards().get(1).getBoardId());
                        intent.putExtra("boardName", boardModel.getBoards().get(1).getBoardName());
                        intent.putExtra("boardChild", boardModel.getBoards().get(1).getBoardChild());
                        intent.putExtra("boardContent", boardModel.getBoards().get(1).getBoardContent());
                        intent.putExtra("moduleModel", moduleModel);
                        context.startActivity(intent);
                    }

                }
            }
        });
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    /**
     * New value applies on the next bind; rows already on screen keep their current count display
     * until redrawn.
     */
    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }
}
