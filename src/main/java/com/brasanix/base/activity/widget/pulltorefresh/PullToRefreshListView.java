/*
 * A ListView with a drag-down header that starts a refresh and a footer that loads more items at
 * the end of the list or on click. Touch events drive the header state through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING by setting the header's top padding to half
 * the finger travel minus the header height. changeHeaderViewByState maps each state to header
 * calls and to padding animations, which SmoothScrollRunnable runs on the shared Handler. The
 * footer's bottomState moves to BOTTOM_REFRESH when loading starts, and callers set it again
 * through onBottomRefreshComplete, just as onRefreshComplete returns the header to DONE. Scroll
 * callbacks and finger direction are forwarded to the custom OnScrollListener.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PhoneUtil;

/**
 * 自定义ListView返回功能
 * 
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Private header states kept in state; RELEASE_To_REFRESH means the header is pulled past its
     * full height, and PULL_To_REFRESH means it is partly shown.
     */
    private static final int   RELEASE_To_REFRESH = 0;
    private static final int   PULL_To_REFRESH    = 1;
    private static final int   REFRESHING         = 2;
    private static final int   DONE               = 3;
    private static final int   LOADING            = 4;
    
    // 上提刷新状态
    public static final int    BOTTOM_LOAD_MORE   = 0;
    /**
     * Footer states kept in bottomState; callers pass these to onBottomRefreshComplete to report
     * how a load ended.
     */
    public static final int    BOTTOM_REFRESH     = 1;
    public static final int    BOTTOM_NO_DATA     = 2;
    public static final int    BOTTOM_LOAD_FINISH = 3;
    public static final int    BOTTOM_LOAD_FAIL   = 4;
    public static final int    BOTTOM_CACHE_FINISH   = 5;
    
    // 实际的padding的距离与界面上偏移距离的比例
    private final static int   FRICTION           = 2;
    
    /**
     * Posts the padding animation frames and the delayed refresh started by a footer click.
     */
    private final Handler      handler            = new Handler();
    
    private OnRefreshListener  refreshListener;
    private OnBottomRefreshListener bottomRefreshListener;
    private OnVerticalScrollListener onVerticalScrollListener;
    
    /**
     * Last known top padding of the header; animations in changeHeaderViewByState start from it,
     * so it is kept in step by ACTION_MOVE and by each animation frame.
     */
    private int                springBack;

    // 下拉刷新
    public static final int    MODE_PULL_DOWN_TO_REFRESH = 0x1;
    // 上拉刷新
    public static final int    MODE_PULL_UP_TO_REFRESH   = 0x2;
    // 上拉和下拉刷新
    public static final int    MODE_BOTH                 = 0x3;
    
    private PullToRefreshLayout headerLayout;
    private PullToRefreshLayout footerLayout;
    
    /**
     * init overwrites this with MODE_BOTH, and removePullToRefreshLayout later switches it to
     * MODE_PULL_UP_TO_REFRESH.
     */
    private int                mode               = MODE_PULL_DOWN_TO_REFRESH;
    
    private String              pullLabel;
    private String              refreshingLabel;
    private String              releaseLabel;
    private String              pullLabelbottom;
    private String              refreshingLabelbottom;
    
    /**
     * Measured natural height of the header; a top padding of -headerHeight hides it, and 0 shows
     * it fully.
     */
    private int                headerHeight;

    // 上提刷新的状态
    private int                              bottomState;
    /**
     * True while the last visible row is the last item and the list is longer than the screen.
     */
    private boolean                        isBottom;
    /**
     * When false, the DONE state resets the header without animating it back to hidden, and
     * showHeaderBar does not enter REFRESHING.
     */
    private boolean                        isShowHeader = true;
    /**
     * Set once the header is removed, so drag handling stops pinning the list to row 0.
     */
    private boolean                        isRemoveHeader;
    /**
     * Set together with isRemoveHeader; while true, releasing a drag never starts a refresh.
     */
    private boolean                        isHasContentView;
    /**
     * Index of the first visible row from the last onScroll; a drag only counts as a pull when
     * this is 0.
     */
    private int                               firstItemIndex;
    // 是否可以刷新
    private boolean                        isRefreshable;
    
    private MCResource                      mcResource;
    
    /**
     * Finger Y where the pull began; every pull distance is measured from it.
     */
    private int                                           startY;
    /**
     * True once startY has been taken for the current gesture; cleared on ACTION_UP.
     */
    private boolean                        isRecored;
    /**
     * When true, onInterceptTouchEvent never intercepts, so child views keep receiving the
     * gesture.
     */
    private boolean                        isInterceptTouch;
    private boolean                        isHand;
    
    private ImageView                mTopImageView;
    private OnScrollListener     scrollListener;
    /**
     * Controls whether reaching the end of the list starts a footer load on its own;
     * removeFooterLayout turns it off.
     */
    private boolean                        autoLoadMore                      = true;
    /**
     * Finger travel, 20dp converted to pixels, needed before onScrollDirection is reported.
     */
    private int                                           slideSpace;
    
    /**
     * Y where the current direction measurement began; isRecordStart asks the next move to take a
     * new one.
     */
    int                                                   start             = 0;
    boolean                                            isRecordStart     = true;
    
    public PullToRefreshListView(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
        init(ctx, attributeSet);
    }
    
    public PullToRefreshListView(Context context) {
        super(context);
        init(context, null);
    }
    
    /**
     * Smoothly animates the header's top padding from one value to another
     * over {@value SmoothScrollRunnable#ANIMATION_DURATION_MS} ms.
     * 
     * @param currentY - Padding to start from
     * @param newY - Padding to scroll to
     */
    protected final void smoothScrollTo(int currentY, int newY) {
        // Only one animation may write the header padding at a time, so any running one is stopped
        // first.
        if (null != currentSmoothScrollRunnable) {
            currentSmoothScrollRunnable.stop();
        }
        
        // Equal values need no animation, so nothing is posted and the padding stays as it is.
        if (currentY != newY) {
            currentSmoothScrollRunnable = new SmoothScrollRunnable(handler, currentY, newY);
            handler.post(currentSmoothScrollRunnable);
        }
    }
    
    private SmoothScrollRunnable currentSmoothScrollRunnable;
    private String                cacheEndLabel;
    private String                buttonNodataLabel;
    private String                buttonIsEndLabel;
    private String                buttonFailLabel;
    /**
     * Set when a pull first passes the header height; pullToRefresh receives it once on the way
     * back and changeHeaderViewByState then clears it.
     */
    private boolean                                      isBack;
    
    public String getButtonNodataLabel() {
        return buttonNodataLabel;
    }
    
    public void setButtonNodataLabel(String buttonNodataLabel) {
        this.buttonNodataLabel = buttonNodataLabel;
    }
    
    public String getButtonIsEndLabel() {
        return buttonIsEndLabel;
    }
    
    public void setButtonIsEndLabel(String buttonIsEndLabel) {
        this.buttonIsEndLabel = buttonIsEndLabel;
    }
    
    public String getButtonFailLabel() {
        return buttonFailLabel;
    }
    
    public void setButtonFailLabel(String buttonFailLabel) {
        this.buttonFailLabel = buttonFailLabel;
    }
    
    public int getHeaderHeight() {
        return headerHeight;
    }
    
    /**
     * Only true while onHandRefresh calls the refresh listener, so a listener can tell a user's
     * pull from a refresh started in code.
     */
    public boolean isHand() {
        return isHand;
    }
    
    public void setHand(boolean isHand) {
        this.isHand = isHand;
    }
    
    public void setInterceptTouch(boolean isInterceptTouch) {
        this.isInterceptTouch = isInterceptTouch;
    }
    
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }
    
    /**
     * Reads every label text through MCResource, builds and measures the header and footer, hides
     * the header with negative padding and starts both state machines idle.
     */
    private void init(Context context, AttributeSet attrs) {
        mcResource = MCResource.getInstance(context);
        slideSpace = PhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        
        // Forcing MODE_BOTH makes both layout blocks below run, so headerLayout and footerLayout
        // are both non-null after init.
        mode = MODE_BOTH;
        
        pullLabel = mcResource.getString("mc_forum_drop_dowm");
        refreshingLabel = mcResource.getString("mc_forum_doing_update");
        releaseLabel = mcResource.getString("mc_forum_release_update");
        pullLabelbottom = mcResource.getString("mc_forum_more");
        refreshingLabelbottom = mcResource.getString("mc_forum_doing_update");
        buttonNodataLabel = mcResource.getString("mc_forum_no_content");
        buttonIsEndLabel = mcResource.getString("mc_forum_loaded");
        buttonFailLabel = mcResource.getString("mc_forum_load_fail");
        
        cacheEndLabel = mcResource.getString("mc_forum_cache_load_more");
        
        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) {
            headerLayout =
                    new PullToRefreshLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
            addHeaderView(headerLayout, null, false);
            // The header is measured before layout so its height is known for the padding math;
            // for example, a 100px header is hidden by top padding -100.
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }
        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) {
            footerLayout =
                    new PullToRefreshLayout(context, MODE_PULL_UP_TO_REFRESH, "", pullLabelbottom, refreshingLabelbottom);
            addFooterView(footerLayout, null, false);
            measureView(footerLayout);
            
            // The footer starts in its bottom reset state and is clickable so loading can be
            // started by tapping it as well as by scrolling.
            footerLayout.resetBottom();
            footerLayout.setOnClickListener(new clickToRefresh());
        }
        setOnScrollListener(this);
        
        // In MODE_BOTH the footer has no padding, the header is hidden above the list, and pulling
        // is allowed.
        switch (mode) {
            case MODE_PULL_UP_TO_REFRESH:
                footerLayout.setPadding(0, 0, 0, 0);
                isRefreshable = false;
                break;
            case MODE_BOTH:
                footerLayout.setPadding(0, 0, 0, 0);
                // Hide Header Layout View by set the Padding for top of the view
                // to a negative value, the size of the Header Layout
                headerLayout.setPadding(0, -headerHeight, 0, 0);
                isRefreshable = true;
                break;
            case MODE_PULL_DOWN_TO_REFRESH:
            default:
                // Hide Header Layout View by set the Padding for top of the view
                // to a negative value, the size of the Header Layout
                headerLayout.setPadding(0, -headerHeight, 0, 0);
                isRefreshable = true;
                break;
        }
        // Matches the hidden header padding, so the first animation starts from where the header
        // really is.
        springBack = -headerHeight;
        
        // Both state machines start idle: the header hidden and the footer ready to load more.
        state = DONE;
        bottomState = BOTTOM_LOAD_MORE;
    }
    
    /**
     * Measures a view that is not laid out yet; width comes from its layout params or from
     * MATCH_PARENT, and height is unconstrained unless a positive fixed height is set, giving its
     * natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is used exactly; MATCH_PARENT or WRAP_CONTENT, both negative
        // constants, fall to the unconstrained spec.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }
    
    public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, rows 17 to 21 of 22 on screen give 17 == 22 - 5, so isBottom is true; a
        // list that fits on one screen never counts as at the bottom.
        if (firstVisiableItem == totalItemCount - visibleItemCount && totalItemCount > visibleItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
        firstItemIndex = firstVisiableItem;
        
        // Starts a load only from BOTTOM_LOAD_MORE, so repeated scroll callbacks while loading, or
        // after a finished, failed or empty load, do not call the listener again.
        if (isBottom && autoLoadMore) {
            if (bottomState == BOTTOM_LOAD_MORE) {
                bottomState = BOTTOM_REFRESH;
                footerLayout.bottomRefreshing();
                onBottomRefresh();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
        }
    }
    
    /**
     * Detaches the header and switches to pull-up mode, so onBaseRefresh no longer hides the
     * footer and releasing a drag no longer refreshes.
     */
    public void removePullToRefreshLayout() {
        mode = MODE_PULL_UP_TO_REFRESH;
        isRemoveHeader = true;
        isHasContentView = true;
        removeHeaderView(headerLayout);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When isInterceptTouch is true this returns false, so the list does not take over
        // gestures from its children.
        return isInterceptTouch ? false : super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Current header state, one of the private constants above.
     */
    private int state;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pull handling runs only when refreshing is allowed; the event always reaches the normal
        // ListView scrolling at the end.
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pull origin is recorded only if the list is at its top, and only once
                    // per gesture.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                    }
                    break;
                
                case MotionEvent.ACTION_UP:
                    // The next move after lifting the finger starts a new direction measurement.
                    isRecordStart = true;
                    
                    // A partial pull snaps back to DONE; a pull past the header height starts a
                    // refresh, unless the header was removed.
                    if (state != REFRESHING && state != LOADING && state != DONE) {
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                        } else if (state == RELEASE_To_REFRESH && !isHasContentView) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onHandRefresh();
                        }
                    }
                    // Clears the per-gesture flags so the next touch records a new origin.
                    isRecored = false;
                    isBack = false;
                
                break;
                
                case MotionEvent.ACTION_MOVE:
                    if (onVerticalScrollListener != null) {
                        onVerticalScrollListener.onVerticalScroll();
                    }
                    // While not refreshing, springBack follows the drag, so a later snap back or
                    // snap to fully shown starts from the padding on screen.
                    int tempY = (int) event.getY();
                    if (state != REFRESHING) {
                        springBack = (tempY - startY) / FRICTION - headerHeight;
                    }
                    // If the list reaches the top in the middle of a drag, the pull is measured
                    // from this point, not from ACTION_DOWN.
                    if (!isRecored && firstItemIndex == 0) {
                        
                        isRecored = true;
                        startY = tempY;
                    }
                    
                    // While the footer is loading, a refresh is running, or the list is not at its
                    // top, the move only reports scroll direction and never changes the header.
                    if (bottomState == BOTTOM_REFRESH || (state == REFRESHING || !isRecored || state == LOADING)) {
                        
                        int offset = (int) event.getY();
                        // Direction is judged against the Y taken at the start of each
                        // measurement; after a report the start is taken again.
                        if (isRecordStart) {
                            start = (int) event.getY();
                            isRecordStart = false;
                        }
                        if (scrollListener != null) {
                            // For example, with slideSpace 40px and start 500, moving to 455 gives
                            // -45, which reports scrolling up by 45; moving to 545 reports down by
                            // 45.
                            if (offset - start > slideSpace) {
                                scrollListener.onScrollDirection(false, offset - start);
                                isRecordStart = true;
                            } else if (offset - start < -slideSpace) {
                                scrollListener.onScrollDirection(true, start - offset);
                                isRecordStart = true;
                            }
                        }
                        
                    } else {
                        
                        // Only the header states are handled here; REFRESHING and LOADING were
                        // sent to the branch above.
                        switch (state) {
                            case RELEASE_To_REFRESH:
                                // Keeps row 0 selected so the list itself does not scroll while
                                // the header is being pulled.
                                if (!isRemoveHeader) {
                                    setSelection(0);
                                }
                                
                                // With a 100px header, the pull drops back to PULL_To_REFRESH once
                                // the finger is under 200px from startY, because padding grows at
                                // half the finger travel; the padding then follows the finger.
                                if (((tempY - startY) / FRICTION < headerHeight) && (tempY - startY) > 0) {
                                    
                                    state = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                    
                                } else if (tempY - startY <= 0) {
                                    state = DONE;
                                    changeHeaderViewByState();
                                }
                                
                                // Set the top padding to a negative offset
                                // from the overall positive height
                                
                                headerLayout.setPadding(0, (tempY - startY) / FRICTION - headerHeight, 0, 0);
                                break;
                            
                            case PULL_To_REFRESH:
                                if (!isRemoveHeader) {
                                    setSelection(0);
                                }
                                
                                // For example, with a 100px header, a 200px drag gives 200 / 2 =
                                // 100, which reaches the header height and switches to release,
                                // with padding 0.
                                if ((tempY - startY) / FRICTION >= headerHeight) {
                                    state = RELEASE_To_REFRESH;
                                    isBack = true;
                                    changeHeaderViewByState();
                                    
                                } else if (tempY - startY <= 0) {
                                    state = DONE;
                                    changeHeaderViewByState();
                                }
                                
                                // The same padding formula as the release case: a 150px drag on a
                                // 100px header gives -100 + 75 = -25.
                                headerLayout.setPadding(0, -1 * headerHeight + (tempY - startY) / FRICTION, 0, 0);
                                break;
                            
                            case DONE:
                                // From idle, any downward drag enters the pull state; the padding
                                // is first applied on the next move.
                                if (tempY - startY > 0) {
                                    state = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                }
                                break;
                        }
                    }
                break;
            
            }
        }
        // The event is always passed on so the list keeps its normal scrolling and clicks.
        return super.onTouchEvent(event);
    }
    
    /**
     * Maps the current state to the header's look and, for REFRESHING and DONE, to a padding
     * animation starting at springBack.
     */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                headerLayout.releaseToRefresh();
                
                break;
            case PULL_To_REFRESH:
                // isBack is true only on the first pull state after the release state, and is
                // cleared right after it is passed.
                headerLayout.pullToRefresh(isBack);
                if (isBack) {
                    isBack = false;
                }
                break;
            
            case REFRESHING:
                // Animates the header from its current padding to 0, so it stays fully shown while
                // refreshing.
                smoothScrollTo(springBack, 0);
                headerLayout.refreshing();
                break;
            case DONE:
                if (isShowHeader) {
                    // Slides the header back above the list only when isShowHeader is set; its
                    // labels are reset in either case.
                    smoothScrollTo(springBack, -1 * headerHeight);
                }
                headerLayout.reset(null);
                break;
        }
    }
    
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public interface OnScrollListener {
        
        /**
         * Forwarded from the list's scroll callback while the list is being
         * scrolled.
         * 
         * @param view The view whose scroll state is being reported
         * @param firstVisibleItem the index of the first visible cell (ignore
         *            if visibleItemCount == 0)
         * @param visibleItemCount the number of visible cells
         * @param totalItemCount the number of items in the list adaptor
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                                                                                int totalItemCount);
        
        /**
         * Forwarded from the list's callback when the scroll state changes.
         * 
         * @param view The view whose scroll state is being reported
         * @param scrollState The current scroll state.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState);

        public void onScrollDirection(boolean scrollUp, int deltaY);
    }
    
    public interface OnVerticalScrollListener {
        public void onVerticalScroll();
    }
    
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Ends a refresh and scrolls the list back to its first row.
     */
    public void onRefreshComplete() {
        onRefreshComplete(true);
    }
    
    public void hideBottom() {
        footerLayout.hideBottom();
    }
    
    public void showBottom() {
        footerLayout.showBottom();
    }
    
    /**
     * 如果列表页面只用一个可以去除底部的
     */
    public void removeFooterLayout() {
        // Turning automatic loading off keeps onScroll from calling the footer after it is
        // detached.
        autoLoadMore = false;
        removeFooterView(footerLayout);
    }
    
    public View getFooterLayout() {
        return footerLayout;
    }
    /**
     * Shows the footer again, which onBaseRefresh hid, then returns the header to DONE so it
     * animates out.
     */
    public void onRefreshComplete(boolean toTop) {
        
        // Pairs with the hideBottom call in onBaseRefresh, so the footer is hidden only while a
        // refresh runs.
        showBottom();
        if (toTop) {
            goToTop();
        }
        state = DONE;
        changeHeaderViewByState();
    }
    
    /**
     * isHand is true only for the time of the listener call, then set back to false.
     */
    public void onHandRefresh() {
        setHand(true);
        onBaseRefresh(true);
        setHand(false);
    }
    
    public void onRefresh() {
        setHand(false);
        onBaseRefresh(true);
    }
    
    public void onRefresh(boolean showHeader) {
        setHand(false);
        onBaseRefresh(showHeader);
    }
    
    /**
     * Hides the footer unless in pull-up mode, shows the refreshing header, then calls the
     * listener; callers must later call onRefreshComplete to go back to DONE.
     */
    public void onBaseRefresh(boolean showHeader) {
        if (mode != MODE_PULL_UP_TO_REFRESH) {
            hideBottom();
        }
        isShowHeader = showHeader;
        showHeaderBar();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshWithOutListener() {
        if (mode != MODE_PULL_UP_TO_REFRESH) {
            hideBottom();
        }
        isShowHeader = true;
        showHeaderBar();
    }
    
    /**
     * With isShowHeader false, the state is left as it is and changeHeaderViewByState only
     * refreshes the header for that state, so a background refresh does not open it.
     */
    public void showHeaderBar() {
        if (headerLayout != null) {
            if (isShowHeader && state != REFRESHING) {
                state = REFRESHING;
            }
            changeHeaderViewByState();
        }
    }
    
    public void goToTop() {
        setSelection(0);
    }
    
    public void updateRefreshTime(String lastUpdated) {
        if (headerLayout != null) {
            headerLayout.reset(lastUpdated);
        }
    }
    
    public void setOnBottomRefreshListener(OnBottomRefreshListener bottomRefreshListener) {
        this.bottomRefreshListener = bottomRefreshListener;
    }
    
    public interface OnBottomRefreshListener {
        public void onRefresh();
    }
    /**
     * Starts a footer load directly, skipping the BOTTOM_LOAD_MORE check that onScroll uses.
     */
    public void onBottomRefreshExt() {
        bottomState = BOTTOM_REFRESH;
        footerLayout.bottomRefreshing();
        onBottomRefresh();
    }
    private void onBottomRefresh() {
        if (bottomRefreshListener != null) {
            bottomRefreshListener.onRefresh();
        }
    }
    
    /**
     * Uses the default label for the reported status.
     */
    public void onBottomRefreshComplete(int status) {
        onBottomRefreshComplete(status, null);
    }
    
    /**
     * 在加载完毕,或者加载失败后修改上拉加载的状态
     * 
     * @param status
     */
    public void onBottomRefreshComplete(int status, String msg) {
        // The footer is reset first, and the status chosen below then decides its label.
        footerLayout.resetBottom();
        switch (status) {
            case BOTTOM_LOAD_MORE:
                bottomState = BOTTOM_LOAD_MORE;
                break;
            case BOTTOM_NO_DATA:
                bottomState = BOTTOM_NO_DATA;
                // A non-null, non-empty msg replaces the default label; null or "" falls back to
                // the stored label.
                if (msg != null && !"".equals(msg)) {
                    footerLayout.changeBottomRefreshLabel(msg);
                } else {
                    footerLayout.changeBottomRefreshLabel(buttonNodataLabel);
                }
                break;
            case BOTTOM_LOAD_FINISH:
                bottomState = BOTTOM_LOAD_FINISH;
                if (msg != null && !"".equals(msg)) {
                    footerLayout.changeBottomRefreshLabel(msg);
                } else {
                    footerLayout.changeBottomRefreshLabel(buttonIsEndLabel);
                }
                break;
            case BOTTOM_LOAD_FAIL:
                bottomState = BOTTOM_LOAD_FAIL;
                if (msg != null && !"".equals(msg)) {
                    footerLayout.changeBottomRefreshLabel(msg);
                } else {
                    footerLayout.changeBottomRefreshLabel(buttonFailLabel);
                }
                break;
            case BOTTOM_CACHE_FINISH:
                bottomState = BOTTOM_CACHE_FINISH;
                if (msg != null && !"".equals(msg)) {
                    footerLayout.changeBottomRefreshLabel(msg);
                } else {
                    footerLayout.changeBottomRefreshLabel(cacheEndLabel);
                }
                break;
            // Any other value, including BOTTOM_REFRESH, leaves the footer ready to load more.
            default:
                bottomState = BOTTOM_LOAD_MORE;
                break;
        }
    }
    
    /**
     * Footer click listener: loads more, or after cached data scrolls to the
     * top and starts a refresh.
     * 
     */
    class clickToRefresh implements OnClickListener {
        
        /**
         * Click rules: a finished load ignores clicks, the cache-finished state jumps to the top
         * and refreshes, a load in progress ignores clicks, and every other state starts a new
         * load.
         */
        public void onClick(View v) {
            if (bottomState == BOTTOM_LOAD_FINISH || bottomState == BOTTOM_CACHE_FINISH) {
                if (bottomState == BOTTOM_CACHE_FINISH) {
                    setSelection(0);
                    // The refresh is posted 300ms later, after setSelection(0) has moved the list
                    // to its top.
                    handler.postDelayed(new Runnable() {
                        
                        public void run() {
                            onHandRefresh();
                        }
                    }, 300);
                }
            } else if (bottomState != BOTTOM_REFRESH) {
                // Marked as loading before calling the listener, so a second click or the
                // end-of-list scroll does not start another load.
                bottomState = BOTTOM_REFRESH;
                footerLayout.bottomRefreshing();
                onBottomRefresh();
            }
        }
    }
    
    /**
     * Animates the header's top padding from one value to another and keeps
     * springBack in step with it.
     * 
     */
    final class SmoothScrollRunnable implements Runnable {
        /**
         * Length of one padding animation in milliseconds.
         */
        static final int ANIMATION_DURATION_MS = 500;
        /**
         * Delay between frames in milliseconds: 1000 / 60 is 16 in integer math.
         */
        static final int ANIMATION_FPS         = 1000 / 60;
        
        private final Interpolator interpolator;
        private final int          scrollToY;
        private final int          scrollFromY;
        private final Handler      handler;
        
        private boolean            continueRunning  = true;
        /**
         * -1 means no frame has run yet; the first run only records the time and moves nothing.
         */
        private long               startTime        = -1;
        private int                currentY         = -1;
        
        public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
            this.handler = handler;
            this.scrollFromY = fromY;
            this.scrollToY = toY;
            this.interpolator = new AccelerateDecelerateInterpolator();
        }
        
        public void run() {
            /**
             * Only set startTime if this is the first time we're starting, else
             * actually calculate the Y delta
             */
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                /**
                 * We do do all calculations in long to reduce software float
                 * calculations. We use 1000 as it gives us good accuracy and
                 * small rounding errors
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
                // Clamping to 0..1000 keeps late frames at the end value instead of overshooting.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                
                // From -100 to 0 at half time, the accelerate-decelerate curve gives 0.5, so
                // deltaY = round(-100 * 0.5) = -50 and currentY = -50.
                final int deltaY =
                        Math.round((scrollFromY - scrollToY)
                                * interpolator.getInterpolation(normalizedTime / 1000f));
                currentY = scrollFromY - deltaY;
                headerLayout.setPadding(0, currentY, 0, 0);
                // springBack follows each frame, so an animation started later begins from this
                // padding.
                springBack = currentY;
            }
            
            // If we're not at the target Y, keep going...
            if (continueRunning && scrollToY != currentY) {
                // Frames keep being posted until the padding equals the target or stop() is
                // called.
                handler.postDelayed(this, ANIMATION_FPS);
            }
        }
        
        /**
         * Clearing the flag and removing pending posts means no frame of this animation runs after
         * a newer one starts.
         */
        public void stop() {
            continueRunning = false;
            handler.removeCallbacks(this);
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setVerticalScrollListener(OnVerticalScrollListener onVerticalScrollListener) {
        this.onVerticalScrollListener = onVerticalScrollListener;
    }
    
    public void setBackToTopView(ImageView mTopImageView) {
        this.mTopImageView = mTopImageView;
        // Tapping the given image jumps the list to its first row.
        mTopImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setSelection(0);
            }
        });
    }
    
    /**
     * Passes the index and text on to the header; headerLayout must exist, so this is not for use
     * after the header is removed.
     */
    public void updateHeaderLabel(int index, String str) {
        headerLayout.changeHeaderLabel(index, str);
    }
    
    public void editHeaderLabelColor(int color) {
        headerLayout.setTextColor(color);
    }
}
