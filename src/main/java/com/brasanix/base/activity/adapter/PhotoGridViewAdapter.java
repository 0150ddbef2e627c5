/*
 * Shows every picture of one album in a grid of square cells and marks the selected ones. The
 * constructor takes the album's list once from MCSelectImageHelper's upload picture map, keyed by
 * the album path. Selection is checked against the shared selected map under the key albumPath +
 * position. Each bind clears the cell image, tags the ImageView with the picture path and, while
 * isLoad is true, starts an asynchronous load. The posted result is applied only if loading is
 * still on and the tag still equals the loaded url. setLoad turns both the requests and the
 * delivery of results off or on.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage.BitmapImageCallback;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.List;
import java.util.Map;

public class PhotoGridViewAdapter extends BaseAdapter {

    private Context context;

    private Handler handler = new Handler();

    private MCResource resource;

    private LayoutInflater inflater;

    /**
     * Fetched once in the constructor and not read again; the helper must already hold an entry
     * for albumPath, otherwise this is null and getCount fails.
     */
    private List<UploadPictureModel> uploadPictureList;

    private String albumPath;

    /**
     * One switch controls two things: whether initViewData starts a load, and whether a finished
     * load is still applied.
     */
    private boolean isLoad = true;

    public PhotoGridViewAdapter(Context context, String albumPath) {
        this.context = context;
        resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        this.albumPath = albumPath;
        uploadPictureList = MCSelectImageHelper.getInstance().getUploadPictureMap()
                .get(albumPath);
    }

    @Override
    public int getCount() {
        return uploadPictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadPictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        UploadPictureModel uploadPictureModel = uploadPictureList.get(position);
        convertView = getPhotoGridView(convertView);
        PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder) convertView.getTag();
        initViewData(holder, uploadPictureModel);

        Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper.getInstance().getSelectedMap();
        // When the selected map is null, the indicator keeps whatever visibility the reused view
        // had.
        if (selectedMap != null) {
            // The selection key is the album path with the position appended, so album "/a/b" at
            // position 3 is looked up as "/a/b3"; it depends on position, not on the file.
            if (selectedMap.get(this.albumPath + position) != null) {
                holder.getIndicatorImg().setVisibility(View.VISIBLE);
            } else {
                holder.getIndicatorImg().setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private View getPhotoGridView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_details_item"), null);
            PhotoGridViewAdapterHolder holder = new PhotoGridViewAdapterHolder();
            initPhotoGridViewAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {

            PhotoGridViewAdapterHolder holder = (PhotoGridViewAdapterHolder) convertView.getTag();
            if (null == holder) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_details_item"), null);
                PhotoGridViewAdapterHolder holder1 = new PhotoGridViewAdapterHolder();
                initPhotoGridViewAdapterHolder(convertView, holder1);
                convertView.setTag(holder1);
            }
        }
        return convertView;
    }

    private void initPhotoGridViewAdapterHolder(View convertView, PhotoGridViewAdapterHolder holder) {
        int width = PhoneUtil.getDisplayWidth(context.getApplicationContext());
        // Three columns with four 5dp gaps: on a 1080px screen where 5dp is 15px, (1080 - 60) / 3
        // gives 340px per cell.
        int itemwidth = (width - PhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 5) * 4) / 3;
        // Width and height are both itemwidth, so every cell is square.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemwidth, itemwidth);
        holder.setLayout((RelativeLayout) convertView.findViewById(resource.getViewId("mc_forum_photo_detail_box")));
        holder.getLayout().setLayoutParams(lp);
        holder.setPictureImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_photo_img")));
        holder.setIndicatorImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_photo_indicator_img")));
    }

    private void initViewData(PhotoGridViewAdapterHolder holder, UploadPictureModel uploadPictureModel) {
        // 这句很重要，防止产生重影现象。
        holder.getPictureImg().setImageBitmap(null);
        // The tag is set before the load is requested, so the callback can check whether this view
        // still wants that path.
        holder.getPictureImg().setTag(uploadPictureModel.getChangePath());
        if (isLoad) {
            loadImageByTag(holder.getPictureImg());
        }
    }

    public void loadImageByTag(final ImageView img) {

        // The path is read from the tag when the load starts, so it must have been set first, as
        // initViewData does.
        AsyncTaskLoaderImage.getInstance(context).loadAsyncByLocal((String) img.getTag(), 200, new BitmapImageCallback() {

            @Override
            public void onImageLoaded(final Bitmap bitmap, final String url) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // isLoad is checked again here: turning loading off also drops results
                        // that were already on their way.
                        if (bitmap != null && !bitmap.isRecycled() && isLoad) {
                            // A recycled view may have been retagged with another path, so the
                            // bitmap is set only when the tag still equals the url that was
                            // loaded.
                            if (img.getTag().equals(url)) {
                                img.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * Turning loading back on does not reload rows that are already bound; those rows load only
     * when they are bound again or when loadImageByTag is called for them.
     */
    public void setLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

}
