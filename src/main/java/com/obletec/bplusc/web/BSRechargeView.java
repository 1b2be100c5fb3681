/*
 * Shows a recharge web page in a WebView, either from a URL passed in the intent or from a URL
 * fetched from the server through DescriptionsPresenter, whose reply arrives in mHandler and is
 * then given to initView. A 45-second Timer, started for the first load and at each page start,
 * posts to mTimeoutHandler, which stops loading and shows a local error page. Resource loads, page
 * finishes, load errors and SSL errors cancel that timer. A static mSelf points at the newest
 * instance, and onCreate finishes any older one with RESULT_CANCEL. Releasing the back key
 * finishes the activity.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.ResponseParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.view.CancelListener;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BSRechargeView extends CMActivity {

	/** Timer expire callback handler */
	Handler										mTimeoutHandler;
	private ProgressBarImplBlock				mProgressBar;
	private WebViewBarImplBlock					mWebViewBar;
	private Timer								mTimer;
	/**
	 * Delay in milliseconds (45 seconds) before TimeoutTask fires; each timer fires at most once.
	 */
	private final int							TIME_OUT_DELAY					= 45000;
	private TimeoutTask							mTimeoutTask;
	private LoadingDialog               		mProgressDialog;

	public static final String					FROM_RECOMMEND_TAG				= "FROM_RECOMMEND_TAG";
	public static final String					FROM_COMMENT_TAG				= "FROM_COMMENT_TAG";
	public static final String					FROM_SHARE_TAG					= "FROM_SHARE_TAG";
	public static final String					BIND_FROM_TAG					= "BIND_FROM_TAG";
	/**
	 * Stays -1 when the intent has no PAYMENT_LINK_TYPE; with -1 no result code is set, and
	 * sendRequest closes the activity instead of asking the server.
	 */
	int									mPaymentLinkType;
	private String								mReturnBackActivity;
	private int 								mStyle;
	
	/**
	 * Newest created instance; onDestroy clears it only while it still points at the instance
	 * being destroyed.
	 */
	private static BSRechargeView mSelf;
	
	private String mClassName;

	public static final int						RESULT_CANCEL					= 1;
	public static final int						RESULT_OK						= 2;
	public static final int						RESULT_ERROR					= 3;
	public static final int						RESULT_CONTINUEAFTERCHARGE		= 4;
	/**
	 * 1 once onCreate has passed the network check, 0 after onDestroy; read through status().
	 */
	private int status = 0;
	private LinearLayout mPageContentLayout;// basic view component
	
	JSWebView mWebView;
	
	private boolean mDirectLoading;

	public Handler mHandler;
	
	public static BSRechargeView Instance(){
		return mSelf;
	}
	
	SessionErrorDialog					mErrorDialog;
	
	/**
	 * Clients and handlers built here read fields that are set only in onCreate, such as mWebView
	 * and mPageContentLayout, so their callbacks must not run before onCreate.
	 */
	public BSRechargeView() {
		mIsCancel = false;
		mIsKeyDown = false;
		mDirectLoading = false;
		
		/** init webview related param */
		mWebViewClient = new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// Any resource load with a valid URL counts as progress and cancels the pending
				// timeout.
				if(StringUtils.isValidUrl(url))
					stopTimeoutTimer();
			}			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				stopTimeoutTimer();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A page start on about:blank closes the activity instead of starting a timeout.
				if(url.contains("about:blank")){
					BSRechargeView.this.finish();
				}else{
					startTimeoutTimer();
				}
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The night skin picks error_night.html; any other skin picks error.html.
				boolean nightSkin = ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night") ? true : false;
				String    html = nightSkin ? "error_night.html" : "error.html" ;
				view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(BSRechargeView.this, html), "text/html", "utf-8", null);
				view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
				stopTimeoutTimer();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Refusing the page ends the load, so the timeout is no longer needed.
				handler.cancel();  // do not load pages with an invalid certificate
				stopTimeoutTimer();
			}

			/**
			 * Opens sms: links in the messaging app, ignores tel: links and
			 * loads any other url in this view.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLogger.info("BSView","the url loading is -- "+url);
				// After any navigation the bar shows back as available and forward as unavailable.
				if(BSRechargeView.Instance()!=null && Instance().getBar()!=null){
					Instance().getBar().mBack.setBackgroundResource(R.drawable.browser_button_left_normal);
					Instance().getBar().mBackable = true;
					Instance().getBar().mForward.setBackgroundResource(R.drawable.browser_button_right_none);
					Instance().getBar().mForwardable = false;
				}
				if(url.indexOf("sms:") != -1){
					// Everything after the first "sms:" becomes the recipient part, so "sms:12345"
					// becomes "smsto:12345".
					Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));   
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);      
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// no messaging app to take the link
					}
				}else if(url.contains("tel:")){
					// tel: links are not handled
				}else{   //like http
					// URLs containing this portal host get the local error page instead of being
					// loaded.
					if(url.contains("http://m.portal.example")){   //show error info
						boolean nightSkin = ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night") ? true : false;
						String    html = nightSkin ? "error_night.html" : "error.html" ;
						view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(BSRechargeView.this, html), "text/html", "utf-8", null);
					}else{
						view.loadUrl(url);
					}
				}
				// Returning true keeps the WebView from loading on its own, so every navigation
				// goes through the branches above.
				return true;
			}
		};

		// Runs on the thread that built the activity, so the WebView is touched there and not on
		// the Timer thread; it reuses onReceivedError to show the error page.
		mTimeoutHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mWebView != null) {
					mWebView.stopLoading();
					if (mWebViewClient != null){
					    mWebViewClient.onReceivedError(mWebView, 0, null, null);
					}
				}

			}
		};

		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				// The server result code travels in arg1 and is compared as text.
				String resultCode = String.valueOf(msg.arg1);
				// Replies that arrive while mIsCancel is set are dropped.
				if (mIsCancel) {
					return;
				}		
				
				if (resultCode == null) {
					return;
				}
				
				// let the error dialog handle these codes and resend the request on success
				if (resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071")){
					dismissDialog();
					// A new session dialog is shown only when dismissStaleDialogs returns false;
					// its callback calls sendRequest again when login succeeds.
					boolean result = SessionErrorDialog.dismissStaleDialogs(BSRechargeView.this);
					if (!result) {
						(new SessionErrorDialog(BSRechargeView.this)).handleSessionError(true, resultCode, new LoginCallback() {
							public void resendRequest(boolean success) {
								if (success) {
									sendRequest();
								}
							}
						});
					}
					return;
				} else if(resultCode.equals("-2")){
				    dismissDialog();
				    String errorMsg = ErrorMessages.getMessage(resultCode);
	                if (errorMsg != null && !errorMsg.equals("")) {
	                    Toast.makeText(BSRechargeView.this, errorMsg, Toast.LENGTH_SHORT).show();
	                }
	                finish();
					return;
				}
				
				switch (msg.what) {
				// Message 29 carries the reply to the "pub_rechargeable_bc_id" request; other
				// message types are ignored.
				case 29:
					dismissDialog();
					if (resultCode.equalsIgnoreCase("0")) {
						try {
							String url = null;
							ResponseData data = (ResponseData) msg.obj;
							// With no response object the dialog is dismissed, but neither
							// initView nor finish is called.
							if (data != null){
								ResponseParser parser = new ResponseParser();
								Map<?, ?> dataMap = parser.parse(data);
								url = (String) dataMap.get("pub_rechargeable_bc_id");
								// Adds fsrc=3 unless the URL already has fsrc=: "a/b" becomes
								// "a/b?fsrc=3", "a?x=1" becomes "a?x=1&fsrc=3", and "a?" becomes
								// "a?fsrc=3".
								if (null != url && !url.contains("fsrc=")) {
									if (url.contains("?")){
									    if (!url.endsWith("?")){
									        url += "&fsrc=3";
									    } else {
									        url += "fsrc=3";
									    }
									} else {
									    url += "?fsrc=3";
									}
								}
								if (url != null) {
									initView(url);
									// RESULT_OK is set as soon as the view is built, before the
									// page finishes loading.
									if(BSRechargeView.this.mPaymentLinkType != -1)
										BSRechargeView.this.setResult(RESULT_OK);
								}else{
									Toast.makeText(BSRechargeView.this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
									if(BSRechargeView.this.mPaymentLinkType != -1)
										BSRechargeView.this.setResult(RESULT_ERROR);
									BSRechargeView.this.finish();
								}
							}
							
						} catch (Exception e) {
						    // show dialog
                            mErrorDialog = new SessionErrorDialog(BSRechargeView.this);
                            mErrorDialog.showErrorMessage(false);
							e.printStackTrace();
						}
					} else {
						String errorMsg = ErrorMessages.getMessage(resultCode);
						// Empty, blank or literal "null" messages are not shown.
						if (errorMsg != null && !("".equals(errorMsg.trim())) && !("null".equalsIgnoreCase(errorMsg))) {
							Toast.makeText(BSRechargeView.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
						if(BSRechargeView.this.mPaymentLinkType != -1)
							BSRechargeView.this.setResult(RESULT_ERROR);
						BSRechargeView.this.finish();
					}
					break;
				default:
					break;
				}
			}
		};
	}

    /**
     * Dismisses only a dialog that is showing, so repeated calls do nothing more.
     */
    final void dismissDialog() {
           if(mProgressDialog != null && mProgressDialog.isShowing()) {
                  mProgressDialog.dismiss();
           }
    }
	
	/**
	 * Defaults when extras are absent: payment type -1, style 0, no direct loading, null strings.
	 */
	private void getIntentData(){
		mReturnBackActivity = getIntent().getStringExtra("CONTINUE_SHARE_TAG");
		this.mPaymentLinkType = getIntent().getIntExtra("PAYMENT_LINK_TYPE", -1);
		mStyle = getIntent().getIntExtra("style", 0);
		mDirectLoading = getIntent().getBooleanExtra("DIRECT_LOADING_TAG", false);
		mClassName = getIntent().getStringExtra(BIND_FROM_TAG);
	}
	
	private void initDialog() {
	       mProgressDialog = new LoadingDialog(this, false);
	       mProgressDialog.setup();
	       // Cancelling the loading dialog closes the whole activity.
	       mProgressDialog.setCancelListener(new CancelListener() {

	           @Override
	           public void cancel() {
	               finish();
	           }

	       });
	}
	
	/**
	 * Needs mPageContentLayout from onCreate; adds the bar and then a frame holding the WebView
	 * with the progress bar on top of it.
	 */
	final void initView(String url){

		mWebView = new JSWebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		int colorId = getResources().getColor(R.color.background_color_oct);
		mWebView.setBackgroundColor(colorId);
		mWebViewBar = new WebViewBarImplBlock(this, mWebView,mClassName);
		registerSkinView(mWebViewBar);
		
		mProgressBar = new ProgressBarImplBlock(this, mWebView);
		
		TrackManager.getInstance();
		// The JavaScript interface is attached only when TrackManager.enabled is true.
		if(TrackManager.enabled){		
			new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
		}
		
		FrameLayout webLayout = new FrameLayout(this);
		webLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		
		webLayout.addView(mWebView);
		webLayout.addView(mProgressBar.getProgressBar());
		
		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(webLayout);
				
		// startTimeoutTimer does nothing while a timer exists, so a later onPageStarted does not
		// restart the 45 seconds.
		startTimeoutTimer();
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(mWebViewClient);
	}
	
	/**
	 * Needs mProgressDialog from initDialog; the reply is handled in mHandler as message 29.
	 */
	final void sendRequest(){
		mIsCancel = false;
		mProgressDialog.show();
		Bundle modifyBundle = new Bundle();
		if(mPaymentLinkType!=-1){
			// mSelf is this instance by now, because onCreate sets it before calling sendRequest.
			DescriptionsPresenter descPresenter = new DescriptionsPresenter(mSelf, mHandler);
			ArrayList<String> keys = new ArrayList<String>();	
			keys.add("pub_rechargeable_bc_id");		
			modifyBundle.putStringArrayList("keys", keys);
			descPresenter.sendWithArgs(modifyBundle);
		}else{
			dismissDialog();
			BSRechargeView.this.finish();
		}
		
	}
	
	public WebViewBarImplBlock getBar(){
		return mWebViewBar;
	}	
	public String getmReturnBackActivity() {
		return mReturnBackActivity;
	}
	public int getmStyle() {
		return mStyle;
	}

	/**
	 * Runs on the Timer thread and only posts to mTimeoutHandler before cancelling its own timer.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			mTimeoutHandler.sendEmptyMessage(0);
			stopTimeoutTimer();
		}
	}
	
	/**
	 * Starts a timer only when none is pending, so at most one timeout is outstanding.
	 */
	final void startTimeoutTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * Synchronized because it is called from both the Timer thread and the main thread; setting
	 * mTimer to null lets startTimeoutTimer schedule again.
	 */
	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// An older instance still alive is cancelled and finished, so only this one keeps mSelf.
		if(mSelf != null && mSelf != this) {
			mSelf.setResult(RESULT_CANCEL);
			mSelf.finish();
			mSelf = null;
		}
		mSelf = this;
		// Without a network connection the activity closes with RESULT_CANCEL before building any
		// view.
		if(!NetworkManager.getInstance(this).isConnected()){
			this.setResult(RESULT_CANCEL);
			this.finish();
			return;
		}
		
		status = 1;
		initDialog();
		
		FrameLayout mPageLayout = new FrameLayout(this);
		
		mPageContentLayout = new LinearLayout(this);
		mPageContentLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);
		MaskingImageView maskingLayout = new MaskingImageView(this);
		
		mPageLayout.addView(mPageContentLayout);
		// The masking view sits above the content in the same frame.
		mPageLayout.addView(maskingLayout);

		setContentView(mPageLayout);
		
		getIntentData();
		// Direct loading needs a non-empty LOADING_URL_TAG; otherwise a toast is shown and the
		// activity closes.
		if(mDirectLoading){
			if(getIntent().getStringExtra("LOADING_URL_TAG") != null	&& (!getIntent().getStringExtra("LOADING_URL_TAG").equalsIgnoreCase(""))){
				initView(getIntent().getStringExtra("LOADING_URL_TAG"));
			}else{
				Toast.makeText(BSRechargeView.this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
				this.finish();
			}
		}else{
			sendRequest();
		}
		
		registerSkinView(mProgressDialog);
		registerSkinView(mWebView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer here keeps a late timeout from reaching the handler after the WebView
		// is destroyed; the handler also skips a null mWebView.
		stopTimeoutTimer();
		if (null != mWebView) {
			mWebView.destroy();
			mWebView = null;
		}
		if (mSelf == this) {
			mSelf = null;
		}
		status = 0;
	}
	
	WebViewClient mWebViewClient;
	
	boolean				mIsCancel;
	
	private boolean mIsKeyDown = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean processed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back key-down is consumed and only recorded, so the activity closes on the matching
            // key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mIsKeyDown = true;
                }
            }
            processed = true;
            break;

        default:
            processed = super.onKeyDown(keyCode, event);
            break;
        }
        return processed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
       boolean processed = false;
       if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
           // A key-up without a recorded key-down, for example from a press that began elsewhere,
           // is consumed without closing.
           if (mIsKeyDown) {
               mIsKeyDown = false;
               if (mPaymentLinkType != -1) {
                   // Back reports RESULT_OK whenever a payment link type was given, whatever page
                   // is showing.
                   this.setResult(RESULT_OK);
               }
               this.finish();
           }
           processed = true;
       } else {
           processed = super.onKeyUp(keyCode, event);
       }
       return processed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Platform notifications for WebView are turned off while paused and back on in onResume.
		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView.enablePlatformNotifications();
	}
	
	public int status() {
		return status;
	}
	
	
}
