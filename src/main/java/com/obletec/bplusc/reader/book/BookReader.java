package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.database.data.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.meb.BookFileReader;
import com.obletec.bplusc.meb.parser.ResponseCallback;
import com.obletec.bplusc.presenter.model.CatalogInfo;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.reader.BrightnessChangeListener;
import com.obletec.bplusc.reader.ChapterChangeListener;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.FontChangeListener;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ProgressChangeListener;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.ReaderSettingListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.book.TtsContentManager;
import com.obletec.bplusc.reader.TtsControlListener;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.ReaderPopup;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipAnimationListener;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipper;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements
		ReaderActionCallback, MainScreenCallback {

	private static final int REQUEST_PURCHASE_CHAPTER = 10;

	public static boolean keepReading = true;

	public static BookReader instance = null;

	private static String sContentTag = null;

	private static int sPreloadCount = 5;

	public static boolean speechInitialized = false;
	public static SpeechListener speechListener = new BookSpeechListener();

	private ChapterInfo prevChapterInfo;
	ChapterInfo chapterPresenter;
	ChapterInfo pendingChapterInfo;
	ChapterInfo contentPresenter;
	ChapterInfo nextPageRsp;
	PageEntry currentPage;
	private PageEntry mPendingContent;
	ChapterPageNavigator mContentParser;

	// 屏幕像素
	int pageWidth;
	int pageHeight;

	private Toast toast;
	int mLayoutOffset;

	// 滑动手势标志
	float mDownX;
	float mDownY;

	boolean mFlipStarted;
	private int mTouchMode;
	PageTurnController pageTurnController;

	// 亮度调节界面
	ReaderDisplaySettingView readerDisplaySettingView;
	BookScrollableIndicatorBar mProgressBar;

	// 更多界面显示
	MoreView moreView;

	// Tts显示更多界面
	TTSMoreView ttsMoreView;

	int mCurrentLayoutMode;
	int dayMode;
	float mTextScale;
	private int fontSize;
	int pageCount;
	boolean ttsPlaying;
	private int mPageRequestCount;
	int mVoiceSpeed;
	private String pageId;
	private String blockId;

	// 获取屏幕分辨率相关类
	DisplayMetrics displayMetrics;

	PageLayout pageLayout;
	ContentDisplayView contentView;
	private TextView loadingText;
	Rect mClipRect;
	private ReaderSettingListener settingListener;
	String mVoiceName;
	String mVoiceFormat;
	String mSynthesizeName;
	private ArrayList bookmarkList;
	PageFlipper mPageFlipper;
	SynthesizerPlayer mSynthesizerPlayer;
	ReaderPopup menuPopup;
	private BroadcastReceiver screenReceiver;
	ReaderStateKeeper stateKeeper;
	private DownloadData localRecord;
	private String lastSource;
	ReaderPopup hintPopup;
	private int mImageCount;
	boolean autoPaging;
	private CatalogInfo catalogInfo;
	TtsContentManager ttsContentManager;
	ChapterListViewBook chapterListView;
	ReaderView readerView;
	int mVoiceCount;
	boolean mIsTtsPaused;
	boolean pauseTtsAutoPage;
	private int mLastImageChapter;
	private int mLastImageOffset;
	private boolean shareConfirmation;
	private boolean mFirstStartTts;
	PullAddBookMarkView addBookmarkView;
	private RecentlyReadAdapter recentReadManager;
	private ArrayList noteList;
	private ArrayList bookmarkItems;
	private ArrayList digestList;
	private Map mVoiceConfig;
	Context context;
	long lastClickTime;
	ReaderPopup tipPopup;
	boolean activityPaused;
	public ReaderToolsBar toolsBar;
	boolean mLoading;
	public LoadingDialog waitingDialog;
	BookSource bookSource;
	private boolean isLoading;
	private boolean chapterLoaded = false;
	private boolean modeChanged = false;
	private boolean loadingSubscribe = false;
	private boolean isDownloaded = false;
	private boolean hasRecord = false;
	private String subscribePrice = null;
	public boolean fullScreen = false;
	private boolean isOffline = false;
	boolean useFlipAnimation = false;
	private boolean isFirstEntry = true;

	// 提示对话框
	private Dialog alertDialog = null;

	private LoadingDialog loadingDialog = null;

	BookFlipAnimationLayout flipAnimationLayout = null;

	protected Thread syncThread = null;

	/** 大封面logo * */
	String bigLogo = null;

	private String bookAuthor = null;

	String contentId = null;
	String chapterId = null;
	String fascicleId = null;
	String bookName = null;
	String chargeMode = null;
	private String mAnnotation = null;

	private String chapterFetchRemaining = "1";
	private String downloadAttribute = "0";

	private LinkedList prefetchQueue = new LinkedList();

	private LinkedList mTextHistory = new LinkedList();

	// 下一章数据
	private ChapterInfo mNextData = null;

	// 前一章数据
	private ChapterInfo mPrevData = null;

	private LinkedList historyList = new LinkedList();

	LinkedList pendingChapterIds = new LinkedList();

	private LinkedList mLoadedChapterIds = new LinkedList();

	Hashtable cacheTable = new Hashtable();

	private BookFileReader downloadTask = null;

	private String productType = null;

	private String catalogId = null;

	boolean mTtsStopped = false;
	boolean mTtsRequested = false;

	private final float lineSpacing;

	/** 当前章节序号 **/
	private int mLastPageIndex;

	/** 当前处理的章节ID **/
	String displayChapterId;

	/** 当前处理的页码(从零开始) **/
	int displayPageIndex;

	/** 当前显示的页码的文字偏移(从0开始) **/
	int charOffset;

	// 1: 下一页 2: 上一页
	int chapterIndex;

	boolean chapterSwitched;
	private GestureDetector gestureDetector;
	private boolean backKeyPressed;
	boolean mNightMode;

	LoadState loadState;

	private ProductInfo mPriceInfo;

	protected String bookmarkId;

	private boolean autoAddBookmark;

	ReaderButton mLastTool;

	ReaderButton mPendingTool;

	boolean bookmarksLoaded;
	boolean isSaving;
	List bookshelfIds;

	/**
	 * sourceTag用于日志记录
	 */
	private String sourceTag;

	boolean mTurnForward;
	private String fontName;
	boolean fontChanged;
	private boolean mHasChapter;
	private boolean mOfflineReady;
	private boolean mNeedsPay;
	private boolean ttsStarted;
	boolean mSkipNextRender;
	boolean mHasShownNetworkError;
	int mTtsCurrentOffset;
	boolean pendingReload;
	private boolean autoBookmark;

	Handler uiHandler;

	private Boolean fromDetail;

	private Boolean bsTimerStarted;

	private Boolean networkChecked;

	/**
	 * 是否已经加载完毕
	 */
	boolean bookLoaded;

	boolean forceReload;

	boolean mHasIntent;
	Intent mPendingIntent;
	boolean mReturnFromOther;
	boolean mExitRequested;
	int mTtsCount;

	private SynthesizerPlayerListener mTtsListener;
	private ResponseCallback mParseListener;
	Handler readerMsgHandler;
	private CatalogListener catalogListener;
	private ChapterChangeListener chapterChangeListener;
	ProgressChangeListener progressChangeListener;
	FlipAnimationListener flipAnimationListener;
	private FontChangeListener fontChangeListener;
	BrightnessChangeListener brightnessChangeListener;
	private PageFlipListener pageLayoutListener;
	Bitmap mCurPageBitmap;
	Bitmap mNextPageBitmap;
	GestureDetector.OnGestureListener gestureListener;
	private final Handler mHandler;
	LoginCallback bookmarkLoginCallback;
	LoginCallback downloadLoginCallback;
	LoginCallback subscribeLoginCallback;
	private LoginCallback commentLoginCallback;
	LoginCallback shareLoginCallback;
	LoginCallback monthTicketLoginCallback;
	LoginCallback rewardLoginCallback;
	LoginCallback noteLoginCallback;
	private LoginCallback favoriteLoginCallback;
	LoginCallback voteLoginCallback;
	private Handler mTtsHandler;
	private ChapterLoadListener chapterLoadListener;
	private Handler mBookmarkHandler;
	private DownloadStateListener downloadStateListener;
	private BroadcastReceiver authReceiver;
	private BroadcastReceiver connectivityReceiver;
	ReaderMenuListener readerMenuListener;
	private Handler mRefreshHandler;
	LoginCallback chapterLoginCallback;
	TtsControlListener ttsControlListener;
	private BookmarkActionListener bookmarkActionListener;
	private BroadcastReceiver downloadReceiver;

	/**
	 * Every listener, handler and receiver is created here and holds this activity. isSaving
	 * starts true, so hideFlipLayout does nothing until something clears it; mHasShownNetworkError
	 * and pendingReload also start true, and mTtsCurrentOffset starts at -1.
	 */
	public BookReader() {
		lineSpacing = 0.167F;
		mLastPageIndex = 1;
		displayChapterId = null;
		displayPageIndex = 0;
		charOffset = 0;
		chapterIndex = 1;
		chapterSwitched = false;
		gestureDetector = null;
		backKeyPressed = false;
		mNightMode = false;
		loadState = LoadState.EInit;
		mPriceInfo = null;
		bookmarkId = null;
		autoAddBookmark = true;
		mLastTool = null;
		mPendingTool = null;
		bookmarksLoaded = false;
		isSaving = true;
		bookshelfIds = null;
		sourceTag = "read_book";
		mTurnForward = false;
		fontName = "";
		fontChanged = false;
		mHasChapter = true;
		mOfflineReady = false;
		mNeedsPay = false;
		ttsStarted = false;
		mSkipNextRender = false;
		mHasShownNetworkError = true;
		mTtsCurrentOffset = -1;
		pendingReload = true;
		autoBookmark = false;
		uiHandler = new Handler();
		fromDetail = false;
		bsTimerStarted = false;
		networkChecked = false;
		bookLoaded = false;
		forceReload = false;
		mHasIntent = false;
		mPendingIntent = null;
		mReturnFromOther = false;
		mExitRequested = false;
		mTtsCount = 0;
		mTtsListener = new TtsPlayerListener(this);
		mParseListener = new MebObserver(this);
		readerMsgHandler = new ReaderMessageHandler(this);
		catalogListener = new CatalogCallback(this);
		chapterChangeListener = new ChapterChangeCallback(this);
		progressChangeListener = new ProgressChangeCallback(this);
		flipAnimationListener = new FlipAnimationCallback(this);
		fontChangeListener = new FontChangeCallback(this);
		brightnessChangeListener = new BrightnessChangeCallback(this);
		pageLayoutListener = new PageFlipCallback(this);
		mCurPageBitmap = null;
		mNextPageBitmap = null;
		gestureListener = new ReaderGestureListener(this);
		mHandler = new AnimHandler(this);
		bookmarkLoginCallback = new BookmarkLoginCallback(this);
		downloadLoginCallback = new DownloadLoginCallback(this);
		subscribeLoginCallback = new SubscribeLoginCallback(this);
		commentLoginCallback = new CommentLoginCallback(this);
		shareLoginCallback = new ShareLoginCallback(this);
		monthTicketLoginCallback = new MonthTicketLoginCallback(this);
		rewardLoginCallback = new RewardLoginCallback(this);
		noteLoginCallback = new NoteLoginCallback(this);
		favoriteLoginCallback = new FavoriteLoginCallback(this);
		voteLoginCallback = new VoteLoginCallback(this);
		mTtsHandler = new TtsHandler(this);
		chapterLoadListener = new ChapterLoadCallback(this);
		mBookmarkHandler = new BookmarkHandler(this);
		downloadStateListener = new DownloadStateCallback(this);
		authReceiver = new LoginReceiver(this);
		connectivityReceiver = new PluginAndNetworkReceiver(this);
		readerMenuListener = new ReaderMenuCallback(this);
		mRefreshHandler = new RefreshHandler(this);
		chapterLoginCallback = new ChapterLoginCallback(this);
		ttsControlListener = new TtsControlCallback(this);
		bookmarkActionListener = new BookmarkActionCallback(this);
		downloadReceiver = new DownloadReceiver(this);
	}

	/**
	 * lastSource is latched: it takes the first downloadAttribute seen that is "0", "1" or "2",
	 * and later values are ignored. For example, if the first chapter reports "0" and a later one
	 * reports "2", lastSource stays "0". The toolbar then takes the second branch even when
	 * online.
	 */
	private void updateDownloadAttribute() {
		// 有章节
		if (chapterPresenter != null) {
			downloadAttribute = chapterPresenter.downloadAttribute;
			AppLogger.info("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute="
							+ chapterPresenter.downloadAttribute);
			if (("1".equals(downloadAttribute) || "2".equals(downloadAttribute) || "0".equals(downloadAttribute))
					&& lastSource == null) {
				lastSource = downloadAttribute;
			}
			AppLogger.info("zc", "bookreader...2138..validDownloadAttribute=" + lastSource);
			// This uses the static instance, not this, to reach NetworkManager. Only a live
			// connection together with a latched "1" or "2" selects the mode/option setters.
			if (NetworkManager.getInstance(instance).isConnected()
					&& ("1".equals(lastSource) || "2".equals(lastSource))) {
				toolsBar.setTitleBarMode(ReaderButton.ADDBOOKMARK);
				toolsBar.setTitleBarOption(ReaderButton.ADDBOOKMARK);
			} else {
				toolsBar.setTitleBarType(ReaderButton.ADDBOOKMARK);
				toolsBar.setTitleBarExtra(ReaderButton.ADDBOOKMARK);
			}
		}
	}

	/**
	 * 显示当前页.
	 */
	private void refreshCurrentPage() {
		if (currentPage != null) {
			updateDownloadAttribute();
			updateBookmarkState();

			contentView.updatePageInfo(currentPage, true, !mTurnForward);
			// A forward turn shows the next-page bitmap; otherwise the current-page bitmap is
			// shown. updatePageInfo receives the opposite flag.
			if (mTurnForward)
				contentView.setPageFlipState(mPageFlipper
						.getPageBitmap(PageSide.NEXT_PAGE), false);
			else
				contentView.setPageFlipState(mPageFlipper
						.getPageBitmap(PageSide.CUR_PAGE), false);
			// The progress bar is refreshed only while its panel is the open popup.
			if (mProgressBar != null && toolsBar != null && toolsBar.isPopupShowing()
					&& toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON) {
				mProgressBar.updateFromPageInfo(currentPage, isOnlineMode(), false);
				// SEEKBAR keeps seeking enabled. The previous, next and reset buttons act once:
				// mLastTool is cleared and seeking is turned off, so mPendingTool ends up null.
				if (mLastTool != null) {
					switch (mLastTool) {
					case SEEKBAR:
						mProgressBar.setSeekEnabled(true);
						break;
					case PREBUTTON:
					case NEXTBUTTON:
					case RESETBUTTON:
						mLastTool = null;
						mProgressBar.setSeekEnabled(false);
						break;
					default:
						break;
					}
				}
				mPendingTool = mLastTool;
			}
			// This assumes chapterPresenter is set whenever currentPage is.
			if (chapterListView != null) {
				chapterListView.setTarget(chapterPresenter.getChapterId(),
						chapterPresenter.orderNum);
			}
		}
		// The layout is invalidated even when there is no current page.
		if (pageLayout != null) {
			pageLayout.invalidate();
		}
	}

	/**
	 * 下载当前书籍.
	 */
	final void downloadChapter() {
		// lastSource decides the route: "2" queues a full download, "1" calls downloadContent with
		// a map, and anything else, including null, only shows a toast.
		DownloadData record = getLocalContentInfo();
		resolveDownload(record);
		if ("2".equals(lastSource)) {
			ArrayList list = new ArrayList();
			// extraData is cleared on the local record before it is queued. Without a record, a
			// download entry is built from the reader's own fields.
			if (null != record) {
				record.extraData = null;
				list.add(record);
			} else {
				HashMap map = new HashMap();
				map.put("contentID", contentId);
				map.put("authorName", "");
				map.put("catalogId", catalogId);
				map.put("contentName", bookName);
				map.put("bigLogo", bigLogo);
				map.put("chargeMode", chargeMode);
				map.put("contentType", "1");
				list.add(DownloadContentController.buildDownloadData(map, 1));
			}
			// 加入下载队列
			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", list);
			bundle.putString("imageUrl", bigLogo);
			bundle.putInt("DownloadType", 1);
			DownloadContentController.getInstance(this).startDownload(bundle);
		} else if ("1".equals(lastSource)) {
			HashMap map = new HashMap();
			if (record != null) {
				map.put("contentID", record.contentId);
				map.put("authorName", "");
				map.put("catalogId", record.catalogId);
				map.put("contentName", record.contentName);
				map.put("bigLogo", record.bigLogo);
				// The record's chargeMode is converted with String.valueOf, so the map always
				// holds strings.
				map.put("chargeMode", String.valueOf(record.chargeMode));
				map.put("contentType", "1");
			} else {
				map.put("contentID", contentId);
				map.put("authorName", "");
				map.put("catalogId", catalogId);
				map.put("contentName", bookName);
				map.put("bigLogo", bigLogo);
				map.put("chargeMode", chargeMode);
				map.put("contentType", "1");
			}
			downloadContent(map, 2);
		} else {
			Toast.makeText(context, getString(R.string.no_download_chapter), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing without a parser or while an image page is shown. The parser's cached page is
	 * cleared after moving and before the redraw.
	 */
	final void goNextPage() {
		if (null == mContentParser
				|| (null != currentPage && currentPage instanceof ImagePageEntry)) {
			return;
		}

		currentPage = mContentParser.moveToNext();
		mContentParser.clearCachedPage();
		refreshPageDisplay();
		showNextPage(true);
	}

	final void resetPageFlip() {
		if (null == mContentParser) {
			return;
		}
		// The font colour is refreshed before the page is redrawn, and pendingReload is set only
		// after the redraw.
		mContentParser.refreshFontColor();

		if (null != mPageFlipper) {
			mPageFlipper.clearOwners();
		}

		refreshCurrentPage();
		showNextPage(true);
		pendingReload = true;
	}

	/**
	 * 翻到下一页，本章已无缓存页时读取下一页数据.
	 */
	final void flipBackward() {
		// Image pages are reset and made non-interactive. In layout mode 1 the touch point is set
		// to the bottom-right corner. Text pages in mode 1 start 8 dp inside the right edge; for
		// example, pageWidth 720 at density 2.0 gives x = 704.
		if (currentPage != null && currentPage instanceof ImagePageEntry) {
			currentPage.reset();

			if (pageLayout != null) {
				if (mCurrentLayoutMode == 1)
					pageLayout.setTouchPosition(pageWidth, pageHeight);
				pageLayout.setInteractive(false);
			}
		} else if (mCurrentLayoutMode == 1) {
			pageLayout.setTouchPosition((int) (pageWidth - 8.0F
					* displayMetrics.density), pageHeight);
		}

		// 1 marks a move to the next page; flipForward uses 2. This method assumes mContentParser
		// and chapterPresenter are set.
		chapterIndex = 1;
		mPendingContent = mContentParser.getNextPage();
		if (mPendingContent != null) {
			currentPage = mPendingContent;

			refreshPageDisplay();
		} else {
			int offset = currentOffset();
			chapterPresenter.getPageKey(charOffset);
			String pageKey = chapterPresenter.getChapterId() + "_"
					+ chapterPresenter.getPageKey(offset);
			// The current text offset is stored under "<chapterId>_<pageKey>" before the next page
			// is requested. mLoading is true only when nextPage moved to a new chapter.
			cacheTable.put(pageKey, offset);
			mLoading = nextPage();
		}
	}

	/**
	 * 翻到上一页，本章已无缓存页时读取上一页数据.
	 */
	final void flipForward() {
		// Mode 1 starts the touch 8 dp inside the right edge; other modes use the bottom-right
		// corner. Nothing here checks pageLayout for null.
		if (mCurrentLayoutMode == 1)
			pageLayout.setTouchPosition((int) (pageWidth - 8
					* displayMetrics.density), pageHeight);
		else
			pageLayout.setTouchPosition(pageWidth, pageHeight);

		chapterIndex = 2;

		mPendingContent = mContentParser.getPrevPage();
		if (mPendingContent != null) {
			currentPage = mPendingContent;

			refreshPageDisplay();
		} else {
			mLoading = prevPage();
		}
	}

	/**
	 * Keeps three ChapterInfo slots: contentPresenter, nextPageRsp and prevChapterInfo. If
	 * displayChapterId is already held in one of the first two slots, the slots rotate and no
	 * request is made. Otherwise the chapter is requested and the reader waits for it.
	 */
	private void loadLocalChapterInfo() {
		if (chapterPresenter == null) {
			// With no displayed chapter this only records a tracking entry. The entry text ends
			// with "null", and no load is attempted.
			String errorCode = ModuleCodes.moduleCode12
					+ (ModuleCodes.errorBase1 + 1); // 错误码
			String entry = "BookReader.getLocalChapterInfo() entered: mDisplayedPageRsp"
					+ chapterPresenter;
			TrackLogger.getInstance().debug(context,
					new ErrorInfo("Service", errorCode, null), null, entry);
		} else {
			showDialogIfNeeded();
			if (contentPresenter != null
					&& contentPresenter.getChapterId() != null
					&& contentPresenter.getChapterId().equals(displayChapterId)) {
				// The object in nextPageRsp is released before it is overwritten, and that
				// released object becomes the new contentPresenter. chapterPresenter moves into
				// nextPageRsp and the old contentPresenter becomes prevChapterInfo.
				if (nextPageRsp != null) {
					nextPageRsp.release();
				}
				ChapterInfo temp = nextPageRsp;
				nextPageRsp = chapterPresenter;
				prevChapterInfo = contentPresenter;
				contentPresenter = temp;
				composeContent();
			} else if (nextPageRsp != null
					&& nextPageRsp.getChapterId() != null
					&& nextPageRsp.getChapterId().equals(displayChapterId)) {
				// This is the mirror case: the chapter was in nextPageRsp, so contentPresenter is
				// released and reused, and chapterPresenter takes its slot.
				if (contentPresenter != null) {
					contentPresenter.release();
				}
				ChapterInfo temp = contentPresenter;
				contentPresenter = chapterPresenter;
				prevChapterInfo = nextPageRsp;
				nextPageRsp = temp;
				composeContent();
			} else {
				// The id is queued first so the arriving data can be matched. The state is set to
				// waiting before the load starts, and the order number is advanced by one.
				pendingChapterIds.add(displayChapterId);
				loadState = LoadState.EWaitingData;
				downloadTask.loadChapter(displayChapterId, 100);

				// 转到下一章
				mLastPageIndex++;

				String errorCode = ModuleCodes.moduleCode12
						+ (ModuleCodes.errorBase1 + 14); // 错误码
				String entry = "BookReader.getLocalChapterInfo() enterd: mToDisplayChapterID = "
						+ displayChapterId;
				TrackLogger.getInstance().debug(context,
						new ErrorInfo("Service", errorCode, null), null, entry);
			}
		}
	}

	private void openWebPageAndFinish() {
		// Without a chapter nothing happens. With one, the reader finishes whether or not a web
		// page was opened.
		if (chapterPresenter != null) {
			if (chapterPresenter.webUrl != null) {
				// 跳转到WAP端
				Intent intent = new Intent(context, CommonWebPage.class);
				String url = PaperUtils.buildUrl(1, contentId);
				intent.putExtra("URL", url);
				context.startActivity(intent);
			}
			finish();
		}
	}

	/** 购买月票对话框 */
	private void showNeedBuyMonthTicketDialog() {
		NeedBuyMonthTicketDialog dialog = new NeedBuyMonthTicketDialog(BookReader.this);
		registerSkinView(dialog);
		dialog.setTicketListener(new MonthTicketDialogCallback(this, dialog));
		// Every "$" is replaced with the book name. String.replace throws NullPointerException if
		// bookName is null.
		String title = getString(R.string.need_buy_month_ticket).replace("$", bookName);
		dialog.setTipsText(title);
		dialog.show();
	}

	/**
	 * Progress is written only for books that are not online, and only when autoBookmark is on and
	 * both a chapter and a page exist. Null page text is stored as "", and any exception is
	 * swallowed.
	 */
	final void saveReadingProgress() {
		if (autoBookmark && chapterPresenter != null
				&& null != currentPage) {
			// 非在线模式下保存（更新）到书架表
			String text = currentPage.getText();
			String contentText = text == null ? "" : text.trim();
			int offset = currentOffset();
			String chapterIdTemp = chapterPresenter.getChapterId();
			String chapterNameTemp = chapterPresenter.getChapterName();
			try {
				if (bookSource != BookSource.ONLINE) {
					BookshelfManager.getInstance(getApplicationContext())
							.updateProgress(1, contentId, chapterIdTemp,
									chapterNameTemp, offset, contentText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void sendBookInfoToChapterList() {
		// This fills the chapter list only until it reports itself initialized.
		if (null != chapterListView && !chapterListView.isInitialized()) {
			Intent intent = new Intent();
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("BOOK_NAME_TAG", bookName);
			intent.putExtra("CONTENT_TYPE_TAG", "1");
			intent.putExtra("DOWNLOAD_FLAG", isDownloaded);
			intent.putExtra("BIG_LOGO_TAG", bigLogo);
			intent.putExtra("COME_FROM_OFFLINE", isOffline);
			intent.putExtra("CHARGE_MODE_TAG", chargeMode);
			intent.putExtra("CURRENT_CHAPTER_NUM_TAG", mLastPageIndex);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("PAGE_ID_TAG", pageId);
			intent.putExtra("BLOCK_ID_TAG", blockId);
			intent.putExtra("isonline", bookSource == BookSource.ONLINE);
			// CHARGEMODE is added only for books that are not online.
			if (bookSource != BookSource.ONLINE) {
				intent.putExtra("CHARGEMODE", chargeMode);
			}
			intent.putExtra("FASCICLE_ID_TAG", fascicleId);
			if (chapterPresenter != null) {
				intent.putExtra("ORDER_NUM", chapterPresenter.orderNum);
				// 存放当前的阅读进度，在联网情况下退到章节列表时更新到阅读位置
				int offset = currentOffset();
				String chapterIdTemp = chapterPresenter.getChapterId();
				String chapterNametemp = chapterPresenter.getChapterName();
				// The temporary progress is passed only while connected. CHAPTER_ID_TAG is written
				// again below, so the displayed chapter's id replaces chapterId.
				if (NetworkManager.getInstance(context).isConnected()) {
					intent.putExtra("tempChapterID", chapterIdTemp);
					intent.putExtra("tempChaterName", chapterNametemp);
					intent.putExtra("tempOffset", offset);
				}
				intent.putExtra("CHAPTER_ID_TAG", chapterIdTemp);
			}
			chapterListView.updateFromIntent(intent);
		}
	}

	private void gotoChapterProductInfo() {
		AppLogger.info("BookReader",
				"BookReader.gotoChapterProductInfo() entered");

		// If mPriceInfo is null, the exception is caught and the earlier annotation, charge mode
		// and product type are kept.
		try {
			mAnnotation = mPriceInfo.getAnnotation();
			chargeMode = mPriceInfo.getChargeMode();
			productType = mPriceInfo.getProductType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetworkManager.getInstance(context).isConnected()) {
			// loadingSubscribe stops the purchase page from being opened twice. The page is
			// started for REQUEST_PURCHASE_CHAPTER and open dialogs are closed.
			if (!loadingSubscribe) {
				loadingSubscribe = true;
				hasRecord = false;
				Intent intent = new Intent(BookReader.this,
						ChapterProductRichInfo.class);
				intent.putExtra("CONTENT_ID_TAG", contentId);
				intent.putExtra("CHAPTER_ID_TAG", displayChapterId);
				intent.putExtra("CONTENT_TYPE_TAG", "1");
				intent.putExtra("REQUEST_TAG", 14);
				intent.putExtra("BOOKNAME_TAG", bookName);
				intent.putExtra("CHAPTER_FETCHREMAINING_TAG", chapterFetchRemaining);
				intent.putExtra("PAGE_ID_TAG", pageId);
				intent.putExtra("BLOCK_ID_TAG", blockId);
				intent.putExtra("CONTENT_PRODUCT_INFO", mPriceInfo);
				intent.putExtra("CHARGEMODE", chargeMode);
				intent.putExtra("BIG_LOGO_TAG", bigLogo);
				startActivityForResult(intent, REQUEST_PURCHASE_CHAPTER);
				dismissDialogs();
			}
		} else {
			// 断网且没有章节信息，需要finish
			if (chapterPresenter == null) {
				finish();
			}
		}
	}

	/**
	 * Prefetches the page after the current one, but only if it lies inside the chapter and is not
	 * loaded yet. For example, pageIndex 3 of 10 fetches from index 4; on the last page nothing
	 * happens.
	 */
	private void getNextPreparedPageInfo() {
		if (chapterPresenter != null) {
			int nextIndex = chapterPresenter.pageIndex + 1;
			String chapterId = chapterPresenter.getChapterId();
			if (nextIndex < chapterPresenter.getPageCount()
					&& !chapterPresenter.isPageLoaded(nextIndex)) {
				// A chapter not yet in mLoadedChapterIds is fetched online from nextIndex; a
				// chapter already listed only fetches its remaining pages.
				if (!mLoadedChapterIds.contains(chapterPresenter
						.getChapterId())) {
					AppLogger.info("BookReader",
							"BookReader.getNextPreparedPageInfo(), fetch remaining pages from "
									+ nextIndex);
					fetchChapterDataOnline(chapterId, nextIndex, -1, true);
				} else if (mLoadedChapterIds.contains(chapterPresenter.getChapterId())) {
					fetchRemainingPages(chapterId, nextIndex);
				}
			}
		}
	}

	private void getNextPreparedChapterInfo() {
		if (chapterPresenter != null
				&& chapterPresenter.getNextChapterId() != null) {
			// 检测下一章内容是否已经取得
			if (mNextData != null && mNextData.getChapterId() != null
					&& !mNextData.getChapterId().equals(chapterPresenter.getNextChapterId())) {
				mNextData = null;
			}
			if (mNextData == null) {
				// Charge mode "0" (case-insensitive) fetches the whole next chapter from page 0.
				// Other modes prefetch only when needsReload is set and no manual subscription is
				// required; the id is then queued as pending.
				if ("0".equalsIgnoreCase(chapterPresenter.getChargeMode())) {
					AppLogger.info("BookReader",
							"BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					fetchChapterDataOnline(chapterPresenter.getNextChapterId(), 0,
							-1, true);
				} else if (chapterPresenter.needsReload) {
					if (!needManualSubscribe(chapterPresenter.getNextChapterId())) {
						AppLogger.info("BookReader",
								"BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
						dispatchAction(13, new Object[] { null, contentId,
								chapterPresenter.getNextChapterId() });
						pendingChapterIds.add(chapterPresenter.getNextChapterId());
					}
				}
			}
		}
	}

	final void showProgressDialog() {
		// Shows only while the flip layout is hidden. The dialog is created once, and its last
		// flag depends on whether the toolbar was hidden at that moment. Later calls show the same
		// dialog again.
		if (!isFlipLayoutHidden()) {
			return;
		}
		if (alertDialog == null) {
			if (toolsBar == null || toolsBar.isHidden())
				alertDialog = LoadingDialog.create(BookReader.this, "",
						getString(R.string.boutique_reserve_progress_info),
						true, true, true);
			else {
				alertDialog = LoadingDialog.create(BookReader.this, "",
						getString(R.string.boutique_reserve_progress_info),
						true, true, false);
			}
		} else {
			alertDialog.show();
		}
	}

	final void dismissDialogs() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShown()) {
			loadingDialog.hide();
		}
	}

	final void hideFlipLayout() {
		// isSaving guards this method: it runs only while isSaving is false and then sets it true,
		// so repeated calls do nothing. Bookmark state is refreshed only if bookmarks are loaded
		// or the device is offline.
		if (flipAnimationLayout != null && !isSaving) {
			flipAnimationLayout.setAnimating(true);
			flipAnimationLayout.setVisibility(View.GONE);
			isSaving = true;

			sendBookInfoToChapterList();
			if (bookmarksLoaded
					|| !NetworkManager.getInstance(context).isConnected()) {
				updateBookmarkState();
			}
		}
	}

	/**
	 * 退出阅读器前广播当前章节序号.
	 */
	final void sendOrderNumBroadcast() {
		// The order number is broadcast only when a chapter is held, but exitReader always runs.
		if (chapterPresenter != null) {
			Intent asyncIntent = new Intent("BROADCAST_ORDER_NUM");
			asyncIntent.putExtra("ORDER_NUM", chapterPresenter.orderNum);
			sendBroadcast(asyncIntent);
		}
		exitReader();
	}

	/**
	 * Returns true only when moveToNextChapter was called and reported true. Starting an
	 * in-chapter load, or waiting for one, returns false.
	 */
	private boolean nextPage() {
		boolean handled = false;
		if (chapterPresenter == null) {
			AppLogger.error("BookReader", "BookReader.nextPage() error called");
			String errorCode = ModuleCodes.moduleCode12
					+ (ModuleCodes.errorBase1 + 17); // 错误码
			TrackLogger.getInstance().debug(context,
					new ErrorInfo("Service", errorCode, null), null,
					"BookReader.nextDataPage() entered: mDisplayedPageRsp = null");
		} else if (chapterPresenter.pageIndex >= chapterPresenter
				.getPageCount() - 1) {
			// 已是本章最后一页，跳到下一章
			handled = moveToNextChapter();
		} else {
			displayChapterId = chapterPresenter.getChapterId();
			displayPageIndex = chapterPresenter.pageIndex + 1;
			charOffset = chapterPresenter.getPageOffset(displayPageIndex);

			prevChapterInfo = chapterPresenter;
			// If the page is loaded, it is shown straight away. If the chapter has no pending
			// request, a fetch is started from this page. Otherwise a request is already running
			// and the reader only waits.
			if (prevChapterInfo.isPageLoaded(displayPageIndex)) {
				sinkOnlineData();
			} else if (!containsItem(displayChapterId)) {
				loadState = LoadState.EWaitingData;
				showDialogIfNeeded();
				fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, true);
			} else {
				showDialogIfNeeded();
				loadState = LoadState.EWaitingData;
			}
		}

		return handled;
	}
}
