/*
 * An activity that shows one remote page in a JavaScript-capable WebView, with pull-to-refresh, a
 * loading hint, an options menu panel and a 45-second load timeout. The page URL comes from the
 * starting intent, and onResume loads it through loadUrl, which also starts the timeout timer. The
 * WebViewClient callbacks then either mark the load as successful, showing the WebView, hiding the
 * hint and stopping the timer, or replace the content with a local error page. The timer fires on
 * its own thread and posts to a handler so the stop and error path run on the UI thread.
 * Broadcasts, the menu and activity results ask for reloads, either at once or deferred to
 * onResume through mNeedRefresh.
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
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.gexin.PushManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ResourceUtils;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonWebPage extends CMActivity implements PullRefreshListener
{
    /**
     * Compared as a substring of the token-stripped URL; the three constants below are relative
     * path fragments that may match anywhere in a URL.
     */
    public static final String MY_BOOK_MARK = "http://wap.reader.example/rbc/p/mybookmark.jsp";
	public static final String BOOK_LISTEN_DETAIL_URL = "rbc/v.jsp";
	public static final String MAGZINE_DETAIL_URL = "cbc/v.jsp";
	public static final String COMIC_IMAGE_DETAIL_URL = "mbc/v.jsp";
    /**
     * Built in initView and set to null in onDestroy, which is why loadUrl and the timeout handler
     * check it before use.
     */
    JSWebView mWebView;
    String mUrl;
    /**
     * Set on back key down, so onKeyUp only acts on a press that also started in this activity.
     */
    private boolean mIsKeyDown = false;
    private ProgressBarImplBlock mProgressBar;
 
    /**
     * Null while no timeout is pending; startTimeoutTimer schedules only when it is null.
     */
    private Timer mTimer;
    private final int TIME_OUT_DELAY = 45000;
    private TimeoutTask mTimeoutTask;
    
    /**
     * True means no load is in progress. It starts true so the first onResume loads the page,
     * loadUrl clears it, and the error paths set it again so later callbacks of a failed load are
     * not counted as success.
     */
    boolean mHasCanceled = true;
    /**
     * Set by broadcasts to ask onResume for a reload that bypasses the cache; loadUrl clears it.
     */
    boolean mNeedRefresh = false;
    /**
     * While false, the back key closes the activity instead of asking the page to go back.
     */
    boolean mHasEverSucceeded = false;
    boolean mIsFromNotice = false;
    boolean cmTrackRefresh = false;
    String mTitleText;
    GexinItem mGexinItemData;

    private LogionLoadingHintView mLogionLoadingHintView;
    private FrameLayout mPageContentLayout;
    private PullRefreshLayout mPullRefreshView;
    
    /** Load Url, should ensure url is not null **/
    final void loadUrl(final String url, final boolean needRefresh) 
    { 
        if (mWebView != null)
        {
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            if (needRefresh)
            {
            	// Runs clearSessionStorage in the page still shown, before the new URL replaces
            	// it.
            	mWebView.loadUrl("javascript:clearSessionStorage()");
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
            	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(url);
        }
    }

    /** Refresh the page, which will load mUrl again **/
    final void refresh()
    {
        // mUrl is updated by onPageStarted, so this reloads the page currently shown, not the URL
        // from the intent.
        loadUrl(mUrl, true);
    }
    

    /**
     * Created with the activity on the UI thread, so a message sent from the Timer thread is
     * handled on the UI thread, where the WebView may be touched.
     */
    Handler mTimeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mWebView != null)
			{
				mWebView.stopLoading();
				if (mWebViewClient != null)
				{
					// Reuses the client's error path with code 0 and no description or URL, so a
					// timeout shows the same error page and resets the same flags as a network
					// error.
					mWebViewClient.onReceivedError(mWebView, 0, null, null);
				}
			}
			hideLogionLoadingHintView();
		}
	};
    /**
     * Hide and remove the loading hint view.
     */
    final void hideLogionLoadingHintView()
    {
        // Called from several callbacks during a single load, so it must tolerate the hint having
        // already been removed.
        if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    final synchronized void startTimeoutTimer()
	{
		// A pending timer is not restarted, so the 45-second deadline counts from the first load
		// that has not finished yet, even across redirects and new links.
		if (mTimer == null)
		{
			mTimer = new Timer();
			// A fresh task per schedule; run() compares itself to mTimeoutTask to ignore a task
			// that belongs to an earlier timer.
			mTimeoutTask = new TimeoutTask(this);
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

    /**
     * Stop the timeout timer.
     */
    final synchronized void stopTimeoutTimer()
    {
        if (mTimer != null) 
        {
            mTimer.cancel();
            mTimer.purge();
            // Clearing the field lets the next startTimeoutTimer schedule again.
            mTimer = null;
        }

    }
    
    /** 
     * Get a Url which does not contain token.
     */
	final String getUrlNoToken(String url)
	{
		if ((url == null) || (url.equalsIgnoreCase("")))
		{
			url = null;
		}
		else
		{
			int iIndex = url.indexOf("&tokenid=");
			if (iIndex != -1)
			{
				url = url.substring(0, iIndex);
			}
		}

		return url;
	}
    
    /**
     * The last token-stripped URL for which a tracking end event was sent. Start and end events
     * are skipped when a page's URL equals it, ignoring case.
     */
    String prevUrl;
    
	/**
	 * True while the local error page is shown, so onPageFinished does not close the activity on
	 * an about:blank URL; it is cleared after the next successful finish.
	 */
	boolean mIsErrorPage = false;

	WebViewClient mWebViewClient = new WebViewClient()
	{
		// show error page
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		    // Marks the load as canceled so its later callbacks are ignored and onResume will
		    // retry it.
		    mHasCanceled = true;
		    mHasEverSucceeded = false;
			pullRefreshFinish(false);

			String errorPage = "error.html";
			// The night skin picks the dark error asset; the base URL is the same for both.
			if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night") )
			{
				errorPage = "error_night.html";
			}
			if (mWebView != null)
			{
				mWebView.setVisibility(View.VISIBLE);
			}
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
					CommonWebPage.this, errorPage), "text/html", "utf-8", null);
			view.setBackgroundColor(CommonWebPage.this.getResources().getColor(
					R.color.background_color_oct));
			mIsErrorPage = true;
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// The load is refused, then the same error page as onReceivedError is shown.
			handler.cancel();
			mHasCanceled = true;
			mHasEverSucceeded = false;
			pullRefreshFinish(false);
			String errorPage = "error.html";
			if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night") )
			{
				errorPage = "error_night.html";
			}
			if (mWebView != null)
			{
				mWebView.setVisibility(View.VISIBLE);
			}
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
					CommonWebPage.this, errorPage), "text/html", "utf-8", null);
			mIsErrorPage = true;
			view.setBackgroundColor(CommonWebPage.this.getResources().getColor(
					R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The text after "sms:" becomes the smsto: recipient, so "sms:12345" opens a compose
			// screen for 12345; with no app to handle it, nothing happens.
			if (url.indexOf("sms:") != -1)
			{
				Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));

				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// 没有可处理短信的应用
				}
			}
			else if (url.contains("tel:"))
			{
				// tel: links are swallowed without action
			}
			else if (url.contains("http://m.site.example"))
			{
				// Links to this host show the local error page in place of the target.
				String errorPage = "error.html";
				if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night") )
				{
					errorPage = "error_night.html";
				}
				view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
						CommonWebPage.this, errorPage), "text/html", "utf-8", null);
				mIsErrorPage = true;
			}
			else
			{
				// Every other link goes through loadUrl with the cache preferred. Returning true
				// in all branches keeps the WebView from navigating by itself.
				loadUrl(url, false);
			}
			return true;
		}

		// treat the page as loaded once a matching resource arrives
		@Override
		public void onLoadResource(WebView view, String url)
		{
			// A resource accepted by StringUtils.isPageResource counts as a successful load before
			// onPageFinished, which ends the hint and the timeout early; it is ignored while the
			// load is canceled.
			if (!mHasCanceled && StringUtils.isPageResource(url))
			{
			    mHasEverSucceeded = true;
			    pullRefreshFinish(true);
				// A title taken from the URL takes precedence; the page's own title is used only
				// when there is none.
				if (mTitleText == null || mTitleText.equals(""))
					mTitleTextView.setText(view.getTitle());

				if (mWebView != null)
				{
					mWebView.setVisibility(View.VISIBLE);
				}
				hideLogionLoadingHintView();
				stopTimeoutTimer();			
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// A navigation to about:blank closes the activity.
			if (url.contains("about:blank"))
			      finish();
			else
			{
			      // mUrl follows the last http or https URL except /l/s.jsp ones, so refresh does
			      // not return to those.
			      if (url.contains("http") && !url.contains("/l/s.jsp"))
			        mUrl = url;
			      mTitleText = JSWebView.getTitleInUrl(mUrl);
			      if (mTitleText != null && !mTitleText.equals(""))
			        mTitleTextView.setText(mTitleText);
				if (TrackManager.trackEnabled)
				{
					String tmpUrl = getUrlNoToken(url);
					// The patterns accept paths such as ".../rbc/123/index.htm?x", with zero or
					// more digits. A matching URL starts a timed event that onPageFinished ends
					// with the same keys.
					Pattern rbcPattern = Pattern.compile(".*/rbc/\\d*/index.htm.*");
					Pattern mbcPattern = Pattern.compile(".*/mbc/\\d*/index.htm.*");//mbc index
					Pattern cbcPattern = Pattern.compile(".*/cbc/\\d*/index.htm.*");//cbc index

					Matcher rbcM = rbcPattern.matcher(tmpUrl);
					Matcher mbcM = mbcPattern.matcher(tmpUrl);
					Matcher cbcM = cbcPattern.matcher(tmpUrl);
					// prevUrl is only updated in onPageFinished, so a page already counted there
					// gets no new start event.
					if (!cmTrackRefresh && !tmpUrl.equalsIgnoreCase(prevUrl))
					{
						if (tmpUrl.indexOf(BOOK_LISTEN_DETAIL_URL) > -1 || rbcM.matches())
						{
							startTrackOnEvent("rate_visBoOLDetail", "");
							onKVEventStart("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
						}
						else if (tmpUrl.indexOf(MAGZINE_DETAIL_URL) > -1 || mbcM.matches())
						{
							startTrackOnEvent("rate_visMagDetail", "");
							onKVEventStart("time_magzineDetail", "tmd_magzineDetail");
						}
						else if (tmpUrl.indexOf(COMIC_IMAGE_DETAIL_URL) > -1 || cbcM.matches())
						{
							startTrackOnEvent("rate_visComOrImaDe", "");
							onKVEventStart("time_comOrImaDetail", "time_comicOrImageDetail");
						}
						else if(tmpUrl.indexOf(MY_BOOK_MARK) > -1)
						{
                            AppLogger.debug("Dana", "book_mark onPageStarted....");
                            onKVEventStart("time_myBookMark", "tmbm_myBookMark");
                        }
					}
				}
				
				// Redirects and in-page navigations extend the timeout only while a load is
				// active.
				if (!mHasCanceled)
				{
					startTimeoutTimer();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// A finish with no URL closes the activity.
			if ((url == null) || (url.equals("")))
            {
                finish();
            }
			else
			{
                if (url.contains("about:blank") && !mIsErrorPage)
                    finish();
                else
                {
                // Skipped for a canceled load, so finishing the error page does not mark success
                // or change the title.
                if (!mHasCanceled)
                {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                	if (mTitleText == null || mTitleText.equals(""))
                		mTitleTextView.setText(view.getTitle());
                	
                	 if (mWebView != null)
                     {
                         mWebView.setVisibility(View.VISIBLE);
                     }
                	 
                	 hideLogionLoadingHintView();
                	
       				if (TrackManager.trackEnabled)
       				{
       					String tmpUrl = getUrlNoToken(url);
       					Pattern rbcPattern = Pattern.compile(".*/rbc/\\d*/index.htm.*");
       					Pattern mbcPattern = Pattern.compile(".*/mbc/\\d*/index.htm.*");
       					Pattern cbcPattern = Pattern.compile(".*/cbc/\\d*/index.htm.*");

       					Matcher rbcM = rbcPattern.matcher(tmpUrl);
       					Matcher mbcM = mbcPattern.matcher(tmpUrl);
       					Matcher cbcM = cbcPattern.matcher(tmpUrl);

       					if (!cmTrackRefresh && !tmpUrl.equalsIgnoreCase(prevUrl))
       					{
       						if (tmpUrl.indexOf(BOOK_LISTEN_DETAIL_URL) > -1 || rbcM.matches())
       						{
       							// prevUrl changes only when one of the tracked page kinds matched.
       							prevUrl = tmpUrl;
       							startTrackOnEvent("rate_visBoOLDetailS", "");
       							onKVEventEnd("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
       						}
       						else if (tmpUrl.indexOf(MAGZINE_DETAIL_URL) > -1 || mbcM.matches())
       						{
       							prevUrl = tmpUrl;
       							startTrackOnEvent("rate_visMagDetailS", "");
       							onKVEventEnd("time_magzineDetail", "tmd_magzineDetail");
       						}
       						else if (tmpUrl.indexOf(COMIC_IMAGE_DETAIL_URL) > -1 || cbcM.matches())
       						{
       							prevUrl = tmpUrl;
       							startTrackOnEvent("rate_visComOrImaDeS", "");
       							onKVEventEnd("time_comOrImaDetail", "time_comicOrImageDetail");
       						}
       						else if(tmpUrl.indexOf(MY_BOOK_MARK) > -1)
                            {
                                AppLogger.debug("Dana", "book_mark onPageFinished....");
                                prevUrl = tmpUrl;
                                onKVEventEnd("time_myBookMark", "tmbm_myBookMark");
                            }
       					}
       				}
                	stopTimeoutTimer();
                	// Reached only after a successful load, so the error flag lasts until a real
                	// page finishes.
                	mIsErrorPage = false;
    			}
                // Sent once, after the first finished page, whether or not that load succeeded,
                // because it sits outside the success check.
                if (mIsFromNotice)
                {
                    PushManager.getInstance(CommonWebPage.this).sendMessage(mGexinItemData);
                    mIsFromNotice = false;
                }
               }
			}
		}
	};

	/** 
	 * Get intent data.
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		// The URL extra must be present and non-empty.
		if ((intent.getStringExtra("URL") != null) && (intent.getStringExtra("URL").length() > 0))
		{
			mUrl = intent.getStringExtra("URL");
		}
		else
		{
			finish();
		}

		mIsFromNotice = intent.getBooleanExtra("isFromNotice", false);
		if(mIsFromNotice)
		{
		    // The item is kept for the notice message that onPageFinished sends after the first
		    // page finishes.
		    mGexinItemData = (GexinItem) intent.getSerializableExtra("GexinItemData");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		/* Remove the window title. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_simple_page_layout);
		
		// initView creates the views that the registerSkinView calls below need.
		initData();
		initView();
		
		registerSkinView(mPullRefreshView);
		registerSkinView(mLogionLoadingHintView);
		registerSkinView(mWebView);
		registerSkinView((CommonSecondaryPageLayout)findViewById(R.id.common_secondary_page_layout));
	}
	
    private void initData()
    {
        getIntentData();
		IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
		intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client");
		intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
		intentFilter.addAction("VOICESEARCH");
		// Only senders holding the app's own signature permission reach it, so another app
		// cannot load its page here.
		registerReceiver(mBroadcastReceiver, intentFilter, "com.beldetix.client.permission.BROADCAST", null);
    }

    private void initView()
    {
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // The subclass routes JSWebView's refreshView hook to refresh, so the view can ask for a
        // reload that bypasses the cache.
        mWebView = new JSWebView(this)
        {
            @Override
            protected void refreshView()
            {
                refresh();
            }
        };
        // Needs mPageContentLayout, which is assigned above.
        updateUIResource();
        mWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ResourceUtils.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The progress bar is tied to the WebView, and its chrome client is handed to
        // CPlusBJsInterface when tracking is on.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        frameLayout.addView(mWebView);
        frameLayout.addView(mProgressBar.getProgressBar());
        TrackManager.init();
        if (TrackManager.trackEnabled)
        {
            new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }
        // This activity is the listener, so a pull calls pullRefreshStart.
        mPullRefreshView = new PullRefreshLayout(this, frameLayout, mWebView, this);
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);
        // Hidden until a success or error callback makes it visible; the hint is added last so it
        // draws above the page.
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }
    
    
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Three cases: a reload already done on login only clears its flag; a session timeout
			// clears cookies and loads the success URL at once; otherwise the reload waits for
			// onResume.
			if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action))
			{
				if (mWebView.mReloadedOnLogin)
				{
					mWebView.mReloadedOnLogin = false;
				}
				else if (mWebView.sessionOut)
				{
					mNeedRefresh = true;
				    mWebView.sessionOut = false;
					if ((mWebView.getSuccessUrl() != null)
							&& !(mWebView.getSuccessUrl().equalsIgnoreCase("")))
					{
						mWebView.clearCookies(CommonWebPage.this);
						// loadUrl clears mNeedRefresh, so it stays set only when there is no
						// success URL.
						loadUrl(mWebView.getSuccessUrl(), true);

					}
				}
				else
				{
					mNeedRefresh = true;
				}
			}
			else if ("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client".equals(action))
			{
				refresh();
			}
			// Checked separately, not as else-if; a skin switch updates colors now and reloads on
			// resume.
			if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(action))
			{
				mNeedRefresh = true;
				updateUIResource();
			}
			if ("VOICESEARCH".equals(action))
			{
				String kw = intent.getStringExtra("KEYWORD");
				String url = intent.getStringExtra("URL");
				// Only an http or https URL is loaded; the keyword is URL-encoded and appended as
				// kw. It goes straight to the WebView, so no timer starts and mUrl is left
				// unchanged.
				if (isHttpUrl(url))
				{
					mWebView.loadUrl(url + "&kw=" + Uri.encode(kw));
				}
			}
		}
	};

    private static boolean isHttpUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        // Example: "javascript:x()" has scheme javascript and gives false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onBackButtonClick()
    {
        // Offline, or before any page has loaded, back just closes the activity; otherwise the
        // page's c2b_pressGoBack.js script decides what back does.
        if (!NetworkManager.getInstance(this).isNetworkAvailable())
        {
            finish();
            return;
        }
        if (!mHasEverSucceeded)
        {
            finish();
            return;
        }
        String jsStr = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + jsStr);
    }

    
	private ToolbarMenu mCenterMenuItem;
	CenterMenuPanel mCenterMenuPanel;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	private void setCenterMenuPanel()
	{
		if (mCenterMenuPanel != null)
		{
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null)
		{
			// A new menu is built on each menu key press; the menu id passed to loadMenu depends
			// on the skin.
			mCenterMenuItem = new ToolbarMenu();
			if(ReaderPreferences.getSkinMode().equals("default"))
			{
				mCenterMenuItem.loadMenu(77);
			}
			else
			{
				mCenterMenuItem.loadMenu(91);
			}
			mCenterMenuPanel = new CenterMenuPanel(this, mCenterMenuItem.getIcons(),
					mCenterMenuItem.getTitles(), mCenterMenuItem.getActionIds());
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			windowManager = getWindowManager();
			mCenterMenuPanel.setWindowManager(windowManager);
			// The panel is its own application-panel window, as wide as the panel, at the bottom
			// center.
			layoutParams = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(this),
					LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_DITHER,
					PixelFormat.TRANSPARENT);
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mCenterMenuPanel.setMenuClickListener(mPopupMenuClickListener);
		}
	}
	
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag holds the numeric action id: 0 reloads, 46 toggles the night skin.
			int action = Integer.parseInt(v.getTag().toString());
			switch (action)
			{
				case 0:
					mCenterMenuPanel.dismiss();
					refresh();
					break;
				case 46:
					if (TrackManager.trackEnabled)
		            {
    					if (!ReaderPreferences.isNightTheme())
    					{
    						startTrackOnEvent("my_menu_night", "");
    					}
    					else
    					{
    						startTrackOnEvent("my_menu_day", "");
    					}
		            }

					mCenterMenuPanel.dismiss();
					// If the night skin cannot be loaded, a plugin download dialog is offered and
					// nothing else changes.
					if (!ResourceUtils.loadSkin("com.ophone.reader.skin.night"))
					{
						new PluginDownloadDialog("0101").showDialog(getSupportFragmentManager(), "dialog");
					} 
					else
					{
						if (ReaderPreferences.getSkinMode().equals("default"))
						{
                                // switch only when the night skin can be loaded
                                if (ResourceUtils.loadSkin("com.ophone.reader.skin.night"))
                                {
                                	ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                                    CommonWebPage.this.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                                    ReaderPreferences.setNightTheme(true);
                                }
                                else
                                {
                                    break;
                                }
						}
						else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night"))
						{
							ResourceUtils.loadSkin("");
							ReaderPreferences.setSkinMode("default");
							CommonWebPage.this.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
							ReaderPreferences.setNightTheme(false);
						}
						// Saves the skin preferences, then recolors and reloads at once.
						ReaderPreferences.commit();
						updateUIResource();
					    refresh();
					}
					break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean rc;
		// Menu key down is consumed here; the panel is added to the window only if it is not
		// already attached.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			setCenterMenuPanel();
			if (mCenterMenuPanel.getParent() == null)
			{
				windowManager.addView(mCenterMenuPanel, layoutParams);
			}
			rc = true;
		}
		else
		{
			rc = super.dispatchKeyEvent(event);
		}
		return rc;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rc;
		switch (keyCode)
		{
            case KeyEvent.KEYCODE_BACK:
                // Back down is only recorded and consumed; onKeyUp performs the action.
                mIsKeyDown = true;
                rc = true;
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
                break;
		}
		return rc;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean rc;
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
		{
			if (mIsKeyDown)
			{
				mIsKeyDown = false;
				// Same rules as onBackButtonClick.
				if (!NetworkManager.getInstance(this).isNetworkAvailable())
				{
					finish();
					return true;
				}
                if (!mHasEverSucceeded)
                {
                    finish();
                    return true;
                }
				String jsName = mWebView.getJavaScript("c2b_pressGoBack.js");
				mWebView.loadUrl("javascript:" + jsName);
			}
			rc = true;
		}
			break;
		default:
			rc = super.onKeyUp(keyCode, event);
			break;

		}
		return rc;

	}

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Pairs with registerReceiver in initData; stopping the timer keeps a timeout from
	    // reaching a destroyed WebView.
	    unregisterReceiver(mBroadcastReceiver);
	    stopTimeoutTimer();
		JSWebView.clearHTTPCache();
		mWebView.clearCache(true);
		mWebView.destroy();
		mWebView = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with enablePlatformNotifications in onResume.
		WebView.disablePlatformNotifications();

	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 2 from any started activity triggers a reload that bypasses the cache; the
        // request code is not checked.
        if (resultCode == 2)
            refresh();
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		WebView.enablePlatformNotifications();
		updateUIResource();
		// A pending refresh bypasses the cache; otherwise a canceled or never-started load,
		// including the first one, is retried with the cache preferred.
		if (mNeedRefresh)
		{
			loadUrl(mUrl, true);
		}
		else if (mHasCanceled)
		{
			loadUrl(mUrl, false);
		}
	}

    @Override
    public void pullRefreshStart()
    {
        // The pull ends when a client callback calls pullRefreshFinish with success or failure.
        refresh();
    }
    
    public void pullRefreshFinish(boolean isSuccess)
    {
        if (mPullRefreshView != null)
        {
            mPullRefreshView.finishRefresh(isSuccess);
        }
    }

	@Override
	public void updateUIResource()
	{
	    mPageContentLayout.setBackgroundColor(ResourceUtils.getColor(R.color.background_color_oct));
		super.updateUIResource();
		
	}
	
	/**
	 * Runs on the Timer thread and locks the page, the same monitor as the synchronized start and
	 * stop methods, so the check and stop cannot interleave with them.
	 */
	class TimeoutTask extends TimerTask
	{
		final  CommonWebPage page;

		TimeoutTask(CommonWebPage webPage)
		{
			page = webPage;
		}

		@Override
		public void run()
		{
			synchronized (page)
			{
				if (page.mTimeoutTask == this && page.mTimer != null)
				{
					page.stopTimeoutTimer();
					// Hands the stop and error work to the UI thread.
					page.mTimeoutHandler.sendEmptyMessage(0);
				}
			}
		}

	}
}
