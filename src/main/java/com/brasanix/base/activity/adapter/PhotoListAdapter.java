/*
 * Lists picture albums taken from MCSelectImageHelper's album list, which is read live on every
 * call, with one row per album. Each row shows the album's cover picture and its name followed by
 * the picture count in brackets. The cover loads asynchronously, and the Handler applies it only
 * if the row's ImageView tag still equals this album's cover path. Tapping a row opens
 * BasePhotoDetailsActivity for that album. It passes on the board, upload, sort, selection-limit
 * and attachFrom values given to the constructor, unchanged, as intent extras.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.BasePhotoDetailsActivity;
import com.brasanix.base.activity.adapter.holder.PhotoListAdapterHolder;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage.BitmapImageCallback;
import com.brasanix.base.activity.utils.MCResource;

public class PhotoListAdapter extends BaseAdapter implements MCConstant {

    private Context context;

    private Handler handler = new Handler();

    private MCResource resource;

    private LayoutInflater inflater;

    /**
     * This field and the five after it are stored only to be forwarded as extras when a row is
     * tapped; the adapter itself never reads them for anything else.
     */
    private long boardId;

    private boolean isUpload;

    private int sortId;

    private int alreadySelectSize;

    private int maxSelectSize;

    private String attachFrom;

    public PhotoListAdapter(Context context, long boardId, boolean isUpload, int sortId, int alreadySelectSize, int maxSelectSize, String attachFrom) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resource = MCResource.getInstance(context);
        this.boardId = boardId;
        this.isUpload = isUpload;
        this.sortId = sortId;
        this.alreadySelectSize = alreadySelectSize;
        this.maxSelectSize = maxSelectSize;
        this.attachFrom = attachFrom;
    }

    @Override
    public int getCount() {
        return MCSelectImageHelper.getInstance().getPictureAlbumList().size();
    }

    @Override
    public Object getItem(int position) {
        return MCSelectImageHelper.getInstance().getPictureAlbumList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final, so that the image callback and the click listener below capture this row's album.
        final PictureAlbumModel pictureAlbumModel = MCSelectImageHelper.getInstance().getPictureAlbumList().get(position);

        convertView = getPictureView(convertView);
        final PhotoListAdapterHolder holder = (PhotoListAdapterHolder) convertView.getTag();
        // The view remembers the album cover it should show, so a late load for an earlier row is
        // ignored.
        holder.getPictureImg().setTag(pictureAlbumModel.getPicturePath());
        // Starts the cover load for this album's picture path; the result comes back through the
        // callback below.
        AsyncTaskLoaderImage.getInstance(context).loadAsyncByLocal(pictureAlbumModel.getPicturePath(), 100, new BitmapImageCallback() {

            @Override
            public void onImageLoaded(final Bitmap bitmap, String url) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        //预防Bitmap已经Recycle
                        if (bitmap != null && !bitmap.isRecycled()
                                && pictureAlbumModel.getPicturePath().equals(holder.getPictureImg().getTag())) {
                            // Reached only when the tag still equals this album's cover path, so a
                            // cover that finishes after the view has been rebound to another album
                            // is dropped.
                            holder.getPictureImg().setImageBitmap(bitmap);
                        }
                    }

                });
            }
        });
        // An album named "Camera" holding 42 pictures shows as "Camera(42)".
        holder.getFolderNameText().setText(pictureAlbumModel.getName() + "(" + pictureAlbumModel.getSize() + ")");

        // A new listener is set on every bind, so a recycled row opens the album it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BasePhotoDetailsActivity.class);
                // The extra names are string literals here; whatever reads them has to use exactly
                // the same strings.
                intent.putExtra("ALBUM_PATH", pictureAlbumModel.getPath());
                intent.putExtra("boardId", boardId);
                intent.putExtra("isupload", isUpload);
                intent.putExtra("sort", sortId);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context given to
                // the adapter is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("alreadySelectSize", alreadySelectSize);
                intent.putExtra("maxSelectSize", maxSelectSize);
                intent.putExtra("attachFrom", attachFrom);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Reuses convertView when it carries a holder tag; otherwise it inflates a new row and
     * attaches a new holder.
     */
    private View getPictureView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_list_item"), null);
            PhotoListAdapterHolder holder = new PhotoListAdapterHolder();
            initPhotoListAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {

            PhotoListAdapterHolder holder = (PhotoListAdapterHolder) convertView.getTag();
            if (null == holder) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_photo_list_item"), null);
                PhotoListAdapterHolder holder1 = new PhotoListAdapterHolder();
                initPhotoListAdapterHolder(convertView, holder1);
                convertView.setTag(holder1);
            }
        }
        return convertView;
    }

    private void initPhotoListAdapterHolder(View convertView, PhotoListAdapterHolder holder) {
        holder.setPictureImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_photo_img")));
        holder.setFolderNameText((TextView) convertView.findViewById(resource.getViewId("mc_fourm_photo_folder_name_text")));
    }

}
