/*
 * Runs a paged topic search screen. The keyword, an optional board id and the board name arrive as
 * intent extras, and the user can edit the keyword in a text field. A new search or a pull-down
 * runs RefreshTopicInfoAsyncTask to fetch page one, and reaching the list bottom runs
 * GetMoreTopicInfoAsyncTask for the next page. Both tasks call the posts service off the UI
 * thread, then hand results to an adapter chosen by the module's list style. The tasks share
 * currentPage, the server-issued searchId and topicList, which load-more appends to; initViews
 * builds the adapter over topicList and boardNameStr set in initData.
 */
package com.brasanix.base.topic.list.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCForumSearchUtil;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.topic.list.activity.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.base.topic.list.activity.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.delegate.AdDelegate;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.module.ad.manager.AdManager;
import com.brasanix.lowest.module.ad.model.AdContainerModel;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicListActivity extends BaseFragmentActivity implements MCConstant{

    private final String TAG = "SearchTopicListActivity";

    /**
     * Login user id sent with every search request.
     */
    private long userId = 0;
    /**
     * Board to search within; 0 when the intent has no boardId extra, and any value above 0
     * switches the field hint to the board-scoped text.
     */
    private long boardIdSearch;
    /**
     * Search id from the first element of the last successful result; each later request sends it
     * back, so paging continues the same server-side search.
     */
    private int searchId;

    private Button backBtn;
    private TextView keywordBtn;
    private EditText searchEdit;
    private Button searchBtn;

    /**
     * Static, so one keyword value is shared by every instance of this activity; both tasks read
     * it when they run.
     */
    private static String keywordStr;
    private String boardNameStr;

    private PullToRefreshListView pullToRefreshListView;

    private BaseTopicListFragmentAdapter adapter;

    private List<TopicModel> topicList;

    /**
     * One-based page index; refresh resets it to 1 and load-more raises it before the request.
     */
    private int currentPage = 1;

    private int pageSize = 10;

    private PostsService postsService;

    private List<String> refreshimgUrls;

    private SettingModel settingModel;

    private AdView adView;

    @Override
    protected void initData() {
        // Reads the intent extras; the activity only reads them here, so later searches reuse the
        // same board id and name.
        userId = new UserServiceImpl(this).getLoginUserId();
        boardIdSearch = getIntent().getLongExtra("boardId", 0);
        boardNameStr = getIntent().getStringExtra("boardName");
        keywordStr = getIntent().getStringExtra("keyword");
        postsService = new PostsServiceImpl(this);
        topicList = new ArrayList<TopicModel>();
        refreshimgUrls = new ArrayList<String>();

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_search_topic_list_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        keywordBtn = (TextView) findViewById(resource.getViewId("mc_forum_keyword_btn"));
        searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));
        searchEdit = (EditText) findViewById(resource.getViewId("mc_forum_search_edit"));
        pullToRefreshListView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
        // Puts the bottom loader in state 3, the state used whenever no further page is known, so
        // load-more stays off until a search reports more results.
        pullToRefreshListView.onBottomRefreshComplete(3);

        // The module of type 2 supplies the list style; style 2 gets TopicList2FragmentAdapter,
        // and style 1 or any other value falls back to TopicList1FragmentAdapter.
        moduleModel = ForumApplication.getInstance().getModuleByType(2);
        switch (moduleModel.getListStyle()){
            case 1:
                adapter = new TopicList1FragmentAdapter(this, topicList, boardNameStr,
                        mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
                break;
            case 2:
                adapter = new TopicList2FragmentAdapter(this, topicList, boardNameStr,
                        mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
                break;
            default:
                adapter = new TopicList1FragmentAdapter(this, topicList, boardNameStr,
                        mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
        }

        // Two ad layouts are inflated, one with a top margin of 0 and one with 8; the margin only
        // matters for list style 2.
        updateAdView(0);
        updateAdView(8);

        pullToRefreshListView.setAdapter(adapter);
        // The equals call is null-safe, so a missing board name falls through to the generic
        // search title as an empty one does.
        if (!"".equals(boardNameStr) && boardNameStr != null) {
            keywordBtn.setText(boardNameStr);
        } else {
            keywordBtn.setText(resource.getStringId("mc_forum_search_title"));
        }

        if (boardIdSearch > 0) {
            searchEdit.setHint(resource.getStringId("mc_forum_search_division_board"));
        } else {
            searchEdit.setHint(resource.getStringId("mc_forum_search_keywords"));
        }

        searchEdit.setText(keywordStr);

        Editable editable = searchEdit.getText();
        //将光标移至文字尾处
        Selection.setSelection(editable, editable.length());

        if (settingModel != null && settingModel.getTopicDesc() == 0) {
            adapter.setDesc(false);
        }
    }

    /**
     * Inflates an ad layout and asks the ad view to load the ad; the layout is only added as a
     * list header once the delegate's onAdShow runs, so its header position depends on callback
     * order.
     */
    private void updateAdView(final int marginTop) {
        final View adLayout = inflater.inflate(resource.getLayoutId("mc_forum_ad_view"), null);
        adView = (AdView) adLayout.findViewById(resource.getViewId("mc_ad_view"));
        adView.setAdDelegate(new AdDelegate() {
            @Override
            public void onAdShow(boolean isShow, AdContainerModel adContainerModel) {
                // Style 1 shows the ad full width on a background with no padding, and appends a
                // one-dp divider line at its bottom.
                switch (moduleModel.getListStyle()){
                    case 1:
                        adView.setImgAdWidth(PhoneUtil.getDisplayWidth(SearchTopicListActivity.this));
                        adView.setSearchViewStyle(1);
                        LinearLayout adBox1 = (LinearLayout)adLayout.findViewById(resource.getViewId("mc_ad_box"));
                        adBox1.setBackgroundResource(resource.getDrawableId("mc_forum_bg3"));
                        adBox1.setPadding(0, 0, 0, 0);

                        ImageView lineImage = new ImageView(SearchTopicListActivity.this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(1));
                        lineImage.setBackgroundResource(resource.getDrawableId("mc_forum_wire"));
                        lineImage.setLayoutParams(lp);
                        adBox1.addView(lineImage);
                        break;
                    case 2:
                        adView.setSearchLeftRightMargin(0);
                        adView.setSearchViewStyle(2);
                        // Style 2 makes the image 16 dp narrower than the screen, matching the 8
                        // dp left and right padding set below; for marginTop 8 the box also gets 8
                        // dp padding on top.
                        adView.setImgAdWidth(PhoneUtil.getDisplayWidth(SearchTopicListActivity.this) - MCPhoneUtil.getRawSize(SearchTopicListActivity.this, TypedValue.COMPLEX_UNIT_DIP, 16));
                        LinearLayout adBox2 = (LinearLayout)adLayout.findViewById(resource.getViewId("mc_ad_box"));
                        adBox2.setPadding(dip2px(8), dip2px(marginTop), dip2px(8), 0);

                        break;
                    default:
                        break;
                }

                pullToRefreshListView.addHeaderView(adLayout);

            }
        });

        // The ad position is read from a string resource and parsed as an integer.
        adView.showAd(new Integer(resource.getString("mc_forum_search_topic_position")));
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });

        // Tapping the title re-runs page one with the stored keywordStr, not the current text in
        // the field.
        keywordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRefreshs();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard before searching so the results are not covered.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                searchClick();
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editable editable = searchEdit.getText();
                //将光标移至文字尾处
                Selection.setSelection(editable, editable.length());
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // For key code 66 focus is dropped, the keyboard hidden and a search started;
                // focusable is then restored for every key, and returning false lets the field
                // still handle the key itself.
                if (keyCode == 66) {
                    searchEdit.setFocusable(false);
                    searchEdit.setFocusableInTouchMode(true);

                    hideSoftKeyboard();
                    searchClick();
                }
                searchEdit.setFocusable(true);
                return false;
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh only closes the pull header while the search box is empty, so an
                // empty keyword is never sent from here.
                if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
                    onRefreshs();
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                onLoadMore();
            }
        });
    }

    /**
     * Starts a new search from the field text. Only an exactly empty string is rejected, so
     * whitespace-only text is sent as the keyword.
     */
    public void searchClick() {
        String searchEditStr = searchEdit.getText().toString();
        if ("".equals(searchEditStr)) {//搜索条件不能为空
            Toast.makeText(this, resource.getStringId("mc_forum_no_keywords"), Toast.LENGTH_SHORT).show();
        } else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            // Clears the shown list at once, so old results are not visible while the new request
            // runs.
            topicList = new ArrayList<TopicModel>();
            adapter.setTopicList(topicList);
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
            keywordStr = searchEditStr;
            // Shows the pull header without firing onRefresh, so onRefreshs below starts the only
            // request.
            pullToRefreshListView.onRefreshWithOutListener();
            onRefreshs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keywordBtn.setEnabled(true);
    }

    private class RefreshTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {
        @Override
        protected void onPreExecute() {
            // Every refresh starts over at page one and scrolls back to the top before the
            // request.
            currentPage = 1;
            pullToRefreshListView.setSelection(0);
            // Frees bitmaps cached for the previous result's image URLs before loading the new
            // page.
            if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
                    && refreshimgUrls.size() > 0) {
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }

        @Override
        protected List<TopicModel> doInBackground(Object... param) {
            // The page size comes from the execute argument, which is the pageSize field, 10.
            Integer pageSize = (Integer) param[0];
            List<TopicModel> topicList = postsService.searchTopicList(userId, boardIdSearch, keywordStr, currentPage, pageSize, searchId);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> topicModelList) {
            pullToRefreshListView.onRefreshComplete();
            // A null or empty list shows the no-results warning and closes load-more; a non-empty
            // error code on the first element is shown as raw text, unlike load-more, which
            // converts it first.
            if (topicModelList != null) {
                if (topicModelList.isEmpty()) {
                    warnMessageById("mc_forum_no_search_topic");
                    MCForumSearchUtil.monitorSearchAction();
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
                    Toast.makeText(SearchTopicListActivity.this, topicModelList.get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else {
                    MCForumSearchUtil.monitorSearchAction();
                    adapter.setTopicList(topicModelList);
                    AdManager.getInstance().recyclAdByTag("SearchTopicListActivity");
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    // The total count travels on the first element; for example total 25 with 10
                    // rows gives state 0, so the bottom loader stays open for page 2.
                    if (topicModelList.get(0).getTotalNum() > topicModelList.size()) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    searchId = topicModelList.get(0).getSearchId();
                    // The page is kept as topicList so load-more can append to it.
                    topicList = topicModelList;
                }
            } else {
                warnMessageById("mc_forum_no_search_topic");
                pullToRefreshListView.onBottomRefreshComplete(3);
            }
        }

    }

    public void onRefreshs() {
        new RefreshTopicInfoAsyncTask().execute(pageSize);
    }

    private class GetMoreTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {
        @Override
        protected void onPreExecute() {
            // The page is advanced before the request, so doInBackground sends the new value.
            currentPage++;
        }

        @Override
        protected List<TopicModel> doInBackground(Object... param) {
            Integer pageSize = (Integer) param[0];
            List<TopicModel> topicList = postsService.searchTopicList(userId, boardIdSearch, keywordStr, currentPage, pageSize, searchId);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> topicModelList) {
            if (topicModelList != null) {
                if (topicModelList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(topicModelList.get(0).getErrorCode())) {
                    // Undo the advance on failure so the next bottom pull asks for the same page;
                    // if page 2 fails, currentPage returns to 1 and the retry requests 2 again.
                    currentPage--;
                    Toast.makeText(SearchTopicListActivity.this, MCForumErrorUtil.convertErrorCode(SearchTopicListActivity.this, topicModelList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    // State 0 keeps the bottom loader open so the user can retry after an error.
                    pullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // A new list holding the old rows then the new page replaces the adapter's
                    // list; topicList is only updated once this succeeds.
                    List<TopicModel> tempList = new ArrayList<TopicModel>();
                    tempList.addAll(topicList);
                    tempList.addAll(topicModelList);
                    AdManager.getInstance().recyclAdByTag("SearchTopicListActivity");
                    adapter.setTopicList(tempList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                    // Compares the total against all rows loaded so far; with total 25, page 3
                    // brings tempList to 25, so state 3 ends paging.
                    if (topicModelList.get(0).getTotalNum() > tempList.size()) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    searchId = topicModelList.get(0).getSearchId();
                    topicList = tempList;
                }
            } else {
                // A null result undoes the page advance as well, but the bottom loader state is
                // left as it was.
                currentPage--;
            }
        }

    }

    public void onLoadMore() {
        new GetMoreTopicInfoAsyncTask().execute(pageSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the resources of the ad view held in the field when the activity is destroyed.
        if(adView != null){
            adView.free();
        }
    }
}
