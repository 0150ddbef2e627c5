/*
 * Shows a paged list of recommended portal topics under a swipeable picture header with indicator
 * dots that advances by itself. initData builds the shared lists, initViews and updateHeader
 * inflate the list and header, and initWidgetActions wires the listeners and starts the first
 * load. A refresh task reloads page one, feeds the header from the first result's recommendation
 * list and replaces the topic list. A load-more task appends the next page to it. A scheduled
 * executor started in onStart and shut down in onStop posts messages to a main-thread handler,
 * which steps the header pager; touching the pager pauses this.
 */
package com.brasanix.base.portal.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.view.MCHeaderViewPager;
import com.brasanix.base.activity.view.MCOutSideViewPager;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.article.activity.ArticleDetailActivity;
import com.brasanix.base.portal.activity.fragment.adapter.PortalTopicListAdapter;
import com.brasanix.base.portal.activity.fragment.adapter.ProtalPicList1Adapter;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PortalListFragment extends BaseFragment {
	/**
	 * Image loader shared between the list adapter and the header thumbnails.
	 */
	protected AsyncTaskLoaderImage asyncTaskLoaderImage;
	protected LayoutInflater inflater;
	protected PullToRefreshListView pullToRefreshListView;
	protected RefreshTopicListTask refreshTask;
	protected MoreToticeListTask moreTask;
	/**
	 * Next page to request; the refresh path resets it to 1 and each successful load adds 1.
	 */
	protected int currentPage = 1;
	protected PortalTopicListAdapter portalTopicListAdapter;
	/**
	 * Passed to the posts service on each request; set false before a user pull or a load-more,
	 * and set back to true once a refresh request has returned.
	 */
	private boolean isLocal = true;
	protected List<String> refreshimgUrls;

	protected MCHeaderViewPager headerViewPager;
	protected LinearLayout portalSelectBox;
	protected List<View> views;
	protected List<ImageView> selectImgList;
	protected ProtalPicList1Adapter viewPagerAdapter;
	/**
	 * Latest loaded topics; load-more appends to it, and element 0's recommendation list backs the
	 * header pages.
	 */
	protected List<TopicModel> topicList;
	protected MCOutSideViewPager outSideViewPager;
	protected View portalView;
	/**
	 * Read from the "moduleId" argument in initData and sent with every request.
	 */
	protected long moduleId = 0;

	private ScheduledExecutorService scheduledExecutorService;
	private RelativeLayout portalRecommBox;
	
	public PortalListFragment() {

	}
	
	/**
	 * Header page shown on the next auto-scroll tick, wrapped modulo the number of header pages.
	 */
	private int currentItem = 0;
	/**
	 * Cleared while the header is being dragged, which makes ScrollTask skip its ticks.
	 */
	private boolean isContinue = true;
	/**
	 * Lets setPortalPicList bind page 0 directly the first time, and only move the pager on later
	 * refreshes.
	 */
	private boolean isFirstTime = true;

	@Override
	protected void initData() {
		super.initData();
		// Flags and lists are rebuilt here on each initData call, so nothing left from an earlier
		// view is reused.
		isContinue = true;
		isFirstTime = true;
		topicList = new ArrayList<TopicModel>();
		refreshimgUrls = new ArrayList<String>();
		inflater = LayoutInflater.from(activity);
		isLocal = true;
		views = new ArrayList<View>();
		selectImgList = new ArrayList<ImageView>();
		if (args != null) {
			// Read as an int and widened into the long field; without args the id stays 0.
			this.moduleId = args.getInt("moduleId");
		}
		asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(activity);

	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_portal_topic_fragment"),
				container, false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));
		// The adapter gets the topicList built in initData; later loads pass new lists through
		// setTopicList.
		portalTopicListAdapter = new PortalTopicListAdapter(activity,
				topicList, mHandler, inflater, pageSize, asyncTaskLoaderImage,
				moduleModel);
		// A portal description setting of 0 hides descriptions; a null setting keeps the adapter
		// default.
		if(settingModel != null){
			if(settingModel.getPortalDesc() == 0){
				portalTopicListAdapter.setDesc(false);
			}
		}
		// The header has to be added before the adapter is set, because updateHeader registers it
		// with addHeaderView.
		updateHeader();
		pullToRefreshListView.setAdapter(portalTopicListAdapter);
		return view;
	}

	private void updateHeader() {
		// 头部列表的
		portalView = inflater.inflate(
				mcResource.getLayoutId("mc_forum_portal_recomm_item"), null);
		headerViewPager = (MCHeaderViewPager) portalView.findViewById(mcResource.getViewId("vPager"));
		portalSelectBox = (LinearLayout) portalView.findViewById(mcResource.getViewId("mc_forum_portal_select_box"));
		int width = 0;
		// The header width follows the list style. Any style other than 1 or 2 leaves width at 0,
		// which gives the pager zero size.
		switch (moduleModel.getListStyle()) {

		case 1:
			width = PhoneUtil.getDisplayWidth(activity);
			portalRecommBox = (RelativeLayout) portalView.findViewById(mcResource.getViewId("mc_forum_portal_recomm_box"));
			portalRecommBox.setPadding(0, 0, 0, 0);
			break;

		case 2:
			width = PhoneUtil.getDisplayWidth(activity)
					- MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 16);
			break;

		}
		// Gives a fixed aspect ratio: for example, a 1080px width gives 1080 × 0.56 = 604.8, which
		// the cast cuts to 604px.
		int height = (int) (width * 0.56);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerViewPager.getLayoutParams();
		lp.height = height;
		lp.width = width;
		headerViewPager.setLayoutParams(lp);

		viewPagerAdapter = new ProtalPicList1Adapter(views);
		// The outer pager is handed to the header pager here, so setOutSideViewPager must be
		// called before the view is created for this to take effect.
		headerViewPager.setoSideViewPager(outSideViewPager);
		headerViewPager.setAdapter(viewPagerAdapter);

		headerViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A move pauses auto-scroll, a down leaves it as it is, and up, cancel and other
				// actions resume it. Returning false lets the pager still handle the swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					initAnimation();
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// The header is added with a null data object and is not selectable, so tapping it doesn't
		// select a list row.
		pullToRefreshListView.addHeaderView(portalView, null, false);

		headerViewPager.setPullToRefreshListView(pullToRefreshListView);
	}

	/**
	 * Builds an ad header sized like the picture header for styles 1 and 2. The ad position comes
	 * from a string resource and is parsed as an integer, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private void updateAdView() {
		View adLayout = inflater.inflate(
				mcResource.getLayoutId("mc_forum_ad_view"), null);
		AdView adView = (AdView) adLayout.findViewById(mcResource
				.getViewId("mc_ad_view"));
		switch (moduleModel.getListStyle()) {

		case 1:
			adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity));
			LinearLayout adBox = (LinearLayout) adLayout.findViewById(mcResource.getViewId("mc_ad_box"));
			adBox.setPadding(0, 0, 0, 0);
			break;

		case 2:
			adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity)
					- MCPhoneUtil.getRawSize(activity, TypedValue.COMPLEX_UNIT_DIP, 16));
			break;

		}
		adView.showAd(new Integer(mcResource.getString("mc_forum_portal_list_top_position")).intValue());

		pullToRefreshListView.addHeaderView(adLayout);
	}

	@Override
	protected void initWidgetActions() {

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only a pull made by hand asks the service for non-local data; other refreshes
				// keep the current isLocal value.
				if (pullToRefreshListView.isHand()) {
					isLocal = false;
				}
				onRefreshs();
			}
		});

		pullToRefreshListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
					@Override
					public void onRefresh() {
						onLoadMore();
					}
				});

		pullToRefreshListView
				.setVerticalScrollListener(new PullToRefreshListView.OnVerticalScrollListener() {
					@Override
					public void onVerticalScroll() {
						// Any vertical scroll of the list gives swiping back to the outer pager,
						// which a touch on a header image turns off.
						if (outSideViewPager != null) {
							outSideViewPager.setmScrollEnable(true);
						}
					}
				});
		if (headerViewPager != null) {
			headerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Keeps the auto-scroll position in step with manual swipes and binds the
					// picture and title of the selected page.
					currentItem = position;
					loadPortalPic(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
		}
		// The first load goes through the list's own refresh entry, the same one loadDataByNet
		// uses.
		pullToRefreshListView.onRefresh();
	}

	private void initAnimation() {
		Animation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(800); 
		animation.start();
	}

	@Override
	public void onStart() {
		// A new executor is made on each start because shutdown in onStop makes the old one
		// unusable. The first tick comes after 3 seconds and the next ones every 6 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 6,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void loadDataByNet() {
		// Forces the next refresh to skip local data before it starts the list's refresh.
		isLocal = false;
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefresh();
		}
	}

	public void onRefreshs() {
		currentPage = 1;
		// doInBackground reads the currentPage and pageSize fields, not the params passed to
		// execute.
		refreshTask = new RefreshTopicListTask();
		refreshTask.execute((long) currentPage, (long) pageSize);
	}

	public void onLoadMore() {
		// An unfinished load-more is cancelled first, so only the newest one delivers results.
		if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
			moreTask.cancel(true);
		}
		isLocal = false;
		moreTask = new MoreToticeListTask();
		moreTask.execute((long) currentPage, (long) pageSize);
	}

	public MCOutSideViewPager getOutSideViewPager() {
		return outSideViewPager;
	}

	public void setOutSideViewPager(MCOutSideViewPager outSideViewPager) {
		this.outSideViewPager = outSideViewPager;
	}

	class RefreshTopicListTask extends AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			PostsServiceImpl postsService = new PostsServiceImpl(activity);
			// Runs off the main thread. Setting isLocal back to true here means later refreshes
			// use local data unless something clears the flag again.
			List<TopicModel> topicList = postsService.getPortalRecommTopicList(currentPage,pageSize, isLocal, moduleId);
			isLocal = true;
			return topicList;
		}

		@Override
		protected void onPostExecute(final List<TopicModel> data) {
			super.onPostExecute(data);
			// The top spinner is stopped before any branch, so it stops even when there is an
			// error or no data.
			pullToRefreshListView.onRefreshComplete();
			if (data != null && data.size() > 0) {
				if (data.isEmpty()) {
					portalTopicListAdapter.setTopicList(data);
					portalTopicListAdapter.notifyDataSetInvalidated();
					portalTopicListAdapter.notifyDataSetChanged();
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
					// The service reports failure as an error code on the first element; the list
					// is then left as it was.
					warnMessageByStr(data.get(0).getErrorCode());
					pullToRefreshListView
							.onBottomRefreshComplete(0);
				} else {
					 // The header comes from the first result's recommendation list; if that list
					 // is empty, the pages are cleared and the header and dots are hidden.
					 if(data.get(0).getPortalRecommList() != null && data.get(0).getPortalRecommList().size() > 0){
						 setPortalPicList(data);
					 }else{
						 if (viewPagerAdapter != null) {
							viewPagerAdapter.setmListViews(new ArrayList<View>());
							viewPagerAdapter.notifyDataSetChanged();
							headerViewPager.setVisibility(View.GONE);
							portalSelectBox.setVisibility(View.GONE);
						 }
					 }
					 // A null title on the first element is taken as no real topics, so the list
					 // is cleared while the header may still show.
					 if(data.get(0).getTitle() != null){
						 portalTopicListAdapter.setTopicList(data);
					 }else{
						 portalTopicListAdapter.setTopicList(new ArrayList<TopicModel>());
					 }
					portalTopicListAdapter.notifyDataSetInvalidated();
					portalTopicListAdapter.notifyDataSetChanged();
					// The bottom state uses totalNum when it is positive: for example, totalNum 25
					// with 10 rows gives 0, and 10 with 10 gives 3. Otherwise it uses the hasNext
					// flag, 1 giving 0.
					if (data.get(0).getTotalNum() > 0) {
						if (data.get(0).getTotalNum() > data.size()) {
							pullToRefreshListView
									.onBottomRefreshComplete(0);
						} else {
							pullToRefreshListView
									.onBottomRefreshComplete(3);
						}
					} else {
						if (data.get(0).getHasNext() == 1) {
							pullToRefreshListView
									.onBottomRefreshComplete(0);
						} else {
							pullToRefreshListView
									.onBottomRefreshComplete(3);
						}
					}
					topicList = data;
				
					// After page one succeeds, this makes the next load-more request page 2.
					currentPage += 1;
				}
			} else {
				// With no data, the header pages are dropped and the bottom is set to 3.
				if(headerViewPager != null){
					viewPagerAdapter.setmListViews(new ArrayList<View>());
					viewPagerAdapter.notifyDataSetChanged();
					headerViewPager.setVisibility(View.GONE);
					portalSelectBox.setVisibility(View.GONE);
				}
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			}
		}
	}

	class MoreToticeListTask extends
			AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			PostsServiceImpl postsService = new PostsServiceImpl(activity);
			List<TopicModel> topicList = postsService.getPortalRecommTopicList(
					currentPage, pageSize, isLocal,
					moduleId);
			return topicList;
		}

		@Override
		protected void onPostExecute(final List<TopicModel> data) {
			super.onPostExecute(data);
			// A null or empty page shows the no-such-data warning and sets the bottom to 3, and
			// currentPage stays the same.
			if (data != null) {
				if (data.isEmpty()) {
					warnMessageByStr(mcResource.getString("mc_forum_warn_no_such_data"));
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
					warnMessageByStr(data.get(0).getErrorCode());
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else {
					// Builds a new list of the old topics followed by the new page, so the adapter
					// never holds a list that is still being filled.
					List<TopicModel> list = new ArrayList<TopicModel>();
					list.addAll(topicList);
					list.addAll(data);
					portalTopicListAdapter.setTopicList(list);
					portalTopicListAdapter.notifyDataSetInvalidated();
					portalTopicListAdapter.notifyDataSetChanged();
					// When hasNext is 1, the bottom is set to 0 and the top refresh state is also
					// completed without animation.
					if (data.get(0).getHasNext() == 1) {
						pullToRefreshListView
								.onBottomRefreshComplete(0);
						pullToRefreshListView
						.onRefreshComplete(false);
					} else {
						pullToRefreshListView
								.onBottomRefreshComplete(3);
					}

					topicList = list;
					currentPage += 1;
				}
			} else {
				warnMessageByStr(mcResource.getString("mc_forum_warn_no_such_data"));
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			}
		}
	}
	
	/**
	 * Loads only when the picture-mode preference is on; otherwise the view keeps its current
	 * image. The URL is rewritten for a preview size before loading.
	 */
	public void updateThumbnailImage(final String imgUrl,
			final ImageView imageView) {
		SharedPreferencesDB mSharedPreferencesDB = SharedPreferencesDB
				.getInstance(activity);
		if (mSharedPreferencesDB.getPicModeFlag()) {
			String url = AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixBigPreview");
			asyncTaskLoaderImage.loadAsync(url,
				new AsyncTaskLoaderImage.BitmapImageCallback() {
					@Override
					public void onImageLoaded(final Bitmap image,
							String url) {

						// The callback may run off the main thread, so the view is updated through
						// mHandler. A null bitmap leaves the view untouched.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (image != null) {
									imageView.setBackgroundDrawable(null);
									imageView.setVisibility(View.VISIBLE);
									imageView.setImageBitmap(image);
								}

							}
						});
					}
				});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling unfinished tasks means their onPostExecute, which uses the list and header
		// views, does not run after the view is destroyed.
		if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
			moreTask.cancel(true);
		}
	}

	public void setPortalPicList(List<TopicModel> list) {
		topicList = list;
		if (list.get(0) != null
				&& !list.get(0).getPortalRecommList().isEmpty()) {
			// Pages and dots are rebuilt only when the dot count differs from the number of
			// recommendations; with 4 dots and 4 items, the existing page views are reused and
			// rebound.
			if (portalSelectBox.getChildCount() != 
					list.get(0).getPortalRecommList().size()) {
				selectImgList.clear();
				views.clear();
				portalSelectBox.removeAllViews();
				for (int i = 0; i < list.get(0).getPortalRecommList()
						.size(); i++) {
					View view = inflater.inflate(
							mcResource.getLayoutId("mc_forum_portal_recomm_image_item"),
							null);
					views.add(view);
					ImageView selectImg = new ImageView(activity);
					// The first dot gets the other drawable; loadPortalPic sets every dot again
					// once a page is bound.
					if (i == 0) {
						selectImg.setImageResource(mcResource.getDrawableId("mc_forum_picture_rotate_n"));
					} else {
						selectImg.setImageResource(mcResource.getDrawableId("mc_forum_picture_rotate_h"));
					}
					// Each dot is 9dip by 6dip with a 10dip gap on its right.
					int dip = PhoneUtil.getRawSize(activity,
							TypedValue.COMPLEX_UNIT_DIP, 9);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							dip, PhoneUtil.getRawSize(activity,
									TypedValue.COMPLEX_UNIT_DIP, 6));

					layoutParams.rightMargin = PhoneUtil.getRawSize(activity,
							TypedValue.COMPLEX_UNIT_DIP, 10);
					selectImg.setLayoutParams(layoutParams);
					selectImgList.add(selectImg);
					portalSelectBox.addView(selectImg);
				}
				viewPagerAdapter.setmListViews(views);
				viewPagerAdapter.notifyDataSetChanged();
				headerViewPager.setVisibility(View.VISIBLE);
				portalSelectBox.setVisibility(View.VISIBLE);
			}
		}
		// Runs 600ms later on the auto-scroll handler. The first time it binds page 0 directly;
		// after that it moves the pager to page 0, and a page change binds the page through
		// onPageSelected.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				currentItem = 0;
				if(isFirstTime){
					loadPortalPic(currentItem);
					isFirstTime = false;
				}else{
					headerViewPager.setCurrentItem(currentItem);
				}
			}
		}, 600L);
		
	}

	/**
	 * Binds header pages one at a time as they are selected: it marks the selected dot, then fills
	 * that page's image, title and click action. The position must be within the first topic's
	 * recommendation list.
	 */
	public void loadPortalPic(int position) {
		for (ImageView imageView : selectImgList) {
			imageView.setImageResource(mcResource.getDrawableId("mc_forum_picture_rotate_n"));
		}
		if (position < selectImgList.size()) {
			ImageView imageView = selectImgList.get(position);
			imageView
					.setImageResource(mcResource.getDrawableId("mc_forum_picture_rotate_h"));
		}
		// A position past the page list is skipped, so a tick that comes in during a rebuild does
		// nothing.
		if (viewPagerAdapter.getmListViews() != null && viewPagerAdapter.getmListViews().size() > position) {
			View currentView = viewPagerAdapter.getmListViews()
					.get(position);
			ImageView imageView = (ImageView) currentView
					.findViewById(mcResource.getViewId("mc_forum_portal_image"));
			TextView titleText = (TextView) currentView
					.findViewById(mcResource.getViewId("mc_forum_title_text"));
			titleText.setBackgroundResource(mcResource.getDrawableId("mc_forum_card_bg1"));
			final TopicModel currentTopicModel = topicList
					.get(0).getPortalRecommList().get(position);
			updateThumbnailImage(currentTopicModel.getThumbnailUrl(), imageView);

			// Titles longer than 16 characters are cut: a 20-character title shows its first 15
			// characters plus "...", and a 16-character title is shown in full.
			if (currentTopicModel.getTitle().length() > 16) {
				titleText.setText(currentTopicModel.getTitle().substring(0, 15)
						+ "...");
			} else {
				titleText
						.setText(currentTopicModel.getTitle());
			}
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 switch (event.getAction()) {
					 // A finger down on the picture stops the outer pager from scrolling, so the
					 // swipe goes to the header pager.
					 case MotionEvent.ACTION_DOWN:
						 if(outSideViewPager != null){
							 outSideViewPager.setmScrollEnable(false);
						 }
						 break;
					 default:
						 break;
					 }
					return false;
				}
			});
			currentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A "topic" item opens the detail screen chosen by list style, a "weblink"
					// opens a web view, and a "news" item opens the article screen. Any other
					// source type does nothing.
					if (currentTopicModel.getSourceType().equals("topic")) {
						Intent intent = null;
						switch (moduleModel.getListStyle()) {
						case 1:
							intent = new Intent(activity, PostsDetail1Activity.class);
							break;
						case 2:
							intent = new Intent(activity, PostsDetail2Activity.class);
							break;
						}
						intent.putExtra("boardId", currentTopicModel.getBoardId());
						intent.putExtra("topicId", currentTopicModel.getSourceId());
						intent.putExtra("topicUserId", currentTopicModel.getUserId());
						intent.putExtra("baseUrl", currentTopicModel.getBaseUrl());
						intent.putExtra("thumbnailImageUrl", currentTopicModel.getPicPath());
						intent.putExtra("type", currentTopicModel.getType());
						intent.putExtra("marrow", currentTopicModel.getEssence());
						intent.putExtra("moduleModel", moduleModel);
						activity.startActivity(intent);
					}else if(currentTopicModel.getSourceType().equals("weblink")){
						String url = currentTopicModel.getPicToPath();
						if (!StringUtil.isEmpty(url)) {
							if (!url.contains("http://") && !url.contains("https://")) {
								url = "http://" + url;
							}
							Intent it = new Intent(activity, WebViewActivity.class);
							it.putExtra("webViewUrl", url);
							startActivity(it);
						}
					}else if(currentTopicModel.getSourceType().equals("news")){
						Intent intent = new Intent(activity, ArticleDetailActivity.class);
						intent.putExtra("aid", currentTopicModel.getSourceId());
						startActivity(intent);
					}
				}
			});
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread and only sends an empty message; all pager changes
			// happen in the handler.
			synchronized (headerViewPager) {
				if (isContinue) {
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows currentItem and then steps it forward: with 3 pages, item 2 is shown and the
			// next tick goes to (2 + 1) % 3 = 0. With no pages, it stays where it is.
			headerViewPager.setCurrentItem(currentItem);
			if(views != null && !views.isEmpty()){
				currentItem = (currentItem + 1) % views.size();
			}
		}
	};
}
