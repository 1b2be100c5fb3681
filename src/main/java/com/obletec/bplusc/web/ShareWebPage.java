/*
 * Hosts a full-screen web view that posts a share form to a share page chosen by build type, and
 * lets the user browse from there. onCreate runs initData, which adds the Intent's share extras to
 * the form body and registers the refresh receiver, then initView, which builds the bar, web view
 * and progress bar and posts the body. ShareWebPageClient and ShareWebPageReceiver hold this
 * activity and drive it through its package-private members: loadUrl, the timeout timer methods,
 * mWebView, mWebViewBar and mHasEverSucceeded. One timer at a time guards a load for 45 seconds,
 * and onDestroy unregisters the receiver, stops the timer and destroys the view.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.BuildType;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.Timer;

import org.apache.http.util.EncodingUtils;

/**
 * 第三方分享界面
 * 
 */
public class ShareWebPage extends CMActivity {

    /**
     * 页面Webview
     */
    JSWebView             mWebView;
    // 网页URL
    private String        mSharePageURL;

    // POST提交的参数
    private String        data             = "backurl=client";

    private LinearLayout  mPageContentLayout;
    // Web进度条
    private ProgressBarImplBlock mProgressBar;
    // 页面超时
    private final int      TIME_OUT_DELAY   = 45 * 1000;
    /**
     * Set in onCreate and cleared in onDestroy, so Instance() returns null before the first
     * onCreate and after onDestroy.
     */
    private static ShareWebPage   mSelf;
    WebViewBarImplBlock mWebViewBar;
    /**
     * Set by a Back key down and consumed by the matching key up, so onKeyUp acts only on a Back
     * press that began in this activity.
     */
    private boolean        mIsKeyDown       = false;

    // 页面是否曾经加载成功
    boolean                mHasEverSucceeded = false;
    // 页面超时计时器
    private Timer          mTimer;
    private ShareWebPageTimeoutTask mTimeoutTask;
    /**
     * Both helpers are built by the field initialisers, before onCreate, so they already exist
     * when initView attaches the client and initData registers the receiver.
     */
    WebViewClient     mWebViewClient         = new ShareWebPageClient(this);
    Handler           mTimeoutHandler   = new ShareWebPageTimeoutHandler(this);
    
    
    /**
     * Registered in initData and unregistered in onDestroy, once per activity instance.
     */
    private BroadcastReceiver   mReceiver = new ShareWebPageReceiver(this);

    public static ShareWebPage Instance() {
        return mSelf;
    }

    /**
     * 从Intent中获取数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Each extra is appended only when present and non-empty, URI-encoded so an '&' or '=' in
        // a value can't split the form body; with all three set, data becomes
        // backurl=client&shareurl=...&picurl=...&sr=..., and initView later appends &revisable=1.
        if (intent.getStringExtra("SHARE_CONTENT_SHARE_URL") != null
                && intent.getStringExtra("SHARE_CONTENT_SHARE_URL").length() > 0) {// 分享资源URL
            data += "&shareurl=" + Uri.encode(intent.getStringExtra("SHARE_CONTENT_SHARE_URL"));
        }
        if (intent.getStringExtra("SHARE_CONTENT_PIC_URL") != null
                && intent.getStringExtra("SHARE_CONTENT_PIC_URL").length() > 0) {// 资源Img路径
            data += "&picurl=" + Uri.encode(intent.getStringExtra("SHARE_CONTENT_PIC_URL"));
        }
        if (intent.getStringExtra("SHARE_CONTENT_SR") != null
                && intent.getStringExtra("SHARE_CONTENT_SR").length() > 0) {// 来源入口
            data += "&sr=" + Uri.encode(intent.getStringExtra("SHARE_CONTENT_SR"));
        }
        if (intent.getStringExtra("SET_COMMENT_IDS") != null
                && intent.getStringExtra("SET_COMMENT_IDS").length() > 0) {
        }
    }

    /**
     * Must run before initView: it finishes the POST body and picks the base URL that initView
     * extends with the token.
     */
    private void initData() {
        getIntentData();
        // Formal builds use the production share page; every other build type uses the test
        // address.
        if (ErrorMessages.buildType == BuildType.FORMAL) {
            mSharePageURL = "http://wap.books.example/bbc/p/share.jsp?vt=3";
        } else {
            mSharePageURL = "http://203.0.113.10/sns/wap/p/myspace/commonShare.jsp?layout=2";
        }
        // The same action string is checked again in ShareWebPageReceiver before it acts.
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 布局各控件
     */
    private void initView() {
        // 页面内容
        mPageContentLayout = new LinearLayout(this);
        mPageContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
        mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);

        // Web视图
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        // Every page start, finish, error and link tap now goes through ShareWebPageClient, which
        // drives the timer and the bar's back and forward state.
        mWebView.setWebViewClient(mWebViewClient);
        
        /*  Add operation bar */
        mWebViewBar = new WebViewBarImplBlock(this, mWebView);
        this.registerSkinView(mWebViewBar);
        
        // Web进度条
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        
        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // Frame children stack in the order added, so the mask sits over the web view and the
        // progress bar sits on top of both.
        MaskingImageView maskingImageView =  new MaskingImageView(this);
        
        // 组装放置该界面元素
        contentLayout.addView(mWebView);
        contentLayout.addView(maskingImageView);
        contentLayout.addView(mProgressBar.getProgressBar());
        
        // The bar is added first to the vertical layout, so it stays above the frame holding the
        // page.
        mPageContentLayout.addView(mWebViewBar.getWebViewBar());
        
        mPageContentLayout.addView(contentLayout);
        setContentView(mPageContentLayout);
  
        TrackManager.getInstance();
        // The script bridge is attached only when TrackManager.jsBridgeEnabled is set, and before
        // the first post below.
        if (TrackManager.jsBridgeEnabled) {
            new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }
        // The token goes in the query string while the share fields go in the POST body; both base
        // URLs already hold a query, so '&' is the separator.
        mSharePageURL += "&tokenid="+ErrorMessages.getTokenId();
        data += "&revisable=1";
        // This first load goes straight to postUrl rather than through loadUrl, so no timer is
        // armed here; the client's onPageStarted arms it.
        mWebView.postUrl(mSharePageURL, EncodingUtils.getBytes(data, "utf-8"));
    }
    
    /**
     * 加载Web Url
     * 
     * @param url
     */
    final void loadUrl(String url, boolean rtsp) {
        // After onDestroy has nulled the view this returns at once, so a late callback that calls
        // loadUrl does nothing.
        if (mWebView == null) {
            return;
        }

        // Does nothing if a timer is already pending, so a burst of loads shares one 45-second
        // window.
        startTimeoutTimer();

        // rtsp true forces a network fetch (the receiver passes true after a session timeout);
        // false lets a cached copy serve the page.
        if (rtsp) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.loadUrl(url);
    }
    
    /**
     * 启动底层超时定时器
     */
    final void startTimeoutTimer() {
        // mTimer doubles as the armed flag: a call while a timer is pending neither schedules a
        // second task nor restarts the 45 000 ms delay.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new ShareWebPageTimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    /**
     * 停止页面超时的定时器
     */
    final synchronized void stopTimeoutTimer() {
        // Synchronized on the activity; cancel and purge drop the pending task, and nulling mTimer
        // lets the next startTimeoutTimer build a fresh Timer, since a cancelled Timer can't
        // schedule again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before initView calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去除Title功能区
        super.onCreate(savedInstanceState);

        mSelf = this;
        
        initData();
        initView();
        registerSkinView(mWebView);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Unregistering before the view is destroyed keeps a late refresh broadcast from reaching
        // a null mWebView.
        unregisterReceiver(mReceiver);

        stopTimeoutTimer();
        
        if (mWebView != null) {
            JSWebView.clearHTTPCache();
            mWebView.destroy();
            // With the field null, later loadUrl calls return early.
            mWebView = null;
        }
        
        mSelf = null;

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch (keyCode) {
         // Menu is consumed and ignored; Back only records the press, and the work happens on key
         // up.
         case KeyEvent.KEYCODE_MENU: {
                break;

            }
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                break;
                default:
                    // Every other key keeps the default handling.
                    bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // A Back key up with no matching key down here is consumed but ignored.
                if (mIsKeyDown) {
                    mIsKeyDown = false;
                    // Back closes the activity when there is no network, or when no page has yet
                    // finished loading (mHasEverSucceeded is set by the client's onPageFinished).
                    if (!NetworkManager.getInstance(this).isConnected()) {
                        finish();
                        return true;
                    }
                    if (!mHasEverSucceeded) {
                        finish();
                        return true;
                    }
                    // Otherwise the page handles Back: the script that JSWebView returns for
                    // c2b_pressGoBack.js runs in the page through a javascript: URL, and the
                    // activity stays open.
                    String jsStr = mWebView.getJavaScript("c2b_pressGoBack.js");
                    mWebView.loadUrl("javascript:" + jsStr);
                }
                break;
                default:
                    bRet = super.onKeyUp(keyCode, event);
                break;
        }
        return bRet;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the web view's platform notifications while the activity is paused; onResume
        // turns them back on.
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
    }

}
