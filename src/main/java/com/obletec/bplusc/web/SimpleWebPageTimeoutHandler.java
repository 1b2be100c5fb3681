package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebViewClient;

/**
 * The page did not load in time: loading stops and the page shows its error page, as for a
 * failed load.
 */
class SimpleWebPageTimeoutHandler extends Handler {

    final SimpleWebPage page;

    SimpleWebPageTimeoutHandler(SimpleWebPage page) {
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
