/*
 * Feeds the login page's web view events back to TheThirdPartLoginWebPage. Every start records its
 * URL in mPageUrl for isOnLoginHost. While mHasCanceled is false, a start arms the timeout, and a
 * loaded resource or a finish hides the loading hint and stops the timer. An error or SSL failure
 * sets mHasCanceled, shows the local error page and hides the hint and timer, so later callbacks
 * are skipped until the next loadUrl; every tapped link goes through loadUrl.
 */
package com.obletec.bplusc.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

class TheThirdPartLoginWebPageClient extends WebViewClient {
    final TheThirdPartLoginWebPage loginPage;
    
    TheThirdPartLoginWebPageClient(TheThirdPartLoginWebPage page) {
        loginPage = page;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // Skipped while cancelled, so callbacks before the first load or after an error change
        // nothing.
        if (loginPage.mHasCanceled) {
            return;
        }
        
        if (StringUtils.isUrl(url)) {
            loginPage.hideLogionLoadingHintView();
            loginPage.stopTimeoutTimer();
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        if (loginPage.mHasCanceled) {
            return;
        }
        
        loginPage.hideLogionLoadingHintView();
        loginPage.stopTimeoutTimer();
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recorded before any other check, for every start, including starts that arrive while
        // cancelled.
        loginPage.mPageUrl = url;
        if (url.contains("about:blank")) {
            loginPage.finish();
        } else if (!loginPage.mHasCanceled) {
            // 启动页面超时计时器
            loginPage.startTimeoutTimer();
        }
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set first so the error page's own load events neither re-arm the timer nor touch the
        // hint; onResume later sees the flag and retries mUrl.
        loginPage.mHasCanceled = true;
        String errorPageName = "error.html";
        String prefSkinMode = ReaderPreferences.getSkinMode();
        if (prefSkinMode.equals("com.ophone.reader.skin.night")) {
            errorPageName = "error_night.html";
        }
        view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPageContent(loginPage, errorPageName), "text/html", "utf-8", null);
        view.setBackgroundColor(loginPage.getResources().getColor(R.color.background_color_oct));
        loginPage.hideLogionLoadingHintView();
        loginPage.stopTimeoutTimer();
    }
    /** 加载https服务器SSL认证错误显示错误页面 */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL load is always cancelled, and the rest matches onReceivedError.
        handler.cancel();
        
        loginPage.mHasCanceled = true;
        String errorPageName = "error.html";
        String prefSkinMode = ReaderPreferences.getSkinMode();
        if (prefSkinMode.equals("com.ophone.reader.skin.night")) {
            errorPageName = "error_night.html";
        }
        view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPageContent(loginPage, errorPageName), "text/html", "utf-8", null);
        view.setBackgroundColor(loginPage.getResources().getColor(R.color.background_color_oct));
        //隐藏加载页面
        loginPage.hideLogionLoadingHintView();
        loginPage.stopTimeoutTimer();
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 在WebView内部加载
        loginPage.loadUrl(url, false);
        // Every link, whatever its host, goes through loadUrl, which re-arms the timer and sends
        // the login_type header; mPageUrl then follows the new page, so leaving the login host
        // makes the bridge ignore calls.
        return true;
    }
}
