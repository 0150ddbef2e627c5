/*
 * Serves pager pages from a list of ready-made views, one page per view. The page object is the
 * view itself, which is what isViewFromObject compares. setmListViews swaps the list.
 */
package com.brasanix.base.portal.activity.fragment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the portal's picture header: one view per recommended item.
 */
public class ProtalPicList1Adapter extends PagerAdapter {

    private List<View> mListViews;

    public ProtalPicList1Adapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    public List<View> getmListViews() {
        return mListViews;
    }

    public void setmListViews(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // The view is added only when it has no parent, because adding a view that is already
        // attached throws. The same view object can come back when its page is created again.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the page's view from the container; the list keeps the view, so the page
        // can be shown again.
        container.removeView((View) object);
    }

    /** Pages are rebuilt on notifyDataSetChanged, since the list may be replaced. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
