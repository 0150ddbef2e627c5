/*
 * Shows a swipeable pager of portal module lists under a tab strip, with a login button or user
 * avatar in the top bar and, optionally, a weather widget. initData starts ModuleTask to fetch the
 * module list in the background. When the list arrives, the module ids and names are collected,
 * the pager adapter is built and the tab bar is set up with up to four visible tabs. Swipes and
 * tab clicks both update currentPosition and call loadCurrentFragmentData, which asks a page's
 * fragment to load from the network only the first time that position is shown. The adapter keeps
 * one fragment per position in fragmentMap, and checkLogin refreshes the top bar at view setup and
 * on every resume.
 */
package com.brasanix.base.portal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.BitmapUtil;
import com.brasanix.base.activity.view.MCOutSideViewPager;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.base.portal.activity.fragment.PortalListFragment;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PortalModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.weather.helper.WeatherWidgetHelper;
import com.brasanix.lowest.base.manager.LowestManager;
import com.brasanix.lowest.module.weather.model.WeatherModel;
import com.brasanix.lowest.module.weather.service.WeatherService;
import com.brasanix.lowest.module.weather.service.impl.WeatherServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalFragmentActivity extends BaseFragmentActivity implements MCConstant {
    
	protected float limitWidth;
	protected LinearLayout tabBox;
	protected LinearLayout tabImgBox;
	private ModuleTask moduleTask;
	private RelativeLayout topBarBox;
	private MCTabBarScrollView mcTabBarScrollView;
	/**
	 * Copied from moduleModel in initData; in initViews, 1 and 2 pick the tab bar artwork and any
	 * other value skips both branches.
	 */
	private int listStyle;
	private MCOutSideViewPager mViewPager;
	private PortalTopicFragmentAdapter portalTopicFragmentAdapter;
	private PostsService postsService;
	/**
	 * Maps page index to module id; its size is the adapter's page count, so it stays empty until
	 * ModuleTask succeeds.
	 */
	private List<Integer> moduleIds;
	/**
	 * Positions whose fragment has already been told to load from the network, so each position
	 * triggers loadDataByNet once.
	 */
	private List<Integer> positionList;
	/**
	 * Tab labels, kept index-for-index with moduleIds because getModuleIdList appends to both in
	 * the same loop.
	 */
	private List<String> modules;
	/**
	 * Created by the adapter constructor, so it is null until ModuleTask has built the adapter.
	 */
	private Map<Integer, BaseFragment> fragmentMap;
	private Button userLoginBtn;
	private ImageView iconImg;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initData() {
		super.initData();
		this.inflater = LayoutInflater.from(this);
		this.postsService = new PostsServiceImpl(this);
		this.moduleIds = new ArrayList<Integer>();
		this.positionList = new ArrayList<Integer>();
		this.modules = new ArrayList<String>();
		this.listStyle = moduleModel.getListStyle();
		// Kept in a field so onDestroy can cancel the request if the activity goes away first.
		moduleTask = new ModuleTask();
		moduleTask.execute();
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_portal_topic_fragment_activity"));
		topBarBox = (RelativeLayout)findViewById(resource.getViewId("mc_forum_top_bar_box"));
		userLoginBtn = (Button)findViewById(resource.getViewId("mc_forum_user_login_btn"));
		iconImg = (ImageView)findViewById(resource.getViewId("mc_forum_user_icon_img"));
		titleText =(TextView) findViewById(resource.getViewId("mc_forum_portal_title_text"));
		mViewPager = (MCOutSideViewPager) this
				.findViewById(resource.getViewId("mc_forum_pager"));
		mcTabBarScrollView = (MCTabBarScrollView) this
				.findViewById(resource.getViewId("subnav_scrollview"));

		// For style 1, both setters get the display width as their last argument, with 34dp for
		// the tab box and 3dp for the arrow. Style 2 instead passes 7dp and 16dp to the arrow and
		// does not call setContainArrow.
		if (listStyle == 1) {
			mcTabBarScrollView.setTabBoxView(getResources().getDrawable(
					resource.getDrawableId("mc_forum_tab_style1_bg")),
					MCPhoneUtil.getRawSize(this,
							TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil
							.getDisplayWidth(this));
			mcTabBarScrollView.setArrowView(getResources().getDrawable(
					resource.getDrawableId("mc_forum_tab_style1_glide")),
					MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,
							3), MCPhoneUtil.getDisplayWidth(this));
			mcTabBarScrollView.setContainArrow(true);
		} else if (listStyle == 2) {
			mcTabBarScrollView.setTabBoxView(getResources().getDrawable(
					resource.getDrawableId("mc_forum_tab_style2_bg")),
					MCPhoneUtil.getRawSize(this,
							TypedValue.COMPLEX_UNIT_DIP, 34), MCPhoneUtil
							.getDisplayWidth(this));
			mcTabBarScrollView.setArrowView(getResources().getDrawable(
					resource.getDrawableId("mc_forum_tab_style2_arrow1")),
					MCPhoneUtil.getRawSize(this,
							TypedValue.COMPLEX_UNIT_DIP, 7), MCPhoneUtil
							.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 16));
		}
		// The widget is added only when settings exist and the weather flag is exactly 1.
		if (settingModel != null
				&& settingModel.getAllowUsageWeather() == 1) {
			WeatherModel weatherModel = null;
			List<WeatherModel> weatherModelListCache = LowestManager.getInstance().getConfig().getWeatherListCache();
			// Only the first cached entry is used. If the cache is null or empty, the service's
			// local lookup is tried. weatherModel can still be null when passed to
			// createWeatherWidget.
			if(weatherModelListCache != null && !weatherModelListCache.isEmpty()) {
				weatherModel = weatherModelListCache.get(0);
			}
			
			if(weatherModel == null) {
				WeatherService weatherService = new WeatherServiceImpl(this);
				List<WeatherModel> weatherList = weatherService.getWeatherInfoByLocal();
				if(weatherList != null && !weatherList.isEmpty()) {
					weatherModel = weatherList.get(0);
				}
			}
			
			View view = WeatherWidgetHelper.createWeatherWidget(
						this, weatherModel, settingModel.getAllowCityQuery());
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			// LayoutParams margins are raw pixels, so this is 8px rather than 8dp.
			lp.leftMargin = 8;
			view.setLayoutParams(lp);
			
			topBarBox.addView(view);
		}
		
		titleText.setText(resource.getString("app_name"));
		checkLogin();
	}

	
	

	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * When logged in, this shows the avatar and hides the login button; otherwise it does the
	 * reverse.
	 */
	private void checkLogin() {
		UserServiceImpl userServiceImpl = new UserServiceImpl(this);
		if(userServiceImpl.isLogin()){
			asyncTaskLoaderImage.deleteBimap(sharedPreferencesDB.getIconUrl());
			iconImg.setVisibility(View.VISIBLE);
			userLoginBtn.setVisibility(View.GONE);
			// An empty icon URL gets the default button drawable, but the async load below still
			// runs if picture mode is on.
			if(StringUtil.isEmpty(sharedPreferencesDB.getIconUrl())){
			    iconImg.setBackgroundResource(resource.getDrawableId("mc_forum_top_bar_button6"));
			}
			// The avatar image is fetched only when the picture-mode preference is set; otherwise
			// the icon keeps its current background.
			if(SharedPreferencesDB.getInstance(this).getPicModeFlag()){
				asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(sharedPreferencesDB.getIconUrl(), "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
					@Override
					public void onImageLoaded(final Bitmap image, String imageUrl) {
						// The loader's callback is posted through mHandler so the ImageView is
						// changed from the handler's thread, not the loader's.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(image != null){
									Drawable drawable = new BitmapDrawable(BitmapUtil.createFramedPhoto2(50, 50, image, 25));
									iconImg.setBackgroundDrawable(drawable);
								}else{
								    // A failed or null download falls back to the same default
								    // drawable used for an empty URL.
								    iconImg.setBackgroundResource(resource.getDrawableId("mc_forum_top_bar_button6"));
								}
							}
						});
					}
				});
			}
		}else{
			iconImg.setVisibility(View.GONE);
			userLoginBtn.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Rerunning the check here lets the top bar switch from the login button to the avatar
		// after LoginActivity returns.
		checkLogin();
	}

	@Override
	protected void initWidgetActions() {
		userLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PortalFragmentActivity.this,LoginActivity.class);
				startActivity(intent);
				
			}
		});
		
		iconImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long userId = new UserServiceImpl(PortalFragmentActivity.this).getLoginUserId();
				Intent intent = new Intent(PortalFragmentActivity.this,UserHomeActivity.class);
				// The logged-in user's id is passed as a long extra named "userId".
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
		// Swipes keep currentPosition, the lazy data load and the highlighted tab in step. Tab
		// clicks take the reverse path through setCurrentItem, which also lands here.
		if (mcTabBarScrollView != null) {
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float offset,
						int offsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					loadCurrentFragmentData();
					mcTabBarScrollView.selectCurrentTab(position);

				}
			});
		}
	}



	

	/**
	 * Appends without clearing, so calling it twice duplicates every page. The caller ignores the
	 * returned list and relies on the fields.
	 */
	private List<Integer> getModuleIdList(List<PortalModel> list) {
		for (int i = 0; i < list.size(); i++) {
			moduleIds.add((int) list.get(i).getModuleId());
			modules.add(list.get(i).getModuleName());
		}
		return moduleIds;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moduleTask != null) {
			// Passing true may interrupt the running request, and a cancelled AsyncTask does not
			// call onPostExecute. This keeps the adapter and dialog from being built on a
			// destroyed activity.
			moduleTask.cancel(true);
		}
	}
	private class ModuleTask extends AsyncTask<Void, String, List<PortalModel>> {
		@Override
		protected List<PortalModel> doInBackground(Void... params) {
			List<PortalModel> modulelist = postsService.getModuleList(false);
			return modulelist;
		}

		@Override
		protected void onPostExecute(List<PortalModel> result) {
			super.onPostExecute(result);
			// A non-empty list whose first element carries an error code is treated as an error:
			// only the message is shown and no pages are built.
			if (result != null && result.size() > 0) {
				if (result != null) {
					if (result.get(0) != null
							&& !StringUtil.isEmpty(result.get(0)
									.getErrorCode())) {
						warnMessageByStr(result.get(0).getErrorCode());
					} else {
						getModuleIdList(result);
						portalTopicFragmentAdapter = new PortalTopicFragmentAdapter(
								getSupportFragmentManager());

						if (mViewPager != null
								&& portalTopicFragmentAdapter != null) {
							mViewPager.setAdapter(portalTopicFragmentAdapter);
							mViewPager.setCurrentItem(currentPosition);
							// After one second, the current page's fragment is asked to load once
							// the pager has had time to attach it.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									loadCurrentFragmentData();
								}
							}, 1000);
							// The visible tab count is capped at four: six modules give 4 and
							// three give 3.
							int tabCount;
							if (moduleIds.size() > 4) {
								tabCount = 4;
							} else {
								tabCount = moduleIds.size();
							}
							mcTabBarScrollView
									.init(getApplicationContext(), modules,
											tabCount,
											new MCTabBarScrollView.ClickSubNavListener() {

												@Override
												public void onClickSubNav(
														View tabBtn,
														int position,
														TextView tabName) {
													// The tapped tab gets the press color at 15sp.
													// initTextView resets tabs to the normal color at
													// 14sp.
													tabName.setTextColor(getResources()
															.getColorStateList(
																	resource.getColorId("mc_forum_tabbar_press_color")));
													tabName.setTextSize(15);
													currentPosition = position;
													mViewPager
															.setCurrentItem(position);
												}

												@Override
												public void initTextView(
														TextView tabName) {
													tabName.setTextColor(getResources()
															.getColorStateList(
																	resource.getColorId("mc_forum_tabbar2_color")));
													tabName.setTextSize(14);
												}
											});
							mcTabBarScrollView.selectCurrentTab(0);
						}
					}
				}
			} else {
				// A null or empty module list opens a notice dialog. Cancel just closes it, and
				// the check button opens a help page in WebViewActivity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PortalFragmentActivity.this);
				builder.create();
				builder.setTitle(resource
						.getString("mc_forum_pop_notice"));
				builder.setNegativeButton(resource
						.getString("mc_forum_dialog_cancel"), null);
				builder.setMessage(resource.getString("mc_forum_portal_prompt"));
				builder.setPositiveButton(resource.getString("mc_forum_portal_prompt_check"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										PortalFragmentActivity.this,
										WebViewActivity.class);
								intent
										.putExtra(
												"webViewUrl",
												"http://www.vendor.example/portal/help.html");

								startActivity(intent);

							}
						});
				builder.show();

			}
		}
	}

	@Override
	protected int getActivityDialogPattern() {
		return 0;
	}

	/**
	 * 加载当前tab内的数据
	 */
	protected void loadCurrentFragmentData() {
		// getItem returns the cached fragment or creates and caches one. This needs
		// portalTopicFragmentAdapter to exist, which holds only after ModuleTask succeeds. For
		// example, selecting pages 2, 0 and then 2 again calls loadDataByNet once for page 2 and
		// once for page 0.
		BaseFragment fragment = portalTopicFragmentAdapter
				.getItem(currentPosition);
		if (!positionList.contains(currentPosition)) {
			positionList.add(currentPosition);
			fragment.loadDataByNet();
		}
	}

	/**
	 * Builds one PortalListFragment per module id. Fragments are cached in the activity's
	 * fragmentMap so loadCurrentFragmentData and the pager share the same instances.
	 */
	public class PortalTopicFragmentAdapter extends FragmentPagerAdapter {
		public PortalTopicFragmentAdapter(FragmentManager fm) {
			super(fm);
			// Replacing the map here ties the cache to this adapter instance.
			fragmentMap = new HashMap<Integer, BaseFragment>();
			
		}

		@Override
		public BaseFragment getItem(int position) {
			BaseFragment fragment = null;
			// A new page gets its module id and the shared moduleModel as arguments, plus a
			// reference to the outer pager.
			if(fragmentMap.get(position) == null) {
				fragment = new PortalListFragment();
				Bundle args = new Bundle();
				args.putInt("moduleId", moduleIds.get(position));
				args.putSerializable("moduleModel", moduleModel);
				((PortalListFragment) fragment).setOutSideViewPager(mViewPager);
				fragment.setArguments(args);
				fragmentMap.put(position, fragment);
			} else {
				fragment = fragmentMap.get(position);
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may return a fragment it restored instead of one from getItem.
			// Storing the returned one keeps the map pointing at the fragment actually attached.
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return moduleIds.size();
		}
		
		@Override
	       public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the entry makes a later getItem for this position create a new fragment
			// rather than return a destroyed one.
			fragmentMap.remove(position);
			super.destroyItem(container, position, object);
	    }
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
			// recreates all pages.
			return POSITION_NONE;
		}
		
	}
	
	@Override
	protected boolean isTouchSliding() {
		return false;
	}

}
