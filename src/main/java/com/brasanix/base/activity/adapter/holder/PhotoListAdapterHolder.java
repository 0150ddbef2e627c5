package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one album row: its cover and its name with the picture count.
 */
public class PhotoListAdapterHolder {

    /**
     * This holder only stores references. Both fields stay null until set, and nothing here
     * inflates views.
     */
    private ImageView pictureImg;

    private TextView folderNameText;

    public ImageView getPictureImg() {
        return pictureImg;
    }

    public void setPictureImg(ImageView pictureImg) {
        this.pictureImg = pictureImg;
    }

    public TextView getFolderNameText() {
        return folderNameText;
    }

    public void setFolderNameText(TextView folderNameText) {
        this.folderNameText = folderNameText;
    }
}
