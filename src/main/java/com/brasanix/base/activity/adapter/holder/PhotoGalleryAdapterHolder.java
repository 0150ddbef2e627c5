/*
 * Plain holder for the two image views of one gallery row; it has no logic, and each field stays
 * null until its setter is called.
 */
package com.brasanix.base.activity.adapter.holder;

import android.widget.ImageView;

/**
 * The views of one selected picture in the photo gallery strip.
 */
public class PhotoGalleryAdapterHolder {

    private ImageView photoImg;

    private ImageView indicatorImg;

    public ImageView getPhotoImg() {
        return photoImg;
    }

    public void setPhotoImg(ImageView photoImg) {
        this.photoImg = photoImg;
    }

    public ImageView getIndicatorImg() {
        return indicatorImg;
    }

    public void setIndicatorImg(ImageView indicatorImg) {
        this.indicatorImg = indicatorImg;
    }
}
