/*
 * Records where each gesture went down, and on every move decides whether the drag is more
 * sideways than upright. While it is sideways, it turns off scrolling of the outer pager, tells
 * the pull-to-refresh list to hold off, and asks its parent chain not to intercept. Lifting or
 * cancelling the finger gives the gesture back to all of them. Either partner may be left unset; a
 * null one is skipped.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;

/**
 * The picture pager in a list's header: while a finger drags it sideways, neither the outer pager
 * nor the list takes the gesture away.
 */
public class MCHeaderViewPager extends ViewPager {

    private MCOutSideViewPager oSideViewPager;
    private PullToRefreshListView pullToRefreshListView;
    private float downX;
    private float downY;

    public MCHeaderViewPager(Context context) {
        super(context);
    }

    public MCHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setoSideViewPager(MCOutSideViewPager oSideViewPager) {
        this.oSideViewPager = oSideViewPager;
    }

    public void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        this.pullToRefreshListView = pullToRefreshListView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            // For example, down at (100,100) and a move to (130,110) gives 30 against 10, so the
            // pager holds. A later move to (105,140) gives 5 against 40 and lets go in the middle
            // of the gesture.
            case MotionEvent.ACTION_MOVE:
                // A sideways drag belongs to this pager; an upright one to the list.
                hold(Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hold(false);
                break;
            default:
                break;
        }
        // The base pager gets every event, held or not, so its own paging still works.
        return super.dispatchTouchEvent(event);
    }

    private void hold(boolean held) {
        if (oSideViewPager != null) {
            // The opposite of held: the outer pager scrolls again only once this pager lets go.
            oSideViewPager.setmScrollEnable(!held);
        }
        if (pullToRefreshListView != null) {
            pullToRefreshListView.setInterceptTouch(held);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(held);
        }
    }
}
