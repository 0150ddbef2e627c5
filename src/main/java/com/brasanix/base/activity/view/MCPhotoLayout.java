/*
 * Builds a horizontal strip with one view per item of a PhotoGalleryAdapter. Clicking an item's
 * photo hides that photo and its indicator, then hides the matching indicator in the picture grid.
 * It also removes the item from the selection map held by the MCSelectImageHelper singleton.
 * Finally it sends the handler a message with the number of selections left.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.adapter.PhotoGalleryAdapter;
import com.brasanix.base.activity.adapter.holder.PhotoGalleryAdapterHolder;
import com.brasanix.base.activity.adapter.holder.PhotoGridViewAdapterHolder;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.Map;

/**
 * the layout for photos
 *
 */
public class MCPhotoLayout extends LinearLayout {
	private Context context;

	public MCPhotoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    private PhotoGalleryAdapter adapter;

	public void setAdapter(PhotoGalleryAdapter adapter,
			final GridView pictureGridView, final Handler handler) {
		// Drops the views from any earlier call, so each call rebuilds the strip instead of adding
		// to it.
		removeAllViews();
		this.adapter = adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			final UploadPictureModel uploadPictureModel = (UploadPictureModel) adapter
					.getItem(i);
			final String key = adapter.getItemKey(i);
			// Passing a null convertView makes the adapter build a fresh view for each position;
			// its tag must be a PhotoGalleryAdapterHolder for the cast below.
			View view = adapter.getView(i, null, null);
			final PhotoGalleryAdapterHolder holder = (PhotoGalleryAdapterHolder) view
					.getTag();
			holder.getPhotoImg().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.getPhotoImg().setVisibility(View.GONE);
					holder.getIndicatorImg().setVisibility(View.GONE);
					Map<String, UploadPictureModel> selectedMap = MCSelectImageHelper
							.getInstance().getSelectedMap();
					if (pictureGridView != null) {
						int totalNum = pictureGridView.getChildCount();
						// Only the grid's current child views are searched; the first one whose
						// picture tag equals this item's changePath gets its indicator hidden, and
						// the search stops there.
						for (int j = 0; j < totalNum; j++) {
							View convertView = pictureGridView.getChildAt(j);
							Object obj = convertView.getTag();
							if (!(obj instanceof PhotoGridViewAdapterHolder)) {
								continue;
							}
							PhotoGridViewAdapterHolder gridHolder = (PhotoGridViewAdapterHolder) convertView
									.getTag();
							if (gridHolder != null
									&& gridHolder.getPictureImg().getTag()
									.equals(uploadPictureModel.getChangePath())) {
								gridHolder.getIndicatorImg().setVisibility(
										View.GONE);
								break;
							}
						}
					}
					// The map comes from the helper singleton, so anything else that reads it sees
					// this removal.
					selectedMap.remove(key);
					Message message = handler.obtainMessage();
					message.what = 0;
					// For example, with three pictures selected, removing one sends what=0 with
					// obj=2.
					message.obj = selectedMap.size();
					handler.sendMessage(message);
				}
			});
			setOrientation(LinearLayout.HORIZONTAL);
			this.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
