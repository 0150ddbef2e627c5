/*
 * Shows the pictures the user has already selected as a strip of thumbnails, reading them live
 * from the selected map that MCSelectImageHelper holds rather than from a list of its own.
 * getItem, getItemKey and getView each first call divideMap, which rebuilds two parallel lists of
 * that map's keys and values, so one position indexes the same entry in both. This holds only
 * while the map's iteration order stays the same between calls. getView reuses or inflates a row
 * and widens the tap area of its indicator. It then loads the picture from its changed path
 * asynchronously and posts the bitmap back through the Handler to the row's image.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.brasanix.base.activity.adapter.holder.PhotoGalleryAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage.BitmapImageCallback;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoGalleryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Built with no arguments, so it is bound to the looper of the thread that constructs the
     * adapter, and the image callbacks are replayed there.
     */
    private Handler handler = new Handler();

    private MCResource resource;

    private LayoutInflater inflater;

    /**
     * Scratch list of the selected map's keys, refilled by divideMap on every lookup, so it is
     * valid only right after that call.
     */
    private List<String> selectedPathList;
    
    /**
     * Values in the same order as selectedPathList: index i of both lists comes from the same map
     * entry.
     */
    private List<UploadPictureModel> selectedUploadPictureList;

    public PhotoGalleryAdapter(Context context) {
        this.context = context;
        resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        selectedPathList = new ArrayList<String>();
        selectedUploadPictureList = new ArrayList<UploadPictureModel>();
    }

    @Override
    public int getCount() {
        // The size is read from the shared map on each call, so it matches the lists that
        // divideMap builds from that same map.
        return MCSelectImageHelper.getInstance().getSelectedMap().size();
    }

    @Override
    public Object getItem(int position) {
        // The lists are rebuilt before indexing; a position at or past the map size throws
        // IndexOutOfBoundsException.
        divideMap(MCSelectImageHelper.getInstance().getSelectedMap());
        return selectedUploadPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the map key paired with getItem(position): for keys "a0" then "a3" in iteration
     * order, getItemKey(1) is "a3" and getItem(1) is that key's model.
     */
    public String getItemKey(int position) {
        divideMap(MCSelectImageHelper.getInstance().getSelectedMap());
        return selectedPathList.get(position);
    }

    /**
     * 拆分map里面的key value
     */
    private void divideMap(Map<String, UploadPictureModel> selectedMap) {
        // Both lists are cleared first; without this, each call would append the whole map again
        // and positions would point at stale copies.
        selectedPathList.clear();
        selectedUploadPictureList.clear();
        Set<String> keySet = selectedMap.keySet();
        for (String key : keySet) {
            selectedPathList.add(key);
            // Each value is fetched by its own key, which keeps the two lists aligned; a null
            // value is kept, and getView checks for it.
            selectedUploadPictureList.add(selectedMap.get(key));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
        divideMap(selectedMap);
        UploadPictureModel uploadPictureModel = selectedUploadPictureList.get(position);

        convertView = getPhotoGallery(convertView);
        final PhotoGalleryAdapterHolder holder = (PhotoGalleryAdapterHolder) convertView.getTag();
        // Enlarges the indicator's touch area by 10 on every side, so the small icon is easier to
        // hit.
        MCTouchUtil.createTouchDelegate(holder.getIndicatorImg(), 10, 10, 10, 10);

        if (uploadPictureModel != null) {
            // When the model is null or its changed path is empty, no load is requested and the
            // row's image is left as it was.
            if (!StringUtil.isEmpty(uploadPictureModel.getChangePath())) {
                AsyncTaskLoaderImage.getInstance(context).loadAsyncByLocal(uploadPictureModel.getChangePath(), 100, new BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        // The view is touched only inside the posted Runnable, which runs on the
                        // handler's thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Null or recycled bitmaps are skipped, because a recycled bitmap
                                // cannot be drawn.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    holder.getPhotoImg().setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Returns a row view carrying a holder; it inflates a new row when convertView is null or has
     * no holder tag, and otherwise reuses it.
     */
    private View getPhotoGallery(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_details_gallery_item"), null);
            PhotoGalleryAdapterHolder holder = new PhotoGalleryAdapterHolder();
            initPhotoGalleryAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            PhotoGalleryAdapterHolder holder = (PhotoGalleryAdapterHolder) convertView.getTag();

            if (null == holder) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_details_gallery_item"), null);
                PhotoGalleryAdapterHolder holder1 = new PhotoGalleryAdapterHolder();
                initPhotoGalleryAdapterHolder(convertView, holder1);
                convertView.setTag(holder1);
            }
        }
        return convertView;
    }


    private void initPhotoGalleryAdapterHolder(View convertView, PhotoGalleryAdapterHolder holder) {
        holder.setPhotoImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_photo_selected_img")));
        // The thumbnail is a fixed 60dp square with a 7dp top margin, converted to pixels for the
        // current screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 60),
                MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 60));
        lp.topMargin = MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 7);
        holder.getPhotoImg().setLayoutParams(lp);
        // CENTER_CROP fills the square whatever the picture's aspect ratio, cropping the overflow.
        holder.getPhotoImg().setScaleType(ScaleType.CENTER_CROP);
        holder.getPhotoImg().setBackgroundResource(resource.getDrawableId("mc_forum_camera_imgbg"));
        holder.setIndicatorImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_photo_selected_indicator_img")));
    }
}
