/*
 * Shows the photos of one album as a waterfall of tiles that open a full-screen viewer. initData
 * reads the album id (aid) and the title passed as boardName, and getPhotoList asks PostsService
 * for page-sized chunks of type "img" for userId and aid. Each tile built in getImgBox records its
 * view in imageMap and appends a RichImageModel to richImageModelList. onItemClick hands that list
 * to ImageViewerFragmentActivity along with the tapped image's URL, so the viewer's order follows
 * the order in which tiles were built.
 */
package com.brasanix.base.person.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoListActivity extends BaseUserPhotosActivity {

    /**
     * Put in the title bar each time a tile is built. UserPhotosActivity passes the album title
     * under boardName.
     */
    private String title;
    /**
     * Album id, 0 when the intent has none.
     */
    private int aid;
    /**
     * Holds one model per tile built since the last recycleImage call, in drawing order, and is
     * sent to the viewer in full.
     */
    private ArrayList<RichImageModel> richImageModelList;
    @Override
    protected void initData() {
        super.initData();
        aid = getIntent().getIntExtra("aid", 0);
        title = (String) getIntent().getSerializableExtra("boardName");
        richImageModelList = new ArrayList<RichImageModel>();
    }
    
    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        pullToRefreshWaterFall.setBackgroundResource(resource.getDrawableId("mc_forum_bg1"));
        pullToRefreshWaterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {
            
            public void recycleImage(String imageUrl) {
                // A refresh recycles the old tiles before it draws the new ones, so the viewer's
                // list starts again with them.
                richImageModelList.clear();
                // Drops the tile's bitmap from its view. A URL never registered in getImgBox is
                // ignored.
                if (imageMap.get(imageUrl) != null) {
                    imageMap.get(imageUrl).setImageBitmap(null); 
                }
            }
            
            public void onItemClick(int currentPosition, FlowTag flowTag) {
                Intent intent = new Intent(UserPhotoListActivity.this, ImageViewerFragmentActivity.class);
                // The whole list goes to the viewer, and imageUrl marks the tapped photo. That URL
                // is rewritten the same way as in getImgBox, so it matches the stored entry.
                intent.putExtra("richImageList", richImageModelList);
                intent.putExtra("imageUrl", flowTag.getOriginalUrl().
                        replace("xgsize", "brasanixBigPreview"));
                startActivity(intent);
            }
            
            public void loadLayout(LinearLayout linearLayout, FlowTag flowTag) { }
            
            public void loadImage(final String imageUrl, boolean isLoad) {
                if (showPic) {
                    // Thumbnails are requested in the 240x320 format, and the result is posted to
                    // mHandler so the view is updated on the handler's thread.
                    asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imageUrl, "240x320"), 
                        new AsyncTaskLoaderImage.BitmapImageCallback() {
                            public void onImageLoaded(final Bitmap image, String url) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // Checked when the post runs, since by then the bitmap may
                                        // be null or recycled, or the URL may no longer map to a
                                        // view.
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
                View view = inflater.inflate(resource.getLayoutId("mc_forum_user_photo_list_item"), null);
                ImageView imageView = (ImageView) view.findViewById(resource.getViewId("mc_forum_photo_img"));
                TextView titleTextView = (TextView) view.findViewById(resource.getViewId("mc_forum_title"));
                TextView readText = (TextView) view.findViewById(resource.getViewId("mc_forum_read_count"));
                TextView replyText = (TextView) view.findViewById(resource.getViewId("mc_forum_reply_count"));
                TextView timeText = (TextView) view.findViewById(resource.getViewId("mc_forum_time_text"));
                ImageView hitsImageView = (ImageView) view.findViewById(resource.getViewId("mc_forum_photo_hits_count"));
                
                if (!StringUtil.isEmpty(flowTag.getTitle())) {
                    titleTextView.setText(flowTag.getTitle());
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
                readText.setText(flowTag.getHitCount()+"");
                replyText.setText(flowTag.getReplieCount()+"");
                // getCreateDate is turned into a long and formatted as yyyy-MM-dd through
                // MCDateUtil.
                timeText.setText(MCDateUtil.convertTime(UserPhotoListActivity.this, 
                        Long.valueOf(flowTag.getCreateDate()).longValue(),
                        resource, "yyyy-MM-dd"));
        
                // Keyed by thumbnail URL, the same key that loadImage and recycleImage look up. A
                // later tile with the same URL replaces the earlier one in the map.
                imageMap.put(flowTag.getThumbnailUrl(), imageView);
                RichImageModel model = new RichImageModel();
                // Without an original URL the model keeps no image URL but is still added below.
                if (flowTag.getOriginalUrl() != null && !flowTag.getOriginalUrl().equals("")) {
                    model.setImageUrl(flowTag.getOriginalUrl().
                            replace("xgsize", "brasanixBigPreview"));
                }
                // One entry per tile, in the order the tiles are drawn.
                richImageModelList.add(model);
                // Sets the same screen title again for every tile built.
                titleText.setText(title);
                return view;
            }
        });
        // Issued last, once the item listener is installed, to start the first load.
        pullToRefreshWaterFall.onRefresh();
    }

    @Override
    public List<PhotoModel> getPhotoList() {
        // A new service is made on each call on the task's background thread, and page and
        // pageSize are read at that moment.
        PostsService postsService = new PostsServiceImpl (this);
        
        return postsService.getPhotoList(userId, "img", aid, page, pageSize);
    }
}
