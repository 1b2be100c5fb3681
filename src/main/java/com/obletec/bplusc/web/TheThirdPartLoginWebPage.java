/*
 * Shows a third-party login page from the Intent's URL in a web view, and can set
 * TP_LOGIN_RESULT_OK or TP_LOGIN_RESULT_CANCEL as the result for the caller. onCreate sets the
 * shared simple layout; initData reads the URL and login type; initView builds the web view with a
 * custom user agent, the script bridge and a loading hint. The first onResume then loads the URL,
 * because mHasCanceled starts true. TheThirdPartLoginWebPageClient reports back through mPageUrl,
 * mHasCanceled, the timeout timer and the hint, and AbsClientCallback lets a page on the login
 * host store a token and finish with success, or ask for a reload.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.beldetix.client.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 第三方登录界面
 * 
 */
public class TheThirdPartLoginWebPage extends CMActivity {
    /** Debug Tag */
    private static final String TAG = "TheThirdPartLoginWebPage";
    
    /** 第三方登录回调参数的值：登录成功 **/
    public static final int TP_LOGIN_RESULT_OK = 20;
    /** 第三方登录回调参数的值：登录取消 **/
    public static final int TP_LOGIN_RESULT_CANCEL = -20;

    /**
     * 页面Webview
     */
    WebView                mWebView;
    /**
     * 头部标题
     */
    private String         mTitleText;
    // 网页URL
    private String         mUrl;
    // The host of the URL the page was opened for: only its pages' calls are taken
    private String         mLoginHost;
    // The URL of the page shown, set by the WebViewClient when a page starts
    volatile String        mPageUrl;
    /**
     * Replaced in initData by the login_type extra, which is null when that extra is absent; it
     * goes into both the user agent and the login_type request header.
     */
    private String         mLoginType       = "1";
    
    private FrameLayout    mPageContentLayout;
    // Web进度条
    private ProgressBarImplBlock mProgressBar;

    private  LogionLoadingHintView mLogionLoadingHintView;
    
    // 页面超时
    private final int      TIME_OUT_DELAY   = 45 * 1000;

    /**
     * Set by a Back key down and consumed by the matching key up, so only a press that began here
     * finishes the page.
     */
    private boolean        mIsKeyDown       = false;
    /**
     * 页面是否已经被撤销
     * 初始值为true，确保onResume()第一次调用时执行loadUrl()
     */
    boolean                mHasCanceled     = true;
    
    private AbsClientCallback mCallBack;
    
    // 页面超时计时器
    private Timer          mTimer;
    private TheThirdPartLoginWebPageTimeoutTask mTimeoutTask;
    /**
     * Holds only the login_type header, put again on each loadUrl; it is cleared and nulled in
     * onDestroy, so loadUrl must not reach it after that.
     */
    private Map            mExtraHeaderMap  = new HashMap();
    
    WebViewClient     mWebViewClient         = new TheThirdPartLoginWebPageClient(this);
    Handler           mTimeoutHandler   = new TheThirdPartLoginWebPageTimeoutHandler(this);
    
    /**
     * Joins screen resolution, app version, maker, model, OS release and mLoginType after a fixed
     * prefix; e.g. resolution 720x1280, version 5.0, maker M, model X, release 4.4 and type 1 end
     * in _720x1280_5.0(720x1280;M;X;Android4.4;login_type:1;cn;);. Called from initView, after
     * initData has set mLoginType.
     */
    private String getWebUserAgent() {

        String deviceManufacturer;
        String deviceModel;
        String deviceOS;
        String deviceResolution;

        deviceManufacturer = android.os.Build.MANUFACTURER;
        deviceModel = android.os.Build.MODEL;
        deviceOS = "Android" + android.os.Build.VERSION.RELEASE;
        deviceResolution = HttpStorageUtils.getScreenResolution();
        String deviceUserAgent = "CMREADBC_Android_" + deviceResolution + "_" + ErrorMessages.getAppVersion() + "(" + deviceResolution + ";" + deviceManufacturer + ";"
                + deviceModel + ";" + deviceOS + ";login_type:"+mLoginType+";cn;);";
        return deviceUserAgent;

    }
    
    /**
     * Can run several times: removeView on a view that is no longer a child does nothing, and the
     * null check covers calls after onDestroy.
     */
    final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * 从Intent中获取数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("URL") != null
                && intent.getStringExtra("URL").length() > 0) {// URL
            mUrl = intent.getStringExtra("URL");
            // The host comes from this first URL and later loads never change it, so isOnLoginHost
            // keeps comparing against the host the page was opened for.
            mLoginHost = Uri.parse(mUrl).getHost();
            mLoginType = intent.getStringExtra("login_type");
            AppLogger.error(TAG, "initData()get URL:" + mUrl);
        }else{
            finish();
        }
     
        mTitleText = getResources().getString(R.string.the_third_login_title);
    }

    /**
     * 布局各控件
     */
    private void initView() {
        // INVISIBLE hides the shared layout's bookshelf button but keeps its space in the title
        // bar.
        View sharePageLayout = findViewById(R.id.secondary_title_bookshelf_button);
        sharePageLayout.setVisibility(View.INVISIBLE); 
        
        mTitleTextView.setText(mTitleText);
        
        mPageContentLayout = (FrameLayout)findViewById(R.id.simple_page_content_frameLayout);

        // Web视图
        mWebView = new JSWebView(this);
        WebSettings webSettings = mWebView.getSettings();
        // Script must be on for the page to call the object bound below as obletec.
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        // Set after initData because the agent string includes mLoginType.
        webSettings.setUserAgentString(getWebUserAgent());
        mCallBack = new AbsClientCallback(this);
        // Page script reaches callBackClient as obletec.callBackClient; the callback itself
        // filters calls by host.
        mWebView.addJavascriptInterface(mCallBack, "obletec");
        
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        
        contentLayout.addView(mWebView);
        contentLayout.addView(mProgressBar.getProgressBar());
        
        MaskingImageView maskingImageView =  new MaskingImageView(this);
        
        mPageContentLayout.addView(contentLayout);
        mPageContentLayout.addView(maskingImageView);
        
        // Added last, so the hint sits on top of the web view and mask until the client hides it.
        showLogionLoadingHintView();
    }

    /**
     * 加载Web Url
     * 
     * @param url
     */
    final void loadUrl(String url, boolean rtsp) {
        if (mWebView == null) {
            return;
        }

        startTimeoutTimer();
        // Clearing mHasCanceled re-enables the client's timer and hint handling, which it skips
        // while the flag is set, and keeps onResume from loading again.
        mHasCanceled = false;
        
        // mUrl tracks the last URL loaded, so refreshView and the next onResume after an error
        // reload the page the user was on, not the first one.
        mUrl = url;
        mExtraHeaderMap.put("login_type", mLoginType);
        mWebView.loadUrl(mUrl,mExtraHeaderMap);
    }
    
    private void showLogionLoadingHintView() {
        // The hint is inflated once and reused; adding it while it already has a parent throws
        // IllegalStateException, which the catch below swallows.
        if(mLogionLoadingHintView == null){
            LayoutInflater inflater = LayoutInflater.from(this);
            mLogionLoadingHintView = (LogionLoadingHintView) inflater.inflate(R.layout.logion_loading_data_hint, null);
        }

        try {
            //启动加载界面 
            mPageContentLayout.addView(mLogionLoadingHintView);
        } catch (Exception e) {

        }
    }
    
    /**
     * 启动底层超时定时器
     */
    final void startTimeoutTimer() {
        // mTimer doubles as the armed flag; a call while one is pending keeps the original 45 000
        // ms deadline.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TheThirdPartLoginWebPageTimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    /**
     * 停止页面超时的定时器
     */
    final synchronized void stopTimeoutTimer() {
        // Synchronized; nulling mTimer lets startTimeoutTimer build a fresh Timer, since a
        // cancelled one can't schedule again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    @Override
    protected void onBackButtonClick() {
        // The only place in this code that sets TP_LOGIN_RESULT_CANCEL; the hardware Back key
        // finishes without setting a result.
        setResult(TP_LOGIN_RESULT_CANCEL);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去除Title功能区
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up its views by id.
        setContentView(R.layout.common_simple_page_layout);
        
        initData();
        initView();
        registerSkinView(mLogionLoadingHintView);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        AppLogger.error(TAG, "onDestroy()");
        
        stopTimeoutTimer();

        mExtraHeaderMap.clear();
        mExtraHeaderMap = null;

        mPageContentLayout = null;
        // Clears history, form data, matches, the drawn view and the cache (disk files too, with
        // true) before destroy; once mWebView is nulled, loadUrl returns early.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearDisappearingChildren();
        mWebView.clearMatches();
        mWebView.clearView();
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
        mLogionLoadingHintView = null;
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch (keyCode) {
         // Menu is consumed and does nothing.
         case KeyEvent.KEYCODE_MENU: {                
                bRet = true;
                break;
            }
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                break;
                default:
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
                // Back finishes on key up when the press began here, with no result set and no
                // back navigation inside the page.
                if (mIsKeyDown) {
                    mIsKeyDown = false;
                    finish();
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
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
        // True on the first resume, so the initial load happens here; after the client sets it on
        // an error, coming back to the activity retries the last URL.
        if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }
    
    public void refreshView() {
       // Reloads the last URL through loadUrl, which also re-arms the timer and clears
       // mHasCanceled.
       loadUrl(mUrl, true);
    }

    /** Whether the page shown is on the host this login page was opened for. */
    final boolean isOnLoginHost() {
        // Read once into a local because the client writes mPageUrl as pages start; the comparison
        // ignores case, and a null page URL, a null login host or a URL with no host gives false.
        String pageUrl = mPageUrl;
        return pageUrl != null && mLoginHost != null && mLoginHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * 提供给网页调用的回调接口
     * (taken only from a page on the host the login page was opened for)
     */
    public static class AbsClientCallback {
        final TheThirdPartLoginWebPage loginPage;
        
        public AbsClientCallback(TheThirdPartLoginWebPage page) {
            loginPage = page;
        }
        
        /**
         * Ignored unless the page shown is on the login host; startTpLogin stores the token and
         * finishes with TP_LOGIN_RESULT_OK, viewRefresh reloads, and any other name does nothing.
         */
        public void callBackClient(String JsCallBackName, String msg, String tpAuthToken){
          AppLogger.error(TAG, "callBackClient()action="+ JsCallBackName);
          if (!loginPage.isOnLoginHost()) {
              return;
          }
          if(JsCallBackName.equalsIgnoreCase("startTpLogin")){
              ReaderPreferences.setTpAuthToken(tpAuthToken);
              // setResult comes before finish so that the caller receives the result.
              loginPage.setResult(TP_LOGIN_RESULT_OK);
              loginPage.finish();
          }else if(JsCallBackName.equalsIgnoreCase("viewRefresh")){
              // the script's calls come on the bridge thread; the web view reloads on its own thread
              loginPage.runOnUiThread(new Runnable() {
                  public void run() {
                      loginPage.refreshView();
                  }
              });
          }
      }
    }

}
