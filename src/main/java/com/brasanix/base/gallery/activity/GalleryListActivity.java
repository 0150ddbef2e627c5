/*
 * Hosts one gallery fragment inside the activity layout and starts its first loads. initData
 * fetches the support fragment manager, which initViews needs to open the transaction, so initData
 * must run first. initViews sets the layout and resolves the container id, then initStyle builds a
 * Gallery2Fragment, passes it moduleModel through an argument bundle and commits it.
 * initWidgetActions then posts a task 100 ms later that calls loadImage and loadDataByNet on that
 * fragment.
 */
package com.brasanix.base.gallery.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.gallery.activity.fragment.BaseGalleryFragment;
import com.brasanix.base.gallery.activity.fragment.Gallery2Fragment;

public class GalleryListActivity extends BaseFragmentActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private int fragmentLayoutId;

    private BaseFragment fragment;    //base fragment


    @Override
    protected int getActivityDialogPattern() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        fragmentManager = this.getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_gallery_list_activity"));
        // The transaction is opened here but only committed in initStyle, so it is used once.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentLayoutId = resource.getViewId("mc_forum_fragment");
        initStyle();
    }

    private void initStyle() {
        fragment = new Gallery2Fragment();

        //设置向Fragment传递参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("moduleModel", moduleModel);
        fragment.setArguments(bundle);
        //在框架布局中添加fragment
        fragmentTransaction.add(fragmentLayoutId, fragment);
        fragmentTransaction.commit();
    }


    @Override
    protected boolean isTouchSliding() {
        return false;
    }


    @Override
    protected void initWidgetActions() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The cast holds because initStyle creates a Gallery2Fragment, which extends
                // BaseGalleryFragment.
                BaseGalleryFragment galleryFragment = (BaseGalleryFragment) fragment;
                galleryFragment.loadImage();
                // loadDataByNet sets isLocal to false before it refreshes, so this load does not
                // ask for local data.
                fragment.loadDataByNet();


            }
        }, 100);
    }

}
