/*
 * Shows one forum announcement. onCreate starts an ObtainAnnounceDetailTask, which fetches the
 * announcement through PostsService off the UI thread. Its onPostExecute then fills in the author,
 * title, start date and content list, or shows a toast on failure. initData reads announceId and
 * boardId from the launching intent and picks the header text, initViews binds the widgets, and
 * initWidgetActions wires the back and share buttons. The fetched AnnoModel is kept in a field so
 * the share button can build its title and excerpt from it; before a successful load, sharing goes
 * ahead with empty content and no title.
 */
package com.brasanix.base.topic.detail.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.topic.detail.activity.adapter.PostsDetailAdapter;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnounceActivity extends BaseFragmentActivity {

    public static final String TAG = "AnnounceActivity";

    /**
     * The single fetch in flight; onRefresh and onDestroy cancel it before replacing it or
     * leaving.
     */
    private ObtainAnnounceDetailTask announceDetailTask;

    /**
     * Last successfully loaded announcement; stays null until a load comes back without an error
     * code, and share() tolerates the null.
     */
    private AnnoModel annoModel;
    private ArrayList<RichImageModel> richImageModelList;
    private List<TopicContentModel> annoContentList;
    private PostsService postsService;

    private long boardId;
    private Button backBtn;
    private Button shareAnnounceBtn;
    private TextView boardNameBtn;
    private RelativeLayout showAnnounceDetailLayout;
    private ListView announceContentListView;
    private PostsDetailAdapter annoContentAdapter;
    private ImageView annoAuthorIconImg;
    private ImageView annoAuthorRoleImg;
    private long announceId;
    private String boardName = "";
    private TextView annoAuthorNameText;
    private TextView annoTitleText;

    private TextView annoStartDateText;

    //----------------------------------  System Actions  ----------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task sends boardId and announceId, which initData fills from the intent, so both
        // must already be set when this runs.
        onRefresh();

    }

    @Override
    protected void initData() {
        postsService = new PostsServiceImpl(this);
        boardName = getIntent().getStringExtra("boardName");
        // Missing extras default to 0, and an announceId of 0 is still passed on to the fetch.
        announceId = getIntent().getLongExtra("announceId", 0);
        boardId = getIntent().getLongExtra("boardId", 0);

        // The header text depends only on whether a board id is given: 0 picks
        // mc_forum_announce_detail_text and any other id picks
        // mc_forum_board_announce_detail_text, replacing the boardName extra read above either
        // way.
        if (boardId == 0) {
            boardName = getString(resource.getStringId("mc_forum_announce_detail_text"));
        } else {
            boardName = getString(resource.getStringId("mc_forum_board_announce_detail_text"));
        }
        // Starts empty so the list is not null before a load finishes.
        annoContentList = new ArrayList<TopicContentModel>();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_announce_list_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        shareAnnounceBtn = (Button) findViewById(resource.getViewId("mc_forum_share_announce_btn"));
        boardNameBtn = (TextView) findViewById(resource.getViewId("mc_forum_board_name_btn"));
        annoAuthorIconImg = (ImageView) findViewById(resource.getViewId("mc_forum_announce_author_img"));
        annoAuthorRoleImg = (ImageView) findViewById(resource.getViewId("mc_forum_role_img"));
        announceContentListView = (ListView) findViewById(resource.getViewId("mc_forum_anno_content_list"));
        annoAuthorNameText = (TextView) findViewById(resource.getViewId("mc_forum_announce_author_text"));
        annoTitleText = (TextView) findViewById(resource.getViewId("mc_forum_announce_title_text"));
        annoStartDateText = (TextView) findViewById(resource.getViewId("mc_forum_announce_start_date_text"));
        showAnnounceDetailLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_show_announce_detail_layout"));

        boardNameBtn.setText(boardName);
        // The header only displays text, so it is disabled and ignores taps.
        boardNameBtn.setEnabled(false);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        shareAnnounceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                share();
            }
        });
    }

    /**
     * Builds an MCShareModel from the loaded announcement and hands it to
     * MCForumLaunchShareHelper; the excerpt comes from the first content block's text, cut to at
     * most 70 characters.
     */
    private void share() {
        // share content
        String shareContent = "";
        if(annoModel != null
                && annoModel.getTopicContentList() != null
                && !annoModel.getTopicContentList().isEmpty()
                && !StringUtil.isEmpty(annoModel.getTopicContentList().get(0).getInfor())){
            // Example: a 100-character first block yields its first 70 characters, while a
            // 40-character one is used whole; the length check keeps substring from throwing on
            // short text.
            if(annoModel.getTopicContentList().get(0).getInfor().length() <= 70){
                shareContent = annoModel.getTopicContentList().get(0).getInfor();
            }else{
                shareContent = annoModel.getTopicContentList().get(0).getInfor().substring(0, 70);
            }

        }
        MCShareModel shareModel = new MCShareModel();
        if(annoModel != null){
            shareModel.setTitle(annoModel.getTitle());
        }

        // Type, style and contentType are fixed values sent with every share, and topicId carries
        // the announcement id.
        shareModel.setType(3);
        shareModel.setContent(shareContent);
        shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("topicId", String.valueOf(announceId));

        params.put("shareFrom", "php");
        params.put("baseUrl", resource.getString("mc_discuz_base_request_url"));
        params.put("style", String.valueOf(1));
        params.put("contentType", String.valueOf(6));
        params.put("sdkVersion", "2.2.2");
        shareModel.setParams(params);
        MCForumLaunchShareHelper.share(this, shareModel);

    }

    /**
     * Cancelling the old task first keeps two loads from racing to fill the same views.
     */
    public void onRefresh() {
        if (announceDetailTask != null) {
            announceDetailTask.cancel(true);
        }
        announceDetailTask = new ObtainAnnounceDetailTask();
        announceDetailTask.execute(boardId,announceId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so the task will not touch the views after
        // the activity is gone.
        if (announceDetailTask != null) {
            announceDetailTask.cancel(true);
        }
    }

    private class ObtainAnnounceDetailTask extends AsyncTask<Long, Void, AnnoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AnnoModel doInBackground(Long... params) {
            // Parameters arrive in the order execute passed them: board id first, announcement id
            // second.
            long boardd = params[0];
            long announceId = params[1];
            return postsService.getAnnoDetail(announceId);
        }

        @Override
        protected void onPostExecute(AnnoModel result) {
            // Three outcomes: null shows the no-data toast, a non-empty error code shows its
            // converted message, and otherwise the model is stored and rendered.
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    Toast.makeText(AnnounceActivity.this, MCForumErrorUtil.convertErrorCode(AnnounceActivity.this, result.getErrorCode()), Toast.LENGTH_SHORT).show();
                } else {
                    annoModel = result;

                    annoAuthorNameText.setText(annoModel.getAuthor());
                    annoTitleText.setText(annoModel.getTitle());
                    // The default head image goes in first so the row has an icon while the real
                    // one downloads, or if the download fails.
                    annoAuthorIconImg.setBackgroundResource(resource.getDrawableId("mc_forum_head"));

                    AsyncTaskLoaderImage.getInstance(AnnounceActivity.this).loadAsync(AsyncTaskLoaderImage.formatUrl(annoModel.getIcon(), "brasanixSmallPreview"),
                            new AsyncTaskLoaderImage.BitmapImageCallback() {
                                @Override
                                public void onImageLoaded(final Bitmap image, String imageUrl) {
                                    // The update is posted to mHandler instead of setting the view
                                    // inside the loader callback; a null bitmap falls back to the
                                    // default head image.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (image != null) {
                                                annoAuthorIconImg.setBackgroundDrawable(new BitmapDrawable(image));
                                            } else {
                                                annoAuthorIconImg.setBackgroundDrawable(getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
                                            }
                                        }
                                    });

                                }
                            });
                    // The role badge is hidden for every announcement.
                    annoAuthorRoleImg.setVisibility(View.GONE);
                    // Appending an empty string turns the start time into text whatever its type.
                    annoStartDateText.setText(annoModel.getAnnoStartTime() + "");
                    annoContentList = annoModel.getTopicContentList();
                    // A missing content list becomes an empty one so the adapter always receives a
                    // list.
                    if(annoContentList == null){
                        annoContentList = new ArrayList<TopicContentModel>();
                    }
                    annoContentAdapter =
                            new PostsDetailAdapter(AnnounceActivity.this, annoContentList, mHandler,richImageModelList, asyncTaskLoaderImage);

                    announceContentListView.setAdapter(annoContentAdapter);
                    // The detail layout is made visible only after a successful load, so on
                    // failure it keeps whatever visibility the layout gives it.
                    showAnnounceDetailLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(AnnounceActivity.this, getString(resource.getStringId("mc_forum_no_data")), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
