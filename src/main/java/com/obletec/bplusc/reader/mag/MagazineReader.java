/*
 * Shows one magazine issue through a MagazinePlayerView built on the vmag engine, reading a
 * finished local download when one exists and online content otherwise. onCreate runs initViews,
 * which creates the views and network presenters, then resetViews, which lays out the views and
 * reads the launch extras, then startReading, which picks local or online mode and opens the
 * issue. Presenters post their results through the two handlers into handleResult and
 * handlePartContentResult, which route by request code and server status to the chapter info,
 * reserve, favorite, bookmark and month-ticket handlers. Statuses shared by most requests open a
 * session retry dialog, the login screen or close the reader. Progress is saved on pause to the
 * server, to the recent-read database and, for shelved or favorited issues, to the bookshelf. A
 * static instance lets other classes and the static video helpers reach the live reader.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.app.LoadingDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.drm.GlobalAuth;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.database.BookshelfDatabase;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.RecentReadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;
import com.obletec.bplusc.httpservice.config.HttpConfig;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.VideoPluginChecker;
import com.obletec.bplusc.presenter.AddFavoritePresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.GetPartContentPresenter;
import com.obletec.bplusc.presenter.PageDataPresenter;
import com.obletec.bplusc.presenter.ReadPositionPresenter;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.BookmarkEntry;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.BookmarkLoader;
import com.obletec.bplusc.reader.ChapterPanel;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.TtsVoiceConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.playmedia.PEPlayerActivity;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.settings.ScreenSettings;
import com.obletec.bplusc.auth.ErrorHandler;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.vivame.mag.Vmag;
import com.beldetix.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MagazineReader extends CMActivity implements ErrorCallback {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so
	 * tearing down an older reader does not wipe a newer one's reference. getInstance and the
	 * static video helpers read it.
	 */
	static MagazineReader instance;

	public static String TAG = "MagazineReader";
	public static String DEFAULT_VERSION = "1";

	ReaderCallback viewCallback;

	MoreView moreView;

	/**
	 * simSi and sToken are passed unchanged in the purchase, order and promotion requests,
	 * together with counter.
	 */
	private String simSi;
	private String sToken;

	GetPartContentPresenter pageRequest;
	private SubscribeContent4Presenter purchaseRequest;
	private SubscribeContentPresenter orderRequest;
	private SubscribeCatalogPresenter promotionRequest;
	private AddFavoritePresenter addFavoriteRequest;
	private ReadPositionPresenter positionRequest;
	private ChapterInfoPresenter chapterInfoRequest;
	private PageDataPresenter pageDataRequest;
	private ContentInfoPresenter contentInfoRequest;
	private FavoritePresenter favoriteRequest;

	/**
	 * Raw list holding BookmarkEntry items for this content. The bookmark list result (request 68)
	 * and the bookmark add result each replace it whole, and entries are matched to pages by
	 * getPageIndex.
	 */
	private ArrayList bookmarks;
	/**
	 * Page captured by loadCurrentPage. getCurrentBookmarkId compares bookmark pages against this
	 * value, not against the engine's live page.
	 */
	private int currentPage;

	private RecentlyReadAdapter recentRead;

	MaskingImageView maskImage;

	ReaderDialog exitDialog;

	private UiHandler uiHandler;
	private Intent pendingIntent; // set by onNewIntent, read by readIntentExtras

	private String blockId;
	private String bigLogoUrl;
	/**
	 * Path of the local magazine file, taken from a finished download record or from parsed
	 * chapter info. startReading clears it before checking again, and the sdcard handlers compare
	 * it with the external storage root.
	 */
	private String filePath;
	/**
	 * Sent with each part-content request. readIntentExtras puts in "-99" when the extra is
	 * missing or empty, and restoreLayout sets "-22" when the issue is restarted.
	 */
	private String pageId;

	private ContentProductInfo productInfo;
	/**
	 * Price handed back by the product info screen with result code 2. handleProductInfo buys
	 * directly only when the server price equals it, and resetViews clears it for each new issue.
	 */
	private String productPrice;
	String productId;
	private String previewText;
	/**
	 * Set by onReadClick while a local reader waits for its chapter info, so repeated taps send
	 * one request. When that result arrives, handleChapterInfoResult shows the finish dialog
	 * instead of reopening the issue. handleError clears it.
	 */
	private boolean chapterRequestPending;
	private int counter;

	/**
	 * Set when the back key goes down. onKeyUp acts on a back key up only when it has seen the
	 * matching down, so a release that began elsewhere does not exit the reader.
	 */
	private boolean backKeyPressed;

	public Context appContext;

	public MagazinePlayerView readerView;

	public ReaderDialog finishDialog;
	public ReaderDialog readAgainDialog;
	public ReaderDialog updateDialog;

	protected String contentId;
	public String bookName;

	/**
	 * Dialog id served by onCreateDialog. restoreLayout removes it so that the next showDialog
	 * builds it afresh.
	 */
	private final int finishDialogId = 1;

	public String contentType = null;

	public FrameLayout rootLayout = null;

	public ToolsBar toolsBar = null;

	public PaginationView paginationView = null;

	ScrollableIndicatorBar indicatorBar = null;

	public Dialog loadingDialog = null;
	ShareDialog shareDialog = null;
	protected ChapterPanel chapterPanel = null;
	protected View dialogView = null;

	public boolean isFullScreen = true;
	/**
	 * Requested page, with -1 meaning none. readIntentExtras turns any value below 1 into -1. It
	 * goes into the part-content, purchase and product parameters and into readerView.open.
	 */
	public int chapterNum = -1;
	public int pendingPage = -1;
	/**
	 * Page shown when the bars were last toggled. onActivityResult compares it with the engine's
	 * page to mark the indicator bar as changed.
	 */
	int displayPage = 1;
	int pageCount = 0;

	protected String progressText = "0%";
	/** Set once the magazine engine reports its first pages loaded. */
	boolean chapterLoaded = false;
	/** Set when the engine's last page request marks the end of the issue. */
	boolean chapterEnded = false;
	/** Set when the user has flung the pages by hand. */
	boolean flung = false;
	/** Set once a content info request has been sent from the update dialog. */
	boolean contentRequested = false;
	/** The page shown before the last jump from the progress bar. */
	int pageBeforeJump = 0;
	/** Web pages of the issue opened from the "more" panel. */
	String shareUrl;
	String scoreUrl;
	String voteUrl;

	/**
	 * Text style passed to the engine by applyVmagStyle. changeFontSize and adjustFontSize keep
	 * fontSize within 12 to 35, and applyNightSkin replaces both colours for the day or night
	 * theme.
	 */
	int fontSize = 24;
	int fontColor = 0xff000000;
	int bgColor = Color.rgb(222, 227, 247);

	/**
	 * Window brightness on a 0 to 255 scale. changeBrightness moves it in steps of 30 and keeps it
	 * within 30 to 255. onResume reloads it from preferences.
	 */
	int brightness = 0;

	float textScale = 0.0f;
	boolean nightMode = false;

	/**
	 * showNetworkError clears this when a network failure happens before the reader is active.
	 * saveProgressIfActive then skips saving during the close that follows.
	 */
	private boolean canRefresh = true;
	/**
	 * True after a bookmark add result has replaced the list, false after a full list load.
	 * getCurrentBookmarkId looks at it only when contentId is null.
	 */
	private boolean bookmarkAdded = false;
	String catalogId = null;
	private boolean bsViewFlag = false;
	boolean retryPending = false;
	private boolean chapterPreview = false;

	public boolean showHintWindow = false;

	/**
	 * Counts 401 errors in handleError. The first two each trigger an auth refresh; from the third
	 * on, the normal error path runs.
	 */
	public int authRetryCount = 0;

	// true while the magazine is read online, false when a finished download exists
	public boolean isOnline = false;

	protected ChapterInfo chapterContent = null;

	/**
	 * Keeps the reserve success toast to a single showing. Status 2017 sets it without a toast,
	 * and status 2053 opens the product screen only while it is set.
	 */
	private boolean reserveToastShown = false;

	public boolean dataReady = false;
	public boolean active = false;
	public boolean firstRequest = false;
	public boolean catalogShowable = false;

	public int savedPage = -1;

	private boolean progressHinted = false;
	/**
	 * True while the product screen opened by openProductInfo should be on top. onNewIntent
	 * finishes that child first when this is set, and onActivityResult clears it.
	 */
	private boolean backFromChild = false;
	private final int productRequestCode = 0;

	String promotionType = null;

	protected String currentBookmarkId = null;

	private boolean reloadOnResume = false;
	private boolean bookmarkLoaded = false;

	/**
	 * Content ids known to be favorited: a favorite success adds contentId and a remove success
	 * deletes it. It stays null until the first favorite success, so every check tests for null
	 * first.
	 */
	List favoriteIds = null;

	private Boolean fromDetail = false;

	private Boolean fromShelf = false;

	private boolean resultsPaused = false;

	/**
	 * Counts failed part-content attempts for request 3. Two retries are offered through the
	 * session dialog and the third failure gives up. startReading and every settled status reset
	 * it.
	 */
	int retryCount = 0;

	/**
	 * Receives the results of most presenters, the cover download and the recent-read adapter.
	 * Only the part-content and purchase presenters report to presenterHandler instead.
	 */
	Handler handler = new MagazineHandler(this);

	/**
	 * Each listener and login callback below holds this activity and is created with the instance,
	 * before any view exists. initViews wires the click listeners to views, and the login flows
	 * receive the callbacks.
	 */
	protected View.OnClickListener indicatorClickListener = new ResetProgressClickListener(this);

	LoginCallback purchaseLoginCallback = new PurchaseLoginCallback(this);

	LoginCallback orderLoginCallback = new OrderLoginCallback(this);

	public LoginCallback loginCallback = new ReaderLoginCallback(this);

	protected View.OnClickListener moreItemListener = new ShareClickListener(this);

	protected View.OnClickListener moreShareListener = new ScoreClickListener(this);

	protected View.OnClickListener moreCommentListener = new VoteClickListener(this);

	LoginCallback bookmarkLoginCallback = new BookmarkLoginCallback(this);

	LoginCallback favoriteLoginCallback = new FavoriteLoginCallback(this);

	protected View.OnClickListener backClickListener = new BackClickListener(this);

	LoginCallback deleteFavoriteLoginCallback = new DeleteFavoriteLoginCallback(this);

	protected View.OnClickListener toolbarClickListener = new ToolbarClickListener(this);

	protected View.OnClickListener toolbarItemListener = new ToolbarItemListener(this);

	LoginCallback reserveLoginCallback = new ReserveLoginCallback(this);

	public BarClickListener toolsListener = new ToolsBarListener(this);

	VmagEventListener vmagListener = new VmagEventHandler(this);

	private BarClickListener titleClickListener = new TitleClickListener(this);

	LoginCallback shelfLoginCallback = new ShelfLoginCallback(this);

	/**
	 * Result handler given only to the part-content and purchase presenters in initViews.
	 */
	private Handler presenterHandler = new PresenterHandler(this);

	LoginCallback ticketLoginCallback = new TicketLoginCallback(this);

	public MagazineReader() {
	}

	/**
	 * Called from onDestroy after the reader view has been released. It empties rootLayout, lets
	 * the tools bar release itself, and drops the views, handler and presenters so the finished
	 * activity no longer refers to them. delayUiUpdate becomes a no-op once uiHandler is null.
	 */
	private void releaseViews() {
		uiHandler = null;
		chapterPanel = null;
		loadingDialog = null;
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		readerView = null;
		if (toolsBar != null) {
			toolsBar.release();
		}
		toolsBar = null;
		indicatorBar = null;
		moreView = null;
		dialogView = null;
		pageRequest = null;
		purchaseRequest = null;
		orderRequest = null;
		promotionRequest = null;
		addFavoriteRequest = null;
		positionRequest = null;
		chapterInfoRequest = null;
		contentInfoRequest = null;
		favoriteRequest = null;
		paginationView = null;
	}

	/**
	 * Chooses between local and online reading from the download database. A record counts only
	 * when its path is non-empty, the file exists and its status is 3. The method sets filePath
	 * and isOnline, shows or hides the collection button, and starts the analytics timers that
	 * onDestroy ends with the same keys. It returns true when a local file will be used.
	 */
	private boolean checkOfflineFile() {
		boolean hasLocalFile;
		File file;
		DownloadData downLoadInfo = new DownloadDatabase(appContext)
				.queryDownloadData(contentId);

		if (downLoadInfo != null
				&& !StringUtils.isEmpty(downLoadInfo.filePath)
				&& (file = new File(downLoadInfo.filePath)) != null
				&& file.exists() && downLoadInfo.status == 3) {
			filePath = downLoadInfo.filePath;
			hasLocalFile = true;
		} else {
			hasLocalFile = false;
		}
		// Every later branch on isOnline depends on this line, so callers must run this check
		// before relying on the flag.
		isOnline = !hasLocalFile;
		if (!isOnline) {
			if (toolsBar != null) {
				toolsBar.hideButton(ReaderButton.COLLECTION);
			}
			if (fromDetail) {
				startTrackOnEvent("dt_magz_offlineRead", "");
				onKVEventStart("time_dtMagzOflineRea", "tdmofr_dtMagzOflineRea");
			}
			if (fromShelf) {
				startTrackOnEvent("bs_magz_offlineRead", "");
				onKVEventStart("time_bsMagzOflineRea", "tmofr_bsMagzOflineRea");
			}
		} else {
			toolsBar.showButton(ReaderButton.COLLECTION);
			if (fromDetail) {
				startTrackOnEvent("dt_magz_onlineRead", "");
				onKVEventStart("time_dtMagzOnlineRea", "tdmor_dtMagzOnlineRea");
			}
			if (fromShelf) {
				startTrackOnEvent("bs_magz_onlineRead", "");
				onKVEventStart("time_bsMagzOnlineRea", "tmor_bsMagzOnlineRea");
			}
		}
		return hasLocalFile;
	}

	/**
	 * Takes the launch data from pendingIntent when onNewIntent stored one, otherwise from the
	 * activity's own intent. It clears pendingIntent afterwards so the next call falls back to
	 * getIntent. It also clears productInfo and starts the cover download as side effects.
	 */
	private void readIntentExtras() {
		productInfo = null;
		Intent intent;
		if (pendingIntent != null) {
			intent = pendingIntent;
		} else {
			intent = this.getIntent();
		}

		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", -1);

		bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);

		fromDetail = intent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
		fromShelf = intent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
		bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
		// loadCoverImage has to come after bigLogoUrl is read on the line above, since it
		// downloads that URL.
		loadCoverImage();

		AppLogger.debug(TAG, "received mPageToDisplay:" + chapterNum);

		// Example: an extra of 0, or the default -1, becomes -1, while 5 stays 5 and is copied
		// into displayPage below.
		if (chapterNum < 1) {
			chapterNum = -1;
		}
		pendingPage = -1;

		pageId = intent.getStringExtra("PAGE_ID_TAG");
		if (pageId == null || pageId.equals("")) {
			pageId = "-99";
		}

		blockId = intent.getStringExtra("BLOCK_ID_TAG");
		if (blockId == null || blockId.equals("")) {
			blockId = "-1";
		}

		pendingIntent = null;
		displayPage = chapterNum;

		AppLogger.debug(TAG, "mContentID:" + contentId + ",mBookName:"
				+ bookName + ", mPageToDisplay:" + chapterNum + ", mBigLogo:"
				+ bigLogoUrl);
	}

	/**
	 * The loop does not stop at a match, so the last bookmark on currentPage wins. currentBookmarkId
	 * is cleared first, so it is null when nothing matches. bookmarks must be non-null.
	 */
	private String getCurrentBookmarkId() {
		currentBookmarkId = null;
		for (int i = 0; i < bookmarks.size(); i++) {
			int bookmarkPage = ((BookmarkEntry) bookmarks.get(i)).getPageIndex();
			if (contentId != null && currentPage == bookmarkPage) {
				currentBookmarkId = ((BookmarkEntry) bookmarks.get(i)).getBookmarkId();
			} else if (bookmarkAdded && currentPage == bookmarkPage) {
				currentBookmarkId = ((BookmarkEntry) bookmarks.get(i)).getBookmarkId();
			}
		}
		return currentBookmarkId;
	}

	/**
	 * Used by the menu key in dispatchKeyEvent; it toggles the engine's own catalog menu.
	 */
	final void showCatalog() {
		readerView.toggleMenu();
	}

	/**
	 * Builds the end-of-issue dialog from chapterContent. The heading is the chapter title,
	 * falling back to bookName. Previous and next recommendation rows show the neighbour titles,
	 * and each row is hidden when its title is missing. A free badge appears beside a row whose
	 * prevFree or nextFree value equals "0". The left button dismisses the dialog and the right
	 * one starts the issue again.
	 */
	private void showFinishDialog() {
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_no_title_comic, null);// 加载这个自定义的对话框布局文件

		TextView content_cutter = (TextView) dialogView
				.findViewById(R.id.alert_text_content);

		TextView title = (TextView) dialogView
				.findViewById(R.id.alert_text_title2);

		TextView content_prev = (TextView) dialogView
				.findViewById(R.id.alert_text_content_prv);

		TextView content_next = (TextView) dialogView
				.findViewById(R.id.alert_text_content_next);

		content_prev.setFocusable(false);

		content_next.setFocusable(false);

		TextView alertText = (TextView) dialogView
				.findViewById(R.id.alert_text);

		ImageView prevImage = (ImageView) dialogView
				.findViewById(R.id.prev_free_image);

		ImageView nextImage = (ImageView) dialogView
				.findViewById(R.id.next_free_image);

		content_cutter.setTextColor(ThemeResources.getColor(R.color.white));
		title.setTextColor(ThemeResources.getColor(R.color.white));
		alertText.setTextColor(ThemeResources.getColor(R.color.white));

		alertText
				.setText(R.string.comic_abstract_text_finish);

		title.setText(R.string.comic_abstract_text_title2);
		if (chapterContent != null && chapterContent.getTitle() != null) {
			content_cutter.setText(chapterContent.getTitle());
		} else if (bookName != null) {
			content_cutter.setText(bookName);
		}
		// With a null chapterContent only the else branches below run, so both recommendation rows
		// are hidden and no badge or row click listener is set.
		if (chapterContent != null && chapterContent.getPrevTitle() == null
				&& chapterContent.getNextTitle() == null) {
			((LinearLayout) dialogView
					.findViewById(R.id.alert_dialog_no_title_layout))
					.setVisibility(View.GONE);
		}
		if (chapterContent != null && chapterContent.getPrevTitle() != null) {
			String str = getString(R.string.magzine_recommend_prev);
			String recommond = str + "       "
					+ chapterContent.getPrevTitle();
			content_prev.setText(Html.fromHtml("<html><body>" + recommond
					+ "</body></html>"));
			content_prev.setTextColor(getResources().getColor(
					R.color.recomend_block_Color));
		} else {
			((RelativeLayout) dialogView
					.findViewById(R.id.alert_dialog_text_pre_layout))
					.setVisibility(View.GONE);
		}
		if (chapterContent != null && chapterContent.getPrevFree() != null
				&& chapterContent.getPrevFree().equals("0")) {
			prevImage.setVisibility(View.VISIBLE);
		}
		if (chapterContent != null && chapterContent.getNextFree() != null
				&& chapterContent.getNextFree().equals("0")) {
			nextImage.setVisibility(View.VISIBLE);
		}
		// When both neighbours are present but neither is marked "0", both badges stay hidden and
		// the text rows shrink to their content width.
		if (chapterContent != null && chapterContent.getPrevFree() != null
				&& !chapterContent.getPrevFree().equals("0")
				&& chapterContent.getNextFree() != null
				&& !chapterContent.getNextFree().equals("0")) {
			prevImage.setVisibility(View.GONE);
			nextImage.setVisibility(View.GONE);

			content_prev.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			content_next.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (chapterContent != null && chapterContent.getPrevTitle() != null) {
			content_prev.setOnClickListener(new PrevRecommendClickListener(this));
		}
		if (chapterContent != null && chapterContent.getNextTitle() != null) {
			String str = getString(R.string.magzine_recommend_next);
			String recommond = str + "       "
					+ chapterContent.getNextTitle();
			content_next.setText(Html.fromHtml("<html><body>" + recommond
					+ "</body></html>"));
			content_next.setTextColor(getResources().getColor(
					R.color.recomend_block_Color));
		} else {
			((RelativeLayout) dialogView
					.findViewById(R.id.alert_dialog_text_next_layout))
					.setVisibility(View.GONE);
		}
		if (chapterContent != null && chapterContent.getNextTitle() != null) {
			content_next.setOnClickListener(new NextRecommendClickListener(this));
		}
		finishDialog = new ReaderDialog(this, 0, 2);
		finishDialog.setCustomContent(dialogView)
				.setLeftButton(R.string.comic_read_again_button_no,
						new MagazineDismissClickListener(this))
				.setRightButton(R.string.comic_read_again_button_yes,
						new ReadAgainYesListener(this));
		WindowManager.LayoutParams lp = finishDialog.getWindow()
				.getAttributes();
		finishDialog.getWindow().setAttributes(lp);
		lp.alpha = 0.9f; // 设置半透明
		finishDialog.show();
	}

	/**
	 * Prevents a second finish dialog from stacking over one that is already showing.
	 */
	private void showFinishDialogIfNeeded() {
		if (finishDialog == null || !finishDialog.isShowing()) {
			showFinishDialog();
		}
	}

	/**
	 * Restarts the issue from its beginning. It re-adds the child views and calls startReading to
	 * open the content again. chapterContent is cleared last, so the next finish dialog waits for
	 * fresh chapter info. In a FrameLayout, children added later draw above earlier ones, so here
	 * the pagination view sits on top.
	 */
	final void restoreLayout() {
		chapterNum = -1;
		pendingPage = -1;
		// Drops the cached dialog with id 1 so that onCreateDialog builds it again the next time
		// it is requested.
		removeDialog(finishDialogId);
		pageId = "-22";

		// remove view and rebuild
		rootLayout.removeAllViews();
		setContentView(rootLayout);

		bookmarkLoaded = false;
		if (readerView != null && rootLayout != null && toolsBar != null) {
			rootLayout.addView(readerView);
			rootLayout.addView(toolsBar);
			rootLayout.addView(chapterPanel);
			rootLayout.addView(maskImage);
			readerView.setFullScreen(true);
			toolsBar.collapse();
			toolsBar.titleBar.setVisibility(View.GONE);
			toolsBar.bottomBar.setVisibility(View.GONE);
			maskImage.setVisibility(View.GONE);
		}

		if (paginationView != null) {
			paginationView.reset();
			rootLayout.addView(paginationView);
			paginationView.refresh();
		}

		startReading();

		// startReading has just recomputed isOnline, so the progress hint is hidden only when this
		// issue is read online.
		if (isOnline) {
			toolsBar.hintView.hide();
		}
		chapterContent = null;
	}

	/**
	 * Checks for null and clears the field, so a second call, or a call with no dialog open, does
	 * nothing.
	 */
	private void dismissProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Sizes the indicator bar from the current display's width and density. The reset button goes
	 * to indicatorClickListener and page jumps go to a PageJumpListener, both holding this
	 * activity.
	 */
	private void initIndicatorBar() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		indicatorBar = new ScrollableIndicatorBar(this, "3");
		indicatorBar.setScreenSize(dm.widthPixels, dm.density);
		indicatorBar.resetView.setOnClickListener(indicatorClickListener);
		indicatorBar.setOnPageJumpListener(new PageJumpListener(this));

		indicatorBar.setOnClickListener(new EmptyClickListener(this));
	}

	/**
	 * Stores the engine's current page in currentPage and shows the loading dialog, then sends the
	 * read-position request for that page. The presenter is recreated first if releaseViews has
	 * cleared it.
	 */
	final void loadCurrentPage() {
		showProgressDialog();
		int position = currentPage = readerView.getCurrentPage();
		if (positionRequest == null) {
			positionRequest = new ReadPositionPresenter(appContext, handler);
		}

		requestReadPosition(position);
	}

	final void addCurrentToShelf() {
		addToShelf(true);
	}

	private void loadCoverImage() {
		if (bigLogoUrl != null && bigLogoUrl.startsWith("http://")) {
			DownloadContentPresenter dPresenter = new DownloadContentPresenter(
					this, handler,
					DownloadAction.DOWNLOAD_IMAGE_HTTP);
			Bundle bundle = new Bundle();
			bundle.putString("url", bigLogoUrl);
			dPresenter.sendWithArgs(bundle);
		}
	}

	/**
	 * Asks before leaving only when the reader is active, the issue is read online, it is neither
	 * favorited nor on the shelf, and the engine is not on its catalog page. In every other case
	 * the reader closes at once. The dialog's confirm and cancel buttons decide what happens next.
	 */
	final void handleExit() {
		if (active && isOnline
				&& (favoriteIds == null || contentId == null || !favoriteIds.contains(contentId))
				&& !BookshelfDatabase.getInstance(appContext).isOnShelf(contentId)
				&& !readerView.vmag.isCatalog()) {
			View exitView = LayoutInflater.from(appContext).inflate(R.layout.book_reader_exit_dialog, null);
			TextView title = (TextView) exitView.findViewById(R.id.title);
			title.setTextColor(ThemeResources.getColor(R.color.white));
			title.setText(R.string.book_reader_exit_remind);
			MaskingButton button = (MaskingButton) exitView.findViewById(R.id.close);
			button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(new ExitDialogCloseListener(this));
			((TextView) exitView.findViewById(R.id.reader_exit_remind))
					.setTextColor(ThemeResources.getColor(R.color.white));

			exitDialog = new ReaderDialog(instance, 0, 2);
			exitDialog.setContentPadding(0, 0, 0, 0);
			exitDialog.setCustomView(exitView)
					.setLeftButton(R.string.abstract_addshelfbookmark_confirm, new ExitConfirmListener(this))
					.setRightButton(R.string.abstract_addshelfbookmark_cancel, new ExitCancelListener(this));
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.show();
		} else {
			closeReader();
		}
	}

	/**
	 * Finishes any running book, comic, local book, paper or listening reader found through its
	 * static getInstance, so those readers do not stay open behind this one. onResume calls it
	 * each time.
	 */
	private void finishOtherReaders() {
		if (null != ListeningBookActivity.getInstance()) {
			ListeningBookActivity.getInstance().finish();
		}
		if (null != BookReader.getInstance()) {
			BookReader.getInstance().finish();
		}
		if (null != LocalBookReader.getInstance()) {
			LocalBookReader.getInstance().finish();
		}
		if (null != ComicReader.getInstance()) {
			ComicReader.getInstance().finish();
		}
		if (null != MnPaperReader.getInstance()) {
			MnPaperReader.getInstance().finish();
		}
	}

	/**
	 * Flips and stores the night setting. The skin-switch broadcast goes out only when
	 * applyNightSkin reports that the skin package actually changed. Returns the new mode.
	 */
	final boolean toggleNightMode() {
		nightMode = !nightMode;

		ReaderPreferences.setNightTheme(nightMode);
		ReaderPreferences.commit();
		if (applyNightSkin(nightMode)) {
			appContext.sendBroadcast(new Intent(
					"SKIN_SWITCH_BROADCASTcom.beldetix.client"));
		}
		return nightMode;
	}

	/**
	 * Called from onPause so that the display mode, brightness and font size survive the next
	 * launch.
	 */
	private void saveSettings() {
		ReaderPreferences.setReaderMode(nightMode);
		ReaderPreferences.setBrightness(brightness);
		ReaderPreferences.setFontSize(fontSize);
		ReaderPreferences.commit();
	}

	/**
	 * Offers the night skin plugin download when night mode is on, the night skin package cannot
	 * be loaded and no skin has been recorded. Always returns true.
	 */
	private boolean showNightSkinDialogIfNeeded() {
		if (nightMode && !ThemeResources.loadSkin("com.ophone.reader.skin.night")
				&& ReaderPreferences.getSkinCount() == 0) {
			new PluginDownloadDialog("0101").show(getSupportFragmentManager(), "dialog");
		}
		return true;
	}

	/**
	 * Reports the current page and progressText to the bookshelf manager, using page 0 once the
	 * view is gone. The type value 3 matches the database calls in saveProgress and addToShelf.
	 */
	private void updateBookshelf() {
		int curPage = readerView != null ? readerView.getCurrentPage() : 0;
		BookshelfManager.getInstance(this).updateProgress(3,
				contentId, null, bookName, curPage, progressText);
	}

	private void initRecentlyRead() {
		recentRead = new RecentlyReadAdapter(this, contentId, handler);
	}

	/**
	 * Lights the bookmark button when any entry matches the engine's current page and clears it
	 * otherwise. It does nothing until the reader is active and its views exist.
	 */
	private void updateBookmarkState() {
		if (active && readerView != null && toolsBar != null) {
			int page = readerView.getCurrentPage();
			boolean exists = false;
			if (bookmarks != null && bookmarks.size() > 0) {
				for (Object item : bookmarks) {
					BookmarkEntry entry = (BookmarkEntry) item;
					if (entry != null && entry.getPageIndex() == page) {
						exists = true;
						break;
					}
				}
			}
			if (exists) {
				toolsBar.setBookmarked(true);
			} else {
				toolsBar.setBookmarked(false);
			}
		}
	}

	/**
	 * Runs after a successful delete. It removes the first local entry on the current page and
	 * clears the bookmark button. The break right after remove ends the loop, so iteration does
	 * not go on over the changed list.
	 */
	private void removeBookmarkLocal() {
		if (active && readerView != null && toolsBar != null) {
			int page = readerView.getCurrentPage();
			if (bookmarks != null && bookmarks.size() > 0) {
				for (Object item : bookmarks) {
					BookmarkEntry entry = (BookmarkEntry) item;
					if (entry != null && entry.getPageIndex() == page) {
						bookmarks.remove(entry);
						break;
					}
				}
			}
			toolsBar.setBookmarked(false);
		}
	}

	/**
	 * Starts a BookmarkLoader whose callback holds this activity. startReading calls this only
	 * while the network is connected.
	 */
	private void showCommentDialog() {
		new BookmarkLoader(this, new BookmarkLoadCallback(this));
	}

	/**
	 * Returns the most recently created reader, or null after that reader has been destroyed.
	 */
	public static synchronized MagazineReader getInstance() {
		return instance;
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, then decodes the bytes as ISO-8859-1, which
	 * maps each byte to one char. That lets extractVideoUrl find ASCII markers whatever the rest
	 * of the page holds. The stream is left open; fetchAndPlayVideo closes it.
	 */
	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (true) {
			int readSize = is.read(buf, 0, 4096);
			if (readSize == -1) {
				return new String(bo.toByteArray(), "ISO-8859-1");
			}
			bo.write(buf, 0, readSize);
		}
	}

	/**
	 * Closes the loading dialog. Unless dismissStaleDialogs returns true, it then shows the
	 * session error dialog, whose callback resends the request with the given requestCode.
	 */
	private void showRetryDialog(int requestCode, String eRescode) {
		dismissProgressDialog();
		if (!SessionErrorDialog.dismissStaleDialogs(this)) {
			new SessionErrorDialog(this).handleSessionError(true, eRescode,
					new LoginResendCallback(this, requestCode));
		}
	}

	private static void playVideo(Context context, HashMap map) {
		String url = null;
		Uri uri;
		if (map.get("URL") != null && ((String) map.get("URL")).length() > 0) {
			url = (String) map.get("URL");
			uri = Uri.parse(url);
		} else {
			uri = null;
		}
		AppLogger.debug(TAG, "stream url = " + url);
		Intent intent;
		if (Build.VERSION.SDK_INT >= 14 && VideoPluginChecker.isInstalled()) {
			Bundle bundle = new Bundle();
			intent = new Intent(context, PEPlayerActivity.class);
			bundle.putString("url", url);
			intent.putExtras(bundle);
		} else {
			intent = new Intent("android.intent.action.VIEW");
			// Lowercasing first lets "HTTP" and "https" pass the same prefix test.
			if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("http")) {
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setData(uri);
			}
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a successful part-content response in one of three forms. An XML document is parsed
	 * into chapterContent, and its local path and preview data are stored and the path handed to
	 * the view. A plain filename is loaded at chapterNum. Anything else only closes the loading
	 * dialog.
	 */
	private void handlePartContent(Bundle result) {
		boolean isXML = result.getBoolean("isXML");
		AppLogger.info(TAG, "MagazineReader.OnGetPartContentSucceed() entered, isXML="
				+ isXML);
		if (isXML) {
			ResponseData data = (ResponseData) result.getSerializable("doc");

			chapterContent = ChapterInfoParser.getInstance().parse(data);
			if (data != null) {
				data.release();
			}
			filePath = chapterContent.getLocalPath();
			chapterPreview = chapterContent.isPreview();
			previewText = chapterContent.getPreviewText();
			if (readerView != null && filePath != null) {
				readerView.setContentPath(filePath);
			}
		} else if (result.getString("filename") != null) {
			if (readerView != null) {
				readerView.loadLocalFile(result.getString("filename"), chapterNum);
			}
		} else {
			AppLogger.error(TAG, "MagzineReader.OnGetPartContentSucceed(), isXMl= false, dataPath=null");
			dismissProgressDialog();
		}
	}

	/**
	 * Runs for status 2016. Example: if the product screen earlier returned price "2" and the
	 * server price is "2", the purchase is sent at once. If the server price is "3", or no price
	 * came back, the product screen opens with request code 3.
	 */
	private void handleProductInfo(Bundle result, Object data) {
		if (result != null && result.getBoolean("isXML")) {
			ContentProductInfo productInfo = (ContentProductInfo) data;
			if (productInfo != null) {
				this.productInfo = productInfo;
				productId = this.productInfo.getProductId();
				String localPrice = this.productInfo.price;
				if (localPrice != null && localPrice.equals(productPrice)) {
					sendPurchaseRequest();
				} else {
					openProductInfo(3);
				}
			}
		}
	}

	/**
	 * The product id comes from ticket.getLanguage() and the digest key from ticket.getLabel();
	 * both go to the ticket listener together with the dialog. Each "$" in the tip text is
	 * replaced with bookName.
	 */
	private void showMonthTicketDialog(TtsVoiceConfig ticket) {
		String productId = ticket.getLanguage();
		String digestKey = ticket.getLabel();
		NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(this);
		registerSkinView(dialog);
		dialog.setTicketListener(new TicketSelectListener(this, productId, digestKey, dialog));
		dialog.setTipsText(getString(R.string.need_buy_month_ticket).replace("$", bookName));
		dialog.show();
	}

	/**
	 * Example: 24 becomes 26 on increase; 34 becomes 36 and is capped at 35; 13 on decrease
	 * becomes 11 and is raised to 12. The size is saved even for other buttons, and adjustFontSize
	 * then enables or disables the two font buttons.
	 */
	void changeFontSize(ReaderButton direction) {
		int currentFontSize = fontSize;
		switch (direction) {
		case FONTINCREASE:
			startTrackOnEvent("magz_dis_fontInc", "");
			currentFontSize += 2;
			fontSize = Math.min(currentFontSize, 35);
			applyVmagStyle();
			break;
		case FONTDECREASE:
			startTrackOnEvent("magz_dis_fontDec", "");
			currentFontSize -= 2;
			fontSize = Math.max(currentFontSize, 12);
			applyVmagStyle();
			break;
		default:
			break;
		}
		ReaderPreferences.setFontSize(fontSize);
		ReaderPreferences.commit();
		adjustFontSize();
	}

	/**
	 * Handles request 15. Status 0 with a parsed ticket shows the success toast, and a failed
	 * parse shows the network hint. Status 7107 parses a buy-ticket offer and opens the
	 * month-ticket dialog, printing any exception. Other statuses show the server message.
	 */
	private void handleMonthTicketResult(String response, int request, ResponseData data) {
		dismissProgressDialog();
		switch (StringUtils.parseStatusCode(response)) {
		case 0: {
			TtsVoiceConfig ticket = TicketPresenter.getInstance().parseMonthTicket(data);
			if (data != null && ticket != null) {
				Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
				break;
			}
			Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
			break;
		}
		case 7107:
			try {
				TtsVoiceConfig ticket = TicketPresenter.getInstance().parseBuyTicket(data);
				if (data != null && ticket != null) {
					showMonthTicketDialog(ticket);
					break;
				}
				Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				dismissProgressDialog();
				e.printStackTrace();
			}
			break;
		default:
			Toast.makeText(this, ErrorMessages.getMessage(response), Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Handles request 83. It acts only while the reader is active with its views. A "0" response
	 * removes contentId from favoriteIds and clears the favorite button; any other status shows
	 * the server message. Always returns true.
	 */
	private boolean handleRemoveFavorite(String response) {
		dismissProgressDialog();
		if (active && readerView != null && toolsBar != null) {
			if (!response.equalsIgnoreCase("0")) {
				Toast.makeText(this, ErrorMessages.getMessage(response),
						Toast.LENGTH_SHORT).show();
			} else if (toolsBar != null) {
				if (contentId != null && favoriteIds != null) {
					favoriteIds.remove(contentId);
				}
				toolsBar.setFavorited(false);
				Toast.makeText(
						this,
						getString(R.string.abstract_delete_favoriate_toast)
								+ getString(R.string.success),
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * Plays straight away when the network type name is "WIFI". Otherwise a dialog asks first, and
	 * its confirm listener gets the dialog, context and URL so it can start playback.
	 */
	private static void confirmVideoPlay(Context context, String url) {
		if (NetworkManager.getNetworkTypeName() == "WIFI") {
			fetchAndPlayVideo(context, url);
		} else {
			ReaderDialog dialog = new ReaderDialog(context, 0, 2);
			dialog.setContentText(R.string.mn_videoplayer_confirm_msg)
					.setLeftButton(R.string.btn_back_text, new VideoCancelListener(dialog))
					.setRightButton(R.string.mn_videoplayer_confirm,
							new VideoConfirmListener(dialog, context, url));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Example: 150 up gives 180, so the window gets 180 / 255 ≈ 0.71; 240 up gives 270, capped at
	 * 255 (1.0); 40 down gives 10, raised to 30. adjustBrightness refreshes the button states
	 * before the window attributes are applied.
	 */
	void changeBrightness(ReaderButton direction) {
		int level = brightness;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		switch (direction) {
		case LIGHTUP:
			startTrackOnEvent("magz_dis_lighInc", "");
			level += 30;
			level = Math.min(level, 255);
			break;
		case LIGHTDOWN:
			startTrackOnEvent("magz_dis_lighDec", "");
			level -= 30;
			level = Math.max(level, 30);
			break;
		default:
			break;
		}
		brightness = level;

		adjustBrightness();
		lp.screenBrightness = level / 255.0f;
		getWindow().setAttributes(lp);
		ReaderPreferences.setBrightness(brightness);
		ReaderPreferences.commit();
	}

	/**
	 * Handles request 68. Only a "0" response replaces bookmarks; any other status keeps the old
	 * list. bookmarkLoaded is set and the button refreshed in both cases.
	 */
	private void handleBookmarkListResult(String response, int request, ResponseData data) {
		if (response != null && response.equals("0")) {
			bookmarks = BookmarkPresenter.getInstance().parseBookmarkList(data);
			bookmarkAdded = false;
			data.release();
		}
		bookmarkLoaded = true;
		updateBookmarkState();
	}

	/**
	 * Handles request 2. Status -2 closes the reader; -1 and 7071 offer a retry. Status 0 parses
	 * the chapter and either starts reading or shows the finish dialog. Status 2016 opens the
	 * product screen and 9009 opens login. Any other status shows an error and closes the reader.
	 */
	private void handleChapterInfoResult(String response, int request, Object returnedData) {
		dismissProgressDialog();
		switch (StringUtils.parseStatusCode(response)) {
		case -2:
			Toast.makeText(this, ErrorMessages.getMessage(response),
					Toast.LENGTH_SHORT).show();
			closeReader();
			break;
		case -1:
		case 7071:
			showRetryDialog(request, response);
			break;
		case 0:
			if (returnedData != null) {
				ResponseData data = (ResponseData) returnedData;
				chapterContent = ChapterInfoParser.getInstance().parse(data);
				if (data != null) {
					data.release();
				}
				if (chapterContent != null) {
					// The share, score and vote pages opened from the more panel all take the book
					// URL of this chapter.
					shareUrl = chapterContent.getBookUrl();
					scoreUrl = chapterContent.getBookUrl();
					voteUrl = chapterContent.getBookUrl();
				}
				if (chapterContent == null) {
					Toast.makeText(appContext, getString(R.string.format_error),
							Toast.LENGTH_SHORT).show();
					if (!active) {
						finish();
					}
					break;
				}
				chapterPreview = chapterContent.isPreview();
				previewText = chapterContent.getPreviewText();
				// A pending request means onReadClick fetched this at the end of a local issue, so
				// the finish dialog is shown instead of reopening the issue.
				if (chapterRequestPending) {
					showFinishDialog();
					chapterRequestPending = false;
					break;
				}
				startReading();
			}
			break;
		// For status 2016 the returned object is a ContentProductInfo rather than ResponseData.
		// The product screen is opened with the same request code.
		case 2016: {
			ContentProductInfo info = (ContentProductInfo) returnedData;
			if (info != null) {
				productInfo = info;
				openProductInfo(request);
			}
			break;
		}
		case 9009:
			LoginHelper.showLogin(this, loginCallback);
			break;
		default:
			new SessionErrorDialog(this).showErrorMessage(false);
			closeReader();
			break;
		}
	}

	/**
	 * Handles request 11. Status 0 broadcasts the update and shows a toast, which for contentType
	 * "3" or "4" includes the product summary of the live ChapterProductRichInfo; it then reopens
	 * the issue. Statuses 2027, 2049 and 7086 close the reader. 9002 and 9003 offer a retry as
	 * request 11.
	 */
	private void handleReserveResult(String response, ResponseData returnedData) {
		switch (StringUtils.parseStatusCode(response)) {
		case -2:
		case -1:
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			Toast.makeText(this, getString(R.string.boutique_reserve_failed),
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			sendBroadcast(new Intent("com.beldetix.client.BOUTIQUEMONTHDETAIL_NEW"));
			if (ChapterProductRichInfo.getInstance() != null) {
				if (!"3".equals(contentType) && !"4".equals(contentType)) {
					Toast.makeText(this,
							getString(R.string.boutique_reserve_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this,
							getString(R.string.boutique_reserve_success1)
									+ ChapterProductRichInfo.getInstance()
											.getProductSummary()
									+ getString(R.string.boutique_reserve_success2),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this,
						getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
			}
			startReading();
			break;
		case 2027:
			Toast.makeText(
					this,
					getString(R.string.subscribe_catalog_limit_non_cm_user),
					Toast.LENGTH_LONG).show();
			closeReader();
			break;
		case 2049:
			ConsumeWarningDialog.show(appContext,
					getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			closeReader();
			break;
		case 7086:
			Toast.makeText(this,
					getString(R.string.subscribe_catalog_failed),
					Toast.LENGTH_LONG).show();
			closeReader();
			break;
		case 9002:
		case 9003:
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			showRetryDialog(11, response);
			break;
		case 9009:
			dismissProgressDialog();
			LoginHelper.showLogin(this, loginCallback);
			break;
		default:
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			Toast.makeText(this, ErrorMessages.getMessage(response),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Static entry used for video links. It reads the stream URL from the map and builds a player
	 * page address that carries it URL-encoded as a query value. With no network it shows a
	 * notice; otherwise it passes that page address to confirmVideoPlay. instance must be set.
	 */
	public static void playMagazineVideo(HashMap map) {
		String url = (String) map.get("URL");
		AppLogger.debug(TAG, "url = " + url);
		AppLogger.error(TAG, "Magzine originalURL = " + url);
		String pageUrl = "http://wap.example/bbc/p/video_play.jsp?vt=3&ftl_video="
				+ URLEncoder.encode(url);
		if (!NetworkManager.getInstance(instance).isConnected()) {
			ReaderDialog dialog = new ReaderDialog(instance, 0, 1);
			dialog.setContentText(R.string.network_error_hint)
					.setLeftButton(R.string.setting_alert_ok, new NetworkErrorOkListener(dialog));
			dialog.setCancelable(false);
			dialog.show();
		} else {
			confirmVideoPlay(instance, pageUrl);
		}
	}

	/**
	 * Handles request 38, the delete sent from handleBookmarkAdd. On status 0 it removes the local
	 * entry and clears the button; otherwise it shows the server message. Always returns true.
	 */
	private boolean handleDeleteBookmark(String response) {
		dismissProgressDialog();
		switch (StringUtils.parseStatusCode(response)) {
		case 0:
			String text = getString(R.string.delete_bookmark_sucess);
			Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			removeBookmarkLocal();
			break;
		default:
			Toast.makeText(this, ErrorMessages.getMessage(response),
					Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	/**
	 * Example: a response containing rstp_url":"abc" is cut at the marker and split on quotes into
	 * rstp_url, :, abc, so arr[2] is abc. When the marker is absent, substring(-1) throws, and
	 * fetchAndPlayVideo's catch ends the attempt without playing.
	 */
	private static String extractVideoUrl(String res) {
		String url = null;
		if (res != null) {
			String[] arr = res.substring(res.indexOf("rstp_url")).split("\"");
			if (arr.length >= 3) {
				url = arr[2];
			}
		}
		return url;
	}

	/**
	 * Copies the content type, catalog id and promotion type from productInfo, then opens
	 * ChapterProductRichInfo with request code 0, which onActivityResult checks for. Example:
	 * chapterNum -1 while not active gives parameters "-1,1"; once active it gives "-1,0".
	 * backFromChild lets onNewIntent finish this child first.
	 */
	private void openProductInfo(int requestType) {
		String parameter = String.valueOf(chapterNum);
		String parameters = !active ? parameter + ",1" : parameter + ",0";
		contentType = productInfo.getContentType();
		catalogId = productInfo.getCatalogId();
		promotionType = productInfo.getPromotionType();
		Intent intent = new Intent(this, ChapterProductRichInfo.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("CATALOG_ID_TAG", "3");
		intent.putExtra("CHAPTER_ID_TAG", "-1");
		intent.putExtra("REQUEST_PARAMETER_TAG", parameters);
		intent.putExtra("CHAPTER_FIRST_NUM_TAG", chapterNum);
		intent.putExtra("CONTENT_TYPE_TAG", "3");
		intent.putExtra("REQUEST_TAG", requestType);
		intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
		backFromChild = true;
		super.startActivityForResult(intent, 0);
	}

	/**
	 * Fetches the player page with 12-second connect and read timeouts, extracts the stream URL
	 * and hands it to playVideo. Every exception is printed. The finally block closes the stream
	 * and shuts the connection manager on success and on failure alike.
	 */
	static void fetchAndPlayVideo(Context context, String url) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 12000);
		HttpConnectionParams.setSoTimeout(params, 12000);
		HttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		InputStream is = null;
		try {
			is = client.execute(get).getEntity().getContent();
			String res = readStream(is);
			AppLogger.debug(TAG, "res = " + res);
			String videoUrl = extractVideoUrl(res);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("URL", videoUrl);
			map.put("isMagzinePlayerView", "MagzinePlayerView");
			playVideo(context, map);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(is);
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Handles request 6, only while the reader is active with its views. Status 0 records
	 * contentId in favoriteIds and sets the favorite button. Status 2019 sends the favorite
	 * request again. Status 7018 shows a dialog with a single confirm button, handled by
	 * FavoriteFullListener.
	 */
	private void handleFavoriteResult(String response, ResponseData returnedData) {
		dismissProgressDialog();
		if (active && readerView != null && toolsBar != null) {
			switch (StringUtils.parseStatusCode(response)) {
			case -2:
				Toast.makeText(this, ErrorMessages.getMessage(response),
						Toast.LENGTH_SHORT).show();
				closeReader();
				break;
			case 0:
				Toast.makeText(
						this,
						getString(R.string.abstract_favoriate_toast)
								+ getString(R.string.success), Toast.LENGTH_SHORT)
						.show();
				if (favoriteIds == null) {
					favoriteIds = new ArrayList();
				}
				if (contentId != null && !favoriteIds.contains(contentId)) {
					favoriteIds.add(contentId);
				}
				toolsBar.setFavorited(true);
				break;
			case 2019:
				sendFavoriteRequest();
				break;
			case 7018: {
				ReaderDialog dialog = new ReaderDialog(this, 0, 1);
				dialog.setMessage(R.string.abstract_favoriate_full)
						.setLeftButton(R.string.button_confirm,
								new FavoriteFullListener(this, dialog)).show();
				break;
			}
			case 9009:
				LoginHelper.showLogin(this, loginCallback);
				break;
			default:
				Toast.makeText(this, ErrorMessages.getMessage(response),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Handles request 4. Status 0 replaces bookmarks with the returned list and sets the button.
	 * Status 3124 looks up the bookmark on currentPage and sends a delete for it. Status 3125 asks
	 * before overwriting. Each branch closes the loading dialog except a sent delete, which leaves
	 * it for handleDeleteBookmark.
	 */
	private void handleBookmarkAdd(String response, ResponseData returnedData) {
		switch (StringUtils.parseStatusCode(response)) {
		case -2:
			dismissProgressDialog();
			Toast.makeText(this, ErrorMessages.getMessage(response),
					Toast.LENGTH_SHORT).show();
			closeReader();
			break;
		case 0: {
			dismissProgressDialog();
			if (returnedData != null) {
				bookmarks = BookmarkPresenter.getInstance().parseBookmarks(returnedData);
				bookmarkAdded = true;
				returnedData.release();
			}
			toolsBar.setBookmarked(true);
			String text = getString(R.string.abstract_addbookmark_from_bs_successed);
			Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			break;
		}
		case 3109:
			dismissProgressDialog();
			break;
		case 3124:
			if (bookmarks != null) {
				getCurrentBookmarkId();
				if (currentBookmarkId != null) {
					DeleteBookmarkPresenter deleteRequest = new DeleteBookmarkPresenter(this, handler);
					Bundle data = new Bundle();
					data.putString("bookmarkId", currentBookmarkId);
					deleteRequest.sendWithArgs(data);
					break;
				}
				dismissProgressDialog();
				Toast.makeText(this, getResources().getString(
						R.string.delete_user_bookmark_fail), Toast.LENGTH_LONG).show();
				break;
			}
			dismissProgressDialog();
			Toast.makeText(this, getResources().getString(
					R.string.delete_user_bookmark_fail), Toast.LENGTH_LONG).show();
			break;
		case 3125: {
			dismissProgressDialog();
			ReaderDialog dialog = new ReaderDialog(this, 0, 1);
			dialog.setMessage(R.string.abstract_addbookmark_overwrite)
					.setLeftButton(R.string.button_confirm, new BookmarkOverwriteListener(this, dialog)).show();
			break;
		}
		case 9009:
			dismissProgressDialog();
			LoginHelper.showLogin(this, loginCallback);
			break;
		default:
			dismissProgressDialog();
			Toast.makeText(this, ErrorMessages.getMessage(response),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Loads or unloads the night skin package and sets the matching colours. It returns false when
	 * night mode is wanted but the package is missing, or when day mode is wanted and the night
	 * skin was not active; either way the colours, the bottom bar mode and the skinned views are
	 * still refreshed.
	 */
	private boolean applyNightSkin(boolean night) {
		boolean changed = true;
		ReaderPreferences.setNightTheme(nightMode);
		if (night) {
			if (ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
				ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
			} else {
				AppLogger.debug(TAG, "no night package now");
				changed = false;
			}
		} else if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
				"com.ophone.reader.skin.night")) {
			// use the original package
			ThemeResources.loadSkin("");
			ReaderPreferences.setSkinMode("default");
		} else {
			changed = false;
		}
		// Colours are set from the night argument even when the skin package could not change.
		if (night) {
			bgColor = 0xFF000000;
			fontColor = 0xFF424542;
			showNightSkinDialogIfNeeded();
		} else {
			bgColor = 0xFFDBDBDB;
			fontColor = 0xFF4A3831;
		}

		if (toolsBar != null) {
			toolsBar.bottomBar.setDayMode(!nightMode);
		}
		updateUIResource();

		return changed;
	}

	/**
	 * Saves only while canRefresh holds, writing both the progress records and the bookshelf
	 * entry.
	 */
	final void saveProgressIfActive(boolean autoSaving) {
		if (canRefresh) {
			saveProgress(autoSaving);
			updateBookshelf();
		}
	}

	/**
	 * When connected, the page position goes to the server through the normal send path. When
	 * offline and auto-saving, it goes through the async send path. A manual save while offline
	 * skips the server. The recent-read record is always written when bookName is set, and shelved
	 * or favorited issues also update the shelf.
	 */
	private void saveProgress(boolean autoSaving) {
		int page;
		if (readerView != null) {
			page = readerView.getCurrentPage();
		} else {
			page = 0;
		}

		if (bookName != null) {
			if (NetworkManager.getInstance(appContext).isConnected()) {
				requestPageData(page, false);
			} else if (autoSaving) {
				requestPageData(page, true);
			}
			RecentReadDatabase.getInstance(this).saveProgress(
					contentId, bookName, 3, null, bookName,
					null, bigLogoUrl, page, progressText);
		}

		if (BookshelfDatabase.getInstance(appContext).isOnShelf(contentId)
				|| favoriteIds != null && contentId != null
				&& favoriteIds.contains(contentId)) {
			addToShelf(false);
		}
	}

	/**
	 * Acts only for online reading with a known bookName. The remote shelf bookmark is sent only
	 * when connected with a valid session; the local shelf record is written and the favorite
	 * button set in every case. fromManual is passed through to ShelfBookmarkManager.
	 */
	final void addToShelf(boolean fromManual) {
		int page = 0;
		if (readerView != null) {
			page = readerView.getCurrentPage();
		}

		if (bookName != null && isOnline) {
			if (NetworkManager.getInstance(appContext).isConnected()
					&& LoginModel.isSessionValid()) {
				new ShelfBookmarkManager(getApplicationContext()).addBookmark(
						this, null, contentId, page, contentId, fromManual);
			}
			BookshelfDatabase.getInstance(this).upsertBookmark(contentId,
					bookName, 3, null, bookName, null, bigLogoUrl, page,
					progressText);
			toolsBar.setFavorited(true);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			dismissProgressDialog();
		}
	}

	/**
	 * A 401 triggers an auth refresh for the first two occurrences and returns. Example: the third
	 * 401 makes authRetryCount 3 and falls through. There, a local reader with a network fetches
	 * chapter info again; otherwise the reader closes and ErrorHandler reports the code.
	 */
	@Override
	public void handleError(int errorCode) {
		AppLogger.info(TAG, "MagazineReader.handleError(), errorCode="
				+ errorCode + " , type=");
		if (errorCode != 0) {
			if (errorCode == 401) {
				authRetryCount++;
				if (authRetryCount < 3) {
					if (instance != null) {
						GlobalAuth.getInstance().refreshAuth(contentId, this, false);
					}
					return;
				}
			}
			if (instance != null && !isOnline
					&& NetworkManager.getInstance(appContext).isConnected()) {
				sendGetChapterInfoRequest();
				chapterRequestPending = false;
			} else {
				if (instance != null) {
					closeReader();
				}
				ErrorHandler.getInstance((Activity) appContext).handleError(errorCode);
			}
		}
	}

	/**
	 * Both the total and the position are pushed to the indicator bar, the total first.
	 */
	public void updateProgress(int position, int count) {
		if (indicatorBar != null) {
			indicatorBar.setPageCount(count);
			indicatorBar.setProgress(position, true);
		}
	}

	/**
	 * Sends the current page for contentId, which is used as both content and chapter id, with the
	 * encoded user id header. bReserve chooses the presenter's async send; otherwise sendWithArgs
	 * is used.
	 */
	public void requestPageData(int page, boolean bReserve) {
		Bundle data = new Bundle();

		data.putString("contentID", contentId);
		data.putString("chapterID", contentId);
		data.putInt("position", page);
		data.putInt("isResponse", 0);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);

		pageDataRequest = new PageDataPresenter(appContext, handler);
		if (bReserve) {
			pageDataRequest.sendRequestAsync(data);
		} else {
			pageDataRequest.sendWithArgs(data);
		}
	}

	/**
	 * Entry for part-content and purchase results. A local reader only restarts on "0". For
	 * request 3 the status decides between retry, loading the content, buying, login or closing.
	 * For any other request code, "0" and "2017" load the content, 9002 and 9003 offer a retry,
	 * and the rest go to handleReserveStatus.
	 */
	public void handlePartContentResult(String status, int requestCode,
			Bundle result, Object data) {
		AppLogger.info(TAG, "MagzineReader.handleResultPartContent(), request="
				+ requestCode + ", status=" + status);
		if (!isOnline) {
			if ("0".equalsIgnoreCase(status)) {
				startReading();
			}
		} else if (requestCode == 3) {
			switch (StringUtils.parseStatusCode(status)) {
			case -2:
			case -1:
			case 7071:
				// Example: the first failure makes retryCount 1 and the second makes it 2, each
				// offering a retry. The third reaches 3, resets the count, shows the network hint
				// and closes the reader if it is not yet active.
				retryCount++;
				if (retryCount < 3) {
					if (!SessionErrorDialog.dismissStaleDialogs(this)) {
						new SessionErrorDialog(this).handleSessionError(true,
								status, new PartRetryListener(this));
					}
					break;
				}
				retryCount = 0;
				dismissProgressDialog();
				if (readerView != null) {
					readerView.messageHandler.sendEmptyMessage(0);
				}
				Toast.makeText(this,
						getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();
				if (!active) {
					closeReader();
				}
				break;
			case 0:
				retryCount = 0;
				handlePartContent(result);
				break;
			case 2016:
				retryCount = 0;
				handleProductInfo(result, data);
				break;
			case 2049:
				ConsumeWarningDialog.show(appContext,
						getString(R.string.consume_warning_title),
						getString(R.string.server_response_2049));
				closeReader();
				break;
			case 9009:
				retryCount = 0;
				dismissProgressDialog();
				LoginHelper.showLogin(this, loginCallback);
				break;
			default:
				dismissProgressDialog();
				Toast.makeText(this, ErrorMessages.getMessage(status),
						Toast.LENGTH_SHORT).show();
				if (!active) {
					closeReader();
				}
				break;
			}
		} else if ("0".equalsIgnoreCase(status)) {
			if (!reserveToastShown) {
				Toast.makeText(this,
						getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
				reserveToastShown = true;
			}
			handlePartContent(result);
		} else if ("2017".equalsIgnoreCase(status)) {
			reserveToastShown = true;
			handlePartContent(result);
		} else if (status != null
				&& (status.equalsIgnoreCase("9002") || status.equalsIgnoreCase("9003"))) {
			showRetryDialog(requestCode, status);
		} else {
			handleReserveStatus(status, null);
		}
	}

	/**
	 * Handles request 8 and statuses passed on by handlePartContentResult. Statuses 0 and 2017
	 * reopen the issue, 2049 warns and closes, 2053 opens the product screen once, 9002 and 9003
	 * retry as request 8, and 9009 opens login.
	 */
	public void handleReserveStatus(String status, ResponseData returnedData) {
		switch (StringUtils.parseStatusCode(status)) {
		case -2:
		case -1:
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			Toast.makeText(this, getString(R.string.boutique_reserve_failed),
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			if (!reserveToastShown) {
				Toast.makeText(this,
						getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
				reserveToastShown = true;
			}
			startReading();
			break;
		case 2017:
			reserveToastShown = true;
			startReading();
			break;
		case 2049:
			reserveToastShown = false;
			ConsumeWarningDialog.show(appContext,
					getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			closeReader();
			break;
		case 2053:
			if (reserveToastShown) {
				openProductInfo(3);
				reserveToastShown = false;
			}
			break;
		case 9002:
		case 9003:
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			showRetryDialog(8, status);
			break;
		case 9009:
			dismissProgressDialog();
			LoginHelper.showLogin(this, loginCallback);
			break;
		default:
			reserveToastShown = false;
			if (readerView != null) {
				readerView.messageHandler.sendEmptyMessage(0);
			}
			Toast.makeText(this, ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void onVideoLinkClicked(HashMap map) {
		playMagazineVideo(map);
	}

	/**
	 * refreshProgress runs on every call; the rest happens only when the mode actually changes.
	 * The bars are shown or hidden, the pagination view is updated for the new mode, the engine is
	 * told, and the window's fullscreen flag follows.
	 */
	public void setFullScreen(boolean fullScreen) {
		refreshProgress();
		if (isFullScreen != fullScreen) {
			isFullScreen = fullScreen;
			if (isFullScreen) {
				toolsBar.collapse();
				toolsBar.titleBar.setVisibility(View.GONE);
				toolsBar.bottomBar.setVisibility(View.GONE);
				paginationView.update(readerView.getCurrentPage(), pageCount, isFullScreen);
			} else {
				toolsBar.titleBar.setVisibility(View.VISIBLE);
				toolsBar.bottomBar.setVisibility(View.VISIBLE);
				paginationView.update(readerView.getCurrentPage(), pageCount, isFullScreen);
			}

			readerView.setFullScreen(isFullScreen);

			if (isFullScreen) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Touches on the catalog page are ignored. Otherwise displayPage records the page before the
	 * bars toggle, which onActivityResult later compares against.
	 */
	public void onVmagCenterTouched(boolean fullScreen, Vmag vmag) {
		AppLogger.debug(TAG, "OnVmagCenterTouched:" + fullScreen);
		if (!vmag.isCatalog()) {
			refreshProgress();
			displayPage = readerView.getCurrentPage();
			setFullScreen(fullScreen);
		}
	}

	/**
	 * Central result entry for the presenters that report to handler. Request 68 is handled before
	 * any status checks. Then a null response closes the reader and returns false, shared statuses
	 * open retry or login, "-2" closes, and every other request code goes to its own handler.
	 * Always returns true except for a null response.
	 */
	public boolean handleResult(String response, int request,
			Object returnedData) {
		boolean handled = true;
		AppLogger.info(TAG, "MagazineReader.handleResult(request=" + request + "), entered");

		// Requests 0, 1 and 5, and every result while resultsPaused is set, are ignored here.
		if (!resultsPaused && request != 0 && request != 1 && request != 5) {
			if (request == 68) {
				handleBookmarkListResult(response, request, (ResponseData) returnedData);
			} else {
				AppLogger.info(TAG, "MagazineReader.handleResult(request=" + request
						+ "), response status =" + response);

				if (response == null) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					new SessionErrorDialog(this).showErrorMessage(false);
					closeReader();
					handled = false;
				} else if ((response.equalsIgnoreCase("-1")
						|| response.equalsIgnoreCase("7071")
						|| response.equalsIgnoreCase("9002")
						|| response.equalsIgnoreCase("9003"))
						&& request != 5) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					dismissProgressDialog();
					if (!SessionErrorDialog.dismissStaleDialogs(this)) {
						new SessionErrorDialog(this).handleSessionError(true,
								response, new LoginResendCallback(this, request));
					}
				} else if ("9009".equals(response)) {
					LoginHelper.showLogin(this, loginCallback);
				} else if (response.equals("-2") && request != 5) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					Toast.makeText(this, ErrorMessages.getMessage(response),
							Toast.LENGTH_SHORT).show();
					closeReader();
				} else if (request == 2) {
					handleChapterInfoResult(response, request, returnedData);
				} else if (request == 8) {
					handleReserveStatus(response, (ResponseData) returnedData);
				} else if (request == 11) {
					handleReserveResult(response, (ResponseData) returnedData);
				} else if (request == 6) {
					handleFavoriteResult(response, (ResponseData) returnedData);
				} else if (request == 83) {
					handleRemoveFavorite(response);
				} else if (request == 4) {
					handleBookmarkAdd(response, (ResponseData) returnedData);
				} else if (request == 38) {
					handleDeleteBookmark(response);
				} else if (request == 69) {
					dismissProgressDialog();
					if ("0".equalsIgnoreCase(response)) {
						Toast.makeText(
								this,
								getString(R.string.magazine_reserveupdate_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this,
								getString(R.string.magazine_reserveupdate_fail),
								Toast.LENGTH_SHORT).show();
					}
					closeReader();
				} else if (request == 15) {
					dismissProgressDialog();
					handleMonthTicketResult(response, request,
							(ResponseData) returnedData);
				}
			}
		}
		return handled;
	}

	/**
	 * Creates each view only when it is missing, so a repeat call keeps the existing views. The
	 * indicator bar, more view, layout listener and every presenter are built anew on each call.
	 * applyNightSkin runs last so that the skin reaches all the views created above.
	 */
	protected void initViews() {
		if (rootLayout == null) {
			rootLayout = new FrameLayout(this);
		}
		if (readerView == null) {
			readerView = new MagazinePlayerView(this);
		}
		if (maskImage == null) {
			maskImage = new MaskingImageView(this);
			maskImage
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}
		if (toolsBar == null) {
			toolsBar = new ToolsBar(this);

			toolsBar.bottomBar.setMagazineMode(true);

			toolsBar.titleBar.setGoBackClickListener(backClickListener);
			toolsBar.titleBar.setTitleListener(titleClickListener);
			toolsBar.titleBar.setListIndexClickListener(toolbarClickListener);
			toolsBar.titleBar.setBookmarkClickListener(toolbarItemListener);

			toolsBar.setToolsListener(toolsListener);
			// The font and brightness buttons are the bottom bar's, found by their ReaderButton tag.
			viewCallback = new ReaderCallback() {
				// Looks up the bottom bar child tagged with the given ReaderButton; a button with
				// no matching view is left alone.
				@Override
				public void setButtonEnabled(ReaderButton button, boolean enabled) {
					View view = toolsBar.bottomBar.findViewWithTag(button);
					if (view != null) {
						view.setEnabled(enabled);
					}
				}

				@Override
				public void updateSkin() {
					toolsBar.bottomBar.refreshIcons();
				}
			};
		}
		if (paginationView == null) {
			paginationView = new PaginationView(this);
		}

		if (chapterPanel == null) {
			chapterPanel = new ChapterPanel(appContext);
		}

		if (uiHandler == null) {
			uiHandler = new UiHandler(this);
		}

		// load skin preferences
		nightMode = ReaderPreferences.isNightTheme();

		initIndicatorBar();

		moreView = new MoreView(this);

		moreView.setItemClickListener(moreItemListener);
		moreView.setShareClickListener(moreShareListener);
		moreView.setCommentClickListener(moreCommentListener);

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));

		pageRequest = new GetPartContentPresenter(appContext, presenterHandler);
		purchaseRequest = new SubscribeContent4Presenter(appContext, presenterHandler);
		orderRequest = new SubscribeContentPresenter(appContext, handler);
		promotionRequest = new SubscribeCatalogPresenter(appContext, handler);
		addFavoriteRequest = new AddFavoritePresenter(this, handler);
		pageDataRequest = new PageDataPresenter(appContext, handler);
		positionRequest = new ReadPositionPresenter(appContext, handler);
		chapterInfoRequest = new ChapterInfoPresenter(appContext, handler);
		contentInfoRequest = new ContentInfoPresenter(appContext, handler);
		favoriteRequest = new FavoritePresenter(this, handler);

		applyNightSkin(nightMode);
	}

	/**
	 * Sends the read position with an empty header map. positionRequest must exist;
	 * loadCurrentPage recreates it before calling this.
	 */
	public void requestReadPosition(int position) {
		Bundle data = new Bundle();
		data.putString("contentID", contentId);
		data.putString("chapterID", contentId);
		data.putInt("position", position);
		data.putSerializable("hesders", new HashMap<String, String>());

		positionRequest.sendWithArgs(data);
	}

	/**
	 * A local reader only refreshes the bookmark button. Online, hide=true shows the chapter
	 * panel, and hide=false hides it after refreshing the bookmark button.
	 */
	public void updateToolsBar(boolean hide) {
		if (!isOnline) {
			updateBookmarkState();
		} else if (hide) {
			if (chapterPanel != null) {
				chapterPanel.show();
			}
		} else {
			updateBookmarkState();
			if (chapterPanel != null) {
				chapterPanel.hide();
			}
		}
	}

	/**
	 * Rebuilds the view stack for a new issue and reads the launch extras. The FrameLayout order
	 * puts the reader at the bottom and the chapter panel on top. chapterPanel must already exist,
	 * which initViews ensures.
	 */
	protected void resetViews() {
		productPrice = null;
		bookmarkLoaded = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout.removeAllViews();
		setContentView(rootLayout);
		if (readerView != null && rootLayout != null && toolsBar != null) {
			rootLayout.addView(readerView);
			if (paginationView != null) {
				rootLayout.addView(paginationView);
				paginationView.prepare();
			}
			rootLayout.addView(maskImage);
			rootLayout.addView(toolsBar);
			rootLayout.addView(chapterPanel);

			readerView.setFullScreen(true);
			toolsBar.collapse();
			toolsBar.titleBar.setVisibility(View.GONE);
			toolsBar.bottomBar.setVisibility(View.GONE);
			maskImage.setVisibility(View.GONE);
		}

		// Runs after the views are added, so the title below shows the new issue's bookName.
		readIntentExtras();
		if (bookName != null && toolsBar != null) {
			toolsBar.titleBar.setBookName(bookName);
		}
		chapterPanel.hide();
	}

	public void setReloadOnResume(boolean value) {
		reloadOnResume = value;
	}

	/**
	 * Resets the per-issue state and decides between local and online reading. It loads
	 * recent-read data and bookmarks only when connected, then opens the issue in the view. For
	 * online reading filePath stays null, so the view is opened with a null path.
	 */
	protected void startReading() {
		retryCount = 0;
		chapterLoaded = false;
		active = false;
		firstRequest = true;
		filePath = null;

		checkOfflineFile();
		if (NetworkManager.getInstance(appContext).isConnected()) {
			initRecentlyRead();
			showCommentDialog();
		}

		if (bookName != null && toolsBar != null) {
			toolsBar.titleBar.setBookName(bookName);
		}
		AppLogger.debug(TAG, "startReading, mPath = " + filePath);

		if (readerView != null) {
			readerView.open(filePath, isOnline, chapterNum);
		}
	}

	/**
	 * A menu key down is consumed while the reader is active and the chapter panel is hidden. It
	 * toggles the catalog menu when the engine has a catalog and is not on it. Without a catalog
	 * it returns false when offline or in offline mode. Every other key event goes to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (active && (chapterPanel == null || !chapterPanel.isShown())) {
				if (readerView.vmag.isHasCatalog() && !readerView.vmag.isCatalog()) {
					if (readerView != null && readerView.vmag != null
							&& readerView.vmag.isFullScreen()) {
						startTrackOnEvent("magz_cMT_notFullS", "");
					}
					showCatalog();
				} else if (!NetworkManager.getInstance(appContext).isConnected()
						|| ReaderPreferences.isOfflineMode()) {
					return handled;
				}
				handled = true;
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Uses contentId as both content and chapter id and always sends pageId "-1", with blockId
	 * taken from the intent. The result reaches handleChapterInfoResult through handleResult.
	 */
	public void sendGetChapterInfoRequest() {
		Bundle data = new Bundle();
		data.putString("catalogId", null);
		data.putString("contentId", contentId);
		data.putString("chapterId", contentId);
		data.putString("pageId", "-1");
		data.putString("blockId", blockId);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);

		AppLogger.info(TAG, "MagazineReader.sendGetChapterInfoRequest() send request");

		this.chapterInfoRequest.sendWithArgs(data);
	}

	public void sendContentInfoRequest() {
		Bundle data = new Bundle();
		data.putString("catalogId", null);
		data.putString("contentId", contentId);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);
		this.contentInfoRequest.sendWithArgs(data);
	}

	/**
	 * Shows the network hint and closes the reader. Clearing canRefresh first means an issue that
	 * never became active does not have its progress saved.
	 */
	public void showNetworkError() {
		Toast.makeText(this,
				getString(R.string.network_error_hint),
				Toast.LENGTH_LONG).show();
		if (!active) {
			canRefresh = false;
		}
		closeReader();
	}

	/**
	 * Sends the catalog id and promotion type stored by openProductInfo, along with counter,
	 * simSi, sToken and the encoded user id header.
	 */
	public void sendPromotionRequest() {
		Bundle data = new Bundle();
		data.putString("catalogId", catalogId);
		data.putInt("counter", counter);
		data.putString("simsi", simSi);
		data.putString("stoken", sToken);
		data.putString("promotionType", promotionType);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);
		promotionRequest.sendWithArgs(data);
	}

	public void sendFavoriteRequest() {
		Bundle data = new Bundle();
		data.putString("contentID", contentId);
		this.favoriteRequest.sendWithArgs(data);
	}

	/**
	 * Builds the same chapterNum parameter as openProductInfo: ",1" while not active, ",0" once
	 * active. It buys productId, which handleProductInfo set, and sends nothing when the presenter
	 * has been released.
	 */
	public void sendPurchaseRequest() {
		String parameter = String.valueOf(chapterNum);
		if (!active) {
			parameter = parameter + ",1";
		} else {
			parameter = parameter + ",0";
		}
		Bundle data = new Bundle();
		data.putString("productId", productId);
		data.putString("contentId", contentId);
		data.putString("chapterId", "-1");
		data.putString("parameters", parameter);
		data.putString("version", HttpConfig.CLIENT_VERSION);
		data.putString("catalogId", null);
		data.putInt("counter", counter);
		data.putString("simsi", simSi);
		data.putString("stoken", sToken);
		data.putString("verifyCode", null);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);

		if (purchaseRequest != null) {
			purchaseRequest.sendWithArgs(data);
		}
	}

	/**
	 * Orders productId with a count of 1 for the whole content; chapter id is "-1".
	 */
	public void sendOrderRequest() {
		Bundle data = new Bundle();

		data.putString("productId", productId);
		data.putString("contentId", contentId);
		data.putString("chapterId", "-1");
		data.putString("fascicleId", null);
		data.putString("catalogId", null);
		data.putInt("count", 1);
		data.putInt("counter", counter);
		data.putString("simsi", simSi);
		data.putString("stoken", sToken);
		data.putString("verifyCode", null);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);
		orderRequest.sendWithArgs(data);
	}

	/**
	 * Saves progress first. With a network, a local reader fetches chapter info once and then
	 * shows the finish dialog, while an online reader shows the finish dialog directly. Without a
	 * network it shows dialog 2, which asks whether to read again.
	 */
	public void onReadClick() {
		saveProgressIfActive(false);
		if (NetworkManager.getInstance(appContext).isConnected()) {
			if (!isOnline) {
				if (!chapterRequestPending) {
					sendGetChapterInfoRequest();
					chapterRequestPending = true;
					showProgressDialog();
				}
			} else { // show end page dialog
				showFinishDialogIfNeeded();
			}
		} else {
			showDialog(2);
		}
	}

	/**
	 * Example: page 15 of 40 gives 15 × 100 / 40 = 37.5, so progressText is "37.5%"; 1 of 3 gives
	 * 33.33, formatted "33.3%". A zero page count keeps the previous text. Reaching any page past
	 * 0 turns off catalogShowable and shows the progress hint once.
	 */
	protected void refreshProgress() {
		if (active && readerView != null && toolsBar != null) {
			int pagepainted = readerView.getCurrentPage();
			pageCount = readerView.getPageCount();

			if (pageCount > 0) {
				double progress = pagepainted * 100.0 / pageCount;
				DecimalFormat df = new DecimalFormat("#0.#");
				progressText = df.format(progress) + "%";
			}
			updateProgress(pagepainted, pageCount);
			if (pagepainted > 0) {
				catalogShowable = false;

				if (!progressHinted && active) {
					progressHinted = true;
					toolsBar.hintView.show();
				}
			}
			if (paginationView != null) {
				paginationView
						.update(readerView.getCurrentPage(), pageCount, isFullScreen);
			}

			boolean exists = false;
			if (bookmarks != null && bookmarks.size() > 0) {
				for (Object item : bookmarks) {
					BookmarkEntry entry = (BookmarkEntry) item;
					if (entry != null
							&& entry.getPageIndex() == this.readerView.getCurrentPage()) {
						exists = true;
						break;
					}
				}
			}
			if (exists) {
				toolsBar.setBookmarked(true);
			} else {
				toolsBar.setBookmarked(false);
			}
		}
	}

	/**
	 * Posts message 1 to uiHandler after 80 ms. After releaseViews it does nothing.
	 */
	public void delayUiUpdate() {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessageDelayed(1, 80L);
		}
	}

	/**
	 * The full-screen mask is shown only in night mode.
	 */
	public void updateMaskVisibility() {
		if (maskImage != null) {
			if (nightMode) {
				maskImage.setVisibility(View.VISIBLE);
			} else {
				maskImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles the product screen opened with request code 0. Result 1 or 3 refreshes the progress
	 * state and closes the reader. Result 2 stores the returned price for handleProductInfo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 0) {
			backFromChild = false;

			switch (resultCode) {
			case 1:
			case 3:
				if (chapterPanel != null) {
					chapterPanel.hide();
				}

				if (active) {
					refreshProgress();
				}
				if (indicatorBar != null) {
					if (readerView != null && readerView.vmag != null
							&& displayPage != readerView.vmag.getCurPageNum()) {
						indicatorBar.setChanged(true);
					} else {
						indicatorBar.setChanged(false);
					}
				}

				closeReader();
				break;
			case 2:
				if (data != null) {
					productPrice = data.getStringExtra("PRODUCT_PRICE");
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Window features must be set before any content view, so they come before super.onCreate and
	 * the view setup. Preferences are loaded before initViews reads the night theme. An online
	 * issue with no network is finished right after startReading.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		AppLogger.info(TAG, "MagazineReader.onCreate() entered");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(icicle);
		ReaderPreferences.load(this);
		appContext = this;
		instance = this;

		if (TrackManager.trackEnabled) {
			TrackManager.getInstance().onEvent(appContext, "start_magazineReader", "smr_start_magazineReader");
			startTrackOnEvent("rate_loadMagReader", "");
			onKVEventStart("time_magzineReader", "tmr_magzineReader");
		}
		initViews();
		resetViews();
		startReading();

		if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
			finish();
		}
	}

	/**
	 * Dialog 1 shows the finish dialog and then also builds the read-again dialog, which is
	 * returned. Dialog 3 is the update question with a checkbox whose listeners all read its
	 * state. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ReaderDialog dialog = null;
		switch (id) {
		case finishDialogId:
			showFinishDialog();
			// falls through to build the read-again dialog
		case 2: {
			readAgainDialog = new ReaderDialog(this, 0, 2);
			readAgainDialog.setMessage(R.string.magzine_read_again_question)
					.setLeftButton(R.string.comic_read_again_button_no, new DialogCloseClickListener(this))
					.setRightButton(R.string.comic_read_again_button_yes, new EndDialogRetryClickListener(this));
			WindowManager.LayoutParams lp = readAgainDialog.getWindow().getAttributes();
			readAgainDialog.getWindow().setAttributes(lp);
			lp.alpha = 0.9f;
			dialog = readAgainDialog;
			break;
		}
		case 3: {
			dialogView = LayoutInflater.from(this).inflate(R.layout.update_magziner_dialog, null);
			((TextView) dialogView.findViewById(R.id.alert_text))
					.setText(R.string.magzine_read_update_question);
			CheckBox box = (CheckBox) dialogView.findViewById(R.id.hint_checkbox);
			((TextView) dialogView.findViewById(R.id.hint_textview))
					.setOnClickListener(new CheckBoxToggleClickListener(this, box));
			updateDialog = new ReaderDialog(this, 0, 2).setCustomContent(dialogView)
					.setLeftButton(R.string.pickcontactsnew_ok, new CheckBoxApplyClickListener(this, box))
					.setRightButton(R.string.magzine_update_cancel, new CheckBoxConfirmClickListener(this, box));
			updateDialog.setOnCancelListener(new CheckBoxCancelListener(this, box));
			updateDialog.setOnKeyListener(new SearchKeyListener(this));
			WindowManager.LayoutParams lp = updateDialog.getWindow().getAttributes();
			updateDialog.getWindow().setAttributes(lp);
			lp.alpha = 0.9f;
			dialog = updateDialog;
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Stops the engine before releaseViews drops the references. It restores the system backlight
	 * mode and ends the analytics timer that checkOfflineFile started for the same source and
	 * mode.
	 */
	@Override
	protected void onDestroy() {
		AppLogger.debug(TAG, "ondestroy");
		if (readerView != null) {
			if (readerView.vmag != null) {
				readerView.vmag.cleanData();
			}
			readerView.stopFetching();
			readerView.release();
		}
		releaseViews();
		if (instance == this) {
			instance = null;
		}
		ScreenSettings.applyBacklight((Context) this, ReaderPreferences.getBacklightMode());
		if (!isOnline) {
			if (fromDetail) {
				onKVEventEnd("time_dtMagzOflineRea", "tdmofr_dtMagzOflineRea");
			}
			if (fromShelf) {
				onKVEventEnd("time_bsMagzOflineRea", "tmofr_bsMagzOflineRea");
			}
		} else {
			if (fromDetail) {
				onKVEventEnd("time_dtMagzOnlineRea", "tdmor_dtMagzOnlineRea");
			}
			if (fromShelf) {
				onKVEventEnd("time_bsMagzOnlineRea", "tmor_bsMagzOnlineRea");
			}
		}
		super.onDestroy();
	}

	/**
	 * The back key down is consumed here and only recorded; the action happens on key up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backKeyPressed = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back is handled in priority order. First any open finish, read-again or update dialog is
	 * dismissed. Next the catalog is reopened when allowed. Then the bars are hidden if they are
	 * showing, and only after that does the reader run the exit flow.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (finishDialog != null && finishDialog.isShowing()) {
				finishDialog.dismiss();
				backKeyPressed = false;
				return true;
			}
			if (readAgainDialog != null && readAgainDialog.isShowing()) {
				readAgainDialog.dismiss();
				backKeyPressed = false;
				return true;
			}
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
				backKeyPressed = false;
				return true;
			}
			// With a catalog available, back returns to it: fullscreen is restored if needed and
			// progress saved before the engine shows the catalog.
			if (catalogShowable && readerView != null && readerView.vmag != null
					&& readerView.vmag.isHasCatalog() && !readerView.vmag.isCatalog()
					&& toolsBar != null) {
				backKeyPressed = false;
				if (!isFullScreen) {
					readerView.setFullScreen(true);
					toolsBar.collapse();
					toolsBar.titleBar.setVisibility(View.GONE);
					toolsBar.bottomBar.setVisibility(View.GONE);
					isFullScreen = true;
					setContentView(rootLayout);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				saveProgressIfActive(false);
				readerView.vmag.showCatalog();
				return true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
				backKeyPressed = false;
				if (!isFullScreen) {
					setFullScreen(true);
					return true;
				}
				handleExit();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stores the new intent for readIntentExtras, closes a waiting product screen and any open
	 * dialogs, then rebuilds the views and opens the new issue.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (backFromChild) {
			finishActivity(0);
		}
		pendingIntent = intent;

		if (finishDialog != null && finishDialog.isShowing()) {
			finishDialog.dismiss();
		}
		if (readAgainDialog != null && readAgainDialog.isShowing()) {
			readAgainDialog.dismiss();
		}
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		resetViews();

		startReading();
		super.onNewIntent(intent);
	}

	/**
	 * Auto-saves progress only once the reader is active; settings are saved on every pause.
	 */
	@Override
	protected void onPause() {
		if (active) {
			saveProgressIfActive(true);
		}
		saveSettings();
		super.onPause();
	}

	/**
	 * Finishes other readers, then picks up preference changes made elsewhere. The skin is
	 * reapplied only when the stored night setting differs from the current one. Font, brightness,
	 * text scale and hint settings are reloaded, and the view restores its own state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		finishOtherReaders();

		if (nightMode != ReaderPreferences.isNightTheme()) {
			nightMode = ReaderPreferences.isNightTheme();
			applyNightSkin(nightMode);
		}

		fontSize = ReaderPreferences.getFontSize();
		brightness = ReaderPreferences.getBrightness();
		textScale = ReaderPreferences.getTextScale();
		showHintWindow = ReaderPreferences.isShowHint();

		this.toolsBar.bottomBar.setDayMode(!nightMode);
		readerView.restoreState();
	}

	/**
	 * Shows the reserve progress text. The last flag follows isFullScreen, so the dialog matches
	 * the current window mode.
	 */
	public void showProgressDialog() {
		if (isFullScreen) {
			loadingDialog = LoadingDialog.showLoading(this, "",
					getString(R.string.boutique_reserve_progress_info),
					true, true, true);
		} else {
			loadingDialog = LoadingDialog.showLoading(this, "",
					getString(R.string.boutique_reserve_progress_info),
					true, true, false);
		}
	}

	/**
	 * Pushes the current font, colours, text scale and night flag to the view; does nothing once
	 * the view is gone.
	 */
	public void applyVmagStyle() {
		AppLogger.debug("ZM", "setVmagStyle() mIsNightMode = " + nightMode);
		if (readerView != null) {
			readerView.setTextStyle(fontSize, fontColor, bgColor, textScale, nightMode);
		}
	}

	/**
	 * Clamps fontSize to 12 to 35 and disables the increase or decrease button at each limit.
	 * viewCallback must exist, and initViews creates it together with the tools bar.
	 */
	public void adjustFontSize() {
		if (fontSize >= 35) {
			fontSize = 35;
			viewCallback.setButtonEnabled(ReaderButton.FONTINCREASE, false);
		} else {
			viewCallback.setButtonEnabled(ReaderButton.FONTINCREASE, true);
		}
		if (fontSize <= 12) {
			fontSize = 12;
			viewCallback.setButtonEnabled(ReaderButton.FONTDECREASE, false);
		} else {
			viewCallback.setButtonEnabled(ReaderButton.FONTDECREASE, true);
		}
	}

	/**
	 * Clamps brightness to 30 to 255 and disables the matching button at each limit, in the same
	 * way as adjustFontSize.
	 */
	public void adjustBrightness() {
		if (brightness >= 255) {
			brightness = 255;
			viewCallback.setButtonEnabled(ReaderButton.LIGHTUP, false);
		} else {
			viewCallback.setButtonEnabled(ReaderButton.LIGHTUP, true);
		}
		if (brightness <= 30) {
			brightness = 30;
			viewCallback.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
		} else {
			viewCallback.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
		}
	}

	public void closeReader() {
		if (bsViewFlag) {
		}
		finish();
	}

	/**
	 * The first request after startReading, or any request while not active, gets the suffix ",1";
	 * later ones get ",0". Example: chapterNum 5 gives "5,1" on the first call and "5,0" on the
	 * next. The result arrives through presenterHandler.
	 */
	public void sendGetPartContentRequest() {
		String parameter = String.valueOf(chapterNum);
		if (!active) {
			firstRequest = true;
		}
		if (firstRequest) {
			parameter = parameter + ",1";
			firstRequest = false;
		} else {
			parameter = parameter + ",0";
		}
		Bundle data = new Bundle();
		data.putString("catalogId", "");
		data.putString("contentId", contentId);
		data.putString("chapterId", "-1");
		data.putString("parameters", parameter);
		data.putString("version", HttpConfig.CLIENT_VERSION);
		data.putString("pageId", pageId);
		data.putString("blockId", blockId);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		data.putSerializable("hesders", headers);
		AppLogger.info(TAG, "MagazineReader.SendGetPartContentRequest() send request: parameter:" + parameter);
		if (pageRequest != null) {
			pageRequest.sendWithArgs(data);
		}
	}

	/**
	 * Reapplies the current skin to the tools bar, bottom bar icons, more view and indicator bar,
	 * skipping any that have not been created.
	 */
	@Override
	public void updateUIResource() {
		if (toolsBar != null) {
			toolsBar.updateSkin();
		}
		if (viewCallback != null) {
			viewCallback.updateSkin();
		}
		if (moreView != null) {
			moreView.updateSkin();
		}
		if (indicatorBar != null) {
			indicatorBar.updateSkin();
		}
	}

	/**
	 * Closes the reader with a notice only when the open file lives under the external storage
	 * root; online reading has no filePath and is unaffected.
	 */
	public void handleSdcardUnmounted() {
		File sdcardDic = Environment.getExternalStorageDirectory();
		if (filePath != null && sdcardDic != null
				&& filePath.startsWith(sdcardDic.toString())) {
			Toast.makeText(this, R.string.checkout_sdcard_message,
					Toast.LENGTH_SHORT).show();
			closeReader();
		}
	}

	/**
	 * Sets the sdcard override when the open file lives under the external storage root.
	 */
	public void markSdcardDownload() {
		File sdcardDic = Environment.getExternalStorageDirectory();
		if (filePath != null && sdcardDic != null
				&& filePath.startsWith(sdcardDic.toString())) {
			StorageUtils.setSdcardOverride(true);
		}
	}

	/**
	 * Acts only when phone storage is in use. The condition holds only when offline mode is off
	 * and the network is connected; then the issue is reopened from the intent. Otherwise the
	 * reader shows a notice and closes.
	 */
	public void restartAfterUmsMode() {
		if (StorageUtils.isPhoneStorage()) {
			if (!ReaderPreferences.isOfflineMode()
					&& (NetworkManager.getInstance(appContext).isConnected()
							|| ReaderPreferences.isOfflineMode())) {
				readIntentExtras();
				startReading();
			} else {
				Toast.makeText(this,
						getString(R.string.download_complete_UMSMode),
						Toast.LENGTH_LONG).show();
				closeReader();
			}
		}
	}

	/**
	 * Reopens the issue from the launch data only when setReloadOnResume(true) was called earlier.
	 */
	public void reloadIfNeeded() {
		if (reloadOnResume) {
			readIntentExtras();
			startReading();
		}
	}
}
