/*
 * Logs a forum user in, either with an email and password or through an open platform account, and
 * can then open a follow-up activity that the caller named in the intent. initData reads the
 * target class and its extras, loads the current and saved users, and builds the platform adapter;
 * initViews and initWidgetActions read the fields it sets, so it has to run first. The password
 * field never shows a stored password: it shows one of two placeholder strings, and the submit
 * handler swaps the placeholder for the stored value before starting LoginAsyncTask. Platform
 * login goes through PlatformLoginActivity (request code 1), then PlatformUserInfoModelAsyncTask,
 * and, for a new account, AuthorizationSuccActivity (request code 2).
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.PlatformLoginAdapter;
import com.brasanix.base.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.EmailResourceConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.constant.PlatFormResourceConstant;
import com.brasanix.base.activity.delegate.LoginReturnDelegate;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.activity.helper.LoginHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseFragmentActivity implements MCConstant,
		RegLoginFinishDelegate, UserConstant {

	private String TAG = "LoginActivity";

	private Button backBtn;
	private Button regSubmitBtn;
	private EditText loginEmailEdit;
	private EditText loginPwdEdit;
	private Button loginSubmitBtn;
	private GridView gridView;
	private RegLoginListAdapter regLoginListAdapter;
	private List<UserInfoModel> userInfoModels;
	private Class<?> goToActivityClass;
	private HashMap<String, Serializable> goParam;
	/**
	 * Emails longer than this are rejected in the submit handler with a warning, and no login task
	 * is started.
	 */
	private int emailMaxLen = 64;
	// placeholder texts shown in the password field instead of a stored password
	private String defaultPwd = "$%^ &*(";
	/**
	 * defaultPwd stands for pwd, the current user's stored password; changeDefaultPwd stands for
	 * changedPwd, the password of a saved user whose email was typed in full.
	 */
	private String changeDefaultPwd = "(*& ^%$";
	private UserInfoModel userInfoModel;
	private String pwd;
	private String changedPwd;

	private RelativeLayout regLoginBox;
	private RelativeLayout loginBox;
	private RelativeLayout loginEmailBox;
	/**
	 * Set when Enter in the email field moves focus to the password field, so the next Enter the
	 * password field sees does not hide the keyboard; that listener then clears it.
	 */
	private boolean isKeyEnterFromEmail = false;
	private MentionFriendService friendService;
	private PostsService postsService;
	private LoginAsyncTask loginAsyncTask;
	private PlatformUserInfoModelAsyncTask platformUserInfoModelAsyncTask;
	private PlatformLoginAdapter platformLoginAdapter;
	/**
	 * True only when the platform list is non-empty; platformLoginAdapter stays null otherwise, so
	 * every use of the adapter is guarded by this flag.
	 */
	private boolean platshowFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		if (intent != null) {
			// The "tag" extra is the activity to open after a successful login, and "goParam"
			// holds the extras to pass to it; either may be absent.
			goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent
					.getSerializableExtra("goParam");
		}
		// Registering as the delegate lets these screens call activityFinish to close this screen
		// when they complete a login.
		PlatformLoginActivity.setLoginDelegate(this);
		RegActivity.setLoginDelegate(this);
		// Starts with no emails; notifyData and getUsersByLimit later replace its list.
		regLoginListAdapter = new RegLoginListAdapter(this,
				new ArrayList<String>(), resource);
		UserService userService = new UserServiceImpl(LoginActivity.this);
		userInfoModel = userService.getCurrUser();
		userInfoModels = userService.getAllUsers();
		if (!PlatFormResourceConstant.getMCResourceConstant(this)
				.getPlatformInfos().isEmpty()) {
			platshowFlag = true;
			platformLoginAdapter = new PlatformLoginAdapter(LoginActivity.this,
					PlatFormResourceConstant.getMCResourceConstant(this)
							.getPlatformInfos(), platLoginListener);
		}
		friendService = new MentionFriendServiceImpl(LoginActivity.this);
		application = ForumApplication.getInstance();
		postsService = new PostsServiceImpl(this);
		
	}

	@Override
	protected void initViews() {
		setContentView(resource
				.getLayoutId("mc_forum_user_login_activity"));

		backBtn = (Button) findViewById(resource
				.getViewId("mc_forum_back_btn"));
		loginSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_user_login_submit_btn"));
		regSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_user_reg_submit_btn"));
		loginEmailEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_login_email_edit"));
		gridView = (GridView) findViewById(resource
				.getViewId("mc_forum_platform_grid"));
		
		if (userInfoModel != null) {
			if (userInfoModel.getEmail() != null
					&& !userInfoModel.getEmail().equals(""))
				loginEmailEdit.setText(userInfoModel.getEmail());
		}

		loginPwdEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_login_password_edit"));
		// The real password is kept in pwd, while the field shows only the placeholder.
		if (userInfoModel != null) {
			if (userInfoModel.getPwd() != null
					&& !userInfoModel.getPwd().equals("")) {
				loginPwdEdit.setText(defaultPwd);
				pwd = userInfoModel.getPwd();
			}
		}

		regLoginBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_login_register_login_box"));
		loginBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_login_box"));
		loginEmailBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_login_email_box"));
		// The platform grid, its box and the warning text are shown only when platforms exist and
		// the stored forum type differs, ignoring case, from the one literal compared here;
		// otherwise all three are hidden.
		if (platshowFlag && !SharedPreferencesDB.getInstance(getApplicationContext()).getForumType().equalsIgnoreCase("phpwind")) {
		  gridView.setVisibility(View.VISIBLE);
		  findViewById(resource.getViewId("mc_forum_open_platform_login_box")).setVisibility(View.VISIBLE);
		  findViewById(resource.getViewId("mc_forum_user_warn_text")).setVisibility(View.VISIBLE);
		} else {
		  gridView.setVisibility(View.GONE);
		  findViewById(resource.getViewId("mc_forum_open_platform_login_box")).setVisibility(View.GONE);
		  findViewById(resource.getViewId("mc_forum_user_warn_text")).setVisibility(View.GONE);
		}
		
		// The register button is hidden only when settings are loaded and registration is 0; with
		// no settings it stays visible.
		if(settingModel != null && settingModel.getAllowRegister() == 0 ){
			regSubmitBtn.setVisibility(View.GONE);
		} else {
			regSubmitBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initWidgetActions() {
		// The adapter is set only when platforms exist, because platformLoginAdapter is null
		// otherwise.
		if (platshowFlag) {
			gridView.setAdapter(platformLoginAdapter);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = loginEmailEdit.getText().toString();
				if (email.length() > emailMaxLen) {
					warnMessageById("mc_forum_user_email_length_error_warn");
					return;
				}

				String password = loginPwdEdit.getText().toString();
				// Example: if the field still shows defaultPwd, the stored pwd is sent; if it
				// shows changeDefaultPwd, changedPwd is sent; any other text is sent as typed.
				if (password.equals(defaultPwd)) {
					password = pwd;
				} else if (password.equals(changeDefaultPwd)) {
					password = changedPwd;
				}

				// A login still running is cancelled so that only the newest attempt reaches
				// onPostExecute; a cancelled AsyncTask calls onCancelled instead.
				if (loginAsyncTask != null) {
					loginAsyncTask.cancel(true);
				}
				loginAsyncTask = new LoginAsyncTask();
				loginAsyncTask.execute(email, password);
			}
		});

		loginPwdEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String loginPwd = loginPwdEdit.getText().toString();
				// Clicking clears a placeholder so a new password can be typed, and it hides the
				// email suggestions; text the user typed is left alone.
				if (loginPwd.equals(changeDefaultPwd)
						|| loginPwd.equals(defaultPwd)) {
					loginPwdEdit.setText("");
					loginEmailBox.setVisibility(View.GONE);
				}
			}
		});

		loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Does the same clearing on focus gain, which also covers reaching the field from
				// the keyboard.
				if (hasFocus) {
					String loginPwd = loginPwdEdit.getText().toString();
					if (loginPwd.equals(changeDefaultPwd)
							|| loginPwd.equals(defaultPwd)) {
						loginPwdEdit.setText("");
						loginEmailBox.setVisibility(View.GONE);
					}
				}
			}
		});

		loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is KeyEvent.KEYCODE_ENTER. Returning false lets the field handle the key
				// normally as well.
				if (keyCode == 66) {
					if (!isKeyEnterFromEmail) {
						hideSoftKeyboard();
					}
					isKeyEnterFromEmail = false;
				}
				return false;
			}
		});

		regSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration opens only when registration is 1. An empty register URL opens the
				// built-in RegActivity; otherwise the URL is loaded in WebViewActivity under
				// "webViewUrl". Other values, or no settings, do nothing.
				if(settingModel != null){
					if(settingModel.getAllowRegister() == 1){
						if (StringUtil.isEmpty(settingModel.getRegisterUrl())) {
							startActivity(new Intent(LoginActivity.this,
									RegActivity.class));
						} else {
							Intent intent = new Intent(LoginActivity.this,
									WebViewActivity.class);
							intent.putExtra("webViewUrl",
									settingModel.getRegisterUrl());
							startActivity(intent);
						}

					}
				} 
			}
		});

		loginEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String loginEmail = loginEmailEdit.getText().toString();
				int len = loginEmail.length();
				// Non-empty text fills the suggestions with completions from convertEmail;
				// clearing the field switches back to the saved users' emails.
				if (len > 0) {
					notifyData(loginEmail);
				}else if (len == 0) {
					getUsersByLimit();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every edit, so the stored password is picked up only once the text
				// equals a saved email exactly.
				if (loginEmailEdit.getText().toString().length() > 0) {
					getPwdByEmail(loginEmailEdit.getText().toString());
				}
			}
		});

		loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the email field moves focus to the password field and marks the move
				// for the password key listener.
				if (keyCode == 66) {
					loginPwdEdit.requestFocus();
					isKeyEnterFromEmail = true;
				}
				return false;
			}
		});

		regLoginBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginEmailBox.setVisibility(View.GONE);
			}
		});
	}

	private void showLoginEmailBox(String loginEmail) {
		// Text that is not yet a valid email gets completions. A valid email, or empty text, shows
		// the saved users' emails instead.
		if (!StringUtil.isEmail(loginEmail) && loginEmail.length() != 0) {
			notifyData(loginEmail);
		} else {
			getUsersByLimit();
		}
	}

	/**
	 * Hands the completions for the typed text to the list adapter and tells it the data changed.
	 */
	private void notifyData(String loginEmail) {
		ArrayList<String> emailSections = new ArrayList<String>();
		emailSections = EmailResourceConstant
				.getResourceConstant().convertEmail(loginEmail);

		regLoginListAdapter.setEmailSections(emailSections);
		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}

	private void getUsersByLimit() {
		// With no saved-user list, the suggestion box is hidden and the adapter keeps its old
		// data. An empty list also hides the box, but that empty list is still given to the
		// adapter.
		if (userInfoModels == null) {
			loginEmailBox.setVisibility(View.GONE);
			return;
		} else {
			ArrayList<String> emailSections = new ArrayList<String>();
			for (UserInfoModel userInfoModel : userInfoModels) {
				String email = userInfoModel.getEmail();
				emailSections.add(email);
			}
			if (emailSections.size() == 0) {
				loginEmailBox.setVisibility(View.GONE);
			}
			regLoginListAdapter.setEmailSections(emailSections);
			regLoginListAdapter.notifyDataSetChanged();
			regLoginListAdapter.notifyDataSetInvalidated();
		}
	}

	private void getPwdByEmail(String loginEmail) {
		if (userInfoModels != null) {
			// Every saved user whose email equals the text sets the placeholder and changedPwd, so
			// with duplicate emails the last one in the list wins.
			for (UserInfoModel userInfoModel : userInfoModels) {
				String email = userInfoModel.getEmail();
				MCLogUtil.d(TAG, "email--->" + email);
				MCLogUtil.d(TAG, "str-->" + loginEmail);
				if (email.equals(loginEmail)) {
					loginPwdEdit.setText(changeDefaultPwd);
					changedPwd = userInfoModel.getPwd();
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = backEventClickListener();
		}
		return !back ? true : super.onKeyDown(keyCode, event);
	}

	private boolean backEventClickListener() {
		boolean allowBack = true;
		// Back first hides the suggestion box if it is open inside the visible login box, and
		// allows leaving only when there was nothing to close.
		if (loginEmailBox.getVisibility() == View.VISIBLE
				&& loginBox.getVisibility() == View.VISIBLE) {
			loginEmailBox.setVisibility(View.GONE);
			allowBack = false;
		}
		return allowBack;
	}

	/**
	 * Copies every goParam entry into the intent as an extra, under the same key, before starting
	 * the target activity.
	 */
	protected void goToTargetActivity() {
		if (goToActivityClass != null) {
			Intent intent = new Intent(this, goToActivityClass);
			if (goParam != null) {
				Set<String> keySet = goParam.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					intent.putExtra(key, goParam.get(key));
				}
			}
			startActivity(intent);
		}
	}

	public Class<?> getGoToActivityClass() {
		return goToActivityClass;
	}

	public void setGoToActivityClass(Class<?> goToActivityClass) {
		this.goToActivityClass = goToActivityClass;
	}

	public HashMap<String, Serializable> getGoParam() {
		return goParam;
	}

	public void setGoParam(HashMap<String, Serializable> goParam) {
		this.goParam = goParam;
	}

	@Override
	public void activityFinish() {
		setResult(200);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending tasks are cancelled so that their onPostExecute does not run against this
		// finished activity.
		if (loginAsyncTask != null) {
			if (loginAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				loginAsyncTask.cancel(true);
			}
		}

		if (platformUserInfoModelAsyncTask != null) {
			platformUserInfoModelAsyncTask.cancel(true);
		}
	}

	/**
	 * Takes the email and the password, in that order, and returns the server's user model, or
	 * null.
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_forum_warn_login",LoginAsyncTask.this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {

			UserService userService = new UserServiceImpl(LoginActivity.this);
			UserInfoModel result ;
			// Only when both are null is no request made; the null result then makes onPostExecute
			// do nothing beyond hiding the dialog.
			if(params[0] == null && params[1] == null){
				result = null;
			}else{
				result = userService.loginUser(params[0], params[1], "login");
				// An empty error code means success. Still in the background, the mentionable
				// friends are fetched and the settings are reloaded and cached in the application,
				// so later screens see the settings for the logged-in user.
				if (result != null && StringUtil.isEmpty(result.getErrorCode())) {
					friendService.getFroumMentionFriend(result.getUserId());
					settingModel = postsService
							.getSettingModel("0",false);
					application.getForumCacheData().setSettingModel(settingModel);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			super.onPostExecute(result);
			// A result with an error code shows that code as a warning and keeps the screen open.
			if (result != null) {
				if (result.getErrorCode() != null
						&& !"".equals(result.getErrorCode())) {
					warnMessageByStr(result.getErrorCode());
				} else {
					// The typed email is stored as the nickname.
					sharedPreferencesDB.setNickName(loginEmailEdit.getText()
							.toString());
					MessageControllerHelper.getInstance().onRefreshMessage();
					LocationOSServiceHelper
							.startLocationOSService(LoginActivity.this);
					if (LoginReturnDelegate.getInstance()
							.getOnLoginChannelListener() != null) {
						LoginReturnDelegate.getInstance()
								.getOnLoginChannelListener().changeLogin();
					}
					// Order matters here: the target activity starts, then result 200 is set
					// before finish so the caller receives it, and the LoginHelper listeners
					// refresh before the screen closes.
					if (goToActivityClass != null) {
						goToTargetActivity();
					}
					setResult(200);
					List<LoginHelper.LoginListener> listeners = LoginHelper.getInstance(LoginActivity.this).getList();
					for(LoginHelper.LoginListener listener : listeners){
						listener.refresh();
					}
					finish();
				}
			}
		}
	}

	/**
	 * Opens PlatformLoginActivity for the tapped platform with request code 1, which
	 * onActivityResult handles.
	 */
	private PlatformLoginAdapter.PlatformLoginListener platLoginListener = new PlatformLoginAdapter.PlatformLoginListener() {

		@Override
		public void onPlatformLoginClick(long platformId) {
			Intent intent = new Intent(LoginActivity.this,
					PlatformLoginActivity.class);
			intent.putExtra("platformId", platformId);
			startActivityForResult(intent, 1);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1, result code 1 closes this screen at once. RESULT_OK with data starts the
		// user lookup; platformId defaults to 0 when the extra is absent.
		if (requestCode == 1) {
			if (resultCode == 1) {
				finish();
			} else if (resultCode == RESULT_OK && data != null) {
				// The platform authorized the account: the forum is asked which user it is.
				platformUserInfoModelAsyncTask = new PlatformUserInfoModelAsyncTask();
				platformUserInfoModelAsyncTask.execute(data.getStringExtra("openId"),
						data.getLongExtra("platformId", 0), data.getStringExtra("oauthToken"));
			}
		} else if (requestCode == 2 && resultCode == 1) {
			// The authorized account registered and is logged in.
			finish();
		}
	}
	
	/**
	 * The params must be passed as openId (String), platformId (Long) and oauthToken (String);
	 * doInBackground casts them by position, and execute in onActivityResult boxes the long to
	 * match.
	 */
	class PlatformUserInfoModelAsyncTask extends
	AsyncTask<Object, Void, UserInfoModel> {

	long paltformId = 0;
	String oauthToken;
	String openId;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog("mc_forum_authorization_login",PlatformUserInfoModelAsyncTask.this);
	}

	@Override
	protected UserInfoModel doInBackground(Object... params) {
		openId = (String) params[0];
		paltformId = (Long) params[1];
		oauthToken = (String) params[2];

		UserService userService = new UserServiceImpl(LoginActivity.this);
		MCLogUtil.e("doInBackground", params[0] + "------>" + params[1]);
		UserInfoModel platFormLoginUserInfoModel = userService
				.parseOpenplatformUserInfoModel(openId, paltformId,
						oauthToken);

		return platFormLoginUserInfoModel;
	}

	@Override
	protected void onPostExecute(UserInfoModel userInfoModel) {
		super.onPostExecute(userInfoModel);
		hideProgressDialog();
		if (userInfoModel != null) {
			if (!StringUtil.isEmpty(userInfoModel.getErrorCode())) {
				Toast.makeText(
						LoginActivity.this,
						MCForumErrorUtil.convertErrorCode(LoginActivity.this,
								userInfoModel.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			} else {
				if (userInfoModel.isRegister()) {
					Toast.makeText(
							LoginActivity.this,
							resource.getString("mc_forum_user_authorization_and_register_warn"),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(LoginActivity.this,
							AuthorizationSuccActivity.class);
					intent.putExtra("userInfoModel", userInfoModel);
					startActivityForResult(intent, 2);
				} else {
					finish();
				}
			}
		} else {
			warnMessageByStr(resource
					.getString("mc_forum_user_authorization_fail"));
		}

	}
}

}
