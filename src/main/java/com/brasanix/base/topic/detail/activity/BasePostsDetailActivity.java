/*
 * Drives the topic screen around one postsList that the subclass's adapter reads. Every load goes
 * through loadPosts, which cancels the previous PostsAsyncTask and starts a new one. Its
 * onPostExecute updates postsList, the page counter, the footer state and the reply bar's mention
 * list. The reply bar sends through sendQuickReply, which uploads local pictures and builds the
 * content JSON before replying. A successful send and ReplyTopicActivity's static delegate both
 * lead to reloadShownPages; the delegate is set in initWidgetActions and cleared in onDestroy.
 */
package com.brasanix.base.topic.detail.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.view.MCReplyBottomView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.detail.activity.adapter.BasePostsDetailAdapter;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic and its replies (extras boardId, boardName, topicId, baseUrl, thumbnailImageUrl, type),
 * a page at a time: pulling down loads the first page again, a tap on the footer the next one.
 * The quick-reply bar at the bottom replies to the topic; after a reply, and when the reply screen
 * says it replied, the pages shown are loaded again.
 */
public abstract class BasePostsDetailActivity extends BaseFragmentActivity implements MCConstant {

    protected String TAG = "BasePostsDetailActivity";

    protected BasePostsDetailAdapter adapter;

    /**
     * Filled in place by PostsAsyncTask: it is cleared but never reassigned after initData, so
     * anything holding this reference keeps seeing the current posts.
     */
    protected List<PostsModel> postsList;

    protected int topicType;

    protected String boardName;

    protected String thumbnailBaseUrl;

    protected String thumbnailUrl;

    protected long topicId;

    protected PullToRefreshExpandableListView pullToRefreshExpandableListView;

    protected MCReplyBottomView replyBottomView;

    protected PostsService postsService;

    private Button backBtn;

    private TextView titleText;

    /** The last page shown. */
    private int page = 1;

    /**
     * The normal page size. reloadShownPages asks for page * pageSize in one request, and
     * PostsAsyncTask divides by this value to get page back.
     */
    private int pageSize = 10;

    /**
     * The latest load. loadPosts cancels it before starting another, and a cancelled task skips
     * onPostExecute, so only the newest result is applied.
     */
    private PostsAsyncTask postsAsyncTask;

    @Override
    protected void initData() {
        super.initData();
        // Defaults to 0 when the extra is absent, as topicId does; both go unchanged into every
        // posts request and upload.
        boardId = getIntent().getLongExtra("boardId", 0);
        boardName = getIntent().getStringExtra("boardName");
        topicId = getIntent().getLongExtra("topicId", 0);
        thumbnailBaseUrl = getIntent().getStringExtra("baseUrl");
        thumbnailUrl = getIntent().getStringExtra("thumbnailImageUrl");
        topicType = getIntent().getIntExtra("type", 0);
        postsList = new ArrayList<PostsModel>();
        postsService = new PostsServiceImpl(this);
    }

    /**
     * The subclasses set their adapter on the list after this.
     */
    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_posts_detail_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        if (!StringUtil.isEmpty(boardName)) {
            titleText.setText(boardName);
        }
        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(
                resource.getViewId("mc_forum_lv"));
        // Removes the group arrows; every group is expanded after each load anyway.
        pullToRefreshExpandableListView.setGroupIndicator(null);
        replyBottomView = (MCReplyBottomView) findViewById(resource
                .getViewId("mc_forum_reply_bottom_view"));
        replyBottomView.setBoardId(boardId);
        // With no setting model, mentions are allowed (1); otherwise the setting decides.
        replyBottomView.setAllowAt(settingModel == null ? 1 : settingModel.getAllowAt());
        replyBottomView.setOuterBtnDisplay(MCReplyBottomView.FACE_ACTION);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        pullToRefreshExpandableListView
                .setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                    public void onRefresh() {
                        // A pull always starts again from page 1 with the normal page size.
                        loadPosts(1, pageSize);
                    }
                });
        pullToRefreshExpandableListView.setOnBottomRefreshListener(
                new PullToRefreshExpandableListView.OnBottomRefreshListener() {
                    public void onBottomRefresh() {
                        // page is the last page shown, so the footer asks for the page after it.
                        loadPosts(page + 1, pageSize);
                    }
                });
        replyBottomView.setBottomLisener(new MCReplyBottomView.BottomLisener() {
            public BaseModel sendReply(MCReplyBottomView.SimpleReplyModel reply) {
                return sendQuickReply(reply);
            }

            public void fail(String warn) {
                warnMessageByStr(warn);
            }

            public void onRefresh(MCReplyBottomView.SimpleReplyModel forumReply) {
                warnMessageById("mc_forum_reply_succ");
                // All shown pages are reloaded rather than page 1 alone, so the list stays as long
                // as before while picking up the new reply.
                reloadShownPages();
            }

            public void showCurrentSelection() {
            }

            public UploadPictureModel uplodAudio(String path) {
                // Audio goes through the same upload call as images, with an "audio" upload JSON
                // for this board.
                return postsService.uploadImage(path, postsService.createUploadJson("audio",
                        path, boardId, 0, "forum"), 0, boardId, "");
            }
        });
        // The delegate is static, so onDestroy must clear it, or ReplyTopicActivity would keep
        // calling into a finished activity.
        ReplyTopicActivity.setReplyRetrunDelegate(new ReplyRetrunDelegate() {
            public void replyReturn() {
                reloadShownPages();
            }
        });
        // Called last, once every listener above is in place.
        pullToRefreshExpandableListView.onRefresh();
    }

    /**
     * The topic's users other than the logged-in one, for mentions in a reply.
     */
    public List<UserInfoModel> getPostsUserList() {
        List<UserInfoModel> users = new ArrayList<UserInfoModel>();
        List<Long> ids = new ArrayList<Long>();
        // The logged-in user's id is seeded into ids, so that user is never offered as a mention.
        ids.add(new UserServiceImpl(this).getLoginUserId());
        for (PostsModel posts : postsList) {
            // Each post is either the topic, whose user comes from getTopic, or a reply, whose
            // user comes from getReply.
            long userId = posts.getTopic() != null ? posts.getTopic().getUserId()
                    : posts.getReply().getReplyUserId();
            // ids keeps users unique: a user with ten replies appears once, under the nickname
            // from that user's first post in list order.
            if (!ids.contains(userId)) {
                ids.add(userId);
                UserInfoModel user = new UserInfoModel();
                user.setUserId(userId);
                user.setNickname(posts.getTopic() != null ? posts.getTopic().getUserNickName()
                        : posts.getReply().getUserNickName());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Sends the quick reply: its text, then its pictures, as the topic's content blocks.
     */
    protected BaseModel sendQuickReply(MCReplyBottomView.SimpleReplyModel reply) {
        // The reply text comes first and each picture is appended after it, in the order the
        // picture map yields them.
        StringBuilder content = new StringBuilder(reply.getContent());
        StringBuilder aid = new StringBuilder();
        for (UploadPictureModel picture : reply.getPicMap().values()) {
            if (StringUtil.isEmpty(picture.getPicPath())) {
                // a picture the bar holds as a local file goes up first
                UploadPictureModel uploaded = postsService.uploadImage(picture.getChangePath(),
                        postsService.createUploadJson("image", picture.getChangePath(), boardId,
                                0, "forum"), 0, boardId, "");
                if (!StringUtil.isEmpty(uploaded.getErrorCode())) {
                    // A failed upload ends the whole reply: the upload model carrying the error
                    // code is returned and no reply is sent. Pictures uploaded before it keep
                    // their new path and aid.
                    return uploaded;
                }
                picture.setPicPath(uploaded.getPicPath());
                picture.setAid(uploaded.getAid());
            }
            // These two marks are the same two passed to createPublishTopicJson below, so they
            // must change together.
            content.append("\u00df\u00e1").append(picture.getPicPath()).append("\u00df");
            // Only positive aids are listed, joined by commas with none in front: aids 12 and 15
            // give "12,15". A picture with aid 0 still adds its path, but no id.
            if (picture.getAid() > 0) {
                aid.append(aid.length() == 0 ? "" : ",").append(picture.getAid());
            }
        }
        String contentStr = postsService.createPublishTopicJson(content.toString(), "\u00df",
                "\u00e1", reply.getMentionedFriendList(), reply.getAudioPath(),
                reply.getAudioTime());
        return postsService.replyTopic(boardId, topicId, contentStr, "", 0, false, 0,
                reply.getLongitude(), reply.getLatitude(), reply.getLocation(),
                reply.getRequireLocation(), aid.toString(), settingModel);
    }

    /**
     * Loads the pages shown so far again in one request, so that a new reply among them shows.
     */
    protected void reloadShownPages() {
        // Example: with page 3 and pageSize 10, this asks for page 1 of size 30, and
        // PostsAsyncTask then sets page back to 30 / 10 = 3.
        loadPosts(1, page * pageSize);
    }

    private void loadPosts(int page, int pageSize) {
        if (postsAsyncTask != null) {
            postsAsyncTask.cancel(true);
        }
        postsAsyncTask = new PostsAsyncTask(page, pageSize);
        postsAsyncTask.execute();
    }

    /**
     * Page 1 replaces the list, a later page is added to it.
     */
    private class PostsAsyncTask extends AsyncTask<Void, Void, List<PostsModel>> {

        /**
         * These fields shadow the activity's page and pageSize; the outer fields are reached
         * through BasePostsDetailActivity.this.
         */
        private int page;

        private int pageSize;

        PostsAsyncTask(int page, int pageSize) {
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected List<PostsModel> doInBackground(Void... params) {
            return postsService.getPosts(boardId, topicId, 0, page, pageSize);
        }

        @Override
        protected void onPostExecute(List<PostsModel> result) {
            // Stops the pull indicator before the result is checked, so it stops on failure too.
            pullToRefreshExpandableListView.onRefreshComplete(false);
            // A one-item list carrying an error code counts as a failure: the posts, and the page
            // counter, stay as they were, and the footer shows the failed state.
            if (result.size() == 1 && !StringUtil.isEmpty(result.get(0).getErrorCode())) {
                warnMessageByStr(result.get(0).getErrorCode());
                pullToRefreshExpandableListView
                        .onBottomRefreshComplete(PullToRefreshListView.BOTTOM_LOAD_FAIL);
                return;
            }
            if (page == 1) {
                postsList.clear();
                // A page-1 request may cover several pages: a normal pull (10) gives page 1, a
                // reload of 30 gives 3. Integer division rounds down a size that is not a
                // multiple.
                BasePostsDetailActivity.this.page = pageSize / BasePostsDetailActivity.this.pageSize;
            } else {
                // After a later page, page becomes exactly the page just loaded.
                BasePostsDetailActivity.this.page = page;
            }
            postsList.addAll(result);
            adapter.notifyDataSetChanged();
            // Every group is expanded after each load, so none is shown collapsed.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                pullToRefreshExpandableListView.expandGroup(i);
            }
            // The footer offers more only when the last post's hasNext is 1.
            pullToRefreshExpandableListView.onBottomRefreshComplete(hasNext(result)
                    ? PullToRefreshListView.BOTTOM_LOAD_MORE
                    : PullToRefreshListView.BOTTOM_LOAD_FINISH);
            // Mention candidates are rebuilt from the whole list after each successful load.
            replyBottomView.setPostsUserList(getPostsUserList());
        }

        private boolean hasNext(List<PostsModel> result) {
            // An empty result means there is no next page; otherwise the last item's topic or
            // reply flag decides.
            PostsModel last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last == null) {
                return false;
            }
            return (last.getTopic() != null ? last.getTopic().getHasNext()
                    : last.getReply().getHasNext()) == 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the reply bar as well.
        replyBottomView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the album picker keeps its pick for the reply bar under this name
        MCSelectImageHelper.getInstance().setCurrentActivityName("reply");
        replyBottomView.onResume();
        // back from an activity topic's sign-up page: the activity box shows the new state
        if (application.getForumCacheData().isActivityTopic()) {
            application.getForumCacheData().setActivityTopic(false);
            reloadShownPages();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The reply bar sees the back key first. When its onKeyDown returns false, the key is
        // consumed here and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !replyBottomView.onKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The reply bar is torn down first; then the static delegate is cleared, so
        // ReplyTopicActivity keeps no reference to this activity.
        replyBottomView.onDestroy();
        ReplyTopicActivity.setReplyRetrunDelegate(null);
        super.onDestroy();
    }
}
