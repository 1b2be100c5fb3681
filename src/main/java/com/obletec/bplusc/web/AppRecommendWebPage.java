/*
 * Shows a web page passed in the starting intent's "URL" extra inside a pull-to-refresh WebView,
 * with a loading hint, a progress bar and a menu-key panel for refreshing or switching between the
 * default and night skins. Every load goes through loadUrl, which arms a single 45-second timer;
 * the WebViewClient callbacks and the timer race to settle the load, and the shared flag
 * mHasCanceled decides which of them still counts. The first load happens in onResume, because
 * mHasCanceled starts true. Back presses either close the screen or hand control to a script in
 * the page, depending on network state and whether any load has succeeded.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also acts as the pull-refresh listener, so a pull gesture on mPullRefreshView
 * calls back into pullRefreshStart.
 */
public class AppRecommendWebPage extends CMActivity implements PullRefreshListener  {
    /**Webview控件，加载url内容*/
    JSWebView         mWebView;
    /**webview的页面加载回调处理*/
    WebViewClient mWebViewClient = new CustomWebViewClient();
    /**window的布局，包括显示方式*/
    private LayoutParams layoutParams;
    /**延时时间*/
    private final int   TIME_OUT_DELAY        = 45000;
    /**定时任务*/
    private TimeoutTask mTimeoutTask;

    /**处理超时消息*/
    Handler      mTimeoutHandler = new Handler() {
        // Runs on the thread that created the handler, the UI thread, so the timer thread can
        // safely trigger view changes through it.
        @Override
        public void handleMessage(Message msg) {
            // Timeout path: drop the timer, end the pull animation as a failure and remove the
            // loading hint; mHasCanceled was already set by TimeoutTask.
            stopTimeoutTimer();
            pullRefreshFinish(false);
            hideLogionLoadingHintView();
        }
    };
    /**
     * Non-null only while a countdown is pending; startTimeoutTimer checks this so repeated calls
     * during one load don't restart the 45 s window.
     */
    private Timer       mTimer;
    /**网络等待提示，页面加载成功或失败后移除*/
    private LogionLoadingHintView mLogionLoadingHintView;
    /**从上一个页面获取到的加载的url*/
    String mUrl;
    /**
     * Set by a back key-down seen in this activity, so onKeyUp only acts on a back press that
     * started here.
     */
    private boolean  mIsKeyDown         = false;
    /**webview资源是否加载完成的标识,true:未加载完成*/
    boolean	mHasCanceled		= true;
    /**返回页面时是否需要清缓存重新加载*/
    private boolean  mNeedRefresh       = false;
    /**webview资源是否曾经加载成功*/
    boolean  mHasEverSucceeded   = false;
    /** 左侧返回按钮中间的文字 */
    String mTitleText;
    private FrameLayout      mPageContentLayout;
    private PullRefreshLayout mPullRefreshView;
    private ProgressBarImplBlock     mProgressBar;
    /**整个页面点击menu时出来的页面*/
    CenterMenuPanel mCenterMenuPanel;
    /**点击menu时出来的页面的按钮*/
    private ToolbarMenu       mCenterMenuItem;
    /**用于添加菜单面板的WindowManager*/
    private WindowManager     windowManager;

    /**
     * Order matters: the no-title feature must be requested before the content view is set, and
     * initData must fill mUrl before the views are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//去掉系统标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_simple_page_layout);
        initData();
        initView();
        // Registered views are re-themed by the base class when the skin changes.
        registerSkinView(mPullRefreshView);
        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mWebView);
        registerSkinView((CommonSecondaryPageLayout) findViewById(R.id.common_secondary_page_layout));
    }

    /**获取上一个页面的意图，跟上一个页面拿到从上一个页面传给这个页面的数据，this.getIntent()*/
    private void getIntentData(){
    	//包括数据和目标跳转信息
    	
        Intent intent = this.getIntent();
        // A missing or empty extra closes the activity; mUrl then stays null.
        String url = intent.getStringExtra("URL");

        if(null != url && url.length() > 0){
            mUrl = intent.getStringExtra("URL");
        }else {
            finish();
        }
    }
    /**隐藏并移除加载提示*/
    final void hideLogionLoadingHintView(){
        // Safe to call more than once: later calls hide a view that is already detached.
        if(mLogionLoadingHintView != null){
            mLogionLoadingHintView.hide();
            mPageContentLayout.removeView(mLogionLoadingHintView);
            
        }
    }

    private void  initData(){

        getIntentData();
        //注册换肤广播
        IntentFilter intentFilter = new IntentFilter("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver,intentFilter);
    }


    private void initView(){
    	//隐藏标题栏书架按钮
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        //页面内容区域
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // Added last in initView, so it sits above the refresh view and the loading hint.
        final MaskingImageView maskingImageView = new MaskingImageView(this);
        
        // Called only after mPageContentLayout is assigned, since updateUIResource paints that
        // layout.
        updateUIResource();
        mWebView = new JSWebView(this) {
        };
       //设置webview控件的布局
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
      //设置另外一个布局，布局中分别包含webview
        final FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //进度条，与webview一起放在contentLayout中
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        // The JS interface is attached only when tracking is on; it shares the progress bar's
        // chrome client so both observe the same page progress.
        TrackManager.init();
        if(TrackManager.trackEnabled){
            new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }
       
        // WebView first and progress bar second, so the bar draws on top of the page.
        contentLayout.addView(mWebView);
        contentLayout.addView(mProgressBar.getProgressBar());
        //下拉刷新控件，包裹webview和进度条
        mPullRefreshView = new PullRefreshLayout(this, contentLayout, mWebView, this);

        //logion_loading_data_hint布局中的加载提示
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this)
                .inflate(R.layout.logion_loading_data_hint, null);

        // Stacking order bottom to top: refreshable content, loading hint, mask image.
        mPageContentLayout.addView(mPullRefreshView);
        mPageContentLayout.addView(mLogionLoadingHintView);
        mPageContentLayout.addView(maskingImageView);
    }

    /*****************************************************************************
     * 加载action处理过的url，如果是javascript脚本，则执行脚本<BR>
     * 
     * @param url
     * @param isNeedClearCache
     *            是否需要清除缓存
     ******************************************************************************/
    final void loadUrl(final String url, boolean isNeedClearCache) {
        // After onDestroy mWebView is null and every load request is dropped.
        if (mWebView != null) {
        	//开始页面加载时启动一个45秒的倒计时
            startTimeoutTimer();
            
            // Marks the load as live, so the page-finished and resource callbacks may report
            // success again.
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;

            // Clearing runs the page's clearSessionStorage script and then bypasses the HTTP
            // cache. The cache mode stays on the settings until the next loadUrl, so the follow-up
            // loads in the same page inherit it.
            if (isNeedClearCache) {
            	//清除sessionStorage，并且不使用缓存
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            //调用webview控件加载新的页面
            mWebView.loadUrl(url);
        }
    }
    /**
     * Used by pull-to-refresh and the menu's refresh item; always reloads the last page URL with
     * caches cleared.
     */
    final void refresh(){
        loadUrl(mUrl, true);
    }
    /**
     * Only a menu key-down is consumed; the menu key-up and all other keys keep default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Rebuilt on every press so the icons match the current skin.
                    setCenterMenuPanel();

                    // The panel is shown as a separate application-panel window, not as part of
                    // this activity's layout.
                    if(mCenterMenuPanel.getParent() == null)
                        windowManager.addView(mCenterMenuPanel, layoutParams);
                    ret = true;
                } else {
                    ret = super.dispatchKeyEvent(event);
                }
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }
    //重建菜单面板，初始化menu资源，初始化布局，绑定点击事件
    private void setCenterMenuPanel() {
        // Any old panel is dropped, so the block below always runs and builds a fresh panel.
        if( mCenterMenuPanel != null){
            mCenterMenuPanel = null;
        }

        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new ToolbarMenu();
            //根据当前皮肤选择菜单
            if(ReaderPreferences.getSkinMode().equals("default")) {
                // The menu type depends on the skin, e.g. default skin gives type 77, any other
                // skin gives 91.
                mCenterMenuItem.setMenuType(77);
            }else {
                mCenterMenuItem.setMenuType(91);
            }

            mCenterMenuPanel = new CenterMenuPanel(this, mCenterMenuItem
                    .getIcons(), mCenterMenuItem.getTitles(),
                    mCenterMenuItem.getActionIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);

            windowManager = getWindowManager();
            mCenterMenuPanel.setWindowManager(windowManager);
            //参数依次为宽度、高度、x、y、窗口类型、标志、像素格式
            layoutParams = new LayoutParams(mCenterMenuPanel.getPanelWidth(this),
                    LayoutParams.WRAP_CONTENT, 0, 0,
                    LayoutParams.TYPE_APPLICATION_PANEL,
                    LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            // Pins the panel to the bottom centre of the screen.
            layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            //弹出层的事件绑定
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }

    /**
     * The first call of a load schedules one TimeoutTask 45000 ms later; calls made while it is
     * pending (for example from onPageStarted after loadUrl) leave the deadline unchanged.
     */
    final void startTimeoutTimer() {
        if (mWebView == null) {
            return;
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
        // Runs even when a timer was already pending.
        mWebView.updateUIResource();
    }
    /*****************************************************************************
     * 立刻停止超时计时器 *
     ******************************************************************************/
    final synchronized void stopTimeoutTimer() {
        // Cancel plus purge drops the pending task; nulling the field lets the next
        // startTimeoutTimer arm a new one.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    /**
     * Runs on the Timer's own thread, so it only sets the flag and posts to mTimeoutHandler
     * instead of touching views.
     */
    private class TimeoutTask extends TimerTask {
        public void run() {
            // Setting this first makes any later finished or resource callback for the timed-out
            // page be ignored, and lets onResume retry the load.
            mHasCanceled = true;
            mTimeoutHandler.obtainMessage(0).sendToTarget();
        }
    }

    /**
     * Routes link clicks and turns page lifecycle events into updates of the title, the loading
     * hint, the pull-refresh state and the timer.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Everything after "sms:" becomes an "smsto:" target, e.g. "sms:123" gives
            // "smsto:123", opened in a messaging app if one exists.
            if (url.indexOf("sms:") != -1) {
                Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent sendIt = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(sendIt);
                } catch (ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            } else if(url.contains("tel:")){
            	//电话链接不处理
            }else if (url.contains("http://m.portal.example")) {
                // Same local error page as onReceivedError: the night skin picks error_night.html,
                // any other skin error.html.
                String errorPageName = ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")?"error_night.html":"error.html";
                view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(AppRecommendWebPage.this,errorPageName),
                        "text/html", "utf-8", null);

            } else {
            	
                // Ordinary links go through loadUrl so each one resets the flags and arms the
                // timeout.
                loadUrl(url, false);
            }
            
            // Returning true for every URL keeps the WebView from navigating on its own; all
            // loading is done above.
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A blank page closes the activity.
            if (url.contains("about:blank")) {
                finish();
            } else {
                // Only http(s) pages update mUrl, so loading a local error page keeps mUrl on the
                // real page and refresh retries it.
                if(url.contains("http")){
                    mUrl = url;
                }
                // A title taken from the URL wins; when it is empty, the page title is used later
                // in onLoadResource or onPageFinished.
                mTitleText = JSWebView.getTitleInUrl(mUrl);
                if (null != mTitleText && !mTitleText.equals("")) {
                    mTitleTextView.setText(mTitleText);
                }
                startTimeoutTimer();
            }
        }
        /**加载资源时回调*/
        @Override
        public void onLoadResource(WebView view, String url) {
            // Ignored after a timeout or error; otherwise a resource that StringUtils.isPageUrl
            // accepts already counts as a successful load.
            if (!mHasCanceled) {
                if (StringUtils.isPageUrl(url)) {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    if( mTitleText == null || mTitleText.equals(""))
                    {
                        //标题使用webview页面的标题
                        mTitleTextView.setText(view.getTitle());
                    }
                    hideLogionLoadingHintView();
                    stopTimeoutTimer();
                }
            }
        }
        //页面加载完成时显示标题，并停止加载提示和超时计时
        @Override
        public void onPageFinished(WebView view, String url) {
            // When mHasCanceled is true, for example for the error page loaded by onReceivedError,
            // the finish does not count as a success.
            if (!mHasCanceled) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if( mTitleText == null || mTitleText.equals(""))
                {
                    mTitleTextView.setText(view.getTitle());
                }
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }
        //加载失败时显示错误页
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // Marked canceled before the error page is loaded, so that page's finish callback is
            // ignored and mHasEverSucceeded stays false; back then closes the screen and onResume
            // retries the load.
            mHasCanceled = true;
            mHasEverSucceeded= false;
            pullRefreshFinish(false);

            String errorPageName = ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")?"error_night.html":"error.html";
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(AppRecommendWebPage.this,errorPageName),
                    "text/html", "utf-8", null);

            // Keeps the WebView background in the theme colour behind the error page.
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }
        /**SSL证书错误时取消加载并显示错误页*/
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler aborts the load; from there it is handled like
            // onReceivedError.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded= false;
            pullRefreshFinish(false);

            String errorPageName = ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")?"error_night.html":"error.html";
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(AppRecommendWebPage.this,errorPageName),
                    "text/html", "utf-8", null);

            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

    }
    /**
     * Title-bar back button, with the same rules as the back key in onKeyUp.
     */
    @Override
    protected void onBackButtonClick() {
        if (!NetworkManager.getInstance(this).isNetworkAvailable()) {
            finish();
            return;
        }

        if (!mHasEverSucceeded) {
            finish();
            return;
        }
        // With a network and at least one successful load, back is handled by the page's
        // c2b_pressGoBack.js script rather than by closing the activity.
        String jsStr = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + jsStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the timer here keeps a late timeout from posting to a destroyed activity.
        unregisterReceiver(mBroadcastReceiver);

        stopTimeoutTimer();

        JSWebView.clearHTTPCache();

        // mWebView is nulled afterwards, which turns later loadUrl and startTimeoutTimer calls
        // into no-ops.
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed and only recorded; the action happens on key-up.
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;

        // A back key-up with no matching key-down here is consumed without any action.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsKeyDown) {
                    mIsKeyDown = false;

                    // With no network or no successful load, the activity closes; otherwise the
                    // page's go-back script runs.
                    if (!NetworkManager.getInstance(this).isNetworkAvailable()) {
                        finish();
                        return true;
                    }

                    if (!mHasEverSucceeded) {
                        finish();
                        return true;
                    }

                    String jsStr = mWebView.getJavaScript("c2b_pressGoBack.js");
                    mWebView.loadUrl("javascript:" + jsStr);
                }
                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paused together with the activity and turned back on in onResume.
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebView.enablePlatformNotifications();

        // Re-applies the skin colour in case it changed while another screen was in front.
        updateUIResource();

        // After a timeout or error, or on first show (mHasCanceled starts true), the current URL
        // is loaded again with caches kept.
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }

    public void pullRefreshFinish(boolean success)
    {
        // Null before initView has run.
        if( mPullRefreshView != null )
            mPullRefreshView.finishRefresh( success );
    }

    @Override
    public void pullRefreshStart()
    {
        refresh();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //也有可能这个方法会获得其他的意图
            if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent.getAction())) {
                updateUIResource();
            }
        }

    };

    @Override
    public void updateUIResource(){
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each menu button's tag holds its action id as text: 0 refreshes, 46 toggles the
            // skin, other ids do nothing.
            switch (Integer.parseInt(v.getTag().toString())){
                case 0:
                    mCenterMenuPanel.dismiss();
                    refresh();
                    break;
                case 46:
                    if (TrackManager.trackEnabled) {
                        // The event names the mode being switched to: day theme logs
                        // "my_menu_night".
                        if (!ReaderPreferences.isNightTheme()) {
                            startTrackOnEvent("my_menu_night", "");
                        } else {
                            startTrackOnEvent("my_menu_day", "");
                        }
                    }

                    mCenterMenuPanel.dismiss();
                    // When the night skin cannot be loaded, a download dialog for it is shown and
                    // the skin is left unchanged.
                    if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
                        PluginDownloadDialog loginDialog = new PluginDownloadDialog("0101");
                        loginDialog.showDialog(AppRecommendWebPage.this.getSupportFragmentManager(), "dialog");
                        break;
                    }
                    if (ReaderPreferences.getSkinMode().equals("default")) {
                        // 切到夜间模式
                        if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
                            break;
                        }
                        // Night skin: save the mode, broadcast it so open screens re-theme, and
                        // set the night flag.
                        ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                        sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        ReaderPreferences.setNightTheme(true);
                    } else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night")) {
                        // 切到默认模式
                        ThemeResources.loadSkin("");
                        // Loading the skin with an empty name is how this code returns to the
                        // default skin.
                        ReaderPreferences.setSkinMode("default");
                        sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        ReaderPreferences.setNightTheme(false);
                    }
                    // Saves the changed preferences, then re-themes this page and reloads it so
                    // the page content matches the new skin.
                    ReaderPreferences.commit();
                    updateUIResource();
                    refresh();
                    break;
                default:
                    break;
            }

        }
    };
}
