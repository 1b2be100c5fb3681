/*
 * Shows a newsstand web page in a pull-to-refresh frame, with a loading hint on top and a
 * 45-second load timeout. loadUrl starts the timer, resets the cancel, refresh and clear-view
 * flags and picks a cache mode. The WebViewClient callbacks then either end the pull refresh,
 * remove the hint and stop the timer, or show a bundled error page and set mHasCanceled. A
 * broadcast receiver, registered during construction, sets flags or supplies a missing URL, and
 * onResume reloads based on those flags. The menu key opens a floating menu panel, and theme
 * changes are passed on to each registered skin view.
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
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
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
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsstandWebPage extends FrameLayout implements PullRefreshListener, MainScreenCallback{
	/**
	 * 45 * 1000 = 45000 ms. TimeoutTask fires this long after startTimeoutTimer first creates a
	 * timer.
	 */
	private final int TIME_OUT_DELAY = 45 * 1000;
	LocalMainActivity mParent;
	Context mContext;
	JSWebView mWebView;
	private ProgressBarImplBlock mProgressBar;
	String mUrl;
	/**
	 * Set on error, SSL error and timeout. While true, the page callbacks return early, the
	 * URL-available broadcast does not load, and onResume retries from cache. loadUrl clears it.
	 */
	boolean mHasCanceled = true;
	/**
	 * Set by the refresh broadcast so that onResume reloads with the cache bypassed. loadUrl
	 * clears it.
	 */
	boolean mNeedRefresh = false;
	private PullRefreshLayout mPullRefreshView;
	private LogionLoadingHintView mLogionLoadingHintView;
	protected List mSkinViewList = new ArrayList();
	private boolean isNightTheme;
	private ToolbarMenu mCenterMenuItem;
	CenterMenuPanel mCenterMenuPanel;
	/**
	 * When false, onPageFinished keeps mView. shouldOverrideUrlLoading clears it after putting up
	 * the error page itself.
	 */
	boolean mNeedClearView = true;
	private Timer mTimer;
	private NewsstandWebPage.TimeoutTask mTimeoutTask;
	
	/**
	 * The web view now showing the bundled error page, if any. updateUIResource reloads it in the
	 * new theme, and it is set back to null once a real page is ready.
	 */
	WebView mView;
	private WindowManager.LayoutParams lp;
    private WindowManager wm;
    
    /**
     * Field initializers run before this body, so mBroadcastReceiver and mWebViewClient already
     * exist when initData and initView use them. The skin views are registered last because
     * initView creates them.
     */
    public NewsstandWebPage(final Context context, LocalMainActivity parent, String url) {
		super(context);
		mContext = context;
		mParent = parent;
		mUrl = url;
		
		initData();
		initView();
		registerSkinView(mLogionLoadingHintView);
		registerSkinView(mPullRefreshView);
		registerSkinView(mWebView);
	}
    /**
     * Called on each way a load can end: page ready, page finished, load error, SSL error and
     * timeout.
     */
    final void hideLogionLoadingHintView() {
    	if (mLogionLoadingHintView != null) {
    		mLogionLoadingHintView.stopLoading();
            removeView(mLogionLoadingHintView);
    	}
	}
    private void initData() {
    	// Both actions are handled in mBroadcastReceiver. onDestroy unregisters it.
    	IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        filter.addAction("NEWSPAPER_TAB_URL_AVAILABLEcom.beldetix.client");
        mParent.registerReceiver(mBroadcastReceiver, filter);
		isNightTheme = ThemeResources.isNightTheme();
	}
	private void initView() {
		// Routes the web view's own refresh request into refresh(), so it reloads the current URL
		// without cache.
		mWebView = new JSWebView(mParent) {

			@Override
			protected void refreshView() {
				refresh(); 
			}
		};
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		mWebView.setWebViewClient(mWebViewClient);
		FrameLayout frame = new FrameLayout(mParent);
		frame.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The progress bar is bound to the web view. Its chrome client is also passed to
		// CPlusBJsInterface when the JS interface is enabled.
		mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
		
		frame.addView(mWebView);
		frame.addView(mProgressBar.getProgressBar());
		
		if (TrackManager.getInstance().jsInterfaceEnabled) {
            new CPlusBJsInterface(mParent, mWebView, mProgressBar.mWebChromeClient);
        }
		// This page is the listener, so a pull gesture calls pullRefreshStart.
		mPullRefreshView = new PullRefreshLayout(mParent, frame, mWebView, this);
		addView(mPullRefreshView);
		// Added after the pull layout so it sits on top until a completion path removes it.
		showLogionLoadingHintView();
		this.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		// The first load may use the cache. If url was empty, the NEWSPAPER_TAB_URL_AVAILABLE
		// broadcast supplies one later.
		loadUrl(mUrl, false);
	}
	final void loadUrl(String url, boolean clearCache) {
		// startTimeoutTimer only creates a timer when none is running, so chained loads share the
		// first deadline. A redirect 30 s into a load has 15 s left.
		startTimeoutTimer();
		mHasCanceled = false;
		mNeedRefresh = false;
		mNeedClearView = true;
		mUrl = url;
		if (clearCache) {
			// Runs against the page currently loaded, before the new URL replaces it.
			mWebView.loadUrl("javascript:clearSessionStorage()");
			// A refresh bypasses the cache. Otherwise a cached copy is used when one exists, even
			// if it is stale.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
        	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
		mWebView.loadUrl(url);
	}
	final void refresh() {
		mNeedClearView = true;
		loadUrl(mUrl, true);
	}
	private void registerSkinView(MainScreenCallback skinView) {
		mSkinViewList.add(skinView);
	}
	/**
	 * The view is inflated only once and reused. Adding it while it still has a parent throws, and
	 * the empty catch swallows that.
	 */
	private void showLogionLoadingHintView() {
        if (mLogionLoadingHintView == null) {
        	LayoutInflater inflater = LayoutInflater.from(mParent);
        	mLogionLoadingHintView = (LogionLoadingHintView) inflater.inflate(R.layout.logion_loading_data_hint, null);
        }
        try {
        	addView(mLogionLoadingHintView);
		} catch (Exception e) {
		}
	}
	WebViewClient mWebViewClient = new WebViewClient() {
		
		@Override
		public void onLoadResource(WebView view, String url) {
        	// An error page loaded after cancelling would otherwise mark the load as done.
        	if (mHasCanceled) {
        		return;
        	}
        	// A resource matched by isPageReadyUrl counts as the page being ready before
        	// onPageFinished. It ends the refresh, hint and timer early.
        	if (StringUtils.isPageReadyUrl(url)) {
                pullRefreshFinish(true);
                hideLogionLoadingHintView();
                stopTimeoutTimer();
                mView = null;
        	}
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mHasCanceled) {
            	return;
            }
			pullRefreshFinish(true);
			if (mParent != null) {
				String countString = null;
				if (mWebView != null) {
					// The update count comes from the page. It stays null if the web view is gone.
					countString = mWebView.getUpdateCount();
				}
				mParent.setUpdateCount(countString);
			}
            hideLogionLoadingHintView();
            stopTimeoutTimer();
            // False only when shouldOverrideUrlLoading put up the error page, so mView must be
            // kept for theme reloads.
            if (mNeedClearView) {
            	mView = null;
            }
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mHasCanceled) {
				return;
			}
			// Covers redirects and new navigations. It does nothing if a timer is already running.
			startTimeoutTimer();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			pullRefreshFinish(false);
			// Set before loading the error page so that page's own callbacks are ignored and
			// onResume will retry.
			mHasCanceled = true;
			String errorPageName="";
			// The night skin gets error_night.html and every other skin gets error.html. The base
			// URL stays the same either way.
			if(ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")){
				 errorPageName="error_night.html";
			}else{
				 errorPageName="error.html";
			}
			// Remembered so that a later theme switch can reload the error page in the matching
			// colours.
			mView = view;
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					ErrorMessages.getAssetContent(mParent, errorPageName),"text/html", "utf-8", null);
			view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler  handler,SslError error ) {
			pullRefreshFinish(false);
			// Refuses the connection, then shows the same error page as onReceivedError.
			handler.cancel();
			mHasCanceled = true;
			String errorPageName = "";
			if(ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")){
				 errorPageName="error_night.html";
			}else{
				 errorPageName="error.html";
			}
			mView = view;
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					ErrorMessages.getAssetContent(mParent, errorPageName),"text/html", "utf-8", null);
			view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matches "sms:" anywhere in the URL. Whatever follows it becomes an smsto: URI:
			// "...sms:12345" becomes "smsto:12345".
			if (url.indexOf("sms:") != -1) {
				Uri uri = Uri.parse("smsto:"+ url.substring(url.indexOf("sms:") + 4));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有可处理短信的应用
				}
			} else if (url.contains("http://m.portal.example")) {
				// this site is not opened; the error page is shown instead
				mNeedClearView = false;
				String errorPageName = "";
                if(ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")){
                     errorPageName="error_night.html";
                }else{
                     errorPageName="error.html";
                }
                // Kept as mView, and mNeedClearView is false, so updateUIResource can re-theme
                // this page.
                mView = view;
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.getAssetContent(mParent, errorPageName),"text/html", "utf-8", null);
			} else {
				// Other links go through loadUrl so that the flags, the timer and the cache mode
				// are reset rather than the web view navigating by itself.
				loadUrl(url, false);
			}
			// Every URL counts as handled by the app, including sms links and the blocked site.
			return true;
		}
	};
	/**
	 * A cancelled java.util.Timer cannot schedule again. Nulling it lets the next
	 * startTimeoutTimer create a fresh one.
	 */
	final synchronized void stopTimeoutTimer() {
    	if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
    	}
    }
    final void startTimeoutTimer() {
    	if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
    	}
    }
    /**
     * Runs on the Timer thread, so it switches to the UI thread before touching views.
     */
    private class TimeoutTask extends TimerTask {
		NewsstandWebPage mTarget;
		
		public TimeoutTask(NewsstandWebPage target) {
			mTarget = target;
		}

		@Override
		public void run() {
			mParent.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Stops the load and sets mHasCanceled so late callbacks are ignored and
					// onResume retries. The user gets a timeout toast.
					mTarget.mWebView.stopLoading();
					mHasCanceled = true;
					Toast.makeText(mParent, R.string.network_timeout_web, Toast.LENGTH_LONG).show();
					hideLogionLoadingHintView();
					pullRefreshFinish(false);
					stopTimeoutTimer();
					mTarget.mTimeoutHandler.sendEmptyMessage(0);
				}
			});
		}
	}
	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            // mReloadedOnLogin swallows exactly one refresh broadcast. On session timeout the cookies
	            // are cleared and the success URL reloads without cache. Otherwise the reload
	            // waits for onResume.
	            if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
	                if (mWebView.mReloadedOnLogin) {
	                    mWebView.mReloadedOnLogin = false;
	                    return;
	                }
	                if (mWebView.sessionOut) {
	                    mNeedRefresh = true;
	                    mWebView.sessionOut = false;
	                    if (mWebView.getSuccessUrl() != null
	                            && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
	                        mWebView.clearCookies(mParent);
	                        loadUrl(mWebView.getSuccessUrl(), true);
	                    }
	                } else {
	                    mNeedRefresh = true;
	                }
	            } else if ("NEWSPAPER_TAB_URL_AVAILABLEcom.beldetix.client".equals(action)){
	            	// Only fills in a URL the page was built with as empty. If the page is
	            	// cancelled, the load waits for onResume's retry.
	            	if (mUrl.equalsIgnoreCase("")) {
	            		mUrl = LocalLoginUtil.getInstance(mParent).getCatalogId(
                                "pub_subscription_magazine_news_id");
	            		if (!mHasCanceled) {
		            		loadUrl(mUrl, false);
	            		}
	                }
	            }
	        }
	    };

	    /**
	     * A menu key press-down opens the menu panel and consumes the event. Key release and all
	     * other keys use the default dispatch.
	     */
	    @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = false;

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					startMenuList();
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
	    /**
	     * Stopping the timer keeps a pending TimeoutTask from reaching mWebView after it is
	     * nulled.
	     */
	    public void onDestroy() {
	    	mParent.unregisterReceiver(mBroadcastReceiver);
	    	stopTimeoutTimer();
	    	JSWebView.clearHTTPCache();
	    	mWebView.destroy();
	    	mWebView = null;
	    	mLogionLoadingHintView =null;
	    }
		public void onPause() {
			WebView.disablePlatformNotifications();
		}
		/**
		 * A refresh request wins and reloads without cache. Otherwise a cancelled load is retried
		 * from cache. In any other case nothing reloads.
		 */
		public void onResume() {
			WebView.enablePlatformNotifications();
			updateUIResource();
			if (mNeedRefresh) {
				loadUrl(mUrl, true);
			} else if (mHasCanceled) {
				loadUrl(mUrl, false);
			}
		}
		public void pullRefreshFinish(boolean success) {
			if (null != mPullRefreshView) {
				mPullRefreshView.onRefreshFinished(success);
			}
		}

		@Override
		public void pullRefreshStart() {
			refresh();
		}
		/**
		 * Builds a new panel on each call. Menu type 89 is used for the default skin and 90 for
		 * others. The panel's state follows the login session, and the layout params place it
		 * bottom-centred as a sub-window.
		 */
		public void setCenterMenuPanel(){
			if (null != mCenterMenuPanel) {
				mCenterMenuPanel = null;
			}
			if (mCenterMenuPanel == null) {
				mCenterMenuItem = new ToolbarMenu();
				if (ReaderPreferences.getSkinMode().equals("default")) {
					mCenterMenuItem.setMenuType(89);
				}else{
					mCenterMenuItem.setMenuType(90);
				}
				mCenterMenuPanel = new CenterMenuPanel(mContext, mCenterMenuItem
						.getIcons(), mCenterMenuItem.getTitles(),
						mCenterMenuItem.getActionIds());
				mCenterMenuItem = null;
				if (LoginModel.isSessionValid()) {
					mCenterMenuPanel.setLoggedInState(0);
				} else {
					mCenterMenuPanel.setLoggedOutState(0);
				}
				mCenterMenuPanel.setVisibility(View.VISIBLE);

				wm = mParent.getWindowManager();
				mCenterMenuPanel.setWindowManager(wm);
				

				lp = new WindowManager.LayoutParams(
						mCenterMenuPanel.getPanelWidth(mContext),
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
						WindowManager.LayoutParams.FIRST_SUB_WINDOW,
						WindowManager.LayoutParams.FLAG_DITHER
								| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						PixelFormat.TRANSPARENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				mCenterMenuPanel.setOnMenuClickListener(mPopupShelfMenuClickListener);
				
			}
		}
		public void startMenuList(){
			startTrackOnEvent("ps_click_menu", "");
			setCenterMenuPanel();
			// With no parent the panel is not yet attached to the window manager. This keeps it
			// from being added twice.
			if(mCenterMenuPanel.getParent() == null){
				wm.addView(mCenterMenuPanel, lp);
			}
		}
		/**
		 * The tag is parsed as an integer action id from the ToolbarMenu action ids. Unknown ids
		 * do nothing. After every case the panel reference is dropped, so the next menu press
		 * builds a fresh one.
		 */
		protected OnClickListener mPopupShelfMenuClickListener = new OnClickListener() {

			public void onClick(View v) {
				if (mContext == null) {
					mContext = mParent;
				}
				switch (Integer.parseInt(v.getTag().toString())) {
				case 70:
					startTrackOnEvent("ps_menu_manage", "");
					mCenterMenuPanel.dismiss();
					Intent intent = null;
						intent = new Intent(mContext, DMActivity.class);
						mContext.startActivity(intent);
					break;
				case 0:
					startTrackOnEvent("ps_menu_refresh", "");
					mCenterMenuPanel.dismiss();
					refresh();
					break;
				case 46:
					if (!ReaderPreferences.isNightTheme()) {
						startTrackOnEvent("ps_menu_night", "");
					} else {
						startTrackOnEvent("ps_menu_day", "");
					}
					mCenterMenuPanel.dismiss();
					// The night skin must load. If it doesn't, a plugin download dialog opens and
					// the theme stays as it is.
					if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
						new PluginDownloadDialog("0101").showDialog(((CMActivity) mContext)
								.getSupportFragmentManager(), "dialog");
						break;
					}
					// Switches between the default and night skins. Each direction sets the skin
					// mode, broadcasts the switch and sets the night flag. The commit and
					// updateUIResource below run in both directions.
					if (ReaderPreferences.getSkinMode().equals("default")) {
						if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
							return;
						}
						ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
						mParent.sendBroadcast(new Intent(
								"SKIN_SWITCH_BROADCASTcom.beldetix.client"));
						ReaderPreferences.setNightTheme(true);
					}

					else if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
							"com.ophone.reader.skin.night")) {
						ThemeResources.loadSkin("");
						ReaderPreferences.setSkinMode("default");
						mParent.sendBroadcast(new Intent(
								"SKIN_SWITCH_BROADCASTcom.beldetix.client"));
						ReaderPreferences.setNightTheme(false);
					}

					ReaderPreferences.commit();
					updateUIResource();
					break;
				case 5:
					mCenterMenuPanel.dismiss();
					intent = new Intent(mContext, HelpMainPage.class);
					mContext.startActivity(intent);
					break;
				case 3:
					mCenterMenuPanel.dismiss();
					// Feedback opens only through LoginHelper, which runs mFeedbackAgent.
					LoginHelper.checkLoginAndRun(mParent, mFeedbackAgent);
					break;
				case 38:
					mCenterMenuPanel.dismiss();
					intent = new Intent(mContext, HelpAbout.class);
					mContext.startActivity(intent);
					break;
				case 39:
					mCenterMenuPanel.dismiss();
					intent = new Intent(mContext, LocalFileActivity.class);
					mContext.startActivity(intent);
					break;
				case 6: {
					startTrackOnEvent("ps_menu_quit", "");
					mCenterMenuPanel.dismiss();
					intent = new Intent(mContext, ShowQuitAlert.class);
					mContext.startActivity(intent);
				}
					break;
				default:
					break;
				}

				mCenterMenuPanel = null;
			}
		};
		/**
		 * Run by LoginHelper.checkLoginAndRun. It opens CommentIssue from the parent activity.
		 */
		LoginCallback2 mFeedbackAgent = new LoginCallback2() {

			@Override
			public void execute() {

				Intent intent = new Intent(mParent, CommentIssue.class);
				mParent.startActivity(intent);
			}

		};
		@Override
		public void updateUIResource() {
			// Acts only when the theme changed since the last call. It reloads any error page in
			// the matching theme, recolours the background, and then updates each registered skin
			// view.
			if (isNightTheme != ThemeResources.isNightTheme()) {
				isNightTheme = ThemeResources.isNightTheme();
				mParent.updateUiResource();
				String errorPageName="";
                if(ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")){
                     errorPageName="error_night.html";
                }else{
                     errorPageName="error.html";
                }
                if (mView != null) {
                    mView.loadDataWithBaseURL("file:///android_asset/error.html",
                            ErrorMessages.getAssetContent(mParent, errorPageName),"text/html", "utf-8", null);
				}
                this.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
				for (Iterator<MainScreenCallback> i = mSkinViewList
						.iterator(); i.hasNext();) {
					MainScreenCallback m = i.next();
					// Skips null entries in mSkinViewList.
					if (m != null) {
						m.updateUIResource();
					}
				}
			}
		}
		/**
		 * Reports the event to TrackManager with mContext.
		 */
		final void startTrackOnEvent(String strState, String strResv) {
			TrackManager.getInstance().onEvent(mContext, strState, strResv);
		}
}
