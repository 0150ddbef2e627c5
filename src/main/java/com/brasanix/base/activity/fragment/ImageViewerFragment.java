/*
 * Shows one image as a pager page: a URL whose extension is gif is streamed through GifCache into
 * a GifView, and any other URL is loaded as a bitmap into the point image view. The host activity
 * must implement ImageViewerFragmentSelectedListener; onAttach casts it, and the listener then
 * receives single taps and an onSelected call, and supplies the ViewPager the bitmap view attaches
 * to. Callers set the image model or URL and adPosition before the view is created, because
 * initViews shows the ad and onActivityCreated picks the loader from the URL. GIF tasks and
 * decoded GIF views are tracked in lists and released in onDestroy.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.view.MCImageViewPager;
import com.brasanix.base.activity.view.MCPointImageView;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.gifview.GifCache;
import com.brasanix.base.activity.view.gifview.GifView;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于查看图片、Gif的Fragment
 */
public class ImageViewerFragment extends BaseFragment {

	/**
	 * The host activity, set in onAttach; every tap and load callback reports through it.
	 */
	private ImageViewerFragmentSelectedListener imageViewerFragmentSelectedListener;

	private RelativeLayout imageviewerFragmentPagerItem;
	private List<String> imageUrls;
	private MCPointImageView mCPointImageView;
	private GifView gifImageview;
	private ImageView imageView;
	private MCProgressBar pointLoadingProgress;
	private ImageView pointLoadingFail;
	private String imageUrl = null;
	private RichImageModel imageModel = null;
	/**
	 * Prefix only; setImageModel appends the URL, so "pic/a.png" gives "imageviewerpic/a.png", and
	 * a second call appends again.
	 */
	private String imageCacheKey = "imageviewer";
	/**
	 * Only GifCache tasks are added here; bitmap loads go through the shared loader and are not
	 * tracked.
	 */
	private List<AsyncTask> asyncTaskList;
	private List<GifView> gifViewList;
	private AdView adView;

	/**
	 * Read once in initViews, so it must be set before the view is created; unset, it is 0.
	 */
	private int adPosition;

	public int getAdPosition() {
		return adPosition;
	}

	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public RichImageModel getImageModel() {
		return imageModel;
	}

	public void setImageModel(RichImageModel imageModel) {
		this.imageModel = imageModel;
		// imageModel must be non-null, since it is dereferenced here to copy the URL.
		this.imageUrl = imageModel.getImageUrl();
		imageCacheKey = imageCacheKey + imageUrl;
	}

	public static ImageViewerFragment newInstance() {
		ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
		return imageViewerFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			imageViewerFragmentSelectedListener = (ImageViewerFragmentSelectedListener) activity;
		} catch (ClassCastException e) {
			// Failing the cast stops the attach, because the listener is required for taps and
			// pager access.
			throw new ClassCastException(activity.toString()
					+ "must implement OnArticleSelectedListener");
		}
	}

	@Override
	protected void initData() {
		asyncTaskList = new ArrayList<AsyncTask>();
		gifViewList = new ArrayList<GifView>();
		imageUrls = new ArrayList<String>();
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageviewerFragmentPagerItem = (RelativeLayout) inflater.inflate(
				mcResource
						.getLayoutId("mc_forum_imageviewer_fragment_pager_item"),
				container, false);
		mCPointImageView = (MCPointImageView) imageviewerFragmentPagerItem
				.findViewById(mcResource.getViewId("mc_forum_point_imageview"));
		gifImageview = (GifView) imageviewerFragmentPagerItem
				.findViewById(mcResource.getViewId("mc_forum_gif_imageview"));
		pointLoadingProgress = (MCProgressBar) imageviewerFragmentPagerItem
				.findViewById(mcResource
						.getViewId("mc_forum_download_progress_bar"));
		pointLoadingFail = (ImageView) imageviewerFragmentPagerItem
				.findViewById(mcResource
						.getViewId("mc_forum_point_loading_fail"));
		adView = (AdView) imageviewerFragmentPagerItem.findViewById(mcResource.getViewId("mc_ad_box"));
		// The ad is shown at whatever adPosition holds when the view is built.
		adView.showAd(adPosition);
		mCPointImageView.setPointImageViewSingleTapListener(new MCPointImageView.MCPointImageViewSingleTapListener() {
			@Override
			public void onSingleTap(MotionEvent e) {
				imageViewerFragmentSelectedListener.onSingleTap(e);
			}
		});
		return imageviewerFragmentPagerItem;
	}

	@Override
	protected void initWidgetActions() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started for both paths; each load callback stops it once the load ends.
		pointLoadingProgress.show();
		if (!StringUtil.isEmpty(imageUrl)
				&& StringUtil.getExtensionName(imageUrl).toLowerCase().equals("gif")) {
			mCPointImageView.setVisibility(View.GONE);
			gifImageview.setVisibility(View.VISIBLE);
			GifCache inputStreamCache = new GifCache(getActivity(),
					imageUrl, new GifCache.GifCallback() {
						@Override
						public void onGifLoaded(InputStream is, String url) {
							// A null stream stops the progress bar and shows the failure icon.
							if (is != null) {
								pointLoadingProgress.stop();
								pointLoadingProgress.setVisibility(View.GONE);
								gifImageview
										.setGifViewListener(new GifView.GifViewListener() {
											@Override
											public void onSingleTap(
													MotionEvent e) {
												imageViewerFragmentSelectedListener.onSingleTap(e);
											}
											@Override
											public void done(final boolean isFail) {
												// Posting through mHandler, created on the UI thread
												// in onCreateView, lets done report from any thread.
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														if (isFail) {
															pointLoadingFail
																	.setVisibility(View.VISIBLE);
														} else {
															pointLoadingFail
																	.setVisibility(View.GONE);
														}

													}
												});
											}
										});
								gifImageview.setVisibility(View.VISIBLE);
								// Makes the GIF view what getImageView returns to callers.
								setImageView(gifImageview);
								gifImageview
										.setGifImageType(GifView.GifImageType.SYNC_DECODER);
								gifImageview.setGifImage(is);
								// Registered so onDestroy frees the decoder.
								gifViewList.add(gifImageview);
							} else {
								pointLoadingProgress.stop();
								pointLoadingProgress.setVisibility(View.GONE);
								pointLoadingFail.setVisibility(View.VISIBLE);
							}
						}
					});
			// Tracked before it starts so onDestroy can cancel it even mid-load.
			asyncTaskList.add(inputStreamCache);
			inputStreamCache.execute();
		} else {
			mCPointImageView.setVisibility(View.VISIBLE);
			gifImageview.setVisibility(View.GONE);
			setImageView(mCPointImageView);
			loadImage(mCPointImageView, imageCacheKey, imageUrl);
		}
		// Called right away, before either load finishes.
		imageViewerFragmentSelectedListener.onSelected();
	}

	public void loadImage(final MCPointImageView imageView, String key,
			final String imageUrl) {
		// When the flag is false no request is made, so the progress bar keeps spinning and no
		// failure icon appears.
		if (SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
			asyncTaskLoaderImage.loadAsync(
					AsyncTaskLoaderImage.formatUrl(imageUrl,
							"brasanixBigPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap image,
								final String url) {
							// The callback may arrive off the UI thread, so all view changes go
							// through the handler.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									pointLoadingProgress.stop();
									pointLoadingProgress
											.setVisibility(View.GONE);
									if (image != null) {
										// If the fragment is no longer visible, the bitmap is
										// dropped silently: the progress bar has stopped, but no
										// image and no failure icon are shown.
										if (isVisible()) {
											// A recycled bitmap cannot be drawn, so it is shown as
											// a failure.
											if (!image.isRecycled()) {
												imageView.setImageBitmap(image);
												imageView
														.setViewPager((MCImageViewPager) imageViewerFragmentSelectedListener
																.getViewPager());
												// Records each URL that was actually displayed.
												imageUrls.add(url);
											} else {
												pointLoadingFail
														.setVisibility(View.VISIBLE);
											}
										}
									} else {
										pointLoadingFail
												.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every tracked task, including ones already finished, which AsyncTask ignores.
		if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
			for (AsyncTask asyncTask : asyncTaskList) {
				asyncTask.cancel(true);
			}
		}
		if (gifViewList != null && !gifViewList.isEmpty()) {
			for (int i = 0; i < gifViewList.size(); i++) {
				// Frees each GIF view's decoding resources.
				gifViewList.get(i).free();
			}
		}
		gifViewList.clear();
		if (adView != null) {
			// The ad view exists only once initViews has run, hence the null check.
			adView.free();
		}
	}

	/**
	 * Contract the host activity must implement: selection notice, single taps on either image
	 * view, and the pager the bitmap view attaches to.
	 */
	public interface ImageViewerFragmentSelectedListener {
		void onSelected();

		void onSingleTap(MotionEvent e);

		ViewPager getViewPager();
	}

}
