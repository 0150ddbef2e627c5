/*
 * Three-column gallery variant whose tiles are bare ImageViews. It reuses the base layout,
 * changing the gallery box background and the label color, and registers an item listener with the
 * wall after the base listeners. The listener records each tile's ImageView in imageMap under its
 * thumbnail URL and loads the small-preview bitmap asynchronously only when the wall asks and
 * showPic is on. It sets the bitmap back through mHandler and clears it when the wall recycles
 * that URL. A click looks up the topic at the same position in topicList and passes it to
 * getItemClick.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

public class Gallery1Fragment extends BaseGalleryFragment {

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super must run first: it inflates view and creates pullToRefreshWaterFall, which the
        // next lines use.
        super.initViews(inflater, container, savedInstanceState);
        view.findViewById(mcResource.getViewId("mc_forum_gallery_box")).setBackgroundResource(mcResource.getDrawableId("mc_forum_bg2"));
        pullToRefreshWaterFall.editLabelColor(mcResource.getColor("mc_forum_text4_desc_normal_color"));
        return view;
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // super.initWidgetActions may already have started a RefreshTask, but its result comes
        // through the main thread after this method returns, so the listener is in place before
        // any tile is drawn.
        pullToRefreshWaterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {
                                                         @Override
                                                         public void recycleImage(String imageUrl) {
                                                             // Only the bitmap is dropped; the map entry stays,
                                                             // so a later loadImage for the same URL can fill the
                                                             // view again.
                                                             if (imageMap.get(imageUrl) != null) {
                                                                 imageMap.get(imageUrl).setImageBitmap(null);
                                                             }

                                                         }

                                                         @Override
                                                         public View getImgBox(FlowTag flowTag) {
                                                             ImageView imageView = new ImageView(activity);
                                                             // The background works as a placeholder until a
                                                             // bitmap arrives.
                                                             imageView.setBackgroundResource(mcResource.getDrawableId("mc_forum_add_new_img"));
                                                             imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                             // Keyed by thumbnail URL, the same key loadImage and
                                                             // recycleImage use; a refresh clears the map.
                                                             imageMap.put(flowTag.getThumbnailUrl(), imageView);
                                                             return imageView;
                                                         }

                                                         @Override
                                                         public void onItemClick(int currentPosition, FlowTag flowTag) {
                                                             // This relies on topicList order matching wall
                                                             // positions; a position outside the list throws
                                                             // IndexOutOfBoundsException.
                                                             TopicModel topicModel = topicList.get(currentPosition);
                                                             getItemClick(topicModel);
                                                         }


                                                         @Override
                                                         public void loadImage(final String imageUrl, boolean isLoad) {
                                                             // Both the wall's request and the user's picture
                                                             // setting must be on, or nothing is fetched.
                                                             if (isLoad && showPic) {
                                                                 asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                                                                     @Override
                                                                     public void onImageLoaded(final Bitmap image, String url) {
                                                                         // The bitmap is set through mHandler rather than
                                                                         // directly from the loader callback.
                                                                         mHandler.post(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 // The lookup uses the original imageUrl, not the
                                                                                 // formatted url passed back. A recycled bitmap is
                                                                                 // skipped, and so is a view removed from the map by
                                                                                 // a refresh.
                                                                                 if (image != null && !image.isRecycled() && imageMap.get(imageUrl) != null) {
                                                                                     imageMap.get(imageUrl).setImageBitmap(image);
                                                                                 }
                                                                             }
                                                                         });
                                                                     }
                                                                 });
                                                             }
                                                         }

                                                         @Override
                                                         public void loadLayout(LinearLayout linearLayout, FlowTag flowTag) {

                                                         }
                                                     }

        );
    }
}
