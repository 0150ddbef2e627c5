/*
 * Two-column gallery variant, the one GalleryListActivity creates, whose tiles are inflated cards
 * with a photo, title, read count, reply count and last-reply date. It keeps the base layout
 * unchanged and registers an item listener with the wall after the base listeners. Each card's
 * photo view is stored in imageMap under its thumbnail URL, so later image loads and recycles find
 * it. The small-preview bitmap is fetched only when the wall asks and showPic is on, and it is
 * applied through mHandler. A click maps the tile position to the same index in topicList and
 * passes that topic to getItemClick.
 */
package com.brasanix.base.gallery.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

public class Gallery2Fragment extends BaseGalleryFragment {

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base builds view and the wall with a column count taken from the override below.
        super.initViews(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // A RefreshTask started by super.initWidgetActions delivers its result after this method
        // returns, so this listener is set before any card is built.
        pullToRefreshWaterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {
                                                         @Override
                                                         public void recycleImage(String imageUrl) {
                                                             // Clearing the bitmap keeps the map entry, so the
                                                             // same card can be filled again later.
                                                             if (imageMap.get(imageUrl) != null) {
                                                                 imageMap.get(imageUrl).setImageBitmap(null);
                                                             }

                                                         }

                                                         @Override
                                                         public View getImgBox(FlowTag flowTag) {
                                                             LayoutInflater inflater = LayoutInflater.from(activity);
                                                             // The card is inflated without a parent, so the wall
                                                             // decides how it is placed.
                                                             View view = inflater.inflate(mcResource.getLayoutId("mc_forum_user_photo_list_item"), null);
                                                             ImageView imageView = (ImageView) view.findViewById(mcResource.getViewId("mc_forum_photo_img"));
                                                             TextView titleTextView = (TextView) view.findViewById(mcResource.getViewId("mc_forum_title"));
                                                             TextView readText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_read_count"));
                                                             TextView replyText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_reply_count"));
                                                             TextView timeText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_time_text"));
                                                             titleTextView.setText(flowTag.getTitle());
                                                             // Each count is joined with an empty string to make
                                                             // text; passing the int alone would make setText
                                                             // treat it as a resource id.
                                                             readText.setText(flowTag.getHitCount() + "");
                                                             replyText.setText(flowTag.getReplieCount() + "");
                                                             // lastReplyDate is parsed with Long.valueOf, so a
                                                             // non-numeric value throws NumberFormatException;
                                                             // the result is shown in yyyy-MM-dd form.
                                                             timeText.setText(MCDateUtil.convertTime(activity, Long.valueOf(flowTag.getLastReplyDate()), mcResource, "yyyy-MM-dd"));
                                                             // Only the photo view is mapped; the text views are
                                                             // filled once here and never touched again.
                                                             imageMap.put(flowTag.getThumbnailUrl(), imageView);
                                                             return view;
                                                         }

                                                         @Override
                                                         public void onItemClick(int currentPosition, FlowTag flowTag) {
                                                             // Tile positions must follow topicList order, which
                                                             // the base tasks keep by replacing or appending the
                                                             // list as they draw.
                                                             TopicModel topicModel = topicList.get(currentPosition);
                                                             getItemClick(topicModel);
                                                         }


                                                         @Override
                                                         public void loadImage(final String imageUrl, boolean isLoad) {
                                                             // Without both flags no request is made, and the
                                                             // card keeps whatever its layout shows.
                                                             if (isLoad && showPic) {
                                                                 asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                                                                     @Override
                                                                     public void onImageLoaded(final Bitmap image, String url) {
                                                                         mHandler.post(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 // The view is looked up again by the original URL,
                                                                                 // so a card whose map entry was cleared by a refresh
                                                                                 // is left alone; null or recycled bitmaps are
                                                                                 // ignored.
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

    /**
     * Read by the base initViews when it sets the wall's column count, giving two columns instead
     * of three.
     */
    @Override
    protected int getColumnCount() {
        return 2;
    }
}
