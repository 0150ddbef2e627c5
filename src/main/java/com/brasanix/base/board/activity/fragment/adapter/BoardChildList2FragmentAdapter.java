/*
 * Binds a two-level list of forum boards to a ListView. Each outer entry is one row, and the
 * category type of that row's first board picks its layout. Type 2 rows show up to two boards side
 * by side in a card whose background depends on the row's position. Type 1 rows show one board.
 * getView first picks or recycles a view through getDoubleBoardView or getSingleBoardView, then
 * fills it through setDoubleItemValue or setSingleItemValue. Those share updateBoardImage for
 * thumbnails and the todayPostsCount switch for post counts, and every bound board opens
 * TopicListActivity on tap, carrying the module looked up once at construction.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardChildList2FragmentAdapterSingleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterDoubleHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage.BitmapImageCallback;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardChildList2FragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Outer list has one entry per row, and the inner list holds the boards for that row. A double
     * row reads at most its first two entries; a single row reads only the first.
     */
    private List<List<BoardItemModel>> list;
    /**
     * Thumbnail callbacks are posted through this handler before they touch any view, so it needs
     * to run on the thread that owns the list's views.
     */
    private Handler mHandler;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Fetched once in the constructor as module type 2 and attached as an extra to every
     * TopicListActivity launch from this adapter.
     */
    private ModuleModel moduleModel;
    private long boardId;
    
    /**
     * Switch for the today's-posts label. A value of 1 shows a board's count when it is above
     * zero; any other value blanks every count label on the next bind.
     */
    private int todayPostsCount = 1;

    public BoardChildList2FragmentAdapter(Context context, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage,
            List<List<BoardItemModel>> list) {
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.moduleModel = ForumApplication.getInstance().getModuleByType(2);
        this.resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift whenever rows are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first board of the row decides the layout; any other boards only fill the second
        // column of a double row.
        List<BoardItemModel> bitems = list.get(position);
        if (bitems == null || bitems.isEmpty()) {
            // Null or empty rows are not bound, and the view passed in is handed back unchanged.
            return convertView;
        }
        BoardItemModel bitem = bitems.get(0);
        if (bitem.getCategoryType() == 2) {
            convertView = getDoubleBoardView(convertView);
            BoardList2FragmentAdapterDoubleHolder doubleHolder = (BoardList2FragmentAdapterDoubleHolder) convertView
                    .getTag();
            // Card backgrounds make adjacent double rows look like one stack. With three rows,
            // position 0 gets bg7 plus an 8dp top margin, position 1 gets bg6 and position 2 gets
            // bg3. A list holding a single row gets bg2 with the same margin. Positions count
            // every row in the list, single rows included.
            if (list.size() == 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder
                        .getLayout().getLayoutParams();
                // The 8 is given in dip units, so the margin scales with screen density instead of
                // being a fixed pixel count.
                lp.topMargin = MCPhoneUtil
                        .getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 8);
                doubleHolder.getLayout().setLayoutParams(lp);
                doubleHolder
                        .getLayout()
                        .setBackgroundResource(
                                resource.getDrawableId("mc_forum_card_bg2"));
            } else {
                if (position == 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder
                            .getLayout().getLayoutParams();
                    lp.topMargin = MCPhoneUtil
                            .getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 8);
                    doubleHolder.getLayout().setLayoutParams(lp);
                    doubleHolder
                            .getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg7"));
                } else if (position == list.size() - 1) {
                    doubleHolder
                            .getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg3"));
                } else {
                    doubleHolder
                            .getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg6"));
                }
            }
            setDoubleItemValue(doubleHolder, bitems);
        } else {
            // Category 1 rows use the single layout; rows whose first board has any other category
            // value get no binding.
            if (bitem.getCategoryType() == 1) {
                convertView = getSingleBoardView(convertView);
                setSingleItemValue(convertView, bitem);
            }
        }
        return convertView;
    }

    private void setDoubleItemValue(BoardList2FragmentAdapterDoubleHolder doubleHolder, List<BoardItemModel> bitems) {
        // Column one always holds the row's first board.
        final BoardItemModel bitem1 = bitems.get(0);
        // An empty image URL hides the thumbnail with GONE, which removes its layout space instead
        // of leaving a blank slot.
        if (!StringUtil.isEmpty(bitem1.getBoardImg())) {
            doubleHolder.getBoardImg1().setVisibility(View.VISIBLE);
            updateBoardImage(doubleHolder.getBoardImg1(), bitem1.getBoardImg());
        } else {
            doubleHolder.getBoardImg1().setVisibility(View.GONE);
        }
        String boardName = bitem1.getBoardName();
        doubleHolder.getBoardName1().setText(boardName);
        // The count label is written only when counting is on (todayPostsCount == 1) and the board
        // has posts today. Otherwise it is cleared, so a recycled view does not show the
        // previous board's count.
        if (todayPostsCount == 1 && bitem1.getTdPostsNum() > 0) {
            doubleHolder.getTodayTotal1().setText(
                    "(" + bitem1.getTdPostsNum() + ")");
        } else {
            doubleHolder.getTodayTotal1().setText("");
        }
        // The last-post date is formatted by MCDateUtil.convertTime with the yyyy-MM-dd pattern;
        // the same call appears for column two and for single rows.
        doubleHolder.getBoardTime1().setText(
                MCDateUtil.convertTime(context,
                        Long.valueOf(bitem1.getLastPostsDate()), resource,
                        "yyyy-MM-dd"));
        // A new listener replaces whatever was on the recycled box, so a tap opens the board bound
        // now and not one shown before recycling. It captures bitem1, which is final for that
        // reason.
        doubleHolder.getBoardItemBox1().setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                TopicListActivity.class);
                        // The same five extras are sent from all three click handlers in this
                        // adapter. Keep their keys identical if one is changed.
                        intent.putExtra("boardId", bitem1.getBoardId());
                        intent.putExtra("boardName", bitem1.getBoardName());
                        intent.putExtra("boardChild", bitem1.getBoardChild());
                        intent.putExtra("boardContent", bitem1.getBoardCotent());
                        intent.putExtra("moduleModel", moduleModel);
                        context.startActivity(intent);
                    }

                });
        // With only one board in the row, box 2 is made INVISIBLE rather than GONE, so it keeps
        // its layout space and column one does not stretch.
        if (bitems.size() == 1) {
            doubleHolder.getBoardItemBox2().setVisibility(View.INVISIBLE);
        } else {
            doubleHolder.getBoardItemBox2().setVisibility(View.VISIBLE);
            // Entries past index 1 in the row are never read.
            final BoardItemModel bitem2 = bitems.get(1);
            if (!StringUtil.isEmpty(bitem2.getBoardImg())) {
                doubleHolder.getBoardImg2().setVisibility(View.VISIBLE);
                updateBoardImage(doubleHolder.getBoardImg2(),
                        bitem2.getBoardImg());
            } else {
                doubleHolder.getBoardImg2().setVisibility(View.GONE);
            }
            String boardName2 = bitem2.getBoardName();
            doubleHolder.getBoardName2().setText(boardName2);
            if (todayPostsCount == 1 && bitem2.getTdPostsNum() > 0) {
                doubleHolder.getTodayTotal2().setText(
                        "(" + bitem2.getTdPostsNum() + ")");
            } else {
                doubleHolder.getTodayTotal2().setText("");
            }
            doubleHolder.getBoardTime2().setText(
                    MCDateUtil.convertTime(context,
                            Long.valueOf(bitem2.getLastPostsDate()), resource,
                            "yyyy-MM-dd"));
            doubleHolder.getBoardItemBox2().setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    TopicListActivity.class);
                            intent.putExtra("boardId", bitem2.getBoardId());
                            intent.putExtra("boardName", bitem2.getBoardName());
                            intent.putExtra("boardChild", bitem2.getBoardChild());
                            intent.putExtra("boardContent",
                                    bitem2.getBoardCotent());
                            intent.putExtra("moduleModel", moduleModel);
                            context.startActivity(intent);
                        }

                    });
        }
    }

    /**
     * Reads the holder that getSingleBoardView put in the tag, so it must only receive a view
     * returned from that method.
     */
    private void setSingleItemValue(View convertView, final BoardItemModel bitem) {
        BoardChildList2FragmentAdapterSingleHolder singleHolder = (BoardChildList2FragmentAdapterSingleHolder) convertView
                .getTag();
        if (!StringUtil.isEmpty(bitem.getBoardImg())) {
            singleHolder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(singleHolder.getBoardImg(), bitem.getBoardImg());
        } else {
            singleHolder.getBoardImg().setVisibility(View.GONE);
        }
        singleHolder.getBoardName().setText(bitem.getBoardName());
        if (todayPostsCount == 1 && bitem.getTdPostsNum() > 0) {
            singleHolder.getTodayTotal().setText(
                    "(" + bitem.getTdPostsNum() + ")");
        } else {
            singleHolder.getTodayTotal().setText("");
        }
        singleHolder.getBoardTime().setText(
                MCDateUtil.convertTime(context,
                        Long.valueOf(bitem.getLastPostsDate()), resource,
                        "yyyy-MM-dd"));

        // The whole row is the click target here, unlike double rows where each box carries its
        // own listener.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicListActivity.class);
                intent.putExtra("boardId", bitem.getBoardId());
                intent.putExtra("boardName", bitem.getBoardName());
                intent.putExtra("boardChild", bitem.getBoardChild());
                intent.putExtra("boardContent", bitem.getBoardCotent());
                intent.putExtra("moduleModel", moduleModel);
                context.startActivity(intent);
            }

        });
    }

    /**
     * Returns a view whose tag is a single-row holder. convertView is reused when its tag already
     * is one; otherwise a new layout is inflated.
     */
    private View getSingleBoardView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_child_list2_fragment_single_item"),
                    null);
            BoardChildList2FragmentAdapterSingleHolder boardHolder = new BoardChildList2FragmentAdapterSingleHolder();
            initBoardChildList2FragmentAdapterSingleHolder(convertView,
                    boardHolder);

            convertView.setTag(boardHolder);
        } else {
            try {
                // The cast result is never used; the cast is there only as a type test. A recycled
                // double-row view makes it throw, and the catch inflates a fresh single layout in
                // its place.
                BoardChildList2FragmentAdapterSingleHolder boardHolder = (BoardChildList2FragmentAdapterSingleHolder) convertView
                        .getTag();
            } catch (ClassCastException e) {
                convertView = inflater.inflate(resource
                        .getLayoutId("mc_forum_board_child_list2_fragment_single_item"),
                        null);
                BoardChildList2FragmentAdapterSingleHolder boardHolder = new BoardChildList2FragmentAdapterSingleHolder();
                initBoardChildList2FragmentAdapterSingleHolder(convertView,
                        boardHolder);

                convertView.setTag(boardHolder);
            }
        }
        return convertView;
    }

    /**
     * Mirror of getSingleBoardView for two-column rows. It guarantees a double-row holder in the
     * tag before getView casts it.
     */
    private View getDoubleBoardView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_child_list2_fragment_double_item"),
                    null);
            BoardList2FragmentAdapterDoubleHolder doubleHolder = new BoardList2FragmentAdapterDoubleHolder();
            initBoardList2FragmentAdapterDoubleHolder(convertView, doubleHolder);
            convertView.setTag(doubleHolder);
        } else {
            try {
                // A recycled single-row view throws here, which routes it to the catch and a
                // freshly inflated double layout.
                BoardList2FragmentAdapterDoubleHolder boardHolder = (BoardList2FragmentAdapterDoubleHolder) convertView
                        .getTag();
            } catch (ClassCastException e) {
                convertView = inflater
                        .inflate(
                                resource.getLayoutId("mc_forum_board_child_list2_fragment_double_item"),
                                null);
                BoardList2FragmentAdapterDoubleHolder boardHolder = new BoardList2FragmentAdapterDoubleHolder();
                initBoardList2FragmentAdapterDoubleHolder(convertView,
                        boardHolder);

                convertView.setTag(boardHolder);
            }
        }
        return convertView;
    }

    /**
     * Looks up the four child views once per inflation. Later binds of a recycled view then read
     * them from the holder without calling findViewById again.
     */
    private void initBoardChildList2FragmentAdapterSingleHolder(
            View convertView, BoardChildList2FragmentAdapterSingleHolder holder) {
        holder.setBoardName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text")));
        holder.setBoardTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text")));
        holder.setTodayTotal((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text")));
        holder.setBoardImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img")));
    }

    /**
     * Caches the outer card layout plus the box, image, name, count and time views for both
     * columns. getView needs the card layout for margins and backgrounds, and setDoubleItemValue
     * needs the rest.
     */
    private void initBoardList2FragmentAdapterDoubleHolder(View convertView,
            BoardList2FragmentAdapterDoubleHolder holder) {
        holder.setLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_layout")));
        holder.setBoardItemBox1((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_item_box1")));
        holder.setBoardImg1((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img1")));
        holder.setBoardName1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text1")));
        holder.setTodayTotal1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text1")));
        holder.setBoardTime1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text1")));
        holder.setBoardItemBox2((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_item_box2")));
        holder.setBoardImg2((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img2")));
        holder.setBoardName2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text2")));
        holder.setTodayTotal2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text2")));
        holder.setBoardTime2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text2")));
    }

    /**
     * Shows a board thumbnail. When the picture-mode flag from SharedPreferencesDB is set, the
     * image loads in the background; otherwise only the placeholder background is set.
     */
    private void updateBoardImage(final ImageView boardImg, final String imgUrl) {
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // Clearing first keeps a recycled view from showing the previous board's bitmap while
            // the new one loads.
            boardImg.setImageDrawable(null);
            // The URL stored in the tag marks which load this view is waiting for, and the
            // callback compares against it.
            boardImg.setTag(imgUrl);
            // The URL is passed through formatUrl with "brasanixSmallPreview" before loading,
            // while the tag keeps the unformatted URL that the callback checks.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                    imgUrl, "brasanixSmallPreview"),
                    new BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap bitmap, String url) {
                            // The thread the loader calls back on is not relied upon; every view
                            // change is posted to mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or recycled bitmap falls back to the placeholder. The
                                    // placeholder is set as a background; the foreground is
                                    // cleared before loading starts.
                                    if (!imgUrl.equals(boardImg.getTag())) {
                                        // The view has been rebound to another URL since this load
                                        // began, so the result is dropped. For example, a row
                                        // scrolls off while loading a.png and is reused for b.png.
                                        // When the late a.png bitmap arrives, the tag reads b.png
                                        // and nothing is drawn.
                                        return;
                                    }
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
            // The foreground image is not cleared here, so a recycled view may still show
            // an earlier bitmap over the placeholder.
            boardImg.setBackgroundResource(resource
                    .getDrawableId("mc_forum_add_new_img"));
        }
    }

    public List<List<BoardItemModel>> getList() {
        return list;
    }

    public void setList(List<List<BoardItemModel>> list) {
        // Replaces the rows without notifying the list. The caller must call notifyDataSetChanged
        // for the ListView to pick up the new rows.
        this.list = list;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    public void setTodayPostsCount(int todayPostsCount) {
        // Takes effect only when a row is next bound; rows already on screen keep their labels
        // until they are redrawn.
        this.todayPostsCount = todayPostsCount;
    }

}
