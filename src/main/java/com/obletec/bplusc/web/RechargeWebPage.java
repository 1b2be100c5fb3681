/*
 * Hosts a recharge web page in a WebView inside a pull-to-refresh layout, with a loading hint
 * covering it until the first resource or page finishes. Each load goes through loadUrl, which
 * clears the cancel flag and arms one 45-second timer; the WebViewClient callbacks stop that timer
 * on success or error, and when it fires its task posts to mTimeoutHandler, which stops loading
 * and shows a skin-matched timeout page if nothing has loaded yet. The flags mHasCanceled,
 * mNeedRefresh and mHasEverSucceeded are shared by the callbacks, onResume, the broadcast receiver
 * and the back key to decide when to reload, ignore callbacks or close. Broadcasts and a menu-key
 * panel trigger reloads and a day/night skin toggle.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ResourceUtils;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class RechargeWebPage extends CMActivity implements PullRefreshListener,
        JsObserver {
    /**
     * Timeout for one load, in milliseconds (45 seconds), measured from the first
     * startTimeoutTimer call until stopTimeoutTimer.
     */
    private final int TIME_OUT_DELAY = 45000;
    /**
     * Set on back key-down so that onKeyUp acts only on a back press that began in this activity.
     */
    private boolean mIsKeyDown = false;
    /**
     * True while no tracked load is in flight: it starts true so the first onResume loads mUrl,
     * and errors and timeouts set it so later WebViewClient callbacks for the error page are
     * ignored.
     */
    boolean mHasCanceled = true;
    /**
     * Set when a reload with session-storage clearing is owed; onResume performs it, and loadUrl
     * resets it.
     */
    boolean mNeedRefresh = false;
    /**
     * True once any page or resource has loaded; it decides whether a timeout shows the error page
     * and whether back finishes or goes back in the page.
     */
    boolean mHasEverSucceeded = false;
    private WindowManager.LayoutParams lp;
    private PullRefreshLayout mPullRefreshView;
    String mUrl;
    String mTitleText;
    JSWebView mWebView;
    private ProgressBarImplBlock mProgressBar;
    private FrameLayout mPageContentLayout;
    private LogionLoadingHintView mLogionLoadingHintView;
    private Timer mTimer;
    private boolean cmTrackRefresh = false;
    private TimeoutTask mTimeoutTask;
    CenterMenuPanel mCenterMenuPanel;
	private ToolbarMenu mCenterMenuItem;
	private WindowManager wm;
	private String prevUrl;

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing or empty "URL" extra closes the activity.
        if (intent.getStringExtra("URL") != null
                && intent.getStringExtra("URL").length() > 0) {
            mUrl = intent.getStringExtra("URL");
        } else {
            RechargeWebPage.this.finish();
        }
    }

    final void hideLogionLoadingHintView() {
        // Removing the hint from the content frame lets the WebView underneath receive touches.
        if(mLogionLoadingHintView != null){
            mLogionLoadingHintView.hide();
        	mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    private void initData() {
        // The URL must be read before any load; onResume uses mUrl for the first load.
        getIntentData();
        IntentFilter intentFilter = new IntentFilter(
                "WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client");
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // The receiver is unregistered in onDestroy; all three actions go to the same
        // mBroadcastReceiver.
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // The anonymous subclass starts page tracking when the WebView is attached, only while
        // tracking is enabled.
        mWebView = new JSWebView(this, RechargeWebPage.this){
			@Override
    	    protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				if(TrackManager.enabled){
	    			String pageName = getPageParameters("rechargePage");
		    		startTrackpage(pageName);
	    		}
			}
        };
        // Must run after mPageContentLayout is found, since updateUIResource sets its background.
        updateUIResource();
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ResourceUtils
                .getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setJsObserver(this);
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        // The progress bar sits on top of the WebView in the same container, so both scroll and
        // refresh together.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        container.addView(mWebView);
        container.addView(mProgressBar.getProgressBar());
        TrackManager.getInstance();
        if(TrackManager.enabled){
            // Built only when tracking is enabled; it receives the WebView and the progress bar's
            // chrome client.
            new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }
        // The pull-refresh layout wraps the container and calls back pullRefreshStart on this
        // activity.
        mPullRefreshView = new PullRefreshLayout(this,container, mWebView, this);
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);
        // Kept invisible with the loading hint above it until a success callback or an error shows
        // it.
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }

    /**
     * used for timeout task
     */
	Handler mTimeoutHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			int state = msg.what;
			if (state == TimeoutTask.LOAD_FOR_TIMEOUT) {
				// Marking the load cancelled makes onLoadResource and onPageFinished ignore the
				// stopped page and the error page loaded next.
				mHasCanceled = true;
				mNeedRefresh = false;
				if (mWebView != null) {
					mWebView.stopLoading();
				}
				// If something has already loaded, the current content is kept and only the hint
				// and timer are cleared.
				if (!mHasEverSucceeded) {
					pullRefreshFinish(false);
					String errorPageName = ErrorMessages.TIME_OUT_HTML;
					// Night skin mode picks the night variant of the timeout page.
					if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
						errorPageName = ErrorMessages.TIME_OUT_NIGHT_HTML;
					}
					String errorTips = ErrorMessages.getErrorPage(RechargeWebPage.this, errorPageName);
					if (mWebView != null) {
						mWebView.setVisibility(View.VISIBLE);
						mWebView.loadDataWithBaseURL("file:///android_asset/error.html",
								errorTips, "text/html", "utf-8", null);
						mWebView.setBackgroundColor(getResources().getColor(
								R.color.background_color_oct));
					}
				}
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
		}
	};

	/**
	 * widget listeners
	 */
    WebViewClient mWebViewClient = new WebViewClient() {
    	@Override
        public void onLoadResource(WebView view, String url) {
            // Callbacks after a cancel or error are ignored so the error page doesn't count as
            // success.
            if (mHasCanceled) {
                return;
            }
            // Only real URLs count; a resource that passes counts as success, so the timer stops
            // before the whole page finishes.
            if (!StringUtils.isUrl(url)) {
                return;
            }
            mHasEverSucceeded = true;
            pullRefreshFinish(true);
            // The page title is used only when no title was taken from the URL in onPageStarted.
            if(mTitleText == null || mTitleText.equals("")){
            	mTitleTextView.setText(view.getTitle());
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Matches "sms:" anywhere in the URL; the text after it becomes an smsto target, e.g.
             // "x?sms:123" gives "smsto:123".
             if (url.indexOf("sms:")!=-1) {
                 Uri sms = Uri.parse("smsto:" + url.substring(url.indexOf("sms:")+4));
                 Intent intent = new Intent(Intent.ACTION_SENDTO, sms);
                 try {
                     // A missing SMS app is ignored and the link is still consumed.
                     startActivity(intent);
                 } catch (ActivityNotFoundException e) {
                     // 没有可处理短信的应用
                 }
                 return true;
             } else if(url.contains("tel:")) {
            	 // Phone links are swallowed without any action.
            	 return true;
             } else if(url.contains("http://m.139site.com")) {
            	 // This host is never loaded; the skin-matched error page is shown instead.
            	 String errorPageName = "error.html";
            	 if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
            		 errorPageName = "error_night.html";
            	 }
            	 String errorTips = ErrorMessages.getErrorPage(RechargeWebPage.this, errorPageName);
            	 view.loadDataWithBaseURL("file:///android_asset/error.html",
            			 errorTips, "text/html", "utf-8", null);
             } else {
            	 // Other links go through loadUrl so each navigation restarts the timeout and
            	 // clears the cancel flag.
            	 loadUrl(url, false);
             }
             // Returning true keeps the WebView from loading the URL itself, since it was handled
             // above.
             return true;
         }

    	@Override
        public void onPageFinished(WebView view, String url) {
            if (mHasCanceled) {
                return;
            }
            mHasEverSucceeded = true;
            pullRefreshFinish(true);
            if(mTitleText == null || mTitleText.equals("")){
            	mTitleTextView.setText(view.getTitle());
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            hideLogionLoadingHintView();
            // mUrl follows only real http or https pages that aren't login or error pages, so
            // refresh, onResume and timeout reload the last real page.
            if(url != null) {
            	if(url.toLowerCase().startsWith("http") && !url.toLowerCase().contains("login.jsp")
                      && !url.endsWith("error.html")
                      && !url.endsWith("error_night.html")) {
            		mUrl = url;
            	}
            }
            stopTimeoutTimer();
        }

    	@Override
        public void onPageStarted(WebView view, String url,
                android.graphics.Bitmap favicon) {
    		// A blank page closes the activity.
    		if(url.contains("about:blank")){
    			finish();
    		} else{
        		// The title is derived from mUrl, the last real page, not from the URL being
        		// started.
        		mTitleText = JSWebView.getTitleInUrl(mUrl);
        		if (!(mTitleText == null || mTitleText.equals(""))) {
        			mTitleTextView.setText(mTitleText);
        		}
        		// No timer is armed after a cancel, so the locally loaded error page can't time
        		// out; if one is already running, this call does nothing.
        		if (!mHasCanceled) {
        			startTimeoutTimer();
        		}
    		}
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Resetting both flags makes the error page count as a failure and makes onResume
            // reload mUrl.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            String errorPageName = "error.html";
            if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
                errorPageName = "error_night.html";
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            // The error HTML is loaded with a local asset base URL, so its relative resources
            // resolve from the app's assets.
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.getErrorPage(RechargeWebPage.this, errorPageName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Reject the insecure connection and show the error page.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            String errorPageName = "error.html";
            if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
                errorPageName = "error_night.html";
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.getErrorPage(RechargeWebPage.this, errorPageName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }
    };

    final void loadUrl(String url, boolean needClear) {
    	if (mWebView != null) {
    		// The timer is armed before the flag is cleared; if one is already running, the
    		// original 45-second window keeps counting.
    		startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;
            if (needClear) {
                // With needClear, a page script is run first to clear session storage, then the
                // real URL is loaded.
                String clearJS = "javascript:clearSessionStorage()";
                mWebView.loadUrl(clearJS);
            }
            // The cache is turned off on every load so refreshes fetch fresh content.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.loadUrl(url);
        }
    }
    
	/**
	 * Builds a new panel on each call, picking the menu set by skin mode, and prepares
	 * bottom-centred panel window params for dispatchKeyEvent to add it with.
	 */
	private void setCenterMenuPanel() {
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null) {
			mCenterMenuItem = new ToolbarMenu();
			if (ReaderPreferences.getSkinMode().equals("default")) {
				mCenterMenuItem.loadMenu(77);
			} else {
				mCenterMenuItem.loadMenu(91);
			}
			mCenterMenuPanel = new CenterMenuPanel(this,
					mCenterMenuItem.getIcons(), mCenterMenuItem.getTitles(),
					mCenterMenuItem.getActionIds());
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			wm = getWindowManager();
			mCenterMenuPanel.attachWindowManager(wm);
			lp = new WindowManager.LayoutParams(
					mCenterMenuPanel.getPanelWidth(this),
					WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_DITHER,
					PixelFormat.TRANSPARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			mCenterMenuPanel.setMenuClickListener(mPopupMenuClickListener);
		}
	}
    
    /**
     * set timeout timer
     */
    final synchronized void startTimeoutTimer() {
		// Only one timer runs at a time; a second start while one is pending does nothing.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask(RechargeWebPage.this);
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * Synchronized with startTimeoutTimer because TimeoutTask.run calls it from the timer thread.
	 */
	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			// A cancelled Timer can't be reused, so the field is nulled and the next start makes a
			// new one.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

    /**
     * On resume, enable platform notifications and reload the page if needed.
     */
	@Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
        updateUIResource();
        // A pending refresh clears session storage; a page left cancelled by an error, timeout or
        // first start is reloaded without clearing.
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }
	
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each panel item carries its action id as its tag.
			int menuItemID = Integer.parseInt(view.getTag().toString());

			switch (menuItemID) {
			//refresh
			case 0:
				// Item 0 hides the panel and reloads the page.
				mCenterMenuPanel.hide();
				refresh();
				break;
            case 46:
                if(TrackManager.enabled){
                    if(!ReaderPreferences.isNightTheme()){
                        startTrackOnEvent("my_menu_night", "");
                    }else{
                        startTrackOnEvent("my_menu_day", "");
                    }
                }
                mCenterMenuPanel.hide();
                // A false result when applying the night skin opens the plugin download dialog
                // instead of switching.
                if (!ResourceUtils.applySkin("com.ophone.reader.skin.night")) {
                    PluginDownloadDialog dialog = new PluginDownloadDialog("0101");
                    dialog.showDialog(getSupportFragmentManager(), "dialog");
                } else {
                    if (ReaderPreferences.getSkinMode().equals("default")) {
                        if (!ResourceUtils.applySkin("com.ophone.reader.skin.night")) {
                            break;
                        }
                        ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                        // The broadcast also reaches this activity's receiver, which marks a
                        // refresh and updates resources.
                        sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        ReaderPreferences.setNightTheme(true);
                    } else if(ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night")) {
                        ResourceUtils.applySkin("");
                        ReaderPreferences.setSkinMode("default");
                        sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        ReaderPreferences.setNightTheme(false);
                    }
                    // Preferences are saved, then the UI is updated and the page is reloaded in
                    // the new skin.
                    ReaderPreferences.commit();
                    updateUIResource();
                    refresh();
                }
                break;
			default:
				break;
			}
		}
	};

    /**
     * router method for BroadcastListener
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
                // A reload already made on login consumes one refresh broadcast and clears the
                // flag.
                if (mWebView.mReloadedOnLogin) {
                    mWebView.mReloadedOnLogin = false;
                    return;
                }
                if (mWebView.sessionOut) {
                    // After a session timeout the page reloads the success URL at once, if it has
                    // one; mNeedRefresh is cleared again by loadUrl.
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null
                            && !mWebView.getSuccessUrl()
                                    .equalsIgnoreCase("")) {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    // Otherwise the reload is left for onResume.
                    mNeedRefresh = true;
                    return;
                }
            } else if ("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
                refresh();
            }
            // 切换皮肤
            if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(action)) {
                mNeedRefresh = true;
                updateUIResource();
            }

        }
    };

    /**
     * unregister the receiver and stop the timeout timer
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed and the timer stopped before the WebView is destroyed, so no
        // timeout message touches it afterwards.
        unregisterReceiver(mBroadcastReceiver);
        stopTimeoutTimer();
        mWebView.destroy();
        // Nulling the WebView lets the null checks in the handlers skip work after destroy.
        mWebView = null;
    }

    /**
     * refresh web page
     */
    public void refresh() {
        // Always clears session storage and reloads the last real page kept in mUrl.
        loadUrl(mUrl, true);
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }

    public void pullRefreshFinish(boolean success) {
    	if(mPullRefreshView != null) {
			// Ends the pull-refresh animation, showing success or failure.
			mPullRefreshView.finishRefresh(success);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        // A result code of 2 from the started activity reloads the page; this activity also sets 2
        // as its own default result in onCreate.
        case 2:
            refresh();
            break;

        default:
            break;
        }
    }

    /**
     * system key event listener
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The key-down is consumed and only remembered; the action happens on key-up.
                mIsKeyDown = true;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // A key-up without a matching key-down in this activity is consumed but ignored.
                if (mIsKeyDown) {
                    mIsKeyDown = false;
                    onBackButtonClick();

                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	switch (event.getKeyCode()){
		case KeyEvent.KEYCODE_MENU:
			// On key-down a fresh panel is built and added to the window only if it isn't already
			// attached.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setCenterMenuPanel();
				if (mCenterMenuPanel.getParent() == null) {
					wm.addView(mCenterMenuPanel, lp);
				}
				return true;
			}
		// A menu key-up falls through to here and goes to the default dispatch.
		default:
			return super.dispatchKeyEvent(event);
    	}
    }
    
    /**
     * Back key click
     */
    @Override
    protected void onBackButtonClick() {
        boolean isNetworkAvail = NetworkManager.getInstance(this).isConnected();
        // With no network, or if nothing has ever loaded, back closes the activity.
        if(!isNetworkAvail){
            finish();
            return;
        }
        if (mHasEverSucceeded == false) {
        	finish();
        	return;
        }
        // Otherwise a script is run in the page so the page handles back navigation itself.
        String goBack = mWebView
                .getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + goBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // 2 is the default result; contibueTasksAfterCharge replaces it with 4.
        setResult(2);
        initData();
        initView();

        registerSkinView(mPullRefreshView);
        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mWebView);
        registerSkinView((CommonSecondaryPageLayout)findViewById(R.id.common_secondary_page_layout));

    }
    
    /**
     * disable platform notifications when paused
     * 
     * @see com.obletec.bplusc.app.CMActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enablePlatformNotifications in onResume.
        WebView.disablePlatformNotifications();
    }

    @Override
    public void updateUIResource() {
        mPageContentLayout.setBackgroundColor(ResourceUtils.getColor(R.color.background_color_oct));
        super.updateUIResource();
    }

    /**
     * timeout task for whole view
     */
    private class TimeoutTask extends TimerTask {
    	/**
    	 * Message code that mTimeoutHandler checks for.
    	 */
    	public static final int LOAD_FOR_TIMEOUT = 0x1200;

    	private Context mContext;

    	public TimeoutTask(Context context) {
			mContext = context;
		}

		public void run() {
            // With no connection the timer is stopped without posting, so no timeout page is
            // shown.
            if (!NetworkManager.getInstance(mContext).isConnected()) {
                stopTimeoutTimer();
                return;
            }

			// The timeout is posted to mTimeoutHandler, so the WebView is touched only on the UI
			// thread.
			if (mTimeoutHandler != null) {
				mTimeoutHandler.sendEmptyMessage(LOAD_FOR_TIMEOUT);
			}
		}
	}

	@Override
	public void onBtnClicked(String btnClickInfo) {
		
	}
	
	@Override
	public void contibueTasksAfterCharge() {
		// Reports result 4 to the caller and closes the page once the page has called back.
		setResult(4);
		finish();
	}
}
