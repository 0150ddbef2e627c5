package com.brasanix.base.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishing a poll topic from a board's topic list (extras boardId and boardName): the publish
 * screen opened on that board, with the poll's options (two at first, more by "add option") and
 * how many of them may be chosen (empty: any).
 */
public class PublishPollTopicActivity extends PublishTopicActivity {

    private LinearLayout pollItemLayout;

    private EditText pollCountEdit;

    @Override
    protected void initViews() {
        super.initViews();
        // the poll goes below the content, above the location box
        LinearLayout editLayout =
                (LinearLayout) findViewById(resource.getViewId("mc_forum_edit_layout"));
        View pollBox = getLayoutInflater().inflate(
                resource.getLayoutId("mc_forum_publish_poll_box"), editLayout, false);
        // For example, with 3 children the poll goes in at index 2, ahead of the last child.
        editLayout.addView(pollBox, editLayout.getChildCount() - 1);
        pollItemLayout = (LinearLayout) findViewById(resource.getViewId("mc_forum_poll_item_layout"));
        pollCountEdit = (EditText) findViewById(resource.getViewId("mc_forum_poll_count_edit"));
        // Two blank options to start, the fewest a poll accepts.
        addPollItem();
        addPollItem();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        findViewById(resource.getViewId("mc_forum_poll_add_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPollItem();
                    }
                });
    }

    private void addPollItem() {
        pollItemLayout.addView(getLayoutInflater().inflate(
                resource.getLayoutId("mc_forum_widget_poll_edit_item"), pollItemLayout, false));
    }

    /**
     * The filled options make the poll; fewer than two are refused before the topic's own checks.
     */
    @Override
    protected boolean publicTopic() {
        List<PollItemModel> items = new ArrayList<PollItemModel>();
        for (int i = 0; i < pollItemLayout.getChildCount(); i++) {
            // Every child is an EditText, because addPollItem adds only those. Blank and
            // whitespace-only options are left out.
            String name = ((EditText) pollItemLayout.getChildAt(i)).getText().toString().trim();
            if (!name.equals("")) {
                PollItemModel item = new PollItemModel();
                item.setPollName(name);
                items.add(item);
            }
        }
        if (items.size() < 2) {
            // Clearing publishIng before refusing lets the user send again.
            publishIng = false;
            warnMessageById("mc_forum_error_poll_two");
            return false;
        }
        String count = pollCountEdit.getText().toString();
        poll = new PollTopicModel();
        poll.setPooList(items);
        // An empty count gives 0, meaning any number of options may be chosen. For example, "2"
        // allows at most two choices.
        poll.setPoolType(count.equals("") ? 0 : Integer.parseInt(count));
        // poll is set before the topic's own checks run.
        return super.publicTopic();
    }
}
