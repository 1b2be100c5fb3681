package com.obletec.bplusc.reader.paper;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.StringUtils;

class RichReaderWebViewClient extends WebViewClient
{
  final MnPaperRichReader reader;
  RichReaderWebViewClient(MnPaperRichReader paramMnPaperRichReader) {
    this.reader = paramMnPaperRichReader;
  }

  /**
   * A page URL counts as loaded as soon as the resource arrives, which can dismiss the loading
   * dialog before onPageFinished.
   */
  public void onLoadResource(WebView paramWebView, String paramString) {
    super.onLoadResource(paramWebView, paramString);
    if (StringUtils.isPageUrl(paramString)) {
      this.reader.setPageLoaded(true);
      if ((this.reader.loadingDialog != null) && (this.reader.loadingDialog.isDisplaying()))
        this.reader.loadingDialog.dismissLoading();
      // The web page title is used only when the reader has no title of its own.
      if ((this.reader.title == null) || (this.reader.title.equals("")))
        this.reader.mTitleTextView.setText(paramWebView.getTitle());
    }
  }

  public void onPageFinished(WebView paramWebView, String url) {
    this.reader.setPageLoaded(true);
    // History is cleared on every finish, so back-button visibility depends on hasNavigated rather
    // than WebView history.
    if (this.reader.hasNavigated)
      this.reader.backButton.setVisibility(0);
    else
      this.reader.backButton.setVisibility(8);
    if ((this.reader.loadingDialog != null) && (this.reader.loadingDialog.isDisplaying()))
      this.reader.loadingDialog.dismissLoading();
    if ((this.reader.title == null) || (this.reader.title.equals("")))
      this.reader.mTitleTextView.setText(paramWebView.getTitle());
    paramWebView.clearHistory();
    // From now on, cancelling stops loading instead of finishing the reader.
    this.reader.firstLoad = false;
  }

  public void onPageStarted(WebView paramWebView, String url,
                            Bitmap paramBitmap) {
    if ((this.reader.loadingDialog != null) && (!this.reader.loadingDialog.isDisplaying()))
      this.reader.loadingDialog.showLoading();
  }

  public void onReceivedSslError(WebView paramWebView,
                                 SslErrorHandler handler, SslError paramSslError) {
    this.reader.setPageLoaded(false);
    // Do not load pages whose certificate failed validation
    handler.cancel();
  }

  /**
   * Every link goes through openUrl; returning true keeps the WebView from loading it itself.
   */
  public boolean shouldOverrideUrlLoading(WebView paramWebView, String url) {
    this.reader.openUrl(url);
    this.reader.hasNavigated = true;
    return true;
  }
}
