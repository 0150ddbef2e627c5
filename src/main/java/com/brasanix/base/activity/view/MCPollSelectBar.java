/*
 * Inflates one poll row from resources looked up by name and keeps its check state in a flag
 * shared by setSelect and the click handler. A click flips the state, redraws the check art and
 * passes the new state to the delegate. updateResultView later replaces the held poll item with
 * one that carries vote counts and reveals the result text.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PollItemModel;

/**
 * One choice of a poll: its number and name with a check box. A tap toggles the choice and tells
 * the delegate; after voting the bar shows the choice's votes and share.
 */
public class MCPollSelectBar {

    private final MCResource resource;
    private final View view;
    private final ImageView checkImg;
    private final TextView resultText;
    private PollItemModel pollItem;
    private boolean selected;

    public MCPollSelectBar(LayoutInflater inflater, MCResource resource, PollItemModel pollItem,
            final SelectPollDelegate delegate, Context context) {
        this.resource = resource;
        this.pollItem = pollItem;
        view = inflater.inflate(resource.getLayoutId("mc_forum_poll_select_item"), null);
        checkImg = (ImageView) view.findViewById(resource.getViewId("mc_forum_poll_check_img"));
        ((TextView) view.findViewById(resource.getViewId("mc_forum_poll_name_text")))
                .setText(pollItem.getNum() + ". " + pollItem.getPollName());
        resultText = (TextView) view.findViewById(resource.getViewId("mc_forum_poll_result_text"));
        // The row starts unchecked, with art to match.
        setSelect(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the delegate hears of it, so the delegate gets the new
                // value and may call setSelect to undo it.
                setSelect(!selected);
                if (delegate != null) {
                    delegate.onItemSelect(v, MCPollSelectBar.this, selected);
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public PollItemModel getPollItem() {
        return pollItem;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        checkImg.setImageResource(resource.getDrawableId(
                selected ? "mc_forum_detail_select_h" : "mc_forum_detail_select_n"));
    }

    /**
     * Shows the votes the choice has, e.g. "12 (40%)".
     */
    public void updateResultView(PollItemModel pollItem) {
        this.pollItem = pollItem;
        // The ratio is taken as a fraction, so 0.333 shows 33 and 0.4 shows 40; the text is made
        // visible here.
        resultText.setText(pollItem.getTotalNum() + " (" + Math.round(pollItem.getRatio() * 100) + "%)");
        resultText.setVisibility(View.VISIBLE);
    }

    public interface SelectPollDelegate {
        void onItemSelect(View view, MCPollSelectBar mcPollView, boolean selected);
    }
}
