/*
 * Activity that shows pictures in a web view. It loads either a URL or HTML built from an
 * image-group description when launched with the local flag. onCreate reads the intent extras,
 * then sets up the web view and a cancellable progress dialog. The web view client shows and hides
 * that dialog as pages load. Only the newest activity stays in the static instance field, and
 * listeners and the client reach it through getInstance. Gestures in the web view call nextPicture
 * and prevPicture, which run page JavaScript. Page callbacks toggle zoom, and while zoomed,
 * flipping is blocked.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.logging.Tracker;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.paper.ImageGroupBlock;
import com.obletec.bplusc.reader.paper.MnPaperCommentBar;
import com.obletec.bplusc.reader.paper.PaperHtmlBuilder2;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.paper.PaperXmlParser;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

public class MnPaperPicture extends CMActivity implements PictureController {

  /**
   * Set in onCreate and cleared in onDestroy only when it still points to this activity.
   */
  static MnPaperPicture instance;
	protected Context context;

	private String url;
	private int densityDpi;
	private boolean fromLocalMeb;
	private String imageGroup;
	String tag = MnPaperPicture.class.getSimpleName();
	private WebSettings webSettings;
	protected FrameLayout container = null;
	private RelativeLayout layout = null;
	private RelativeLayout webLayout;
	public MnPaperPictureWebView webView = null;
	public LoadingDialog dialog = null;
	public LoadingDialog progressView = null;
	private Handler handler = new Handler();
	public boolean visible = true;
	public boolean zoomLocked = false;
	private MnPaperCommentBar commentBar = null;
	private Tracker tracker;
	private boolean zoomed = false;

	private final int firstMode = 1;
	private final int secondMode = 2;

	public static MnPaperPicture getInstance() {
		return instance;
	}

	
	/**
	 * For a non-local launch, an empty, null or literal "null" URL, or no network, shows a toast
	 * and calls finish. The rest of onCreate still runs after finish.
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();
		url = intent.getStringExtra("URL");
		fromLocalMeb = intent.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false);
		imageGroup = intent.getStringExtra("IMAGE_GROUP");
		AppLogger.debug(tag, "MnPaperPicture.java url=" + url);
		if (!fromLocalMeb) {
			if (url == null || "".equals(url) || "null".equalsIgnoreCase(url)) {
				Toast.makeText(context, R.string.mn_paper_picture_urlNull,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		if (!fromLocalMeb) {
			if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
				Toast.makeText(context, R.string.network_error_hint,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	/**
	 * Relies on the layout set in onCreate. The JS interface is attached only when tracking is
	 * enabled, and cancelling the progress dialog finishes the activity.
	 */
	private void initViews() {
		layout = (RelativeLayout) this.findViewById(R.id.mn_paper_picture_layout);
		webLayout = (RelativeLayout) layout.findViewById(R.id.readonline_webview_layout);
		webView = (MnPaperPictureWebView) webLayout.findViewById(R.id.pictureWebView);

		if (TrackManager.getInstance().trackEnabled) {
			new CPlusBJsInterface(context, webView, new WebChromeClient());
		}

		setupWebView();
		// Uses the static instance, so onCreate must assign it before calling initViews.
		progressView = new LoadingDialog(instance, false);
		progressView.prepare();
		progressView.setCancelListener(new PictureActivityCloser(this));
	}

	private void setupWebView() {
		webSettings = webView.getSettings();
		WebSettings.ZoomDensity zoomDensity = computeZoomDensity();
		   //设置缓存模式(加载本地缓存)
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.requestFocus();
		webView.requestFocusFromTouch();
		// Gives the web view the controller that its gesture listener and page callbacks act on.
		webView.setControl(this);
		// This later call overrides the earlier cache mode, so LOAD_NO_CACHE is the one in effect.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// webView 屏蔽长按
        webView.setOnLongClickListener(new SuppressLongClickListener(this));

		try {
			// Local mode parses imageGroup into a block, builds HTML from it and loads it with the
			// asset folder as base URL, so relative references resolve to bundled files. A null
			// imageGroup loads nothing.
			if (fromLocalMeb) {
				if (imageGroup != null) {
					PaperUtils.log("MnpaperPicture..." + 325 + ".."
							+ imageGroup);
					ImageGroupBlock block = PaperXmlParser.getInstance()
							.parseImages(imageGroup);
					PaperUtils.log("MnpaperPicture..." + 327 + ".."
							+ block.toString());
					PaperHtmlBuilder2 builder = new PaperHtmlBuilder2(block);
					String html = builder.build();
					PaperUtils.log("MnpaperPicture..." + 330 + ".." + html);
					webView.loadDataWithBaseURL("file:///android_asset/", html,
							"text/html", "utf-8", null);
					webView.requestFocus();
					webView.invalidate();
				}
			} else {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also stores densityDpi. Low density maps to CLOSE, high and extra-high map to FAR, and all
	 * other values, for example 480, map to MEDIUM.
	 */
	private WebSettings.ZoomDensity computeZoomDensity() {
		WebSettings.ZoomDensity des = WebSettings.ZoomDensity.MEDIUM;
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			des = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			des = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_XHIGH:
			des = WebSettings.ZoomDensity.FAR;
			break;
		default:
			des = WebSettings.ZoomDensity.MEDIUM;
			break;
		}
		return des;
	}
	
	/**
	 * The null and showing checks make repeated calls from page callbacks harmless, and after
	 * onDestroy nulls progressView this does nothing.
	 */
	public void hideTipView() {
		if (progressView != null && progressView.isShowing()) {
			progressView.hide();
		}
	}

	public void showTipView() {
		if (progressView != null && !progressView.isShowing()) {
			progressView.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mn_paper_picture);

		// An older screen is finished before this one takes over the static instance.
		if (instance != null && instance != this) {
			instance.finish();
			instance = null;
		}

		ReaderPreferences.load(this);
		// context must be set before readIntentExtras and initViews, which use it for toasts,
		// network checks and resources.
		context = this;
		instance = this;
		tracker = new Tracker(context);
		readIntentExtras();

		initViews();
	}

	public void nextPicture() {
	  // Calls the page's nextPicture function with the token id as its string argument.
	  webView.loadUrl("javascript:nextPicture('"+ErrorMessages.getTokenId()+"')");
	}

	public void prevPicture() {
	  webView.loadUrl("javascript:prevPicture('"+ErrorMessages.getTokenId()+"')");
	}

	/**
	 * Setting zoomed blocks fling flipping in the gesture listener. Between Eclair MR1 and
	 * Honeycomb the zoom buttons are hidden by reflection, and from Honeycomb on through
	 * setDisplayZoomControls, each except on the listed models.
	 */
	public void enableZoom() {
		zoomed = true;
		AppLogger.debug(tag, "zoom()");
		webSettings.setSupportZoom(true);

		webSettings.setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& !Build.MODEL.equals("MT870")
				&& !Build.MODEL.equals("MT917")
		) {
			webView.hideZoomControls(webView);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !Build.MODEL.equals("Lenovo A630t")) {
			webSettings.setDisplayZoomControls(false);
		}
	}

	public void disableZoom() {
		zoomed = false;
		AppLogger.debug(tag, "zoom()");
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
	}

	  
	/**
	 * These callbacks and listeners keep a reference to this activity. shareUrl and sharePicUrl
	 * are read by the share action, and paperUrl by the read action.
	 */
	LoginCallback2 shareAction = new OpenReaderWithShareAction(this);
  String sharePicUrl;
  String shareUrl;
  protected View.OnClickListener loginClick = new LoginClickListener(this);
  protected View.OnClickListener registerClick = new RegisterClickListener(this);
  LoginCallback2 readAction = new OpenReaderAction(this);

  String paperUrl;
	
	public boolean isZoomed() {
		AppLogger.debug(tag, "MnPaperPicture.java isZoom() isZoom = "
				+ zoomed);
		return zoomed;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setVisibility(View.GONE);
		}
		this.setVisible(false);
	}

	/**
	 * Removes session cookies, clears the HTTP cache and destroys the web view. The dialog is
	 * hidden before its field is nulled, and instance is cleared only if a newer screen has not
	 * replaced it.
	 */
	@Override
	public void onDestroy() {
		try {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			if (null != webView) {
				JSWebView.clearHTTPCache();
				webView.setVisibility(View.GONE);
				webView.clearHistory();
				webSettings.setBuiltInZoomControls(false);
				this.setVisible(false);
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		hideTipView();
		dialog = null;
		progressView = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which turns the notifications back on.
		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView.enablePlatformNotifications();

	}
}
