/*
 * Shows one web page inside a JS-enabled WebView that sits in a pull-to-refresh layout, with a
 * loading hint, a progress bar, a 45-second load timeout and an optional share/comment toolbar.
 * onCreate reads the intent extras and builds the views but does not load anything. onResume does
 * the first load, because mHasCanceled starts true. The WebViewClient callbacks then share the
 * flags mHasCanceled, mHasEverSucceeded and mNeedRefresh with loadUrl, the back handlers, the
 * refresh broadcast receiver and onResume. Together these decide whether to reload, show the
 * bundled error page, close the activity or let the page's own script handle back.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.paper.BaseWebView;
import com.obletec.bplusc.reader.paper.MnPaperCommentBar;
import com.obletec.bplusc.reader.paper.MnPaperReaderToolbar;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SimpleWebPage extends CMActivity implements PullRefreshListener, MainScreenCallback
{
    /** 打开纸质书详情js接口路径 */
    public static final String PAPER_DETAIL = "http://wap.bookreader.example/bbc/p/js_view.jsp";

    /**
     * Delay in milliseconds (45 seconds) for the single timeout task that startTimeoutTimer
     * schedules.
     */
    private final int TIME_OUT_DELAY = 45000;

    private RelativeLayout mReadLineLayout;

    JSWebView mWebView;

    private FrameLayout mPageContentLayout;

    private LogionLoadingHintView mLogionLoadingHintView;

    private PullRefreshLayout mPullRefreshView;

    private ProgressBarImplBlock mProgressBar;

    boolean cmTrackRefresh = false;

    /**
     * A back key-up acts only if this activity also saw the matching key-down, so a press that
     * began on another screen is ignored here.
     */
    private boolean mIsKeyDown = false;// 初始化时检测使用的KEY_DOWN与KEY_UP是否对应

    /**
     * When true, back closes the activity instead of running the page's go-back script. It is
     * parsed with Boolean.valueOf, so only the text "true" (in any case) sets it.
     */
    private boolean mNeedClose = false;

    /**
     * Non-null while a timeout is pending; startTimeoutTimer checks this so that at most one task
     * is scheduled at a time.
     */
    private Timer mTimer;

    private SimpleWebPageTimeoutTask mTimeoutTask;

    /**
     * Last tracked detail URL with its token stripped, so reloading the same detail page does not
     * log a second visit.
     */
    String prevUrl;

    private boolean isShare; // 是否包含分享的按钮

    /**
     * Starts true so the first onResume performs the initial load. loadUrl clears it; error
     * callbacks set it again so later finish/resource callbacks are ignored and onResume retries.
     */
    boolean mHasCanceled = true;

    String mUrl;

    /**
     * Set by the refresh broadcast; the next onResume then reloads mUrl bypassing the cache, and
     * loadUrl clears it.
     */
    boolean mNeedRefresh = false;

    private MnPaperReaderToolbar toolBarLayout;

    /**
     * Vertical swipe length in pixels that toggles the share toolbar in dispatchTouchEvent.
     */
    private int flipDistince;

    private float savedY;

    String mTitleText;

    CenterMenuPanel mCenterMenuPanel;

    private ToolbarMenu mCenterMenuItem;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    String mShareUrl;

    String mPicUrl;

    String mShareRecord;

    String mIds;

    /**
     * Becomes true once a page finishes or a page resource loads. While it is false, back closes
     * the activity rather than asking the page to go back.
     */
    boolean mHasEverSucceeded = false;

    private MnPaperCommentBar mCommentBar;

    /**
     * Reads the page URL and share/comment extras from the current intent. Only non-empty extras
     * overwrite fields, so when onNewIntent calls this again, values from an earlier intent remain
     * if the new one omits them.
     */
    private void getIntentData()
    {
        // 获取数据
        Intent data = getIntent();
        String url = data.getStringExtra("URL");
        if (url != null && url.length() > 0)
        {
            mUrl = url;
            isShare = data.getBooleanExtra("isShare", false);
            String shareUrl = data.getStringExtra("SHARE_CONTENT_SHARE_URL");
            String picUrl = data.getStringExtra("SHARE_CONTENT_PIC_URL");
            String shareRecord = data.getStringExtra("SHARE_CONTENT_SR");
            String ids = data.getStringExtra("SET_COMMENT_IDS");
            String mBack = data.getStringExtra("SIMPLE_PAGE_CLOSE_TAG");
            if(shareUrl != null && shareUrl.length() > 0) {
            	mShareUrl = shareUrl;
            }
            if(picUrl != null && picUrl.length() > 0) {
            	mPicUrl = picUrl;
            }
            if(shareRecord != null && shareRecord.length() > 0) {
            	mShareRecord = shareRecord;
            }
            if(ids != null && ids.length() > 0) {
            	mIds = ids;
            }
            if(mBack != null && mBack.length() > 0) {
            	// Boolean.valueOf gives true only for "true", ignoring case; a value such as "yes"
            	// gives false.
            	mNeedClose = Boolean.valueOf(mBack);
            }
        }
        else
        {
            // finish only schedules closing; the caller (onCreate) keeps running afterwards with
            // mUrl unchanged.
            this.finish();
        }
    }

    /**
     * Called from several callbacks. Removing a view that is no longer a child of the layout is a
     * no-op, so repeated calls after the first do nothing visible.
     */
    final void hideLogionLoadingHintView()
    {
        if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * 初始化数据
     */
    private void initData()
    {

        getIntentData();

        // Title derived from the URL. When it is null or empty, the page callbacks later show the
        // WebView's own page title instead.
        mTitleText = JSWebView.getTitleInUrl(mUrl);
        // Swipe threshold is the screen width times BaseWebView.FLIP_RATIO, truncated to whole
        // pixels by the int cast.
        flipDistince = (int) (PaperUtils.getDisplayMetrics(this).widthPixels * BaseWebView.FLIP_RATIO);

        // 注册接收刷新消息的广播
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        // Must stay paired with unregisterReceiver in onDestroy; the receiver only reacts to this
        // same action string.
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Must run after initData, because it reads mTitleText and isShare set there.
     */
    private void initView()
    {
        mReadLineLayout = (RelativeLayout) findViewById(R.id.readonline_layout);

        mTitleTextView.setText(mTitleText);// 设置标题

        toolBarLayout = (MnPaperReaderToolbar) findViewById(R.id.readerToolbar);
        mCommentBar =(MnPaperCommentBar) toolBarLayout.findViewById(R.id.bottomtoolbar);
        // INVISIBLE keeps the toolbar's space in the layout; it is shown only when the intent
        // asked for share buttons.
        if (!isShare)
        {
            toolBarLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            toolBarLayout.setVisibility(View.VISIBLE);
        }
        
        setCommentBarListener();

        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // 初始化WEBVIEW
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        FrameLayout webContentLayout = new FrameLayout(this);
        webContentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        webContentLayout.addView(mWebView);
        webContentLayout.addView(mProgressBar.getProgressBar());

        TrackManager.init();
        // The tracking JS interface is created only when TrackManager reports tracking enabled
        // after init().
        if (TrackManager.enabled)
        {
            new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }

        // This activity is passed as the listener, so a pull gesture calls pullRefreshStart and
        // therefore a no-cache reload.
        mPullRefreshView = new PullRefreshLayout(this, webContentLayout, mWebView, this);
        mPageContentLayout.addView(mPullRefreshView);

        // The hint sits above the pull layout in the content frame until the first finish, page
        // resource or error removes it.
        showLogionLoadingHintView();
    }

    /**
     * Every page load goes through here. It arms the timeout, marks the load active (mHasCanceled
     * false) and clears any pending refresh request. cacheFlag true forces a network load: it
     * first asks the current page to clear its session storage, then sets LOAD_NO_CACHE. false
     * prefers cached content. It does nothing once onDestroy has cleared mWebView.
     */
    final void loadUrl(String Url, boolean cacheFlag)
    {
        if (mWebView != null)
        {
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;

            mUrl = Url;
            if (cacheFlag)
            {
                // Runs against the page still shown, before the new URL replaces it.
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Forced network reload of the current mUrl. The pull-refresh spinner is ended later by
     * pullRefreshFinish from the load callbacks.
     */
    final void refresh()
    {
        // End refresh later after page has finished loading
        loadUrl(mUrl, true);
    }

    /**
     * 点击菜单键时显示的菜单面板
     */
    private void setCenterMenuPanel()
    {

        if (mCenterMenuPanel != null)
        {
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null)
        {
            int menuId;
            if (ReaderPreferences.getSkinMode().equals("default"))
            {
                menuId = 77;
            }
            else
            {
                menuId = 91;
            }

            mCenterMenuItem = new ToolbarMenu();
            mCenterMenuItem.setMenuType(menuId);
            mCenterMenuPanel = new CenterMenuPanel(this, mCenterMenuItem.getItemIcons(), mCenterMenuItem.getItemTexts(), mCenterMenuItem.getItemTags());
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            windowManager = getWindowManager();

            mCenterMenuPanel.setWindowManager(windowManager);
            layoutParams = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(this), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            layoutParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;

            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }

    }
    
    /**
     * Both buttons act only when mUrl is non-empty. They pass through LoginHelper.checkLogin with
     * a callback whose execute opens the next page.
     */
    private void setCommentBarListener(){
    	mCommentBar.setCommentListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mUrl != null &&  !"".equals(mUrl)) {
					LoginHelper.checkLogin(SimpleWebPage.this, mCommentAgent);
				}
			}
    		
    	});
    	mCommentBar.setShareListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mUrl != null &&  !"".equals(mUrl)) {
					LoginHelper.checkLogin(SimpleWebPage.this, mShareAgent);
				}
			}
    		
    	});
    }

    /**
     * The hint is inflated once and reused. addView throws when the hint already has a parent, and
     * that exception is swallowed, so calling this twice leaves a single hint.
     */
    private void showLogionLoadingHintView()
    {
        if (mLogionLoadingHintView == null)
        {
            mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(
                    R.layout.logion_loading_data_hint, null);
        }
        try
        {
            mPageContentLayout.addView(mLogionLoadingHintView);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Does not restart the countdown while one is pending. For example, if loadUrl runs at 0 s and
     * a redirect's onPageStarted at 10 s, the task still fires at 45 s.
     */
    final void startTimeoutTimer()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new SimpleWebPageTimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled to make the next
     * startTimeoutTimer create a fresh Timer.
     */
    synchronized final void stopTimeoutTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * A menu key-down is intercepted before normal dispatch. It rebuilds the panel and adds it to
     * the window when it has no parent, and the event is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean isConsume;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            setCenterMenuPanel();
            if (null == mCenterMenuPanel.getParent())
            {
                windowManager.addView(mCenterMenuPanel, layoutParams);
            }
            isConsume = true;
        }
        else
        {
            isConsume = super.dispatchKeyEvent(event);
        }

        return isConsume;
    }

    /**
     * Back key-down is only recorded and consumed; the action happens on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isConsume = true;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            mIsKeyDown = true;
            break;
        default:
            isConsume = super.onKeyDown(keyCode, event);
            break;
        }

        return isConsume;
    }

    /**
     * On back key-up the checks run in order: offline, then never loaded successfully, then
     * mNeedClose. Each of these closes the activity; otherwise the page's own go-back script runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {

        boolean isConsume;
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            if (this.mIsKeyDown)
            {
                this.mIsKeyDown = false;
                // 客户端本地处理
                if (!NetworkManager.getInstance(this).isConnected())
                {
                    finish();
                    return true;
                }
                if (mHasEverSucceeded == false)
                {// 读书导航过程中如果加载失败则回到之前activity
                    finish();
                    return true;
                }
                if (this.mNeedClose)
                {
                    finish();
                }
                else
                {
                    // 调用页面JS返回上一层
                    String onBackJs = mWebView.getJavaScript("c2b_pressGoBack.js");
                    // The activity stays open, and the page itself decides where going back leads.
                    mWebView.loadUrl("javascript:" + onBackJs);
                }
            }

            isConsume = true;
            break;
        default:
            isConsume = super.onKeyUp(keyCode, event);
            break;
        }

        return isConsume;
    }

    /**
     * requestWindowFeature must come before content is set. Skin views are registered only after
     * initView has created them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_paper_readonline);
        AppLogger.debug("PaperTrack", "CMActivity");
        onKVEventStart("time_paperDetail", "tpd_paperDetail");
        startTrackOnEvent("rate_visPapDetail", "");
        initData();
        initView();

        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mPullRefreshView);
        registerSkinView(mWebView);
    }

    /**
     * Title-bar back button; applies the same decision chain as the hardware back key-up.
     */
    @Override
    protected void onBackButtonClick()
    {
        // 客户端本地处理
        if (!NetworkManager.getInstance(this).isConnected())
        {
            finish();
            return;
        }
        if (mHasEverSucceeded == false)
        {// 读书导航过程中如果加载失败则回到之前activity
            finish();
            return;
        }
        if (this.mNeedClose)
        {
            finish();
        }
        else
        {
            // 调用页面JS返回上一层
            String onBackJs = mWebView.getJavaScript("c2b_pressGoBack.js");
            mWebView.loadUrl("javascript:" + onBackJs);
        }

    }

    /**
     * 刷新界面
     * 
     */
    @Override
    public void updateUIResource()
    {
        super.updateUIResource();

        ((LinearLayout) findViewById(R.id.secondary_title_layout)).setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.title_bar_bg));

        ((TextView) findViewById(R.id.secondary_title_text)).setTextColor(ThemeResources.getColor(R.color.white));

        mTitleButton.setBackgroundDrawable((ThemeResources.getDrawable(R.drawable.back_button_background)));

        Button bookShelfButton = (Button) findViewById(R.id.secondary_title_bookshelf_button);
        if(bookShelfButton != null) {
        	  bookShelfButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));  
        }
        
        //刷新底部菜单
        if (toolBarLayout != null)
        {
            toolBarLayout.updateUIResource();
        }
        
        mReadLineLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        // skin switch task
        for (MainScreenCallback mainScreenCallback : (List<MainScreenCallback>) mSkinViewList)
        {
            if (null != mainScreenCallback)
            {
                // Ensure it is not null
                mainScreenCallback.updateUIResource();
            }
        }
    }

    /**
     * 下拉刷新开始
     * 
     */
    @Override
    public void pullRefreshStart()
    {
        refresh();
    }

    /**
     * 结束下拉刷新
     * 
     */
    public void pullRefreshFinish(boolean success)
    {
        if (mPullRefreshView != null)
        {
            mPullRefreshView.finishRefresh(success);
        }
    }

    /**
     * webview client
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        // Cuts the URL at the first "&tokenid=", so "a?x=1&tokenid=9&y=2" becomes "a?x=1",
        // dropping the parameters after the token too. Null or empty input gives null.
        private String getUrlNoToken(String url){
        	String newUrl = null;
        	if(url != null && !"".equalsIgnoreCase(url)) {
        		int index = url.indexOf("&tokenid=");
        		if(index != -1) {
        			newUrl = url.substring(0, index);
        		}else {
        			newUrl = url;
        		}
        	}
        	return newUrl;
        }
        
        // Always returns true, so the WebView never follows a link by itself. "sms:" links open an
        // SMS composer ("sms:12345" becomes "smsto:12345"), "tel:" links are ignored, links to the
        // one listed site show the bundled error page, and all others go through loadUrl with
        // cache allowed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url.indexOf("sms:") != -1)
            {
                Uri smsUri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                try
                {
                    SimpleWebPage.this.startActivity(sendIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    // 没有可处理短信的应用
                }
            }
            else if (url.contains("tel:"))
            {
                // 拨打电话请求，不做处理
            }
            else if (url.contains("http://m.sitebuilder.example"))
            {
                // 显示错误页
                String skinMode = ReaderPreferences.getSkinMode();
                String errorPageName = "error.html";
                if (skinMode.equals("com.ophone.reader.skin.night"))
                {
                    errorPageName = "error_night.html";
                }
                // The asset base URL lets relative references inside the error page resolve to the
                // app's assets; the night skin gets the night variant.
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.readAsset(SimpleWebPage.this, errorPageName), "text/html", "utf-8", null);

            }
            else
            {
                loadUrl(url, false);
            }
            return true;
        }

        // about:blank closes the activity. HTTP URLs update mUrl, so refresh, share and back use
        // the page actually shown. Tracking starts only for a detail URL that differs from prevUrl
        // while cmTrackRefresh is false.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (url.contains("about:blank"))
            {
                // 空白页不需要展示，直接finish
                finish();
            }
            else
            {
                if (url.contains("http"))
                {
                    mUrl = url;
                }
                if (TrackManager.enabled)
                {
                	String curUrl = getUrlNoToken(url);                	
                	if (cmTrackRefresh || curUrl.equalsIgnoreCase(prevUrl) || curUrl.indexOf(PAPER_DETAIL) == -1)
                    {
                        // Reuse the page, do nothing
                    }
                    else
                    {
                        AppLogger.debug("PaperTrack", "paperSub_subCe onPageStarted ....");
                        onKVEventStart("time_paperDetail", "tpd_paperDetail");
                        startTrackOnEvent("rate_visPapDetail", "");
                    }
                }

                // After an error mHasCanceled is true, so loading the error page does not re-arm
                // the timeout.
                if (!mHasCanceled)
                {
                    startTimeoutTimer();
                }
            }
        }

        // Skipped when the load was cancelled, so finishing the error page never counts as
        // success. On a real finish it stops the timeout and removes the loading hint.
        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (!mHasCanceled)
            {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (mTitleText == null || mTitleText.equals(""))
                {
                    mTitleTextView.setText(view.getTitle());
                }

                // 增加结束的事件
                if (TrackManager.enabled)
                {
                	String curUrl = getUrlNoToken(url);
                    if (cmTrackRefresh || curUrl.equalsIgnoreCase(prevUrl) || curUrl.indexOf(PAPER_DETAIL) == -1)
                    {
                        // Reuse the page, do nothing
                    }
                    else
                    {
                        // Recorded only when a new detail visit ends, which is what suppresses the
                        // duplicate check on reloads of the same page.
                        prevUrl = curUrl;
                        AppLogger.debug("PaperTrack", "paperDetail onPageFinished ....");
                        onKVEventEnd("time_paperDetail", "tpd_paperDetail");
                        startTrackOnEvent("rate_visPapDetailS", "");
                    }
                }

                hideLogionLoadingHintView();

                stopTimeoutTimer();
            }
        }

        // Marks the load cancelled and failed, so back now closes the activity and the next
        // onResume retries with cache allowed.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            // Read Skin
            String skinMode = ReaderPreferences.getSkinMode();
            // load error html
            String errorPageName = "error.html";
            if (skinMode.equals("com.ophone.reader.skin.night"))
            {
                errorPageName = "error_night.html";
            }
            // Load data with base url
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.readAsset(SimpleWebPage.this, errorPageName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();

            stopTimeoutTimer();
        }

        // A resource that StringUtils.isPageUrl accepts counts as success before onPageFinished,
        // ending the spinner, hint and timeout early.
        @Override
        public void onLoadResource(WebView view, String url)
        {
            if (!mHasCanceled && StringUtils.isPageUrl(url))
            {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (mTitleText == null || mTitleText.equals(""))
                {
                    mTitleTextView.setText(view.getTitle());
                }

                hideLogionLoadingHintView();

                stopTimeoutTimer();
            }
        }

        // handler.cancel refuses the certificate and aborts the load; the same error page and flag
        // handling as onReceivedError follow.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;

            pullRefreshFinish(false);

            // Read Skin
            String skinMode = ReaderPreferences.getSkinMode();
            // load error html
            String errorPageName = "error.html";
            if (skinMode.equals("com.ophone.reader.skin.night"))
            {
                errorPageName = "error_night.html";
            }
            // Load data with base url
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.readAsset(SimpleWebPage.this, errorPageName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }
    };
    
    

    Handler mTimeoutHandler = new SimpleWebPageTimeoutHandler(this);



  //定义接收广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action))
            {
                if (mWebView.mReloadedOnLogin)
                {// 强制登录后，不用reload
                    mWebView.mReloadedOnLogin = false;
                }
                else if (mWebView.sessionOut)
                {
                    // mNeedRefresh is set here, but a load started here clears it again inside
                    // loadUrl.
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase(""))
                    { // 切换账号重置cookie

                        mWebView.clearCookies(SimpleWebPage.this);
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                }
                else
                {
                    mNeedRefresh = true;
                }
            }
        }
    };
    
    /**
     * Runs after login succeeds: opens another SimpleWebPage on the comment URL built from mIds.
     */
    LoginCallback2 mCommentAgent = new LoginCallback2() {

		@Override
		public void execute() {
		    Intent intent = new Intent(SimpleWebPage.this, SimpleWebPage.class);
            intent.putExtra("URL", PaperUtils.getCommentUrl(mIds));
            startActivity(intent);
		}
    	
    };
    
    /**
     * Opens the share page for the current mUrl, forwarding only the share extras that are
     * non-empty.
     */
    LoginCallback2 mShareAgent = new LoginCallback2() {

		@Override
		public void execute() {
			Intent intent = new Intent(SimpleWebPage.this,ShareWebPage.class);
			intent.putExtra("URL",mUrl);
			if(mShareUrl != null && mShareUrl.length() > 0) {
				intent.putExtra("SHARE_CONTENT_SHARE_URL",mShareUrl);
			}
			if(mPicUrl != null && mPicUrl.length() > 0) {
				intent.putExtra("SHARE_CONTENT_PIC_URL",mPicUrl);
			}
			if(mShareRecord != null && mShareRecord.length() > 0) {
				intent.putExtra("SHARE_CONTENT_SR",mShareRecord);
			}
			if(mIds != null && mIds.length() > 0) {
				intent.putExtra("SET_COMMENT_IDS",mIds);
			}
			
	        startActivity(intent);
		}
    	
    };

    /**
     * The clicked item's tag must be numeric text. Tag 0 refreshes the page; tag 46 toggles the
     * night skin.
     */
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (Integer.parseInt(v.getTag().toString()))
            {
            case 0:
                mCenterMenuPanel.dismiss();
                refresh();
                break;
            case 46:
                // 切换夜间模式
                mCenterMenuPanel.dismiss();
                // If the night skin cannot be loaded, a plugin download dialog is shown and
                // nothing else changes.
                if (!ThemeResources.loadSkin("com.ophone.reader.skin.night"))
                {
                    new PluginDownloadDialog("0101").showDialog(getSupportFragmentManager(), "dialog");
                    break;
                }
                // Default switches to night and night back to default, broadcasting the switch to
                // other screens. Any other skin mode only commits the preferences and refreshes
                // the theme.
                if (ReaderPreferences.getSkinMode().equals("default"))
                {
                    if (!ThemeResources.loadSkin("com.ophone.reader.skin.night"))
                    {
                        break;
                    }
                    ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                    sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    ReaderPreferences.setNightMode(true);
                }
                else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night"))
                {
                    ThemeResources.loadSkin("");
                    ReaderPreferences.setSkinMode("default");
                    sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    ReaderPreferences.setNightMode(false);
                }
                ReaderPreferences.commit();
                updateUIResource();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Request codes 1 and 2 with RESULT_OK send the picked contact's name and number, in that
     * order, to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
        case 1:
        case 2:
            switch (resultCode)
            {
            case RESULT_OK:
                ArrayList<String> contact = new ArrayList<String>();
                contact.add(intent.getStringExtra("PICKER_CONTACT_NAME"));
                contact.add(intent.getStringExtra("PICKER_CONTACT_NUMBER"));

                mWebView.submitToServer(BPlusCWebView.Actions.addContact, contact);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * setIntent must come before getIntentData so the new extras are read. The toolbar is shown
     * for share pages but not hidden for others, and the new URL loads with cache allowed.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIntentData();
		if (isShare && toolBarLayout != null
				&& toolBarLayout.getVisibility() != View.VISIBLE) {
			toolBarLayout.toggle();
		}
		loadUrl(mUrl, false);
	}
    
    /**
     * 控制下拉菜单的弹出和隐藏
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(isShare) {
    		 if(ev.getAction() == MotionEvent.ACTION_DOWN) {
    	            savedY = ev.getY();
    	        } else if(ev.getAction() == MotionEvent.ACTION_UP) {
    	            if((ev.getY() - savedY) > flipDistince && toolBarLayout.getVisibility() != View.VISIBLE) {
    	            	toolBarLayout.toggle();
    	            }
    	            else if((savedY - ev.getY()) > flipDistince && toolBarLayout.getVisibility() == View.VISIBLE) {
    	            	toolBarLayout.toggle();
    	            }
    	        }
    		
    	}
    	
    	if(ev.getAction() == MotionEvent.ACTION_UP) {
        	savedY = 0;
        }
    	 return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否进入夜间主题
     */
    public boolean isNight()
    {
        return ReaderPreferences.isNightTheme() && ThemeResources.isSkinLoaded();
    }

    /**
     * Unregisters the receiver and stops the timer before destroying the WebView. Nulling mWebView
     * afterwards makes any later loadUrl a no-op.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);

        stopTimeoutTimer();

        JSWebView.clearHTTPCache();
        mWebView.destroy();
        mWebView = null;
        mLogionLoadingHintView = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WebView.disablePlatformNotifications();
    }

    /**
     * A pending refresh request reloads without cache. Otherwise a cancelled state, which covers
     * both the first launch and a failed load, reloads with cache allowed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        WebView.enablePlatformNotifications();
        if (mNeedRefresh)
        {
            loadUrl(mUrl, true);
        }
        else if (mHasCanceled)
        {
            loadUrl(mUrl, false);
        }
        updateUIResource();
    }

}
