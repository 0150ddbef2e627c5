package com.brasanix.base.topic.detail.activity.adapter.holder;

import android.widget.ImageView;

/**
 * Base holder for picture rows of a topic or a reply.
 */
public class BaseImageHolder {

    /**
     * Null until setImage is called; the getter returns it unchecked.
     */
    private ImageView image;

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
