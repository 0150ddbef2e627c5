package com.brasanix.base.activity;

/**
 * The app's web page screen, WebViewInterceptActivity under the name its callers use: the page
 * named by the "webViewUrl" extra, or an activity topic's sign-up page.
 */
public class WebViewActivity extends WebViewInterceptActivity {
}
