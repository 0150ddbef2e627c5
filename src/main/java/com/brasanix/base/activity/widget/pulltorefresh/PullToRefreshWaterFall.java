/*
 * Fills the scroll content of PullToRefreshBase with equal-width columns of tiles. The setters
 * store settings that initView reads when it builds the optional top view and the columns and
 * installs them as content. onDrawWaterFall then wraps each FlowTag in a cell, places it, and asks
 * the OnLoadItemListener for the tile's view, its layout and its image. The flowTags list keeps
 * every tile drawn since the last replace, which lets mode 0 recycle their images and
 * setFallWallImage reload them.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh wall of tiles in columns. Tiles go to the columns in turn; the listener makes
 * each tile's view, loads its image and hears its clicks.
 */
public class PullToRefreshWaterFall extends PullToRefreshBase {

    /**
     * Read by initView and onDrawWaterFall; set it before initView so both use the same count.
     */
    private int columnCount = 2;
    /**
     * Gap in pixels at both edges and between columns.
     */
    private int columnSpace;
    /**
     * Gap above the first row and under each tile.
     */
    private int rowSpace;
    private boolean hasBorder;
    /**
     * Filled by initView and empty until then, which makes onDrawWaterFall do nothing.
     */
    private final List<LinearLayout> columns = new ArrayList<LinearLayout>();
    /**
     * Every tile drawn, in order; a tile's index here is the position reported when it is clicked.
     */
    private final List<FlowTag> flowTags = new ArrayList<FlowTag>();
    private OnLoadItemListener onLoadItemListener;

    public PullToRefreshWaterFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setColumnSpace(int columnSpace) {
        this.columnSpace = columnSpace;
    }

    public void setRowSpace(int rowSpace) {
        this.rowSpace = rowSpace;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public void setOnLoadItemListener(OnLoadItemListener onLoadItemListener) {
        this.onLoadItemListener = onLoadItemListener;
    }

    public void initView(Activity activity) {
        initView(activity, null);
    }

    /**
     * Builds the columns; a non-null top view (an ad) is shown above them.
     */
    public void initView(Activity activity, View topView) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (topView != null) {
            content.addView(topView);
        }
        LinearLayout columnBox = new LinearLayout(activity);
        // Edge padding plus the left margin of each later column gives columnCount + 1 gaps,
        // matching the width formula in onDrawWaterFall.
        columnBox.setPadding(columnSpace, rowSpace, columnSpace, 0);
        // Cleared so a second call rebuilds the columns rather than adding more.
        columns.clear();
        for (int i = 0; i < columnCount; i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 splits the row evenly.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (i > 0) {
                lp.leftMargin = columnSpace;
            }
            columnBox.addView(column, lp);
            columns.add(column);
        }
        content.addView(columnBox);
        setContentView(content);
    }

    /**
     * Draws the tiles: mode 0 replaces the wall (the old tiles' images are recycled), 1 appends.
     */
    public void onDrawWaterFall(List<? extends FlowTag> list, int mode) {
        // Nothing is drawn before initView or without a listener; the list is then dropped, not
        // queued.
        if (columns.isEmpty() || onLoadItemListener == null) {
            return;
        }
        // Any mode other than 0 appends to the tiles already there.
        if (mode == 0) {
            for (FlowTag flowTag : flowTags) {
                // Old images are recycled before their tags are forgotten.
                onLoadItemListener.recycleImage(flowTag.getThumbnailUrl());
            }
            flowTags.clear();
            for (LinearLayout column : columns) {
                column.removeAllViews();
            }
        }
        // Example: a 720 px display, 10 px gaps and 2 columns give (720 - 30) / 2 = 345 px.
        int columnWidth = (PhoneUtil.getDisplayWidth(getContext()) - columnSpace * (columnCount + 1))
                / columnCount;
        for (final FlowTag flowTag : list) {
            // Counts across all appends, since only mode 0 clears flowTags.
            final int position = flowTags.size();
            flowTags.add(flowTag);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            if (hasBorder) {
                // One pixel of padding over the border colour shows as a frame around the tile.
                cell.setPadding(1, 1, 1, 1);
                cell.setBackgroundColor(mcResource.getColor("mc_forum_waterfall_border_color"));
            }
            View box = onLoadItemListener.getImgBox(flowTag);
            // A bare image gets a square tile; a laid-out item keeps its own height.
            int height = box instanceof ImageView ? columnWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            cell.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadItemListener.onItemClick(position, flowTag);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = rowSpace;
            // Placed round-robin by index, not by column height: with 2 columns, tiles 0, 2 and 4
            // go left and 1 and 3 go right, and a later append carries on from the count.
            columns.get(position % columnCount).addView(cell, lp);
            // The cell is attached first, so the listener works on a view already in the wall.
            onLoadItemListener.loadLayout(cell, flowTag);
            onLoadItemListener.loadImage(flowTag.getThumbnailUrl(), true);
        }
    }

    /**
     * Loads the images of all tiles again, e.g. once pictures are switched on.
     */
    public void setFallWallImage() {
        // Every tile gets a load request with isLoad true, whether it is in sight or not.
        if (onLoadItemListener != null) {
            for (FlowTag flowTag : flowTags) {
                onLoadItemListener.loadImage(flowTag.getThumbnailUrl(), true);
            }
        }
    }

    public interface OnLoadItemListener {

        void recycleImage(String imageUrl);

        View getImgBox(FlowTag flowTag);

        void onItemClick(int currentPosition, FlowTag flowTag);

        /**
         * isLoad is false when the tile is out of sight and need not load.
         */
        void loadImage(String imageUrl, boolean isLoad);

        void loadLayout(LinearLayout linearLayout, FlowTag flowTag);
    }
}
