/*
 * Shows a full-screen, swipeable gallery of RichImageModel items passed in the "richImageList"
 * extra, opening at the item whose URL matches the "imageUrl" extra. The base class drives setup
 * through initData, initViews and initWidgetActions, and a ViewPager backed by
 * ImageViewerFragmentAdapter holds one fragment per image. The page listener tracks swipe
 * direction, resets the zoom of the neighbouring page, and keeps currentImageUrl and the "n/total"
 * counter up to date. Download and share both use the cached file named by a hash of the
 * "brasanixBigPreview" form of currentImageUrl, and MCImageViewerHelper can replace the image list
 * and receives page-select events.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.adapter.ImageViewerFragmentAdapter;
import com.brasanix.base.activity.fragment.ImageViewerFragment;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.helper.MCImageViewerHelper;
import com.brasanix.base.activity.view.MCImageViewPager;
import com.brasanix.base.activity.view.MCPointImageView;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.ImageLoaderUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragmentActivity extends BaseFragmentActivity implements
        ImageViewerFragment.ImageViewerFragmentSelectedListener {

    private MCImageViewPager mPager;

    private TextView countText;

    private ImageButton imageViewerDownload;

    private ImageButton imgShare;

    /**
     * Shared with the adapter; viewSizeListener replaces its contents in place.
     */
    private List<RichImageModel> imageUrlList;

    private ImageViewerFragmentAdapter imageViewerFragmentAdapter;

    /**
     * True only while the pager reports state 1 (dragging), so the direction flags change only
     * during a user drag.
     */
    private boolean isScrolling = false;

    /**
     * Index of the opening image, 0 when no URL matches.
     */
    private int imageIndex;

    /**
     * Parsed from a string resource and passed to the adapter.
     */
    private int adPosition;

    private int screenWidth;

    private int screenHeight;

    // 向左滑动为true
    private boolean left = false;

    // 向右滑动为true
    private boolean right = false;

    /**
     * Last positionOffsetPixels seen; it starts at -1, so the first drag callback, whose offset is
     * 0 or more, counts as increasing and sets left.
     */
    private int lastValue = -1;

    protected int currentPosition = 0;

    /**
     * Null until a page is selected or onSelected runs on the opening page; download and share do
     * nothing while it is null or empty.
     */
    private String currentImageUrl = null;

    private RichImageModel currentImageModel = null;

    @Override
    protected void initData() {
        overridePendingTransition(resource.getAnimId("fade_in"),
                resource.getAnimId("fade_out"));
        screenWidth = PhoneUtil.getDisplayWidth(this);
        screenHeight = PhoneUtil.getDisplayHeight(this);
        // A missing extra falls back to an empty list so later size() calls still work.
        imageUrlList = (ArrayList<RichImageModel>) this.getIntent()
                .getSerializableExtra("richImageList");

        if (imageUrlList == null) {
            imageUrlList = new ArrayList<RichImageModel>();
        }

        String initImageUrl = this.getIntent().getStringExtra("imageUrl");

        imageIndex = getPosition(initImageUrl);
        currentPosition = imageIndex;

        MCImageViewerHelper.getInstance().setOnViewSizeListener(viewSizeListener);

        // Integer.parseInt throws NumberFormatException if the resource text is not a whole
        // number.
        adPosition = Integer.parseInt(resource.getString("mc_forum_detail_pic_position"));
    }

    @Override
    protected void initViews() {
        setContentView(resource
                .getLayoutId("mc_forum_imageviewer_fragment_pager"));
        imageViewerFragmentAdapter = new ImageViewerFragmentAdapter(
                getSupportFragmentManager());
        imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
        imageViewerFragmentAdapter.setAdPosition(adPosition);
        mPager = (MCImageViewPager) findViewById(resource
                .getViewId("mc_forum_imageviewer_pager"));
        mPager.setAdapter(imageViewerFragmentAdapter);
        // The opening page is set before the change listener is attached, so it raises no
        // onPageSelected; onSelected fills in the current image for that page instead.
        mPager.setCurrentItem(imageIndex);
        mPager.setOnPageChangeListener(new ViewPageChangeListener());
        mPager.setPageMargin((int) getResources().getDimension(
                resource.getDimenId("mc_forum_image_detail_pager_margin")));
        imageViewerDownload = (ImageButton) findViewById(resource
                .getViewId("mc_forum_img_download"));
        imgShare = (ImageButton) findViewById(resource
                .getViewId("mc_forum_img_share"));
        countText = (TextView) findViewById(resource.getViewId("mc_forum_image_counts_text"));
    }

    @Override
    protected void initWidgetActions() {
        imageViewerDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentImageUrl != null && !"".equals(currentImageUrl)){
                    new AsyncTaskDownloadImage().execute();
                }

            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                ImageViewerFragmentActivity.this.share();
            }
        });
    }

    /**
     * Shares the same cached file path the download task uses, with the preview-formatted URL as
     * the picture URL and type 1.
     */
    private void share() {
        if(currentImageUrl != null && !"".equals(currentImageUrl)){
            String imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext()) +
                    AsyncTaskLoaderImage.getHash(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
            MCShareModel shareModel = new MCShareModel();
            shareModel.setPicUrl(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
            shareModel.setImageFilePath(imagePath);
            shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
            shareModel.setType(1);

            MCForumLaunchShareHelper.share(this, shareModel);
        }
    }

    @Override
    protected boolean isTouchSliding() {
        return false;
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int status) {
            // Status 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear the flag.
            if (status == 1) {
                isScrolling = true;

            } else {
                isScrolling = false;
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Offsets are compared only while dragging, but lastValue is updated on every
            // callback, so each comparison uses the latest offset.
            if (isScrolling) {
                if (lastValue > positionOffsetPixels) {// 递减，向右侧滑动
                    right = true;
                    left = false;

                } else if (lastValue < positionOffsetPixels) {// 递增，向左侧滑动
                    right = false;
                    left = true;
                } else if (lastValue == positionOffsetPixels) {
                    right = left = false;
                }
            }

            lastValue = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            ImageViewerFragment imageViewerFragment = null;
            // After a left swipe from page 2 to page 3, left is true, so the fragment at 2 is
            // zoomed back to its own scale rate around the screen centre over 200; a right swipe
            // resets the page at position + 1, and the bounds checks skip pages that don't exist.
            if (left && position - 1 >= 0) {// left
                imageViewerFragment = ((ImageViewerFragment) imageViewerFragmentAdapter
                        .getItem(position - 1));

            } else if (right && position + 1 < imageViewerFragmentAdapter.getCount()) {
                imageViewerFragment = ((ImageViewerFragment) imageViewerFragmentAdapter
                        .getItem(position + 1));
            }

            if (imageViewerFragment != null
                    && imageViewerFragment.getImageView() != null
                    && imageViewerFragment.getImageView() instanceof MCPointImageView) {
                if (imageViewerFragment != null
                        && imageViewerFragment.getImageView() != null) {
                    ((MCPointImageView) imageViewerFragment.getImageView())
                            .zoomTo(
                                    ((MCPointImageView) imageViewerFragment
                                            .getImageView()).getScaleRate(),
                                    (screenWidth / 2), (screenHeight / 2), 200f);
                }
            }

            // The now-current fragment's URL and model are what download and share act on.
            ImageViewerFragment currentImageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter
                    .getItem(currentPosition);

            if (currentImageViewerFragment != null) {
                currentImageUrl = currentImageViewerFragment.getImageUrl();
                currentImageModel = currentImageViewerFragment.getImageModel();
            }

            if (MCImageViewerHelper.getInstance().getListener() != null) {
                MCImageViewerHelper.getInstance().getListener().onViewerPageSelect(currentPosition);
            }

            // For example, position 2 of 5 images shows "3/5".
            countText.setText((currentPosition + 1) + "/" + imageUrlList.size());
        }
    };

    @Override
    public void onSelected() {
        if (currentPosition == imageIndex) {
            ImageViewerFragment imageViewerFragment = ((ImageViewerFragment) imageViewerFragmentAdapter
                    .getItem(currentPosition));
            currentImageUrl = imageViewerFragment.getImageUrl();
            currentImageModel = imageViewerFragment.getImageModel();
        }
        countText.setText((currentPosition + 1) + "/" + imageUrlList.size());
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        this.finish();
    }

    /**
     * Returns 0 when imageUrl is null or matches nothing, so the pager then opens at the first
     * image.
     */
    private int getPosition(String imageUrl) {
        int position = 0;
        for (int i = 0; i < imageUrlList.size(); i++) {
            // A list item with a null image URL never matches. The first match wins for
            // duplicate URLs.
            if (imageUrl != null && imageUrl.equals(imageUrlList.get(i).getImageUrl())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Created together with the activity, so it already exists when initData registers it; it
     * swaps in the new list contents and makes the adapter rebuild its pages.
     */
    private MCImageViewerHelper.ImageViewerSizeListener viewSizeListener = new MCImageViewerHelper.ImageViewerSizeListener() {
        @Override
        public void onViewerSizeListener(List<RichImageModel> richImageModels) {
            imageUrlList.clear();
            imageUrlList.addAll(richImageModels);
            imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
            imageViewerFragmentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied after super.onBackPressed so the closing transition uses the fade animations.
        overridePendingTransition(resource.getAnimId("fade_in"),
                resource.getAnimId("fade_out"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the helper's page-select listener that onPageSelected calls.
        MCImageViewerHelper.getInstance().setListener(null);
    }

    private class AsyncTaskDownloadImage extends AsyncTask<Void, Void, Boolean> {

        /**
         * Derives a file name from the preview-formatted URL and the cache path from its hash,
         * then adds the cached file to the system gallery with ".gif" appended when the name's
         * extension is gif and ".jpg" otherwise, returning whether that worked.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String fileName = ImageLoaderUtil.getPathName(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));
            MCLogUtil.i(ImageViewerFragmentActivity.class.getSimpleName(), "fileName = " + fileName);
            String  imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext()) +
                    AsyncTaskLoaderImage.getHash(AsyncTaskLoaderImage.formatUrl(currentImageUrl, "brasanixBigPreview"));

            boolean isSaveSucc;

            if("gif".equals(StringUtil.getExtensionName(fileName).toLowerCase())){
                isSaveSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, imagePath, fileName +".gif");
            }else{
                isSaveSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, imagePath, fileName +".jpg");
            }

            MCLogUtil.e(ImageViewerFragmentActivity.class.getSimpleName(), "imagePath=" + imagePath);
            return isSaveSucc;
        }

        @Override
        protected void onPostExecute(Boolean isSaveSucc) {
            // Runs on the UI thread and shows a success or failure toast based on the background
            // result.
            if(isSaveSucc){
                Toast.makeText(getApplicationContext(), resource.getStringId("mc_forum_add_to_sys_gallery_succ"), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), resource.getStringId("mc_forum_add_to_sys_gallery_fail"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
