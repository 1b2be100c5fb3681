/*
 * Bridges a hosted web page and the native app: page commands reach onCallBack as an Actions value
 * with a raw HashMap of string parameters, and each one is dispatched to a handler. The handlers
 * show dialogs, toasts or popups, start activities, queue downloads, update the bookshelf, run
 * login flows or prepare a share. Outgoing loads pass through loadUrl, which adds tokenid and cm
 * query values and the extra header map unless the host is an ExternalWebPage or BSView. Commands
 * share state through fields: addToBookShelf fills the mContent fields that updateBookShelfData
 * reads later, and shareContent fills the mShare fields that processGetResourcesResult reads once
 * checkImage resolves a cover. Delayed work comes back through Handler objects built with this
 * view, and the hosting Context is cast to Activity throughout, so the view must live in an
 * Activity.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LoginResultListener;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.FascicleList;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookSource;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.MnPaperRichReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.recentlyread.NoteBookActivity;
import com.obletec.bplusc.reader.recentlyread.PaymentUnbinder;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.CustomDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.voice.ReaderNavigator;
import com.obletec.bplusc.shakelottery.ResultDialog;
import com.obletec.bplusc.shakelottery.ShakelotteryActivity;
import com.beldetix.client.R;
import com.beldetix.client.wxapi.ShareType;
import com.beldetix.client.wxapi.WXEntryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class JSWebView extends BPlusCWebView implements MainScreenCallback {

	private static final String TAG = "JSWebView";
	/**
	 * Query key that updatePersonalPageUrl inserts or rewrites with the current login type; the
	 * trailing '=' is part of the key, so the indexOf and substring calls match the key and its
	 * separator together.
	 */
	private static final String LOGIN_TYPE_NAME = "ftl_loginType=";
	/**
	 * getTitleInUrl looks for this marker and takes the text after it, up to the next '&' or the
	 * end of the URL, as the encoded page title.
	 */
	public static final String TITLE_TAG = "ftl_title=";
	public static final String START_SIMPLE_PAGE_TAG = "ftl_isTab=1";
	/**
	 * Request code for the contact picker on API level 4; startContact chooses between this code
	 * and REQUEST_CODE_SDK_OTHER by SDK level.
	 */
	public static final int REQUEST_CODE_SDK_FOUR = 1; // SDK1.6 选择联系人返回
	/**
	 * Used for the contact picker on every other API level, and also by startExPage when the host
	 * is a CommonWebPage, so both results arrive in that host under the same code.
	 */
	public static final int REQUEST_CODE_SDK_OTHER = 2; // 其他SDK选择联系人返回

	/**
	 * Current skin mode, read from ReaderPreferences in initData and again in updateUIResource,
	 * and sent as the Current-Mode header.
	 */
	private String mSkinMode; // 模式
	/**
	 * Header name under which mSkinMode is stored in mExtraHeaderMap.
	 */
	private final String EXTRA_HEADER_KEY = "Current-Mode";
	/**
	 * Used as a header name; its value is ErrorMessages.getClientVersion().
	 */
	private final String CLIENT_VERSION = "client_version";
	/**
	 * Headers passed to every loadUrl that uses the headers overload. initData fills it,
	 * updateUIResource refreshes the mode entry, and setHeader adds or replaces entries.
	 */
	private Map mExtraHeaderMap = new HashMap();// 对应上面的key
	/**
	 * The content fields below are captured from page parameters by addToBookShelf and read by
	 * isDownloadBook and updateBookShelfData; checkImage also overwrites mBigLogo with a local
	 * cover path.
	 */
	private String mContentType;
	private String mContentID;
	private String mContentName;
	private String mBigLogo;
	private String mChapterID;
	private String mChapterName;
	public static boolean isRefresh = false;
	/**
	 * Static guard for the voice search page: onCallBack sets it before starting the page and
	 * ignores further requests while it is true. Nothing in this class sets it back to false.
	 */
	public static boolean voiceSearchOpen = false;
	public boolean mReloadedOnLogin = false;
	/**
	 * Set to true by authenticate when it falls back to automatic login.
	 */
	public boolean sessionOut = false;
	/**
	 * Time in ms of the last accepted startChapterList request; 0 means none has been accepted
	 * yet.
	 */
	public long mLastClickTime;
	/** 处理分享跳转链接 **/
	private String mShareTitle;
	/**
	 * The share fields are filled by shareContent. processGetResourcesResult puts title, URL,
	 * description and type into the share intent, but sends mBigLogo rather than mShareBigLogo as
	 * the image.
	 */
	private String mShareURL;
	String mShareBigLogo;
	private String mShareDescription;
	private String mShareType;
	private ShareDialog mShareDialog;
	
	/**
	 * Optional listener for page events; chapterProductInfoClicked and continueTasksAfterCharge
	 * check it for null before use.
	 */
	private JsObserver mJsObserver;
	/**
	 * Popup created by notifyPopup; while it is showing, dispatchTouchEvent uses the next touch to
	 * dismiss it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Database helper used by getDownloadDataFromDB for the newspaper download lookup.
	 */
	private DatabaseHelper mDownloadDao;
	/**
	 * Static, so every instance shares it: holds the params of a video request made while the
	 * video plugin is missing, at the moment the plugin download dialog is shown.
	 */
	public static HashMap playViedoparams = null;
	/**
	 * Paired with playViedoparams: startNewsVideoPlayer stores true and startVideoPlayer stores
	 * false.
	 */
	private static boolean isLocal = false;
	/**
	 * Login callback handed to LoginHelper.login by startRecommendApp.
	 */
	private LoginCallback2 mRecommendAgent = new RecommendBookOnLogin(this);

	/**
	 * Receives Actions ordinals as message codes, so goBack and viewRefresh run through the
	 * message queue instead of inside the page callback.
	 */
	Handler mWebOperationHandler = new WebOperationHandler(this);

	/**
	 * Login listener that startShakepage passes to loginWithCallback when the session is not
	 * valid.
	 */
	private LoginResultListener logincallback = new ShakeLoginListener(this);

	/**
	 * Kept in a field as well as returned by initShakeIntent; startShakepage starts it directly
	 * only when the session is already valid.
	 */
	Intent shakeIntent;

	/**
	 * Handler that authenticate passes to autoLogin to receive the automatic login outcome.
	 */
	private Handler mWebAutoLoginSuccessHandler = new LoginSuccessHandler(this);

	// goBack 超时时间(ms)
	public static final int GO_BACK_TIMEOUT = 500;
	/**
	 * Message 0 on this handler is scheduled GO_BACK_TIMEOUT ms after loadUrl injects the go-back
	 * script; goBack(params) removes it when the page answers first.
	 */
	private Handler mGoBackTimeoutHandler = new GoBackHandler(this);

	LoginCallback2 mAddtoBookshelfAgent = new RefreshBookShelfOnLogin(this);
	/**
	 * Login callback run by shareContent when the network is connected.
	 */
	private LoginCallback2 mShareBookAgent = new CheckShareImageOnLogin(this);
	/**
	 * Result handler handed to DownloadContentPresenter by checkImage, so a downloaded cover
	 * reports back asynchronously.
	 */
	private Handler mResultHandler = new JsResultHandler(this);

	private String mUpdateCount;// 新闻更新条数

	/**
	 * 50 × 1024 × 1024 = 52428800 bytes; clearHTTPCache empties the cache once its total size
	 * reaches this value.
	 */
	private static final int MAX_CACHE_SIZE = 52428800;
	/**
	 * Set by authenticate from successAction, or to "" when that is missing or empty; exposed
	 * through getSuccessUrl.
	 */
	String mSuccessUrl;
	/**
	 * Dialog built by addToBookShelf, kept in a field so it stays reachable after that method
	 * returns.
	 */
	ReaderDialog mAddtoBookshelfalertDialog;
	/**
	 * Host context; most code casts it to Activity, and several checks compare it against specific
	 * activity classes to decide how to navigate or close.
	 */
	Context mContext;
	private IntentFilter mIntentFilter;

	/**
	 * Loads reader preferences first because initData reads the skin mode from them, then builds
	 * the headers and applies the web settings.
	 */
	public JSWebView(Context context) {
		super(context);
		mContext = context;
		// 加载reader_preferences
		ReaderPreferences.load(mContext);
		// Download database helper used for the newspaper lookup.
		mDownloadDao = new DatabaseHelper(mContext);
		initData();
		initView();
	}

	/** A web view whose page events go to the observer. */
	public JSWebView(Context context, JsObserver observer) {
		// Runs the full one-argument setup first, then attaches the observer.
		this(context);
		mJsObserver = observer;
	}

	/**
	 * Same setup as the one-argument constructor except that ReaderPreferences.load is not called
	 * here.
	 */
	public JSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mDownloadDao = new DatabaseHelper(mContext);
		initData();
		initView();

	}

	/**
	 * Copies the content fields from the page parameters into the shared fields, then either shows
	 * an add-to-shelf dialog with confirm, cancel and close actions or, when the content is
	 * downloaded or already on the shelf, an already-exists toast. The captured fields stay set
	 * afterwards for updateBookShelfData.
	 */
	private void addToBookShelf(HashMap params) {
		AppLogger.debug(TAG, "JSWebView: addToBookShelf, ");
		mContentType = (String) params.get("contentType");
		mContentID = (String) params.get("contentID");
		mContentName = (String) params.get("contentName");
		mBigLogo = (String) params.get("bigLogo");
		mChapterID = (String) params.get("chapterID");
		mChapterName = (String) params.get("chapterName");

		AppLogger.debug(TAG, "JSWebView: mContentType:" + mContentType + ", mContentID: " + mContentID + ", chapterid: "
				+ mChapterID + ", mContentName: " + mContentName + ", mChapterName: " + mChapterName + ", mBigLogo: "
				+ mBigLogo);
		// Both checks use the mContentID assigned just above, so the field assignments must come
		// before this test.
		if (!isDownloadBook() && !ShelfBookmarkDb.getInstance(mContext).isOnShelf(mContentID)) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.book_reader_exit_dialog, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(ThemeResources.getColor(R.color.white));
			title.setText(R.string.book_reader_exit_remind);

			MaskingButton closeButton = (MaskingButton) view.findViewById(R.id.close);
			closeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setOnClickListener(new CloseBookshelfAlertListener(this));
			mAddtoBookshelfalertDialog = new ReaderDialog(mContext, 0, 2);
			mAddtoBookshelfalertDialog.setCustomView(view);
			mAddtoBookshelfalertDialog.setPositiveButton(R.string.abstract_addshelfbookmark_confirm,
					new ConfirmAddToBookshelfListener(this));
			mAddtoBookshelfalertDialog.setNegativeButton(R.string.abstract_addshelfbookmark_cancel,
					new CancelBookshelfAlertListener(this));
			mAddtoBookshelfalertDialog.setCancelable(true);
			mAddtoBookshelfalertDialog.setCanceledOnTouchOutside(true);
			mAddtoBookshelfalertDialog.show();
		} else {
			// 已下载或已经在书架,无需添加
			AppLogger.debug(TAG, "JSWebView: has added to bookshelf, do nothing ");
			Toast.makeText(mContext, mContext.getString(R.string.abstract_addshelfbookmark_has_exist),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * authenticate指令，触发登录
	 */
	private void authenticate(HashMap params) {
		// mSuccessUrl is never null after this block: a missing or empty successAction stores an
		// empty string.
		if (params.get("successAction") != null && ((String) params.get("successAction")).length() > 0) {
			mSuccessUrl = (String) params.get("successAction");
		} else {
			mSuccessUrl = "";
		}

		if (params.get("background") != null && ((String) params.get("background")).length() > 0 && ((String) params.get("background")).equalsIgnoreCase("true")) {
		}

		boolean isSessionVaild = false;
		LoginModel loginModel = LoginModel.getInstance(mContext);

		// Only login type 4 counts as a valid session in this method; any other value takes the
		// automatic login branch.
		if (loginModel.getLoginType() == 4) {
			isSessionVaild = true;
		} else {
			isSessionVaild = false;
		}

		// With a valid session an explicit login screen opens with an OpenSuccessUrlOnLogin
		// callback; otherwise sessionOut is set and automatic login reports to
		// mWebAutoLoginSuccessHandler.
		if (isSessionVaild) {
			LoginHelper.login(mContext, LoginHelper.createLoginIntent(), new OpenSuccessUrlOnLogin(this));
		} else {
			sessionOut = true;
			LoginModel.getInstance(mContext).autoLogin(mContext, true, mWebAutoLoginSuccessHandler);
		}
	}

	/**
	 * Forwards the page's btn_id to the observer only when the host is a ChapterProductRichInfo or
	 * FascicleList and an observer is set; a null params map forwards a null id.
	 */
	private void chapterProductInfoClicked(HashMap params) {
		String btn_id = null;
		if ((mContext instanceof ChapterProductRichInfo || mContext instanceof FascicleList) && mJsObserver != null) {
			if (params != null) {
				btn_id = (String) params.get("btn_id");
			}

			mJsObserver.onBtnClicked(btn_id);
		}
	}

	final void checkImage(String imageUrl) {

		Bundle data;
		AbsPresenter presenter = null;
		AppLogger.debug(TAG, "cover path: " + imageUrl);
		// Cleared first so that any path that does not resolve a file leaves no stale cover from
		// an earlier share.
		mBigLogo = null;

		if (null != imageUrl && imageUrl.startsWith("http://")) {
			String fileName;
			data = new Bundle();

			fileName = StorageUtils.getImageFileName(imageUrl);
			if (null != fileName) {
				mBigLogo = StorageUtils.getImagesDir() + fileName;
				// Reports success without a file when offline, so the share still goes ahead; the
				// intent then names a file that may not exist.
				if (FileUtils.fileExists(mBigLogo)
						|| !NetworkManager.getInstance(mContext).isNetworkConnected()) {
					processGetResourcesResult("0", 0, null);
				} else {
					AppLogger.debug(TAG, "to download book cover");
					// The download runs through the presenter, and its result arrives on
					// mResultHandler.
					presenter = new DownloadContentPresenter(mContext, mResultHandler,
							DownloadAction.DOWNLOAD_IMAGE_HTTP);
					data.putString("url", imageUrl);
					presenter.sendWithArgs(data);
				}
			}
		} else {
			processGetResourcesResult("0", 0, null);
		}
	}

	/**
	 * Static cache trim: measures the web cache directory recursively and, once the size reaches
	 * MAX_CACHE_SIZE, deletes files under it but keeps those with CSS or JS extensions. Example:
	 * 60 MB is cleared and 40 MB is left alone.
	 */
	public static void clearHTTPCache() {
		long httpCacheSize = 0;
		File httpCacheDir = CacheManager.getCacheFileBaseDir();

		if (httpCacheDir == null) {
			return;
		}
		if (httpCacheDir != null && httpCacheDir.exists() && httpCacheDir.isDirectory()) {
			httpCacheSize = dirSize(httpCacheDir);
		}

		// The comparison uses >=, so a cache of exactly 52428800 bytes is also cleared.
		if (httpCacheSize >= MAX_CACHE_SIZE) {
			// clear cache when cache size >= 50M
			AppLogger.info(TAG, "JSWebView.clearHTTPCache(), cache size > 50M, clearing...");
			deleteFile(httpCacheDir);
		}
	}

	/**
	 * Finishes the host unless it is a SuperAbstractActivity, which stays open.
	 */
	private void closePage() {
		if (!((Activity) mContext instanceof SuperAbstractActivity)) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * Closes a recharge flow by setting result code 2 on the host and finishing it.
	 * RechargeWebPage, BSView and BSRechargeView always close; CommonWebPage closes only when fsrc
	 * is "0" or "2". A missing map or fsrc, or any other host, logs an error and leaves the page
	 * open.
	 */
	private void closeRechargePage(HashMap params) {
		if (null == params || null == params.get("fsrc")) {
			AppLogger.error("B2C_JS", "JSWebView.closeRechargePage() called, param error");
			return;
		}

		String fsrc = null;
		if (null != params) {
			fsrc = (String) params.get("fsrc");
		}

		if (mContext instanceof RechargeWebPage) {
			((RechargeWebPage) mContext).setResult(2);
			((RechargeWebPage) mContext).finish();
		} else if (mContext instanceof BSView) {
			((BSView) mContext).setResult(2);
			((BSView) mContext).finish();
		} else if (mContext instanceof BSRechargeView) {
			((BSRechargeView) mContext).setResult(2);
			((BSRechargeView) mContext).finish();
		} else if (mContext instanceof CommonWebPage) {
			if ("0".equals(fsrc) || "2".equals(fsrc)) { // 这两种情况下充值页面需要关闭

				((CommonWebPage) mContext).setResult(2);
				((CommonWebPage) mContext).finish();
			}
		} else {
			AppLogger.error("B2C_JS", "JSWebView.closeRechargePage() error , invalid start recharge web page entry");
			return;
		}
	}

	/**
	 * Finishes the host only when it is a ResultDialog; otherwise nothing happens.
	 */
	private void closeShakeResultDialog() {
		if (((Activity) mContext instanceof ResultDialog)) {
			((Activity) mContext).finish();
		}
	}

	private void continueTasksAfterCharge() {
		if (mJsObserver != null) {
			mJsObserver.contibueTasksAfterCharge();
		}
	}

	/**
	 * Recurses into subdirectories but never removes directories themselves; a file is deleted
	 * only when getFileExtension returns neither "CSS" nor "JS", compared case-sensitively.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		for (File subFile : files) {
			if (subFile.isDirectory()) {
				deleteFile(subFile); // recursive
			} else {
				String fileExt = ErrorMessages.getFileExtension(subFile.getPath());
				if (!"CSS".equals(fileExt) && !"JS".equals(fileExt)) {
					subFile.delete();
				}
			}
		}
	}

	/**
	 * Sums file lengths in bytes over the whole tree by recursion; directory entries add nothing
	 * themselves.
	 */
	private static long dirSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size = size + dirSize(files[i]);
			} else {
				size = size + files[i].length();
			}
		}
		return size;
	}

	/**
	 * Handles a newspaper download request. An existing record either offers to read it (finished)
	 * or opens the download manager (in progress). Without a record, the download starts at once
	 * on Wi-Fi, when no network is connected, or when the user chose not to be prompted; otherwise
	 * networkNotice asks first.
	 */
	private void downloadNewspaper(HashMap params, Bundle data) {
		DownloadData dData = getDownloadDataFromDB((String) params.get("contentID"));
		if (dData != null) {
			// Compared by ordinal, so the stored state must use the DownloadState declaration
			// order.
			if (dData.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
				// 重复提示
				repeatNotice(dData);
			} else {
				// 跳转至下载管理
				Intent intent = new Intent(mContext, DMActivity.class);
				mContext.startActivity(intent);
			}
		} else {
			NetworkType networkType = NetworkManager.getInstance(mContext).getNetworkType();
			// A disconnected device also starts at once; only a connected non-Wi-Fi network can
			// lead to the prompt.
			if (networkType == NetworkType.WIFI || !NetworkManager.getInstance(mContext).isNetworkConnected()) {
				// 开始下载
				DownloadContentController.getInstance(mContext).startDownload(data);
			} else {
				if (ReaderPreferences.isNewspaperDownloadNetworkNotPrompt()) {
					// 开始下载
					DownloadContentController.getInstance(mContext).startDownload(data);
				} else {
					// 是否继续下载对话框
					networkNotice(data);
				}
			}
		}
	}

	/**
	 * Reads the list as alternating name, number pairs: each odd index i makes one object from
	 * contacts[i-1] and contacts[i]. Example: [A, 1, B, 2, C] gives two objects, and the unpaired
	 * trailing C is dropped. Returns "" if building the JSON throws.
	 */
	private String generateContact(ArrayList<String> contacts) {
		String jsString = "";
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < contacts.size(); i++) {
				if (i % 2 != 0) {
					JSONObject content = new JSONObject();
					content.put("name", contacts.get(i - 1));
					content.put("phoneNumber", contacts.get(i));
					array.put(content);
				}
			}
			AppLogger.info(TAG, "contact" + array.toString());
			jsString = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsString;
	}

	/**
	 * Loads every download row with content type "7" and scans in Java for the first whose
	 * contentId equals id; returns null on an empty result or no match.
	 */
	private DownloadData getDownloadDataFromDB(String id) {
		List<DownloadData> dDataList = mDownloadDao.query("download.content_type = ?", new String[] { "7" }, null,
				false);
		if (dDataList == null || dDataList.size() == 0) {
			return null;
		}
		DownloadData dData;
		for (int i = 0; i < dDataList.size(); i++) {
			dData = dDataList.get(i);
			if (dData.contentId.equals(id)) {
				return dData;
			}
		}
		return null;
	}

	/**
	 * Returns the URL-decoded value after TITLE_TAG. Example: "a?ftl_title=My%20Book&x=1" gives
	 * "My Book". Returns null when the url is null or lacks the tag, and the raw undecoded value
	 * if decoding throws UnsupportedEncodingException.
	 */
	public static String getTitleInUrl(String url) {
		String begin = null;
		String end = null;
		String charset = "UTF-8";
		int beginIndex = -1;
		int endIndex = -1;
		String titleUrl = null;
		if (url != null) {
			beginIndex = url.indexOf(TITLE_TAG);
			if (beginIndex != -1) {
				// The '&' search starts at the tag, so an earlier '&' in the query does not cut
				// the title short.
				endIndex = url.indexOf("&", beginIndex);
				if (endIndex != -1) {
					begin = url.substring(beginIndex + TITLE_TAG.length(), endIndex);
				} else {
					begin = url.substring(beginIndex + TITLE_TAG.length());
				}
				titleUrl = begin;
				try {
					end = URLDecoder.decode(begin, charset);
					titleUrl = end;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return titleUrl;
	}

	/**
	 * The page's reply to the injected go-back script. The pending timeout is cancelled first,
	 * whatever the close flag; only close equal to "true" posts the go-back operation. The map
	 * must not be null.
	 */
	private void goBack(HashMap params) {
		mGoBackTimeoutHandler.removeMessages(0);
		if ("true".equals(params.get("close"))) {
			mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
		}
	}

	/**
	 * Newspaper readers finish outright instead of stepping back; other hosts go back in web
	 * history, or finish when there is none, unless the host is a SuperAbstractActivity.
	 */
	final void goBackHistory() {

		if ((Activity) mContext instanceof MnPaperReader) {
			((MnPaperReader) mContext).finish();
			return;
		}

		if ((Activity) mContext instanceof MnPaperRichReader) {
			((MnPaperRichReader) mContext).finish();
			return;
		}

		if (canGoBack()) {
			goBack();
		} else {
			if (!((Activity) mContext instanceof SuperAbstractActivity)) {
				((Activity) mContext).finish();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// ExternalWebPage and BSView hosts get no extra headers; loadUrl likewise skips header
		// sending and URL decoration for them.
		if ((((Activity) mContext instanceof ExternalWebPage) || ((Activity) mContext instanceof BSView))) {
			return;
		}

		mSkinMode = ReaderPreferences.getSkinMode();
		mExtraHeaderMap.put(EXTRA_HEADER_KEY, mSkinMode);
		mExtraHeaderMap.put(CLIENT_VERSION, ErrorMessages.getClientVersion());
		// Reports "1" from API 14 up, the same threshold at which the video handlers check for the
		// plugin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mExtraHeaderMap.put("isIntegMediaPlug", "1");
		} else {
			mExtraHeaderMap.put("isIntegMediaPlug", "0");
		}
	}

	/**
	 * Copies only the non-empty dURL, rURL, pURL and sURL parameters into an intent for
	 * ShakelotteryActivity, stores it in shakeIntent and returns the same object.
	 */
	private Intent initShakeIntent(HashMap params) {
		shakeIntent = new Intent(mContext, ShakelotteryActivity.class);
		if (params.get("dURL") != null && ((String) params.get("dURL")).length() > 0) {
			shakeIntent.putExtra("dURL", (String) params.get("dURL"));
		}

		if (params.get("rURL") != null && ((String) params.get("rURL")).length() > 0) {
			shakeIntent.putExtra("rURL", (String) params.get("rURL"));
		}

		if (params.get("pURL") != null && ((String) params.get("pURL")).length() > 0) {
			shakeIntent.putExtra("pURL", (String) params.get("pURL"));

		}

		if (params.get("sURL") != null && ((String) params.get("sURL")).length() > 0) {
			shakeIntent.putExtra("sURL", (String) params.get("sURL"));
		}
		return shakeIntent;
	}

	/**
	 * 初始化显示设置
	 */
	private void initView() {
		WebSettings set = getSettings();

		// External and BS hosts keep the default user agent; all other hosts use the one from
		// ErrorMessages.
		if (!((Activity) mContext instanceof ExternalWebPage) && !((Activity) mContext instanceof BSView)) {
			set.setUserAgentString(ErrorMessages.getUserAgent());
		}

		// Cache first, network second; goBack sets this mode again before it steps back.
		set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		set.setSavePassword(false);

		// 获取到焦点
		this.requestFocus();
		// 隐藏水平滚动条
		this.setHorizontalScrollBarEnabled(false);
		this.setScrollbarFadingEnabled(true);
		this.setVerticalScrollBarEnabled(true);

		// Set scrollbar style
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 没有弹性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Over-scroll control exists only from API 9, hence the version check.
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}

		// 长按
		this.setOnLongClickListener(new ConsumeLongClickListener(this));
	}

	/**
	 * True when the download database has a record for mContentID, so addToBookShelf must set that
	 * field before calling this.
	 */
	private boolean isDownloadBook() {
		boolean isDownloaded = false;
		BookSource bookSource = BookSource.ONLINE;

		if (new DatabaseHelper(mContext).findByContentId(mContentID) != null) {
			isDownloaded = true;
			AppLogger.debug(TAG, " is downloaded book");
		}
		return isDownloaded;
	}

	private void jumpCatalog(HashMap params) {
	}

	/**
	 * Dialog asking whether to download over mobile data. Tapping the row toggles the checkbox;
	 * the continue button gets the Bundle, the checkbox and the dialog, and the later button gets
	 * the checkbox and the dialog. saveNotPrompt is the method here that stores the choice.
	 */
	private void networkNotice(Bundle data) {
		CustomDialog dialog = new CustomDialog(mContext, 0, 2);
		dialog.setTitle(mContext.getResources().getString(R.string.download_network_notice));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.newspaper_download_network_not_prompt, null);
		final CheckBox checkboxNewspaperDownloadNotPrompt = (CheckBox) layout
				.findViewById(R.id.newspaper_download_not_prompt);
		final LinearLayout newspaperDownloadNotPromptLayout = (LinearLayout) layout
				.findViewById(R.id.newspaper_download_not_prompt_layout);
		// The whole row toggles the checkbox, not only the box itself.
		newspaperDownloadNotPromptLayout.setOnClickListener(new ToggleCheckBoxListener(this, checkboxNewspaperDownloadNotPrompt));

		dialog.setContentLayout(layout);

		dialog.setPositiveButton(mContext.getResources().getString(R.string.button_download_continue),
				new DownloadConfirmListener(this, data, checkboxNewspaperDownloadNotPrompt, dialog));

		dialog.setNegativeButton(mContext.getResources().getString(R.string.button_download_later), new SaveNotPromptListener(
				this, checkboxNewspaperDownloadNotPrompt, dialog));
		dialog.show();
	}

	/**
	 * One-button message dialog. The message is set only for a non-empty responseInfo, and show()
	 * is called only inside the buttonText branch, so with no buttonText nothing appears.
	 */
	private void notifyAlert(HashMap params) {
		CustomDialog alertDialog = new CustomDialog(mContext, 0, 1);

		if (params.get("responseInfo") != null && ((String) params.get("responseInfo")).length() > 0) {
			alertDialog.setMessage((String) params.get("responseInfo"));
		}

		if (params.get("buttonText") != null && ((String) params.get("buttonText")).length() > 0) {
			alertDialog.setPositiveButton((String) params.get("buttonText"), new DismissDialogListener(this, alertDialog)).show();
		}

		// A closeSelf of "true" (any case) goes back or finishes right away; it does not wait for
		// the dialog to be answered.
		if (params.get("closeSelf") != null && ((String) params.get("closeSelf")).length() > 0) {
			if (((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
				if (canGoBack()) {
					goBack();
				} else {
					if (!((Activity) mContext instanceof SuperAbstractActivity)) {
						((Activity) mContext).finish();
					}
				}
			}
		}

	}

	/**
	 * Two-button dialog titled with responseInfo. Missing or empty button texts are passed as
	 * null; the page must use the key "nagativeText" for the negative label. The confirm listener
	 * receives the whole params map.
	 */
	private void notifyConfirm(HashMap params) {
		CustomDialog confirmDialog = new CustomDialog(mContext, 0, 2);

		if (params.get("responseInfo") != null && ((String) params.get("responseInfo")).length() > 0) {
			confirmDialog.setTitle((String) params.get("responseInfo"));
		}

		confirmDialog.setPositiveButton(
				params.get("positiveText") != null && ((String) params.get("positiveText")).length() > 0 ? (String) params
						.get("positiveText") : null, new ConfirmActionListener(this, confirmDialog, params));

		confirmDialog.setNegativeButton(
				params.get("nagativeText") != null && ((String) params.get("nagativeText")).length() > 0 ? (String) params
						.get("nagativeText") : null, new DismissBuilderListener(this, confirmDialog));
		confirmDialog.show();
	}

	/**
	 * Turns the page's touchstart and touchend gestures into broadcasts that pause and then
	 * restore the main screen's touch interception while the page handles a touch; other values
	 * and a missing gesture do nothing.
	 */
	private void notifyFromPage(HashMap params) {
		String gestureValue = (String) params.get("gesture");

		if (null != gestureValue) {
			if (gestureValue.equalsIgnoreCase("touchstart")) {
				// 将主页面的touch事件拦截去除
				Intent intent = new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.beldetix.client");
				mContext.sendBroadcast(intent);
			} else if (gestureValue.equalsIgnoreCase("touchend")) {
				// 将主页面的touch事件拦截恢复
				Intent intent = new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.beldetix.client");
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Shows responseInfo, or an empty string, in a 300 × 200 non-focusable popup centred on this
	 * view. Each call replaces mPopupWindow, and the next touch dismisses it in
	 * dispatchTouchEvent.
	 */
	private void notifyPopup(HashMap params) {
		String content = "";

		if (params.get("responseInfo") != null && ((String) params.get("responseInfo")).length() > 0) {
			content = (String) params.get("responseInfo");
		}

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取自定义布局文件的视图
		View contentView = inflater.inflate(R.layout.newspaper_popup_layout, null);
		TextView pop_content = (TextView) contentView.findViewById(R.id.pop_content);
		pop_content.setText(content);
		mPopupWindow = new PopupWindow(contentView, 300, 200, false);
		mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
		mPopupWindow.setOutsideTouchable(true);

		if (params.get("closeSelf") != null && ((String) params.get("closeSelf")).length() > 0) {
			if (((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
				if (canGoBack()) {
					goBack();
				} else {
					if (!((Activity) mContext instanceof SuperAbstractActivity)) {
						((Activity) mContext).finish();
					}
				}
			}
		}
	}

	/**
	 * Toasts responseInfo only when it is non-empty, then follows the same closeSelf rule as the
	 * alert and popup commands: go back if possible, or else finish a host that is not a
	 * SuperAbstractActivity.
	 */
	private void notifyResultToast(HashMap params) {
		String message = "";

		if (params.get("responseInfo") != null && ((String) params.get("responseInfo")).length() > 0) {
			message = (String) params.get("responseInfo");
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}

		if (params.get("closeSelf") != null && ((String) params.get("closeSelf")).length() > 0) {
			if (((String) params.get("closeSelf")).equalsIgnoreCase("true")) {
				if (canGoBack()) {
					goBack();
				} else {
					if (!((Activity) mContext instanceof SuperAbstractActivity)) {
						((Activity) mContext).finish();
					}
				}
			}
		}
	}

	/**
	 * 图片下载结果处理
	 */
	private void processGetResourcesResult(String resultCode, int result, ResponseData response) {
		// 封面处理成功时，把分享内容发送到微信页面
		if (StringUtils.parseCode(resultCode) == 0) {
			// checkImage reports code "0" for a cached or downloaded cover, and also when offline
			// or for a non-http URL, so this intent may carry a null or absent BIG_LOGO.
			Intent weixinIntent = new Intent(mContext, WXEntryActivity.class);
			weixinIntent.putExtra(WXEntryActivity.SHARE_TITLE, mShareTitle);
			weixinIntent.putExtra(WXEntryActivity.SHARE_URL, mShareURL);
			weixinIntent.putExtra(WXEntryActivity.BIG_LOGO, mBigLogo);
			weixinIntent.putExtra(WXEntryActivity.SHARE_DESCRIPTION, mShareDescription);

			weixinIntent.putExtra(WXEntryActivity.SHARE_APP, WXEntryActivity.SHARE_APP);
			weixinIntent.putExtra( WXEntryActivity.SHARE_TO_WX, true);
			// Only type "1" selects SHARE_TO_FRIEND; any other value, including null, selects
			// SHARE_TO_CROWD.
			if ("1".equals(mShareType)) {
				weixinIntent.putExtra(WXEntryActivity.SHARE_TYPE, ShareType.SHARE_TO_FRIEND);
			} else {
				weixinIntent.putExtra(WXEntryActivity.SHARE_TYPE, ShareType.SHARE_TO_CROWD);
			}

			mContext.startActivity(weixinIntent);
		} else {
			AppLogger.debug(TAG, "cover download failed");
		}
	}

	/**
	 * Broadcasts the city-change refresh action for receivers outside this view.
	 */
	private void refresh() {
		Intent intent = new Intent("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Shown when the newspaper is already downloaded: the read-now button gets the stored record
	 * to open it, and the other button only closes the dialog.
	 */
	private void repeatNotice(DownloadData data) {
		CustomDialog dialog = new CustomDialog(mContext, 0, 2);
		dialog.setTitle(mContext.getResources().getString(R.string.download_repeat));
		dialog.setPositiveButton(mContext.getResources().getString(R.string.button_read_now), new OpenPaperReaderListener(this,
				data, dialog));
		dialog.setNegativeButton(mContext.getResources().getString(R.string.button_no_thanks), new CloseBuilderListener(this,
				dialog));
		dialog.show();
	}

	/**
	 * 是否不再提示流量下载
	 */
	final void saveNotPrompt(boolean isNewspaperDownloadNetworkNotPrompt) {
		// Stored in ReaderPreferences and read back by downloadNewspaper through
		// isNewspaperDownloadNetworkNotPrompt.
		ReaderPreferences.setNewspaperDownloadNetworkNotPrompt(isNewspaperDownloadNetworkNotPrompt);
		ReaderPreferences.commit();
	}

	/**
	 * Sends content to receiver; if either is missing, nothing is sent. sendCommonSMS reaches this
	 * without the connectivity check that onCallBack applies to the charge acknowledgement.
	 */
	private void sendSMSForChargeAck(HashMap params) {
		String senderNum = (String) params.get("receiver");
		String content = (String) params.get("content");

		if (senderNum != null && content != null) {
			PhoneStateManager.getInstance(mContext).sendSmsWithToast(senderNum, content);
		}
	}

	private void sendUnBindPayRequest() {
		// 解除绑定，广播消息，显示正在请求
		Intent bindIntent = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.beldetix.client");
		// The loading-hint broadcast goes out before unbind() is called.
		bindIntent.putExtra("showLoadingHint", true);
		mContext.sendBroadcast(bindIntent);

		PaymentUnbinder unbinder = new PaymentUnbinder(mContext);
		unbinder.unbind();
	}

	/**
	 * Broadcasts a non-empty URL for the member-zone image update; an empty or missing URL sends
	 * nothing.
	 */
	private void setMemberOnlyCover(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			Intent intent = new Intent("action_memberZoneImage_updatecom.beldetix.client");
			intent.putExtra("URL", URL);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 将从js中传来的新闻条数保存起来
	 * 
	 * @param params
	 */
	private void setPaperUpdateCount(HashMap params) {
		if (params.get("updateCount") != null && ((String) params.get("updateCount")).length() > 0) {
			setUpdateCount((String) params.get("updateCount"));
		}
	}

	/**
	 * Stores a non-empty token globally through ErrorMessages; later loadUrl calls insert it as
	 * tokenid, and changeMode and addContact pass it to the page.
	 */
	private void setToken(HashMap params) {
		if (params.get("token") != null && ((String) params.get("token")).length() > 0) {
			ErrorMessages.setToken((String) params.get("token"));
		}
	}

	/**
	 * Stores the share fields, then, when connected, starts login with mShareBookAgent. Offline it
	 * only shows a network error toast; the fields stay set.
	 */
	private void shareContent(HashMap params) {
		mShareTitle = (String) params.get("title");
		mShareURL = (String) params.get("URL");
		mShareBigLogo = (String) params.get("bigLogo");
		mShareDescription = (String) params.get("description");
		mShareType = (String) params.get("type");

		AppLogger.error(TAG, "JSWebView: mShareTitle:" + mShareTitle + ", mShareURL: " + mShareURL + ", mShareBigLogo: "
				+ mShareBigLogo + ", mShareDescription: " + mShareDescription + ", mShareType: " + mShareType);

		if (NetworkManager.getInstance(mContext).isNetworkConnected()) {
			LoginHelper.login(mContext, mShareBookAgent);
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void startBindPaymentNumber() {
		Intent intent = new Intent(mContext, BindPaymentNumber.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "JSWebViewActivity");
		mContext.startActivity(intent);
	}

	private void startChangePassword() {
		Intent intent = new Intent(mContext, WlanModifyPassword.class);
		mContext.startActivity(intent);
	}

	/**
	 * Debounced: a call within 2000 ms of the last accepted one is ignored. Example: accepted at
	 * t=10000, a call at 11500 is dropped and one at 12000 passes. The time is recorded before the
	 * contentID check, so a request without contentID still starts a new window.
	 */
	private void startChapterList(HashMap params) {

		long curTime = new Date().getTime();
		if (mLastClickTime == 0 || curTime - mLastClickTime >= 2000) {
			mLastClickTime = curTime;

			if (params.get("contentID") != null && ((String) params.get("contentID")).length() > 0) {
				// Finishes any chapter list instance still open before starting a new one.
				if (BookChapterList.getInstance() != null) {
					BookChapterList.getInstance().finish();
				}

				Intent intent = new Intent(mContext, BookChapterList.class);
				if (params.get("contentID") != null && ((String) params.get("contentID")).length() > 0) {
					intent.putExtra("CONTENT_ID_TAG", (String) params.get("contentID"));
				}
				if (params.get("contentType") != null && ((String) params.get("contentType")).length() > 0) {
					intent.putExtra("CONTENT_TYPE_TAG", (String) params.get("contentType"));
				}
				if (params.get("contentName") != null && ((String) params.get("contentName")).length() > 0) {
					intent.putExtra("BOOK_NAME_TAG", (String) params.get("contentName"));
				}
				if (params.get("chargeMode") != null && ((String) params.get("chargeMode")).length() > 0) {
					intent.putExtra("CHARGE_MODE_TAG", (String) params.get("chargeMode"));
				}
				if (params.get("bigLogo") != null && ((String) params.get("bigLogo")).length() > 0) {
					intent.putExtra("BIG_LOGO_TAG", (String) params.get("bigLogo"));
				}

				if (params.get("authorName") != null && ((String) params.get("authorName")).length() > 0) {
					intent.putExtra("authorName", (String) params.get("authorName"));
				}
				if (params.get("speakerName") != null && ((String) params.get("speakerName")).length() > 0) {
					intent.putExtra("speakerName", (String) params.get("speakerName"));
				}
				if (params.get("description") != null && ((String) params.get("description")).length() > 0) {
					intent.putExtra("description", (String) params.get("description"));
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Picks the reader from contentType: 3 MagazineReader, 2 ComicReader, 5 ListeningBookActivity,
	 * anything else or a missing type BookReader. Requires a non-empty contentID; a non-numeric
	 * contentType or offset makes Integer.parseInt throw NumberFormatException.
	 */
	private void startCommonReader(HashMap params) {
		if (params.get("contentID") != null && ((String) params.get("contentID")).length() > 0) {
			String contentID = (String) params.get("contentID");

			Intent intent = new Intent(mContext, BookReader.class);
			if (params.get("contentType") != null && ((String) params.get("contentType")).length() > 0) {
				switch (Integer.parseInt((String) params.get("contentType"))) {
				case 3:
					intent = new Intent(mContext, MagazineReader.class);
					break;
				case 2:
					intent = new Intent(mContext, ComicReader.class);
					break;
				case 5:
					intent = new Intent(mContext, ListeningBookActivity.class);
					break;
				default:
					intent = new Intent(mContext, BookReader.class);
					break;
				}
			}

			intent.putExtra("CONTENT_ID_TAG", contentID);

			if (params.get("chapterID") != null && ((String) params.get("chapterID")).length() > 0) {
				intent.putExtra("CHAPTER_ID_TAG", (String) params.get("chapterID"));
			}

			if (params.get("offset") != null && ((String) params.get("offset")).length() > 0) {
				intent.putExtra("CHAPTER_NUM_TAG", Integer.parseInt((String) params.get("offset")));
			}

			if (params.get("contentName") != null && ((String) params.get("contentName")).length() > 0) {
				intent.putExtra("BOOKNAME_TAG", (String) params.get("contentName"));
			}

			if (params.get("bigLogo") != null && ((String) params.get("bigLogo")).length() > 0) {
				intent.putExtra("BIG_LOGO_TAG", (String) params.get("bigLogo"));
			}

			// Always set on this path, marking a start from the detail page.
			intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
			mContext.startActivity(intent);
		}
	}

	/**
	 * API 4 (DONUT) uses PickContactsNew with REQUEST_CODE_SDK_FOUR; every other level uses
	 * PickContactsNew20 with REQUEST_CODE_SDK_OTHER. The result goes to the host activity;
	 * submitToServer with addContact is the method here that hands such a list to the page.
	 */
	private void startContact(HashMap params) {
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT) {
			Intent intent = new Intent(mContext, PickContactsNew.class);
			((Activity) mContext).startActivityForResult(intent, JSWebView.REQUEST_CODE_SDK_FOUR);
		} else {
			Intent intent = new Intent(mContext, PickContactsNew20.class);
			((Activity) mContext).startActivityForResult(intent, JSWebView.REQUEST_CODE_SDK_OTHER);
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param params
	 *            网页参数
	 * @param downloadType
	 *            下载类型
	 */
	private void startDownloadContent(HashMap params, int downloadType) {
		ArrayList<DownloadData> dataList = new ArrayList<DownloadData>();
		// Always a one-item list, even for the batch fascicle type.
		DownloadData data = DownloadContentController.buildDownloadData(params, downloadType);
		dataList.add(data);

		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", dataList);
		bundle.putInt("DownloadType", downloadType);
		bundle.putString("imageUrl", (String) params.get("bigLogo"));

		// contentType must be a numeric string; parseInt throws on null or text.
		// batchDownloadFascicle sets it to "1" before calling.
		int contentType = Integer.parseInt((String) params.get("contentType"));
		bundle.putString("contentType", (String) params.get("contentType"));

		// Only type 7 goes through the newspaper checks and prompts; every other type starts
		// downloading at once.
		switch (contentType) {
		case 7:
			// 期刊
			downloadNewspaper(params, bundle);
			break;
		// 其他类型直接下载
		default:
			DownloadContentController.getInstance(mContext).startDownload(bundle);
			break;
		}
	}

	/**
	 * Opens a non-empty URL in ExternalWebPage. A CommonWebPage host starts it for result with
	 * REQUEST_CODE_SDK_OTHER; a RechargeWebPage host also adds COME_FROM_OFFLINE.
	 */
	private void startExPage(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			Intent intent = new Intent(mContext, ExternalWebPage.class);
			intent.putExtra("LOADING_URL_TAG", URL);
			if (mContext instanceof CommonWebPage) {
				((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SDK_OTHER);
			} else {
				if (mContext instanceof RechargeWebPage) {
					intent.putExtra("COME_FROM_OFFLINE", true);
				}
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Hands a non-empty URL to whichever activity handles ACTION_VIEW for it, so the download
	 * happens outside this view.
	 */
	private void startIEForDownload(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String url = (String) params.get("URL");
			// Uri.parse does not validate; a URI that no activity can handle makes startActivity
			// throw.
			Uri uri = Uri.parse(url);
			Intent mIntent = new Intent("android.intent.action.VIEW", uri);
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * The logout command maps here and just opens the login screen with no callback.
	 */
	private void startLoginPage() {
		LoginHelper.login(mContext, LoginHelper.createLoginIntent(), null);
	}

	/**
	 * Requires a non-empty contentID; a non-numeric offset makes parseInt throw.
	 */
	private void startMagazineReader(HashMap params) {
		if (params.get("contentID") != null && ((String) params.get("contentID")).length() > 0) {
			String contentID = (String) params.get("contentID");
			Intent intent = new Intent(mContext, MagazineReader.class);
			intent.putExtra("CONTENT_ID_TAG", contentID);

			if (params.get("offset") != null && ((String) params.get("offset")).length() > 0) {
				intent.putExtra("CHAPTER_NUM_TAG", Integer.parseInt((String) params.get("offset")));
			}

			if (params.get("contentName") != null && ((String) params.get("contentName")).length() > 0) {
				intent.putExtra("BOOKNAME_TAG", (String) params.get("contentName"));
			}

			if (params.get("bigLogo") != null && ((String) params.get("bigLogo")).length() > 0) {
				intent.putExtra("BIG_LOGO_TAG", (String) params.get("bigLogo"));
			}

			mContext.startActivity(intent);
		}
	}

	/**
	 * Opens a non-empty URL in MnPaperReader, with optional share and comment extras copied only
	 * when non-empty.
	 */
	private void startNewsReader(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			Intent intent = new Intent(mContext, MnPaperReader.class);
			// REORDER_TO_FRONT brings an existing MnPaperReader forward instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("URL", URL);
			if (params.get("shareUrl") != null && ((String) params.get("shareUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SHARE_URL", (String) params.get("shareUrl"));
			}
			if (params.get("picUrl") != null && ((String) params.get("picUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_PIC_URL", (String) params.get("picUrl"));
			}
			if (params.get("sr") != null && ((String) params.get("sr")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SR", (String) params.get("sr"));
			}

			if (params.get("ids") != null && ((String) params.get("ids")).length() > 0) {
				intent.putExtra("SET_COMMENT_IDS", (String) params.get("ids"));
			}

			mContext.startActivity(intent);
		}
	}

	/**
	 * Acts only when the host is MnPaperReader. On API 14 and up without the video plugin, it
	 * saves the params, sets isLocal to true and shows the plugin download dialog; otherwise it
	 * opens the video in the current reader instance.
	 */
	private void startNewsVideoPlayer(HashMap params) {
		if ((Activity) mContext instanceof MnPaperReader) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (!PluginUtils.isVideoPluginInstalled()) {
					playViedoparams = params;
					isLocal = true;
					new PluginDownloadDialog("0202").show(((CMActivity) mContext).getSupportFragmentManager(), "dialog");
				} else {
					MnPaperReader.getInstance().openVideo(params);
				}
			} else {
				MnPaperReader.getInstance().openVideo(params);
			}
		}
	}

	private void startPaperCoverAndCatalogue(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			Intent intent = new Intent(mContext, MnPaperRichReader.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("URL", URL);
			mContext.startActivity(intent);
		}
	}

	private void startPic(HashMap params) {
	}

	/**
	 * isLocal is parsed with Boolean.parseBoolean, so "TRUE" also counts. The local image group
	 * from source is opened in that case, otherwise a non-empty URL is passed, and with neither
	 * MnPaperPicture starts with no extras.
	 */
	private void startPicReader(HashMap params) {
		String URL = (String) params.get("URL");
		// This local variable shadows the static isLocal field, which this method leaves
		// unchanged.
		String isLocal = (String) params.get("isLocal");
		String source = (String) params.get("source");
		Intent intent = new Intent(mContext, MnPaperPicture.class);

		if (null != isLocal && !"null".equals(isLocal) && Boolean.parseBoolean(isLocal)) {
			intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", Boolean.parseBoolean(isLocal));
			intent.putExtra("IMAGE_GROUP", source);
		} else if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			intent.putExtra("URL", URL);
		}
		mContext.startActivity(intent);
	}

	/**
	 * 启动充值页面
	 */
	private void startRechargePage(HashMap params) {
		AppLogger.error("B2C_JS", "JSWebView.startRechargePage() entered");
		// Needs a non-empty URL and an Activity host. The page is started for result with request
		// code 321, and closeRechargePage later sets result 2 on it.
		if (!(params.get("URL") != null && ((String) params.get("URL")).length() > 0)
				|| !(mContext instanceof Activity)) {
			return;
		}

		String URL = (String) params.get("URL");
		Intent intent = new Intent(mContext, RechargeWebPage.class);
		intent.putExtra("URL", URL);
		((Activity) mContext).startActivityForResult(intent, 321);
	}

	/**
	 * Runs login first; the recommendation step belongs to mRecommendAgent.
	 */
	private void startRecommendApp() {
		LoginHelper.login(mContext, mRecommendAgent);
	}

	private void startSetSecurity() {
		Intent intent = new Intent(mContext, MySpaceSetSecurityQuestionActivity.class);
		mContext.startActivity(intent);
	}

	private void startShakeResultDetailPage(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			Intent intent = new Intent(mContext, CommonWebPage.class);
			intent.putExtra("URL", URL);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Builds shakeIntent first in every case. Without a valid session, login runs through the main
	 * screen instance with logincallback; with one, the shake page starts at once.
	 */
	private void startShakepage(HashMap params) {
		shakeIntent = initShakeIntent(params);
		if (!LoginModel.isSessionValid()) {
			// 跳转到登录页面,并且进行回调
			LocalLoginUtil.getInstance(MainScreen.getInstance()).loginWithCallback(logincallback);
		} else {
			mContext.startActivity(shakeIntent);
		}
	}

	private void startSimplePage(HashMap params) {
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			String URL = (String) params.get("URL");
			String isShare = (String) params.get("isShare");
			Intent intent = new Intent(mContext, SimpleWebPage.class);
			intent.putExtra("URL", URL);
			// Only the exact string "true" enables sharing; a missing value gives false.
			intent.putExtra("isShare", "true".equals(isShare));
			if (params.get("shareUrl") != null && ((String) params.get("shareUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SHARE_URL", (String) params.get("shareUrl"));
			}
			if (params.get("picUrl") != null && ((String) params.get("picUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_PIC_URL", (String) params.get("picUrl"));
			}
			if (params.get("sr") != null && ((String) params.get("sr")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SR", (String) params.get("sr"));
			}

			if (params.get("ids") != null && ((String) params.get("ids")).length() > 0) {
				intent.putExtra("SET_COMMENT_IDS", (String) params.get("ids"));
			}

			if (params.get("closeSelf") != null && ((String) params.get("closeSelf")).length() > 0) {
				// closeSelf is passed on as the raw string, not parsed.
				intent.putExtra("SIMPLE_PAGE_CLOSE_TAG", (String) params.get("closeSelf"));
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * 跳转到笔记本页面
	 */
	private void startUserNotes() {
		Intent intent = new Intent(mContext, NoteBookActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Unlike startNewsVideoPlayer, there is no host check, and isLocal is stored as false.
	 * Playback always goes through the MnPaperReader instance.
	 */
	private void startVideoPlayer(HashMap params) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!PluginUtils.isVideoPluginInstalled()) {
				new PluginDownloadDialog("0202").show(((CMActivity) mContext).getSupportFragmentManager(), "dialog");
				playViedoparams = params;
				isLocal = false;
			} else {
				// 文件打开播放器
				MnPaperReader.getInstance().openVideoPlayer(params);
			}
		} else {
			// 文件打开播放器
			MnPaperReader.getInstance().openVideoPlayer(params);
		}

	}

	/**
	 * Uses an empty URL when none is given; voiceSearchOpen stays true after this returns.
	 */
	private void startVoiceSearchpage(HashMap params) {
		String url = "";

		if (params != null && params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			url = (String) params.get("URL");
		}
		ReaderNavigator rpn = new ReaderNavigator(mContext, "WEBVIEW", url);
		rpn.start();
	}

	/**
	 * Syncs the bookmark to the server only when online with a valid session, then always upserts
	 * the local shelf row. mContentType must hold a numeric string set by addToBookShelf; null
	 * throws in equalsIgnoreCase and text throws in Integer.valueOf.
	 */
	final void updateBookShelfData(boolean suppressToast) {

		if (NetworkManager.getInstance(mContext).isNetworkConnected() && LoginModel.isSessionValid()) {
			new ShelfBookmarkManager(mContext.getApplicationContext()).addBookmark(mContext, null, mContentID, 0,
					mChapterID, suppressToast);
		}

		// Type "1" stores the chapter name as the progress text; every other type stores "0.0%".
		String percent = mContentType.equalsIgnoreCase("1") ? mChapterName : "0.0%";
		ShelfBookmarkDb.getInstance(mContext).upsertBookmark(mContentID, mContentName, Integer.valueOf(mContentType),
				mChapterID, mChapterName, null, mBigLogo, 0, percent);
	}

	/**
	 * Static, so it gets the login model through HttpStorageUtils.getContext(). Example with login
	 * type 2: "p?ftl_loginType=1&a=b" becomes "p?ftl_loginType=2&a=b", "p" becomes
	 * "p?ftl_loginType=2", and "p?a=b" becomes "p?a=b&ftl_loginType=2".
	 */
	public static String updatePersonalPageUrl(String url) {
		int value = LoginModel.getInstance(HttpStorageUtils.getContext()).getLoginType();

		if (url.contains(LOGIN_TYPE_NAME)) {
			int begin = url.indexOf(LOGIN_TYPE_NAME);
			int end = url.indexOf("&", begin);

			String loginTypeTemp = "";
			if (end == -1) {
				loginTypeTemp = url.substring(begin);
			} else {
				loginTypeTemp = url.substring(begin, end);
			}

			if (!loginTypeTemp.equalsIgnoreCase(LOGIN_TYPE_NAME + value)) {
				// String.replace swaps every occurrence of the old key=value text, not only the
				// first.
				url = url.replace(loginTypeTemp, LOGIN_TYPE_NAME + value);
			}
		} else {
			// Separator rule: add '?' when there is no query, '&' when one exists and does not
			// already end in '?'.
			if (!url.contains("?")) {
				url += "?";
			} else {
				if (!url.endsWith("?")) {
					url += "&";
				}
			}
			url += LOGIN_TYPE_NAME + value;
		}

		return url;
	}

	/**
	 * 替换URL中cm值
	 */
	private String updateURLWithCm(String url) {

		// Does nothing without a device id. Example with id D9: "x?cm=old&y=1" becomes
		// "x?cm=D9&y=1", and "x" becomes "x?cm=D9".
		if (null != HttpStorageUtils.getDeviceId() && !HttpStorageUtils.getDeviceId().equalsIgnoreCase("")) {
			String TAG = "cm=";
			if (url.contains(TAG)) {

				int begin = url.indexOf(TAG);
				int end = url.indexOf("&", begin);

				String cmTemp = "";
				if (end == -1) {
					cmTemp = url.substring(begin + TAG.length());
				} else {
					cmTemp = url.substring(begin + TAG.length(), end);
				}

				// The equality check is case-insensitive, so a value differing only in case is
				// left as it is.
				if (!cmTemp.equalsIgnoreCase(HttpStorageUtils.getDeviceId())) {
					url = url.substring(0, begin + TAG.length()) + HttpStorageUtils.getDeviceId()
							+ (end == -1 ? "" : url.substring(end));
				}

			} else {

				if (!url.contains("?")) {
					url += "?";
				} else {
					if (!url.endsWith("?")) {
						url += "&";
					}
				}
				url += TAG + HttpStorageUtils.getDeviceId();
			}
		}

		return url;
	}

	/**
	 * Also gated on the device id, but appends tracking info from TrackManager; an _ma_tk_ value
	 * already in the URL is kept unchanged.
	 */
	private String updateURLWithMATKToken(String url) {

		if (null != HttpStorageUtils.getDeviceId() && !HttpStorageUtils.getDeviceId().equalsIgnoreCase("")) {
			String TAG = "_ma_tk_=";
			if (url.contains(TAG)) {
				// 已有该字段时保持不变
			} else {

				if (!url.contains("?")) {
					url += "?";
				} else {
					if (!url.endsWith("?")) {
						url += "&";
					}
				}
				url += TAG + TrackManager.getInstance().getTrackInfo(mContext);
			}
		}

		return url;
	}

	/**
	 * 替换URL中token值
	 */
	private String updateURLWithToken(String url) {

		// Does nothing without a stored token. Example with token T: "u?tokenid=old" becomes
		// "u?tokenid=T", and "u?a=1" becomes "u?a=1&tokenid=T".
		if (null != ErrorMessages.getToken() && !ErrorMessages.getToken().equalsIgnoreCase("")) {
			String TAG = "tokenid=";
			if (url.contains(TAG)) {

				int begin = url.indexOf(TAG);
				int end = url.indexOf("&", begin);

				String tokenTemp = "";
				if (end == -1) {
					tokenTemp = url.substring(begin + TAG.length());
				} else {
					tokenTemp = url.substring(begin + TAG.length(), end);
				}

				if (!tokenTemp.equalsIgnoreCase(ErrorMessages.getToken())) {
					url = url.substring(0, begin + TAG.length()) + ErrorMessages.getToken()
							+ (end == -1 ? "" : url.substring(end));
				}
			} else {

				if (!url.contains("?")) {
					url += "?";
				} else {
					if (!url.endsWith("?")) {
						url += "&";
					}
				}
				url += TAG + ErrorMessages.getToken();
			}
		}

		return url;
	}

	/**
	 * Removes every cookie from the process-wide CookieManager, which affects every WebView in the
	 * app.
	 */
	public void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

	}

	/**
	 * While the popup is showing, a touch only dismisses it and is consumed, so the page never
	 * sees it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {// 有弹出窗口时
			mPopupWindow.dismiss();

			return true;
		} else {// 没有弹出窗口时

			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Reads the whole asset in one read sized by available() and decodes it with the platform
	 * default charset; returns "" if opening or reading fails. loadUrl calls this on every load.
	 */
	public String getJavaScript(String rawfile) {

		AppLogger.info(TAG, "JSWebView.getJavaScript(), file: " + rawfile);
		AssetManager am = mContext.getAssets();
		InputStream is;
		String js = "";
		try {
			is = am.open(rawfile);
			byte b[] = new byte[is.available()];
			is.read(b);
			js = new String(b);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return js;
	}

	@Override
	public void getNewsContentCallback(String result) {
	}

	/**
	 * 获取url
	 * 
	 * @return
	 */
	public String getSuccessUrl() {
		return mSuccessUrl;
	}

	/**
	 * @return the mUpdateCount
	 */
	public String getUpdateCount() {
		return mUpdateCount;
	}

	/**
	 * Cache-first mode is set again before stepping back, so the previous page is served from
	 * cache when possible.
	 */
	@Override
	public void goBack() {
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		super.goBack();
	}

	/**
	 * Download result entry point; object is cast to ResponseData, and processGetResourcesResult
	 * acts only on resultCode.
	 */
	public void handleResult(String resultCode, int request, Object object) {
		processGetResourcesResult(resultCode, request, (ResponseData) object);
	}

	/**
	 * 为访问的地址加上客户端头信息
	 */
	@Override
	public void loadUrl(String url) {
		// A null url is ignored without logging.
		if (null == url) {
			return;
		}
		// Decoration is skipped for javascript: URLs and for external or BS hosts; tokenid is
		// applied before cm.
		if (!(mContext instanceof ExternalWebPage) && !(mContext instanceof BSView)) {
			// 添加token
			if (url != null && !url.equals("") && !url.startsWith("javascript:")) {
				url = updateURLWithToken(url);
			}
			// 添加cm
			if (!url.equalsIgnoreCase("") && !url.startsWith("javascript:")) {
				url = updateURLWithCm(url);
			}
		}

		// Spots the go-back script by matching its full asset text, then arms the timeout that
		// goBack(params) cancels when the page answers.
		if (url.contains("javascript:" + getJavaScript("c2b_pressGoBack.js"))) {
			mGoBackTimeoutHandler.sendEmptyMessageDelayed(0, GO_BACK_TIMEOUT);
		}
		// 日志中隐去token
		String token = ErrorMessages.getToken();
		String logUrl = (token != null && token.length() > 0) ? url.replace(token, "***") : url;
		AppLogger.info("JSWebView", "url with token is : " + logUrl);

		// The headers overload is used only above FROYO and not for external or BS hosts; other
		// loads go out with no extra headers.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && !((Activity) mContext instanceof ExternalWebPage)
				&& !((Activity) mContext instanceof BSView)) {
			super.loadUrl(url, mExtraHeaderMap);
		} else {
			super.loadUrl(url);
		}
	}

	// 接口回调
	@Override
	public void onCallBack(Actions actions, HashMap params) {
		// Routes each page command to its handler. Handlers that read params assume a non-null
		// map, except chapterProductInfoClicked, closeRechargePage and startVoiceSearchpage, which
		// check for null; unknown actions are ignored.
		switch (actions) {

		case authenticate:
			authenticate(params);
			break;

		case notifyResultToast:
			notifyResultToast(params);
			break;

		case notifyPopup:
			notifyPopup(params);
			break;

		case notifyAlert:
			notifyAlert(params);
			break;

		case notifyConfirm:
			notifyConfirm(params);
			break;

		case notifyFromPage:
			notifyFromPage(params);
			break;

		case jumpCatalog:
			jumpCatalog(params);
			break;

		case setToken:
			setToken(params);
			break;

		case goBack:
			goBack(params);
			break;
		case cityRefresh:
			refresh();
			break;
		case closePage:
			closePage();
			break;

		case startSimplePage:
			startSimplePage(params);
			break;

		case startContact:
			startContact(params);
			break;

		case startNewsReader:
			startNewsReader(params);
			break;

		case startVideoPlayer:
			startVideoPlayer(params);
			break;
		case startNewsVideoPlayer:
			startNewsVideoPlayer(params);
			break;

		case startPicReader:
			startPicReader(params);
			break;

		case startMagazineReader:
			startMagazineReader(params);
			break;

		case setPaperUpdateCount:
			setPaperUpdateCount(params);
			break;

		case startPaperCoverAndCatalogue:
			startPaperCoverAndCatalogue(params);
			break;

		case startPic:
			startPic(params);
			break;

		case startIEForDownload:
			startIEForDownload(params);
			break;

		case startUserNotes:
			startUserNotes();
			break;

		case startBindPaymentNumber:
			startBindPaymentNumber();
			break;

		case startUnbindPaymentNumber:
			sendUnBindPayRequest();
			break;

		case download:
			startDownloadContent(params, 1);
			break;

		case batchDownloadFascicle:
			// Writes into the page's own map before reusing the download path, with download type
			// 2 instead of 1.
			params.put("contentType", "1");
			this.startDownloadContent(params, 2);
			break;

		case startExPage:
			// 启动外部链接
			startExPage(params);
			break;
		case startCommonReader:
			startCommonReader(params);
			break;

		case startChapterList:
			startChapterList(params);
			break;

		case startSetSecurityQuestion:
			// 启动设置密码问题
			startSetSecurity();
			break;

		case startChangePassword:
			// 启动修改密码
			startChangePassword();
			break;

		case logout:
			// 启动登录
			startLoginPage();
			break;
		case viewRefresh:
			// Deferred to the message queue rather than refreshed inside this callback.
			mWebOperationHandler.sendEmptyMessage(Actions.viewRefresh.ordinal());
			break;

		case setMemberOnlyCover:
			setMemberOnlyCover(params);
			break;

		case addToBookshelf:
			addToBookShelf(params);
			break;

		case sendSMSForChargeAck:
			// 发送充值确认短信
			if (NetworkManager.getInstance(mContext).isNetworkConnected()) {
				// The charge acknowledgement is sent only when connected; a disconnected device
				// sends nothing.
				sendSMSForChargeAck(params);
			}
			break;
		case continueTasksAfterCharge:
			continueTasksAfterCharge();
			break;
		case shareContent :
			shareContent(params);
			break;
		case startRechargePage:
			// 跳转到充值页面
			startRechargePage(params);
			break;
		case closeRechargePage :
			// 关闭充值页面
			closeRechargePage(params);
			break;
		case startRecommendApp :
			// 推荐应用
			startRecommendApp();
			break;
		case startVoiceSearchpage :
			// 语音搜索服务页面
			if(!JSWebView.voiceSearchOpen)
			{
			   // Set before the page starts, so a repeated command arriving meanwhile is dropped.
			   JSWebView.voiceSearchOpen = true;
		   	   startVoiceSearchpage(params);
			}
			break;
		case startShakepage:
			//跳转到摇一摇活动页面
			startShakepage(params);
			break;
		case closeShakeResultDialog:
			closeShakeResultDialog();
			break;
		case startShakeResultDetailPage:
			//启动摇一摇中奖结果的详情页面
			startShakeResultDetailPage(params);
			break;
		case chapterProductInfoClicked:
			//章节信息包的按钮点击上报
			chapterProductInfoClicked(params);
			break;
		case startRecentlyReadMoreActivity : 
			// Casts the host to Activity, so this view must sit in an Activity for this command.
			Intent intent = new Intent(mContext, RecentlyReadMoreActivity.class);
			((Activity)mContext).startActivity(intent);
			break;
		case sendCommonSMS:
			// Same sender as the charge acknowledgement, but without the connectivity check.
			sendSMSForChargeAck(params);
			break;
		default:
			break;
		}
	}

	protected void refreshView() {}

	@Override
	public void reload() {
		super.reload();
	}

	/**
	 * Adds or replaces a header for the next header-carrying loadUrl; external and BS hosts never
	 * send headers.
	 */
	public void setHeader(String key, String value) {
		mExtraHeaderMap.put(key, value);
	}

	/**
	 * Replaces any observer given to the constructor; null disables observer callbacks.
	 */
	public void setJsObserver(JsObserver observer) {
		mJsObserver = observer;
	}

	/**
	 * Passes the picked contacts to the page via javascript.
	 * 
	 * @param actions
	 * @param data
	 */
	public void submitToServer(Actions actions, ArrayList<String> data) {
		switch (actions) {
		// Backslashes are doubled before quotes are escaped, so a contact such as O'Brien becomes
		// O\'Brien; the reverse order would double the backslashes just added for the quotes.
		case addContact:
			// 转义后放入js单引号字符串
			String contact = generateContact(data).replace("\\", "\\\\").replace("'", "\\'");
			this.loadUrl("javascript:addContact('" + ErrorMessages.getToken() + "','" + contact + "')");
			break;
		default:
			break;
		}
	}

	/**
	 * Also the target of setPaperUpdateCount, which passes only non-empty values.
	 */
	public void setUpdateCount(String updateCount) {
		this.mUpdateCount = updateCount;
	}

	/**
	 * Clears the WebView cache including disk files, reloads the skin mode into the header map,
	 * then tells the page through changeMode; as a javascript: URL, that call gets no token or cm
	 * decoration in loadUrl.
	 */
	@Override
	public void updateUIResource() { // change skin resources
		this.clearCache(true);

		mSkinMode = ReaderPreferences.getSkinMode();
		mExtraHeaderMap.put(EXTRA_HEADER_KEY, mSkinMode);
		// The header change takes effect on later page loads, while changeMode lets the current
		// page switch at once.
		loadUrl("javascript:changeMode('" + ErrorMessages.getToken() + "','" + mSkinMode + "')");
	}
}
