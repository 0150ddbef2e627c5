/*
 * Completes a user profile after third-party sign-in and submits it as a registration. initData
 * unpacks the incoming UserInfoModel, initViews pre-fills the email, nickname, gender highlight
 * and avatar from it, and initWidgetActions wires email suggestions, gender selection, photo
 * picking and the save button. Saving copies the edited fields back into the same model and runs
 * UpdateAsyncTask, which uploads any newly picked avatar, registers the user and refreshes cached
 * forum settings before finishing with a result. The picked photo path reaches the task through
 * the shared iconLocalPath field, set by updateUIAfterUpload.
 */
package com.brasanix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.activity.constant.EmailResourceConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage.BitmapImageCallback;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class AuthorizationSuccActivity extends BasePhotoActivity implements MCConstant, UserConstant {

    private ImageView headerImg;
    private LinearLayout maleBox;
    private LinearLayout femaleBox;
    private LinearLayout secrecyBox;
    private Button maleRadio;
    private Button femaleRadio;
    private Button secrecyRadio;
    private EditText userEmailText;
    private EditText nickNameEdit;
    private Button saveInfoSubmitBtn;
    private Button takePhotoBtn;
    private Button localPhotoBtn;
    private RelativeLayout regEmailBox;
    private ListView regEmailList;
	/**
	 * Nickname bounds passed to StringUtil on save; a nickname outside them blocks submission with
	 * a length warning.
	 */
	private int nickNameMaxLen = 20;
    private int nickNameMinLen = 3;
    private String userEmail;
    private String userBaseUrl;
	/**
	 * Gender code shared by the view setup and the three click handlers: 0 is secrecy, 1 is male,
	 * 2 is female; any other incoming value is drawn as female.
	 */
	private int userGender;
	private String nickName;
	private String openId;
	private String autoToken;
	private long platformId;
	private Intent intent;
	private UserInfoModel userInfoModel;
	private UpdateAsyncTask updateAsyncTask;
	private RegLoginListAdapter regLoginListAdapter;
	/**
	 * Server-side icon path; it is appended to userBaseUrl to build the avatar URL in
	 * showUserIcon.
	 */
	private String userIcon;
	/**
	 * Stays null until a photo is picked; once set it replaces userIcon on save and triggers the
	 * upload step in UpdateAsyncTask.
	 */
	private String iconLocalPath;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
    protected void initData() {
        super.initData();
        // uploadType and action are inherited fields read by the base photo activity.
        uploadType = 1;
        action = 1;
        intent = getIntent();
        // Every later field read depends on this extra; the model object itself is also reused and
        // mutated on save.
        userInfoModel = (UserInfoModel)intent.getSerializableExtra("userInfoModel");
        userEmail = userInfoModel.getEmail();
		userBaseUrl = userInfoModel.getBaseUrl();
		userIcon = userInfoModel.getIcon();
		userGender = userInfoModel.getGender();
		nickName = userInfoModel.getNickname();
		openId = userInfoModel.getOpenId();
		autoToken = userInfoModel.getAutoToken();
		platformId = userInfoModel.getPlatformId();
		// Starts with an empty suggestion list; notifyData fills it as the user types.
		regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(), resource);
    }


	@Override
    protected void initViews() {
		// The layout must be set before super.initViews and the findViewById calls below, which
		// look up views in it.
		setContentView(resource.getLayoutId("mc_forum_authorization_succ_activity"));
        super.initViews();
        saveInfoSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));
        takePhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_take_photo_btn"));
        localPhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_local_photo_btn"));
        userEmailText = (EditText) findViewById(resource.getViewId("mc_forum_user_input_user_email_edit"));
        nickNameEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_input_username_btn"));
        maleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_male_btn"));
        femaleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_female_btn"));
        secrecyRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_secrecy_btn"));
        maleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_male_box"));
        femaleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_female_box"));
        secrecyBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_secrecy_box"));
        headerImg = (ImageView) findViewById(resource.getViewId("mc_forum_head_img"));
        regEmailBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_register_email_box"));
        regEmailList = (ListView) findViewById(resource.getViewId("mc_forum_user_register_email_list"));
        regEmailList.setAdapter(regLoginListAdapter);
        /** 设置邮箱*/
        if (!StringUtil.isEmpty(userEmail)) {
            userEmailText.setText(userEmail);
            Editable ea = userEmailText.getText();
            // Puts the cursor at the end of the pre-filled text rather than at the start.
            Selection.setSelection(ea, userEmailText.length());
        }
        /** 设置昵称*/
        if (!StringUtil.isEmpty(nickName)) {
            nickNameEdit.setText(nickName);
            Editable ea = nickNameEdit.getText();
            Selection.setSelection(ea, nickNameEdit.length());
        }
        /** 设置性别*/
        if (userGender == 0) {
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        } else if (userGender == 1) {
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        } else {
            femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_h")));
            maleRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                    resource.getDrawableId("mc_forum_personal_set_icon3_n")));
        }
        showUserIcon();
    }


	@Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        /** 输入邮箱过滤列表*/
        userEmailText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable strEdit = userEmailText.getText();
                int strLen = strEdit.length();

                // Any non-empty input shows the suggestion box and refilters it; clearing the
                // field hides it.
                if (strLen > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(strEdit.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        regEmailList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the TextWatcher above, which makes the box visible again, so
                // hiding it must come after this call.
                userEmailText.setText((CharSequence) regLoginListAdapter.getEmailSections().get(position));
                Editable ea = userEmailText.getText();
                Selection.setSelection(ea, userEmailText.length());
                regEmailBox.setVisibility(View.GONE);
            }

        });
        saveInfoSubmitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed before validation, so leading or trailing spaces do not
                // count toward the nickname length.
                nickName = nickNameEdit.getText().toString().trim();
                userEmail = userEmailText.getText().toString().trim();
                
                if (!StringUtil.checkNickNameMinLen(nickName, nickNameMinLen)
                        || !StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)) {
                    warnMessageById("mc_forum_user_nickname_length_error");
	                return;
                }
                if (iconLocalPath != null) {
                	userIcon = iconLocalPath;
                }
                userInfoModel.setIcon(userIcon);
                userInfoModel.setNickname(nickName);
                userInfoModel.setGender(userGender);
                userInfoModel.setEmail(userEmail);
                userInfoModel.setSignature("");
				userInfoModel.setOpenId(openId);
                userInfoModel.setAutoToken(autoToken);
                userInfoModel.setPlatformId(platformId);
                // A previous unfinished submission is cancelled so only the latest model is sent.
                if (updateAsyncTask !=null) updateAsyncTask.cancel(true);
				updateAsyncTask = new UpdateAsyncTask();
				// The same userInfoModel instance is passed as params[0] to doInBackground.
				updateAsyncTask.execute(userInfoModel);
            }

        });
        takePhotoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraPhotoListener();
            }

        });
        
        localPhotoBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                localPhotoListener();
            }
        });
        
        maleBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                userGender = 1;
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        femaleBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                userGender = 2;
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }

        });
        secrecyBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                userGender = 0;
                secrecyRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_h")));
                maleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
                femaleRadio.setBackgroundDrawable(getResources().getDrawable(
                        resource.getDrawableId("mc_forum_personal_set_icon3_n")));
            }
        });
        
        nickNameEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false lets the key event continue to
                // the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

	/**
	 * Loads the current avatar only when the stored picture-mode flag is on; otherwise the header
	 * image keeps its layout default.
	 */
	private void showUserIcon() {
        if(SharedPreferencesDB.getInstance(this).getPicModeFlag()){
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(userBaseUrl + userIcon,
                "brasanixSmallPreview"), new BitmapImageCallback() {
            @Override
            public void onImageLoaded(final Bitmap image, String imageUrl) {
                // The callback is handed to mHandler so the view update runs through the
                // activity's handler.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // If the activity is already finishing, the bitmap is recycled instead of
                        // being attached to a view that will not be shown.
                        if (!isFinishing()) {
                            if (image != null && !image.isRecycled()) {
                                headerImg.setBackgroundDrawable(new BitmapDrawable(image));
                            }
                        } else {
                            if (image != null && !image.isRecycled()) {
                                image.recycle();
                            }
                        }
                    }
                });
            }
        });
    }
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to back() and consumed, so the default key handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void notifyData(String condition) {
	    // The empty list is replaced right away by the result of convertEmail for the typed text.
	    ArrayList<String> emailSections = new ArrayList<String>();
	    emailSections = EmailResourceConstant.getResourceConstant().convertEmail(condition);
	    regLoginListAdapter.setEmailSections(emailSections);
	    regLoginListAdapter.notifyDataSetChanged();
	    // Both notifications are sent so the list view redraws from the new suggestions.
	    regLoginListAdapter.notifyDataSetInvalidated();
    }

	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, UserInfoModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog opened here is closed in onPostExecute.
			showProgressDialog("mc_forum_warn_register", this);
		}

		@Override
		protected UserInfoModel doInBackground(UserInfoModel... params) {
			// Stays null on every failure path, which makes onPostExecute show the generic
			// registration failure.
			UserInfoModel resultModel = null;
			UserService userService = new UserServiceImpl(AuthorizationSuccActivity.this);
			UserInfoModel userInfo = params[0];
			if (userInfo != null) {
				try {
					if (!StringUtil.isEmpty(iconLocalPath)) {
						// Keeps the file name with its leading slash, e.g. "/sdcard/pics/a.jpg"
						// gives "/a.jpg", which is then appended to the directory returned by
						// compressBitmap.
						String pic = iconLocalPath.substring(
								iconLocalPath.lastIndexOf("/"),
								iconLocalPath.length());
						String uploadPath = ImageUtil.compressBitmap(iconLocalPath, 800,
								AuthorizationSuccActivity.this);

						 // The field now holds the compressed file path, so a later resubmission
						 // starts from that file.
						 iconLocalPath = uploadPath + pic;
						 final UploadPictureModel model = userService.uploadIcon(
						 iconLocalPath.replace(" ", ""), userId);

						 // A non-empty error code aborts the registration; the message is posted
						 // to the handler, and the null return also triggers the generic failure
						 // message afterwards.
						 if(model != null && !StringUtil.isEmpty(model.getErrorCode())){
						     mHandler.post(new Runnable() {
	                             @Override
	                             public void run() {
	                                 warnMessageByStr(model.getErrorCode());
	                             }
	                         });
							return resultModel;
						 }
						// The model now carries the server's picture path in place of the local
						// file path set on save.
						userInfo.setIcon(model.getPicPath());
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							warnMessageByStr(resource.getString("mc_forum_uplode_imgae_fail"));
						}
					});
					return resultModel;
				}
				 // Registration runs even when no new photo was picked, using the icon already in
				 // the model.
				 resultModel = userService.saveWebRegisteUser(userInfo.getNickname(), userInfo,
				 platformId);
				 // Forum settings are fetched and cached only after a non-null registration
				 // result.
				 if(resultModel != null) {
				     PostsService postsService = new PostsServiceImpl(AuthorizationSuccActivity.this);
				     settingModel = postsService.getSettingModel("0", false);
				     application.getForumCacheData().setSettingModel(settingModel);
				 }
			}
			return resultModel;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			if (result != null) {
				// A result can be non-null and still carry a server error code, which is shown
				// instead of the success path.
				if (!StringUtil.isEmpty(result.getErrorCode())) {
					warnMessageByStr(result.getErrorCode());
				}else{
					warnMessageById("mc_forum_user_register_succ");
					// Result code 1 tells the calling activity that registration succeeded; the
					// nickname is read again from the edit field for storage.
					setResult(1);
					sharedPreferencesDB.setNickName(nickNameEdit.getText().toString());
					back();
				}	
			} else {
				warnMessageById("mc_forum_user_register_fail");
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a running submission so it does not continue after the activity is gone.
		if (updateAsyncTask != null) {
			updateAsyncTask.cancel(true);
		}
	}

	@Override
	protected void updateUIAfterUpload(UploadPictureModel uploadPictureModel) {
		iconLocalPath = uploadPictureModel.getChangePath();
		final Bitmap bitmap = ImageUtil.getBitmapFromMedia(this,
				uploadPictureModel.getChangePath(), 0.8f, 40);
		if (bitmap != null && !bitmap.isRecycled()) {
			headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
}
