/*
 * Builds its content in init from the settings given beforehand, so setTabBoxView, setArrowView
 * and setContainArrow only take effect on the next init. Each tab is a frame that holds its text
 * first and its mark second, and both are kept in two parallel lists by position. selectCurrentTab
 * relies on that child order to show one mark, has the listener reset the other texts' style,
 * scrolls the chosen tab toward the middle and reports it.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-navigation tab bar: one button per name, as many in view at once as the visible count
 * says, the rest reached by scrolling. The selected tab is marked by the arrow view under it, and
 * the listener styles the tab texts and hears which tab was chosen.
 */
public class MCTabBarScrollView extends HorizontalScrollView {

    private final List<TextView> tabTexts = new ArrayList<TextView>();
    private final List<View> tabButtons = new ArrayList<View>();
    private Drawable tabBoxBackground;
    /**
     * Height of each tab; it wraps its content until setTabBoxView gives one.
     */
    private int tabBoxHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int tabBoxWidth;
    private Drawable arrowDrawable;
    private int arrowHeight;
    private int arrowWidth;
    private boolean containArrow;
    private int tabWidth;
    private ClickSubNavListener clickSubNavListener;

    public MCTabBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The bar's background and size; width 0 takes the screen's width.
     */
    public void setTabBoxView(Drawable background, int height, int width) {
        this.tabBoxBackground = background;
        this.tabBoxHeight = height;
        this.tabBoxWidth = width;
    }

    /**
     * The mark under the selected tab and its size.
     */
    public void setArrowView(Drawable arrow, int height, int width) {
        this.arrowDrawable = arrow;
        this.arrowHeight = height;
        this.arrowWidth = width;
    }

    /**
     * True: the mark spans the whole tab instead of its given width.
     */
    public void setContainArrow(boolean containArrow) {
        this.containArrow = containArrow;
    }

    public void init(Context context, List<String> names, int visibleCount,
            ClickSubNavListener clickSubNavListener) {
        this.clickSubNavListener = clickSubNavListener;
        // Clears the views and both lists, so a second init starts over and the positions stay in
        // step with the new names.
        removeAllViews();
        tabTexts.clear();
        tabButtons.clear();
        int boxWidth = tabBoxWidth > 0 ? tabBoxWidth : getResources().getDisplayMetrics().widthPixels;
        // The box width is split by the tabs shown at once, with a divisor of at least 1: a 1080
        // px box with a visible count of 4 gives 270 px tabs, with only 2 names 540 px, and with a
        // count of 0 or no names the full 1080.
        tabWidth = boxWidth / Math.max(1, Math.min(visibleCount, names.size()));

        LinearLayout tabBox = new LinearLayout(context);
        if (tabBoxBackground != null) {
            tabBox.setBackgroundDrawable(tabBoxBackground);
        }
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            FrameLayout tabButton = new FrameLayout(context);
            TextView tabText = new TextView(context);
            tabText.setText(names.get(i));
            tabText.setGravity(Gravity.CENTER);
            tabText.setSingleLine(true);
            tabButton.addView(tabText, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView arrow = new ImageView(context);
            arrow.setImageDrawable(arrowDrawable);
            arrow.setScaleType(ImageView.ScaleType.FIT_XY);
            arrow.setVisibility(View.INVISIBLE);
            // The mark takes the whole tab when asked to or when no width was given; otherwise it
            // takes the given width, capped at the tab's.
            int markWidth = containArrow || arrowWidth <= 0 ? tabWidth : Math.min(arrowWidth, tabWidth);
            tabButton.addView(arrow, new FrameLayout.LayoutParams(markWidth,
                    arrowHeight > 0 ? arrowHeight : FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            tabButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCurrentTab(position);
                }
            });
            tabBox.addView(tabButton, new LinearLayout.LayoutParams(tabWidth, tabBoxHeight));
            tabTexts.add(tabText);
            tabButtons.add(tabButton);
            // The listener must be set; each new text gets its unselected style here, and no tab
            // is marked until selectCurrentTab is called.
            clickSubNavListener.initTextView(tabText);
        }
        addView(tabBox);
    }

    /**
     * Marks the tab, styles the others back, scrolls it into view and tells the listener.
     */
    public void selectCurrentTab(int position) {
        // Positions outside the tabs are ignored and the listener is not told.
        if (position < 0 || position >= tabButtons.size()) {
            return;
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            FrameLayout tabButton = (FrameLayout) tabButtons.get(i);
            // Child 1 is the mark, added in init after the text.
            tabButton.getChildAt(1).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            tabButton.setSelected(i == position);
            if (i != position) {
                clickSubNavListener.initTextView(tabTexts.get(i));
            }
        }
        // Centres the tab: with 270 px tabs in a 1080 px view, tab 5 scrolls to 1350 - 405 = 945,
        // while tab 1 would go negative and so scrolls to 0.
        smoothScrollTo(Math.max(0, tabWidth * position - (getWidth() - tabWidth) / 2), 0);
        // The chosen tab's text is skipped by the reset above, so the listener styles it here.
        clickSubNavListener.onClickSubNav(tabButtons.get(position), position, tabTexts.get(position));
    }

    public interface ClickSubNavListener {

        void onClickSubNav(View tabButton, int position, TextView tabName);

        void initTextView(TextView tabName);
    }
}
