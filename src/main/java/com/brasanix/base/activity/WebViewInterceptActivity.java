/*
 * Shows a web page inside the activity and closes the activity when the page navigates to a return
 * address. initData reads the title, URL, topic id, type and activity flag from the launching
 * Intent. initViews binds the views and then calls initdate, so those fields must already be set
 * when it runs. initdate builds the URL from the request resources and stored credentials when the
 * activity flag is set, and otherwise uses the passed URL as it is. fillWebViewPage installs the
 * clients that drive the loading box and watch for the return marker, then starts the load.
 */
package com.brasanix.base.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.forum.android.util.MCLogUtil;

public class WebViewInterceptActivity extends BaseFragmentActivity {

    private String title;

    /**
     * Sent as the act query parameter, and only when isActivity is true.
     */
    private String type;

    /**
     * Loaded as it stands when isActivity is false; it is not used otherwise.
     */
    private String action;

    private long topicId;

    /**
     * Chooses the URL source in initdate: true builds the activity-topic request, false uses
     * action.
     */
    private boolean isActivity;

    private Button backBtn;

    private Button refreshBtn;

    private TextView titleText;

    private WebView webView;

    private RelativeLayout mcForumLoadingbox;

    private MCProgressBar progressBar;

    @Override
    protected void initData() {
        super.initData();
        title = getIntent().getStringExtra("webTitle");
        type = getIntent().getStringExtra("webType");
        action = getIntent().getStringExtra("webViewUrl");
        topicId = getIntent().getLongExtra("topicId", 0);
        isActivity = getIntent().getBooleanExtra("IsActivitionTopic", false);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_activity_topic_web_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        refreshBtn = (Button) findViewById(resource.getViewId("mc_forum_refresh_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_public_label_text"));
        webView = (WebView) findViewById(resource.getViewId("mc_forum_webview"));
        mcForumLoadingbox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_loading_box"));
        progressBar = (MCProgressBar) findViewById(resource.getViewId("mc_forum_web_progressbar"));
        initdate();
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh runs the whole setup again, so the access token and secret are read from
                // storage anew and the page reloads from the start.
                initdate();
            }
        });
    }

    private void initdate() {
        titleText.setText(title);
        if (webView == null) {
            initViews();
        }
        // Clearing the old page and the back history means a refresh does not show stale content
        // or let the user go back to the previous load.
        webView.clearView();
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        String url;
        if (isActivity) {
            // The values are joined into the query without encoding, so with topicId 42 and type
            // "join" the tail reads "&tid=42&act=join&sdkVersion=...".
            url = resource.getString("mc_discuz_base_request_url")
                    + resource.getString("mc_forum_topic_activity") + "&accessToken="
                    + sharedPreferencesDB.getAccessToken() + "&accessSecret="
                    + sharedPreferencesDB.getAccessSecret() + "&tid=" + topicId + "&act=" + type
                    +"&sdkVersion=2.2.2";
        }
        else {
            url = action;
        }

        fillWebViewPage(url);
    }

    protected void fillWebViewPage(String webUrl) {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every branch means the WebView never follows a link by itself.
                // A URL has an effect only when it contains the return marker string.
                if (url == null
                        || url.indexOf(resource
                                .getString("mc_forum_topic_activity_return_view")) <= -1) {
                    return true;
                }
                // The cache flag is set before finish() so that screens resuming after this one
                // can read it.
                application.getForumCacheData().setActivityTopic(true);
                finish();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the overlay and the progress bar again, including
                // navigations within a page.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // Only this line hides the progress bar; hideLoading hides just the box.
                progressBar.setVisibility(View.INVISIBLE);
            }

        });
        // the query may carry the access token and secret, so it is not logged
        int queryStart = webUrl == null ? -1 : webUrl.indexOf('?');
        MCLogUtil.e("test", "webUrl==" + (queryStart > -1 ? webUrl.substring(0, queryStart) : webUrl));
        webView.loadUrl(webUrl);
    }

    protected void showLoading() {
        mcForumLoadingbox.setVisibility(View.VISIBLE);
        progressBar.show();
    }

    protected void hideLoading() {
        mcForumLoadingbox.setVisibility(View.INVISIBLE);
    }
}
