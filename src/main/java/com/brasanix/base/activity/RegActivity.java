/*
 * Registration screen that takes a nickname, password and email, checks them locally, then
 * registers the user on a background task. On success it saves the nickname, calls the static
 * login delegate, opens RegSuccActivity with the target class and parameters it was started with,
 * starts the location service and closes itself. Each change to the email text rebuilds a
 * suggestion list shown in regEmailBox, and a Back press first closes that box. initViews binds
 * the adapter created in initData, so initData has to run first.
 */
package com.brasanix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.base.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.activity.constant.EmailResourceConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RegActivity extends BaseFragmentActivity implements MCConstant {

	private Button backBtn;
	private Button regSubmitBtn;
	private EditText regUserEdit;
	private EditText regPwdEdit;
	private RelativeLayout regBox;
	private RelativeLayout regEmailBox;
	private EditText regEmailEdit;
	private ImageButton regShowPwdBtn;
	private ListView regEmailList;
	private RelativeLayout regLoginBox;
	/**
	 * Tracks which password mode is shown; each press of regShowPwdBtn flips it along with the
	 * icon and input type.
	 */
	private boolean isRegShowPwd = false;
	private RegLoginListAdapter regLoginListAdapter;
	/**
	 * Keeps the latest registration task so that a new submit or onDestroy can cancel it.
	 */
	private RegAsyncTask regAsyncTask;
	/**
	 * Target screen and its extras, read from the "tag" and "goParam" extras; both stay null when
	 * the intent lacks them, and later code checks for null before using them.
	 */
	private Class<?> goToActivityClass;
	private HashMap<String, Serializable> goParam;
	/**
	 * Shared by all instances through the static setter; it has to be set before a registration
	 * succeeds, because onPostExecute calls activityFinish on it directly.
	 */
	private static RegLoginFinishDelegate loginDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent
					.getSerializableExtra("goParam");
		}
		// The adapter starts with an empty list; notifyData fills it as the email is typed.
		regLoginListAdapter = new RegLoginListAdapter(this,
				new ArrayList<String>(), resource);
	}

	@Override
	protected void initViews() {
		setContentView(resource
				.getLayoutId("mc_forum_user_register_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		regSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_user_register_submit_btn"));
		regUserEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_register_email_edit"));
		regPwdEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_register_password_edit"));
		regBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_register_box"));
		regEmailBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_register_email_box"));
		regEmailEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_register_email"));
		regShowPwdBtn = (ImageButton) findViewById(resource
				.getViewId("mc_forum_user_show_password_btn"));
		regEmailList = (ListView) findViewById(resource
				.getViewId("mc_forum_user_register_email_list"));
		regLoginBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_user_login_register_login_box"));
		regEmailList.setAdapter(regLoginListAdapter);
	}

	@Override
	protected void initWidgetActions() {
		regShowPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRegShowPwd) {
					regShowPwdBtn
							.setBackgroundDrawable(getResources().getDrawable(
									resource.getDrawableId("mc_forum_password_visible")));
					isRegShowPwd = true;
					regPwdEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = regPwdEdit.getText();
					// Changing the input type can move the caret, so it is put back after the last
					// character.
					Selection.setSelection(etable, etable.length());
				} else {
					regShowPwdBtn.setBackgroundDrawable(getResources()
							.getDrawable(resource.getDrawableId("mc_forum_password_invisible")));
					isRegShowPwd = false;
					regPwdEdit
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = regPwdEdit.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		regPwdEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the password field closes any open email suggestion list.
				regEmailBox.setVisibility(View.GONE);
			}
		});

		regPwdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; returning false still lets the key reach normal
				// handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard();
				}
				return false;
			}
		});

		regSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = regUserEdit.getText().toString();
				String email = regEmailEdit.getText().toString();
				// The nickname must be 3 to 15 characters inclusive, so "ab" is rejected and "abc"
				// passes. The checks then run in order (password empty, email empty, email
				// format), and only the first failure is reported.
				if (user.length() < 3 || user.length() > 15) {
					warnMessageById("mc_forum_user_nickname_length_error");
					return;
				}

				String password = regPwdEdit.getText().toString();
				if (!StringUtil.isEmpty(password)) {
					if (!StringUtil.isEmpty(email)) {
						if (!StringUtil.isEmail(email)) {
							warnMessageById("mc_forum_user_email_format_error_warn");
						} else {
							// A cancelled AsyncTask skips onPostExecute, so only the newest submit
							// can act on a result.
							if (regAsyncTask != null) {
								regAsyncTask.cancel(true);
							}
							regAsyncTask = new RegAsyncTask();
							// The argument order matches params[0..2] in doInBackground.
							regAsyncTask.execute(user, password, email);
						}
					} else {
						warnMessageById("mc_forum_user_email_not_null");
					}
				} else {
					warnMessageById("mc_forum_user_password_not_null");
				}
			}
		});

		regEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = regEmailEdit.getText();
				InputMethodManager IMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				IMM.showSoftInput(regEmailEdit, 2);
				int length = editable.length();
				// Non-empty text shows the box and rebuilds the suggestions for it; empty text
				// hides the box.
				if (length > 0) {
					regEmailBox.setVisibility(View.VISIBLE);
					notifyData(editable.toString());
				} else {
					regEmailBox.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setText fires onTextChanged, which shows the box again because the text is
				// non-empty, so the box is hidden only after the text is set.
				regEmailEdit.setText((CharSequence) regLoginListAdapter.getEmailSections()
						.get(position));
				Editable regEmail = regEmailEdit.getText();
				Selection.setSelection(regEmail, regEmail.length());
				regEmailBox.setVisibility(View.GONE);
			}
		});

		regLoginBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regEmailBox.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks EmailResourceConstant for suggestions derived from the typed text and swaps them into
	 * the adapter before refreshing the list.
	 */
	private void notifyData(String emailText) {
		ArrayList<String> emailSelections = new ArrayList<String>();
		emailSelections = EmailResourceConstant.getResourceConstant()
				.convertEmail(emailText);
		regLoginListAdapter.setEmailSections(emailSelections);
		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key gets the default handling; only a Back press that closed the
		// suggestion box sets it false.
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = this.backEventClickListener();
		}
		// A back press that closed the box stops here; every other key reaches the default handling
		return (!back) ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false only when both boxes are visible and the suggestion box was just hidden. For
	 * example, with suggestions open, the first Back closes them and the second one goes through.
	 */
	private boolean backEventClickListener() {
		boolean flag = true;
		if (regEmailBox.getVisibility() == View.VISIBLE
				&& regBox.getVisibility() == View.VISIBLE) {
			regEmailBox.setVisibility(View.GONE);
			flag = false;
		}
		return flag;
	}

	/**
	 * Starts the stored target activity with every goParam entry copied in as an extra; does
	 * nothing when no target class is set.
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

	public static RegLoginFinishDelegate getLoginDelegate() {
		return loginDelegate;
	}

	public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
		RegActivity.loginDelegate = loginDelegate;
	}

	/**
	 * Runs registration off the UI thread with user, password and email as its parameters, and
	 * turns the resulting UserInfoModel into a warning or the success flow.
	 */
	class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_forum_warn_register", RegAsyncTask.this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(RegActivity.this);
			UserInfoModel userInfoModel = null;
			// When both user and password are null, no service call is made and the null result
			// makes onPostExecute do nothing beyond closing the dialog.
			if(params[0] == null && params[1] == null){
				userInfoModel = null;
			}else{
				userInfoModel = userService.regUser(params[0], params[1],
						params[2]);
				// After a registration call returns a model, the setting model is fetched and
				// cached on the background thread, before onPostExecute runs.
				if (userInfoModel != null) {
					PostsService postsService = new PostsServiceImpl(
							RegActivity.this);
					settingModel = postsService.getSettingModel("0", false);
					application.getForumCacheData().setSettingModel(settingModel);
				}
			}
			return userInfoModel;
		}

		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			// A null result only closes the dialog. A non-empty error code is shown as the message
			// text, and any other result counts as success.
			if (result != null) {
				if (!StringUtil.isEmpty(result.getErrorCode())) {
					warnMessageByStr(result.getErrorCode());
				} else {
					warnMessageById("mc_forum_user_register_succ");
					// The nickname is read from the field at completion time, not from the
					// submitted parameter.
					sharedPreferencesDB.setNickName(regUserEdit.getText()
							.toString());
					loginDelegate.activityFinish();
					Intent intent = new Intent(RegActivity.this,
							RegSuccActivity.class);
					intent.putExtra("user", regUserEdit.getText().toString());
					// The same "tag" and "goParam" keys are forwarded only when a target exists,
					// so RegSuccActivity can carry on to that target.
					if (goToActivityClass != null) {
						intent.putExtra("tag", goToActivityClass);
						intent.putExtra("goParam", goParam);
					}
					startActivity(intent);
					LocationOSServiceHelper
							.startLocationOSService(RegActivity.this);
					// Finishing after starting the success screen keeps Back from returning to
					// this form.
					finish();
				}
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // A task that has not finished is cancelled so its onPostExecute never runs against a
        // destroyed activity.
        if (regAsyncTask != null && regAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            regAsyncTask.cancel(true);
        }
    }

}
