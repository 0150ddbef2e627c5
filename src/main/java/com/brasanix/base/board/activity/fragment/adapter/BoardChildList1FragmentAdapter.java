/*
 * Supplies list rows for child boards and picks a layout per item from its category type: type 1
 * gets a single full-width row, type 2 a row with up to two boards side by side. getView gets a
 * view from getSingleBoardView or getDoubleBoardView, which reuse a recycled view when its tag
 * holds the matching holder. It then fills the view with updateSingleBoard or updateDoubleBoard
 * and attaches click handlers that open TopicListActivity with the board's id, name, child,
 * content and the shared module model. Board images go through updateBoardImage, which loads them
 * asynchronously only in picture mode and applies results through the handler. Callers supply the
 * list and the today-count flag through the setters.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentDoubleAdapterHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentSingleAdapterHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BoardChildList1FragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created once from the context and used for every row inflation, always with a null root.
     */
    private LayoutInflater inflater = null;
    /**
     * Starts empty so getCount returns 0 until a list is set; setBoardChildList replaces this
     * reference wholesale instead of copying into it.
     */
    private List<BoardModel> boardChildList;
    /**
     * Held only for callers through the getter and setter; row building and click handling do not
     * read it.
     */
    private long boardId = 0;

    /**
     * Maps layout, view, string and drawable names to resource ids; every resource lookup in this
     * adapter goes by name through it.
     */
    private MCResource resource;
    /**
     * Built with no arguments in the constructor, so it posts to the looper of the thread that
     * created the adapter; image results are applied there.
     */
    private Handler handler;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Works as a flag: only the value 1 lets rows show today's post count in brackets, and any
     * other value blanks that text. Starts at 1.
     */
    private int todayPostsCount = 1;
    /**
     * Looked up once at construction and put unchanged into every click intent, for single and
     * double rows alike.
     */
    private ModuleModel moduleModel;

    public BoardChildList1FragmentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resource = MCResource.getInstance(context);

        this.boardChildList = new ArrayList<BoardModel>();
        moduleModel = ForumApplication.getInstance().getModuleByType(2);
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
        this.handler = new Handler();
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }


    /**
     * Counts top-level items, so a type 2 item is one row even when it holds two boards.
     */
    public int getCount() {
        return boardChildList.size();
    }

    public Object getItem(int position) {
        return boardChildList.get(position);
    }

    /**
     * The position doubles as the id, so ids change when the list is reordered or replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final BoardModel boardModel = boardChildList.get(position);
        // The category type decides both the layout and the click behavior; the branches below
        // handle types 1 and 2.
        int type = boardModel.getBoardCategoryType();

        if (type == 1) {
            convertView = getSingleBoardView(convertView);
            BoardList1FragmentSingleAdapterHolder holder = (BoardList1FragmentSingleAdapterHolder) convertView
                    .getTag();
            updateSingleBoard(holder, boardModel);
            // A new listener is set on every bind and replaces the one a recycled view carried, so
            // a tap opens the board now shown, not one bound earlier.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context,
                            TopicListActivity.class);
                    intent.putExtra("boardId", boardModel.getBoardId());
                    intent.putExtra("boardName", boardModel.getBoardName());
                    intent.putExtra("boardChild", boardModel.getBoardChild());
                    intent.putExtra("boardContent", boardModel
                            .getBoardContent());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            });

        } else if (type == 2) {
            convertView = getDoubleBoardView(convertView);

            BoardList1FragmentDoubleAdapterHolder holderDouble =
                (BoardList1FragmentDoubleAdapterHolder) convertView
                    .getTag();

            updateDoubleBoard(holderDouble, boardModel);

            // Listeners are attached after the views are filled; the right box's listener reads
            // index 1, and that box only receives clicks while visible, which is when the item
            // holds exactly two boards.
            updateDoubleBoardActions(holderDouble, boardModel);
        }
        return convertView;
    }

    /**
     * Fills the left half from the first child board and the right half from the second. When the
     * list is null or empty nothing is touched, so the views keep whatever a recycled row last
     * showed.
     */
    private void updateDoubleBoard(BoardList1FragmentDoubleAdapterHolder holderDouble, BoardModel boardModel) {
        List<BoardModel> models = boardModel.getBoards();
        if (null != models && !models.isEmpty()) {
            BoardModel board = models.get(0);
            updateDoubleItemView(board, holderDouble.getBoardLeftName(),
                    holderDouble.getBoardLeftTodayTotal(),
                    holderDouble.getBoardLeftTime(),
                    holderDouble.getBoardLeftImg());

            // Exactly two boards show the right box; one board, or three or more, hide it, so with
            // three boards only the first is shown.
            if (models.size() == 2) {
                holderDouble.getBoardRightBox().setVisibility(View.VISIBLE);
                board = models.get(1);
                updateDoubleItemView(board, holderDouble.getBoardRightName(),
                        holderDouble.getBoardRightTodayTotal(),
                        holderDouble.getBoardRightTime(),
                        holderDouble.getBoardRightImg());
            } else {
                holderDouble.getBoardRightBox().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one half of a double row. A null board blanks all three texts and hides the image, so
     * that half keeps no content from a recycled row.
     */
    private void updateDoubleItemView(BoardModel board,
                                      TextView boardNameText,
                                      TextView boardTotalText,
                                      TextView boardTimeText,
                                      ImageView boardImg) {
        String boardTotal = "";
        if (null != board) {
            // Names longer than five characters are cut to their first four: the 9-character name
            // "Community" shows as "Comm", while a five-character name is shown whole.
            if (board.getBoardName().length() > 5) {
                boardNameText.setText(board.getBoardName().substring(0, 4));
            } else {
                boardNameText.setText(board.getBoardName());
            }

            // A count of 7 with the flag at 1 shows "(7)"; a count of zero or less, or any other
            // flag value, clears the text.
            if ((todayPostsCount == 1) && (board.getTodayPostsNum() > 0)) {
                boardTotal = "(" + board.getTodayPostsNum() + ")";
                boardTotalText.setText(boardTotal);
            } else {
                boardTotalText.setText("");
            }

            // The time is formatted even when the last post date is zero, whereas the single row
            // switches to a no-update message in that case.
            boardTimeText.setText(DateUtil.getFormatTime(board.getLastPostsDate()));
            // Without an image URL the image view is hidden; otherwise it is shown and the loading
            // is left to updateBoardImage.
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
     * Returns a view whose tag holds a single-row holder. A recycled view is kept only when its
     * tag casts to that holder; a double-row holder throws ClassCastException, and a null tag
     * leaves the holder null, and both cases inflate a fresh layout. Recycled views can carry
     * either holder because getViewTypeCount is not overridden, so the list treats every row as
     * one type.
     */
    private View getSingleBoardView(View convertView) {
        BoardList1FragmentSingleAdapterHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_list1_fragment_single_item"),
                    null);
            holder = new BoardList1FragmentSingleAdapterHolder();
            initBoardList1FragmentSingleAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            try {
                holder = (BoardList1FragmentSingleAdapterHolder) convertView
                        .getTag();
            } catch (ClassCastException e) {
                convertView = inflater
                        .inflate(resource
                                .getLayoutId("mc_forum_board_list1_fragment_single_item"),
                                null);
                holder = new BoardList1FragmentSingleAdapterHolder();
                initBoardList1FragmentSingleAdapterHolder(convertView, holder);
                convertView.setTag(holder);
            }
        }
        // Covers a recycled view whose tag was null: the cast succeeds but yields no holder, so a
        // fresh layout is needed.
        if (holder == null) {
            convertView = inflater
                    .inflate(resource
                            .getLayoutId("mc_forum_board_list1_fragment_single_item"),
                            null);
            holder = new BoardList1FragmentSingleAdapterHolder();
            initBoardList1FragmentSingleAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Looks up each child view once by resource name and keeps it in the holder, so later binds of
     * a recycled view skip findViewById.
     */
    private void initBoardList1FragmentSingleAdapterHolder(View convertView,
                                                           BoardList1FragmentSingleAdapterHolder holder) {
        holder.setBoardNameText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_name_text")));
        holder.setBoardTimeText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_time_text")));
        holder.setBoardTopicTotalText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_topic_total_text")));
        holder.setTodayTotalText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_today_total_text")));
        holder.setBoardImg((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_board_img")));
        holder.setSingleLine((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_single_line")));
    }

    private void updateSingleBoard(BoardList1FragmentSingleAdapterHolder holder,
                                   BoardModel boardModel) {
        // The divider line is hidden on every bind, whatever the recycled view showed before.
        holder.getSingleLine().setVisibility(View.GONE);
        String boardTopicTotalText = "";

        int totalPostsNum = boardModel.getPostsTotalNum();
        int todayTotalNum = boardModel.getTodayPostsNum();

        // Names over twelve characters keep their first eleven: a 15-character name shows 11
        // characters, and a 12-character name is shown whole.
        if (boardModel.getBoardName().length() > 12) {
            holder.getBoardNameText().setText(
                    boardModel.getBoardName().substring(0, 11));
        } else {
            holder.getBoardNameText().setText(boardModel.getBoardName());
        }

        // When the flag is 1 and today's count is zero, the text is cleared too. A recycled
        // view therefore never shows the count set for an earlier row.
        if ((todayPostsCount == 1) && (todayTotalNum > 0)) {
            holder.getTodayTotalText().setText("(" + todayTotalNum + ")");
        } else {
            holder.getTodayTotalText().setText(boardTopicTotalText);
        }

        // The last-update text needs both a positive last post date and a positive total post
        // count; a board with a date but 0 posts gets the no-update message.
        if ((boardModel.getLastPostsDate() > 0) && (totalPostsNum > 0)) {
            holder.getBoardTimeText().setText(
                    resource.getString("mc_forum_board_last_update")
                            + DateUtil.getFormatTime(boardModel
                                    .getLastPostsDate()));
        } else {
            // This passes a string resource id, which TextView resolves itself, while the branch
            // above joins a looked-up string with the formatted time.
            holder.getBoardTimeText().setText(
                    resource.getStringId("mc_forum_board_no_update"));
        }

        // Without an image URL the image view is hidden; otherwise it is shown and
        // updateBoardImage handles loading.
        if (!StringUtil.isEmpty(boardModel.getBoardImg())) {
            holder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(holder.getBoardImg(), boardModel.getBoardImg());
        } else {
            holder.getBoardImg().setVisibility(View.GONE);
        }
    }

    /**
     * Loads a board image into the given view. With picture mode off, no request is made and the
     * placeholder drawable is set as the background.
     */
    private void updateBoardImage(final ImageView boardImg, final String imgUrl) {
        // The view remembers the image it should show, so a late load for an earlier row is ignored.
        boardImg.setTag(imgUrl);
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // The URL goes through formatUrl with a size key before loading; the callback receives
            // the bitmap and the requested URL.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                    imgUrl, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {

                        public void onImageLoaded(final Bitmap bitmap, String url) {
                            // The result is posted to the handler, so the view is changed on the
                            // thread that created the adapter rather than inside the callback.
                            handler.post(new Runnable() {
                                public void run() {
                                    // If this check is removed, a slow load for a row that
                                    // scrolled away would overwrite the image of the row now using
                                    // the view.
                                    if (!imgUrl.equals(boardImg.getTag())) {
                                        return;
                                    }
                                    // A null or recycled bitmap cannot be drawn, so the
                                    // placeholder is set as the background instead.
                                    if(null != bitmap && !bitmap.isRecycled()) {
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
            boardImg.setBackgroundResource(resource
                    .getDrawableId("mc_forum_add_new_img"));
        }
    }

    /**
     * Follows the same reuse rules as getSingleBoardView, but for the double-row layout and its
     * holder.
     */
    private View getDoubleBoardView(View convertView) {
        BoardList1FragmentDoubleAdapterHolder holderDouble = null;
        if (convertView == null) {
            convertView = inflater
                .inflate(resource
                        .getLayoutId("mc_forum_board_list1_fragment_double_item"),
                        null);
            holderDouble = new BoardList1FragmentDoubleAdapterHolder();
            initBoardList1FragmentDoubleAdapterHolder(convertView, holderDouble);
            convertView.setTag(holderDouble);
        } else {
            try {
                holderDouble = (BoardList1FragmentDoubleAdapterHolder) convertView
                    .getTag();
            } catch (ClassCastException e) {
                convertView = inflater
                        .inflate(
                            resource
                                .getLayoutId("mc_forum_board_list1_fragment_double_item"),
                                null);
                holderDouble = new BoardList1FragmentDoubleAdapterHolder();
                initBoardList1FragmentDoubleAdapterHolder(convertView,
                        holderDouble);
                convertView.setTag(holderDouble);
            }
        }

        if (holderDouble == null) {
            convertView = inflater
                .inflate(resource
                    .getLayoutId("mc_forum_board_list1_fragment_double_item"),
                        null);
            holderDouble = new BoardList1FragmentDoubleAdapterHolder();
            initBoardList1FragmentDoubleAdapterHolder(convertView, holderDouble);
            convertView.setTag(holderDouble);
        }
        return convertView;
    }

    /**
     * Stores both halves' texts, clickable boxes and images in the holder; updateDoubleBoard hides
     * the right box and updateDoubleBoardActions attaches listeners to both boxes.
     */
    private void initBoardList1FragmentDoubleAdapterHolder(
            View convertView,
            BoardList1FragmentDoubleAdapterHolder holder) {
        holder.setBoardLeftName((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_left_name_text")));
        holder.setBoardLeftTime((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_left_time_text")));
        holder.setBoardLeftTodayTotal((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_left_today_total_text")));

        holder.setBoardRightName((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_right_name_text")));
        holder.setBoardRightTime((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_right_time_text")));
        holder.setBoardRightTodayTotal((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_right_today_total_text")));

        holder.setBoardLeftBox((LinearLayout) convertView
                .findViewById(resource
                        .getViewId("mc_forum_board_left_item_box")));
        holder.setBoardRightBox((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_board_right_item_box")));

        holder.setBoardLeftImg(
                (ImageView) convertView.findViewById(resource.getViewId("mc_forum_board_img1")));
        holder.setBoardRightImg(
                (ImageView) convertView.findViewById(resource.getViewId("mc_forum_board_img2")));
    }

    /**
     * Each box opens the topic list for its own child board; the model is final so each listener
     * keeps the item bound at this time.
     */
    private void updateDoubleBoardActions(BoardList1FragmentDoubleAdapterHolder holderDouble, final BoardModel boardModel) {
        holderDouble.getBoardLeftBox().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reads the item's boards list when tapped, not when bound, so it sees the list as
                // it is at click time.
                if (boardModel.getBoards().get(0) != null) {
                    Intent intent = new Intent(context, TopicListActivity.class);
                    intent.putExtra("boardId", boardModel.getBoards().get(0).getBoardId());
                    intent.putExtra("boardName", boardModel.getBoards().get(0).getBoardName());
                    intent.putExtra("boardChild", boardModel.getBoards()
                            .get(0).getBoardChild());
                    intent.putExtra("boardContent", boardModel.getBoards()
                            .get(0).getBoardContent());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            }
        });

        holderDouble.getBoardRightBox().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Index 1 exists only when the item holds two or more boards, and the box is
                // visible only when it holds exactly two.
                if (boardModel.getBoards().get(1) != null) {
                    Intent intent = new Intent(context, TopicListActivity.class);
                    intent.putExtra("boardId", boardModel.getBoards().get(1).getBoardId());
                    intent.putExtra("boardName", boardModel.getBoards().get(1).getBoardName());
                    intent.putExtra("boardChild", boardModel.getBoards()
                            .get(1).getBoardChild());
                    intent.putExtra("boardContent", boardModel.getBoards()
                            .get(1).getBoardContent());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            }
        });
    }

    public List<BoardModel> getBoardChildList() {
        return boardChildList;
    }

    /**
     * Replaces the list reference without copying or notifying; the list view redraws only after
     * notifyDataSetChanged is called.
     */
    public void setBoardChildList(List<BoardModel> boardChildList) {
        this.boardChildList = boardChildList;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    /**
     * Only 1 enables the bracketed today counts; a change shows on each row's next bind.
     */
    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }
}
