/*
 * Shows a web page taken from the intent's "URL" extra inside a ResultDialog2 popup. onCreate
 * reads the URL, registers the refresh receiver and builds the popup with a header view over a
 * ResultWebView. onResume then calls loadPage, which arms a 45-second Timer and shows a loading
 * indicator. ResultDialogWebClient reads and writes the package-visible flags (needsLoad,
 * pageFinished, showingError, lastUrl) and cancels the timer once a page or an error page arrives.
 * onDestroy stops the timer, unregisters the receiver, clears caches and cookies, and destroys the
 * web view.
 */
package com.obletec.bplusc.shakelottery;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.util.Timer;

public class ResultDialog extends CMActivity
{

	JSWebView webView;
	private ProgressBarImplBlock progressBar;
	private String url;
	private final int timeoutMillis = 45000;
	private Timer timer;
	private ResultDialogTimerTask timeoutTask;
	/**
	 * Starts true so the first onResume loads the page; loadPage clears it and the error callbacks
	 * set it again to force a reload.
	 */
	boolean needsLoad = true;
	/**
	 * When set, the next onResume reloads with cookies, session storage and cache cleared; it
	 * takes precedence over needsLoad.
	 */
	boolean clearOnResume = false;
	boolean showingError = false;
	public LoadingDialog progressHelper;
	ResultDialog2 dialog;
	boolean pageFinished = false;
	String lastUrl;
	boolean trackingDisabled = false;
	private int dialogHeight = 0;

	public ResultDialog()
	{
	}

	/**
	 * Cuts the URL at the first "&tokenid=", so "a.jsp?id=1&tokenid=xyz" becomes "a.jsp?id=1"; a
	 * URL without it is returned as is, and null or an empty string gives null.
	 */
	final String stripTokenId(String search)
	{
		if (search != null && !search.equalsIgnoreCase(""))
		{
			int tokenIndex = search.indexOf("&tokenid=");
			return tokenIndex != -1 ? (search = search.substring(0, tokenIndex)) : search;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Does nothing while webView is null. Both flags are reset before loading so the next onResume
	 * does not load the same page again.
	 */
	final void loadPage(String url, boolean clearFirst)
	{
		if (webView != null)
		{
			startTimeout();

			needsLoad = false;
			clearOnResume = false;
			// A clearing load wipes session storage through a page script, drops cookies and
			// bypasses the HTTP cache; a normal load prefers cached copies.
			if (clearFirst)
			{
				webView.loadUrl("javascript:clearSessionStorage()");
			
				webView.clearCookies(this);

				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			else
			{

				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			// A new LoadingDialog is made on every load; offline it is hidden at once so the error
			// page is not covered.
			progressHelper = new LoadingDialog(this, false, false);
			if (NetworkManager.getInstance(this).isNetworkAvailable())
			{
				progressHelper.showProgress();
			}
			else
			{
				progressHelper.hideProgress();
			}
			webView.loadUrl(url);
		}
	}

	private void readUrlFromIntent()
	{

		Intent intent = getIntent();
		if (intent.getStringExtra("URL") != null
				&& intent.getStringExtra("URL").length() > 0)
			url = intent.getStringExtra("URL");
		else
		{
			finish();
			return;
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled to let startTimeout
	 * build a fresh one.
	 */
	final synchronized void cancelTimeout()
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
	}

	/**
	 * Arms only when no timer exists, so a second call while one is pending keeps the original
	 * 45-second deadline.
	 */
	final void startTimeout()
	{
		if (this.timer == null)
		{
			this.timer = new Timer();
			this.timeoutTask = new ResultDialogTimerTask(this);
			timer.schedule(timeoutTask, (long) timeoutMillis);
		}
	}

	public void showDialog()
	{

		// Builds the popup only when none exists or it is hidden; otherwise the existing popup is
		// kept.
		if (dialog == null || !dialog.isShowing())
		{
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(20, 30, 20, 0);
			linearLayout.setGravity(Gravity.TOP);

			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.result_dialog, null);
			ImageView bg = (ImageView) view.findViewById(R.id.title);
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			// On screens of at least 1080x1776 the header image is sized from the width: at 1080
			// px wide it becomes 540 x 216.
			if (metrics.heightPixels >= 1776 && metrics.widthPixels >= 1080)
			{
				ViewGroup.LayoutParams lParams = bg.getLayoutParams();
				lParams.height = metrics.widthPixels / 5;
				lParams.width = metrics.widthPixels / 2;
				bg.setLayoutParams(lParams);
			}
			// Popup height by screen size: 320x480 gives 0.72*480 = 345 px with tighter padding;
			// 480x854 gives 0.6*854 = 512 px; larger screens such as 1080x1920 get half the
			// height, 960 px.
			if (metrics.heightPixels <= 480 && metrics.widthPixels <= 320)
			{
				dialogHeight = (int) (0.72 * metrics.heightPixels);
				bg.setPadding(60, 0, 60, 0);
				linearLayout.setPadding(20, 10, 20, 0);
			}
			else if (metrics.heightPixels <= 854 && metrics.widthPixels >= 480)
			{
				dialogHeight = (int) (0.6 * metrics.heightPixels);
			}
			else
			{
				dialogHeight = (int) (0.5 * metrics.heightPixels);
			}
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight));

			dialog = new ResultDialog2(this, 0, 0);

			RelativeLayout close_layout = (RelativeLayout) view
					.findViewById(R.id.close_layout);
			MaskingButton dialog_line = (MaskingButton) view
					.findViewById(R.id.dialog_line);
			Drawable dialog_line_drawable = ThemeResources
					.getDrawable(R.drawable.shake_result_dialog_close_btn);
			dialog_line.setBackgroundDrawable(dialog_line_drawable);
			close_layout.setOnClickListener(closeListener);

			webView = new ResultWebView(this, this);
			updateUIResource();

			TrackManager.refresh();
			progressBar = new ProgressBarImplBlock(this, webView);
			// 增加H5页面统计方法，轨迹统计
			if (TrackManager.trackEnabled)
			{
				new CPlusBJsInterface(this, webView,
						progressBar.mWebChromeClient);
			}

			getApplicationContext().getResources().getDisplayMetrics();

			ViewGroup.LayoutParams cp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			webView.setLayoutParams(cp);
			webView.setPadding(0, 0, 0, 0);
			webView.setBackgroundColor(0);
			webView.setWebViewClient(webViewClient);
			linearLayout.addView(view);
			linearLayout.addView(webView);
			registerSkinView(dialog);
			dialog.addContent(linearLayout);

			// Not cancelable, so it closes only through the close button listener or the back
			// handling below.
			dialog.setCancelable(false);
		}
	}

	public void reloadClearingCache()
	{
		loadPage(url, true);
	}

	protected View.OnClickListener closeListener = new CloseClickListener(this);

	/**
	 * Offline, or before the page has finished loading, back closes the activity. Otherwise it
	 * runs c2b_pressGoBack.js so the page handles back itself.
	 */
	@Override
	protected void onBackButtonClick()
	{
		if (!NetworkManager.getInstance(this).isNetworkAvailable())
		{
			finish();
			return;
		}

		if (!this.pageFinished)
		{
			finish();
			return;
		}
		String js = webView.getJavaScript("c2b_pressGoBack.js");
		webView.loadUrl("javascript:" + js);
	}

	WebViewClient webViewClient = new ResultDialogWebClient(this);

	Handler handler = new ResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readUrlFromIntent();
		// Unregistered in onDestroy; each action must match the broadcast text exactly, and only
		// senders holding the app's own signature permission reach it.
		IntentFilter filter = new IntentFilter(
				"WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
		filter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client");
		filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
		filter.addAction("VOICESEARCH");
		registerReceiver(refreshReceiver, filter, "com.beldetix.client.permission.BROADCAST", null);
		showDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The timeout task is stopped first, before the web view it would act on is destroyed and
		// nulled.
		cancelTimeout();
		unregisterReceiver(refreshReceiver);

		JSWebView.clearHTTPCache();
		webView.clearCache(true);
		
		webView.clearCookies(this);
		webView.destroy();
		webView = null;
		dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key event is reported as consumed except a back press while the loading indicator
		// is visible.
		boolean consumed = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
	
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (progressHelper.isProgressShowing())
				{
				
					consumed = false;
				}
			}
		}
		 else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
		}

		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean consumed = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
		
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (progressHelper.isProgressShowing())
				{
				
					consumed = false;
				}
			}
		}

		return consumed;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	
	}

	@Override
	protected void onResume()
	{
		// Reapplies theme resources, since the skin may have changed while paused.
		super.onResume();
		updateUIResource();
		if (this.clearOnResume)
		{
			loadPage(url, true);
		}
		else if (this.needsLoad)
		{
			loadPage(url, false);
		}
	}

	private BroadcastReceiver refreshReceiver = new ResultDialogReceiver(this);;
}
