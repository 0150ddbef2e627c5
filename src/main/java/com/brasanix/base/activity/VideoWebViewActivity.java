package com.brasanix.base.activity;

/**
 * Plays the video page named by the "webViewUrl" extra, in the app's web view.
 */
public class VideoWebViewActivity extends WebViewActivity {
}
