package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebViewClient;

/**
 * The share page did not load in time: loading stops and the error page is shown, as for a
 * failed load.
 */
class ShareWebPageTimeoutHandler extends Handler {

    final ShareWebPage page;

    ShareWebPageTimeoutHandler(ShareWebPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        page.stopTimeoutTimer();
        if (page.mWebView != null) {
            page.mWebView.stopLoading();
            page.mWebViewClient.onReceivedError(page.mWebView, WebViewClient.ERROR_TIMEOUT, "timeout", null);
        }
    }
}
