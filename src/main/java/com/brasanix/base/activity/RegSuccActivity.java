/*
 * After registration, this activity lets the user set a nickname, gender and avatar, then either
 * saves them or skips straight to a destination activity. initData reads the destination class,
 * its extras and the user name from the launching intent. initViews binds the widgets and prefills
 * the nickname, and initWidgetActions wires the buttons. Saving runs UpdateAsyncTask, which
 * uploads the avatar path stored by updateUIAfterUpload before calling updateUser, then forwards
 * through goToTargetActivity and finishes. The gender and iconLocalPath fields are shared by the
 * click handlers, the photo callback and the background task.
 */
package com.brasanix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 注册成功后的Activity
 */
public class RegSuccActivity extends BasePhotoActivity {
	
	private Button saveInfoSubmitBtn;
	private Button cancelSubmitBtn;
	private Button takePhotoBtn;
	private Button localPhotoBtn;
	private Button maleRadio;
	private Button femaleRadio;
	private LinearLayout maleBox;
	private LinearLayout femaleBox;
	private Button secrecyRadio;
	private LinearLayout secrecyBox;
	private TextView nickNameEdit;
	private ImageView headerImg;
	
	/**
	 * Extras copied onto the intent that starts goToActivityClass; may be null, in which case the
	 * intent carries none.
	 */
	private HashMap<String, Serializable> goParam;
	
	/**
	 * Destination read from the "tag" extra; while it is null, leaving this screen starts no other
	 * activity.
	 */
	private Class<?> goToActivityClass;
	private UserService userService;
	private PostsService postsService;
	/**
	 * 上传、修改用户信息Task
	 */
	private UpdateAsyncTask updateAsyncTask;
	private String userName;
	/**
	 * Nickname bounds passed to the StringUtil length checks when the user saves.
	 */
	private int nickNameMaxLen = 20;
	private int nickNameMinLen = 3;
	private long userId;
	/**
	 * 0 is the secrecy default, 1 male, 2 female; set by the three box listeners and sent to the
	 * server unchanged.
	 */
	int gender = 0;
	/**
	 * Stays empty until updateUIAfterUpload stores a picture path; a non-empty value makes the
	 * task compress and upload the image before updating the profile.
	 */
	private String iconLocalPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initData() {
		super.initData();
		
		uploadType = 1;
		action = 1;
		
		Intent intent = getIntent();
		if(intent != null) {
			// Reads the same intent a second time through getIntent(); the cast throws if the
			// extra is not a Class.
			goToActivityClass = (Class<?>) getIntent().getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
			userName = (String) intent.getSerializableExtra("user");
		}
		userService = new UserServiceImpl(this);
		postsService = new PostsServiceImpl(this);
		// Read once here and reused for every avatar upload from this screen.
		userId = userService.getLoginUserId();
	}

	@Override
	protected void initViews() {
		// The layout is set first so that each findViewById below resolves against it.
		setContentView(resource.getLayoutId("mc_forum_user_register_succ_activity"));
		
		super.initViews();
		
		saveInfoSubmitBtn = (Button)findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));
		cancelSubmitBtn = (Button)findViewById(resource.getViewId("mc_forum_user_see_anywhere_submit_btn"));
		takePhotoBtn = (Button)findViewById(resource.getViewId("mc_forum_user_take_photo_btn"));
		localPhotoBtn = (Button)findViewById(resource.getViewId("mc_forum_user_local_photo_btn"));
		nickNameEdit = (TextView)findViewById(resource.getViewId("mc_forum_user_input_username_btn"));
		headerImg = (ImageView)findViewById(resource.getViewId("mc_forum_head_img"));
		maleRadio = (Button)findViewById(resource.getViewId("mc_forum_gender_male_btn"));
		femaleRadio = (Button)findViewById(resource.getViewId("mc_forum_gender_female_btn"));
		secrecyRadio = (Button)findViewById(resource.getViewId("mc_forum_gender_secrecy_btn"));
		maleBox = (LinearLayout)findViewById(resource.getViewId("mc_forum_gender_male_box"));
		femaleBox = (LinearLayout)findViewById(resource.getViewId("mc_forum_gender_female_box"));
		secrecyBox = (LinearLayout)findViewById(resource.getViewId("mc_forum_gender_secrecy_box"));
		
		// Prefills the nickname with the registration user name passed in the "user" extra.
		nickNameEdit.setText(userName);
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		saveInfoSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = nickNameEdit.getText().toString();
				// Both bounds must pass before anything is sent; otherwise only a warning is shown
				// and no task starts.
				if (StringUtil.checkNickNameMinLen(nickName ,nickNameMinLen)
						&& StringUtil.checkNickNameMaxLen(nickName ,nickNameMaxLen)) {
					UserInfoModel userInfoModel = new UserInfoModel();
					userInfoModel.setNickname(nickName);
					// Starts with the local path or empty; the task replaces it with the server
					// picture path once the upload succeeds.
					if (!StringUtil.isEmpty(iconLocalPath)) {
						userInfoModel.setIcon(iconLocalPath);
					} else {
						userInfoModel.setIcon("");
					}
					userInfoModel.setGender(gender);
					userInfoModel.setSignature("");
					// Cancels an earlier save that may still be running, so only the newest task
					// reports its result.
					if(updateAsyncTask != null) {
						updateAsyncTask.cancel(true);
					}
					updateAsyncTask = new UpdateAsyncTask();
					updateAsyncTask.execute(new UserInfoModel[] {userInfoModel});
				} else {
					warnMessageById("mc_forum_user_nickname_length_error");
				}
			}
		});
		
		cancelSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping forwards to the destination without saving anything, then closes this
				// screen.
				goToTargetActivity();
				finish();
			}
		});
		
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cameraPhotoListener();
			}
		});
		
		localPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localPhotoListener();
			}
		});
		
		maleBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen option gets the _h drawable and the other two get _n, so exactly one
				// option looks selected.
				gender = 1;
				maleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_h")));
				femaleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
				secrecyRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
			}
		});
		
		femaleBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gender = 2;
				femaleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_h")));
				maleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
				secrecyRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
			}
		});
		
		secrecyBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gender = 0;
				secrecyRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_h")));
				maleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
				femaleRadio.setBackgroundDrawable(getResources()
						.getDrawable(resource.getDrawableId("mc_forum_personal_set_icon3_n")));
			}
		});
		
		nickNameEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hides the soft keyboard on Enter; returning false lets the view still handle the
				// key normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no dialog or
		// navigation runs against the destroyed activity.
		if(updateAsyncTask != null && updateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateAsyncTask.cancel(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without starting the destination activity, unlike the skip
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Copies every goParam entry onto the intent as an extra, keeping the same key.
	 */
	private void goToTargetActivity() {
		if(goToActivityClass != null) {
			Intent intent = new Intent(this, goToActivityClass);
			if(goParam != null) {
				Set<String> keySet = goParam.keySet();
				Iterator<String> iterator = keySet.iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					intent.putExtra(key, goParam.get(key));
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * 上传、修改用户信息异步任务
	 */
	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, BaseModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog("mc_forum_warn_update", this);
		}
		@Override
		protected BaseModel doInBackground(UserInfoModel... params) {
			BaseModel result = null;
			if (params[0] != null) {
				final UserInfoModel userInfoModel = params[0];
				try {
					if (!StringUtil.isEmpty(iconLocalPath)) {
						// picName keeps the leading slash; for example, "/sdcard/a/b.jpg" gives
						// "/b.jpg", which is appended to the directory returned by compressBitmap.
						// A path without "/" makes substring throw, and the catch below handles
						// it.
						String picName = iconLocalPath.substring(iconLocalPath.lastIndexOf("/"), iconLocalPath.length());
						String imagePath = ImageUtil.compressBitmap(iconLocalPath, 800, RegSuccActivity.this);
						// The field is overwritten with the compressed file path, so a later save
						// uploads the compressed copy again.
						iconLocalPath = imagePath + picName;
						final UploadPictureModel model = userService.uploadIcon(iconLocalPath.replace(" ", ""), userId);
						// A server error code stops the task before updateUser runs, and that code
						// is shown as the message.
						if (model != null && !StringUtil.isEmpty(model.getErrorCode())) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									warnMessageByStr(model.getErrorCode());
								}
							});
							return result;
						} else {
							userInfoModel.setIcon(model.getPicPath());
						}
					}
				} catch (Exception e) {
					// Any failure while compressing or uploading is reported as an image upload
					// failure, and the profile is left unchanged.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							warnMessageByStr(resource.getString("mc_forum_uplode_imgae_fail"));
						}
					});
					return result;
				}
				// Runs only when there is no avatar or its upload succeeded, using the server path
				// set above or the empty icon.
				result = userService.updateUser(userInfoModel.getNickname(), userInfoModel.getIcon(),
						userInfoModel.getGender(), "info");
			}		
			return result;
		}
		
		@Override
		protected void onPostExecute(BaseModel result) {
			// The dialog is hidden first, whatever the outcome.
			hideProgressDialog();
			if (result != null) {
				if (!StringUtil.isEmpty(result.getErrorCode())) {
					warnMessageByStr(result.getErrorCode());
				}
				// An rs of 1 counts as success even if an error code was also shown just above;
				// only then does the screen forward and close.
				if (result.getRs() == 1) {
					warnMessageById("mc_forum_user_update_succ");
					goToTargetActivity();
					RegSuccActivity.this.finish();
				}
			}
		}
	}

	@Override
	protected void updateUIAfterUpload(UploadPictureModel picModel) {
		// The stored path is what the next save compresses and uploads; the preview is set only
		// when the decoded bitmap is usable.
		iconLocalPath = picModel.getChangePath();
		Bitmap bitmap = getPreviewBitmap(picModel.getChangePath());
		if (bitmap != null && !bitmap.isRecycled()) {
		    headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
}
