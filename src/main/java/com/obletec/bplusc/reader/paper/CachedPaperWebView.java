/*
 * Web view for the paper reader whose refresh clears the reader web view's cookies and switches it
 * to no-cache loading before reloading, so the refreshed page is fetched again rather than served
 * from cache.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.webkit.WebSettings;

class CachedPaperWebView extends BaseWebView {
    final MnPaperReader reader;

    CachedPaperWebView(MnPaperReader reader, Context context, WebPageConfig config) {
        super(context, config);
        this.reader = reader;
    }

    protected void refreshView() {
        super.refreshView();
        this.reader.webView.clearCookies(MnPaperReader.instance);
        this.reader.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        reload();
    }
}
