/*
 * Stacks a header, a scroll view and, inside it, the subclass content followed by a footer, and
 * turns touches and scrolling into two kinds of load. A downward drag while the scroll view sits
 * at its top is taken over in onInterceptTouchEvent and drawn in onTouchEvent, which slides the
 * header in through its top padding. When the drag is released past the header's height,
 * startRefresh calls the refresh listener, and onRefreshComplete hides the header again. Reaching
 * the content's end, or tapping the footer, runs startBottomRefresh, and onBottomRefreshComplete
 * picks the footer's next state. The fields refreshing, pulling and bottomState carry the state
 * between these calls.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brasanix.base.activity.utils.MCResource;

/**
 * A scrolling view that refreshes when pulled down at its top and loads more when scrolled to its
 * bottom (or its footer is tapped). Subclasses give the content through createContentView; the
 * states and labels are those of PullToRefreshListView.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public static final int BOTTOM_LOAD_MORE = PullToRefreshListView.BOTTOM_LOAD_MORE;
    public static final int BOTTOM_REFRESH = PullToRefreshListView.BOTTOM_REFRESH;

    /**
     * Divides the finger's travel, so a 120 px drag moves the header 60 px.
     */
    private static final int FRICTION = 2;

    protected final MCResource mcResource;
    private final PullToRefreshLayout headerLayout;
    private final PullToRefreshLayout footerLayout;
    private final ScrollView scrollView;
    private final LinearLayout innerBox;
    /**
     * Smallest move in pixels that counts as a drag rather than a tap; a pull starts only past it.
     */
    private final int touchSlop;
    /**
     * Natural height of the header, measured once in the constructor; a top padding of minus this
     * value hides the header and zero shows it whole.
     */
    private int headerHeight;

    private OnRefreshListener refreshListener;
    private OnBottomRefreshListener bottomRefreshListener;
    private boolean isHand;
    /**
     * Set while a top refresh runs, and it blocks new pulls until onRefreshComplete clears it.
     */
    private boolean refreshing;
    /**
     * Footer state: reaching the end loads only in BOTTOM_LOAD_MORE, and taps are ignored in
     * BOTTOM_REFRESH and BOTTOM_LOAD_FINISH.
     */
    private int bottomState = BOTTOM_LOAD_MORE;
    /**
     * Y of the last ACTION_DOWN, the origin the pull distance is measured from.
     */
    private float startY = -1;
    /**
     * True from the move that starts a pull until its up or cancel; while it is true,
     * onInterceptTouchEvent keeps the events for this view.
     */
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mcResource = MCResource.getInstance(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new PullToRefreshLayout(context, PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH,
                mcResource.getString("mc_forum_release_update"),
                mcResource.getString("mc_forum_drop_dowm"),
                mcResource.getString("mc_forum_doing_update"));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured with no limits so its height is known before the first layout pass; that height
        // feeds the hiding padding below.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        headerLayout.setPadding(0, -headerHeight, 0, 0);

        scrollView = new ScrollView(context);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerBox = new LinearLayout(context);
        innerBox.setOrientation(VERTICAL);
        // The inner box wraps its content, so the scroll view can scroll it and its height can be
        // compared with the scroll position.
        scrollView.addView(innerBox, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

        footerLayout = new PullToRefreshLayout(context, PullToRefreshListView.MODE_PULL_UP_TO_REFRESH,
                "", mcResource.getString("mc_forum_more"), mcResource.getString("mc_forum_doing_update"));
        // Starts the footer on its pull label, the "more" text passed above; its first label is
        // empty because a footer has no release step.
        footerLayout.resetBottom();
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps load in every state except a finished list and a load already running, so a
                // failed or empty footer works as a retry button.
                if (bottomState != PullToRefreshListView.BOTTOM_LOAD_FINISH && bottomState != BOTTOM_REFRESH) {
                    startBottomRefresh();
                }
            }
        });
        scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // The last pixel row of the content is in view: load more once per state change.
                if (bottomState == BOTTOM_LOAD_MORE
                        && y + scrollView.getHeight() >= innerBox.getHeight()) {
                    // Example: an 800 px scroll view at y 1200 over a 2000 px box is at the end,
                    // and the switch to BOTTOM_REFRESH inside startBottomRefresh stops further
                    // scroll events from loading again.
                    startBottomRefresh();
                }
            }
        });
    }

    /**
     * Puts the subclass's content above the footer; call once the content is built.
     */
    protected void setContentView(View contentView) {
        // Clears first, so a second call replaces the content instead of stacking it; the footer
        // is re-added last so it stays under the content.
        innerBox.removeAllViews();
        innerBox.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        innerBox.addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener bottomRefreshListener) {
        this.bottomRefreshListener = bottomRefreshListener;
    }

    /**
     * True only while the listener runs for a refresh the user pulled by hand.
     */
    public boolean isHand() {
        return isHand;
    }

    public void editLabelColor(int color) {
        headerLayout.setTextColor(color);
        footerLayout.setTextColor(color);
    }

    /**
     * Shows the header as refreshing and calls the refresh listener.
     */
    public void onRefresh() {
        // Passes false, so isHand() reads false inside the listener for a refresh started from
        // code.
        startRefresh(false);
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Hides the header again with the same negative padding the constructor used.
        headerLayout.setPadding(0, -headerHeight, 0, 0);
        headerLayout.reset(null);
        // Brings back the footer text that startRefresh hid.
        footerLayout.showBottom();
        // Returns the content to its top so the reloaded data is seen from the start.
        scrollView.scrollTo(0, 0);
    }

    public void onBottomRefreshComplete(int status) {
        onBottomRefreshComplete(status, null);
    }

    /**
     * The footer after a load: 0 more can load, 2 no data, 3 all loaded, 4 failed, 5 cached data;
     * a non-empty msg replaces the default label.
     */
    public void onBottomRefreshComplete(int status, String msg) {
        // Puts the footer back on its "more" label with the spinner off; only a state other than
        // BOTTOM_LOAD_MORE overwrites that label below.
        footerLayout.resetBottom();
        String label = null;
        switch (status) {
            case PullToRefreshListView.BOTTOM_NO_DATA:
                label = mcResource.getString("mc_forum_no_content");
                break;
            case PullToRefreshListView.BOTTOM_LOAD_FINISH:
                label = mcResource.getString("mc_forum_loaded");
                break;
            case PullToRefreshListView.BOTTOM_LOAD_FAIL:
                label = mcResource.getString("mc_forum_load_fail");
                break;
            case PullToRefreshListView.BOTTOM_CACHE_FINISH:
                label = mcResource.getString("mc_forum_cache_load_more");
                break;
            default:
                // Any other status becomes BOTTOM_LOAD_MORE, which re-arms loading when the end is
                // reached.
                status = BOTTOM_LOAD_MORE;
                break;
        }
        bottomState = status;
        if (status != BOTTOM_LOAD_MORE) {
            // Example: status BOTTOM_LOAD_FAIL with msg "" shows the failure string, and with msg
            // "timeout" shows "timeout"; for BOTTOM_LOAD_MORE the msg is ignored.
            footerLayout.changeBottomRefreshLabel(msg != null && !"".equals(msg) ? msg : label);
        }
    }

    private void startRefresh(boolean hand) {
        // Marked before the listener runs, so no pull can start while a refresh is still pending.
        refreshing = true;
        headerLayout.setPadding(0, 0, 0, 0);
        headerLayout.refreshing();
        // Hides the footer text while the whole list reloads; onRefreshComplete shows it again.
        footerLayout.hideBottom();
        // isHand is true only for the length of the listener call and is reset right after it, so
        // a later read gives false.
        isHand = hand;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        isHand = false;
    }

    private void startBottomRefresh() {
        // Set before the listener runs, so scroll events and taps during the load cannot start a
        // second one.
        bottomState = BOTTOM_REFRESH;
        footerLayout.bottomRefreshing();
        if (bottomRefreshListener != null) {
            bottomRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture records its start point and clears any earlier pull.
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag with the content at its top starts a pull.
                if (!refreshing && scrollView.getScrollY() == 0 && event.getY() - startY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the scroll view, which then gets a cancel, and the
        // later events come to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a pull the event goes to the plain layout handling.
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        // Example: with a 60 px header, a finger 130 px below startY gives 65, which passes the
        // header height.
        int distance = (int) (event.getY() - startY) / FRICTION;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The padding moves the header in: at distance 65 it is 5 px, and an upward drag
                // clamps at 0, so the header stays fully hidden at minus its height.
                headerLayout.setPadding(0, Math.max(distance, 0) - headerHeight, 0, 0);
                if (distance >= headerHeight) {
                    headerLayout.releaseToRefresh();
                } else {
                    headerLayout.pullToRefresh(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Only a real lift past the threshold refreshes; a cancel or a short pull slides
                // the header back out of sight.
                if (distance >= headerHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(true);
                } else {
                    headerLayout.setPadding(0, -headerHeight, 0, 0);
                    headerLayout.reset(null);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnBottomRefreshListener {
        void onRefresh();
    }
}
