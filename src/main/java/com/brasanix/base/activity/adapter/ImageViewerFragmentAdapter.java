/*
 * Gives the pager one ImageViewerFragment per RichImageModel in the list, each also handed
 * adPosition. FragmentStatePagerAdapter keeps fragments only for nearby pages and saves the state
 * of the rest. The setters affect only fragments built after they are called.
 */
package com.brasanix.base.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brasanix.base.activity.fragment.ImageViewerFragment;
import com.brasanix.forum.android.model.RichImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One image viewer page per rich image.
 */
public class ImageViewerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<RichImageModel> imageUrlList = new ArrayList<RichImageModel>();

    private int adPosition;

    public ImageViewerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageUrlList(List<RichImageModel> imageUrlList) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.imageUrlList = imageUrlList == null ? new ArrayList<RichImageModel>() : imageUrlList;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public Fragment getItem(int position) {
        ImageViewerFragment fragment = ImageViewerFragment.newInstance();
        fragment.setImageModel(imageUrlList.get(position));
        // Every page gets the same adPosition.
        fragment.setAdPosition(adPosition);
        return fragment;
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }
}
