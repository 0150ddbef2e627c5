/*
 * Holds one ImageView reference behind a plain getter and setter; it reads back as null until the
 * setter has been called.
 */
package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;

public class BaseVideoHolder {

    private ImageView topicInfoImg;

    public ImageView getTopicInfoImg() {
        return topicInfoImg;
    }

    public void setTopicInfoImg(ImageView topicInfoImg) {
        this.topicInfoImg = topicInfoImg;
    }
}
