/*
 * Plain holder for one grid cell's container layout and its two image views. It has no logic, and
 * each field stays null until its setter runs.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The views of one picture cell in an album's grid.
 */
public class PhotoGridViewAdapterHolder {

    private RelativeLayout layout;

    private ImageView pictureImg;

    private ImageView indicatorImg;

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public ImageView getPictureImg() {
        return pictureImg;
    }

    public void setPictureImg(ImageView pictureImg) {
        this.pictureImg = pictureImg;
    }

    public ImageView getIndicatorImg() {
        return indicatorImg;
    }

    public void setIndicatorImg(ImageView indicatorImg) {
        this.indicatorImg = indicatorImg;
    }
}
