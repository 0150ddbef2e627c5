/*
 * Abstract base for forum fragments: onCreateView sets up shared services (application, resource
 * lookup, preferences, UI handler, image loader), then calls initData, the subclass's initViews
 * and initWidgetActions in that order, and returns the view from initViews. Subclasses also get a
 * progress dialog whose back key cancels an attached AsyncTask, toast helpers, soft-keyboard
 * helpers and back-key routing through onKeyDown. The protected fields are shared state that
 * subclasses read, and they are set only once onCreateView has run. A subclass that overrides
 * initData without calling super skips the settings and argument reading.
 */
package com.brasanix.base.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.ImageCache;
import com.brasanix.base.activity.utils.MCBitmapImageCache;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

public abstract class BaseFragment extends Fragment {

	protected Activity activity;

	protected ForumApplication application;

	protected MCResource mcResource;

	protected String appKey;

	protected ModuleModel moduleModel;

	protected Bundle args;

	protected SharedPreferencesDB sharedPreferencesDB;

	protected SettingModel settingModel;

	protected Handler mHandler;

	protected View view;

	protected AsyncTaskLoaderImage asyncTaskLoaderImage;

	private InputMethodManager imm;

	protected ProgressDialog myDialog;

	/**
	 * Default page size offered to subclasses; nothing in this class reads it.
	 */
	protected int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity() is null until the fragment is attached, so every step below assumes
		// onCreateView runs while attached.
		this.activity = getActivity();
		this.application = (ForumApplication) activity.getApplication();
		appKey = new ForumServiceImpl().getForumKey(activity);
		this.mcResource = MCResource.getInstance(getActivity()
				.getApplicationContext());
		this.sharedPreferencesDB = SharedPreferencesDB.getInstance(getActivity()
				.getApplicationContext());
		mHandler = new Handler();

		ImageCache.setImageCacheDir(MCConstant.LOCAL_POSITION_DIR);
		MCBitmapImageCache.setImageCacheDir(MCConstant.LOCAL_POSITION_DIR);
		asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(getActivity()
				.getApplicationContext());
		// initData runs before initViews so subclass views can use settingModel and moduleModel;
		// imm is fetched only after initViews, so the keyboard helpers fail if called during
		// initViews.
		initData();
		view = initViews(inflater, container, savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);

		initWidgetActions();
		return view;
	}

	protected abstract View initViews(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initWidgetActions();

	/**
	 * 显示进度条，一般用在耗时操作，如网络请求、文件读写等
	 * 
	 * @param strId
	 *            资源名
	 */
	protected void showProgressDialog(String strId,
			final AsyncTask asyncTaskLoaderImage) {
		// Each call builds a new dialog and overwrites myDialog, so hideProgressDialog and back
		// only reach the most recent one.
		myDialog = new ProgressDialog(getActivity());
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle(mcResource.getString("mc_forum_dialog_tip"));
		myDialog.setMessage(mcResource.getString(strId));
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back hides the dialog and cancels the given task unless it has already finished;
				// a null task only hides the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if (asyncTaskLoaderImage != null
							&& asyncTaskLoaderImage.getStatus() != AsyncTask.Status.FINISHED) {
						asyncTaskLoaderImage.cancel(true);
					}
				}
				// Returning true consumes every key while the dialog shows, so no other key
				// reaches the activity.
				return true;
			}
		});
		myDialog.show();
	}

	/**
	 * 隐藏进度条，一般是在耗时操作后调用，如网络请求、文件读写等
	 */
	protected void hideProgressDialog() {
		// The null check covers calls made before any dialog was created.
		if (myDialog != null) {
			myDialog.cancel();
		}
	}

	protected void back() {
		// A back press first closes a showing dialog; only when none is showing does it finish the
		// whole host activity.
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			activity.finish();
		}
	}

	protected void getActivityArguments() {
		// With no arguments bundle, args and moduleModel both stay null.
		args = getArguments();
		if (args != null) {
			moduleModel = (ModuleModel) args.getSerializable("moduleModel");
		}
	}
	
	/**
	 * 初始化数据，读取设置并通过getActivityArguments方法获取传入参数
	 */
	protected void initData() {
		settingModel = application.getForumCacheData().getSettingModel(
				activity.getApplicationContext());
		getActivityArguments();
	}

	protected void warnMessageById(String warnMessId) {
		// The argument is a resource name resolved through mcResource; the null check skips the
		// toast before onCreateView has set activity.
		if (activity != null) {
			Toast.makeText(activity, mcResource.getStringId(warnMessId),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void warnMessageByStr(String message) {
		if (activity != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 供子类进行强制刷新数据
	 */
	public void loadDataByNet() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 隐藏软件盘
	 */
	public void hideSoftKeyboard() {
		// Does nothing when no view has focus; needs the fragment to be attached.
		if (getActivity().getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软件盘
	 */
	public void showSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null)
			imm.showSoftInput(getActivity().getCurrentFocus(), 1);
	}

	/**
	 * 带View对象的显示软件盘
	 *
	 * @param view
	 */
	public void showSoftKeyboard(View view) {
		// Requesting focus first makes the given view the keyboard's target.
		view.requestFocus();
		imm.showSoftInput(view, 1);
	}

	public void clearNotification() {
		NotificationManager nm = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the notification posted with this id; other notifications stay.
		nm.cancel(5);
	}

	
	/**
	 * Fragment has no onKeyDown of its own, so this runs only when the host activity forwards key
	 * events; it returns true for back (consumed) and false for any other key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			result = false;
		}
		return result;
	}

}
