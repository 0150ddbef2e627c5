package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.TextView;

/**
 * Holder of a text row of an announcement or article body.
 */
public class TopicContentTextHolder {

    /**
     * Does not extend BaseTextHolder. The view is null until setTopicInfoText is called.
     */
    private TextView topicInfoText;

    public TextView getTopicInfoText() {
        return topicInfoText;
    }

    public void setTopicInfoText(TextView topicInfoText) {
        this.topicInfoText = topicInfoText;
    }
}
