package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The thin bar over a web page that shows how far the page has loaded; it hides once the page
 * is there. Its chrome client is the web view's.
 */
public class ProgressBarImplBlock {

    private final ProgressBar progressBar;

    public final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    };

    public ProgressBarImplBlock(Context context, WebView webView) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density)));
        progressBar.setVisibility(View.GONE);
        webView.setWebChromeClient(mWebChromeClient);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
