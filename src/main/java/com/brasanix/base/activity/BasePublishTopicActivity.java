/*
 * Base screen for writing a forum topic or reply. It binds the editor, the toolbar, the emoji
 * pager, the visibility check boxes and the location/POI picker, and leaves exit handling and the
 * actual submit to subclasses through four abstract methods. initData loads face data, board
 * settings and any cached location. initViews finds the views that initWidgetActions then attaches
 * listeners to, and may start a location request. keyboardState records which single bottom panel
 * (soft keyboard, faces, audio or visibility options) is showing, and changeKeyboardState is where
 * it is switched. Chosen pictures enter the content text as delimited path tags covered by an
 * ImageSpan and are recorded in picMap, and their bitmaps are held weakly in imageCache until
 * onDestroy recycles them.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.adapter.FacePagerAdapter;
import com.brasanix.base.activity.adapter.FacePagerAdapter.OnFaceImageClickListener;
import com.brasanix.base.activity.adapter.PoiAdapter;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.activity.view.MCResizeLayout;
import com.brasanix.base.activity.view.MCResizeLayout.OnResizeListener;
import com.brasanix.base.activity.view.MCSetVisibleView;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.LocationUtil.LocationDelegate;
import com.brasanix.forum.android.util.PoiUtil;
import com.brasanix.forum.android.util.PoiUtil.PoiDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BasePublishTopicActivity extends BasePhotoActivity implements MCConstant {

	protected EditText initTitilEdit;//itit title
	protected EditText titleEdit;
	protected ImageView imageLineOne;
	protected EditText contentEdit;

	protected double longitude;
	protected double latitude;
	/**
	 * locationStr is the text shown in the location box; baseLocationStr keeps the city, district
	 * and street from the last fix, and a picked POI name is appended to it to form locationStr.
	 */
	protected String locationStr;// real string
	protected String baseLocationStr;
	/**
	 * A value of 1 enables picture insertion; it stays 0 when no settings exist for the board, and
	 * the picture button then shows a permission warning instead.
	 */
	protected int allowPostImage;
	
	private LocationUtil locationUtil;
	private PoiUtil poiUtil;

	protected Button backBtn;
	protected Button publishBtn;
	protected RelativeLayout publishBarBox;
	protected LinearLayout publishBar;

	protected ImageView chooseFace;
	protected ImageView takePhoto;
	protected ImageView takePicture;
	protected ImageView takeLocation;
	protected ImageView takeUser;
	protected ImageView takeVoice;
	protected ImageView setVisible;
	protected LinearLayout setVisibleGroup;

	protected TextView selectTypeImg;

	protected AlertDialog.Builder exitAlertDialog;

	protected List<CheckBox> visibleList;
	protected RelativeLayout publishLocationBox;
	private TextView publishLocationText;
	protected ScrollView scrollView;

	protected MCResizeLayout editLayout;

	protected LinearLayout contentTransparentLayout;

	protected RelativeLayout faceLayout;
	protected RelativeLayout audioLayout;

	protected RelativeLayout poiBox;
	protected TextView noPoiText;
	protected TextView poiText;
	protected ListView poiList;
	protected RelativeLayout poiLoadingContainer;
	protected MCProgressBar poiProgressBar;

	protected ViewPager facePager;

	protected ImageView select1;
	protected ImageView select2;
	protected ImageView select3;

	protected ImageView[] selects;

	protected FacePagerAdapter facePagerAdapter;
	/**
	 * Face data from MCFaceUtil, handed to FacePagerAdapter to build the emoji pages.
	 */
	protected List<LinkedHashMap> faceList;

	protected TranslateAnimation openAnimation;
	protected TranslateAnimation closeAnimation;

	/**
	 * Values for keyboardState; changeKeyboardState treats any value not listed here like
	 * KEYBOARD_STATE_HIDE through its default branch.
	 */
	protected final int KEYBOARD_STATE_HIDE = 0;
	protected final int KEYBOARD_STATE_SHOW = 1;
	protected final int FACE_STATE_SHOW = 2;
	protected final int AUDIO_STATE_SHOW = 3;
	protected final int VISIBLE_STATE_SHOW = 4;
	/**
	 * ISHIDDEN, ISANONYMOUS and ISONLYAUTHOR are passed to MCSetVisibleView.create and matched
	 * against box ids in TopicOnCheckedChangeListener; ISTOPIC and ISPOST choose between topic and
	 * post settings in showCheckBox.
	 */
	protected final int ISHIDDEN = 1;
	protected final int ISANONYMOUS = 2;
	protected final int ISONLYAUTHOR = 3;
	protected final int ISTOPIC = 1;
	protected final int ISPOST = 2;
	protected int keyboardState = KEYBOARD_STATE_SHOW;

	protected RelativeLayout loadingBox;
	protected MCProgressBar progressBar;

	/**
	 * Keyed by picture path; the weak references mean this map alone does not keep a bitmap alive,
	 * and recycleImageCache frees whatever is still reachable.
	 */
	protected HashMap<String, WeakReference<Bitmap>> imageCache;

	protected final int SELECT_TITLE = 0;
	protected final int UNSELECT_TITLE = 1;
	protected int selectBackground = SELECT_TITLE;
	
	/**
	 * settingModelPostInfo holds the current board's posting rules, while isCheckedSettingModel
	 * records the user's hidden/anonymous/only-author choices so they survive each rebuild of the
	 * check boxes.
	 */
	protected SettingModel settingModelPostInfo;
	protected SettingModel isCheckedSettingModel;
	private boolean isClickTakePicture;
	
	protected TextView selectBoardImg;
	protected ListView boardListview;
	
	protected ListView typeListView;

	protected final int titleMaxLen = 25;
	protected final int contentMaxLen = 7000;
	protected boolean isExit = false;

	/**
	 * Delimiter characters that wrap a picture path in the content text; updateUIAfterUpload
	 * builds the full tag from them.
	 */
	protected final char splitChar = (char) 223;
	protected final char tagImg = (char) 225;

	/**
	 * locationComplete is false only while getLocation waits for a fix; it becomes true when
	 * location is turned off, when a cached fix exists, or when the request returns with or
	 * without a result.
	 */
	protected boolean locationComplete = false;
	protected boolean canPublishTopic = false;
	/**
	 * publishIng is set before publicTopic runs, so further taps on the publish button are ignored
	 * while it stays true.
	 */
	protected boolean publishIng = false;

	protected PoiAdapter poiAdapter;
	protected List<String> pois;

	protected final int REQUIRE_LOCATION_ON = 1;
	protected final int REQUIRE_LOCATION_OFF = 0;
	/**
	 * requireLocation is flipped by each getLocation call, so the location button works as an
	 * on/off toggle.
	 */
	protected int requireLocation = REQUIRE_LOCATION_OFF;

	protected boolean isLocationSucc = false;

	protected TextView titleLabelText;

	protected boolean isSave = false;

	protected String boardName;
	protected String typeName;

	protected long initBoardId = 0;
	protected long topicId = 0;
	protected long postsId = 0;
	
	public boolean isClassified = false;
	
	/**
	 * Uploaded pictures keyed by local path; the LinkedHashMap keeps insertion order, and onResume
	 * checks it so a picture that is already inserted is not added a second time.
	 */
	protected Map<String, UploadPictureModel> picMap;

	@Override
	protected void initData() {
		super.initData();
		// uploadType is set to 2 here and again before the gallery picker, so the gallery path
		// always starts from the same value.
		uploadType = 2;
		isCheckedSettingModel = new SettingModel();
		imageCache = new HashMap<String, WeakReference<Bitmap>>();
		faceList = MCFaceUtil.getFaceConstant(this).getFaceList();
		
		boardId = this.getIntent().getLongExtra("boardId", 0);

		// Only when getColseLocationFlag is true for the logged-in user is a cached location
		// loaded; otherwise location counts as finished straight away, so nothing waits on it.
		if(sharedPreferencesDB.getColseLocationFlag(new UserServiceImpl(this).getLoginUserId())){
			initLocalLocation();
		}else{
			locationComplete = true;
		}
		// The open animation slides a view from 550 px down to 30 px down, and the close animation
		// from 30 px to 500 px, each over 300 ms; both are reused for every show and hide of the
		// POI box.
		openAnimation = new TranslateAnimation(0, 0, 550, 30);
		openAnimation.setDuration(300);
		openAnimation.start();

		closeAnimation = new TranslateAnimation(0, 0, 30, 500);
		closeAnimation.setDuration(300);
		closeAnimation.start();

		
		// A boardId of 0 (the intent default) means no board is chosen yet, so no settings are
		// looked up and settingModelPostInfo stays null.
		if (boardId != 0) {
			getSettingModel();
		}

		initExitAlertDialog();
		
		// Replies read the image permission from the post settings and other subclasses read it
		// from the topic settings; when no settings were found, allowPostImage keeps its default
		// of 0.
		if(settingModelPostInfo != null){
			if(this instanceof ReplyTopicActivity){
				allowPostImage = settingModelPostInfo.getPostSettingModel().getAllowPostImage();
			} else {
				allowPostImage = settingModelPostInfo.getTopicSettingModel().getAllowPostImage();
			}
			
		}
		
		picMap = new LinkedHashMap<String, UploadPictureModel>();
		

	}
	
	/**
	 * Sets up the location and POI helpers and, when a cached fix is available, fills in the
	 * coordinates and address at once, so no request has to finish first.
	 */
	private void initLocalLocation(){
		
		locationUtil = LocationUtil.getInstance(this);
		poiUtil = PoiUtil.getInstance(this);
		
		BDLocation bdLocation = locationUtil.getCacheLocation();
		if(bdLocation != null){
			longitude = bdLocation.getLongitude();
			latitude = bdLocation.getLatitude();
			locationStr = bdLocation.getAddrStr();
			locationComplete = true;
		}
	}

	/**
	 * Looks up this board's settings in the shared settingModel hash. The long boardId is turned
	 * into an Integer key through a string, so an id outside int range makes Integer.parseInt
	 * throw NumberFormatException. takeVoice is null-checked, so this is harmless when the view
	 * has not been found yet.
	 */
	protected void getSettingModel() {
		if(settingModel != null){
			if(settingModel.getSettingModelHash() != null){
				Map<Integer, SettingModel> settingModelMap = settingModel.getSettingModelHash();
				if(boardId > 0) {
					if (takeVoice != null) takeVoice.setVisibility(View.VISIBLE);
				}
				settingModelPostInfo = settingModelMap.get(Integer.parseInt(String.valueOf(boardId)));
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initLoadingBox();
		titleLabelText = (TextView) findViewById(resource.getViewId("mc_forum_public_label_text"));
		editLayout = (MCResizeLayout) findViewById(resource.getViewId("mc_forum_edit_layout"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		publishBtn = (Button) findViewById(resource
				.getViewId("mc_forum_public_btn"));

		publishBarBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_public_bar_box"));
		publishBar = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_publish_bar"));

		chooseFace = (ImageView) findViewById(resource
				.getViewId("mc_forum_choose_face"));
		takePhoto = (ImageView) findViewById(resource
				.getViewId("mc_forum_take_photo"));
		takePicture = (ImageView) findViewById(resource
				.getViewId("mc_forum_take_picture"));
		takeVoice = (ImageView) findViewById(resource
				.getViewId("mc_forum_take_voice"));
		takeLocation = (ImageView) findViewById(resource
				.getViewId("mc_forum_take_location"));
		setVisible = (ImageView) findViewById(resource
				.getViewId("mc_forum_set_visible"));
		setVisibleGroup = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_set_visible_group"));

		scrollView = (ScrollView) findViewById(resource
				.getViewId("mc_forum_set_visible_group_scrollview"));

		publishLocationBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_publish_location_box"));
		publishLocationText = (TextView) findViewById(resource
				.getViewId("mc_forum_publish_location_text"));

		titleEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_title_edit"));
		imageLineOne = (ImageView) findViewById(resource
				.getViewId("mc_froum_line_image"));
		// The board list is only bound for unclassified screens; otherwise boardListview stays
		// null, and every listener below checks it for null before hiding it.
		if (!isClassified) {
			selectBoardImg = (TextView) findViewById(resource
					.getViewId("mc_forum_publish_board_edit"));
			boardListview = (ListView) findViewById(resource
					.getViewId("mc_forum_board_lv"));
		}
		typeListView = (ListView) findViewById(resource
				.getViewId("mc_forum_board_lv"));
		selectTypeImg = (TextView) findViewById(resource
				.getViewId("mc_forum_publish_type_text"));

		contentEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_content_edit"));

		faceLayout = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_face_layout"));

		facePager = (ViewPager) findViewById(resource
				.getViewId("mc_forum_face_pager"));
		// The face pager is built from faceList, so initData must already have loaded it.
		facePagerAdapter = new FacePagerAdapter(this, faceList);
		facePager.setAdapter(facePagerAdapter);

		select1 = (ImageView) findViewById(resource
				.getViewId("mc_forum_select1"));
		select2 = (ImageView) findViewById(resource
				.getViewId("mc_forum_select2"));
		select3 = (ImageView) findViewById(resource
				.getViewId("mc_forum_select3"));

		selects = new ImageView[] { select1, select2, select3 };

		contentTransparentLayout = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_content_transparent_layout"));

		// Widens the touch area of the four main toolbar icons by 10 through MCTouchUtil, making
		// the small icons easier to hit.
		MCTouchUtil.createTouchDelegate(chooseFace, 10);
		MCTouchUtil.createTouchDelegate(takePhoto, 10);
		MCTouchUtil.createTouchDelegate(takePicture, 10);
		MCTouchUtil.createTouchDelegate(takeLocation, 10);
		
		poiBox = (RelativeLayout) findViewById(resource.getViewId("mc_froum_poi_box"));
		poiText = (TextView) findViewById(resource.getViewId("mc_forum_poi_text"));
		noPoiText = (TextView) findViewById(resource.getViewId("mc_forum_no_poid_Text"));
		poiList = (ListView) findViewById(resource.getViewId("mc_forum_poi_list"));
		poiLoadingContainer = (RelativeLayout) findViewById(resource.getViewId("mc_forum_poi_loading_container"));
		poiProgressBar = (MCProgressBar) findViewById(resource.getViewId("mc_forum_poi_progress_bar"));
		
		// The POI adapter starts empty; getLocation's POI callback fills it once results arrive.
		poiAdapter = new  PoiAdapter(this, new ArrayList<String>());
		
		poiList.setAdapter(poiAdapter);

		if(sharedPreferencesDB.getColseLocationFlag(new UserServiceImpl(this).getLoginUserId())){
			publishLocationBox.setVisibility(View.VISIBLE);
		}else{
			publishLocationBox.setVisibility(View.GONE);
		}

		audioLayout = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_audio_layout"));

		// With location enabled, this starts the first request on screen load. Because
		// requireLocation starts OFF, this call switches it ON.
		if(sharedPreferencesDB.getColseLocationFlag(new UserServiceImpl(this).getLoginUserId())){
			getLocation();
		}

	}

	@Override
	protected void initWidgetActions() {

		super.initWidgetActions();

		if (!isClassified) {
			editLayout.setOnResizeListener(new OnResizeListener() {

				@Override
				public void OnResize(int w, int h, int oldw, int oldh) {

				}
			});
			// Tapping the blank area below the editor passes the tap on to the content editor and
			// closes any open board or type list.
			contentTransparentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					contentEdit.performClick();
					if (boardListview != null) {
						boardListview.setVisibility(View.GONE);
					}
					if (typeListView != null) {
						typeListView.setVisibility(View.GONE);
					}
				}
			});
			contentTransparentLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (boardListview != null) {
						boardListview.setVisibility(View.GONE);
					}
					if (typeListView != null) {
						typeListView.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
		// Touching the editor gives it focus and brings up the soft keyboard on unclassified
		// screens. The lists are only closed when isClickTakePicture is false. Returning false
		// lets the EditText still handle the touch itself, for example to place the cursor.
		contentEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isClassified) {
					getContentEditText().requestFocus();
					changeKeyboardState(KEYBOARD_STATE_SHOW);
				}
				if (!isClickTakePicture) {
					if (boardListview != null) {
						boardListview.setVisibility(View.GONE);
					}
					if (typeListView != null) {
						typeListView.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		contentEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClassified) {
					getContentEditText().requestFocus();
					changeKeyboardState(KEYBOARD_STATE_SHOW);
				}
				if (!isClickTakePicture) {
					if (boardListview != null) {
						boardListview.setVisibility(View.GONE);
					}
					if (typeListView != null) {
						typeListView.setVisibility(View.GONE);
					}
				}
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// If exitCheckChanged reports unsaved changes, the exit dialog asks whether to
				// save; otherwise the screen closes at once.
				if (exitCheckChanged()) {
					exitAlertDialog.show();
				} else {
					finish();
				}
			}

		});
		publishBtn.setOnClickListener(

		new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The POI picker is closed before publishing so it does not stay over the screen
				// while the subclass submits.
				poiBox.setVisibility(View.GONE);
				poiBox.setAnimation(closeAnimation);
				if (!publishIng) {
					publishIng = true;
					publicTopic();
				}
			}
		});

		chooseFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the face icon toggles between the emoji panel and the soft keyboard.
				if (keyboardState != FACE_STATE_SHOW) {
					changeKeyboardState(FACE_STATE_SHOW);
				} else {
					changeKeyboardState(KEYBOARD_STATE_SHOW);
				}
			}
		});

		takePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Photos need a chosen board (boardId > 0); without one, only a warning is shown.
				if (boardId > 0) {
					cameraPhotoListener();
				} else {
					warnMessageById("mc_forum_warn_board_id_not_null");
				}
			}
		});

		takePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (boardId > 0) {
					// Offers camera or gallery in a dialog. The tapped item is found by comparing
					// its label with the same resource strings, so each branch depends on those
					// two labels being different.
					if (allowPostImage == 1) {
						final String[] names = new String[] {
								resource.getString("mc_forum_take_photo"),
								resource.getString("mc_forum_gallery_pic") };
						new AlertDialog.Builder(BasePublishTopicActivity.this)
								.setTitle(
										resource.getString("mc_forum_publish_choose"))
								.setItems(names,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (names[which]
														.equals(resource.getString("mc_forum_take_photo"))) {
													cameraPhotoListener();
												} else if (names[which]
														.equals(resource.getString("mc_forum_gallery_pic"))) {

													uploadType = 2;
													localPhotoListener();
												}
											}
										}).show();
					} else {
						warnMessageByStr(resource
								.getString("mc_forum_image_permission"));
					}
				} else {
					warnMessageById("mc_forum_warn_board_id_not_null");
				}
			}
		});

		takeLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When location is disabled in the user's preferences, the button only shows a
				// toast and never reaches getLocation.
				if(sharedPreferencesDB.getColseLocationFlag(new UserServiceImpl(BasePublishTopicActivity.this).getLoginUserId())){
					getLocation();					
				}else{
					Toast.makeText(BasePublishTopicActivity.this, resource.getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
				}
			}
		});

		facePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Highlights the page indicator that matches the page. There are only three
				// indicators, so a page at index 3 or higher leaves all of them unhighlighted.
				for (int i = 0; i < selects.length; i++) {
					if (i == position) {
						selects[i].setImageDrawable(getResources()
								.getDrawable(
										resource.getDrawableId("mc_forum_select2_2")));
					} else {
						selects[i].setImageDrawable(getResources()
								.getDrawable(
										resource.getDrawableId("mc_forum_select2_1")));
					}

				}
			}
		});

		setVisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the visibility-options panel. A second tap closes it with
				// KEYBOARD_STATE_HIDE rather than reopening the keyboard.
				if (keyboardState != VISIBLE_STATE_SHOW) {
					changeKeyboardState(VISIBLE_STATE_SHOW);
				} else {
					changeKeyboardState(KEYBOARD_STATE_HIDE);
				}
			}

		});

		facePagerAdapter
				.setOnFaceImageClickListener(new OnFaceImageClickListener() {
					@Override
					public void onFaceImageClick(String title, Drawable drawable) {
						// The ImageSpan covers the face's whole title text, so the editor shows
						// the picture while the underlying text keeps the title; it is inserted at
						// the cursor.
						SpannableStringBuilder spannableString = new SpannableStringBuilder(
								title);
						ImageSpan imageSpan = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);
						spannableString.setSpan(imageSpan, 0, title.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						int index = getContentEditText().getSelectionEnd();
						getContentEditText().getText().insert(index,
								spannableString);
					}
				});

		publishLocationBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Taps do nothing until a location fix has succeeded. While POI results are still
				// empty, the loading spinner is shown in place of the list.
				if(isLocationSucc){
					
					openAnimation.start();
					poiBox.setAnimation(openAnimation);
					if(pois == null || pois.isEmpty()){
						poiBox.setVisibility(View.GONE);
						poiLoadingContainer.setVisibility(View.VISIBLE);
						poiProgressBar.show();
					}else{
						poiBox.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		poiList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				closeAnimation.start();
				poiBox.setAnimation(closeAnimation);
				poiBox.setVisibility(View.GONE);
				
				// The picked POI name is appended to the base address; for example, a base of "AB"
				// and a POI of "C" give "ABC". Choosing again replaces the old POI, because the
				// text is rebuilt from baseLocationStr each time.
				locationStr = baseLocationStr + pois.get(position);
				publishLocationText.setText(locationStr);
			}
		});
	}

	/**
	 * Toggles location. Turning it off hides the box and marks location as finished. Turning it on
	 * shows a loading state, then asks LocationUtil for a fix and PoiUtil for nearby places side
	 * by side. The fix callback posts its view updates through mHandler and sets isLocationSucc
	 * only when a location arrived. Without a location client, the failure text is shown and no
	 * request is made.
	 */
	protected void getLocation(){
		if(requireLocation == REQUIRE_LOCATION_ON){
			requireLocation = REQUIRE_LOCATION_OFF;
			publishLocationBox.setVisibility(View.GONE);
			locationComplete = true;

			takeLocation.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button4_n"));
		}else {	
			takeLocation.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button4_h"));
			requireLocation = REQUIRE_LOCATION_ON;
			publishLocationBox.setVisibility(View.VISIBLE);

			
			showLoadingBox();
			
			publishLocationText.setText(getResources().getString(
					resource.getStringId("mc_forum_obtain_location_info_warn")));
			
			// locationUtil is assigned only in initLocalLocation, which runs under the same
			// preference check that leads here.
			if(locationUtil.getLocationClient() == null){
				
				hideLoadingBox();
				
				publishLocationText.setText(getResources().getString(
						resource.getStringId("mc_forum_location_fail_warn")));
				
				
			}else{
			 
				locationComplete = false;
				locationUtil.requestLocation(new LocationDelegate() {
					
					@Override
					public void onReceiveLocation(final BDLocation bdLocation) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if(bdLocation != null){

									hideLoadingBox();
									
									longitude = bdLocation.getLongitude();
									latitude = bdLocation.getLatitude();
									// The shown address is built from city, district and street
									// only; it is kept as baseLocationStr so a POI can be appended
									// to it later.
									baseLocationStr = bdLocation.getCity() + bdLocation.getDistrict() + bdLocation.getStreet();
									locationStr = baseLocationStr;
									publishLocationText.setText(locationStr);
									isLocationSucc = true;
									locationComplete = true;
								}else{
									
									locationComplete = true;
									hideLoadingBox();
									publishLocationText.setText(getResources().getString(
											resource.getStringId("mc_forum_location_fail_warn")));
								}
								
							}
						});
					}
				});
				
				poiUtil.requestPoi(new PoiDelegate() {

					@Override
					public void onReceivePoi(List<String> pois) {
						
						// The POI callback always stops the spinner. When the result is empty or
						// null, it shows the no-POI text and leaves pois unchanged, so the
						// location box keeps showing the spinner on later taps.
						poiProgressBar.stop();
						poiLoadingContainer.setVisibility(View.GONE);
						
						if(pois != null && !pois.isEmpty()){
							BasePublishTopicActivity.this.pois = pois;
							poiAdapter.setPoi(pois);
							poiAdapter.notifyDataSetChanged();
							poiAdapter.notifyDataSetInvalidated();
						}else{
							noPoiText.setVisibility(View.VISIBLE);
						}
					}
				});
				
			}
		}
	}
	

	/**
	 * Builds the exit dialog once: the positive button runs the subclass's save path and the
	 * negative button its discard path.
	 */
	protected void initExitAlertDialog() {
		exitAlertDialog = new AlertDialog.Builder(BasePublishTopicActivity.this)
				.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(
						resource.getStringId("mc_forum_warn_publish_title"));
		exitAlertDialog.setPositiveButton(
				resource.getStringId("mc_forum_warn_photo_ok"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						exitSaveEvent();
					}
				});
		exitAlertDialog.setNegativeButton(
				resource.getStringId("mc_forum_warn_photo_cancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						exitNoSaveEvent();
					}
				});
	}

	protected abstract void exitSaveEvent();

	protected abstract void exitNoSaveEvent();

	protected abstract boolean exitCheckChanged();
	
	protected abstract boolean publicTopic();

	@Override
	protected void updateUIAfterUpload(UploadPictureModel model) {
		picMap.put(model.getPicPath(), model);
		updateUIAfterUpload(model.getPicPath(), ImageUtil.compressBitmap(ImageUtil.getBitmapFromMedia(this, model.getChangePath()),3,this));
	}

	/**
	 * Inserts a picture tag at the cursor. If the character before the cursor is not a newline, a
	 * newline is added first, so each picture starts on its own line. With the cursor at 0,
	 * charAt(-1) throws, the exception is caught and lastC stays 0, so no newline is added. The
	 * tag is splitChar, tagImg, the path, then splitChar; for a 10-character path, the span covers
	 * 13 characters. The selection end is read again after each insert, so every insert lands
	 * after the one before it.
	 */
	@SuppressWarnings("deprecation")
	protected void updateUIAfterUpload(String picPath, Bitmap bitmap) {
		Bitmap tBitmap = bitmap;
		// The bitmap is cached only weakly, so it can be recycled when the screen is destroyed.
		imageCache.put(picPath, new WeakReference<Bitmap>(tBitmap));
		String content = getContentEditText().getText().toString();
		int cursor = getContentEditText().getSelectionEnd();
		char lastC = 0;
		try {
			lastC = content.charAt(cursor - 1);
		} catch (Exception e) {
		}
		if (lastC != 0 && lastC != '\n') {
			getContentEditText().getText().insert(cursor, "\n");
		}

		String tagText = splitChar + String.valueOf(tagImg) + picPath + splitChar;
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				tagText);
		ImageSpan imageSpan = new ImageSpan(this, tBitmap, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, 0, tagText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int index = getContentEditText().getSelectionEnd();
		getContentEditText().getText().insert(index, spannableString);

		// add more line
		int indexN = getContentEditText().getSelectionEnd();
		getContentEditText().getText().insert(indexN, "\n");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees picture bitmaps and stops location updates when the screen is destroyed;
		// locationUtil is null when location was never set up.
		recycleImageCache();
		if(this.locationUtil != null){
			locationUtil.stopLocation();
		}
		
	}

	/**
	 * Recycles every cached bitmap that is still reachable and not yet recycled, then empties the
	 * map. Entries whose weak reference was already cleared are skipped.
	 */
	private void recycleImageCache() {
		if (imageCache != null && !imageCache.isEmpty()) {
			Set<String> keys = imageCache.keySet();
			Iterator<String> iterator = keys.iterator();
			String key;
			WeakReference<Bitmap> weakReference;
			Bitmap bitmap;
			while (iterator.hasNext()) {
				key = iterator.next();
				weakReference = imageCache.get(key);
				if (weakReference != null) {
					bitmap = weakReference.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			imageCache.clear();
		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		// Key code 4 is the Android back key. Back closes the topmost open layer first, in the
		// order POI box, faces, audio, visibility options. Only when none of them is open does it
		// check for unsaved changes; it then either shows the exit dialog or falls back to default
		// back handling.
		if (keyCode == 4) {
			if (poiBox.getVisibility() == View.VISIBLE) {
				poiBox.setVisibility(View.GONE);
				closeAnimation.start();
				poiBox.setAnimation(closeAnimation);
			} else if (faceLayout.getVisibility() == View.VISIBLE) {
				chooseFace.setImageResource(resource
						.getDrawableId("mc_forum_tools_bar_button1"));
				faceLayout.setVisibility(View.GONE);
				changeKeyboardState(KEYBOARD_STATE_HIDE);
			} else if (audioLayout.getVisibility() == View.VISIBLE) {
				audioLayout.setVisibility(View.GONE);
				changeKeyboardState(KEYBOARD_STATE_HIDE);
			} else if (scrollView.getVisibility() == View.VISIBLE) {
				scrollView.setVisibility(View.GONE);
				changeKeyboardState(KEYBOARD_STATE_HIDE);
			} else {
				if (exitCheckChanged()) {
					exitAlertDialog.show();
					retValue = true;
				} else
					retValue = super.onKeyDown(keyCode, event);
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * The single place that switches the bottom panel. It first clears the selected state of the
	 * visibility and voice buttons. Each case then shows at most one of the audio, face and
	 * visibility panels or the soft keyboard, and resets the face icon unless the face panel is
	 * the one shown.
	 */
	protected void changeKeyboardState(int keyboardState) {
		this.keyboardState = keyboardState;
		setVisible.setSelected(false);
		takeVoice.setSelected(false);
		switch (this.keyboardState) {
		case KEYBOARD_STATE_HIDE:
		default:
			audioLayout.setVisibility(View.GONE);
			hideSoftKeyboard();
			faceLayout.setVisibility(View.GONE);
			chooseFace.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button1"));
			scrollView.setVisibility(View.GONE);
			break;

		case KEYBOARD_STATE_SHOW:
			audioLayout.setVisibility(View.GONE);
			faceLayout.setVisibility(View.GONE);
			chooseFace.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button1"));
			scrollView.setVisibility(View.GONE);
			showSoftKeyboard();
			break;
		case FACE_STATE_SHOW:
			audioLayout.setVisibility(View.GONE);
			faceLayout.setVisibility(View.VISIBLE);
			hideSoftKeyboard();
			chooseFace.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button7"));
			scrollView.setVisibility(View.GONE);
			break;
		case AUDIO_STATE_SHOW:
			hideSoftKeyboard();
			audioLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			chooseFace.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button1"));
			takeVoice.setSelected(true);
			faceLayout.setVisibility(View.GONE);
			break;
		case VISIBLE_STATE_SHOW:
			audioLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			hideSoftKeyboard();
			chooseFace.setImageResource(resource
					.getDrawableId("mc_forum_tools_bar_button1"));
			setVisible.setSelected(true);
			faceLayout.setVisibility(View.GONE);
			break;
		}
	}

	protected EditText getContentEditText() {
		return contentEdit;
	}

	protected void initLoadingBox() {
		loadingBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_loading_container"));
		progressBar = (MCProgressBar) findViewById(resource
				.getViewId("mc_forum_progress_bar"));
	}

	/**
	 * Both loading helpers post their view changes through mHandler instead of changing the views
	 * directly; hiding does nothing when the box is already gone.
	 */
	protected void showLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingBox.setVisibility(View.VISIBLE);
				progressBar.show();
			}
		});
	}

	protected void hideLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingBox.getVisibility() == View.VISIBLE) {
					loadingBox.setVisibility(View.GONE);
					progressBar.hide();
				}
			}
		});
	}

	/**
	 * Rebuilds the option check boxes from scratch. An option is offered only when the board's
	 * topic or post settings set its flag to 1, and its checked state is restored from
	 * isCheckedSettingModel. settingModelPostInfo must not be null.
	 */
	protected void showCheckBox(SettingModel settingModelPostInfo, int isTopic) {
		setVisibleGroup.removeAllViews();
		visibleList = new ArrayList<CheckBox>();
		SettingModel settingModel;
		if (isTopic == ISTOPIC) {
			settingModel = settingModelPostInfo.getTopicSettingModel();
		} else {
			settingModel = settingModelPostInfo.getPostSettingModel();
		}
		if (settingModel.getIsHidden() == 1) {
			if (isCheckedSettingModel.getIsHidden() == 1) {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_posting_hidden"), ISHIDDEN, true));
			} else {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_posting_hidden"), ISHIDDEN, false));
			}
		}
		if (settingModel.getIsAnonymous() == 1) {
			if (isCheckedSettingModel.getIsAnonymous() == 1) {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_posting_anonymous"), ISANONYMOUS, true));
			} else {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_posting_anonymous"), ISANONYMOUS, false));
			}
		}
		if (settingModel.getIsOnlyAuthor() == 1) {
			if (isCheckedSettingModel.getIsOnlyAuthor() == 1) {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_only_the_author_posts"), ISONLYAUTHOR, true));
			} else {
				visibleList.add(new MCSetVisibleView(this).create(
						resource.getString("mc_forum_only_the_author_posts"), ISONLYAUTHOR, false));
			}
		}
		if (visibleList.size() > 0) {
			for (int i = 0; i < visibleList.size(); i++) {
				setVisibleGroup.addView(visibleList.get(i));
				visibleList.get(i).setOnCheckedChangeListener(
						new TopicOnCheckedChangeListener());
			}
		}
	}

	/**
	 * On any change, walks every check box and syncs isCheckedSettingModel and the box drawable
	 * with its current checked state. A flag is only updated when the box id equals one of the
	 * ISHIDDEN, ISANONYMOUS or ISONLYAUTHOR values.
	 */
	class TopicOnCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			for (int i = 0; i < visibleList.size(); i++) {
				if (visibleList.get(i).isChecked()) {
					switch (visibleList.get(i).getId()) {
					case ISHIDDEN:
						isCheckedSettingModel.setIsHidden(1);
						break;
					case ISANONYMOUS:
						isCheckedSettingModel.setIsAnonymous(1);
						break;
					case ISONLYAUTHOR:
						isCheckedSettingModel.setIsOnlyAuthor(1);
						break;
					}
					visibleList
							.get(i)
							.setButtonDrawable(resource
									.getDrawable("mc_forum_detail_select_h"));
				} else {
					visibleList
							.get(i)
							.setButtonDrawable(resource
									.getDrawable("mc_forum_detail_select_n"));
					switch (visibleList.get(i).getId()) {
					case ISHIDDEN:
						isCheckedSettingModel.setIsHidden(0);
						break;
					case ISANONYMOUS:
						isCheckedSettingModel.setIsAnonymous(0);
						break;
					case ISONLYAUTHOR:
						isCheckedSettingModel.setIsOnlyAuthor(0);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the image picker reports it has finished, the flag is cleared at once, so the
		// selection is handled only one time.
		if (MCSelectImageHelper.getInstance().isClickFinish()) {
			MCSelectImageHelper.getInstance().setClickFinish(false);
			Map<String, UploadPictureModel> selectedImageMap = new LinkedHashMap<String, UploadPictureModel>();
			String currentActivityName = MCSelectImageHelper.getInstance().getCurrentActivityName();
			
			// Selections come from the publish map or the reply map, depending on which screen
			// opened the picker; any other name adds nothing. Paths already in picMap are skipped,
			// so going back to the picker does not insert a picture twice.
			if ("publish".equals(currentActivityName)){
				Map<String, UploadPictureModel> PublishMap = MCSelectImageHelper.
						getInstance().getSelectedPublishPicMap();
				for(String key1 : PublishMap.keySet()){
					boolean isExist = false;
					for(String key2 : picMap.keySet()){
						if(key1.equals(key2)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						selectedImageMap.put(key1, PublishMap.get(key1));
					}
				}
				
				
			} else if ("reply".equals(currentActivityName)){
				Map<String, UploadPictureModel> ReplyMap = MCSelectImageHelper.
						getInstance().getSelectedReplyPicMap();
				for(String key1 : ReplyMap.keySet()){
					boolean isExist = false;
					for(String key2 : picMap.keySet()){
						if(key1.equals(key2)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						selectedImageMap.put(key1, ReplyMap.get(key1));
					}
				}
			}
			// Each new picture goes through updateUIAfterUpload(model), which adds it to picMap
			// and inserts it into the text in selection order.
			for (String key : selectedImageMap.keySet()) {
				UploadPictureModel model = selectedImageMap.get(key);
				updateUIAfterUpload(model);
				 
			}
			selectedImageMap.clear();
		}
	}
}
