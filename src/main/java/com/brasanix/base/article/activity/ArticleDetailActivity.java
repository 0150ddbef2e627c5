/*
 * Shows one article page by page in a pull-to-refresh list and lets the user share it, comment on
 * it or open its comment list. It also updates the audio play state from media-service broadcasts.
 * ArticleInfoTask fetches the article for aid and the current page, and its result in articleModel
 * drives the adapter, the comment bar, the allowComment extra and the shared content. Every reload
 * goes through getArticleTask, which cancels a running fetch first. The receiver is registered in
 * onStart and unregistered in onStop, and onStop also starts MediaService with this activity's tag
 * and status 6.
 */
package com.brasanix.base.article.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.asyncTaskLoader.ArticleCommentTask;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.article.activity.adapter.ArticleDetailAdapter;
import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.ArticleService;
import com.brasanix.forum.android.service.impl.ArticleServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class ArticleDetailActivity extends BaseFragmentActivity{
	private Button shareBtn;
	private Button backBtn;
	/**
	 * Page now shown. The adapter's page buttons move it by one, and it is handed back to the
	 * adapter after each load.
	 */
	private long page = 1;
	private PullToRefreshListView pullToRefreshListView;
	private ArticleDetailAdapter adapter;
	private long aid;
	/**
	 * Last loaded article. It is null until the first load ends, or after a load returns null;
	 * while it is null, share does nothing and the send check lets comments through.
	 */
	private ArticleModel articleModel;
	private ArticleService articleService;
	private ArticleInfoTask articleInfoTask;
	private EditText commentEText;
	private Button sendCommentBtn;
	private Button commentBtn;
	/**
	 * Both characters become one-character strings that createCommentJson receives with the
	 * comment text.
	 */
	private char splitChar = (char) 223;
	private char tagImg = (char) 225;
	private ArticleCommentTask commentTask;
	private RelativeLayout bottomLayout;
	/**
	 * Set while a send is running so repeated taps are ignored; cleared on success, on failure or
	 * when the text is empty.
	 */
	private boolean isComment = false;
	
	private MediaPlayerBroadCastReceiver mediaPlayerBroadCastReceiver = null;
	
	/**
	 * Forwards a broadcast's sound model to the adapter only when its service_tag equals this
	 * activity's toString(), the same tag onStop sends to MediaService, so broadcasts tagged for
	 * other screens are dropped.
	 */
	public class MediaPlayerBroadCastReceiver extends BroadcastReceiver{

		private String tag;
		private SoundModel currSoundModel = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			tag = intent.getStringExtra("service_tag");
			
			if(tag==null||!tag.equals(ArticleDetailActivity.this.toString())){
				return;
			}
			currSoundModel = (SoundModel) intent.getSerializableExtra("service_model");
			adapter.updateReceivePlayImg(currSoundModel,1);
		}
	}

	@Override
	protected void initData() {
		articleService = new ArticleServiceImpl(this);
		aid = getIntent().getLongExtra("aid", 0);
		// The adapter is built here along with the first fetch, then attached to the list in
		// initViews.
		adapter = new ArticleDetailAdapter(ArticleDetailActivity.this,asyncTaskLoaderImage,mHandler);
		getArticleTask();
	}

	/**
	 * Cancelling the previous fetch with cancel(true) skips its onPostExecute, so a fast run of
	 * page taps shows only the last requested page.
	 */
	private void getArticleTask() {
		if(articleInfoTask!=null){
			articleInfoTask.cancel(true);
		}
		articleInfoTask = new ArticleInfoTask();
		// aid and page travel as the two Long params that doInBackground reads as params[0] and
		// params[1].
		articleInfoTask.execute(aid,page);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_article_detail_activity"));
		shareBtn = (Button) findViewById(resource.getViewId("mc_forum_share_btn"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(resource
				.getViewId("mc_forum_lv"));
		commentEText = (EditText) findViewById(resource
				.getViewId("mc_forum_reply_edit"));
		sendCommentBtn = (Button) findViewById(resource
				.getViewId("mc_forum_send_reply_btn"));
		commentBtn = (Button) findViewById(resource
				.getViewId("mc_forum_comment_btn"));
		bottomLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_detail_bottom"));
		
		pullToRefreshListView.setAutoLoadMore(false);
		pullToRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void initWidgetActions() {
		
		adapter.setOnPageClickLisener(new ArticleDetailAdapter.OnPageClickLisener() {
			
			@Override
			public void onClick(boolean next) {
				// The page changes before the fetch. Example: on page 2, "next" makes it 3 and
				// loads page 3.
				if(next){
					page++;
				}else{
					page--;
				}
				getArticleTask();
			}
		});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down reloads the same page rather than resetting to page 1.
				getArticleTask();
			}
		});
		
		commentEText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentEText.requestFocus();
				// Returning false lets the EditText still handle the touch itself, such as placing
				// the cursor.
				return false;
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		sendCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks sending only when a loaded article disallows comments; with no article
				// loaded the check passes.
				if(articleModel!=null&&articleModel.getAllowComment()==0){
					warnMessageById("mc_forum_article_not_comment");
					return;
				}
				if (StringUtil.isEmpty(commentEText.getText().toString())) {
					Toast.makeText(ArticleDetailActivity.this,
							resource.getString("mc_forum_publish_min_length_error"),
							Toast.LENGTH_LONG).show();
					isComment = false;
				} else {
					
					if(isComment){
						return;
					}
					isComment = true;
					
					// Comments from this screen are never replies, so the quote id is always 0.
					String json = articleService.createCommentJson("reply", aid,
							"aid", commentEText
									.getText().toString(), splitChar + "", tagImg
									+ "", 0);
					commentTask = new ArticleCommentTask(ArticleDetailActivity.this);
					commentTask.execute(json);
					commentTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {
						
						@Override
						public void executeSuccess(String url) {
							hideProgressDialog();
							hideSoftKeyboard();
							commentEText.setText("");
							isComment = false;
						}
						
						@Override
						public void executeFail() {
							hideProgressDialog();
							isComment = false;
							
						}
					});
					
				}
			}
		});

		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleDetailActivity.this,ArticleCommentListActivity.class);
				intent.putExtra("aid",aid );
				// Without a loaded article the extra is left out, so the comment list falls back
				// to its default of 1.
				if(articleModel!=null){
					intent.putExtra("allowComment", articleModel.getAllowComment());
				}
				startActivity(intent);
			}
		});
		
	}
	
	private void share(){
		if(articleModel == null){
			return;
		}
		MCShareModel shareModel = new MCShareModel();
		shareModel.setTitle(articleModel.getTitle());
		shareModel.setContent(articleModel.getSummary());
		shareModel.setType(3);
		shareModel.setSkipUrl(articleModel.getAriticleUrl());
		// Uses the first "image" entry as the share picture. A missing, blank or literal "null"
		// base URL means the original info is used alone; otherwise the two are joined, then
		// formatted with the small-preview option.
		if(articleModel != null && articleModel.getContentList() != null && !articleModel.getContentList().isEmpty()){
			List<TopicContentModel> lst = articleModel.getContentList();
			// use the first image of the article as share picture
			for(TopicContentModel topicContentModel : lst){
				if("image".equals(topicContentModel.getTypes())){
					String picUrl;
					if(topicContentModel.getBaseUrl()==null ||topicContentModel.getBaseUrl().trim().equals("")||topicContentModel.getBaseUrl().trim().equals("null")){
						picUrl = topicContentModel.getOriginalInfo();
					}else{
						picUrl = topicContentModel.getBaseUrl() + topicContentModel.getOriginalInfo();
					}
					picUrl = AsyncTaskLoaderImage.formatUrl(picUrl, "brasanixSmallPreview");
					MCLogUtil.e(ArticleDetailActivity.class.getSimpleName(), "bigImageUrl="+picUrl);
					shareModel.setPicUrl(picUrl);
					
					break;
				}
			}
		}
		shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
		MCForumLaunchShareHelper.share(this,shareModel);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(mediaPlayerBroadCastReceiver==null){
			mediaPlayerBroadCastReceiver = new MediaPlayerBroadCastReceiver();
		}
		// The action name includes the package name, and from API 33 the receiver is registered as
		// not exported.
		IntentFilter filter = new IntentFilter("com_brasanix_media_service"+getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mediaPlayerBroadCastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mediaPlayerBroadCastReceiver, filter);
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		if(mediaPlayerBroadCastReceiver!=null){
			unregisterReceiver(mediaPlayerBroadCastReceiver);
		}
		// Each time the screen stops, MediaService gets this activity's tag with status 6.
		Intent intent = new Intent(ArticleDetailActivity.this,MediaService.class);
		intent.putExtra("service_tag", this.toString());
		intent.putExtra("service_status", 6);
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(articleInfoTask!=null){
			articleInfoTask.cancel(true);
		}
		if (commentTask != null) {
			commentTask.cancel(true);
		}
		
	}

	private class ArticleInfoTask extends AsyncTask<Long, Void, ArticleModel> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hideSoftKeyboard();
			showProgressDialog(
				"mc_forum_loading",
				this);
		}

		@Override
		protected ArticleModel doInBackground(Long... params) {
			long aid = params[0];
			ArticleModel articleModel = articleService.getArticInfo(aid,params[1]);
			return articleModel;
		}

		@Override
		protected void onPostExecute(ArticleModel result) {
			super.onPostExecute(result);
			pullToRefreshListView.onRefreshComplete();
			hideProgressDialog();
			if(articleInfoTask!=null){
				pullToRefreshListView.removeFooterLayout();
				// A null result keeps the comment bar visible; only an explicit allowComment of 0
				// hides it.
				if(result!=null&&result.getAllowComment()==0){
					bottomLayout.setVisibility(View.GONE);
				}else{
					bottomLayout.setVisibility(View.VISIBLE);
				}
				articleModel = result;
				adapter.setArticleModel(articleModel);
				// The adapter gets the current page along with the article, then is redrawn.
				adapter.setPage(page);
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
		}

	}

}
