package com.belratix.mandroid.itf;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obletec.bplusc.logging.TrackManager;

/**
 * The tracking bridge of a web page: registered on the web view as "CPlusBJsInterface", it
 * lets the page's script report events (onEvent, onKVEventStart, onKVEventEnd) to the
 * client's tracker.
 */
public class CPlusBJsInterface {

    private final Context context;

    public CPlusBJsInterface(Context context, WebView webView, WebChromeClient chromeClient) {
        this.context = context;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "CPlusBJsInterface");
    }

    @JavascriptInterface
    public void onEvent(String eventName, String eventContent) {
        TrackManager.getInstance().onEvent(context, eventName, eventContent);
    }

    @JavascriptInterface
    public void onKVEventStart(String eventType, String value) {
        TrackManager.getInstance().onKVEventStart(context, eventType, value, new java.util.HashMap());
    }

    @JavascriptInterface
    public void onKVEventEnd(String eventType, String value) {
        TrackManager.getInstance().onKVEventEnd(context, eventType, value);
    }
}
