/*
 * Supplies the rows of a forum board list, where each list entry is a group of boards and the
 * group's first board decides whether the row is a category header, a one-board row or a two-board
 * row. getView picks or inflates the matching layout through getTopHolder, getSingleHolder or
 * getDoubleHolder, each of which keeps a view holder in the view's tag for reuse. It then fills
 * the row with setCategoryValue, setSingleItemValue or setDoubleBottomView. Board icons load
 * through updateBoardImage, which posts results back through the shared Handler and drops any that
 * arrive after the view was rebound. Tapping a board opens either a web view for a redirect board
 * or the topic list for that board.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterDoubleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterSingleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterTopHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

/**
 * 版区列表适配器
 * 
 */
public class BoardList2FragmentAdapter extends BaseAdapter implements
        MCConstant {

    /**
     * One entry per row, and each entry is a group of boards. Only the first board of a group
     * chooses the row kind, and a two-board row reads no more than the first two boards.
     */
    private List<List<BoardItemModel>> list;
    private LayoutInflater inflater;
    /**
     * Resolves drawables, layouts, strings and view ids by their names at runtime, so every name
     * used below must exist among the app's resources.
     */
    private MCResource resource;

    private Context context;

    /**
     * Image loader supplied by the caller; updateBoardImage queues icon downloads on it.
     */
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Image results are posted through this handler before they touch an ImageView, so the view
     * update runs on the handler's thread rather than inside the loader callback.
     */
    private Handler mHandler;

    /**
     * Passed on unchanged as an extra with every tap on a board that has no valid redirect URL.
     */
    private final ModuleModel moduleModel;

    /**
     * Only the value 1 shows today's post count beside a board name; any other value blanks those
     * counts on the next bind.
     */
    private int todayPostsCount = 1;

    /**
     * Keeps references to all arguments as given; the resource helper is obtained from the context
     * here.
     */
    public BoardList2FragmentAdapter(Context context,
                                     AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler,
                                     List<List<BoardItemModel>> list, LayoutInflater inflater,
                                     ModuleModel moduleModel) {
        this.context = context;
        this.list = list;
        this.inflater = inflater;
        this.moduleModel = moduleModel;
        resource = MCResource.getInstance(context);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.mHandler = mHandler;

    }

    /**
     * Returns the live backing list, so changes made through it show on the next redraw.
     */
    public List<List<BoardItemModel>> getList() {
        return list;
    }

    /**
     * Replaces the rows by reference only; the caller must notify the list view afterwards for the
     * change to appear.
     */
    public void setList(List<List<BoardItemModel>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Counts rows, not boards: a two-board row counts once.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole board group for the row, not a single BoardItemModel.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions and change when rows are inserted or removed.
        return position;
    }

    /**
     * Converts a size in dp to pixels for the current display through MCPhoneUtil.
     */
    private int dip2px(int dip) {
        return MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP,
                dip);
    }


    /**
     * Chooses the row layout from the first board of the group, then binds that board, or for
     * two-board rows the whole group, into it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        List<BoardItemModel> models = list.get(position);

        // A null or empty group is not bound: the recycled view is returned as given, which is
        // null when the list has no view to reuse.
        if (models == null || models.isEmpty()) return convertView;

        BoardItemModel boardItemModel = models.get(0);

        // Category type 1 lists one board per row and type 2 lists two boards side by side. Any
        // other type returns the recycled view untouched.
        if (boardItemModel.getCategoryType() == 1) {
            // A header row only shows the group's name as a category title.
            if (boardItemModel.isCategory()) {
                convertView = getTopHolder(convertView);
                BoardList2FragmentAdapterTopHolder topHolder = (BoardList2FragmentAdapterTopHolder) convertView
                        .getTag();

                // The card background and an 8dp top margin are set on every bind, so a reused
                // header never keeps another style.
                topHolder.getCategoryName().setBackgroundResource(
                        resource.getDrawableId("mc_forum_card_bg4"));

                setCategoryValue(convertView, boardItemModel);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topHolder
                        .getCategoryName().getLayoutParams();
                lp.topMargin = dip2px(8);
                topHolder.getCategoryName().setLayoutParams(lp);

            } else {
                // Both branches do the same work; the last-board flag only changes the card's
                // bottom margin and background inside getSingleHolder.
                if (boardItemModel.isLastModel()) {
                    convertView = getSingleHolder(convertView,
                            boardItemModel.isLastModel());
                    setSingleItemValue(convertView, boardItemModel);
                } else {
                    convertView = getSingleHolder(convertView,
                            boardItemModel.isLastModel());
                    setSingleItemValue(convertView, boardItemModel);
                }
            }

        } else if (boardItemModel.getCategoryType() == 2) {
            // Headers of two-board groups are styled exactly like those of one-board groups.
            if (boardItemModel.isCategory()) {
                convertView = getTopHolder(convertView);
                BoardList2FragmentAdapterTopHolder topHolder = (BoardList2FragmentAdapterTopHolder) convertView
                        .getTag();

                topHolder.getCategoryName().setBackgroundResource(
                        resource.getDrawableId("mc_forum_card_bg4"));

                setCategoryValue(convertView, boardItemModel);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topHolder
                        .getCategoryName().getLayoutParams();
                lp.topMargin = dip2px(8);
                topHolder.getCategoryName().setLayoutParams(lp);

            } else {
                // As with single rows, the last-board flag only matters inside getDoubleHolder.
                if (boardItemModel.isLastModel()) {
                    convertView = getDoubleHolder(convertView,
                            boardItemModel.isLastModel());
                    // The whole group is passed so the second slot can be filled from
                    // models.get(1).
                    setDoubleBottomView(boardItemModel, convertView, models);

                } else {
                    convertView = getDoubleHolder(convertView,
                            boardItemModel.isLastModel());
                    setDoubleBottomView(boardItemModel, convertView, models);

                }
            }

        }

        return convertView;
    }

    /**
     * Fills a two-board row: slot 1 from the first board, slot 2 from the group's second board
     * when there is one. Each slot gets its own icon, name, today count, time line and tap target.
     */
    private void setDoubleBottomView(final BoardItemModel boardItemModel,
                                     View convertView, List<BoardItemModel> models) {

        BoardList2FragmentAdapterDoubleHolder holder3 = (BoardList2FragmentAdapterDoubleHolder) convertView
                .getTag();

        // An empty image URL hides the icon with GONE so the name takes its space; otherwise the
        // icon is shown and loaded.
        if (!StringUtil.isEmpty(boardItemModel.getBoardImg())) {
            holder3.getBoardImg1().setVisibility(View.VISIBLE);
            updateBoardImage(holder3.getBoardImg1(),
                    boardItemModel.getBoardImg());
        } else {
            holder3.getBoardImg1().setVisibility(View.GONE);
        }
        String boardName = boardItemModel.getBoardName();
        holder3.getBoardName1().setText(boardName);

        // For example 5 posts today gives "(5)"; 0 posts, or todayPostsCount set to anything other
        // than 1, leaves the text empty.
        if (todayPostsCount == 1 && boardItemModel.getTdPostsNum() > 0) {
            holder3.getTodayTotal1().setText(
                    "(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            holder3.getTodayTotal1().setText("");
        }

        // A valid redirect URL wins over the last post date: redirect boards show a fixed label
        // instead of a time.
        if (!StringUtil.isEmpty(boardItemModel.getRedirectUrl())
                && StringUtil.isUrl(boardItemModel.getRedirectUrl())) {
            holder3.getBoardTime1().setText(
                    resource.getStringId("mc_forum_redirect_board"));

        } else if (boardItemModel.getLastPostsDate() > 0) {
            // A positive last-post time is handed to MCDateUtil along with the resource helper and
            // the yyyy-MM-dd pattern; zero or a negative time shows nothing.
            holder3.getBoardTime1().setText(
                    MCDateUtil.convertTime(context, Long
                            .valueOf(boardItemModel.getLastPostsDate()),
                            resource, "yyyy-MM-dd"));
        } else {
            holder3.getBoardTime1().setText("");
        }

        // The listener is replaced on each bind, so a reused view always opens the board now bound
        // to it.
        holder3.getBoardItemBox1().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The redirect test is repeated at tap time with the same rule that chose
                        // the time label, so label and destination agree.
                        if (!StringUtil
                                .isEmpty(boardItemModel.getRedirectUrl())
                                && StringUtil.isUrl(boardItemModel
                                .getRedirectUrl())) {
                            Intent intent = new Intent(context,
                                    WebViewActivity.class);
                            intent.putExtra("webViewUrl",
                                    boardItemModel.getRedirectUrl());
                            context.startActivity(intent);
                        } else {
                            // Otherwise the board's id, name, child data, content and the module
                            // model go to the topic list under these keys, which the receiving
                            // activity must read back by the same names.
                            Intent intent = new Intent(context,
                                    TopicListActivity.class);
                            intent.putExtra("boardId",
                                    boardItemModel.getBoardId());
                            intent.putExtra("boardName",
                                    boardItemModel.getBoardName());
                            intent.putExtra("boardChild",
                                    boardItemModel.getBoardChild());
                            intent.putExtra("boardContent",
                                    boardItemModel.getBoardCotent());
                            intent.putExtra("moduleModel", moduleModel);
                            context.startActivity(intent);

                        }

                    }
                });

        // With one board in the group the second slot is made INVISIBLE rather than GONE, so it
        // still occupies its space in the layout.
        if (models.size() == 1) {
            holder3.getBoardItemBox2().setVisibility(View.INVISIBLE);

        } else {
            // The slot must be made visible again because a reused row may have hidden it for a
            // one-board group.
            holder3.getBoardItemBox2().setVisibility(View.VISIBLE);
            // Only the second board is read; any further boards in the group are not shown.
            final BoardItemModel boardItemModel2 = models.get(1);
            if (!StringUtil.isEmpty(boardItemModel2.getBoardImg())) {
                holder3.getBoardImg2().setVisibility(View.VISIBLE);
                updateBoardImage(holder3.getBoardImg2(),
                        boardItemModel2.getBoardImg());
            } else {
                holder3.getBoardImg2().setVisibility(View.GONE);
            }
            String boardName2 = boardItemModel2.getBoardName();
            holder3.getBoardName2().setText(boardName2);

            // Same rule as slot 1: for example 3 posts today shows "(3)".
            if (todayPostsCount == 1 && boardItemModel2.getTdPostsNum() > 0) {
                holder3.getTodayTotal2().setText("("+  boardItemModel2.getTdPostsNum() + ")");
            } else {
                holder3.getTodayTotal2().setText("");
            }
            // The redirect label again takes precedence over the last post date for the second
            // board.
            if (!StringUtil
                    .isEmpty(boardItemModel2.getRedirectUrl())
                    && StringUtil.isUrl(boardItemModel2
                    .getRedirectUrl())) {
                holder3.getBoardTime2().setText(
                        resource.getStringId("mc_forum_redirect_board"));
            } else if (boardItemModel2.getLastPostsDate() > 0) {
                holder3.getBoardTime2().setText(
                        MCDateUtil.convertTime(context, Long
                                .valueOf(boardItemModel2
                                        .getLastPostsDate()),
                                resource, "yyyy-MM-dd"));
            } else {
                holder3.getBoardTime2().setText("");
            }

            // Slot 2 gets its own listener bound to boardItemModel2, so the two halves of the row
            // open different boards.
            holder3.getBoardItemBox2().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!StringUtil
                                    .isEmpty(boardItemModel2
                                            .getRedirectUrl())
                                    && StringUtil
                                    .isUrl(boardItemModel2
                                            .getRedirectUrl())) {
                                Intent intent = new Intent(
                                        context,
                                        WebViewActivity.class);
                                intent.putExtra(
                                        "webViewUrl",
                                        boardItemModel2
                                                .getRedirectUrl());
                                context.startActivity(intent);
                            } else {
                                // Uses the same extra keys as slot 1 so TopicListActivity reads
                                // both the same way.
                                Intent intent = new Intent(
                                        context,
                                        TopicListActivity.class);
                                intent.putExtra(
                                        "boardId",
                                        boardItemModel2
                                                .getBoardId());
                                intent.putExtra(
                                        "boardName",
                                        boardItemModel2
                                                .getBoardName());
                                intent.putExtra(
                                        "boardChild",
                                        boardItemModel2
                                                .getBoardChild());
                                intent.putExtra(
                                        "boardContent",
                                        boardItemModel2
                                                .getBoardCotent());
                                intent.putExtra("moduleModel",
                                        moduleModel);
                                context.startActivity(intent);
                            }

                        }
                    });

        }

    }

    /**
     * Shows a board icon: clears the old bitmap, then either loads a small preview of the URL or,
     * when the picture-mode preference is off, shows a placeholder background.
     */
    private void updateBoardImage(final ImageView boardImg, final String imgUrl) {
        // The view remembers which URL it is bound to, so a late result for a recycled view is dropped.
        boardImg.setTag(imgUrl);
        // Clearing first keeps a reused view from showing the previous board's icon while the new
        // one loads.
        boardImg.setImageBitmap(null);
        // The stored preference decides whether icons are downloaded at all.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // The URL is rewritten by formatUrl with the brasanixSmallPreview option before
            // loading, while the tag keeps the unformatted URL.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage
                            .formatUrl(imgUrl, "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap bitmap,
                                                  String url) {
                            // The ImageView is changed only inside the posted Runnable, not
                            // directly in the loader's callback.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Compares against the imgUrl captured for this call rather
                                    // than the callback's url argument, since the tag holds the
                                    // raw URL while the loader was given the formatted one.
                                    if (!imgUrl.equals(boardImg.getTag())) {
                                        return;
                                    }
                                    // A null or already recycled bitmap falls back to the
                                    // placeholder drawable, set as the view background while the
                                    // image itself stays cleared.
                                    if (bitmap != null
                                            && !bitmap.isRecycled()) {
                                        boardImg.setImageBitmap(bitmap);
                                    } else {
                                        boardImg.setBackgroundResource(resource
                                                .getDrawableId("mc_forum_add_new_img"));
                                    }
                                }
                            });

                        }

                    });
        } else {
            // With picture mode off nothing is downloaded and the placeholder is shown straight
            // away.
            boardImg.setBackgroundResource(resource
                    .getDrawableId("mc_forum_add_new_img"));
        }
    }

    /**
     * Sets the header title and cuts long names: a name of 15 or more characters keeps its first
     * 14 and gains "...", so a 20-character name shows as 14 characters plus the dots, while a
     * 14-character name is shown whole.
     */
    private void setCategoryValue(View convertView,
                                  BoardItemModel boardItemModel) {

        BoardList2FragmentAdapterTopHolder holder1 = (BoardList2FragmentAdapterTopHolder) convertView
                .getTag();

        if (!(boardItemModel.getBoardName().length() < 15)) {
            holder1.getCategoryName().setText(
                    boardItemModel.getBoardName().substring(0, 14) + "...");
        } else {
            holder1.getCategoryName().setText(boardItemModel.getBoardName());
        }

    }

    /**
     * Fills a one-board row with icon, name, today count, time line and the post and topic totals,
     * and makes the whole row tappable.
     */
    private void setSingleItemValue(View convertView,
                                    final BoardItemModel boardItemModel) {

        BoardList2FragmentAdapterSingleHolder holder2 = (BoardList2FragmentAdapterSingleHolder) convertView
                .getTag();

        if (!StringUtil.isEmpty(boardItemModel.getBoardImg())) {
            holder2.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(holder2.getBoardImg(),
                    boardItemModel.getBoardImg());
        } else {
            holder2.getBoardImg().setVisibility(View.GONE);
        }
        // The full name is shown here; only category headers are shortened.
        holder2.getBoardName().setText(boardItemModel.getBoardName());
        if (todayPostsCount == 1 && boardItemModel.getTdPostsNum() > 0) {
            holder2.getTodayTotal().setText(
                    "(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            holder2.getTodayTotal().setText("");
        }

        if (!StringUtil.isEmpty(boardItemModel.getRedirectUrl())
                && StringUtil.isUrl(boardItemModel.getRedirectUrl())) {
            holder2.getBoardTime().setText(
                    resource.getStringId("mc_forum_redirect_board"));
        } else if (boardItemModel.getLastPostsDate() > 0) {
            holder2.getBoardTime().setText(
                    MCDateUtil.convertTime(context, Long
                            .valueOf(boardItemModel.getLastPostsDate()),
                            resource, "yyyy-MM-dd"));
        } else {
            holder2.getBoardTime().setText("");
        }

        // The totals go into two views, so 120 posts and 30 topics render as "120" and "/30".
        holder2.getBoardPosts().setText(
                boardItemModel.getPostsTotalNum() + "");

        holder2.getTopicTotal().setText(
                "/" + boardItemModel.getTopicTotalNum());

        // The listener goes on the row's root view, so a tap anywhere on the row opens the board.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same choice as the time line: a valid redirect URL opens the web view instead of
                // the topic list.
                if (!StringUtil.isEmpty(boardItemModel.getRedirectUrl())
                        && StringUtil.isUrl(boardItemModel.getRedirectUrl())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webViewUrl",
                            boardItemModel.getRedirectUrl());
                    context.startActivity(intent);
                } else {
                    // Carries the same extras as the two-board row, so both row kinds open the
                    // topic list the same way.
                    Intent intent = new Intent(context, TopicListActivity.class);
                    intent.putExtra("boardId", boardItemModel.getBoardId());
                    intent.putExtra("boardName", boardItemModel.getBoardName());
                    intent.putExtra("boardChild", boardItemModel.getBoardChild());
                    intent.putExtra("boardContent",
                            boardItemModel.getBoardCotent());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }

            }
        });

    }

    /**
     * Reuses the recycled view only when its tag is a header holder; a view of another row kind is
     * discarded and the header layout inflated, with a new holder stored in its tag for later
     * reuse.
     */
    private View getTopHolder(View convertView) {

        if (convertView != null
                && convertView.getTag() instanceof BoardList2FragmentAdapterTopHolder) {
            BoardList2FragmentAdapterTopHolder topHolder = (BoardList2FragmentAdapterTopHolder) convertView
                    .getTag();
            // Resets the background on reuse; getView sets the same drawable again after this
            // returns.
            topHolder.getCategoryName().setBackgroundResource(
                    resource.getDrawableId("mc_forum_card_bg4"));

        } else {
            // Inflated without a parent view, so the list supplies the row's layout params when it
            // adds the view.
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_board_list2_fragment_top_item"),
                    null);

            BoardList2FragmentAdapterTopHolder topHolder = new BoardList2FragmentAdapterTopHolder();
            convertView.setTag(topHolder);
            initTopHolder(convertView, topHolder);
        }

        return convertView;
    }

    /**
     * Returns a one-board row view, reusing the recycled one when its tag holds a single-row
     * holder, and styles its card as the group's last row or not.
     */
    private View getSingleHolder(View convertView, boolean isLast) {

        BoardList2FragmentAdapterSingleHolder singleHolder = null;
        if (convertView != null
                && convertView.getTag() instanceof BoardList2FragmentAdapterSingleHolder) {
            singleHolder = (BoardList2FragmentAdapterSingleHolder) convertView
                    .getTag();
        } else {
            convertView = inflater
                    .inflate(resource
                                    .getLayoutId("mc_forum_board_list2_fragment_single_item"),
                            null);
            singleHolder = new BoardList2FragmentAdapterSingleHolder();
            convertView.setTag(singleHolder);
            initSingleHolder(convertView, singleHolder);
        }
        // Both branches set margin and background every time because a reused view may carry the
        // other style: the last board of a group gets a 13dp bottom margin and mc_forum_card_bg3,
        // the others 0 and mc_forum_card_bg6.
        if (isLast) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleHolder
                    .getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context,
                    TypedValue.COMPLEX_UNIT_DIP, 13);
            singleHolder.getLayout().setLayoutParams(lp);
            singleHolder.getLayout().setBackgroundResource(
                    resource.getDrawableId("mc_forum_card_bg3"));
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleHolder
                    .getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context,
                    TypedValue.COMPLEX_UNIT_DIP, 0);
            singleHolder.getLayout().setLayoutParams(lp);
            singleHolder.getLayout().setBackgroundResource(
                    resource.getDrawableId("mc_forum_card_bg6"));
        }

        return convertView;
    }

    /**
     * Same reuse rule as getSingleHolder, applied to the two-board layout.
     */
    private View getDoubleHolder(View convertView, boolean isLast) {

        BoardList2FragmentAdapterDoubleHolder doubleHolder = null;

        if (convertView != null
                && convertView.getTag() instanceof BoardList2FragmentAdapterDoubleHolder) {
            doubleHolder = (BoardList2FragmentAdapterDoubleHolder) convertView
                    .getTag();
        } else {
            convertView = inflater
                    .inflate(resource
                                    .getLayoutId("mc_forum_board_list2_fragment_double_item"),
                            null);
            doubleHolder = new BoardList2FragmentAdapterDoubleHolder();
            convertView.setTag(doubleHolder);
            initDoubleHolder(convertView, doubleHolder);
        }

        // The last row of a group gets an 8dp bottom gap, smaller than the 13dp used for one-board
        // rows, and the other rows get none.
        if (isLast) {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder
                    .getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context,
                    TypedValue.COMPLEX_UNIT_DIP, 8);
            doubleHolder.getLayout().setLayoutParams(lp);
            doubleHolder.getLayout().setBackgroundResource(
                    resource.getDrawableId("mc_forum_card_bg3"));
        } else {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder
                    .getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context,
                    TypedValue.COMPLEX_UNIT_DIP, 0);
            doubleHolder.getLayout().setLayoutParams(lp);
            doubleHolder.getLayout().setBackgroundResource(
                    resource.getDrawableId("mc_forum_card_bg6"));
        }

        return convertView;
    }

    /**
     * Looks up the title view once per inflated header; later binds read it from the holder.
     */
    private void initTopHolder(View convertView,
                               BoardList2FragmentAdapterTopHolder holder1) {
        holder1.setCategoryName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_category_name_text")));
    }

    /**
     * Caches the single-row views by resource name; mc_forum_single_box is the card whose margin
     * and background getSingleHolder changes.
     */
    private void initSingleHolder(View convertView,
                                  BoardList2FragmentAdapterSingleHolder holder2) {

        holder2.setBoardImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img")));
        holder2.setBoardName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text")));
        holder2.setTodayTotal((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text")));
        holder2.setBoardTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text")));
        holder2.setBoardPosts((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_posts_text")));
        holder2.setTopicTotal((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_topic_total_text")));

        holder2.setLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_single_box")));

    }

    /**
     * Caches both slots of a two-board row; mc_forum_board_layout is the card styled by
     * getDoubleHolder, and the two item boxes are the tap targets set in setDoubleBottomView.
     */
    private void initDoubleHolder(View convertView,
                                  BoardList2FragmentAdapterDoubleHolder holder3) {

        holder3.setLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_layout")));

        holder3.setBoardItemBox1((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_item_box1")));
        holder3.setBoardImg1((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img1")));
        holder3.setBoardName1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text1")));
        holder3.setTodayTotal1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text1")));
        holder3.setBoardTime1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text1")));
        holder3.setBoardItemBox2((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_item_box2")));
        holder3.setBoardImg2((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img2")));
        holder3.setBoardName2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text2")));
        holder3.setTodayTotal2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text2")));
        holder3.setBoardTime2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text2")));

    }

    /**
     * Returns the flag that controls whether today's counts are shown.
     */
    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    /**
     * Takes effect on each row's next bind; rows already on screen keep their text until the list
     * redraws them.
     */
    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }

}
