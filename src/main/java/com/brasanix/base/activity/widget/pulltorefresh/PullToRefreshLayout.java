/*
 * Builds a small centred row, a spinner beside a label with a hidden time line under the label,
 * and switches it between states for its owner. The three labels, for release, pull and
 * refreshing, are fixed at construction and can be swapped later. Each state method hides or shows
 * the spinner and picks one of those labels. The header-named and bottom-named methods share the
 * same views, so a footer uses the same label slots.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header (pull down to refresh) or footer (load more) of a pull-to-refresh view: a spinner and
 * a label, and for the header the time of the last update.
 */
public class PullToRefreshLayout extends LinearLayout {

    /**
     * Index 0 is release, 1 pull and 2 refreshing; a footer passes an empty first entry.
     */
    private final String[] headerLabels = new String[3];
    private final LinearLayout contentBox;
    private final ProgressBar progressBar;
    private final TextView labelText;
    private final TextView timeText;

    /**
     * @param mode PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH for a header,
     *            MODE_PULL_UP_TO_REFRESH for a footer; both look alike
     */
    public PullToRefreshLayout(Context context, int mode, String releaseLabel, String pullLabel,
            String refreshingLabel) {
        super(context);
        headerLabels[0] = releaseLabel;
        headerLabels[1] = pullLabel;
        headerLabels[2] = refreshingLabel;
        setGravity(Gravity.CENTER);

        // 10 dp converted to pixels, for example 20 px at density 2, used above, below and left of
        // the text.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        contentBox = new LinearLayout(context);
        contentBox.setGravity(Gravity.CENTER);
        contentBox.setPadding(0, padding, 0, padding);
        // The inner box holds the spinner and the text; hideBottom collapses just this box.
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner stays hidden until a refreshing state.
        progressBar.setVisibility(View.GONE);
        contentBox.addView(progressBar);

        LinearLayout textBox = new LinearLayout(context);
        textBox.setOrientation(VERTICAL);
        textBox.setGravity(Gravity.CENTER);
        textBox.setPadding(padding, 0, 0, 0);
        labelText = new TextView(context);
        // Starts on the pull label.
        labelText.setText(pullLabel);
        timeText = new TextView(context);
        // The time line stays hidden until reset gets a non-null time.
        timeText.setVisibility(View.GONE);
        textBox.addView(labelText);
        textBox.addView(timeText);
        contentBox.addView(textBox);
    }

    /**
     * Shows label 1 with the spinner off.
     */
    public void pullToRefresh(boolean isBack) {
        progressBar.setVisibility(View.GONE);
        labelText.setText(headerLabels[1]);
    }

    public void releaseToRefresh() {
        progressBar.setVisibility(View.GONE);
        labelText.setText(headerLabels[0]);
    }

    public void refreshing() {
        progressBar.setVisibility(View.VISIBLE);
        labelText.setText(headerLabels[2]);
    }

    /**
     * Back to the pull label; a non-null time is shown under it.
     */
    public void reset(String lastUpdated) {
        progressBar.setVisibility(View.GONE);
        labelText.setText(headerLabels[1]);
        // A null time keeps whatever time was shown before, visible or not.
        if (lastUpdated != null) {
            timeText.setText(lastUpdated);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces a header label: 0 release, 1 pull, 2 refreshing.
     */
    public void changeHeaderLabel(int index, String label) {
        // Out-of-range indexes are ignored; the new text shows on the next state change, not at
        // once.
        if (index >= 0 && index < headerLabels.length) {
            headerLabels[index] = label;
        }
    }

    public void resetBottom() {
        progressBar.setVisibility(View.GONE);
        // Same view state as pullToRefresh and reset: spinner off, label 1.
        labelText.setText(headerLabels[1]);
    }

    public void bottomRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        labelText.setText(headerLabels[2]);
    }

    public void changeBottomRefreshLabel(String label) {
        progressBar.setVisibility(View.GONE);
        // Free text, used for the end, empty and failure messages.
        labelText.setText(label);
    }

    public void hideBottom() {
        // Only the inner box goes, so the row collapses to no height while staying in place.
        contentBox.setVisibility(View.GONE);
    }

    public void showBottom() {
        contentBox.setVisibility(View.VISIBLE);
    }

    public void setTextColor(int color) {
        labelText.setTextColor(color);
        timeText.setTextColor(color);
    }
}
