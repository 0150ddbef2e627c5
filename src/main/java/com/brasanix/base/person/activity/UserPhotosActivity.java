/*
 * Lists a user's albums as a borderless waterfall, one tile per album with its cover and title.
 * getPhotoList asks PostsService for type "list" with album id 0. Tapping a tile opens
 * UserPhotoListActivity for that album, passing the extras that it and BaseUserPhotosActivity read
 * back in initData.
 */
package com.brasanix.base.person.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class UserPhotosActivity extends BaseUserPhotosActivity {

    @Override
    protected void initViews() {
        // Has to be set before super.initViews(), which is where isBorder is applied to the
        // waterfall.
        isBorder = false;
        super.initViews();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        pullToRefreshWaterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {

            public void recycleImage(String imageUrl) {
                if (imageMap.get(imageUrl) != null) {
                    imageMap.get(imageUrl).setImageBitmap(null); 
                }
            }

            public void onItemClick(int currentPosition, FlowTag flowTag) {                
                Intent intent = new Intent(UserPhotosActivity.this, UserPhotoListActivity.class);
                // aid, userId and boardName are the keys UserPhotoListActivity reads, and the
                // album title becomes its screen title.
                intent.putExtra("aid", flowTag.getAlbumId());
                intent.putExtra("userId", userId);
                intent.putExtra("boardName", flowTag.getTitle());
                startActivity(intent);
            }
            
            public void loadLayout(LinearLayout linearLayout, FlowTag flowTag) { }
            
            public void loadImage(final String imageUrl, boolean isLoad) {
                if (showPic) {
                    // Album covers use the brasanixBigPreview format rather than the 240x320 photo
                    // thumbnails. The bitmap is applied through mHandler only if it is still
                    // usable and the URL still maps to a view.
                    asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl, "brasanixBigPreview"), 
                        new AsyncTaskLoaderImage.BitmapImageCallback() {
                            public void onImageLoaded(final Bitmap image, String url) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (image != null
                                                && !image.isRecycled()
                                                && imageMap.get(imageUrl) != null) {
                                            imageMap.get(imageUrl)
                                                    .setImageBitmap(image);
                                        }
                                    }
                                });
                            }
                        });
                }
            }

            public View getImgBox(FlowTag flowTag) {
                View view = inflater.inflate(
                        resource.getLayoutId("mc_forum_user_photos_item"),
                        null);
                ImageView imageView = (ImageView) view
                        .findViewById(resource
                                .getViewId("mc_forum_photot_img"));
                TextView textView = (TextView) view
                        .findViewById(resource.getViewId("mc_forum_title"));
                // The title is set even when it is empty, whereas the photo list hides its title
                // view in that case.
                textView.setText(flowTag.getTitle());

                // Registers the cover view under its thumbnail URL so that loadImage and
                // recycleImage can find it.
                imageMap.put(flowTag.getThumbnailUrl(), imageView);
                return view;
            }
        });
        // Starts the first load once the item listener is in place.
        pullToRefreshWaterFall.onRefresh();
    }

    @Override
    public List<PhotoModel> getPhotoList() {
        PostsService postsService = new PostsServiceImpl(this);
        // Unlike the photo list, requests type "list" with album id 0, paged by the same page and
        // pageSize.
        return postsService.getPhotoList(userId, "list", 0, page, pageSize);
    }
}
