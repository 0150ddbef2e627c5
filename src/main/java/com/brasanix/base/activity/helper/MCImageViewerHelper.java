/*
 * Process-wide holder through which one component registers callbacks for an image viewer: a
 * page-selection listener and a listener that receives a list of RichImageModel. getInstance
 * lazily creates the single instance under the class lock. Each setter replaces the previous
 * listener, and a getter returns null until one is set.
 */
package com.brasanix.base.activity.helper;

import com.brasanix.forum.android.model.RichImageModel;

import java.util.List;

public class MCImageViewerHelper {
	
	private static MCImageViewerHelper helper;
	
	private ImageViewerListener listener;
	
	private ImageViewerSizeListener onViewSizeListener;
	
	public static synchronized MCImageViewerHelper getInstance() {
		if(helper == null) {
			helper = new MCImageViewerHelper();
		}
		return helper;
	}

	public ImageViewerListener getListener() {
		return listener;
	}

	public void setListener(ImageViewerListener listener) {
		this.listener = listener;
	}

	public ImageViewerSizeListener getOnViewSizeListener() {
		return onViewSizeListener;
	}

	public void setOnViewSizeListener(ImageViewerSizeListener onViewSizeListener) {
		this.onViewSizeListener = onViewSizeListener;
	}

	public interface ImageViewerListener {
		void onViewerPageSelect(int pos);
	}
	
	public interface ImageViewerSizeListener{
		void onViewerSizeListener(List<RichImageModel> list);
	}
}
