/*
 * WebView client that keeps the rich reader's loaded flag, loading dialog, title and back button
 * in step with page loading. Page starts show the dialog, while page-URL resources and finished
 * pages hide it and fill an empty title from the page. Every link is routed through the reader's
 * openUrl instead of loading in place.
 */
package com.obletec.bplusc.reader.paper;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.StringUtils;

class RichReaderWebViewClient extends WebViewClient
{
  final MnPaperRichReader reader;
  RichReaderWebViewClient(MnPaperRichReader reader) {
    this.reader = reader;
  }

  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
    if (StringUtils.isPageUrl(url)) {
      this.reader.setPageLoaded(true);
      if ((this.reader.loadingDialog != null) && (this.reader.loadingDialog.isDisplaying()))
        this.reader.loadingDialog.dismissLoading();
      // An explicit title wins; the page title is used only when the reader's title is null or
      // empty.
      if ((this.reader.title == null) || (this.reader.title.equals("")))
        this.reader.mTitleTextView.setText(view.getTitle());
    }
  }

  public void onPageFinished(WebView view, String url) {
    this.reader.setPageLoaded(true);
    if (this.reader.hasNavigated)
      this.reader.backButton.setVisibility(View.VISIBLE);
    else
      this.reader.backButton.setVisibility(View.GONE);
    if ((this.reader.loadingDialog != null) && (this.reader.loadingDialog.isDisplaying()))
      this.reader.loadingDialog.dismissLoading();
    if ((this.reader.title == null) || (this.reader.title.equals("")))
      this.reader.mTitleTextView.setText(view.getTitle());
    // History is cleared after each load, so the web view keeps no back stack, and the back button
    // depends on hasNavigated instead.
    view.clearHistory();
    // Once the first page has finished, a cancel stops loading instead of finishing the reader.
    this.reader.firstLoad = false;
  }

  public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
    if ((this.reader.loadingDialog != null) && (!this.reader.loadingDialog.isDisplaying()))
      this.reader.loadingDialog.showLoading();
  }

  public void onReceivedSslError(WebView view,
                                 SslErrorHandler handler, SslError error) {
    this.reader.setPageLoaded(false);
    // Do not load pages whose certificate failed validation
    handler.cancel();
  }

  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    this.reader.openUrl(url);
    this.reader.hasNavigated = true;
    return true;
  }
}
