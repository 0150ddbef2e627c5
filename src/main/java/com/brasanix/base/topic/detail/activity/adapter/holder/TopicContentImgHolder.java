package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;

/**
 * Holder of a picture row of an announcement or article body.
 */
public class TopicContentImgHolder {

    /**
     * Does not extend BaseImageHolder. The view is null until setTopicInfoImg is called.
     */
    private ImageView topicInfoImg;

    public ImageView getTopicInfoImg() {
        return topicInfoImg;
    }

    public void setTopicInfoImg(ImageView topicInfoImg) {
        this.topicInfoImg = topicInfoImg;
    }
}
