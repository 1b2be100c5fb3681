/*
 * Reacts to the refresh broadcast that ShareWebPage registers for, choosing one of three actions
 * from flags on the page's JSWebView.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShareWebPageReceiver extends BroadcastReceiver {
    final ShareWebPage shareWebPage;
    
    ShareWebPageReceiver(ShareWebPage page) {
        shareWebPage = page;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(intent.getAction())) {
            // The flags are checked in order, and each is cleared when acted on: a pending
            // post-login reload skips this refresh, a session timeout clears cookies and reloads
            // the success URL without cache, and otherwise the page reloads.
            if (shareWebPage.mWebView.mReloadedOnLogin) {
                shareWebPage.mWebView.mReloadedOnLogin = false;
            } else if (shareWebPage.mWebView.sessionOut) {
                shareWebPage.mWebView.sessionOut = false;
                // A null or empty success URL leaves the page as it is, though sessionOut has
                // already been cleared.
                if (shareWebPage.mWebView.getSuccessUrl() != null) {
                    if (!shareWebPage.mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        shareWebPage.mWebView.clearCookies(shareWebPage);
                        shareWebPage.loadUrl(shareWebPage.mWebView.getSuccessUrl(), true);
                    }
                }
            } else {
                shareWebPage.mWebView.reload();
            }
        }
    }
}
