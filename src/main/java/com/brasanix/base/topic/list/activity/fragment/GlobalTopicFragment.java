/*
 * Shows a pull-to-refresh list of forum topics loaded page by page through PostsService. topicType
 * chooses the query in loadData, and displayStyle chooses the adapter and the ad sizing. initViews
 * builds the views, then initWidgetActions wires the top and bottom listeners and starts a first
 * refresh. A pull runs RefreshTopicListTask, which resets currentPage to 1 and replaces the rows;
 * reaching the bottom runs MoreToticeListTask, which advances the page and appends. Both tasks
 * share currentPage, isLocal and topicList with the fragment, and for topicType 4 a received
 * location starts a network refresh.
 */
package com.brasanix.base.topic.list.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表的实现Fragment
 */
public class GlobalTopicFragment extends BaseFragment implements MCConstant {
	/**
	 * One-based page number shared by both tasks: a refresh sets it to 1, and a load-more raises
	 * it before fetching and lowers it again when the fetch fails or returns nothing.
	 */
	protected int currentPage = 1;
	/**
	 * Passed to the service as the local flag. It is true only for the refresh started in
	 * initWidgetActions and is cleared by a hand pull, a load-more or loadDataByNet.
	 */
	protected boolean isLocal = false;
	/**
	 * Holds the last started task of each kind; starting a new one cancels the previous one first.
	 */
	protected RefreshTopicListTask refreshTask;
	protected MoreToticeListTask moreTask;
	protected List<TopicModel> topicList;
	protected BaseTopicListFragmentAdapter adapter;
	protected PullToRefreshListView pullToRefreshListView;
	private PostsService postsService;
	private AdView adView;
	private int topicType = 0;
	private long currentUserId = 0;
	private LocationUtil locationUtil = null;
	/**
	 * Stays 0 in this class and is passed unchanged to the nearby query.
	 */
	private int radius = 0;
	protected int pageSize = 10;
	private boolean isGetData = false;
	/**
	 * The values 1 and 2 select the adapter class and the ad width.
	 */
	private int displayStyle;

	@Override
	protected void initData() {
		super.initData();
		this.topicList = new ArrayList<TopicModel>();
		this.postsService = new PostsServiceImpl(activity);
		currentUserId = (new UserServiceImpl(activity)).getLoginUserId();
		// Without args, topicType stays 0; loadData then matches no case and returns null, so a
		// refresh ends with the no-data message.
		if (args != null) {
			topicType = args.getInt("topicType", 0);
			moduleModel = (ModuleModel) args.getSerializable("moduleModel");
			// getInt without a default gives 0 when the key is absent.
			displayStyle = args.getInt("displayStyle");
		}
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(mcResource.getLayoutId("mc_forum_base_topic_fragment"), container, false);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));

		if (displayStyle == 1) {

			adapter = new TopicList1FragmentAdapter(activity, topicList, null, mHandler, pageSize,
					asyncTaskLoaderImage, moduleModel);
		} else if (displayStyle == 2) {
			adapter = new TopicList2FragmentAdapter(activity, topicList, null, mHandler, pageSize,
					asyncTaskLoaderImage, moduleModel);

		}

		// topic type 4 is the nearby (location based) list, which shows no ad
		if (topicType != 4) {
			updateAdView(inflater);
		}

		pullToRefreshListView.setAdapter(adapter);

		// Turning off descending order is skipped for the nearby list.
		if (settingModel != null && settingModel.getTopicDesc() == 0 && topicType != 4) {
			adapter.setDesc(false);
		}

		// When getColseLocationFlag is true for the logged-in user, a location request starts.
		// Otherwise only a warning is shown, and loadData also returns null for type 4.
		if (topicType == 4) {
			if (sharedPreferencesDB.getColseLocationFlag(currentUserId)) {
				initLocationUtil(activity);
			} else {
				warnMessageByStr(mcResource.getString("mc_forum_location_setting_flag"));
			}
		}
		return view;
	}

	private void updateAdView(LayoutInflater inflater) {
		// 广告
		View adLayout = inflater.inflate(mcResource.getLayoutId("mc_forum_ad_view"), null);
		adView = ((AdView) adLayout.findViewById(mcResource.getViewId("mc_ad_view")));
		// Style 1 uses the full display width and drops the box padding; style 2 subtracts the
		// value getRawSize returns for (1, 16).
		switch (displayStyle) {
		case 1:
			adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity));
			LinearLayout adBox = (LinearLayout) adLayout.findViewById(mcResource.getViewId("mc_ad_box"));
			adBox.setPadding(0, 0, 0, 0);
			break;
		case 2:
			adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity) - MCPhoneUtil.getRawSize(activity, 1, 16));
			break;
		}
		// The ad position comes from a string resource parsed as an integer, so a non-numeric
		// value would throw NumberFormatException.
		adView.showAd(new Integer(mcResource.getString("mc_forum_topic_list_top_position")));
		pullToRefreshListView.addHeaderView(adLayout);
	}

	private void initLocationUtil(Context context) {
		locationUtil = LocationUtil.getInstance(context);
		locationUtil.requestLocation(new LocationUtil.LocationDelegate() {
			@Override
			public void onReceiveLocation(final BDLocation locationModel) {
				// The result is handled through mHandler. A location clears isLocal and refreshes
				// through loadDataByNet, whose loadData reads locationUtil.getCacheLocation(); a
				// null location warns twice and stops both indicators.
				mHandler.post(new Runnable() {
					public void run() {
						if (locationModel != null) {
							isLocal = false;
							loadDataByNet();
						} else {
							warnMessageById("mc_forum_location_fail_warn");
							updateLocationFail();
						}
					}
				});

			}

		});
	}

	private void updateLocationFail() {
		pullToRefreshListView.onRefreshComplete();
		// State 3 is the value this class uses whenever there is no next page; 0 is used when more
		// can be loaded.
		pullToRefreshListView.onBottomRefreshComplete(3);
		warnMessageById("mc_forum_un_obtain_location_info_warn");
	}

	protected void initWidgetActions() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Only a pull made by hand clears isLocal, so a refresh started from code keeps
				// whatever flag was set before it.
				if (pullToRefreshListView.isHand()) {
					isLocal = false;
				}
				onRefreshs();
			}
		});

		pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

			public void onRefresh() {
				onLoadMore();
			}
		});
		// The flag is set before the refresh is triggered so that the first load asks the service
		// for local data.
		isLocal = true;
		pullToRefreshListView.onRefresh();

	}

	private void onRefreshs() {
		// A cancelled AsyncTask does not run onPostExecute, so only the newest result reaches the
		// list.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}

		refreshTask = new RefreshTopicListTask();
		refreshTask.execute();
	}

	private void onLoadMore() {
		// From here on, later pages always come from the network.
		isLocal = false;
		if (moreTask != null) {
			moreTask.cancel(true);
		}

		moreTask = new MoreToticeListTask();
		moreTask.execute();
	}

	class MoreToticeListTask extends AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread before the fetch: with page 1 shown, page 2 is requested,
			// and on failure the page goes back to 1.
			currentPage++;
		}

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			List<TopicModel> topicList;
			topicList = loadData();
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicModel> data) {
			super.onPostExecute(data);
			if (data != null && data.size() > 0) {

				if (data.isEmpty()) {
					pullToRefreshListView.onBottomRefreshComplete(3);
				} else {

					// Errors arrive as a code on the first element; "-1" is shown as the JSON
					// error string, and any other code is shown as it is.
					if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
						currentPage--;
						if (data.get(0).getErrorCode().equals("-1")) {
							warnMessageByStr(mcResource.getString("mc_forum_json_error"));
						} else {
							warnMessageByStr(data.get(0).getErrorCode());
						}
						pullToRefreshListView.onBottomRefreshComplete(3);
					} else {

						// A new list is built from the old rows plus the new ones, for example 10
						// + 10 = 20, and it becomes topicList so the next page appends to it.
						List<TopicModel> list = new ArrayList<TopicModel>();
						list.addAll(topicList);
						list.addAll(data);
						adapter.setTopicList(list);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						// hasNext == 1 leaves bottom loading open with state 0; anything else
						// closes it with state 3.
						if (data.get(0).getHasNext() == 1)
							pullToRefreshListView.onBottomRefreshComplete(0);
						else
							pullToRefreshListView.onBottomRefreshComplete(3);
						topicList = list;
					}
				}
			} else {
				currentPage--;
				warnMessageByStr(mcResource.getString("mc_forum_warn_no_such_data"));
				pullToRefreshListView.onBottomRefreshComplete(3);
			}
		}
	}

	class RefreshTopicListTask extends AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so loadData always requests the first page.
			currentPage = 1;

		}

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			List<TopicModel> topicList;
			topicList = loadData();
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicModel> data) {
			pullToRefreshListView.onRefreshComplete();

			if (data != null) {
				// An empty result clears the shown rows and puts the no-data text at the bottom.
				if (data.isEmpty()) {
					adapter.setTopicList(data);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					pullToRefreshListView.onBottomRefreshComplete(3,
							mcResource.getString("mc_forum_warn_no_such_data"));
				} else {
					// Here the error code is shown as it is, with no special case for "-1", and
					// the old rows stay.
					if (!StringUtil.isEmpty(data.get(0).getErrorCode())) {
						warnMessageByStr(data.get(0).getErrorCode());
						pullToRefreshListView.onBottomRefreshComplete(3);
					} else {
						// The new rows are shown only when the first topic has a positive id.
						if (data.get(0) != null && data.get(0).getTopicId() > 0) {
							adapter.setTopicList(data);
						}
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						// A positive totalNum is compared with the rows received: totalNum 25 with
						// 10 rows gives state 0, and totalNum 10 with 10 rows gives 3. Without a
						// total, hasNext decides.
						if (data.get(0).getTotalNum() > 0) {
							if (data.get(0).getTotalNum() > data.size()) {
								pullToRefreshListView.onBottomRefreshComplete(0);
							} else {
								pullToRefreshListView.onBottomRefreshComplete(3);
							}
						} else {
							if (data.get(0).getHasNext() == 1)
								pullToRefreshListView.onBottomRefreshComplete(0);
							else
								pullToRefreshListView.onBottomRefreshComplete(3);
						}
						// Becomes the base that the next load-more appends to.
						topicList = data;
					}
				}
			} else {
				// A null result keeps the current rows and only shows the no-data text.
				pullToRefreshListView.onBottomRefreshComplete(3,
						mcResource.getString("mc_forum_warn_no_such_data"));
			}

		}

	}

	/**
	 * Runs on the task's background thread and reads currentPage, isLocal and topicType as they
	 * are at that moment. It returns null for an unmatched type, for type 4 when the location flag
	 * is off, or when no cached location exists.
	 */
	private List<TopicModel> loadData() {
		List<TopicModel> topicList = null;
		switch (topicType) {
		case 1:
			topicList = postsService.getPostTimeTopicList(0l, currentPage, pageSize, isLocal, "new");
			break;
		case 2:
			topicList = postsService.getEssenceTopicList(0l, currentPage, pageSize, isLocal, "marrow");
			break;
		case 4:
			if (sharedPreferencesDB.getColseLocationFlag(currentUserId)) {
				if (isLocal) {
					topicList = postsService.getLocalSurroudTopic();
				} else {
					// If a location has not arrived yet, the cache is null and nothing is fetched.
					BDLocation location = locationUtil.getCacheLocation();
					if (location != null)
						topicList = postsService.getNetSurroudTopic(location.getLongitude(), location.getLatitude(),
								radius, currentPage, pageSize);
				}
			}
			break;

		}
		return topicList;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (refreshTask != null)
			refreshTask.cancel(true);
		if (moreTask != null)
			moreTask.cancel(true);

		if (adView != null) {
			adView.free();
		}
	}

	@Override
	public void loadDataByNet() {
		isLocal = false;
		if (pullToRefreshListView != null)
			pullToRefreshListView.onRefresh();

	}
}
