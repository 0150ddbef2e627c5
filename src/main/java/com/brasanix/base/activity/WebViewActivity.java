package com.brasanix.base.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the "webViewUrl" extra inside the app.
 */
public class WebViewActivity extends BaseFragmentActivity {

    protected WebView webView;

    @Override
    protected void initViews() {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("webViewUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initWidgetActions() {
    }
}
