/*
 * When a page finishes loading, hides the progress dialog once. The loadingShown guard is cleared,
 * so later page loads do not try to dismiss it again.
 */
package com.obletec.bplusc.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChapterProductWebViewClient extends WebViewClient {
    final ChapterProductRichInfo info;

    ChapterProductWebViewClient(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }

    @Override
    public void onPageFinished(WebView view,String url) {
        if (info.loadingShown) {
            info.loadingShown = false;
            if (info.progressDialog != null
                    && info.progressDialog.isShowing()) {
                info.progressDialog.dismiss();
            }
        }
        super.onPageFinished(view,url);
    }
}
