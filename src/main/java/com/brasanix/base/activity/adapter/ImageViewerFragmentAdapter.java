package com.brasanix.base.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brasanix.base.activity.fragment.ImageViewerFragment;
import com.brasanix.forum.android.model.RichImageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ImageViewerFragment per image; a page's fragment is kept so the viewer can ask it for its
 * image again.
 */
public class ImageViewerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<RichImageModel> imageUrlList = new ArrayList<RichImageModel>();

    private Map<Integer, ImageViewerFragment> fragments = new HashMap<Integer, ImageViewerFragment>();

    private int adPosition;

    public ImageViewerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageUrlList(List<RichImageModel> imageUrlList) {
        this.imageUrlList = imageUrlList;
        fragments.clear();
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public Fragment getItem(int position) {
        ImageViewerFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = ImageViewerFragment.newInstance();
            fragment.setImageModel(imageUrlList.get(position));
            fragment.setAdPosition(adPosition);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }
}
