/*
 * Routes the share page's web view events back to ShareWebPage. A page start arms the activity's
 * timeout timer and updates the skin, while a loaded URL resource, a finished page or an error
 * stops it. A finish also records that a page has loaded and updates the bar's back and forward
 * buttons. Errors and SSL failures replace the content with a local error page picked by skin
 * mode, and link taps are handed to a messaging app, dropped, answered with the error page, or
 * loaded in place through ShareWebPage.loadUrl.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class ShareWebPageClient extends WebViewClient {
    final ShareWebPage shareWebPage;
    
    ShareWebPageClient(ShareWebPage page) {
        shareWebPage = page;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // The timer stops as soon as the first URL-shaped resource loads, not only when the whole
        // page finishes.
        if (StringUtils.isUrl(url)) {
            shareWebPage.stopTimeoutTimer();
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // Set on each finish and never reset; onKeyUp reads it to choose between running page
        // script and closing.
        shareWebPage.mHasEverSucceeded = true;
        shareWebPage.stopTimeoutTimer();
        
        // Back and forward state is read from the view's history after each finish, so the bar's
        // icons and enabled flags follow navigation.
        if (view.canGoBack()) {
            shareWebPage.mWebViewBar.getBack().setBackgroundDrawable(
                    ThemeResources.getDrawable(R.drawable.browser_button_left_normal));
            shareWebPage.mWebViewBar.setBackable(true);
        } else {
            shareWebPage.mWebViewBar.getBack().setBackgroundDrawable(
                    ThemeResources.getDrawable(R.drawable.browser_button_left_none));
            shareWebPage.mWebViewBar.setBackable(false);
        }

        if (view.canGoForward()) {
            shareWebPage.mWebViewBar.getForward().setBackgroundDrawable(
                    ThemeResources.getDrawable(R.drawable.browser_button_right_normal));
            shareWebPage.mWebViewBar.setForwardable(true);
        } else {
            shareWebPage.mWebViewBar.getForward().setBackgroundDrawable(
                    ThemeResources.getDrawable(R.drawable.browser_button_right_none));
            shareWebPage.mWebViewBar.setForwardable(false);
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // contains matches any URL holding the text about:blank, not only an exact about:blank,
        // and such a load closes the activity.
        if (url.contains("about:blank")) {
            shareWebPage.finish();
        } else {
            // 如果皮肤发生变化进行更新
            if (shareWebPage.mWebView != null) {
                // mWebView is null after onDestroy, so a start that arrives late skips the skin
                // update.
                shareWebPage.mWebView.updateUIResource();
            }
            // 启动页面超时计时器
            shareWebPage.startTimeoutTimer();
        }
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String errorPageName = "error.html";
        String prefSkinMode = ReaderPreferences.getSkinMode();
        // Only the exact night-skin id picks error_night.html; any other mode gets error.html, and
        // getSkinMode must not return null or equals throws.
        if (prefSkinMode.equals("com.ophone.reader.skin.night")) {
            errorPageName = "error_night.html";
        }
        // Whichever file is chosen, the base URL is the asset error page, so relative links in
        // either variant resolve against the app's assets folder.
        view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPageContent(shareWebPage, errorPageName), "text/html", "utf-8", null);
        view.setBackgroundColor(shareWebPage.getResources().getColor(R.color.background_color_oct));
        // Stopping the timer here keeps the timeout from firing once the error page is already
        // shown.
        shareWebPage.stopTimeoutTimer();
    }
    /** 加载https服务器SSL认证错误显示错误页面 */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL load is always cancelled, never continued, and the same local error page as in
        // onReceivedError takes its place.
        handler.cancel();
        String errorPageName = "error.html";
        String prefSkinMode = ReaderPreferences.getSkinMode();
        if (prefSkinMode.equals("com.ophone.reader.skin.night")) {
            errorPageName = "error_night.html";
        }
        view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPageContent(shareWebPage, errorPageName), "text/html", "utf-8", null);
        view.setBackgroundColor(shareWebPage.getResources().getColor(R.color.background_color_oct));
        shareWebPage.stopTimeoutTimer();
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        /* 对于sms链接进行处理 */
        if (url.indexOf("sms:") != -1) {
            // The text after the first sms: becomes an smsto: URI, e.g. sms:12345?body=hi yields
            // smsto:12345?body=hi; indexOf lets the prefix appear anywhere in the URL.
            Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + "sms:".length()));
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                // If no app accepts ACTION_SENDTO, the exception is swallowed and the tap does
                // nothing.
                shareWebPage.startActivity(it);
            } catch (ActivityNotFoundException e) {
                // 没有可处理短信的应用
            }
        } else if (url.contains("tel:")) {
            // 电话号码链接不处理
        } else if (url.contains("http://m.portal.example")) {
            // 拦截掉网页中的引导链接
            String errorPageName = "error.html";
            // Links that contain the blocked address show the error page instead; this branch
            // neither starts nor stops the timer.
            String prefSkinMode = ReaderPreferences.getSkinMode();
            if (prefSkinMode.equals("com.ophone.reader.skin.night")) {
                errorPageName = "error_night.html";
            }
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPageContent(shareWebPage, errorPageName), "text/html", "utf-8", null);
        } else {
            // 在WebView内部加载
            shareWebPage.loadUrl(url, false);
        }
        // Returning true in every branch means the web view never navigates by itself: tel: links
        // are dropped, and only loadUrl or loadDataWithBaseURL in this method change the page.
        return true;
    }
}
