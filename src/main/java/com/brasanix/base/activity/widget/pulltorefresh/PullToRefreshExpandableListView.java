/*
 * Adds a hidden header and a load-more footer to an expandable list and drives them from the
 * list's own touch events. onTouchEvent measures the drag from the point where the list was at its
 * first row and slides the header in through its top padding. A lift past the header's height
 * calls startRefresh, which runs the refresh listener, and onRefreshComplete hides the header
 * again. Every event is still passed to the list, so it keeps scrolling during a pull. Taps on the
 * footer go to the listener given to setOnBottomRefreshListener, and onBottomRefreshComplete sets
 * the footer's label.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.brasanix.base.activity.utils.MCResource;

/**
 * An expandable list that refreshes when pulled down at its top, with a load-more footer; the
 * states and labels are those of PullToRefreshListView.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    /**
     * Halves the finger's travel before it moves the header.
     */
    private static final int FRICTION = 2;

    private final MCResource mcResource;
    private final PullToRefreshLayout headerLayout;
    private final PullToRefreshLayout footerLayout;
    private int headerHeight;
    private OnRefreshListener refreshListener;
    private boolean isHand;
    private boolean refreshing;
    /**
     * Y where the list was seen at its first row during this gesture; -1 means no pull is being
     * tracked.
     */
    private float startY = -1;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcResource = MCResource.getInstance(context);
        headerLayout = new PullToRefreshLayout(context, PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH,
                mcResource.getString("mc_forum_release_update"),
                mcResource.getString("mc_forum_drop_dowm"),
                mcResource.getString("mc_forum_doing_update"));
        // Added as a list header with no data and not selectable, so it scrolls with the rows and
        // taps on it are not item clicks.
        addHeaderView(headerLayout, null, false);
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        // Measured with no limits for its natural height, then pushed up by that height to hide
        // it.
        headerLayout.setPadding(0, -headerHeight, 0, 0);

        footerLayout = new PullToRefreshLayout(context, PullToRefreshListView.MODE_PULL_UP_TO_REFRESH,
                "", mcResource.getString("mc_forum_more"), mcResource.getString("mc_forum_doing_update"));
        footerLayout.resetBottom();
        // The footer starts on its "more" label and, like the header, is not a selectable row.
        addFooterView(footerLayout, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * True only while the listener runs for a refresh the user pulled by hand.
     */
    public boolean isHand() {
        return isHand;
    }

    public void removeFooterLayout() {
        // The footer object stays alive after removal, so onBottomRefreshComplete can still change
        // it, but it is no longer shown in the list.
        removeFooterView(footerLayout);
    }

    public void onRefresh() {
        startRefresh(false);
    }

    /**
     * Hides the header again; toTop scrolls back to the first row.
     */
    public void onRefreshComplete(boolean toTop) {
        refreshing = false;
        // Same negative padding as in the constructor, which hides the header.
        headerLayout.setPadding(0, -headerHeight, 0, 0);
        headerLayout.reset(null);
        if (toTop) {
            setSelection(0);
        }
    }

    /**
     * The footer after a load: 0 more can load, 2 no data, 3 all loaded, 4 failed.
     */
    public void onBottomRefreshComplete(int status) {
        // Sets the "more" label first; only the three listed states replace it, and any other
        // status keeps it.
        footerLayout.resetBottom();
        switch (status) {
            case PullToRefreshListView.BOTTOM_NO_DATA:
                footerLayout.changeBottomRefreshLabel(mcResource.getString("mc_forum_no_content"));
                break;
            case PullToRefreshListView.BOTTOM_LOAD_FINISH:
                footerLayout.changeBottomRefreshLabel(mcResource.getString("mc_forum_loaded"));
                break;
            case PullToRefreshListView.BOTTOM_LOAD_FAIL:
                footerLayout.changeBottomRefreshLabel(mcResource.getString("mc_forum_load_fail"));
                break;
            default:
                break;
        }
    }

    private void startRefresh(boolean hand) {
        refreshing = true;
        headerLayout.setPadding(0, 0, 0, 0);
        headerLayout.refreshing();
        // isHand is true only during the listener call and is reset right after, so a later read
        // gives false.
        isHand = hand;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        isHand = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a refresh the list gets every event unchanged, and no new pull starts.
        if (refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture tracks a pull only if it begins with the first row visible; otherwise
                // -1 marks it as untracked.
                startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that scrolls the list up to its first row starts tracking from that point
                // instead.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = event.getY();
                }
                if (startY >= 0) {
                    // Example: a 150.7 px drag is cut to 150 before the division, giving 75.
                    int distance = (int) (event.getY() - startY) / FRICTION;
                    // Upward moves leave the header where it was and let the list scroll.
                    if (distance > 0) {
                        headerLayout.setPadding(0, distance - headerHeight, 0, 0);
                        if (distance >= headerHeight) {
                            headerLayout.releaseToRefresh();
                        } else {
                            headerLayout.pullToRefresh(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && event.getAction() == MotionEvent.ACTION_UP
                        && (int) (event.getY() - startY) / FRICTION >= headerHeight) {
                    startRefresh(true);
                } else {
                    headerLayout.setPadding(0, -headerHeight, 0, 0);
                    headerLayout.reset(null);
                }
                // Ends tracking so the next gesture starts fresh.
                startY = -1;
                break;
            default:
                break;
        }
        // The list still handles each event, so scrolling and item taps work alongside the pull.
        return super.onTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * A tap on the footer loads more: the footer shows it is loading and the listener is told.
     */
    public void setOnBottomRefreshListener(final OnBottomRefreshListener bottomRefreshListener) {
        // Each call replaces the footer's click listener; nothing here blocks repeat taps, so
        // every tap starts another load.
        footerLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                footerLayout.bottomRefreshing();
                bottomRefreshListener.onBottomRefresh();
            }
        });
    }

    /**
     * Gives callers the footer view itself.
     */
    public View getFooterLayout() {
        return footerLayout;
    }

    public interface OnBottomRefreshListener {
        void onBottomRefresh();
    }
}
