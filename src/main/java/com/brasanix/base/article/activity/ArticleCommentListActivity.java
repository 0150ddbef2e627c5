/*
 * Shows the paged comments of one article and sends new comments or replies to a chosen comment.
 * initData reads the article id and comment permission from the launching intent and starts the
 * first CommentListTask. A pull-down reload goes back to page 1 and replaces the list, while a
 * bottom reload moves to the next page and appends to it. Tapping a comment's reply action stores
 * its post id in quoteId, which the next send passes along, and each list load that returns data
 * sets it back to 0. A successful send clears the input and asks the list to refresh.
 */
package com.brasanix.base.article.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.asyncTaskLoader.ArticleCommentTask;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.article.activity.adapter.ArticleCommentListAdapter;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.service.ArticleService;
import com.brasanix.forum.android.service.impl.ArticleServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentListActivity extends BaseFragmentActivity{

	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private List<ReplyModel> replyList;
	private ArticleCommentListAdapter adapter;
	private CommentListTask commentListTask;

	/**
	 * Page is 1-based, and CommentListTask reads page and pageSize in the background, so a load
	 * uses the values current when it runs.
	 */
	private int page = 1;
	private int pageSize = 10;

	/**
	 * Article id from the "aid" extra, or 0 when the extra is absent.
	 */
	private long artileId;
	/**
	 * Stays 0 until a comment's reply action is tapped, and goes back to 0 after each list load
	 * that returns data.
	 */
	private long quoteId;

	private EditText commentEText;
	private Button sendBtn;
	/**
	 * Both characters become one-character strings that createCommentJson receives with the
	 * comment text.
	 */
	private char splitChar = (char) 223;
	private char tagImg = (char) 225;
	private ArticleCommentTask commentTask;
	private RelativeLayout bottomLayout;

	/**
	 * Chooses replace (true) or append (false) in CommentListTask.onPostExecute, and is set by
	 * whichever refresh listener started the load.
	 */
	private boolean isRefresh = true;
	
	/**
	 * Guards against double sends; it is cleared when a send succeeds or fails, or when the text
	 * is empty.
	 */
	private boolean isComment = false;

	/**
	 * From the "allowComment" extra, or 1 when the extra is absent; 0 hides the input bar and
	 * blocks sending.
	 */
	private int allowComment;

	@Override
	protected void initData() {
		super.initData();
		artileId = getIntent().getLongExtra("aid", 0);
		allowComment = getIntent().getIntExtra("allowComment", 1);
		replyList = new ArrayList<ReplyModel>();

		// Loads page 1 as a replacing load, since page and isRefresh start at 1 and true.
		commentListTask = new CommentListTask();
		commentListTask.execute();
	}

	@Override
	protected void initViews() {
		setContentView(resource
				.getLayoutId("mc_forum_article_comment_list_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(resource
				.getViewId("mc_forum_lv"));
		commentEText = (EditText) findViewById(resource
				.getViewId("mc_forum_reply_edit"));
		sendBtn = (Button) findViewById(resource
				.getViewId("mc_forum_send_reply_btn"));
		bottomLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_detail_bottom"));

		adapter = new ArticleCommentListAdapter(ArticleCommentListActivity.this);
		pullToRefreshListView.setAdapter(adapter);
		adapter.setCommentLisener(new ArticleCommentListAdapter.CommentLisener() {
			
			@Override
			public void onCommentClick(ReplyModel reply) {
				// Remembers the comment being answered, then focuses the input and opens the
				// keyboard so the reply can be typed.
				quoteId = reply.getReplyPostsId();
				commentEText.requestFocus();
				showSoftKeyboard();
			}
		});
		
		if(allowComment==0){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				isRefresh = true;
				commentListTask = new CommentListTask();
				commentListTask.execute();
			}
		});
		
		pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Example: after pages 1 and 2 are held, a bottom reload sets page to 3 and its
				// results are appended to the 20 comments already shown.
				page++;
				isRefresh = false;
				commentListTask = new CommentListTask();
				commentListTask.execute();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(allowComment==0){
					warnMessageById("mc_forum_article_not_comment");
					return;
				}
				if (StringUtil.isEmpty(commentEText.getText().toString())) {
					Toast.makeText(ArticleCommentListActivity.this,
							resource.getString("mc_forum_publish_min_length_error"),
							Toast.LENGTH_LONG).show();
					isComment = false;
				} else {
					
					// A second tap while a send is still running is ignored.
					if(isComment){
						return;
					}
					isComment = true;
					
					ArticleService aService = new ArticleServiceImpl(
							ArticleCommentListActivity.this);
					// The request carries the article id, the typed text, both separator strings
					// and quoteId, so a reply chosen earlier rides along.
					String json = aService.createCommentJson("reply", artileId,
							"aid", commentEText
									.getText().toString(), splitChar + "", tagImg
									+ "",quoteId);
					commentTask = new ArticleCommentTask(ArticleCommentListActivity.this);
					commentTask.execute(json);
					commentTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {
						
						@Override
						public void executeSuccess(String url) {
							hideProgressDialog();
							hideSoftKeyboard();
							commentEText.setText("");
							// Asks the list to refresh so the posted comment can show up.
							pullToRefreshListView.onRefresh();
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
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With cancel(true), AsyncTask skips onPostExecute, so a late result never touches the
		// views of a destroyed screen.
		if (commentListTask != null) {
			commentListTask.cancel(true);
		}
		
		if (commentTask != null) {
			commentTask.cancel(true);
		}
	}

	private class CommentListTask extends
			AsyncTask<Void, List<ReplyModel>, List<ReplyModel>> {

		@Override
		protected List<ReplyModel> doInBackground(Void... params) {
			ArticleService aService = new ArticleServiceImpl(
					ArticleCommentListActivity.this);
			String json = aService.creteCommentListJson(artileId,
					"aid", page, pageSize);
			return aService.commentList(json);
		}

		@Override
		protected void onPostExecute(List<ReplyModel> result) {
			super.onPostExecute(result);
			
			// Only a pull-down load has the top refresh indicator running, so only it is ended
			// here.
			if(isRefresh){
				pullToRefreshListView.onRefreshComplete();
			}
			
			if (result != null && result.size() > 0) {
				
				if(result.isEmpty()){
					Toast.makeText(ArticleCommentListActivity.this,
							getString(resource
									.getStringId("mc_forum_warn_no_such_data")),
							Toast.LENGTH_LONG).show();
					pullToRefreshListView.onBottomRefreshComplete(3);
					return;
				}
				
				// A first item carrying an error code marks a failed load; its code is shown and
				// the list is left unchanged.
				if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
					Toast.makeText(ArticleCommentListActivity.this, result.get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onBottomRefreshComplete(3);
					return;
				}
				
				if(isRefresh){
					adapter.setCommentList(result);
					replyList = result;
				}else{
					// Appending copies the held list and the new page into a fresh list. Example:
					// 10 held plus 10 new gives 20.
					List<ReplyModel> refreshList = new ArrayList<ReplyModel>();
					refreshList.addAll(replyList);
					refreshList.addAll(result);
					adapter.setCommentList(refreshList);
					replyList = refreshList;
				}

				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
				
				// The first item's hasNext decides the bottom state: 0 is passed when it is 1, and
				// 3 otherwise, the same value used for errors and empty results.
				if(result.get(0).getHasNext()==1){
					pullToRefreshListView.onBottomRefreshComplete(0);
				}else{
					pullToRefreshListView.onBottomRefreshComplete(3);
				}
				
				quoteId = 0;

			} else {
				// Reached for a null or empty result.
				Toast.makeText(ArticleCommentListActivity.this,
						getString(resource.getStringId("mc_forum_warn_no_such_data")),
						Toast.LENGTH_LONG).show();
				pullToRefreshListView.onBottomRefreshComplete(3);
			}
		}

	}

}
