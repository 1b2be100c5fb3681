/*
 * Runs the full-screen book reader. It opens a book either from the server, chapter by chapter, or
 * from a downloaded file, lays chapters out into pages, turns pages, keeps bookmarks and reading
 * progress, and reads text aloud through the speech synthesis player. onCreate parses the intent
 * and builds the views; judgeOnline picks bookSource, and startDataFetching requests the opening
 * chapter. Server replies arrive in handleResult and file chapters in processMebData; both end in
 * displayingChapter, which sinkOnlineData and composeContent lay out and handleParsingStatus
 * promotes to chapterPresenter. The target position lives in displayChapterId, displayPageIndex
 * and charOffset, and chapterQueue pairs each reply with its request.
 */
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
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.presenter.model.CatalogInfo;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.book.TtsContentManager;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.ReaderPopup;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipListener;
import com.obletec.bplusc.app.LoadingDialog;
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
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.UserBookmarkPresenter;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.iflytek.speech.SpeechUser;
import java.util.HashSet;
import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.data.model.ArticleResource;
import com.obletec.bplusc.bookfile.model.BookInfo;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddFavoritePresenter;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfo2Presenter;
import com.obletec.bplusc.presenter.ChapterInfoLoadPresenter;
import com.obletec.bplusc.presenter.DeleteFavoritePresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.ReaderMode;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.model.ChapterBlock;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import android.graphics.BitmapFactory;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.logging.ApiCallInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import java.util.Iterator;
import android.os.Message;
import android.view.WindowManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.parser.BookmarkResponseParser;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.reader.TtsVoiceConfig;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.iflytek.record.PcmPlayer;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ButtonClickListener;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.iflytek.Setting;
import java.util.regex.Pattern;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.neusoft.html.HtmlViewer;
import java.io.File;
import android.content.IntentFilter;
import android.view.Window;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.listeningbook.AudioFocusManager;
import com.obletec.bplusc.reader.listeningbook.PhoneCallListener;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.neusoft.html.HtmlSelectView;

public class BookReader extends CMActivity implements
		ReaderActionCallback, MainScreenCallback {

	/**
	 * Request code for the chapter purchase screen opened by gotoChapterProductInfo.
	 * onActivityResult compares requestCode with the literal 10, so the two values must stay
	 * equal.
	 */
	private static final int REQUEST_PURCHASE_CHAPTER = 10;

	/**
	 * Cleared before the reader finishes after a consume failure (2049), a purchase prompt (2053)
	 * or a failed subscription.
	 */
	public static boolean keepReading = true;

	/**
	 * The live reader. onCreate finishes any other instance before taking its place. onDestroy
	 * clears the field only when it still points at the activity being destroyed, so a newer
	 * reader is not lost.
	 */
	public static BookReader instance = null;

	/**
	 * Directory part of the current local chapter's first resource URL, up to and including the
	 * last slash ("a/b/c.htm" gives "a/b/"). updateOfflineChapterInfo resets it to null for each
	 * chapter, and composeContent passes it to the page navigator.
	 */
	private static String sContentTag = null;

	private static int sPreloadCount = 5;

	public static boolean speechInitialized = false;
	/**
	 * Passed to SpeechUser.login in checkSpeechLicence; it is static, so every reader instance
	 * shares it.
	 */
	public static SpeechListener speechListener = new SpeechLogoutListener();

	private ChapterInfo prevChapterInfo;
	/**
	 * The chapter whose page is on screen. Only handleParsingStatus(0) sets it, from
	 * displayingChapter, so it stays null until the first page is laid out; many error paths
	 * finish the activity while it is still null.
	 */
	ChapterInfo chapterPresenter;
	ChapterInfo pendingChapterInfo;
	/**
	 * For local books, the chapter before chapterPresenter, filled when the file reader answers
	 * with type 101. loadLocalChapterInfo rotates it into display when the reader steps back.
	 */
	ChapterInfo contentPresenter;
	/**
	 * For local books, the chapter after chapterPresenter, filled from type 102 answers (any type
	 * other than 100 and 101).
	 */
	ChapterInfo nextPageRsp;
	/**
	 * The page now shown. An ImagePageEntry here means the cover is shown, which makes goNextPage
	 * and showNextPage return without doing anything.
	 */
	PageEntry currentPage;
	private PageEntry mPendingContent;
	/**
	 * Lays a chapter's text out into PageEntry pages and steps through them. resetContentParser
	 * replaces it, and judgeOnline tells it where the chapter text comes from.
	 */
	ChapterPageNavigator mContentParser;

	// 屏幕像素
	int pageWidth;
	int pageHeight;

	private Toast toast;
	int mLayoutOffset;

	// 滑动手势标志
	float mDownX;
	float mDownY;

	/**
	 * False until refreshPageDisplay shows the first page. While it is false, page bitmaps are not
	 * taken from the flipper, and startDataFetching may finish the reader when there is nothing to
	 * open.
	 */
	boolean mFlipStarted;
	private int mTouchMode;

	// 亮度调节界面
	ReaderDisplaySettingView readerDisplaySettingView;
	BookScrollableIndicatorBar mProgressBar;

	// 更多界面显示
	MoreView moreView;

	// Tts显示更多界面
	TTSMoreView ttsMoreView;

	/**
	 * Value 1 selects the simulated curl; for it, flipBackward and flipForward set the touch point
	 * 8dp inside the right edge.
	 */
	int mCurrentLayoutMode;
	/**
	 * Day theme index 0 to 4, chosen in applyTheme. setNightMode applies the night theme (5)
	 * separately, so dayMode survives a night session.
	 */
	int dayMode;
	/**
	 * Text size, kept between 12 and 35 by adjustFontSize; the A+ and A- buttons change it in
	 * steps of 2.
	 */
	private int fontSize;
	int pageCount;
	/**
	 * True while reading aloud is switched on, including short pauses. stopPlayback clears it, and
	 * startSynthesizer sets it before playing.
	 */
	boolean ttsPlaying;
	private int mPageRequestCount;
	/**
	 * Speech rate read from ReaderPreferences in loadVoiceSettings and handed to the player by
	 * each playText call.
	 */
	int mVoiceSpeed;
	/**
	 * Sent with each request 14. parseIntentData sets "-99" when the intent has no value.
	 */
	private String pageId;
	/**
	 * Sent with each request 14. parseIntentData sets "-1" when the intent has no value.
	 */
	private String blockId;

	// 获取屏幕分辨率相关类
	DisplayMetrics displayMetrics;

	PageLayout pageLayout;
	ContentDisplayView contentView;
	private TextView loadingText;
	/**
	 * Area of the page between the four corner regions, computed in layoutPageFlip.
	 */
	Rect mClipRect;
	com.obletec.bplusc.reader.PageChangeListener displaySettingListener;
	String mVoiceName;
	String mVoiceFormat;
	String mSynthesizeName;
	private ArrayList bookmarkList;
	/**
	 * Holds the current-page and next-page bitmaps drawn for page flipping. clearOwners forces
	 * both to be redrawn after a theme or font change.
	 */
	PageBitmaps mPageFlipper;
	ReaderPopup menuPopup;
	private BroadcastReceiver screenReceiver;
	private DownloadData localRecord;
	/**
	 * Download route. It is latched from the first chapter whose downloadAttribute is "0", "1" or
	 * "2", or, when nothing was latched, from the local file name in resolveDownload.
	 * downloadChapter queues the book through DownloadContentController for "2", uses
	 * downloadContent for "1" and only shows a toast otherwise. parseIntentData resets it when the
	 * book or fascicle changes.
	 */
	private String lastSource;
	ReaderPopup hintPopup;
	private int mImageCount;
	boolean autoPaging;
	private CatalogInfo catalogInfo;
	ChapterListViewBook chapterListView;
	ReaderView readerView;
	int mVoiceCount;
	/**
	 * Set by playText when the helper has no text left on this page. After flipBackward turns the
	 * page, refreshPageDisplay stops and restarts reading there.
	 */
	boolean mIsTtsPaused;
	boolean pauseTtsAutoPage;
	private int mLastImageChapter;
	private int mLastImageOffset;
	private boolean shareConfirmation;
	private boolean mFirstStartTts;
	/**
	 * Pull-down view that wraps readerView and the tool bar. A long downward drag on it adds a
	 * bookmark, and setPassThrough lets touches through while the cover is shown.
	 */
	PullAddBookMarkView addBookmarkView;
	/**
	 * Parses the bookmark replies for this book. It is created on the first fetch and dropped when
	 * another book is opened.
	 */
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
	/**
	 * Result of the last nextPage or prevPage call made when the page had to be loaded: true only
	 * when the end or start of the book was reached.
	 */
	boolean mLoading;
	public LoadingDialog waitingDialog;
	/**
	 * ONLINE, LOCAL_NORMAL (a downloaded book file) or LOCAL_FASCICLE (downloaded fascicles), set
	 * by judgeOnline. The loading paths use it to choose between server requests and the file
	 * reader.
	 */
	BookSource bookSource;
	/**
	 * Set once a touch sequence has been claimed by a bookmark pull or a page swipe, so
	 * dispatchTouchEvent does not decide again during the same drag. Cleared on ACTION_DOWN.
	 */
	private boolean isLoading;
	/**
	 * Set by fillPageRspInfo when charOffset falls inside a local chapter's single block.
	 */
	private boolean chapterLoaded = false;
	private boolean modeChanged = false;
	/**
	 * Guards gotoChapterProductInfo so the purchase screen opens only once. It is cleared when
	 * that screen returns and before a deliberate retry (replies 2053 and 2016).
	 */
	private boolean loadingSubscribe = false;
	private boolean isDownloaded = false;
	/**
	 * True after a subscription or purchase succeeded for this book. It is set false when a
	 * purchase is started and when another book is opened.
	 */
	private boolean hasRecord = false;
	/**
	 * Read by updateLayoutParams to add or clear the window's full-screen flag.
	 */
	public boolean fullScreen = false;
	public boolean isOffline = false;
	/**
	 * Taken from the FLIP_ANIMATION extra. When it is false, initViews plays the opening
	 * animation; when it is true, the animation layer is hidden at once.
	 */
	boolean useFlipAnimation = false;
	private boolean isFirstEntry = true;

	// 提示对话框
	private Dialog alertDialog = null;

	/**
	 * Loading spinner shown while a chapter is awaited. Cancelling it runs WaitingCancelListener,
	 * and onKeyDown dismisses it on the back key.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Opening animation layer laid over the reader. While it is visible, showProgressDialog and
	 * showDialogIfNeeded show nothing.
	 */
	BookFlipAnimationLayout flipAnimationLayout = null;

	protected Thread syncThread = null;

	/** 大封面logo * */
	String bigLogo = null;

	private String bookAuthor = null;

	/**
	 * Identity and pricing of the open book, refreshed by parseIntentData. contentId is the key
	 * for bookmarks, shelf records and requests.
	 */
	String contentId = null;
	String chapterId = null;
	String fascicleId = null;
	String bookName = null;
	String chargeMode = null;
	private String mAnnotation = null;

	/**
	 * Sent as the fetchRemaining argument of chapter and subscription requests.
	 */
	private String chapterFetchRemaining = "1";
	/**
	 * Download attribute last copied from chapterPresenter; lastSource keeps the first valid one.
	 */
	private String downloadAttribute = "0";

	private LinkedList prefetchQueue = new LinkedList();

	/**
	 * Chapter names collected by addHistory; the newest one also goes to the reading-aloud
	 * notification.
	 */
	private LinkedList mTextHistory = new LinkedList();

	// 下一章数据
	private ChapterInfo mNextData = null;

	// 前一章数据
	private ChapterInfo mPrevData = null;

	/**
	 * Chapter ids waiting for a subscription reply in processSubscribeContentResult(int, String).
	 * That method takes the head, or uses displayChapterId when the list is empty.
	 */
	private LinkedList historyList = new LinkedList();

	/**
	 * Chapters with a load in flight, from the server or from the file reader. Loaders skip a
	 * chapter already listed here and set EWaitingData, so the reply displays it. containsItem
	 * compares ignoring case, while contains and remove compare exactly.
	 */
	LinkedList pendingChapterIds = new LinkedList();

	/**
	 * Chapters whose page list is already known, so later fetches ask only for their remaining
	 * pages. It is cleared when a subscription succeeds, so the full chapter is fetched again.
	 */
	private LinkedList mLoadedChapterIds = new LinkedList();

	/**
	 * Start offsets remembered by flipBackward before it leaves a chapter, keyed by chapter id,
	 * "_" and a page key. composeContent reads it to lay a chapter's last page out forward from a
	 * known start. Font, line spacing and book changes clear it because page offsets move.
	 */
	Hashtable cacheTable = new Hashtable();

	/**
	 * Reads chapters from the downloaded file for local books and answers through mParseListener;
	 * null for online books.
	 */
	private BookFileReader downloadTask = null;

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
	boolean mSelectMode;

	/**
	 * EInit until data is first requested, EWaitingData while a chapter to display is awaited,
	 * EIdle once a page is laid out, and EStop after a file error or a back press with nothing
	 * shown. composeContent does nothing in EInit or EStop, and the reply handlers test for
	 * EWaitingData before acting on the chapter in displayChapterId.
	 */
	LoadState loadState;

    /**
     * Price and product details from a 2016 chapter reply; gotoChapterProductInfo forwards them to
     * the purchase screen.
     */
    private ContentProductInfo mPriceInfo;

	/**
	 * Id of an existing bookmark returned with a 3124 reply; it is sent on for deletion.
	 */
	protected String bookmarkId;

	/**
	 * When true, onPause adds a shelf bookmark for a book already on the shelf. checkExitDialog
	 * clears it once the user has been asked about the shelf.
	 */
	private boolean autoAddBookmark;

	/**
	 * Last control used in the progress panel. refreshCurrentPage and refreshPageDisplay forget it
	 * after PREBUTTON, NEXTBUTTON or RESETBUTTON and keep it after SEEKBAR.
	 */
	ReaderButton mLastTool;

	ReaderButton mPendingTool;

	/**
	 * True once the server's bookmarks were merged into allBookmarks, so later fetch replies are
	 * not merged again. Reset when a new book is opened.
	 */
	boolean bookmarksLoaded;
	/**
	 * hideFlipLayout acts only while this is false and sets it back to true, so the opening layer
	 * is hidden once each time the flag is cleared.
	 */
	boolean isSaving;
	/**
	 * Content ids known in this session to be on the shelf or in the favourites. Favourite and
	 * shelf actions add to it, and checkExitDialog and onPause consult it.
	 */
	List bookshelfIds;

	/**
	 * sourceTag用于日志记录
	 */
	private String sourceTag;

	/**
	 * Direction of the turn under way: true picks the next-page bitmap as the one to show.
	 * resolveFlipBitmap resets it.
	 */
	boolean mTurnForward;
	/**
	 * Name of the font in use; "normal" stands for the system font.
	 */
	private String fontName;
	/**
	 * Together with isReadingDownloaded() it decides whether checkExitDialog may offer the shelf.
	 * In onResume, it makes the stored default font replace the current one.
	 */
	boolean fontChanged;
	private boolean mHasChapter;
	private boolean mOfflineReady;
	/**
	 * Set by judgeOnline for a downloaded book with progress -1 that is opened without a chapter.
	 * refreshPageDisplay then saves progress once and, on the first page of the first chapter,
	 * turns back one page, which may show the cover.
	 */
	private boolean mNeedsPay;
	private boolean ttsStarted;
	/**
	 * Makes refreshPageDisplay skip its reading-aloud restart once.
	 */
	boolean mSkipNextRender;
	/**
	 * Starts true. While it is false, dispatchTouchEvent passes no touches on, and a failed layout
	 * in composeContent finishes the reader. While it is true, refreshPageDisplay loads the
	 * chapter list.
	 */
	boolean mHasShownNetworkError;
	/**
	 * -1 means there is no spoken position; playText and the stop and pause calls reset it.
	 */
	int mTtsCurrentOffset;
	boolean pendingReload;
	/**
	 * False by default and after every parseIntentData call. saveReadingProgress and
	 * saveSystemBookmark do nothing while it is false.
	 */
	private boolean autoBookmark;

	/**
	 * The same handler as mRepaintHandler. startSynthesizer posts message 3 to it 15 seconds
	 * ahead, and dispatchTouchEvent removes that message, so any touch cancels it.
	 */
	Handler uiHandler;

	/**
	 * Record whether the reader was opened from the detail page or from the shelf. Each flag
	 * starts a timed tracking event in judgeOnline, and onDestroy ends it.
	 */
	private Boolean fromDetail;

	private Boolean bsTimerStarted;

	private Boolean networkChecked;

	/**
	 * 是否已经加载完毕
	 */
	boolean bookLoaded;

	/**
	 * Makes the next parseIntentData call reload even when the same chapter of the same book is
	 * asked for; the flag is cleared when used.
	 */
	boolean forceReload;

	/**
	 * Set by onReaderActionWithIntent, which also stores the intent in mPendingIntent.
	 */
	boolean mHasIntent;
	Intent mPendingIntent;
	boolean mReturnFromOther;
	boolean mExitRequested;
	int mTtsCount;

	private SynthesizerPlayerListener mTtsListener;
	/**
	 * Given to BookFileReader; it receives the chapters read from the downloaded file.
	 */
	private ResponseCallback mParseListener;
	Handler readerMsgHandler;
	private PageFlipListener pageLayoutListener;
	Bitmap mCurPageBitmap;
	Bitmap mNextPageBitmap;
	GestureDetector.OnGestureListener gestureListener;
	/**
	 * Receives empty message 0 when the bookmark list has been fetched.
	 */
	private final Handler mHandler;
	/**
	 * Login callbacks, one for each action that needs a signed-in user; the constructor binds each
	 * one to this reader.
	 */
	LoginCallback2 bookmarkLoginCallback;
	LoginCallback2 downloadLoginCallback;
	LoginCallback2 subscribeLoginCallback;
	LoginCallback2 commentLoginCallback;
	LoginCallback2 shareLoginCallback;
	LoginCallback2 ticketLoginCallback;
	LoginCallback2 presentLoginCallback;
	LoginCallback2 noteLoginCallback;
	LoginCallback2 favoriteLoginCallback;
	LoginCallback2 scoreLoginCallback;
	LoginCallback2 loginCallback;
	/**
	 * Registered in onCreate for the authentication-success and web-refresh broadcasts;
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver authReceiver;
	/**
	 * Registered in onCreate for plugin unzip completion and connectivity changes; unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver connectivityReceiver;
	ButtonClickListener moreMenuListener;
	FlipListener progressBarListener;

	/**
	 * Sets the start state before onCreate runs: chapterIndex 1 (forward), loadState EInit,
	 * mHasShownNetworkError true, mTtsCurrentOffset -1 and autoBookmark false. Every listener,
	 * receiver and handler is created here, bound to this reader.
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
		mSelectMode = false;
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
		mTtsListener = new TtsSynthesizerListener(this);
		mParseListener = new MebObserver(this);
		readerMsgHandler = new ReaderMessageHandler(this);
		pageLayoutListener = new PageFlipCallback(this);
		mCurPageBitmap = null;
		mNextPageBitmap = null;
		gestureListener = new ReaderGestureListener(this);
		mHandler = new AnimHandler(this);
		bookmarkLoginCallback = new BookmarkToggleTask(this);
		downloadLoginCallback = new ReaderNetworkGuardTask(this);
		subscribeLoginCallback = new ReaderLoginRefreshTask(this);
		commentLoginCallback = new OpenWebPageTask(this);
		shareLoginCallback = new ShowReaderDialogTask(this);
		ticketLoginCallback = new ReaderLoginTask2(this);
		presentLoginCallback = new OpenPresentBookTask(this);
		noteLoginCallback = new OpenNoteIssueTask(this);
		favoriteLoginCallback = new FavoriteLoginCallback(this);
		scoreLoginCallback = new ScoringDialogTask(this);
		loginCallback = new LoginExecuteTask(this);
		authReceiver = new LoginReceiver(this);
		connectivityReceiver = new PluginAndNetworkReceiver(this);
		moreMenuListener = new MoreMenuListener(this);
		progressBarListener = new ProgressBarListener2(this);
		toolsListener = new BookToolbarListener(this);
		pageFlipListener = new ShareNoteActionListener(this);
		// One ReaderHandler serves as handler, resultHandler, bookmarkHandler and mCurrentHandler,
		// so every presenter in this class replies to the same handler.
		handler = new ReaderHandler(this);
		resultHandler = handler;
		bookmarkHandler = handler;
		mCurrentHandler = handler;
		// A second handler, for repaint and timed messages; uiHandler points at it too.
		mRepaintHandler = new ReaderHandler2(this);
		uiHandler = mRepaintHandler;
		screenReceiver = new ReaderBroadcastReceiver(this);
		packageReceiver = new SkinPackageReceiver(this);
		ttsCallback = new TtsDataSource(this);
		mTtsPanelListener = new TtsEventListener(this);
		mTtsCallback = new TtsPlayToggleListener(this);
		bookMarkSource = new TtsPlaybackController(this);
		mParsingListener = new ReaderCallback(this);
		displaySettingListener = new ReaderEventForwarder(this);
	}

	private void updateDownloadAttribute() {
		// 有章节
		if (chapterPresenter != null) {
			// The attribute of the chapter on screen is copied every time, but only the first "0",
			// "1" or "2" is latched in lastSource for the rest of the book. Example: a first
			// chapter with "2" latches "2", and a later chapter's "0" leaves it at "2".
			downloadAttribute = chapterPresenter.downloadAttribute;
			AppLogger.info("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute="
							+ chapterPresenter.downloadAttribute);
			if (("1".equals(downloadAttribute) || "2".equals(downloadAttribute) || "0".equals(downloadAttribute))
					&& lastSource == null) {
				lastSource = downloadAttribute;
			}
			AppLogger.info("zc", "bookreader...2138..validDownloadAttribute=" + lastSource);
			// With a connection and a latched "1" or "2", the title bar gets the ADDBOOKMARK mode
			// and option; otherwise it gets the ADDBOOKMARK type and extra.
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
		// Redraws the shown page after a setting change without moving: the download and bookmark
		// state are updated first, then the page text, then the bitmap the flip engine should
		// show.
		if (currentPage != null) {
			updateDownloadAttribute();
			updateBookmarkState();

			// The third argument is !mTurnForward, matching the bitmap chosen just below: the
			// next-page bitmap during a forward turn, the current-page bitmap otherwise.
			contentView.updatePageInfo(currentPage, true, !mTurnForward);
			if (mTurnForward)
				contentView.setPageFlipState(mPageFlipper
						.getPageBitmap(PageSide.NEXT_PAGE), false);
			else
				contentView.setPageFlipState(mPageFlipper
						.getPageBitmap(PageSide.CUR_PAGE), false);
			// The progress panel is refreshed only while it is the open popup.
			if (mProgressBar != null && toolsBar != null && toolsBar.isPopupShowing()
					&& toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON) {
				mProgressBar.updateFromPageInfo(currentPage, isOnlineMode(), nightMode);
				// After SEEKBAR the reset button can return to where reading was. The previous, next
				// and reset buttons act once: mLastTool is cleared and reset is turned off, so
				// mPendingTool ends up null.
				if (mLastTool != null) {
					switch (mLastTool) {
					case SEEKBAR:
						mProgressBar.setResetEnabled(true);
						break;
					case PREBUTTON:
					case NEXTBUTTON:
					case RESETBUTTON:
						mLastTool = null;
						mProgressBar.setResetEnabled(false);
						break;
					default:
						break;
					}
				}
				// mPendingTool mirrors whatever mLastTool holds after the switch.
				mPendingTool = mLastTool;
			}
			// Keeps the chapter list's highlighted row on the chapter being shown.
			if (chapterListView != null) {
				chapterListView.setTarget(chapterPresenter.getChapterId(),
						chapterPresenter.orderNum);
			}
		}
		// The page layout is invalidated even when no page is shown.
		if (pageLayout != null) {
			pageLayout.invalidate();
		}
	}

	/**
	 * 下载当前书籍.
	 */
	final void downloadChapter() {
		// The local DownloadData for this book, or null when the book has no record.
		// resolveDownload latches lastSource from it when nothing was latched yet.
		DownloadData record = getLocalContentInfo();
		resolveDownload(record);
		// Route "2" queues one DownloadData: the local record with extraData cleared, or, without
		// a record, one built from the reader's own fields.
		if ("2".equals(lastSource)) {
			ArrayList list = new ArrayList();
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
				// Builds the record from the map with download type 1.
				list.add(DownloadContentController.buildDownloadData(map, 1));
			}
			// 加入下载队列
			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", list);
			bundle.putString("imageUrl", bigLogo);
			bundle.putInt("DownloadType", 1);
			DownloadContentController.getInstance(this).startDownload(bundle);
		} else if ("1".equals(lastSource)) {
			// Route "1" sends the same fields to downloadContent with type 2, taking them from the
			// local record when there is one.
			HashMap map = new HashMap();
			if (record != null) {
				map.put("contentID", record.contentId);
				map.put("authorName", "");
				map.put("catalogId", record.catalogId);
				map.put("contentName", record.contentName);
				map.put("bigLogo", record.bigLogo);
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
			// No route latched: nothing is downloaded, only a toast is shown.
			Toast.makeText(context, getString(R.string.no_download_chapter), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds the shown page after a layout change (font size, font, line spacing): the
	 * navigator's moveToNext result becomes the page, its cached page is dropped, and the
	 * next-page bitmap is redrawn. Nothing happens without a navigator or while the cover is
	 * shown.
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

	/**
	 * Redraws after a colour change. The navigator picks up the new font colour, both flip bitmaps
	 * lose their owners so they are repainted, the shown page and the next page are drawn again,
	 * and pendingReload is set.
	 */
	final void resetPageFlip() {
		if (null == mContentParser) {
			return;
		}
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
		// Moves one page forward (chapterIndex 1). On the cover, the image page is reset and flip
		// interaction is turned off; in layout mode 1 the touch point is placed 8dp inside the
		// edge. A page the navigator already holds is shown at once; otherwise the page start is
		// remembered in cacheTable and nextPage loads the page from the chapter data.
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
			// composeContent reads keys of this chapterId_page form so that it can lay a chapter's
			// last page out forward from the saved start instead of backward from its end.
			cacheTable.put(pageKey, offset);
			// True only when the end of the book was reached.
			mLoading = nextPage();
		}
	}

	/**
	 * 翻到上一页，本章已无缓存页时读取上一页数据.
	 */
	final void flipForward() {
		// Moves one page back (chapterIndex 2). The touch point keeps the 8dp margin for layout
		// mode 1. When the navigator holds no earlier page, prevPage goes to the previous page or
		// chapter.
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
			// True only when the start of the book was reached.
			mLoading = prevPage();
		}
	}

	/**
	 * For local books, shows displayChapterId from a neighbour slot when possible, and otherwise
	 * asks the file reader for it. On a forward step the target is in nextPageRsp: the current
	 * chapter moves to contentPresenter, the target becomes displayingChapter, and the old
	 * previous chapter, released, takes the next slot. A backward step mirrors this. A chapter in
	 * neither slot is requested with type 100 and marked pending.
	 */
	private void loadLocalChapterInfo() {
		// Nothing is shown yet, so only a trace is logged.
		if (chapterPresenter == null) {
			String errorCode = ModuleCodes.moduleCode12
					+ (ModuleCodes.errorBase1 + 1); // 错误码
			String entry = "BookReader.getLocalChapterInfo() entered: mDisplayedPageRsp"
					+ chapterPresenter;
			TrackLogger.getInstance().debug(context,
					new ErrorInfo("Service", errorCode, null), null, entry);
		} else {
			// The spinner is shown before the slot lookup; composeContent dismisses it through
			// handleParsingStatus.
			showDialogIfNeeded();
			if (contentPresenter != null
					&& contentPresenter.getChapterId() != null
					&& contentPresenter.getChapterId().equals(displayChapterId)) {
				if (nextPageRsp != null) {
					nextPageRsp.release();
				}
				ChapterInfo temp = nextPageRsp;
				nextPageRsp = chapterPresenter;
				prevChapterInfo = contentPresenter;
				contentPresenter = temp;
				displayingChapter = prevChapterInfo;
				composeContent();
			} else if (nextPageRsp != null
					&& nextPageRsp.getChapterId() != null
					&& nextPageRsp.getChapterId().equals(displayChapterId)) {
				if (contentPresenter != null) {
					contentPresenter.release();
				}
				ChapterInfo temp = contentPresenter;
				contentPresenter = chapterPresenter;
				prevChapterInfo = nextPageRsp;
				nextPageRsp = temp;
				displayingChapter = prevChapterInfo;
				composeContent();
			} else {
				// The chapter is marked pending first, so preloadNeighborChapters and
				// moveToNextChapter do not ask for it again before updateOfflineChapterInfo
				// receives the answer.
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

	/**
	 * Reached past the last chapter of an online book. A chapter carrying a webUrl opens
	 * CommonWebPage at the URL that PaperUtils builds for contentId, not at the webUrl itself. The
	 * reader then finishes whenever a chapter is shown.
	 */
	private void openWebPageAndFinish() {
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
		// The "$" in the prompt text is replaced with the book name.
		String title = getString(R.string.need_buy_month_ticket).replace("$", bookName);
		dialog.setTipsText(title);
		dialog.show();
	}

	/**
	 * Writes the shelf progress only for downloaded books and only when autoBookmark is on: the
	 * chapter id and name, the page's start offset and its trimmed text. A failure is printed and
	 * does not reach the caller.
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

	/**
	 * Hands the book's state to the chapter list as intent extras, and only while the list is not
	 * yet initialised.
	 */
	final void sendBookInfoToChapterList() {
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
			// Online books get isonline true; downloaded ones also get CHARGEMODE.
			intent.putExtra("isonline", bookSource == BookSource.ONLINE);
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
				if (NetworkManager.getInstance(context).isConnected()) {
					intent.putExtra("tempChapterID", chapterIdTemp);
					intent.putExtra("tempChaterName", chapterNametemp);
					intent.putExtra("tempOffset", offset);
				}
				// CHAPTER_ID_TAG is overwritten with the chapter being shown, replacing the id the
				// reader was opened with.
				intent.putExtra("CHAPTER_ID_TAG", chapterIdTemp);
			}
			chapterListView.updateFromIntent(intent);
		}
	}

	/**
	 * Opens the purchase screen for displayChapterId. The product fields are copied from
	 * mPriceInfo first; a null mPriceInfo throws inside the try and leaves the old values in
	 * place. When offline with nothing shown, the reader finishes instead.
	 */
	private void gotoChapterProductInfo() {
		AppLogger.info("BookReader",
				"BookReader.gotoChapterProductInfo() entered");

		try {
			mAnnotation = mPriceInfo.getAnnotation();
			chargeMode = mPriceInfo.getChargeMode();
			mChapterProductType = mPriceInfo.getProductType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetworkManager.getInstance(context).isConnected()) {
			// loadingSubscribe stops a second call from opening another purchase screen until
			// onActivityResult clears it.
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
				// The answer comes back in onActivityResult with request code 10.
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
	 * Online prefetch of the next page of the shown chapter. A chapter not in mLoadedChapterIds is
	 * requested as a full chapter from that page with offset -1; a known chapter goes through
	 * fetchRemainingPages. The reply lands in the merge branch of processChapterInfo2Result,
	 * because displayChapterId is null once a page has been composed.
	 */
	private void getNextPreparedPageInfo() {
		if (chapterPresenter != null) {
			int nextIndex = chapterPresenter.pageIndex + 1;
			String chapterId = chapterPresenter.getChapterId();
			if (nextIndex < chapterPresenter.getPageCount()
					&& !chapterPresenter.isPageLoaded(nextIndex)) {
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

	/**
	 * Online prefetch of the next chapter into mNextData. A stale mNextData holding another
	 * chapter is dropped first. With charge mode "0" the next chapter is requested from page 0.
	 * Otherwise, for a chapter flagged needsReload, request 13 is sent when needManualSubscribe
	 * says no purchase step is needed.
	 */
	private void getNextPreparedChapterInfo() {
		if (chapterPresenter != null
				&& chapterPresenter.getNextChapterId() != null) {
			// 检测下一章内容是否已经取得
			if (mNextData != null && mNextData.getChapterId() != null
					&& !mNextData.getChapterId().equals(chapterPresenter.getNextChapterId())) {
				mNextData = null;
			}
			if (mNextData == null) {
				if ("0".equalsIgnoreCase(chapterPresenter.getChargeMode())) {
					AppLogger.info("BookReader",
							"BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					fetchChapterDataOnline(chapterPresenter.getNextChapterId(), 0,
							-1, true);
				} else if (chapterPresenter.needsReload) {
					if (!needManualSubscribe(chapterPresenter.getNextChapterId())) {
						AppLogger.info("BookReader",
								"BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
						// dispatchAction also queues the next chapter id in chapterQueue, so
						// processReloadChapterInfoResult can match the reply to it.
						dispatchAction(13, new Object[] { null, contentId,
								chapterPresenter.getNextChapterId() });
						pendingChapterIds.add(chapterPresenter.getNextChapterId());
					}
				}
			}
		}
	}

	/**
	 * Shows the progress alert, or shows it again, except while the opening animation is visible.
	 * The last showLoading flag depends on whether the tool bar is hidden.
	 */
	final void showProgressDialog() {
		if (!isFlipLayoutHidden()) {
			return;
		}
		if (alertDialog == null) {
			if (toolsBar == null || toolsBar.isHidden())
				alertDialog = LoadingDialog.showLoading(BookReader.this, "",
						getString(R.string.boutique_reserve_progress_info),
						true, true, true);
			else {
				alertDialog = LoadingDialog.showLoading(BookReader.this, "",
						getString(R.string.boutique_reserve_progress_info),
						true, true, false);
			}
		} else {
			alertDialog.show();
		}
	}

	/**
	 * Closes whichever of the two waiting dialogs is up; each one is checked before it is closed.
	 */
	final void dismissDialogs() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShown()) {
			loadingDialog.hide();
		}
	}

	/**
	 * Hides the opening animation once and sends the chapter list its data. The bookmark marks are
	 * refreshed when the bookmarks have loaded or when there is no connection to load them.
	 */
	final void hideFlipLayout() {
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
		// Broadcasts the chapter's order number before leaving, then cancels any file reading and
		// finishes.
		if (chapterPresenter != null) {
			Intent asyncIntent = new Intent("BROADCAST_ORDER_NUM");
			asyncIntent.putExtra("ORDER_NUM", chapterPresenter.orderNum);
			sendBroadcast(asyncIntent);
		}
		exitReader();
	}

	/**
	 * Moves to the next page in the chapter data, or to the next chapter from the last page.
	 * Returns true only when moveToNextChapter reports the end of the book. Example: with 4 pages,
	 * pageIndex 3 is the last page, so the next chapter is loaded; pageIndex 1 targets page 2 at
	 * its start offset.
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
			displayingChapter = chapterPresenter;
			// A page already held is displayed at once. A page neither held nor pending is
			// requested. A pending page is waited for in EWaitingData.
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
	}					// 当前离线章节资源所在目录
	/**
	 * The chapter being prepared for display. composeContent lays it out, and handleParsingStatus
	 * makes it chapterPresenter and clears this field.
	 */
	private ChapterInfo displayingChapter;             // 内容显示界面
	String bookUrl;
	String mBPFilePath;	// 翻页引擎
	/**
	 * Supplies the text for reading aloud, block by block, starting from the shown page.
	 */
	TtsContentManager mTtsHelper;
	private DownloadData mBookInfo;
	public LoadingDialog ttsLoadingDialog;
	/**
	 * Set while the cover image is downloading; the resource reply clears it.
	 */
	private boolean imageDownloading;
	private LinkedList nextPageQueue = new LinkedList<>();
	private LinkedList prevPageQueue = new LinkedList<>();
	/**
	 * playText clears it when speech starts. The focus, phone and refresh paths resume reading
	 * only while it is false.
	 */
	boolean mTtsEnded = false;
	/**
	 * moveToPrevChapter offers the cover page only when both mHasCover and mShowCover are true.
	 */
	private boolean mHasCover;
	private boolean mShowCover;
	Handler resultHandler;
	private Handler handler;

	/**
	 * 当前为本章第一页时翻到上一章，否则翻到上一页
	 */
	private boolean previousPage() {
        // Returns true only when the start of the book was reached. charOffset -1 makes
        // composeContent use direction 2 and take getPrevPage from the navigator, unless
        // cacheTable holds a start for that page. On page 0, displayPageIndex -1 asks for the
        // previous chapter's last page.
        boolean atEnd = false;
        if(chapterPresenter != null && chapterPresenter.pageIndex >= 0) {
        	if(chapterPresenter.pageIndex == 0) {
        		displayPageIndex = -1;
        		charOffset = -1;
                atEnd = moveToPrevChapter();
            } else {
            	displayChapterId = chapterPresenter.getChapterId();
            	displayPageIndex = chapterPresenter.pageIndex - 1;
            	charOffset = -1;
            	
            	displayingChapter = chapterPresenter;
            	
            	// 进行请求
            	if(displayingChapter.isPageLoaded(displayPageIndex)) {
            		sinkOnlineData();
            	} else if(!containsItem(displayChapterId)){
            		showDialogIfNeeded();
            		loadState = LoadState.EWaitingData;
            		fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, false);
            	} else {
            		showDialogIfNeeded();
                	loadState = LoadState.EWaitingData;
            	}
            }
        } else {
        	AppLogger.error("BookReader", "BookReader.previousPage() error called");
        }
        
        return atEnd;
    }

	/**
	 * 跳转到下一章，没有下一章时按书籍来源处理
	 * */
	final boolean moveToNextChapter() {
        // Returns true when there is no next chapter and only a toast is shown. Without a next
        // chapter, an online book opens the web page and finishes, a downloaded book shows the end
        // toast, and a fascicle shows its end toast when offline or, when online, asks
        // ChapterInfoLoadPresenter about the chapter, with the reply going to resultHandler.
        // Otherwise the next chapter is opened at page 0, offset 0.
        boolean atEnd = false;
        if (chapterPresenter != null) {
            if (chapterPresenter.getNextChapterId() == null) {
            	// 已经阅读到结尾
                if (bookSource == BookSource.ONLINE) {
                	openWebPageAndFinish();
                } else if (bookSource != BookSource.LOCAL_FASCICLE) {
                	dismissDialogs();
                	showToast(getString(R.string.bookreader_reach_end));
                	atEnd = true;
                } else if (!NetworkManager.getInstance(context).isConnected()) {
                	dismissDialogs();
                	showToast(getString(R.string.bookreader_fascile_reach_end));
                	atEnd = true;
                } else if (chapterPresenter != null && chapterPresenter.getChapterId() != null) {
                	// 请求新的章节内容
                	showDialogIfNeeded();
                	ChapterInfoLoadPresenter presenter = new ChapterInfoLoadPresenter(this, resultHandler);
                	Bundle args = new Bundle();
                	args.putString("contentId", contentId);
                	args.putString("chapterId", chapterPresenter.getChapterId());
                	presenter.chapterInfo = chapterPresenter;
                	presenter.sendWithArgs(args);
                }
            } else {
            	showDialogIfNeeded();
                displayChapterId = chapterPresenter.getNextChapterId();
                // 读取下一章，从头开始。
                chapterIndex = 1;
                displayPageIndex = 0;
                charOffset = 0;
                
                // 如果id改变了就清除下一章的数据
                if (mNextData != null
        				&& !displayChapterId.equalsIgnoreCase(mNextData
        						.getChapterId())) {
        			mNextData = null;
        		}
                
                // Local books go through the neighbour slots unless the chapter is already
                // pending.
                if (bookSource != BookSource.ONLINE) {
                	if (!pendingChapterIds.contains(displayChapterId)) {
                		loadLocalChapterInfo();
                	}
                } else if (mNextData != null && mNextData.getPage(displayPageIndex) != null) {
                	// 已经预下载下来了
                	displayingChapter = mNextData;
                	// mNextData is used up here: it is cleared once its page 0 is handed to
                	// sinkOnlineData.
                	mNextData = null;
                	sinkOnlineData();
                } else if (!containsItem(displayChapterId)) {
                	loadState = LoadState.EWaitingData;
                	// isCurrent is true only when no next chapter data was held.
                	fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, mNextData == null);
                } else {
                	loadState = LoadState.EWaitingData;
                }
            }
        }
        return atEnd;
	}

	/**
	 * 跳转到上一章，没有上一章时显示封面或提示已到开头
	 * */
	final boolean moveToPrevChapter() {
        // atHead is passed as fetchChapterDataOnline's isCurrent flag and is false when the
        // previous chapter's last page is wanted. The return value is true only when no earlier
        // chapter and no cover is left.
        boolean atHead = true;
        boolean atEnd = false;
        if (chapterPresenter != null && chapterPresenter.getPrevChapterId() != null) {
            showDialogIfNeeded();
            displayChapterId = chapterPresenter.getPrevChapterId();
            
            // The annotation of the shown chapter, when it has one, becomes the product annotation
            // used by the purchase screen.
            if(chapterPresenter.getAnnotation() !=null){
            	mAnnotation = chapterPresenter.getAnnotation();
            }
                     
            if (bookSource != BookSource.ONLINE) {
            	if (!pendingChapterIds.contains(displayChapterId)) {
            		// A local book opens the previous chapter at its first page, overriding the -1
            		// set by previousPage.
            		displayPageIndex = 0;
    				loadLocalChapterInfo();
				}
            } else if (mPrevData != null
	        				&& displayChapterId != null
	        				&& displayChapterId.equals(mPrevData.getChapterId())) {
        		// displayPageIndex -1, set by previousPage, becomes the held chapter's last page:
        		// with 12 pages it is 11, laid out backward (chapterIndex 2).
        		if (displayPageIndex == -1) {
        			displayPageIndex = mPrevData.getPageCount() - 1;
        			charOffset = -1;
        			chapterIndex = 2;
        			atHead = false;
        		} else if (displayPageIndex == 0) {
        			chapterIndex = 1;
        		}
        		
        		// The held chapter is used only when that page is loaded; otherwise the chapter is
        		// fetched from that page.
        		if (mPrevData.isPageLoaded(displayPageIndex)) {
        			displayingChapter = mPrevData;
        			mPrevData = null;
        			sinkOnlineData();
        		} else {
        			loadState = LoadState.EWaitingData;
        			fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, atHead);
        		}
        	} else if (!containsItem(displayChapterId)) {
        		// 请求新的章节内容
        		if (displayPageIndex == -1) {
	        		// The -1 and 0 targets are kept, so sinkOnlineData can turn -1 into the last
	        		// page once the chapter arrives.
	        		displayPageIndex = -1;
	        		charOffset = -1;
	        		chapterIndex = 2;
	        		atHead = false;
	        	} else if (displayPageIndex == 0) {
	        		displayPageIndex = 0;
	        		charOffset = 0;
	        		chapterIndex = 1;
	        	}
        		
	        	showDialogIfNeeded();
	        	loadState = LoadState.EWaitingData;
	        	fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, atHead);
        	} else {
        		// Already requested: the reader just waits for the reply.
        		loadState = LoadState.EWaitingData;
        	}
        } else if (mHasCover && currentPage != null && !(currentPage instanceof ImagePageEntry) && mShowCover) {
        	// 显示封面
			dismissDialogs();
			// At the first page of the first chapter, the cover is shown: the page becomes an
			// ImagePageEntry of the stored cover file, with a forward arrow only when a non-empty
			// next chapter id exists.
			String coverFileName = getCoverPath();
			currentPage = new ImagePageEntry(coverFileName);
			boolean showForwardIcon = false;
			if (chapterPresenter.getNextChapterId() != null) {
				if (chapterPresenter.getNextChapterId().length() > 0) {
					showForwardIcon = true;
				}
			}
			currentPage.setCover(showForwardIcon);

			// The target is cleared and the navigator's pages are reset; flip interaction is
			// switched off and the bitmaps lose their owners, so the cover is drawn fresh.
			displayChapterId = null;
			if (mContentParser != null) {
				mContentParser.resetPages();
			}
			if (pageLayout != null) {
				pageLayout.setTouchPosition(pageWidth, pageHeight);
				pageLayout.setInteractive(false);
			}
			if (mPageFlipper != null) {
				mPageFlipper.clearOwners();
			}
			// 重置章节列表
			if (chapterListView != null) {
				chapterListView.setTarget(chapterPresenter
						.getChapterId(), chapterPresenter.chapterNumber);
			}
			refreshPageDisplay();
		}else{
        	// Nothing earlier is left: a toast says whether the cover, the first page of the book
        	// or the first page of the fascicle was reached.
        	dismissDialogs();
        	if(currentPage != null && currentPage instanceof ImagePageEntry){
        		showToast(getString(R.string.bookreader_reach_cover));
        	}else{
        		if(bookSource != BookSource.LOCAL_FASCICLE){
        			showToast(getString(R.string.bookreader_reach_head));
        		}else{
        			showToast(getString(R.string.bookreader_fascicle_reach_head));
            	} 
        		
        	}
        	atEnd = true;
        }
        return atEnd;
	}

	/**
	 * 下载封面图片，图片已存在时设为通知栏封面
	 */
	private void cacheCoverImage() {
		// Only http cover URLs are cached. A missing file is downloaded with request 1 while
		// connected; an existing file makes the URL the cover of the reading-aloud notification.
		// For a local record whose path contains "pre", the stored cover file is used instead,
		// when it exists.
		if (bigLogo != null && bigLogo.startsWith("http://")) {
			String coverFileName = StorageUtils.getImageFileName(bigLogo);
			if (coverFileName != null) {
				String coverFilePath = StorageUtils.getImagesDir() + coverFileName;
				if (!FileUtils.fileExists(coverFilePath) && NetworkManager.getInstance(context).isConnected()) {
					imageDownloading = true;
					// 下载图片
					startPresenterRequest(1, new Object[]{bigLogo});
				} else if (FileUtils.fileExists(coverFilePath)){
					//设置封面图片
			 		TtsNotificationManager.getInstance(context).setCover(bigLogo);
				}
			}
		} else if(mBookInfo != null && mBookInfo.filePath != null && mBookInfo.filePath.contains("pre")){
			String coverFileName = getCoverPath();
			if(FileUtils.fileExists(coverFileName)){
				TtsNotificationManager.getInstance(context).setCover(coverFileName);
			}
		}
	}

	/**
	 * 取得当前页的Index，如果currentPage为null，返回零页
	 */
	private int currentPageIndex() {
		// Index within the chapter of the shown page, or 0 when none is shown. saveSystemBookmark
		// and subscribeCatalog use it as the bookmark position.
		return currentPage != null ? currentPage.getIndex() : 0;
	}

	/**
	 * 预读相邻章节的内容
	 * 判断当前下一章，上一章是否存在，不存在，则取获取它的ID
	 */
	private void preloadNeighborChapters() {
		// Online, prefetches only when nothing is pending and no subscription reply is awaited.
		// For local books, each neighbour is preloaded unless its slot already points back at the
		// shown chapter or it is already pending: the next chapter with type 102, the previous
		// with type 101. updateOfflineChapterInfo files the answers into nextPageRsp and
		// contentPresenter.
		if (bookSource == BookSource.ONLINE) {
			if (chapterPresenter != null && pendingChapterIds.isEmpty() && historyList.isEmpty()) {
				getNextPreparedPageInfo();
				getNextPreparedChapterInfo();
			} 
		} else {
			if (chapterPresenter != null) {
				boolean nextSame = false;
				if (nextPageRsp != null && nextPageRsp.getPrevChapterId() != null
						&& nextPageRsp.getPrevChapterId().equalsIgnoreCase(chapterPresenter.getChapterId())) {
					nextSame = true;
				}
				if (!nextSame) {
					String nextChapterID = chapterPresenter.getNextChapterId();
					if (nextChapterID != null		// 尚存在下一章
							&& !pendingChapterIds.contains(nextChapterID)) {
						downloadTask.preloadChapter(nextChapterID, 102);
						pendingChapterIds.add(nextChapterID);
					} else {
						// No next chapter, or it is already pending: only a trace is logged.
						String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 20);
						String reason = "BookReader.preloadPageData() entered: NextChapterID = " + nextChapterID;
						TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
					}
				}
				
				boolean preSame = false;
				if (contentPresenter != null && contentPresenter.getNextChapterId() != null
						&& contentPresenter.getNextChapterId().equalsIgnoreCase(chapterPresenter.getChapterId())) {
					preSame = true;
				}
				
				if (! preSame) {
					String prevChapterID = chapterPresenter.getPrevChapterId();
					if (prevChapterID != null
							&& !pendingChapterIds.contains(prevChapterID)) {
						downloadTask.preloadChapter(prevChapterID, 101);
						pendingChapterIds.add(prevChapterID);
					} else {
						String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 20);
						String reason = "BookReader.preloadPageData() entered: PrevChapterID = " + prevChapterID;
						TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
					}
				}
			}
		}
	}

	/**
	 * 由DownloadData对象中获取下载类型
	 * @param bookData 参加下载的DownloadData对象
	 * @return 下载类型：1 分册，2 整本，-1 未知
	 */
	private int getDownloadType(DownloadData bookData) {
		// Example: ".../fas_3.dat" gives 1 and ".../book.dat" gives 2. Only the part after the
		// last slash is tested, so "fas_" in a folder name does not count.
		int downloadType = -1;
		if (bookData != null) {
			String bookPath = bookData.filePath;
			if (bookPath != null) {
				String bookFileName = bookPath.substring(bookPath
						.lastIndexOf("/") + 1);
				downloadType = bookFileName.contains("fas_") ? 1 : 2;
			}
		}
		return downloadType;
	}

	/**
	 * Picks the bitmap to show at the start of a turn. A missing or recycled bitmap gives null,
	 * and a bitmap drawn for a different page is swapped for the current-page bitmap. With a valid
	 * session, the bookmark icon is hidden for the turn; mTurnForward is reset.
	 */
	Bitmap resolveFlipBitmap(View currentPageView, PageBitmap pb) {
		Bitmap flip = pb.getBitmap();
		if (flip == null || flip.isRecycled()) {
			flip = null;
		} else {
			if (pb.getOwner() != currentPage) {
				flip = mPageFlipper.getPageBitmap(PageSide.CUR_PAGE).getBitmap();
			}
			if (LoginModel.isSessionValid() ) {
				addBookmarkView.setBookmarkIconVisible(false);
			}
			mTurnForward = false;
		}
		return flip;
	}

	/**
	 * Text for the speech player, or null on the cover. With onPlay true, the helper's current
	 * text is returned; otherwise the helper loads the page's chapter when it has none and returns
	 * the next text block.
	 */
	String buildPageText(boolean onPlay, boolean skipTitle) {
		String currentText = null;
		if (currentPage != null && !(currentPage instanceof ImagePageEntry)) {
			if (onPlay) {
				currentText = mTtsHelper.getCurrentText(currentPage);
			} else {
				if (mTtsHelper.chapter == null) {
					mTtsHelper.loadChapter(currentPage);
				}
				currentText = mTtsHelper.nextText(currentPage);
			}
		}
		return currentText;
	}

	/**
	 * 改变行距
	 * 
	 * @param lineSpacing
	 *            行距
	 */
	private void changeLineSpacing(float lineSpacing) {
		// Acts only when the spacing differs from the stored value. Cached page offsets are
		// dropped first, because wider or tighter lines move the page boundaries; the page is then
		// rebuilt with goNextPage.
		if (lineSpacing != ReaderPreferences.getLineSpace()) {
			// 清缓存
			cacheTable.clear();
			contentView.setLineSpacing(lineSpacing);
			ReaderPreferences.setLineSpace(lineSpacing);
			// 保存
			ReaderPreferences.commit();
			goNextPage();
		}
	}

	/**
	 * 预约及续订结果处理
	 * 根据预约是否成功进行UI界面的显示
	 * @param status status
	 */
	private void processSubscribeContentResult(int subscribeType, String status) {
		// 记录当前状态
		AppLogger.error("BookReader", "BookReader.processSubscribeContentResult() entered, " + "status="
				+ status + ", mToDisplayChapterID=" + displayChapterId
				+ ", mSubscribeContentChapterIDLinkedList[0]="
				+ (historyList.isEmpty() ? null : (String) historyList
						.getFirst()) + ", mReaderStatus=" + loadState
				+ ", isFirstPageDisplayed=" + (chapterPresenter == null ? false : true));

		// Handles a subscription answer for the head of historyList, or for displayChapterId when
		// that list is empty. On success, mLoadedChapterIds is cleared so the chapter is fetched
		// whole again, and subscribeType 82 also starts a download. The session codes open the
		// session dialog, which resends for the same chapter. 2049 and unknown codes end the
		// reader; 2053 opens the purchase screen, but only for the displayed chapter.
		String chapterID;
		if (historyList.isEmpty()) {
			chapterID = displayChapterId;
		} else {
			chapterID = (String) historyList.removeFirst();
		}
		dismissDialogs();
		switch (StringUtils.toStatusCode(status)) {
		// 0为预约成功，2022为续订成功
		case 0:
		case 2022:
			hasRecord = true;
			// Every chapter counts as unknown again, so later fetches ask for whole chapters.
			mLoadedChapterIds.clear();
			Toast.makeText(context,
					getString(R.string.boutique_reserve_success),
					Toast.LENGTH_SHORT).show();

			// 重新取章节正文
			fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, true);
			if (subscribeType == 82) {
				downloadAttribute = "1";
				downloadChapter();
			}
			break;

		// session 无效，重新登录
		case -1:
		case 7071:
		case 9002:
		case 9003:
			if (!(SessionErrorDialog.dismissStaleDialogs(this))) {
				new SessionErrorDialog(this)
						.handleSessionError(true, status, 
								new ResendRequestListener(this, chapterID));
			}
			break;

		// 阅读扣费失败
		case 2049:
			// 提示不能阅读
			ConsumeWarningDialog.show(context, 
					getString(R.string.consume_warning_title), 
					getString(R.string.server_response_2049));
			keepReading = false;
			finish();
			break;

		case 2053:
			keepReading = false;
			// 如果是指定显示的章节预约提示
			if (chapterID != null
					&& chapterID.equalsIgnoreCase(displayChapterId)) {
				// loadingSubscribe is cleared so gotoChapterProductInfo can open the screen again.
				loadingSubscribe = false;
				gotoChapterProductInfo();
			}
			break;

		// 失败
		default:
			Toast.makeText(context,
					getString(R.string.boutique_reserve_failed),
					Toast.LENGTH_SHORT).show();
			keepReading = false;
			finish();
			break;
		}
	}

	/**
	 * Moves to a character offset of the shown chapter. Offsets at or below 0 go to the first
	 * page, and offsets at or past the chapter length go to the end of the last page; other
	 * offsets go to the page that holds them. A -2 from getPageIndexAt is treated as past the end
	 * and forces relocation. The offset is then clamped to its page, and chapterIndex 2 marks a
	 * position at the end of the page.
	 */
	void seekToPageInChapter(int seek, boolean relocate,
			boolean isChapterEnd) {
		boolean pageIndexError = false;
		chapterIndex = 1;
		if (seek <= 0) {
			charOffset = 0;
			displayPageIndex = 0;
		} else if (seek >= chapterPresenter.getTotalLength()) {
			charOffset = chapterPresenter.getTotalLength();
			displayPageIndex = chapterPresenter.getPageCount() - 1;
		} else {
			displayPageIndex = chapterPresenter.getPageIndexAt(seek);
			if (displayPageIndex == -2) {
				AppLogger.error("BookReader",
						"BookReader.seekToPageByPercentInChapter() get page index error");
				pageIndexError = true;
			}
			charOffset = chapterPresenter.getOffsetAtPercent(seek);
		}
		if (pageIndexError) {
			displayPageIndex = chapterPresenter.getPageCount() - 1;
			int pageEnd = chapterPresenter.getPageStart(displayPageIndex) + chapterPresenter.getPageLength(displayPageIndex);
			chapterIndex = 2;
			charOffset = pageEnd;
			relocate = true;
		} else {
			int pageStart = chapterPresenter.getPageStart(displayPageIndex);
			int pageEnd = chapterPresenter.getPageLength(displayPageIndex) + pageStart;
			// Example: a page starting at 4000 with length 1500 ends at 5500. An offset of 4200
			// stays with chapterIndex 1, 3900 becomes 4000, and 5600 becomes 5500 with
			// chapterIndex 2.
			if (charOffset <= pageStart) {
				chapterIndex = 1;
				charOffset = pageStart;
			} else if (charOffset >= pageEnd) {
				chapterIndex = 2;
				charOffset = pageEnd;
			} else {
				chapterIndex = 1;
			}
		}
		// On the page already shown, the navigator seeks within its laid-out pages; another page
		// goes through gotoPageIndex and the chapter data.
		if (displayPageIndex == chapterPresenter.pageIndex) {
			currentPage = mContentParser.seekPage(charOffset, relocate, chapterIndex);
			refreshPageDisplay();
		} else {
			gotoPageIndex(displayPageIndex);
		}
		// relocate also redraws the next-page bitmap; seekToPercent sets it for 100%.
		if (relocate) {
			showNextPage(true);
		}
	}

	/**
	 * 根据请求类型和参数来分拣请求并发送请求。
	 * 
	 * @param requestType
	 *            请求类型
	 * @param parameters
	 *            参数列表
	 */
	void startPresenterRequest(int requestType, Object... parameters) {
		// Maps a request type to a presenter and its positional parameters; the reply goes to
		// handler. The casts must match the order of the caller's arguments, and an unknown type
		// sends nothing.
		AbsPresenter presenter = null;
		Bundle args = new Bundle();

		switch (requestType) {
		// 手动加入书签
		case 4:
			// Type 4: the parameters are content id, chapter id and an Integer position.
			presenter = new AddUserBookmarkPresenter(BookReader.this, handler);
			args.putString("contentID", (String) parameters[0]);
			args.putString("chapterID", (String) parameters[1]);
			args.putInt("position", (Integer) parameters[2]);
			break;

		// 自动加入书签
		case 5:
			// Type 5: as type 4, plus an Integer response flag.
			presenter = new AddSystemBookmarkPresenter(BookReader.this, handler);
			args.putString("contentID", (String) parameters[0]);
			args.putString("chapterID", (String) parameters[1]);
			args.putInt("position", (Integer) parameters[2]);
			args.putInt("isResponse", (Integer) parameters[3]);
			break;

		case 6:
			presenter = new DeleteFavoritePresenter(this, handler);
			args.putString("contentID", contentId);
			break;

		case 83:
			presenter = new AddFavoritePresenter(this, handler);
			args.putString("contentID", contentId);
			break;

		// 下载图片
		case 1:
			// Type 1: parameters[0] is the image URL.
			presenter = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
			args.putString("url", (String) parameters[0]);
			break;

		// 订购章节
		case 9:
			// Type 9: fetchRemaining, product id, content id, chapter id, fascicle id, catalog id
			// and an Integer page order, in that order.
			presenter = new SubscribeContent2Presenter(this, handler);
			args.putString("fetchRemaining", (String) parameters[0]);
			args.putString("productId", (String) parameters[1]);
			args.putString("contentId", (String) parameters[2]);
			args.putString("chapterId", (String) parameters[3]);
			args.putString("fascicleId", (String) parameters[4]);
			args.putString("catalogId", (String) parameters[5]);
			args.putInt("pageOrder", (Integer) parameters[6]);
			((SubscribeContent2Presenter) presenter).readerMode = ReaderMode.BOOK_READER;
			break;

		// 提交月票
		case 15:
			// Type 15: a monthly ticket for the open book, with no ticket code or verification
			// code.
			presenter = new SubmitMonthlyTicketPresenter(BookReader.this, handler);
			args.putString("contentId", contentId);
			args.putInt("type", 1);
			args.putString("ticketCode", null);
			args.putString("verifyCode", null);
			args.putString("needSubVC", null);
			break;

		// 在线获取章节内容
		case 14:
			// Type 14: fetchRemaining, catalog id, content id, chapter id, page order, offset,
			// page id and block id. fetchChapterDataOnline and fetchFascicleDataOnline build this
			// list.
			presenter = new ChapterInfo2Presenter(getApplicationContext(),
					handler);
			args.putString("fetchRemaining", (String) parameters[0]);
			args.putString("catalogID", (String) parameters[1]);
			args.putString("contentId", (String) parameters[2]);
			args.putString("chapterId", (String) parameters[3]);
			args.putInt("pageOrder", (Integer) parameters[4]);
			args.putInt("offset", (Integer) parameters[5]);
			args.putString("pageId", (String) parameters[6]);
			args.putString("blockId", (String) parameters[7]);
			break;

		case 13:
			// Type 13 reloads chapterPresenter's next chapter whatever the parameters say;
			// dispatchAction uses parameters[2] only for chapterQueue. chapterPresenter must not
			// be null here.
			presenter = new ReloadChapterInfoPresenter(this, handler);
			args.putString("catalogId", null);
			args.putString("contentId", contentId);
			args.putString("chapterId", chapterPresenter.getNextChapterId());
			break;
		default:
			break;
		}
		if (presenter != null) {
			presenter.sendWithArgs(args);
		}
	}

	/**
	 * 处理音频焦点广播
	 * 
	 * @param intent
	 *            收到的广播
	 */
	private void handleAudioFocusIntent(Context context, Intent intent) {
		// Losing audio focus pauses reading aloud and hides its notification. Regaining focus
		// while reading is on and has not ended calls pauseReading, which pauses the player and
		// plays the current text again.
		String currentAction = intent.getAction();
		if (currentAction.equals("com.beldetix.client.linsteningbook.audiofocusManager.losefocus")) {
			AppLogger.info("zc", "LOSE_FOCUS=7454=" + ttsPlaying);
			if (ttsPlaying) {
				pausePlayback();
			}
		} else if (currentAction.equals("com.beldetix.client.linsteningbook.audiofocusManager.getfocus")) {
			AppLogger.info("zc", "GET_FOCUS=7463=" + ttsPlaying);
			if (!mTtsEnded && ttsPlaying) {
				pauseReading();
			}
		}
	}

	/**
	 * 处理离线读取到的章节：100 当前章，101 上一章，其余为下一章
	 */
	private void updateOfflineChapterInfo(ArticleData data, int downloadType) {
		// Files a chapter read from the downloaded book. Type 100 is the chapter to show and is
		// laid out at once. Type 101 fills the previous slot and 102 (any other value) the next
		// slot; either is shown through loadLocalChapterInfo when it is the chapter awaited. The
		// chapter is first removed from pendingChapterIds.
		sContentTag = null;
		if (data != null) {
			if (data.chapterId != null && !pendingChapterIds.isEmpty()) {
				pendingChapterIds.remove(data.chapterId);
			}
			// When the chapter has no first block, the exception is printed and sContentTag stays
			// null.
			try {
				String url = data.blocks.elementAt(0).url;
				sContentTag = url.substring(0, url.lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (100 == downloadType) {
				if (displayingChapter == null) {
					displayingChapter = new ChapterInfo();
				}
				fillPageRspInfo(displayingChapter, data);
				chapterId = (data.chapterId == null) ? "" : data.chapterId;
				displayChapterId = chapterId;
				// mLastPageIndex holds the chapter's number counted from 1.
				mLastPageIndex = (data.index + 1);
				// The page is laid out forward from its offset, as sinkOnlineData does for a chapter from the server.
				mComposeDirection = 1;
				// 载入文章数据
				composeContent();
				// 重置章节列表
				if (chapterListView != null) {
					// When the layout succeeded, composeContent has already made the chapter
					// chapterPresenter through handleParsingStatus, so the list follows the new
					// chapter.
					chapterListView
							.setTarget(chapterPresenter.getChapterId(),
									chapterPresenter.chapterNumber);
				}
			} else if (101 == downloadType) {
				if (contentPresenter == null) {
					contentPresenter = new ChapterInfo();
				}
				fillPageRspInfo(contentPresenter, data);
				if (displayChapterId != null
						&& displayChapterId
								.equalsIgnoreCase(data.chapterId)) {
					loadLocalChapterInfo();
				}
			} else {
				if (nextPageRsp == null) {
					nextPageRsp = new ChapterInfo();
				}
				fillPageRspInfo(nextPageRsp, data);
				if (displayChapterId != null
						&& displayChapterId
								.equalsIgnoreCase(data.chapterId)) {
					loadLocalChapterInfo();
				}
			}
		}
		String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 12);
		String reason = "BookReader.updateOfflineChapterInfo() entered: chapterType= " + downloadType;
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
	}

	/**
	 * Copies a file chapter into a ChapterInfo. All resource blocks collapse into one ChapterBlock
	 * running from 0 to the last resource's offset plus length, with the first resource's
	 * directory as its path. Example: resources at 0 (length 800) and 800 (length 1200) give one
	 * block of length 2000 and a total length of 2000. The bytes are decoded with the platform's
	 * default charset, and the chapter starts at page 0.
	 */
	private void fillPageRspInfo(ChapterInfo rsp, ArticleData data) {
		rsp.setChapterId(data.chapterId);
		rsp.setChapterName(data.chapterName);
		if (data.contentBytes != null) {
			rsp.setContent(new String(data.contentBytes));
		}
		rsp.setNextChapterId(data.nextChapterId);
		rsp.setBookUrl(data.bookUrl);
		rsp.setPreChapterId(data.preChapterId);
		rsp.setTitle(data.title);
		if (data.blocks != null && data.blocks.size() > 0) {
			data.blockCount = data.blocks.size();
			ArrayList blocks = new ArrayList<>();
			ArticleResource ar = data.blocks.
					get(data.blocks.size() - 1);
			ChapterBlock block = new ChapterBlock();
			block.setStart(0);
			block.setLength(ar.offset + ar.length);
			block.setTotalLength(0);
			String url = data.blocks.elementAt(0).url;
			block.setFilePath(url.substring(0,
					url.lastIndexOf("/") + 1));
			block.setTotalLength(rsp.getChapterLength());
			// chapterLoaded is latched once the reading offset falls inside the block; with 2000
			// characters, offsets 0 to 1999 qualify.
			if (!chapterLoaded 
					&& charOffset >= block.getStart()
					&& charOffset < block.getStart() + block.getLength()) {
				chapterLoaded = true;
			}

			blocks.add(block);
			rsp.setBlocks(blocks);
			int start = ar.offset;
			rsp.setTotalLength(ar.length + start);
		}
		rsp.setStatus(1);
		rsp.chapterNumber = data.chapterOrder;
		rsp.loadStatus = 1;
		rsp.pageIndex = 0;

		// The book id comes from the open file's BookInfo when there is one.
		BookInfo bookInfo = downloadTask.getBookInfo();
		if (bookInfo != null) {
			rsp.bookId = String.valueOf(bookInfo.bookId);
		}
		String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 13);
		String reason = "BookReader.fillPageRspInfo() entered: chatperId= " + data.chapterId + " nextChapterId= " + data.nextChapterId + 
				" preChapterId= " + data.preChapterId;
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
	}

    int currentLayoutMode;

    /**
     * Chosen voice: 0 for the male voice and 1 for the female one, matching VOICE_MALE and
     * VOICE_FEMALE in switchVoice.
     */
    private int mTtsState;


	String chapterName;

    /**
     * The speech player. stopSynthesizer cancels and drops it, and startSynthesizer creates a new
     * one.
     */
    SynthesizerPlayer ttsPlayer;

    /**
     * Set after finish(); updateBookmarkState and refreshChapterList then do nothing.
     */
    boolean finishing;

    /**
     * Bookmarks of this book, as maps with the keys contentId, chapterID, location (the offset as
     * a string), bookmarkID ("" until the server assigns one), chapterName and content.
     */
    private ArrayList allBookmarks;

    /**
     * Bookmark maps whose server ids restoreBookmarks deletes at every pause.
     */
    private ArrayList chapterList;

    /**
     * The bookmark lying on the shown page, or null; set by updateBookmarkState.
     */
    private Map extraData;

	/**
	 * Taken from the BSVIEW_FLAG extra; when it is set, reply 8001 switches to the listening-book
	 * activity.
	 */
	private boolean isBsView = false;
	
	/**
	 * Chapter ids of chapter requests, in the order sent. Each reply to request 14 or 13 removes
	 * the head to learn which chapter it answers, and uses displayChapterId when the queue is
	 * empty. Example: requests for A and then B leave [A, B], and the first reply is taken as A's.
	 */
	LinkedList chapterQueue = new LinkedList<>();

	/**
	 * True when the online speech engine is in use, false when a local voice plugin is used.
	 */
	boolean isTtsOnline = false;

	private Handler bookmarkHandler;
	
	TtsActionListener mTtsCallback;
	
	/**
	 * Removes every bookmark on the shown page, from its start offset up to but not including its
	 * end offset; bookmarks the server knows are deleted there too.
	 */
	final void removeBookmark() {
        if (currentPage != null) {
            int start = currentPage.getStartOffset();
            int end = currentPage.getEndOffset();
            String thisChapterDBID = chapterPresenter.getChapterId();
            removeBookmarksInRange(contentId, thisChapterDBID, start, end);
            addBookmarkView.setBookmarked(false);
            addBookmarkView.setPullTextState(false);
            toolsBar.titleBar.setBookmarked(false);
        }
	}
	
    /**
     * Bookmarks the shown page at its start offset; the server id arrives later in
     * processAddBookmarkResult.
     */
    final void addBookmark() {
        int currentOffset = getCurrentOffset();
        String chapterId = chapterPresenter.getChapterId();
        saveBookmark(contentId, chapterId,
                String.valueOf(currentOffset));
        addBookmarkView.setBookmarked(true);
        addBookmarkView.setPullTextState(true);
        toolsBar.titleBar.setBookmarked(true);
		AppLogger.info("BookReader", "addBookMark() chapterID = " + chapterId
				+ ", offset = " + currentOffset);
		startTrackOnEvent("book_pull_addbookM", "");
	}
	        
    /**
     * put bookmarks on each chapter to display
     */
    private void restoreBookmarks() {
        
        // Runs at every pause. Server deletions are sent for the chapterList entries that have an
        // id. Bookmarks still without a server id are sent again as add requests, so adds not yet
        // confirmed are retried.
        for (Iterator i = chapterList.iterator(); i.hasNext();) {
            Map book_bookmark = (Map) i.next();
            if (book_bookmark.get("bookmarkID") != null
                    && !book_bookmark.get("bookmarkID").equals(""))
                deleteBookmarkOnServer((String) book_bookmark.get("bookmarkID"));
        }

        for (Iterator it = allBookmarks.iterator(); it.hasNext();) {
            Map bookmarkDetail = (Map) it.next();
            if (bookmarkDetail.get("bookmarkID") != null
                    && !bookmarkDetail.get("bookmarkID").equals(""))
                continue;
            requestChapterInfo((String) bookmarkDetail.get("chapterID"),
                    Integer.parseInt((String) bookmarkDetail.get("location")));
        }
    }
	
    final void updateBookmarkState() {
        // Marks the page as bookmarked when a bookmark of this book and chapter has its offset in
        // [page start, page end). Example: a page from 1200 to 1750 matches location "1300" but
        // not "1750", which belongs to the next page. The cover never matches.
        if (finishing || allBookmarks == null || chapterPresenter == null
                || currentPage == null) {
            return;
        }
        extraData = null;
        Map bookMark;
        int currentOffset = currentPage.getStartOffset();
        int pageEndOffset = currentPage.getEndOffset();
        String chapterId = chapterPresenter.getChapterId();
        if (currentPage != null && currentPage instanceof ImagePageEntry) {
            extraData = null;
        }
        else {
            for (Iterator i = allBookmarks.iterator(); i.hasNext();) {
                bookMark = (Map) i.next();
                int offset = Integer.parseInt((String) bookMark.get("location"));
                if (bookMark.get("contentId").equals(contentId)
                        && bookMark.get("chapterID").equals(chapterId)
                        && offset >= currentOffset
                        && offset < pageEndOffset) {
                    extraData = bookMark;
                    break;
                }
            }
        }

        if (extraData != null) {
            addBookmarkView.setBookmarked(true);
            toolsBar.titleBar.setBookmarked(true);
        }
        else {
            addBookmarkView.setBookmarked(false);
            toolsBar.titleBar.setBookmarked(false);
        }
    }

    private String getCoverPath() {
        // One cover file per book, named after the content id.
        return StorageUtils.getCoverDir() + contentId + ".jpg";
    }

    /**
     * True when the stored cover decodes at 600x800, or reports 360x480; the decoded bitmap is
     * recycled at once. Out-of-memory is logged, and any failure returns false.
     */
    private boolean isCoverSizeValid() {
        try {
            String coverPath = getCoverPath();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            Bitmap coverBitmap = BitmapFactory.decodeFile(coverPath, opt);
            int originalWidth = opt.outWidth;
            int originalHeight = opt.outHeight;
            // 兼容600*800和360*480两种尺寸的封面
            boolean size = (coverBitmap != null && originalWidth == 600 && originalHeight == 800) 
            		|| (originalWidth == 360 && originalHeight == 480);
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            return size;
        } catch (OutOfMemoryError e) {
            String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 3);
            TrackLogger.getInstance().error(this, new ErrorInfo("Service", errorCode, null), null, e);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    private void stopSynthesizer() {
		if (ttsPlayer != null) {
			ttsPlayer.cancel();
			ttsPlayer = null;
		}
	}

    /**
     * Chooses the speech engine and voice from the installed plugins. With all-online set, or no
     * plugin installed, the online engine is used. Otherwise the stored type keeps its own voice
     * when that plugin is installed, switches to the other voice when only that one is, and falls
     * back to the online engine when neither is. Example: type 1 (female) stored with only the
     * male plugin installed gives mTtsState 0 on the local engine.
     */
    private void loadVoiceSettings() {
        mVoiceSpeed = ReaderPreferences.getVoiceSpeed();
        boolean isHaveMaleTTS = PluginUtils.hasMaleTtsPlugin();
        boolean isHaveFemaleTTS = PluginUtils.hasFemaleTtsPlugin();
        boolean mIsAllOnLine = ReaderPreferences.isAllTtsOnline();
        AppLogger.debug("TTSPlayer", "BookReader" + ".mSynListener.getVoiceAttr(), mVoiceSpeed=" + mVoiceSpeed);
        if (mIsAllOnLine || (!isHaveMaleTTS && !isHaveFemaleTTS)) {
            isTtsOnline = true;
            ReaderPreferences.setTtsOnline(true);
            mTtsState = ReaderPreferences.getTtsVoiceType();
        }
        if (!mIsAllOnLine) {
            int mIsOnLine = ReaderPreferences.getTtsVoiceType();
            if (mIsOnLine == 0) {
                if (isHaveMaleTTS) {
                    mTtsState = 0;
                    isTtsOnline = false;
                } else if (isHaveFemaleTTS) {
                    mTtsState = 1;
                    isTtsOnline = false;
                } else {
                    mTtsState = mIsOnLine;
                    isTtsOnline = true;
                }
            }
            if (mIsOnLine == 1) {
                if (isHaveFemaleTTS) {
                    mTtsState = 1;
                    isTtsOnline = false;
                } else if (isHaveMaleTTS) {
                    mTtsState = 0;
                    isTtsOnline = false;
                } else {
                    mTtsState = mIsOnLine;
                    isTtsOnline = true;
                }
            }
        }
        // The TTS panel shows these values and its buttons act on them.
        mTtsSettings = new TtsVoiceConfig();
        mTtsSettings.setSpeed(mVoiceSpeed);
        mTtsSettings.setVoiceId(getVoiceName());
    }
    
    /**
     * Stores the engine, speed and voice; playText calls it each time speech starts.
     */
    final void saveVoiceSettings() {
        ReaderPreferences.setTtsOnline(isTtsOnline);
        ReaderPreferences.setVoiceSpeed(mVoiceSpeed);
        ReaderPreferences.setTtsVoiceType(mTtsState);
        ReaderPreferences.save();
    }
    
    /**
     * The names are passed to the player. isTtsOnline picks the pair, and mTtsState 1 picks the
     * first name of the pair.
     */
    private String getVoiceName() {
        if (isTtsOnline) {
            return mTtsState == 1 ? "vixy" : "vivixiaohong";
        } else {
            return mTtsState == 1 ? "xiaoyan" : "xiaofeng";
        }
    }
    
    /**
     * When a player exists, cancels speech and clears its highlight, notification and panel state.
     * The helper's position and the paused flag are reset even without a player.
     */
    final void stopPlayback() {
		if (ttsPlayer != null) {
			ttsPlayer.cancel();
			contentView.clearTtsHighlight();
			ttsPlaying = false;
			if (ttsMoreView != null) {
				ttsMoreView.updatePlayState(false, false, ttsPlaying);
			}
			TtsNotificationManager.getInstance(context).hideNotification();
		}
		if (mTtsHelper != null) {
			mTtsHelper.reset();
		}
		mIsTtsPaused = false;
		mTtsCurrentOffset = -1;
	}
  
	/**
	 * Used when audio focus is lost and when a call comes in: the player keeps its position and
	 * the notification is hidden.
	 */
	private void pausePlayback() {
		if (ttsPlaying && ttsPlayer != null) {
		    ttsPlayer.pause();
		    TtsNotificationManager.getInstance(context).hideNotification();
		    if (ttsMoreView != null) {
		        ttsMoreView.updatePlayState(false, false, ttsPlaying);
		    }
		}
		mIsTtsPaused = false;
		mTtsCurrentOffset = -1;
	}
	
	/**
	 * Pauses the player, then plays from the helper's current text and queues the next block, so
	 * reading restarts at the current position with the current settings.
	 */
	final void pauseReading() {
		if (ttsPlaying && ttsPlayer != null) {
            if (ttsLoadingDialog != null) {
                ttsLoadingDialog.hideLoading();
            }
            ttsPlayer.pause();
            playText(buildPageText(true, false));
            appendNextTtsBlock();
        }	
    }
	
	private void stopTtsService() {
		TtsNotificationManager.getInstance(context).stopService();
	}
	
	final void startTtsService() {
		TtsNotificationManager.getInstance(context).startService(mTtsCallback);
	}
	
    /**
     * Trimmed title of the shown page, or "" when there is none; shown in the reading-aloud
     * notification.
     */
    private String getChapterTitle() {
        String title = "";
        String s = "";
        if (currentPage != null) {
            s = currentPage.getTitle();
            title = s == null ? "" : s.trim();
        }
        return title;
    }
	
	/**
	 * Sets the four corner regions where a touch starts a page curl. Each region spans twice
	 * percent of the width and percent of the height, and mClipRect is the area between them.
	 * Example: 720x1280 with percent 0.125 gives corners 180 wide and 160 high, the left ones from
	 * 0 to 180 and the right ones from 540 to 720, and mClipRect (180, 160, 540, 1120).
	 */
	void layoutPageFlip(float percent) {
		Rect leftRect = new Rect(0, 0, (int) (pageWidth * percent * 2), (int) (pageHeight * percent));
		Rect leftRect1 = new Rect(0, (int) (pageHeight * (1 - percent)), (int) (pageWidth * percent * 2), pageHeight);
		Rect rightRect = new Rect((int) (pageWidth * (1 - percent * 2)), 0, pageWidth, (int) (pageHeight * percent));
		Rect rightRect1 = new Rect((int) (pageWidth * (1 - percent * 2)), (int) (pageHeight * (1 - percent)), pageWidth, pageHeight);
		pageLayout.setCornerRegions(leftRect, leftRect1, rightRect, rightRect1);
		mClipRect = new Rect(leftRect.right, leftRect.bottom, rightRect.left, rightRect1.top);
		toolsBar.setVisibleArea(pageWidth, pageHeight);
	}

	/**
	 * Maps a theme button to dayMode 0 to 4 and logs it; other buttons keep the current dayMode.
	 * The view, the chapter list and the stored theme change only when the theme differs from the
	 * stored one or the stored theme is marked dirty, and resetPageFlip then repaints both
	 * bitmaps.
	 */
	void applyTheme(ReaderButton themeId) {
		switch (themeId) {
		case THEMEWHITE:
			startTrackOnEvent("book_dis_whiThem", "");
			dayMode = 0;
            break;
            
		case THEMEGREEN:
			startTrackOnEvent("book_dis_greThem", "");
			dayMode = 1;
			break;
			
		case THEMESHEEPSKIN:
			startTrackOnEvent("book_dis_parThem", "");
			dayMode = 2;
			break;
			
		case THEMEPINK:
			startTrackOnEvent("book_dis_pinThem", "");
			dayMode = 3;
			break;
			
		case THEMEDARK:
			startTrackOnEvent("book_dis_blaThem", "");
			dayMode = 4;
			break;
			
		default:
			break;
		}

		if (dayMode != ReaderPreferences.getTheme() || ReaderPreferences.isThemeDirty()) {
			contentView.setTheme(dayMode);
			chapterListView.applyTheme(dayMode);
			ReaderPreferences.setTheme(dayMode);
			ReaderPreferences.save();
			resetPageFlip();
		}
	}
    
    /**
     * Sends an add-bookmark request for the given chapter and offset, with the reply going to
     * bookmarkHandler; restoreBookmarks uses it to resend bookmarks that have no server id.
     */
    private void requestChapterInfo(String requestChapterId, int charOffset) {
        AbsPresenter presenter = new AddUserBookmarkPresenter(this, bookmarkHandler);
        Bundle params = new Bundle();
        params.putString("contentID", contentId);
        params.putString("chapterID", requestChapterId);
        params.putInt("position", charOffset);
        presenter.sendRequest(params);
    }
    
    /**
     * Handles request 13, a reload of the next chapter, taking the answered chapter id from the
     * head of chapterQueue. Network errors matter only for the awaited chapter, and they finish
     * the reader when nothing is shown. A parsed chapter is displayed when it is the awaited one
     * in EWaitingData, or kept in mNextData when nothing is shown or it follows the shown chapter;
     * in both cases it joins mLoadedChapterIds.
     */
    private void processReloadChapterInfoResult(String status, int request, ResponseData response) {
        AppLogger.error("BookReader", "BookReader.processGetReloadChapterInfoResult() entered, "
                + "status=" + status
                + ", mToDisplayChapterID=" + displayChapterId
                + ", mDataRequestChapterIDLinkedList[0]=" + (chapterQueue.isEmpty() ? null : (String) chapterQueue.getFirst())
                + ", mReaderStatus=" + loadState
                + ", isFirstPageDisplayed=" + (chapterPresenter != null));
        String aId;
        if (chapterQueue.isEmpty()) {
            aId = displayChapterId;
        } else {
            aId = (String) chapterQueue.removeFirst();
        }
        switch (StringUtils.parseStatus(status)) {
        case -2:
        case -1:
            if (loadState == LoadState.EWaitingData && aId != null && aId.equalsIgnoreCase(displayChapterId)) {
                dismissDialogs();
                int len = Toast.LENGTH_SHORT;
                String err = getString(com.beldetix.client.R.string.network_error_hint);
                Toast toast = Toast.makeText(BookReader.this, err, len);
                toast.show();
                if (chapterPresenter == null) {
                    finish();
                }
            } else {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(context, new ErrorInfo(null, code, null),
                        new ApiCallInfo("GetReloadChapterInfo",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(-1)), "BookReader.processGetReloadChapterInfoResult(), handle -1 or -2:"
                                + "requestChapterID=" + aId + " mToDisplayChapterID = " + displayChapterId);
            }
            break;
        case 0:
            ChapterInfo reloadedChapterInfo2Rsp = new ChapterInfoParser(response).parse();
            AppLogger.error("BookReader", "BookReader.processGetReloadChapterInfoResult(), handle 0: "
                            + "reloadedChapterInfo2Rsp.chapterId="
                            + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getChapterId())
                            + ", reloadedChapterRsp.prevChapterId="
                            + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getPrevChapterId()));
            if (reloadedChapterInfo2Rsp != null) {
                // The reloaded chapter needs no further reload.
                reloadedChapterInfo2Rsp.reloadPending = false;
            }
            if (reloadedChapterInfo2Rsp == null) {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().debug(context, new ErrorInfo("Service", code, null),
                        null, "BookReader.processGetReloadChapterInfoResult(), handle 0: "
                                + "reloadedChapterInfo2Rsp.chapterId="
                                + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getChapterId())
                                + ", reloadedChapterRsp.prevChapterId="
                                + (reloadedChapterInfo2Rsp == null ? null : reloadedChapterInfo2Rsp.getPrevChapterId()));
                AppLogger.error("BookReader", "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
            } else {
                if (reloadedChapterInfo2Rsp.getChapterId().equalsIgnoreCase(displayChapterId) && loadState == LoadState.EWaitingData) {
                    displayingChapter = reloadedChapterInfo2Rsp;
                    mLoadedChapterIds.add(reloadedChapterInfo2Rsp.getChapterId());
                    sinkOnlineData();
                } else if (chapterPresenter == null ||
                        reloadedChapterInfo2Rsp.getChapterId().equalsIgnoreCase(chapterPresenter.getNextChapterId())) {
                    mNextData = reloadedChapterInfo2Rsp;
                    mLoadedChapterIds.add(reloadedChapterInfo2Rsp.getChapterId());
                } else {
                    AppLogger.error("BookReader", "BookReader.processGetReloadChapterInfoResult(), error request condition");
                }
            }
            break;
        case 7071:
            // 会话超时，则要重新取得session
            if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                SessionErrorDialog d = new SessionErrorDialog(this);
                // The session dialog is given the chapter id through ResendFinishListener.
                d.handleSessionError(true, status, new ResendFinishListener(this, aId));
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(context, new ErrorInfo(null, code, null),
                        new ApiCallInfo("GetReloadChapterInfo",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(7071)), "BookReader.processGetReloadChapterInfoResult(), handle 7071:"
                                + "requestChapterID=" + aId + " mToDisplayChapterID = " + displayChapterId);
            }
            break;
        default:
            dismissDialogs();
            if (loadState == LoadState.EWaitingData && aId != null && aId.equalsIgnoreCase(displayChapterId)) {
                Toast.makeText(BookReader.this,
                        ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
	
	/**
	 * Handles request 14, chapter content, taking the answered chapter from the head of
	 * chapterQueue. Status 0 displays the chapter when nothing is shown or it is the awaited one.
	 * A next chapter goes to mNextData, and any other answer is merged into the shown and pending
	 * chapters. Status 2016 carries price data instead of text.
	 */
	private void processChapterInfo2Result(String status, int request, Object response) {
		String missingPrice = null;
		AppLogger.error("BookReader", "BookReader.processGetChapterInfo2Result() entered, "
						+ "status=" + status
						+ ", mToDisplayChapterID=" + displayChapterId
						+ ", mDataRequestChapterIDLinkedList[0]=" + (chapterQueue.isEmpty() ? null : (String) chapterQueue.getFirst())
						+ ", mReaderStatus=" + loadState
						+ ", isFirstPageDisplayed=" + (chapterPresenter != null));
		String aId;
		if (chapterQueue.isEmpty()) {
		    aId = displayChapterId;
		} else {
		    aId = (String) chapterQueue.removeFirst();
		}
		switch (StringUtils.parseStatus(status)) {
        case -2:
        case -1:
            if (loadState == LoadState.EWaitingData && aId != null && aId.equalsIgnoreCase(displayChapterId)) {
                dismissDialogs();
                // With speech paused for a page load and mHasShownNetworkError true, the retry
                // dialog is offered. With the flag false, it is set, speech stops and a toast is
                // shown.
                if (mIsTtsPaused) {
                    if (mHasShownNetworkError) {
                        showConnectRetryDialog(mIsTtsPaused);
                    } else {
                        mHasShownNetworkError = true;
                        stopPlayback();
                        Toast toast = Toast.makeText(BookReader.this, getString(com.beldetix.client.R.string.network_error_hint), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (!bookLoaded) {
                    Toast toast = Toast.makeText(BookReader.this, getString(com.beldetix.client.R.string.network_error_hint), Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Nothing is shown yet: with bookLoaded set, the user is offered the first
                // chapter; otherwise the reader closes.
                if (chapterPresenter == null) {
                    // 如果第一页没加载过来, 关闭阅读器
                    if (bookLoaded) {
                        bookLoaded = false;
                        showFirstChapterDialog();
                    } else {
                        finish();
                    }
                }
            } else {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(context, new ErrorInfo(null, code, null),
                        new ApiCallInfo("GetChapterInfo2",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(-1)), "BookReader.processGetChapterInfo2Result() entered"
                                + ": requestChapterID=" + aId + " mToDisplayChapterID = " + displayChapterId);
            }
            break;
		case 0:
            ChapterInfo requestedChapterRsp = (ChapterInfo) response;
            if (requestedChapterRsp == null) {
                AppLogger.error("BookReader", "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
                dismissDialogs();
                if (loadState == LoadState.EWaitingData) {
                    Toast.makeText(BookReader.this, getString(com.beldetix.client.R.string.bookreader_format_error),
                            Toast.LENGTH_SHORT).show();
                }
                if (chapterPresenter == null && displayChapterId != null && displayChapterId.equalsIgnoreCase(aId)) {
                    finish();
                }
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().debug(context, new ErrorInfo("Service", code, null), null,
                        "BookReader.processGetChapterInfo2Result() entered: requestedChapterRsp = null");
            } else if (chapterPresenter == null || (requestedChapterRsp.getChapterId().equalsIgnoreCase(displayChapterId) && loadState == LoadState.EWaitingData)) {
                displayingChapter = requestedChapterRsp;
                // When the reply is for the chapter already shown, the pages already held are
                // merged into the new data before it is displayed.
                if (chapterPresenter != null && chapterPresenter.getChapterId().equals(displayChapterId)) {
                    displayingChapter.merge(chapterPresenter);
                }
                sinkOnlineData();
            } else if (requestedChapterRsp.getChapterId().equalsIgnoreCase(chapterPresenter.getNextChapterId())) {
                // the next chapter is kept in mNextData
                mNextData = requestedChapterRsp;
            } else {
                // A later part of a known chapter, such as a prefetch from
                // getNextPreparedPageInfo, is merged into the chapters held.
                if (chapterPresenter != null) {
                    chapterPresenter.merge(requestedChapterRsp);
                }
                if (displayingChapter != null) {
                    displayingChapter.merge(requestedChapterRsp);
                }
            }
            break;
        case 2016:
            if (displayChapterId != null && displayChapterId.equalsIgnoreCase(aId)) {
                AppLogger.info("BookReader", "BookReader.processGetChapterInfo2Result(), handle 2016: , mSubscribePrice=" + mSubscribePrice
                                + ", mProductID=" + ((mPriceInfo != null) ? mPriceInfo.getProductId() : null)
                                + ", mChargeMode=" + ((mPriceInfo != null) ? mPriceInfo.getChargeMode() : null)
                                + ", curPrice=" + ((mPriceInfo != null) ? mPriceInfo.price : missingPrice));
                // For 2016 the response is price data. When the price equals the one confirmed on
                // the purchase screen, the chapter is fetched again from page 0; otherwise the
                // purchase screen opens.
                mPriceInfo = (ContentProductInfo) response;
                if (mPriceInfo != null) {
                    mAnnotation = mPriceInfo.getProductId();
                    chargeMode = mPriceInfo.getChargeMode();
                    String curPrice = mPriceInfo.price;
                    if (curPrice != null && curPrice.equalsIgnoreCase(mSubscribePrice)) {
                        fetchRemainingPages(displayChapterId, 0);
                    } else {
                        loadingSubscribe = false;
                        gotoChapterProductInfo();
                    }
                } else if (chapterPresenter == null) {
                    Toast.makeText(BookReader.this, getString(com.beldetix.client.R.string.bookreader_format_error),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(
                        context,
                        new ErrorInfo(
                                null,
                                code,
                                null),
                        new ApiCallInfo(
                                "GetChapterInfo2",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(2016)),
                                "BookReader.processGetChapterInfo2Result() entered"
                                        + " : mToDisplayChapterID=" + displayChapterId);
            }
            break;
        case 7071:
            // 会话超时，则要重新取得session
            if (loadState == LoadState.EWaitingData && displayChapterId != null && displayChapterId.equalsIgnoreCase(aId)) {
                if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                    SessionErrorDialog d = new SessionErrorDialog(this);
                    d.handleSessionError(true, status, new ResendRetryListener(this, aId));
                }
            } else {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(
                        context,
                        new ErrorInfo(
                                null,
                                code,
                                null),
                        new ApiCallInfo(
                                "GetChapterInfo2",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(7071)),
                                "BookReader.processGetChapterInfo2Result() entered"
                                        + ": mToDisplayChapterID=" + displayChapterId);
            }
            break;
        case 8001:
            dismissDialogs();
            // switch to the listening book activity
            if (isBsView) {
                // Reply 8001 closes the reader and opens the listening-book activity for the same
                // content, but only when the reader was opened with BSVIEW_FLAG.
                finish();
                Intent intent = new Intent(BookReader.this, ListeningBookActivity.class);
                intent.putExtra("CONTENT_ID_TAG", contentId);
                intent.putExtra("BSVIEW_FLAG", true);
                startActivity(intent);
            }
            break;
        case 9009:
            // 9009 starts a login when it answers the awaited chapter or nothing is shown; for
            // other chapters it is only logged.
            if (chapterPresenter != null && (displayChapterId == null
                    || !displayChapterId.equalsIgnoreCase(aId))) {
                String code = ModuleCodes.moduleCode12 + ModuleCodes.errorBase1;
                TrackLogger.getInstance().warn(
                        context,
                        new ErrorInfo(
                                null,
                                code,
                                null),
                        new ApiCallInfo(
                                "GetChapterInfo2",
                                "fetchRemaining,catalogID,contentId,chapterId,pageOrder,offset,pageId,blockId",
                                String.valueOf(9009)),
                                "BookReader.processGetChapterInfo2Result() entered"
                                        + ": mToDisplayChapterID=" + displayChapterId);
            } else {
                LoginHelper.login(BookReader.this, new ReaderLoginTask(BookReader.this));
            }
            break;
        default:
            dismissDialogs();
            // Unknown statuses show a toast only for the awaited chapter, and close the reader
            // when nothing is shown.
            if (displayChapterId != null && displayChapterId.equalsIgnoreCase(aId)) {
                if (loadState == LoadState.EWaitingData) {
                    Toast.makeText(BookReader.this, ErrorMessages.getMessage(status),
                            Toast.LENGTH_SHORT).show();
                }
                if (chapterPresenter == null) {
                    finish();
                }
            }
        }
	}
	
	/**
	 * Converts a percentage of the chapter's content length into an offset. Example: length 8000
	 * and 25 give 2000; 100 also asks for the next-page bitmap to be redrawn.
	 */
	void seekToPercent(int percent) {
		seekToOffset((int) (chapterPresenter.getContentLength() * percent / 100.0f),
				(percent == 100), false);
	}
    /**
     * Result of the last monthly ticket reply.
     */
    private TtsVoiceConfig ticket;
    /**
     * Ticket code from a 7107 reply; showTtsPanel hands it to the notification.
     */
    String bookId;
    /**
     * Ticket price text from a 7107 reply.
     */
    String ticketPriceDesc;
    /**
     * True while the night theme is on. It mirrors the stored preference and is synced again in
     * onResume.
     */
    boolean nightMode;
    private boolean mNeedSubscribe = false;
    /**
     * True after any chapter of this book was subscribed in this reader; needManualSubscribe then
     * starts from false.
     */
    private boolean mHasSubscribeChapter = false;
    /**
     * Price confirmed by the purchase screen. A 2016 reply with the same price refetches the
     * chapter instead of asking again.
     */
    private String mSubscribePrice = null;
    public boolean mIsEpubBook = false;
    private boolean mIsFullScreen = false;
    private String mChargeFlag = "0";
    /**
     * Chapter ids waiting for replies to requests 9 and 11. Each reply removes the head, or uses
     * displayChapterId when the list is empty.
     */
    private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList<>();
    /**
     * Cleared when a catalog subscription succeeds.
     */
    private LinkedList loadedList = new LinkedList<>();
    /**
     * Product type copied from mPriceInfo; types "3" and "4" add the product summary to the
     * success toast.
     */
    private String mChapterProductType = null;
    private float mDefaultTextScale;
    private int pageIndex2;
    private Handler mCurrentHandler;
    private Handler mRepaintHandler;

    /**
     * Flip types stored in ReaderPreferences and passed to PageLayout. setFlipType keeps the 8dp
     * margin only for the simulated curl.
     */
    private static final int PAGE_FLIP_TYPE_NONE = 0;
    private static final int PAGE_FLIP_TYPE_SIMULATE = 1;
    private static final int PAGE_FLIP_TYPE_SMOOTH = 2;
    private static final int PAGE_FLIP_TYPE_TRANSLATE = 3;

    /**
     * Line spacing factors for the loose, standard and compact formats.
     */
    private static final float LINE_SPACE_LOOSE = 1.5f;
    private static final float LINE_SPACE_STANDARD = 1.25f;
    private static final float LINE_SPACE_COMPACT = 1.0f;

    /**
     * Menu items other than the three fonts, FONTSYSTEM and the size steps keep the current
     * fontName. Only the three named fonts log a tracking event.
     */
    void applyFontType(ReaderButton menuItem) {
        // Starting from the current name makes other buttons a no-op in setStyleName, which acts
        // only on a new name. A current font that is not installed still opens the font manager.
        String name = this.fontName;
        switch (menuItem) {
            case FONTSYSTEM:
                name = "normal";
                break;
            case FONTSONGDYNASTY:
                startTrackOnEvent("book_dis_sonFont", "");
                name = "汉仪书宋二K Regular";
                break;
            case FONTPRINTED:
                startTrackOnEvent("book_dis_regFont", "");
                name = "汉仪楷体K Regular";
                break;
            case FONTGROUP:
                startTrackOnEvent("book_dis_optFont", "");
                name = "羿创优圆K Regular";
                break;
            case FONTINCREASE:
            case FONTDECREASE:
                // A+ and A- step the size by 2 within adjustFontSize's range; the view keeps it
                fontSize += menuItem == ReaderButton.FONTINCREASE ? 2 : -2;
                adjustFontSize();
                // Page offsets depend on the size, so the cached offsets are dropped before the
                // page is rebuilt.
                cacheTable.clear();
                contentView.setFontSize(fontSize);
                goNextPage();
                return;
            default:
                break;
        }
        // a font that is not installed yet is fetched through the font manager
        if (!"normal".equals(name) && !hasContent(name)) {
            Intent fontIntent = new Intent(context, FontManagement.class);
            fontIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(fontIntent);
        } else {
            // An installed font, or the system font, is applied and the page rebuilt.
            setStyleName(name);
        }
    }

    /**
     * 0: the submitted ticket is parsed and a success or network toast is shown. 7107: the
     * ordered-ticket data is parsed and the buy-ticket dialog opens; parsing errors are printed.
     * Other codes show the server's message.
     */
    private void processMonthlyTicketResult(String result, int request,
            ResponseData response) {
        dismissDialogs();
        int code = StringUtils.toInt(result);
        switch (code) {
        case 0: {
            TicketPresenter instance = TicketPresenter.getInstance();
            ticket = instance.parseSubmitResult(response);
            if (response != null && ticket != null) {
                Toast.makeText(this, R.string.submit_minthly_ticket_successed,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.network_error_hint,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 7107:
            try {
                TicketPresenter ticketPresenter = TicketPresenter.getInstance();
                ticket = ticketPresenter.parseOrderedResult(response);
                if (response != null && ticket != null) {
                    // The ticket code and price description, as the other readers read them.
                    bookId = ticket.getLanguage();
                    ticketPriceDesc = ticket.getLabel();
                    showNeedBuyMonthTicketDialog();
                } else {
                    Toast.makeText(this, R.string.network_error_hint,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                dismissDialogs();
                e.printStackTrace();
            }
            break;
        default:
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG)
            .show();
            break;
        }
    }

    /**
     * Handles request 9, a chapter subscription, for the head of
     * mSubscribeContentChapterIDLinkedList or, when it is empty, displayChapterId. Success data
     * for a chapter other than the awaited one only updates the chapters held. For the awaited
     * chapter it is displayed, with a success toast the first time the status is "0". 2053 and
     * 2049 act for the awaited chapter or when nothing is shown; the network codes act only for
     * the awaited chapter while waiting.
     */
    private void processSubscribeContentResult(String status, int request,
            Object object) {
        AppLogger.error("BookReader",
                "BookReader.processSubscribeContent2Result() entered, status="
                        + status + ", mToDisplayChapterID="
                        + displayChapterId
                        + ", mSubscribeContentChapterIDLinkedList[0]="
                        + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null
                                : (String) mSubscribeContentChapterIDLinkedList.getFirst())
                        + ", mReaderStatus=" + loadState
                        + ", isFirstPageDisplayed="
                        + (chapterPresenter != null));
        
        String temp = null;
        if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
            temp = displayChapterId;
        } else {
            temp = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
        }
        // The trace is built after the head was removed, so it shows the next queued id.
        String errorModule = ModuleCodes.moduleCode12
                + (ModuleCodes.reader_bssl_error_position + 27);

        String errorContent = "BookReader.processSubscribeContent2Result() entered, status="
                + status
                + ", mToDisplayChapterID="
                + displayChapterId
                + ", mSubscribeContentChapterIDLinkedList[0]="
                + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null
                        : (String) mSubscribeContentChapterIDLinkedList.getFirst())
                + ", mReaderStatus=" + loadState
                + ", isFirstPageDisplayed="
                + (chapterPresenter != null);
        TrackLogger.getInstance().debug(context,
                new ErrorInfo("Service", errorModule, null), null, errorContent);
        
        int result = StringUtils.toInt(status);
        switch (result) {
            case 0:
            case 2017:
            case 2022: {
                ChapterInfo chapterInfo = (ChapterInfo) object;
                if (temp == null
                        || !temp.equalsIgnoreCase(displayChapterId)
                        || (this.loadState != LoadState.EWaitingData)) {
                    // not the chapter being waited for: only merge the new data
                    if (this.displayingChapter != null) {
                        this.displayingChapter.update(chapterInfo);
                    }
                    
                    if (this.chapterPresenter != null) {
                        this.chapterPresenter.update(chapterInfo);
                    }
                    
                    return;
                }
                
                if (chapterInfo == null) {
                    dismissDialogs();
                    Toast.makeText(this,
                                    getString(R.string.bookreader_format_error),
                                    Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    if (!mHasSubscribeChapter && status.equalsIgnoreCase("0")) {
                        Toast.makeText(this,
                                getString(R.string.boutique_reserve_success),
                                Toast.LENGTH_SHORT).show();
                    }
                    mHasSubscribeChapter = true;
                    displayingChapter = chapterInfo;
                    displayChapterId = displayingChapter.getChapterId();
                    sinkOnlineData();
                }
                break;
            }
            case 2053: {
                if (chapterPresenter != null && (temp == null
                        || !temp.equalsIgnoreCase(displayChapterId))) {
                    return;
                }
                this.mNeedSubscribe = false;
                gotoChapterProductInfo();  
                break;
            }
            case 7071:
            case 9002:
            case 9003:
                boolean dismissed = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, status, new ResendReloadListener(this, temp));
                }
                break;
            case 2049: {
                if (chapterPresenter != null && (this.loadState != LoadState.EWaitingData
                        || temp == null || !temp.equalsIgnoreCase(displayChapterId))) {
                    return;
                }
                ConsumeWarningDialog.show(context, getString(R.string.consume_warning_title), getString(
                                R.string.server_response_2049));
                keepReading = false;
                finish();
                break;
            }
            case -2:
            case -1:
                if (this.loadState != LoadState.EWaitingData || temp == null
                        || !temp.equalsIgnoreCase(displayChapterId)) {
                    return;
                }
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT)
                        .show();
                if (this.chapterPresenter == null) {
                    finish();
                }
                break;
            default: {
                dismissDialogs();
                if (this.loadState != LoadState.EWaitingData || temp == null
                        || !temp.equalsIgnoreCase(displayChapterId)) {
                    return;
                }
                Toast.makeText(this, getString(R.string.boutique_reserve_failed),
                                Toast.LENGTH_SHORT)
                        .show();
                if (this.chapterPresenter == null) {
                    keepReading = false;
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Saves the position as the book's system bookmark when autoBookmark is on; the position is
     * the page index from getCurrentPosition. With a network, the server request goes out now;
     * without one, it is queued as a delayed request only when setThread is true. The local
     * progress record is written in both cases.
     */
    private void saveSystemBookmark(boolean setThread) {
        if (autoBookmark && chapterPresenter != null && currentPage != null) {
            String text = currentPage.getPageText();
            text = (text == null ? "" : text.trim());
            int index = getCurrentPosition();
            String chapterId = chapterPresenter.getChapterId();
            String title = chapterPresenter.getChapterName();
            if (chapterId != null) {
                Bundle bundle = new Bundle();
                bundle.putString("contentID", contentId);
                bundle.putString("chapterID", chapterId);
                bundle.putInt("position", index);
                bundle.putInt("isResponse", 0);
                AddSystemBookmarkPresenter presenter = new AddSystemBookmarkPresenter(
                        this, mCurrentHandler);
                NetworkManager networkManager = NetworkManager
                        .getInstance(context);
                if (networkManager.isNetworkAvailable()) {
                    AppLogger.info("BookReader",
                            "AddSystemBookmarkPresenter.sendRequest()");
                    presenter.sendRequest(bundle);
                } else if (setThread) {
                    AppLogger.info("BookReader",
                            "AddSystemBookmarkPresenter.sendDelayedRequest()");
                    presenter.sendDelayedRequest(bundle);
                }
                BookmarkDao bookmarkDao = BookmarkDao.getInstance(this);
                bookmarkDao.saveProgress(contentId, bookName,
                        1, chapterId,
                        title, bookAuthor, bigLogo, index, text);
            }
        }
    }

    /**
     * Goes to another page of the shown chapter. Negative indexes become 0, and an out-of-range
     * index or the current page does nothing. For online books, a held page is shown at once;
     * otherwise it is fetched unless a request is already pending.
     */
    private void gotoPageIndex(int pageIndex) {
        displayPageIndex = pageIndex;
        displayPageIndex = displayPageIndex < 0 ? 0 : displayPageIndex;
        if (chapterPresenter != null) {
            if ((displayPageIndex < chapterPresenter.getPageCount())
                    && (displayPageIndex != chapterPresenter.pageIndex)) {
                String chapterId = chapterPresenter.getChapterId();

                displayChapterId = chapterId;
                if ((!this.loadingDialog.isShowing() && this
                        .isFlipLayoutHidden())) {
                    this.loadingDialog.show();
                }
                
                if (this.bookSource == BookSource.ONLINE) {
                    if (chapterPresenter.isPageLoaded(displayPageIndex)) {
                        displayingChapter = chapterPresenter;
                        sinkOnlineData();
                    } else {
                        if (!containsItem(displayChapterId)) {
                            loadState = LoadState.EWaitingData;
                            showDialogIfNeeded();
                            fetchChapterDataOnline(displayChapterId,
                                    displayPageIndex, charOffset, false);
                        } else {
                            loadState = LoadState.EWaitingData;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a flip button to a flip type, translate by default; FLIPSMOOTH logs no event. When the
     * type changes, it is applied and stored, the theme is applied again to repaint, and both page
     * bitmaps are redrawn.
     */
    void applyFlipMode(ReaderButton menuItem) {
        int type = PAGE_FLIP_TYPE_TRANSLATE;

        switch (menuItem) {
            case FLIPNONE:
                startTrackOnEvent("book_dis_noFlip", "");

                type = PAGE_FLIP_TYPE_NONE;
                break;
            case FLIPSIMULATE:
                startTrackOnEvent("book_dis_sumFlip", "");

                type = PAGE_FLIP_TYPE_SIMULATE;
                break;
            case FLIPTRANSLATE:
                startTrackOnEvent("book_dis_traFlip", "");

                type = PAGE_FLIP_TYPE_TRANSLATE;
                contentView.mFlipType = type;
                break;
            case FLIPSMOOTH:
                type = PAGE_FLIP_TYPE_SMOOTH;
                break;
            default:
                break;
        }
        if (flipType != type) {
            setFlipType(type);
            contentView.setTheme(contentView.themeIndex);
            chapterListView.applyTheme(contentView.themeIndex);
            if (mPageFlipper != null) {
                PageBitmap bitmap = mPageFlipper.getPageBitmap(PageSide.CUR_PAGE);
                contentView.setPageFlipState(bitmap, true);
                showNextPage(true);
            }
        }
    }

    /**
     * Handles request 11, a catalog subscription. 0 marks the book subscribed, broadcasts the
     * monthly detail change and refetches the chapter. 2027, 7086 and 2049 close the reader, each
     * with its own message; -2 closes it only when nothing is shown; -1 and the session codes open
     * the session dialog.
     */
    private void processSubscribeCatalogResult(String result, int request,
            ResponseData response) {
        String requestChapterId = null;
        if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
            requestChapterId = displayChapterId;
        } else {
            requestChapterId = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
        }
        AppLogger
                .error("BookReader",
                        "BookReader.processSubscribeCatalogResult() entered "
                                + ",requestChapterID=" + requestChapterId
                                + " ,mToDisplayChapterID="
                                + displayChapterId
                                + " ,mToDisplayPageIndex="
                                + displayPageIndex
                                + " ,mCharacterOffset=" + charOffset);

        switch (StringUtils.toInt(result)) {
            case 0:
                mHasSubscribeChapter = true;
                loadedList.clear();
                sendBroadcast(new Intent(
                                "com.beldetix.client.BOUTIQUEMONTHDETAIL_NEW"));
                if (ChapterProductRichInfo.getInstance() != null
                        && ("3".equals(mChapterProductType) || "4"
                        .equals(mChapterProductType))) {
                    Toast.makeText(
                            this,
                            getString(R.string.boutique_reserve_success1)
                                    + ChapterProductRichInfo.getInstance()
                                            .getProductSummary()
                                    + getString(R.string.boutique_reserve_success2),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                                    getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT)
                            .show();
                }
                fetchChapterDataOnline(displayChapterId, displayPageIndex,
                        charOffset, true);
                break;
            case 2027:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.subscribe_catalog_limit_non_cm_user),
                                Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 7086:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.subscribe_catalog_failed),
                                Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 2049: {
                dismissDialogs();
                ConsumeWarningDialog.show(context,
                        getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                finish();
                break;
            }
            case -2:
                dismissDialogs();
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                if (chapterPresenter == null) {
                    finish();
                }
                break;
            case -1:
            case 7071:
            case 9002:
            case 9003:
                dismissDialogs();
                boolean dismissed = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendNoopListener(this));
                }
                break;
            default:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.boutique_reserve_failed),
                                Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Records the book on the shelf, with the shown page index as the position, for online books
     * only. With a network and a logged-in user, the server shelf bookmark is added. The local
     * shelf record is written either way, and the title bar is marked collected. onPause calls it
     * with book false.
     */
    private void subscribeCatalog(boolean book) {
        if (chapterPresenter != null && currentPage != null) {
            String text = currentPage.getPageText();
            text = (text == null ? "" : text.trim());
            int index = getCurrentPosition();
            String chapterId = chapterPresenter.getChapterId();
            String title = chapterPresenter.getChapterName();
            if (chapterId != null) {
                if (bookSource == BookSource.ONLINE) {
                    NetworkManager networkManager = NetworkManager.getInstance(context);
                    if (networkManager.isNetworkAvailable() && LoginModel.isLoggedIn()) {
                        ShelfBookmarkManager shelfBookmarkManager = new ShelfBookmarkManager(
                                getApplicationContext());
                        shelfBookmarkManager
                                .addBookmark(this, null, contentId,
                                        index, chapterId, book);
                    }
                    
                    ShelfBookmarkDb bookmarkDb = ShelfBookmarkDb
                            .getInstance(this);
                    bookmarkDb.upsertBookmark(contentId, bookName,
                            1,
                            chapterId, title, bookAuthor, bigLogo, index, text);
                    toolsBar.titleBar.setCollected(true);
                    if (bookshelfIds != null) {
                        bookshelfIds.add(contentId);
                    }
                    dismissDialogs();
                }
            }
        }
    }

    /**
     * Applies a flip type to both views and stores it.
     */
    void setFlipType(int type) {
        flipType = type;
        contentView.mFlipType = type;
        pageLayout.setFlipType(type);
        
        if (type == PAGE_FLIP_TYPE_SIMULATE) {
            // the simulated page curl leaves an 8dp margin on the right
            pageLayout.setTouchPosition((int) (pageWidth - 8.0F * displayMetrics.density),
                    pageHeight);
        } else {
            pageLayout.setTouchPosition(pageWidth, pageHeight);
        }
        ReaderPreferences.setFlippingMode(type);

    }

    /**
     * Maps a format button to a spacing factor, standard by default. setLineSpacing changes
     * nothing when the factor equals the stored one.
     */
    void applyLineSpacing(ReaderButton menuItem) {
        float lineSpacing = BookReader.LINE_SPACE_STANDARD;
        switch (menuItem) {
            case FORMATSTANDARD:
                startTrackOnEvent("book_dis_nomForm", "");

                lineSpacing = BookReader.LINE_SPACE_STANDARD;
                break;
            case FORMATCOMPACT:
                startTrackOnEvent("book_dis_comForm", "");

                lineSpacing = BookReader.LINE_SPACE_COMPACT;
                break;
            case FORMATLOOSE:
                startTrackOnEvent("book_dis_looForm", "");

                lineSpacing = BookReader.LINE_SPACE_LOOSE;
                break;
            default:
                break;
        }
        setLineSpacing(lineSpacing);
    }

    /**
     * Handles favourite replies. 0 adds the book to bookshelfIds once; 7018 shows a confirmation
     * dialog; 2019 sends request 83 again; -1 and 7071 open the session dialog.
     */
    private void processFavoriteResult(String result, int request,
            ResponseData response) {
        dismissDialogs();

        switch (StringUtils.toInt(result)) {
            case 0:
                if (bookshelfIds == null) {
                    bookshelfIds = new ArrayList();
                }
                if (contentId != null) {
                    if (!bookshelfIds.contains(contentId)) {
                        bookshelfIds.add(contentId);
                    }
                }
                toolsBar.titleBar.setCollected(true);
                Toast.makeText(
                        this,
                        getString(R.string.abstract_favoriate_toast)
                                + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 7018: {
                ReaderDialog dialog = new ReaderDialog(this, 0, 1);
                dialog.setMessage(R.string.abstract_favoriate_full).setPositiveButton(
                        R.string.button_confirm,
                        new DialogDismissClickListener(this, dialog)).show();
                break;
            }
            case 2019:
                // showDialogById only forwards to startPresenterRequest, so this resends the
                // add-favourite request.
                showDialogById(83, new Object[0]);
                break;
            case -1:
            case 7071: 
                boolean dismissed = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendSkipListener(this));
                }
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Decides whether the chapter must be bought again before it is loaded. Any subscription made
     * in this reader makes the answer start as false. For a neighbour of the shown chapter, that
     * neighbour's price is compared with the subscribed price; with charge mode "2", a mismatch or
     * a missing price gives true. Example: a next price of "0.12" against a subscribed "0.12"
     * keeps false, and "0.15" gives true.
     */
    private boolean needManualSubscribe(String chapterID) {
        boolean needSubscribe = true;
        if (mHasSubscribeChapter) {
            needSubscribe = false;
        }

        String chargeMode = null;
        String subscribePrice = this.mSubscribePrice;
        if (chapterPresenter != null && chapterID != null) {
            if (chapterID.equals(chapterPresenter.getNextChapterId())) {
                subscribePrice = chapterPresenter.nextPrice;
                chargeMode = chapterPresenter.getNextChargeMode();
            } else if (chapterID.equals(chapterPresenter.getPrevChapterId())) {
                subscribePrice = chapterPresenter.prevPrice;
                chargeMode = chapterPresenter.getChargeMode();
            } else if (chapterID.equals(chapterPresenter.getChapterId())) {
                subscribePrice = mSubscribePrice;
                chargeMode = chapterPresenter.getChargeMode();
            } else {
                subscribePrice = null;
                chargeMode = chapterPresenter.defaultChargeMode;
            }

            // charge mode "2": subscribe again unless the price is the one already subscribed
            if ("2".equalsIgnoreCase(chargeMode)
                    && (mSubscribePrice == null || subscribePrice == null
                        || !mSubscribePrice.equals(subscribePrice))) {
                needSubscribe = true;
            }
        }
        AppLogger.info("BookReader", "BookReader.needManualSubscribe("
                + "chapterId=" + chapterID + "), return " + needSubscribe
                + ", hasSubscribeChapter=" + mHasSubscribeChapter + ", chargeMode="
                + chargeMode + ", mSubscribePrice=" + this.mSubscribePrice
                + ", curPrice=" + subscribePrice);
        return needSubscribe;

    }

    /**
     * Switches between the night theme (5) and dayMode, loads or unloads the night skin package,
     * and refreshes the themed views and the reading-aloud panel. Returns true only when the skin
     * actually changed.
     */
    boolean setNightMode(boolean isNightMode) {
        boolean repaint = true;
        ReaderPreferences.setNightTheme(isNightMode);
        if (isNightMode) {
            // theme 5 is the night theme
            contentView.setTheme(5);
            chapterListView
                    .applyTheme(5);
        } else {
            contentView.setTheme(dayMode);
            chapterListView.applyTheme(dayMode);
        }
        addBookmarkView.setNightMode(isNightMode);
        toolsBar.setBottomBarEnabled(isNightMode);
        nightMode = isNightMode;

        boolean refreshChapterList;
        boolean isThemeChanged;
        // A missing night skin package leaves the skin as it is and the chapter list untouched.
        if (isNightMode) {
            boolean installed = false;
            if (ThemeResources.getInstance() == null) {
                ThemeResources.init(this);
            }
            
            installed = ThemeResources.loadSkin("com.ophone.reader.skin.night");
            if (installed) {
                ReaderPreferences
                        .setSkinMode("com.ophone.reader.skin.night");
                refreshChapterList = true;
                isThemeChanged = true;
            } else {
                AppLogger.debug("BookReader", "no night package now");
                refreshChapterList = false;
                isThemeChanged = false;
            }
        } else {
            if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
                    "com.ophone.reader.skin.night")) {
                if (ThemeResources.getInstance() == null) {
                    ThemeResources.init(this);
                }
                ThemeResources.loadSkin("");
                ReaderPreferences
                        .setSkinMode("default");
                refreshChapterList = true;
                isThemeChanged = true;
            } else {
                refreshChapterList = true;
                isThemeChanged = false;
            }
        }
        if (refreshChapterList) {
            chapterListView.setNightMode(isNightMode);
        }
        updateUIResource();

        // The panel shows playing only when speech is on, has not ended, and the player is neither
        // paused nor stopped; having no player counts as paused.
        if (ttsMoreView != null) {
            boolean pausePersist = false;
            if (ttsPlayer != null) {
                if (ttsPlayer.getState() == PcmPlayer.PLAY_STATE.PAUSED
                        || ttsPlayer.getState() == PcmPlayer.PLAY_STATE.STOPED) {
                    pausePersist = true;
                }
            } else {
                pausePersist = true;
            }
            ttsMoreView.updatePlayState(ttsPlaying && !mTtsEnded && !pausePersist, false,
                    ttsPlaying && !mTtsEnded && !pausePersist && repaint);
        }
        return isThemeChanged;
    }

    /**
     * Posts the error code as message 1 to mRepaintHandler 2 seconds later, only while reading
     * aloud is on.
     */
    void sendErrorMessage(int errorCode) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        msg.setData(data);
        msg.what = 1;
        if (ttsPlaying) {
            mRepaintHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }

    /**
     * Steps the stored brightness by 30 within 30 to 255 and applies value / 255 to the window.
     * Example: 240 up gives 255, and 50 down gives 30. applyBrightness then reads the stored value
     * back.
     */
    void adjustBrightness(ReaderButton menuItem) {
        WindowManager.LayoutParams mWindowParams = null;
        brightness = ReaderPreferences.getSettingNight();
        mWindowParams = getWindow().getAttributes();
        switch (menuItem) {
            case LIGHTUP:
                startTrackOnEvent("book_dis_lighInc", "");

                brightness = Math.min(brightness + 30, 255);
                mWindowParams.screenBrightness = brightness / 255f;
                getWindow().setAttributes(mWindowParams);
                ReaderPreferences.setSettingNight(brightness);
                break;
            case LIGHTDOWN:
                startTrackOnEvent("book_dis_lighDec", "");

                brightness = Math.max(brightness - 30, 30);
                mWindowParams.screenBrightness = brightness / 255f;
                getWindow().setAttributes(mWindowParams);
                ReaderPreferences.setSettingNight(brightness);
                break;
            default:
                break;
        }
        ReaderPreferences.commit();
        applyBrightness();
    }

    /**
     * Handles request 4, a user bookmark. 0 gives the new server id to the oldest bookmark still
     * without one. 3125 shows an overwrite notice, 3109 is silent, 3124 sends the returned
     * bookmark id to be deleted, and -1 and 7071 open the session dialog.
     */
    private void processAddBookmarkResult(String result, int request,
            ResponseData response) {
        switch (StringUtils.toInt(result)) {
            case 0:
                dismissDialogs();
                // answers come in the order asked: the oldest bookmark still without an id gets it
                if (response != null && allBookmarks != null) {
                    String newId = BookmarkResponseParser.getInstance().parse(response).getBookmarkId();
                    for (Iterator it = allBookmarks.iterator(); it.hasNext();) {
                        Map added = (Map) it.next();
                        if ("".equals(added.get("bookmarkID"))) {
                            added.put("bookmarkID", newId);
                            break;
                        }
                    }
                    response.release();
                }
                showToast(getString(R.string.abstract_addbookmark_from_bs_successed));
                break;
            case 3125: {
                dismissDialogs();
                ReaderDialog dialog = new ReaderDialog(this, 0, 1);
                dialog.setMessage(R.string.abstract_addbookmark_overwrite).setPositiveButton(
                        R.string.button_confirm,
                        new DialogDismissClickListenerAlt(this, dialog)).show();
                break;
            }
            case 3109:
                dismissDialogs();
                break;
            case 3124:
                // the bookmark already exists: delete the old one first
                if (response != null) {
                    BookmarkPresenter bookmarkPresenter = BookmarkPresenter.getInstance();
                    bookmarkList = bookmarkPresenter.parseBookmarkList(response);
                    bookmarkId = BookmarkResponseParser.getInstance().parse(response).getBookmarkId();
                    response.release();
                }

                DeleteBookmarkPresenter deleteBookmarkPresenter = new DeleteBookmarkPresenter(
                        this, mCurrentHandler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                deleteBookmarkPresenter.sendRequest(bundle);
                break;
            case -1:
            case 7071: {
                dismissDialogs();
                boolean dismissed = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendDismissListener(this));
                }
                break;
            }
            default: {
                dismissDialogs();
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
    }

    public static BookReader getInstance() {
        return instance;
    }

    private static int                maxBookmarkCount        = 5;
    ChapterInfo       prefetchChapter;
    /**
     * One of the PAGE_FLIP_TYPE_ values, loaded from preferences in initViews.
     */
    int              flipType;
    /**
     * Line spacing loaded from preferences in initViews.
     */
    float            textScale;
    // dialog & menu

    ReaderDialog                    exitDialog;
    /**
     * Dialog offering to retry a failed load while reading aloud.
     */
    ReaderDialog                    connectDialog;

    /**
     * Reader brightness, 30 to 255, stored with ReaderPreferences.setSettingNight.
     */
    private int                  brightness;

    /**
     * Horizontal layout holding the chapter list and the reader; isScrolled means the chapter list
     * is showing.
     */
    ScrollLayout                    contentLayout;
    /**
     * Set on ACTION_DOWN when a downward pull may add a bookmark. dispatchTouchEvent clears it
     * while a dialog, the tool bar or the chapter list is up, or when the page is not ready.
     */
    private boolean                 isPaused;
    private ArrayList              fetchedBookmarks;
    private Boolean             fromNotification;
    /**
     * True from fetchBookmarksFromServer until processBookMarkContent handles a bookmark reply.
     */
    boolean        isFetchingBookmarks;
    private ToolbarActionListener    pageFlipListener;
    private BarClickListener        toolsListener;

    /**
     * Case-insensitive membership test on pendingChapterIds; chapterId must not be null.
     */
    private boolean containsItem(String chapterId) {
        Iterator iter = this.pendingChapterIds.iterator();
        boolean hasItem = false;
        while (iter.hasNext()) {
            if (chapterId.equalsIgnoreCase((String) iter.next())) {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    /**
     * Switches the reading voice; nothing happens when the same voice is already playing. Online
     * with a network, the voice changes and a new synthesizer starts; online without one, a toast
     * explains. On the local engine with no voice resources, the management screen opens. A
     * missing chosen voice opens it too and reselects the other voice in the panel; otherwise the
     * engine is recreated with the chosen voice.
     */
    void switchVoice(final ReaderButton btnid) {
        int voide;

        switch (btnid) {
        case VOICE_MALE:
            this.startTrackOnEvent("book_readA_maleVoece", "");
            voide = 0;
            break;
        default:
            this.startTrackOnEvent("book_readA_femaVoice", "");
            voide = 1;
            break;
        }

        if (mTtsState != voide || !ttsPlaying) {
            if (this.isTtsOnline && NetworkManager.getInstance(this.context).isNetworkAvailable()) {
                mTtsState = voide;
                if (ttsMoreView != null) {
                    ttsMoreView.switchVoiceMode(true);
                }
                startSynthesizer(false);
            } else {
                if (this.isTtsOnline) {
                    Toast.makeText(this.context, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                }else {

                    boolean maleExists = PluginUtils.isMaleTtsResourceExists();
                    boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
                    boolean neitherExists = !maleExists && !femaleExists;

                    if (neitherExists) {
                        this.showTtsManagement(true);
                    } else {
                        this.isTtsOnline = false;

                        if (ttsMoreView != null) {
                            ttsMoreView.switchVoiceMode(false);
                        }

                        if (voide == 0) {
                            if (!maleExists) {
                                this.showTtsManagement(true);

                                if (ttsMoreView != null)
                                    ttsMoreView.selectVoice(ReaderButton.VOICE_FEMALE);

                                return;
                            } else {
                                mTtsState = 0;
                            }
                        }

                        if (voide == 1) {
                            if (!femaleExists) {
                                this.showTtsManagement(true);

                                if (ttsMoreView != null)
                                    ttsMoreView.selectVoice(ReaderButton.VOICE_MALE);

                                return;
                            } else {
                                mTtsState = 1;
                            }
                        }

                        startSynthesizer(false);
                    }
                }
            }
        }

    }

    /**
     * Handles request 98, the server's bookmarks. On status "0" they are merged into allBookmarks
     * the first time only, duplicates are dropped, mHandler gets message 0, and the page's mark is
     * refreshed. Whatever the status, the fetch flag is cleared and the chapter list starts its
     * receivers.
     */
    private void processBookMarkContent(String status, int request, ResponseData responseData) {
        if (status != null && status.equals("0")) {
            // data to construct readerbookview.
            fetchedBookmarks = recentReadManager.parseBookmarks(responseData);

            if (fetchedBookmarks != null && !bookmarksLoaded) {
                allBookmarks.addAll(fetchedBookmarks);
            }

            trimBookmarks();

            mHandler.sendEmptyMessage(0);
            bookmarksLoaded = true;

            updateBookmarkState();
        }

        isFetchingBookmarks = false;
        if(chapterListView != null)
            chapterListView.initReceivers();

        AppLogger.debug("BookReader", "zxc processGetContentBookMark() status = " + status);
    }

    /**
     * Recreates the speech synthesizer for the current voice and engine mode.
     * @param changedVoice true to start playback, false to pause reading
     */
    private void startSynthesizer(boolean changedVoice) {
        // The notification shows the book name and the chapter title.
        TtsNotificationManager.getInstance(BookReader.this.context).setTicker(this.bookName  !=  null ? this.bookName : "");
        TtsNotificationManager.getInstance(BookReader.this.context).setMessage(getChapterTitle());

        ttsPlaying = false;

        if (ttsMoreView != null) {
            ttsMoreView.updatePlayState(ttsPlaying, false, ttsPlaying);
        }

        ReaderButton current = ReaderButton.VOICE_FEMALE;
        if (this.mTtsState == 0) {
            current = ReaderButton.VOICE_MALE;
        } else if (this.mTtsState == 1) {
            current = ReaderButton.VOICE_FEMALE;
        }

        // The previous player is cancelled and dropped before a new one is created.
        stopSynthesizer();

        Setting.checkNetwork(false);
        // The local engine needs the licence check and one resource file per voice: the male file
        // for mTtsState 0, the female file otherwise.
        if (!this.isTtsOnline) {

            checkSpeechLicence();

            String param = "appid=YOUR_APP_ID,res_path=." + (this.mTtsState == 0 ? "/sdcard/Reader_sample/TTS/Male/Resource_xiaofeng.irf" : "/sdcard/Reader_sample/TTS/Female/Resource_xiaoyan.irf") + ",ltts=1,surl=http://tts.example/index.htm,bsts=0";

            BookReader.this.ttsPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, param);
        } else {

            BookReader.this.ttsPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid=YOUR_APP_ID,ltts=0,surl=http://tts.example/index.htm,bsts=0");
        }

        if (ttsMoreView != null) {
            ttsMoreView.selectVoice(current);
            ttsMoreView.switchVoiceMode(this.isTtsOnline);
        }

        this.setVoiceSpeed(mVoiceSpeed);
        ttsPlaying = true;

        // changedVoice false restarts speech at the helper's current position through
        // pauseReading; true starts from the top of the shown page.
        if (!changedVoice) {
        	this.pauseReading();
        } else {
            startTtsPlayback();
        }

        // Message 3 is due in 15 seconds; any touch removes it through uiHandler, which is the
        // same handler.
        mRepaintHandler.sendEmptyMessageDelayed(3, 15 * 1000);
    }

    /**
     * On "0", the book is removed from bookshelfIds. The method returns true for every status.
     */
    private boolean onDeleteFavoriteResult(String status) {
        dismissDialogs();
        if (!status.equalsIgnoreCase("0")) {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        } else {
            if (null != this.contentId && null != this.bookshelfIds) {
                this.bookshelfIds.remove(this.contentId);
            }
            Toast.makeText(this, getString(R.string.abstract_delete_favoriate_toast) + getString(R.string.success), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Reuses one Toast, so a new message replaces the previous one instead of queuing behind it.
     */
    private void showToast(String content) {
        if (this.toast == null) {
            this.toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(content);
        }
        this.toast.show();
    }

    /**
     * Switches between the online and local speech engines; nothing happens when the engine asked
     * for is already in use and speaking. The online engine needs a network. The local engine
     * needs at least one voice resource, and a missing current voice is replaced by the other one
     * before the synthesizer is recreated.
     */
    void switchTtsMode(boolean changeToOnlineMode) {
        if (changeToOnlineMode == this.isTtsOnline && ttsPlaying) {
            return;
        }

        if (changeToOnlineMode && NetworkManager.getInstance(this.context).isNetworkAvailable()) {

            if (NetworkManager.getInstance(this).isNetworkAvailable()) {
                this.isTtsOnline = changeToOnlineMode;
                if (ttsMoreView != null) {
                    ttsMoreView.switchVoiceMode(true);
                }
                startSynthesizer(false);
            } else {
                if (ttsMoreView != null) {
                    ttsMoreView.selectTtsEngine(ReaderButton.TTS_LOCAL);
                }
                Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
            }
        } else {
            boolean maleExists = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
            boolean neitherExists = !maleExists && !femaleExists;

            if (neitherExists) {
                if (ttsMoreView != null) {
                    ttsMoreView.selectTtsEngine(ReaderButton.TTS_ONLINE);
                }
                this.showTtsManagement(true);
            } else {
                this.isTtsOnline = false;

                if (ttsMoreView != null) {
                    ttsMoreView.switchVoiceMode(false);
                }
                if (mTtsState == 0 && !maleExists) {
                    mTtsState = 1;
                } else if (mTtsState == 1 && !femaleExists) {
                    mTtsState = 0;
                }
                startSynthesizer(false);
            }
        }
    }

    /**
     * Sends bookmarkId as "bookmarkId" through DeleteBookmarkPresenter; the result arrives on
     * bookmarkHandler.
     */
    private void deleteBookmarkOnServer(String bookmarkId) {
        DeleteBookmarkPresenter deleteBookmarkPresenter = new DeleteBookmarkPresenter(this, this.bookmarkHandler);

        Bundle bundle = new Bundle();
        bundle.putString("bookmarkId", bookmarkId);
        deleteBookmarkPresenter.sendWithArgs(bundle);
    }

    /**
     * hitTest true also shows the missing-resources toast.
     */
    void showTtsManagement(boolean hitTest) {
        if (hitTest) {
            Toast.makeText(this.context, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(this, TTSManagement.class);

        this.startActivity(intent);
    }

    /**
     * Offers to retry a failed load during reading aloud. When the tip is wider than the dialog's
     * text area (the dialog width minus twice the padding), breakText gives the number of
     * characters that fit. If the character that starts the second line is one of the four listed
     * punctuation marks, the text is stretched by 1.2. Example: when 18 characters fit, the
     * character at index 18 is tested.
     */
    void showConnectRetryDialog(final boolean checkedTTS) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.bookstore_dialog, null);

        TextView tv = (TextView) v.findViewById(R.id.DialogText);
        tv.setTextColor(ThemeResources.getColor(R.color.white));
        LinearLayout cmLinearLayout = (LinearLayout) v.findViewById(R.id.line_layout);
        LinearLayout cmReaderLinearLayout = (LinearLayout) v.findViewById(R.id.DialogLinearLayout_checkbox);

        float textWidth = this.context.getResources().getDimension(R.dimen.cm_reader_dialog_width) - (this.context.getResources().getDimension(R.dimen.Common_Padding2) * 2);
        Paint paint = tv.getPaint();
        String resultText = BookReader.getInstance().getResources().getString(R.string.tts_connect_tip);

        // widen the text slightly when a punctuation mark would start the second line
        if (textWidth < paint.measureText(resultText)) {
            float[] widths = new float[resultText.length()];
            int breakCountCharsCount = paint.breakText(resultText, true, textWidth, widths);
            String checkText = resultText.substring(breakCountCharsCount, breakCountCharsCount + 1);
            if (Pattern.matches("\uff0c", checkText) || Pattern.matches("\u3002", checkText)
                    || Pattern.matches("\u3001", checkText) || Pattern.matches("\uff01", checkText)) {
                tv.setTextScaleX(1.2f);
            }
        }
        tv.setText(resultText);
        cmLinearLayout.setVisibility(View.GONE);
        cmReaderLinearLayout.setVisibility(View.GONE);

        this.connectDialog = new ReaderDialog(this.context, 0, 2);
        this.connectDialog.setView(v).setPositiveButton(R.string.tts_connect_retry, new PageSwitchClickListener(this, checkedTTS)).setNegativeButton(R.string.tts_connect_cancle, new DismissCancelListener(this));
        this.connectDialog.setOnCancelListener(new ConnectDialogCancelListener(this));
        this.connectDialog.show();
    }

    /**
     * True when the content view has the named font; false for a null name or before the views
     * exist.
     */
    private boolean hasContent(String previousContentId) {
        return contentView != null && previousContentId != null ? contentView.hasFont(previousContentId) : false;
    }

    /**
     * Reads the intent into the reader's state. Returns false when the same book and fascicle are
     * opened at the chapter already shown, unless forceReload was set, and true otherwise. A new
     * book or fascicle resets the chapter caches, queues and reading position; a new content id
     * also replaces the chapter list and drops its bookmarks. The target page is left at -2, so
     * the page is derived from charOffset.
     */
    private boolean parseIntentData() {
        boolean parsed = false;
        String previousContentId = contentId;
        String previousFascicleId = fascicleId;
        // The chapter now shown, or the one being loaded, for comparison with the new intent.
        String currentChapterId = chapterPresenter == null ? displayChapterId : chapterPresenter.getChapterId();

        Intent intent = getIntent();
        contentId   = intent.getStringExtra("CONTENT_ID_TAG");
        fascicleId  = intent.getStringExtra("FASCICLE_ID_TAG");
        fromDetail = intent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        bsTimerStarted = intent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        fromNotification = intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);

        displayChapterId = chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        charOffset  = intent.getIntExtra("CHAPTER_NUM_TAG", 0);

        // get last readed position.
        if (charOffset == 0 && this.fromNotification) {
            // A reader opened from the download notification without an offset resumes at the
            // stored read position, which is 0 while mBookInfo is not loaded.
            charOffset = this.getLastReadPosition();
        }

        // A negative offset from the intent is treated as the chapter start.
        if(charOffset < 0){
            charOffset = 0;
        }

        // A different content id, or a different fascicle of the same book, counts as a new book.
        if (previousContentId == null || !previousContentId.equals(contentId)  // 不同书
                || previousFascicleId != null &&  !previousFascicleId.equals(fascicleId)) {  // 同一本书不同分册
            bookName    = intent.getStringExtra("BOOKNAME_TAG");
            bigLogo     = intent.getStringExtra("BIG_LOGO_TAG");     // 大logo
            bookAuthor  = intent.getStringExtra("SMALL_LOGO_TAG");

            loadState = LoadState.EInit;

            loadingSubscribe = false;
            hasRecord = false;
            mSubscribePrice = null;

            displayingChapter = null;
            chapterPresenter = null;
            prefetchChapter = null;
            mPrevData = null;
            mLoadedChapterIds.clear();
            pendingChapterIds.clear();
            historyList.clear();
            cacheTable.clear();

            resetChapterData();

            resetReadingState();

            // clean chapter source if book changed.
            if (previousFascicleId != null && !previousFascicleId.equals(fascicleId)
                    || previousContentId != null && !previousContentId.equals(contentId)) {
                // The latched download route belonged to the previous book.
                lastSource = null;
            }

            if (previousContentId != null && !previousContentId.equals(contentId) && chapterListView != null) {
                // get rid of old bookmarks if we reopen a new book.
                bookmarksLoaded = false;
                isFetchingBookmarks = false;
                recentReadManager = null;
                if (fetchedBookmarks != null) {
                    fetchedBookmarks.clear();
                }
                if (allBookmarks != null) {
                    allBookmarks.clear();
                }
                if (chapterList != null) {
                    chapterList.clear();
                }

                // The old list and the pull view are removed, and the new list and the pull view
                // are added again in the same order as in onCreate, list first.
                contentLayout.removeView(chapterListView);
                contentLayout.removeView(addBookmarkView);
                chapterListView.release();
                chapterListView = new ChapterListViewBook(this);

                contentLayout.addView(chapterListView);
                chapterListView.setReaderToolsBar(toolsBar);
                toolsBar.resetToggle();
                toolsBar.switchShowing();
                int theme = ReaderPreferences.getBookReaderTheme();
                if (!ReaderPreferences.isNightTheme()) {
                    chapterListView.applyTheme(theme);
                } else {
                    chapterListView.applyTheme(5);
                }

                contentLayout.addView(addBookmarkView);
                chapterListView.setNightMode(ReaderPreferences.isNightTheme());

            }
            forceReload = false;
        } else {
            // forceReload makes the same chapter reload once.
            if (forceReload) {
                forceReload = false;
            } else if (this.displayChapterId != null && this.displayChapterId.equals(currentChapterId) || this.displayChapterId == null && currentChapterId == null) {
                // Same chapter, or no chapter before and none now: there is nothing to do.
                return parsed;
            }
        }

        this.autoBookmark = false;
        this.mAnnotation = intent.getStringExtra("ProductId");
        this.catalogId = intent.getStringExtra("CATALOG_ID_FLAG");
        this.chargeMode = intent.getStringExtra("CHARGEMODE");

        this.isDownloaded = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        this.isOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
        this.isFirstEntry = intent.getBooleanExtra("ISFIRSTIN", true);
        this.isBsView = intent.getBooleanExtra("BSVIEW_FLAG", false);

        this.pageId = intent.getStringExtra("PAGE_ID_TAG");
        this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
        this.useFlipAnimation = intent.getBooleanExtra("FLIP_ANIMATION", false);
        if (this.pageId == null || this.pageId.equals("")) {
            this.pageId = "-99";
        }

        if (this.blockId == null || this.blockId.equals("")) {
            this.blockId = "-1";
        }

        // Speech for the old position is cancelled and its notification released.
        if(ttsPlayer != null){
            ttsPlayer.cancel();
            TtsNotificationManager.release();
        }

        // -2 asks sinkOnlineData and composeContent to derive the page from charOffset.
        this.displayPageIndex = -2;
        this.chapterIndex = 1;
        ttsPlaying = false;
        TtsNotificationManager.getInstance(BookReader.this.context).setTicker(this.bookName);

        AppLogger.debug("BookReader", "BookReader.getIntentData() entered: mContentID=" + this.contentId + ", mToDisplayChapterID=" + this.displayChapterId + ", mCharacterOffset=" + this.charOffset);

        String pagecode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 5);
    	String pageparameter = "BookReader.getIntentData() entered: mContentID=" + this.contentId + ", mToDisplayChapterID=" + this.displayChapterId + ", mCharacterOffset=" + this.charOffset;
        TrackLogger.getInstance().debug(this, new ErrorInfo("Service", pagecode, null), null, pageparameter);

        return true;
    }


    // Init subviews,事件处理,设置合理的预设值
    private void initViews() {
        // Builds the tool bar and page views and applies the stored settings. chapterListView and
        // readerView must already exist; onCreate creates them first.
        if (Build.VERSION.SDK_INT >= 11) {
            new ReaderOverlayLayout(this, this).applyLayerType(readerView, 1);
        }

        toolsBar = new ReaderToolsBar(this);
        addBookmarkView.addView(this.toolsBar);

        contentView = (ContentDisplayView) readerView.findViewById(R.id.reader_display_view);
        pageLayout = (PageLayout) readerView.findViewById(R.id.reader_pagelayout);
        pageLayout.setFlipEnabled(false);
        contentView.setPageLayout(pageLayout);

        loadingText = (TextView) readerView.findViewById(R.id.reader_loading_text);

        // 1.初始化默认值 flipType dayMode textScale fontSize
        flipType = ReaderPreferences.getFlippingMode();
        dayMode = ReaderPreferences.getBookReaderTheme();
        textScale = ReaderPreferences.getLineSpace();
        fontSize = ReaderPreferences.getSettingFontsize();
        brightness = ReaderPreferences.getSettingNight();
        nightMode = ReaderPreferences.isNightTheme();

        loadingDialog = new LoadingDialog(this, false, false);

        loadingDialog.setMessage(getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        loadingDialog.setCancelListener(new WaitingCancelListener(this));

        toolsBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.GONE);

        chapterListView.setReaderToolsBar(toolsBar);

        flipAnimationLayout = new BookFlipAnimationLayout(this, true);
        readerView.addView(flipAnimationLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // When useFlipAnimation is false the opening animation plays; when it is true the layer is
        // hidden and its cover cleared at once.
        if (!this.useFlipAnimation) {
            flipAnimationLayout.startAnimation();
        } else {
            flipAnimationLayout.setVisibility(View.GONE);
            flipAnimationLayout.resetAnimation();
            flipAnimationLayout.clearCover();
        }

        final ViewTreeObserver vto = pageLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(this));

        toolsBar.setToolbarListener(this.toolsListener);

        pageLayout.setPageFlipListener(this.pageLayoutListener);
        contentView.setFontChangeListener(this.pageFlipListener);

        gestureDetector = new GestureDetector(this, gestureListener);

        // setNightMode applies the night or day theme to the new views.
        setNightMode(this.nightMode);
        updateLayoutParams();
    }


    /**
     * Offers to add an online book that is not on the shelf before leaving;
     * otherwise calls sendOrderNumBroadcast() right away.
     */
    final void checkExitDialog() {
        // The dialog needs all of the following: isReadingDownloaded() false, fontChanged set, an
        // online book, contentId missing from bookshelfIds, and the database not listing it on the
        // shelf.
        boolean invisible =  !isReadingDownloaded() && this.fontChanged;
        boolean ifOnlineBook =  this.bookSource == BookSource.ONLINE;
        // ifOnShelf is true when the book is not known to be on the shelf.
        boolean ifOnShelf = bookshelfIds == null || contentId == null || !bookshelfIds.contains(contentId);
        boolean requireFetch = invisible && ifOnlineBook && ifOnShelf;
        // The shelf database is consulted only when the other tests already call for the dialog.
        boolean popupNow = requireFetch && !ShelfBookmarkDb.getInstance(this.context).isOnShelf(contentId);

        if (popupNow) {
            // Once the user has been asked, onPause no longer adds the automatic shelf bookmark
            // for this book.
            this.autoAddBookmark = false;

            View view = LayoutInflater.from(this.context).inflate(R.layout.book_reader_exit_dialog, null);

            TextView tvMessage = (TextView) view.findViewById(R.id.title);
            tvMessage.setTextColor(ThemeResources.getColor(R.color.white));
            tvMessage.setText(R.string.book_reader_exit_remind);

            MaskingButton imageViewClose = (MaskingButton) view.findViewById(R.id.close);
            imageViewClose.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));

            imageViewClose.setPadding(0, 0, 0, 0);
            imageViewClose.setOnClickListener(new DismissListener(this));

            TextView exitMessageTextView = (TextView)view.findViewById(R.id.reader_exit_remind);
            exitMessageTextView.setTextColor(ThemeResources.getColor(R.color.white));

            this.exitDialog = new ReaderDialog(instance, 0, 2);
            this.exitDialog.setContentPadding(0, 0, 0, 0);
            this.exitDialog.setView(view)
            .setPositiveButton(R.string.abstract_addshelfbookmark_confirm,  new NetworkCheckListener(this))
            .setNegativeButton(R.string.abstract_addshelfbookmark_cancel, new DismissAndRefreshListener(this));
            this.exitDialog.setCancelable(true);
            this.exitDialog.setCanceledOnTouchOutside(true);
            this.exitDialog.show();
        } else {
            // No dialog is needed: the reader leaves at once, after the order number broadcast.
            this.sendOrderNumBroadcast();
        }
    }


    /**
     * Draws the page after the current one, or the next chapter's page, into the next-page bitmap.
     */
    void showNextPage(boolean sourceChagne) {
        // Nothing is drawn on the cover, or before the views and the navigator exist.
        if ((this.currentPage instanceof ImagePageEntry)
                || this.mContentParser == null || this.mPageFlipper == null || this.contentView == null) {
            return;
        }

        PageEntry pageEntry = this.mContentParser.getPageAfter(this.currentPage);

        // At the chapter's last page, the next chapter's first page is drawn when mNextData holds
        // it.
        if (null == pageEntry) {
            pageEntry = getNextChapterPage();
        }

        this.contentView.updatePageContent(this.mPageFlipper.getPageBitmap(PageSide.NEXT_PAGE), pageEntry, sourceChagne);
    }
    /**
     * Cleared when handleParsingStatus promotes a chapter.
     */
    ChapterInfo pendingChapter;
    private PageEntry mCachedPage;
    /**
     * Arms handle dragging in select mode; dispatchTouchEvent disarms it after the first drag
     * beyond 10 pixels.
     */
    boolean mPickerMoveArmed;
    private int mReaderState;
    private String mAuxText;
    Rect mTempRect;
    private int mTouchX;
    private int mTouchY;
    boolean mTtsAutoPlay;
    boolean mActive;
    /**
     * When set, judgeOnline ignores the downloaded file and reads the book online.
     */
    private boolean mForceOnline = false;
    private boolean mStopped = false;
    private boolean mRestarted = false;
    private String mExtraChapterId = null;
    public boolean mExternalFlag = false;
    private boolean mReloading = false;
    private boolean mFirstEnter = true;
    private Dialog mDialog = null;
    private LoadingDialog mPopupDialog = null;
    String mBookType = null;
    private String mSourceId = null;
    private String mReadMode = "1";
    private float mScaleFactor;
    private int mPageMode;
    /**
     * 1 lays a page out forward from charOffset with getNextPage; 2 lays it out backward with
     * getPrevPage.
     */
    int mComposeDirection;
    private boolean mInitialized;
    /**
     * Result of isCoverSizeValid for a downloaded book; refreshPageDisplay needs it to run the
     * first-open steps tied to mNeedsPay.
     */
    private boolean mCoverValid;
    /**
     * Set once refreshPageDisplay has run.
     */
    boolean mRendered;
    int mRetryCount;
    TtsItemActionListener mTtsPanelListener;
    private PageChangeListener mParsingListener;
    /**
     * Speed and voice shown by the reading-aloud panel; rebuilt by loadVoiceSettings.
     */
    TtsVoiceConfig mTtsSettings;

    /**
     * Chooses bookSource from the download record. A fascicle opened without a chapter is read
     * online. A record with a file is read locally when the file exists, its status is 3 and
     * mForceOnline is off; a record with fascicles and no fascicle named reads the fascicles
     * locally. No record logs a trace and reads online. Then the navigator is told the source,
     * loading starts, and the title bar and tracking follow the source.
     */
    final void judgeOnline() {
        mNeedsPay = false;
        BookSource source = BookSource.ONLINE;
        mBookInfo = new DatabaseHelper(this).queryByContentId(contentId);
        if (mBookInfo != null) {
            if (fascicleId != null && displayChapterId == null) {
                source = BookSource.ONLINE;
            } else if (!StringUtils.isEmpty(mBookInfo.filePath)) {
                File file = new File(mBookInfo.filePath);
                if (!mForceOnline && file.exists() && mBookInfo.status == 3) {
                    downloadTask = new BookFileReader(mBookInfo.filePath, mParseListener, this);
                    source = BookSource.LOCAL_NORMAL;
                    // The file is opened before its cover path is set and the cover is checked.
                    downloadTask.open();
                    downloadTask.setCoverPath(getCoverPath());
                    mCoverValid = isCoverSizeValid();
                    // Progress -1 with no chapter named sets mNeedsPay for refreshPageDisplay.
                    if (mBookInfo.progress == -1 && displayChapterId == null) {
                        mNeedsPay = true;
                    }
                }
            } else if (mBookInfo.fascicles.size() > 0 && fascicleId == null) {
                downloadTask = new BookFileReader(mBookInfo, mParseListener, this);
                source = BookSource.LOCAL_FASCICLE;
            } else {
                source = BookSource.ONLINE;
            }
        } else {
            String moduleCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 6);
            String trackStr = "BookReader.judgeOnline() entered: mToDisplayChapterID= " + displayChapterId
                    + " mContentID = " + contentId;
            TrackLogger.getInstance().debug(this, new ErrorInfo("Service", moduleCode, null), null, trackStr);
        }
        bookSource = source;

        if (mContentParser != null) {
            mContentParser.setModeAndDownloader(bookSource, downloadTask);
        }

        startDataFetching();

        if (bookSource != BookSource.ONLINE) {
            toolsBar.setTitleBarType(ReaderButton.COLLECTION);
            if (fromDetail) {
                startTrackOnEvent("dt_book_offlineRead", "");
                onKVEventStart("time_dtBookOflineRea", "tdbofr_dtBookOflineRea");
            }
            if (bsTimerStarted) {
                startTrackOnEvent("bs_book_offlineRead", "");
                onKVEventStart("time_bsBookOflineRea", "tbofr_bsBookOflineRea");
            }
        } else {
            toolsBar.setTitleBarMode(ReaderButton.COLLECTION);
            if (fromDetail) {
                startTrackOnEvent("dt_book_onlineRead", "");
                onKVEventStart("time_dtBookOnlineRea", "tdbor_dtBookOnlineRea");
            }
            if (bsTimerStarted) {
                startTrackOnEvent("bs_book_onlineRead", "");
                onKVEventStart("time_bsBookOnlineRea", "tbor_bsBookOnlineRea");
            }
        }
    }

    /**
     * Requests the chapter to open. Local books ask the file reader for displayChapterId with type
     * 100, from page 0. Online, a fascicle without a chapter is fetched by fascicle, and a named
     * chapter is fetched with page -2 so its page comes from charOffset. With neither, the reader
     * closes with a lost-file message unless a page has already been shown.
     */
    final void startDataFetching() {
        AppLogger.info("BookReader", "BookReader.startDataFetching() entered");
        // The spinner is left out while the opening animation shows.
        if (flipAnimationLayout == null || !flipAnimationLayout.isShown()) {
            showDialogIfNeeded();
        }
        loadState = LoadState.EWaitingData;
        if (bookSource != BookSource.ONLINE) {
            displayPageIndex = 0;
            chapterListView.setChapterProvider(downloadTask, bookSource);
            AppLogger.info("BookReader",
                    "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + displayChapterId);
            downloadTask.loadChapter(displayChapterId, 100);
        } else if (displayChapterId == null && fascicleId != null && fascicleId.trim().length() > 0) {
            fetchFascicleDataOnline();
        } else if (displayChapterId != null && displayChapterId.trim().length() > 0) {
            AppLogger.info("BookReader",
                    "BookReader.startDataFetching() requesting data from server, chapterID=" + displayChapterId
                    + ", pageOrder=" + displayPageIndex + ", mCharacterOffset=" + charOffset);
            displayPageIndex = -2;
            charOffset = charOffset >= 0 ? charOffset : 0;
            fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, true);
        } else if (displayChapterId == null && fascicleId == null && !mFlipStarted) {
            Toast.makeText(this, R.string.download_complete_file_lost_alert_msg, Toast.LENGTH_LONG).show();
            finish();
        }
        String moduleCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 7);
        String trackStr = "BookReader.startDataFetching() requesting data from server, chapterID=" + displayChapterId
                + ", pageOrder=" + displayPageIndex + ", mCharacterOffset=" + charOffset;
        TrackLogger.getInstance().debug(this, new ErrorInfo("Service", moduleCode, null), null, trackStr);
    }

    /**
     * Lays displayingChapter out and shows it. First the sentinels are resolved: page -2 becomes
     * the page holding charOffset, page -1 becomes the last page, and charOffset -1 uses the start
     * cached in cacheTable for that page when there is one. Then the navigator lays the page out
     * forward or backward, and on success handleParsingStatus(0) promotes the chapter.
     */
    private void composeContent() {
        if (loadState != LoadState.EStop && loadState != LoadState.EInit && mContentParser != null) {
            if (displayPageIndex == -2) {
                charOffset = charOffset < 0 ? 0 : charOffset;
                displayPageIndex = displayingChapter.offsetToPage(charOffset);
            } else if (displayPageIndex == -1) {
                // Example: with 12 pages, the last index is 11 and the key for chapter c7 is
                // "c7_11". A cached 9800 lays page 11 out forward from 9800; with no entry,
                // charOffset stays -1 and the direction is 2.
                displayPageIndex = displayingChapter.getPageCount() - 1;
                String key = displayingChapter.getChapterId() + "_" + displayPageIndex;
                if (!cacheTable.isEmpty() && cacheTable.containsKey(key)) {
                    charOffset = (Integer) cacheTable.get(key);
                    mComposeDirection = 1;
                } else {
                    mComposeDirection = 2;
                    charOffset = -1;
                }
            } else if (charOffset == -1) {
                String key = displayingChapter.getChapterId() + "_" + displayPageIndex;
                if (!cacheTable.isEmpty() && cacheTable.containsKey(key)) {
                    charOffset = (Integer) cacheTable.get(key);
                    mComposeDirection = 1;
                }
            }

            // The current page's content is saved under the old index before pageIndex is
            // overwritten. Reversing these lines would store it under the new page.
            if (displayPageIndex != displayingChapter.pageIndex) {
                displayingChapter.saveContent(displayingChapter.pageIndex, displayingChapter.getContent());
                displayingChapter.pageIndex = displayPageIndex;
                displayingChapter.setPageLength(displayingChapter.getPageLength(displayPageIndex));
            }

            // Compared with the chapter leaving the screen: when it precedes the new one it
            // becomes mPrevData, and when it follows it becomes mNextData, so a step back or
            // forward can reuse it without a request.
            if (chapterPresenter != null) {
                if (chapterPresenter.getChapterId().equalsIgnoreCase(displayingChapter.getPrevChapterId())) {
                    mPrevData = chapterPresenter;
                    mNextData = null;
                } else if (chapterPresenter.getChapterId().equalsIgnoreCase(displayingChapter.getNextChapterId())) {
                    mNextData = chapterPresenter;
                    mPrevData = null;
                }
            }

            // An offset before the page's start is moved to the start, and the page is laid out
            // forward.
            if (charOffset == -1) {
                mComposeDirection = 2;
            } else if (charOffset < displayingChapter.getPageStart(displayPageIndex)) {
                charOffset = displayingChapter.getPageStart(displayPageIndex);
                mComposeDirection = 1;
            }

            if (mContentParser != null) {
                mContentParser.setChapterPageData(displayingChapter, sContentTag, displayPageIndex, charOffset);

                if (mComposeDirection == 1) {
                    currentPage = mContentParser.getNextPage();
                } else {
                    currentPage = mContentParser.getPrevPage();
                }

                // No page could be laid out: with mHasShownNetworkError false, the reader shows a
                // network or format error and closes.
                if (currentPage == null && !mHasShownNetworkError) {
                    AppLogger.error("BookReader",
                            "BookReader.parseContent() error when composing; content=" + displayingChapter.getContent());
                    if (BookSource.ONLINE == bookSource) {
                        Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.format_error, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else {
                    // The target has been reached; replies for the current chapter now count as
                    // prefetches.
                    displayChapterId = null;
                    handleParsingStatus(0);
                    refreshPageDisplay();
                    preloadNeighborChapters();
                }
            }
        }
    }

    /**
     * Shows displayingChapter, an online chapter. Page -2 becomes the page holding charOffset,
     * laid out forward; page -1 becomes the last page, laid out backward. A page whose data is
     * held is composed. A missing page is fetched when some page is already shown; with nothing
     * shown, the reader leaves with a network toast.
     */
    private void sinkOnlineData() {
        if (displayPageIndex == -2) {
            mComposeDirection = 1;
            charOffset = charOffset < 0 ? 0 : charOffset;
            displayPageIndex = displayingChapter.offsetToPage(charOffset);
        }

        if (displayPageIndex == -1) {
            mComposeDirection = 2;
            charOffset = -1;
            displayPageIndex = displayingChapter.getPageCount() - 1;
        }

        if (displayingChapter.isPageLoaded(displayPageIndex)) {
            AppLogger.info("BookReader",
                    "BookReader.sinkOnlineData(), next charge mode=" + displayingChapter.getChargeMode()
                    + ", prev charge mode=" + displayingChapter.getPrevChargeMode());
            composeContent();
            displayChapterId = null;
        } else if (chapterPresenter != null) {
            AppLogger.info("BookReader",
                    "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
            showDialogIfNeeded();
            fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, true);
        } else {
            showToast(getString(R.string.network_error_hint));
            exitReader();
        }
    }

    /**
     * Replaces the navigator with one bound to the content view's HTML layout engine and attaches
     * the page listener; the old navigator's pages are cleared first.
     */
    final void resetContentParser() {
        if (mContentParser != null) {
            mContentParser.clearPages();
            mContentParser = null;
        }
        mContentParser = new ChapterPageNavigator((HtmlViewer) contentView.getLayoutLibrary(), this);
        mContentParser.setPageListener(mParsingListener);
    }

    /**
     * Draws currentPage and brings everything that depends on the page up to date: the chapter
     * list, the bookmark mark, the progress panel, reading aloud, the first-open saves and the
     * pull view's pass-through.
     */
    private void refreshPageDisplay() {
        if (mHasShownNetworkError && chapterListView != null && !chapterListView.isLoaded()) {
            loadChapterList();
        }
        if (currentPage != null && contentView != null) {
            resumeListeningBook();
            setSelectMode(false);
            updateBookmarkState();
            contentView.displayPage(currentPage, false, !mTurnForward);

            if (mFlipStarted) {
                if (mTurnForward) {
                    contentView.setPageBitmap(mPageFlipper.getPageBitmap(PageSide.NEXT_PAGE), false);
                } else {
                    contentView.setPageBitmap(mPageFlipper.getPageBitmap(PageSide.CUR_PAGE), false);
                }
            }
            // The first page drawn ends the load-time tracking started in onCreate.
            if (!mFlipStarted) {
                startTrackOnEvent("rate_loadBookReadeS", "");
                onKVEventEnd("time_bookReader", "tbr_bookReader");
            }
            mFlipStarted = true;
            updateDownloadAttribute();
            if (mProgressBar != null && toolsBar != null
                    && toolsBar.isPopupShowing()
                    && toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON) {
                mProgressBar.updateFromPageInfo(currentPage, isChapterListOpen(), nightMode);

                // NEXTBUTTON, PREBUTTON and RESETBUTTON turn reset off and forget the tool.
                // SEEKBAR keeps reset on.
                if (mLastTool != null) {
                    switch (mLastTool) {
                        case NEXTBUTTON:
                        case PREBUTTON:
                        case RESETBUTTON:
                            mLastTool = null;
                            mProgressBar.setResetEnabled(false);
                            break;
                        case SEEKBAR:
                            mProgressBar.setResetEnabled(true);
                            break;
                        default:
                            break;
                    }
                }

                mPendingTool = mLastTool;
            }
            if (chapterListView != null) {
                chapterListView.setTarget(chapterPresenter.getChapterId(), chapterPresenter.chapterOrder);
            }

            // Having no player counts as stopped.
            PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.STOPED;
            if (ttsPlayer != null) {
                state = ttsPlayer.getState();
            }
            // Reading aloud follows the page. After an end-of-page turn (mIsTtsPaused), or while
            // speaking, it restarts on the new page; a player left stopped or paused is stopped
            // completely.
            if (mSkipNextRender) {
                mSkipNextRender = false;
            } else if (mIsTtsPaused && mTtsHelper != null) {
                stopPlayback();
                startTtsPlayback();
            } else if (ttsPlaying && !mTtsEnded && mTtsHelper != null && ttsPlayer != null) {
                stopPlayback();
                startTtsPlayback();
            } else if (ttsPlayer != null
                    && (state == PcmPlayer.PLAY_STATE.STOPED || state == PcmPlayer.PLAY_STATE.PAUSED)) {
                stopPlayback();
            }
        }
        // Runs once for a downloaded book opened without a chapter (see mNeedsPay) when its cover
        // is valid. Progress is saved, and on the first page of the first chapter the reader turns
        // back, which can show the cover through moveToPrevChapter.
        if (mHasChapter && mNeedsPay && mCoverValid) {
            mNeedsPay = false;
            saveSystemBookmark(false);
            saveReadingProgress();
            // first page of a chapter without a predecessor
            if (chapterPresenter != null && currentPage != null
                    && currentPage.getIndex() == 0
                    && chapterPresenter.getPrevChapterId() == null) {
                flipForward();
            }
        }
        mNeedsPay = false;

        // On the cover, touches pass through the pull view.
        if (currentPage != null && currentPage instanceof ImagePageEntry) {
            if (addBookmarkView != null) {
                addBookmarkView.setPassThrough(true);
            }
        } else if (addBookmarkView != null) {
            addBookmarkView.setPassThrough(false);
        }
        if (pageLayout != null) {
            pageLayout.invalidate();
        }
        mRendered = true;
    }

    @Override
    public void onReaderAction() {
        contentLayout.scrollToStart();
    }

    /**
     * The speed is only stored here; playText passes it to the player when speech starts.
     */
    protected void setVoiceSpeed(int speed) {
        mVoiceSpeed = speed;
        AppLogger.debug("TTSPlayer",
                "BookReader.mSynListener.setSpeed(), mVoiceSpeed="
                        + mVoiceSpeed);
    }

    @Override
    public void onReaderActionWithIntent(Intent intent) {
        mHasIntent = true;
        mPendingIntent = intent;
    }

    /**
     * Acts only when a player exists and requestAudioFocus gets the focus. Empty text sets
     * mIsTtsPaused and calls flipBackward, and the next refreshPageDisplay then restarts playback.
     */
    protected void playText(String text) {
        // -1 marks that there is no spoken position before speech starts.
        mTtsCurrentOffset = -1;
        if (ttsPlayer != null && requestAudioFocus()) {
            mIsTtsPaused = false;
            if (!TextUtils.isEmpty(text)) {
                AppLogger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed="
                                + mVoiceSpeed);
                AppLogger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), content="
                                + text);
                ttsPlayer.setSpeed(mVoiceSpeed);
                if (ttsMoreView != null) {
                    mTtsAutoPlay = true;
                    ttsMoreView.updatePlayState(true, mTtsAutoPlay, ttsPlaying);
                }
                ttsPlayer.setVoiceName(getVoiceName());
                // The local engine with the licence held uses svc_mode=2; the online engine, or
                // the local one without the licence, uses svc_mode=0.
                if (!isTtsOnline && isOnlineVoiceAvailable()) {
                    ttsPlayer.playText(text,
                            "svc_mode=2" + ErrorMessages.buildMessage(bookName,
                                    getResources().getString(R.string.tts_novel_type)),
                            mTtsListener);
                } else {
                    ttsPlayer.playText(text,
                            "svc_mode=0" + ErrorMessages.buildMessage(bookName,
                                    getResources().getString(R.string.tts_novel_type)),
                            mTtsListener);
                }
                TtsNotificationManager.getInstance(instance).show();
                ttsPlaying = true;
                mTtsEnded = false;
                // The voice settings are stored every time speech starts.
                saveVoiceSettings();
            } else {
                // No text is left on this page: the page is turned, and refreshPageDisplay
                // restarts speech there.
                mIsTtsPaused = true;
                flipBackward();
            }
        }
    }

    /**
     * Routes a presenter reply by request code. Request 5 (system bookmark) is ignored; unknown
     * codes are only logged, and 7071 among them also opens the session dialog.
     */
    public void handleResult(String status, int request, Object object) {
        switch (request) {
            case 1:
            case 20:
                processGetResourcesResult(status, request, (ResponseData) object);
                break;
            case 4:
                processAddBookmarkResult(status, request, (ResponseData) object);
                break;
            case 5:
                break;
            case 13:
                processReloadChapterInfoResult(status, request, (ResponseData) object);
                break;
            case 8:
            case 82:
                handleStatus(request, status);
                break;
            case 98:
                processBookMarkContent(status, request, (ResponseData) object);
                break;
            case 9:
                processSubscribeContentResult(status, request, object);
                break;
            case 11:
                processSubscribeCatalogResult(status, request, (ResponseData) object);
                break;
            case 14:
                processChapterInfo2Result(status, request, object);
                break;
            case 15:
                processMonthlyTicketResult(status, request, (ResponseData) object);
                break;
            case 38:
            case 83:
                onDeleteFavoriteResult(status);
                break;
            case 6:
            case 68:
                processFavoriteResult(status, request, (ResponseData) object);
                break;
            default:
                if ("7071".equalsIgnoreCase(status) && !SessionErrorDialog.dismissStaleDialogs(this)) {
                    new SessionErrorDialog(this).handleSessionError(true, status, new ResendIgnoreListener(this));
                }
                String moduleCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 24);
                String trackStr = "BookReader.handleResult() entered: request = " + request + " status = " + status;
                TrackLogger.getInstance().debug(context, new ErrorInfo("Service", moduleCode, null), null, trackStr);
                break;
        }
    }

    /**
     * Posts a warning to mRepaintHandler when free storage is below 5 MB (5 * 1024 * 1024 =
     * 5,242,880 bytes) on phone storage, or below 20 MB elsewhere.
     */
    public void checkMemory(boolean fromForeground) {
        long checkMem = 0;
        if (StorageUtils.isPhoneStorage()) {
            checkMem = 5 * 1024 * 1024;
        } else {
            checkMem = 20 * 1024 * 1024;
        }

        if (mRepaintHandler != null) {
            if (StorageUtils.getFreeSpace() < checkMem) {
                mRepaintHandler.post(new LowSpaceWarningRunnable(this));
            }
        }
    }

    @Override
    public void onReaderDismiss() {
        contentLayout.scrollToStart();
    }

    /**
     * Status 0 promotes displayingChapter to chapterPresenter, resets the target to -2, saves the
     * bookmark and progress, refreshes the list and the bookmark mark, and fetches bookmarks the
     * first time. Status -1 is logged as a layout error. The spinner is dismissed in every case.
     */
    public void handleParsingStatus(int stats) {
        dismissDialogs();
        mOfflineReady = true;
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        if (stats == 0) {
            loadState = LoadState.EIdle;
            if (displayingChapter != null) {
                chapterPresenter = displayingChapter;
                if (pendingChapter != null) {
                    pendingChapter = null;
                }
                chapterId = chapterPresenter.getChapterId();
                displayingChapter = null;
                displayPageIndex = -2;
                // charOffset -2 marks that no target offset is set.
                charOffset = -2;
                saveSystemBookmark(false);
                saveReadingProgress();
                refreshReaderState();
                if (!bookmarksLoaded) {
                    fetchBookmarksFromServer();
                }
            }
        } else if (stats == -1) {
            String moduleCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 2);
            String trackStr = "BookReader.parsingStatusNotify() entered: stats=" + stats;
            TrackLogger.getInstance().debug(context, new ErrorInfo("Service", moduleCode, null), null, trackStr);
            AppLogger.error("BookReader", "BookReader.ParsingStatusObserver(), ReadPannel layout content error!!");
        }
    }

    /**
     * Keeps the chapter name and shows it in the reading-aloud notification.
     */
    public void addHistory(String chapterName) {
        if (mTextHistory != null) {
            mTextHistory.add(chapterName);
        }
        notifyResult(1, new Object[] {chapterName});
    }

    /**
     * Selection mode is applied to both the page layout and the content view.
     */
    public void setSelectMode(boolean selecting) {
        this.mSelectMode = selecting;
        pageLayout.setSelectMode(selecting);
        contentView.setSelectMode(this.mSelectMode);
    }

    /**
     * Returns the live bookmark list itself.
     */
    public ArrayList getHistoryList() {
        return allBookmarks;
    }

    /**
     * A new font clears the cached offsets and rebuilds the page; the same name does nothing.
     */
    public void setStyleName(String styleName) {
        if (!styleName.equals(fontName)) {
            cacheTable.clear();
            fontName = styleName;
            if (contentView != null) {
                contentView.setFontName(styleName);
            }
            goNextPage();
        }
    }

    /**
     * Shows the reading-aloud panel, creating it the first time. When the panel is up and no
     * speech is active (no player, not playing, or a state other than playing, paused or
     * buffering), the voice settings are loaded and stored, a synthesizer starts reading from the
     * top of the page, and the notification appears.
     */
    protected void showTtsPanel() {
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setItemActionListener(mTtsPanelListener);
            ttsMoreView.setVoiceConfig(mTtsSettings);
        }
        toolsBar.showPanel(ttsMoreView, ReaderButton.TTSBUTTON);
        if (toolsBar.popupWindow != null
                && toolsBar.popupWindow.isShowing()
                && (ttsPlayer == null
                        || !ttsPlaying
                        || ttsPlayer.getState() != PcmPlayer.PLAY_STATE.PLAYING
                        && ttsPlayer.getState() != PcmPlayer.PLAY_STATE.PAUSED
                        && ttsPlayer.getState() != PcmPlayer.PLAY_STATE.BUFFERING)) {
            loadVoiceSettings();
            saveVoiceSettings();
            startSynthesizer(true);
            if (ttsMoreView != null) {
                ttsMoreView.switchVoiceMode(isTtsOnline);
            }
            TtsNotificationManager.getInstance(context).setBookId(bookId);
            TtsNotificationManager.getInstance(instance).show();
        }
        ttsMoreView.refreshView();
    }

    /**
     * After switching to the local engine, "0401" selects the male voice and "0402" the female
     * one. The panel is created first when neither the panel nor speech exists.
     */
    public void selectVoice(String value) {
        if (ttsMoreView == null
                && !ttsPlaying) {
            showTtsPanel();
        }
        switchTtsMode(false);
        if ("0401".equals(value)) {
            switchVoice(ReaderButton.VOICE_MALE);
        } else if ("0402".equals(value)) {
            switchVoice(ReaderButton.VOICE_FEMALE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back clears the focused view before the default handling.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // falls through to the default handling
            default:
                handled = super.dispatchKeyEvent(event);
                break;
            // MENU is consumed on both down and up, but toggles the toolbar only on ACTION_DOWN,
            // outside selection mode, and when the layout is not scrolled.
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && !mSelectMode && !contentLayout.isScrolled()) {
                    if (toolsBar.getVisibility() != View.VISIBLE) {
                        startTrackOnEvent("book_cMT_notFullS", "");
                    }
                    toolsBar.switchShowing();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        if (chapterPresenter != null) {
            if (!mHasShownNetworkError) {
                ret = false;
            } else {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pageLayout.abortFlip();
                        isPaused = true;
                        isLoading = false;
                        addBookmarkView.setAddable(false);
                        pageLayout.setTurnAllowed(false);
                        mTouchX = x;
                        mTouchY = y;
                        if (mPopupDialog != null && mPopupDialog.isDialogShown()) {
                            contentLayout.setComicMode(false);
                            chapterListView.setVisibility(View.GONE);
                            isPaused = false;
                        } else if (toolsBar.isHidden() && !contentLayout.isScrolled()) {
                            contentLayout.setComicMode(false);
                            chapterListView.setVisibility(View.GONE);
                        } else {
                            contentLayout.setComicMode(true);
                            chapterListView.setVisibility(View.VISIBLE);
                            isPaused = false;
                        }
                        if (!pageLayout.isPageReady()) {
                            isPaused = false;
                        }
                        if (addBookmarkView.isScrolling()) {
                            pageLayout.setTurnAllowed(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!addBookmarkView.isAddable() && !addBookmarkView.isScrolling()) {
                            pageLayout.setTurnAllowed(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int dx = x - mTouchX;
                        int dy = y - mTouchY;
                        // a long downward pull adds a bookmark
                        if (!isLoading && isPaused && !mSelectMode && dy > pageHeight / 6 && dy > Math.abs(dx)) {
                            isLoading = true;
                            addBookmarkView.setAddable(true);
                            pageLayout.setTurnAllowed(false);
                        }
                        // a horizontal swipe turns the page
                        if (!toolsBar.isShown() && !isLoading && !addBookmarkView.isScrolling()
                                && Math.abs(dx) > 10 && Math.abs(dx) > Math.abs(dy)) {
                            isLoading = true;
                            pageLayout.setTurnAllowed(true);
                            addBookmarkView.setAddable(false);
                        }
                        break;
                    }
                    default:
                        break;
                }

                gestureDetector.onTouchEvent(ev);

                if (mSelectMode && !contentView.isTouchOnShareBar(ev)) {
                    int rawX = (int) ev.getRawX();
                    int rawY = (int) ev.getRawY();
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A down that hits no picker leaves selection mode and returns before
                            // super.dispatchTouchEvent and before message 3 is removed.
                            mLastPageIndex = contentView.checkPickerHit(rawX, rawY);
                            if (mLastPageIndex == -1) {
                                setSelectMode(false);
                                return ret;
                            }
                            contentView.movePicker(mLastPageIndex);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mPickerMoveArmed) {
                                if (!(rawY - mDownY > 10.0F) && !(rawX - mDownX > 10.0F)) {
                                    if (!(mDownY - rawY > 10.0F) && !(mDownX - rawX > 10.0F)) {
                                        mLastPageIndex = -1;
                                    } else {
                                        mLastPageIndex = 0;
                                    }
                                } else {
                                    mLastPageIndex = 1;
                                }
                                if (mLastPageIndex != -1) {
                                    contentView.movePicker(mLastPageIndex);
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    mPickerMoveArmed = false;
                                }
                            }
                            break;
                        default:
                            mLastPageIndex = -1;
                            break;
                    }
                }
                if (uiHandler != null) {
                    uiHandler.removeMessages(3);
                }
                ret = super.dispatchTouchEvent(ev);
            }
        }
        return ret;
    }
	ChapterInfo backupChapterPresenter;
	Bitmap pageBitmap;
	boolean brightnessAdjusted;
	private SelectionState bookMarkSource;
	private BroadcastReceiver packageReceiver;
	private ChapterProvider ttsCallback;
	
    public void adjustFontSize() {
        if (fontSize >= 35) {
            fontSize = 35;
            readerDisplaySettingView.setButtonEnabled(ReaderButton.FONTINCREASE, false);
        } else {
            readerDisplaySettingView.setButtonEnabled(ReaderButton.FONTINCREASE, true);
        }
        if (fontSize <= 12) {
            fontSize = 12;
            readerDisplaySettingView.setButtonEnabled(ReaderButton.FONTDECREASE, false);
        } else {
            readerDisplaySettingView.setButtonEnabled(ReaderButton.FONTDECREASE, true);
        }
    }

    public void adjustBrightness() {
        if (brightness >= 255) {
            brightness = 255;
            readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
        } else {
            readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTUP, true);
        }
        if (brightness <= 30) {
            brightness = 30;
            readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
        } else {
            readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        finishing = true;
    }

    /**
     * @brief 当前是否为在线模式
     */
    public boolean isOnlineMode() {
        return bookSource == BookSource.ONLINE;
    }

    public void showDialogIfNeeded() {
        if (!loadingDialog.isShowing() && isFlipLayoutHidden()) {
            loadingDialog.show();
        }
    }

    public void exitReader() {
        if (downloadTask != null) {
            downloadTask.cancel();   // 取消下载
        }
        this.finish();
    }

    /**
     * @brief 刷新章节列表
     */
    public void refreshChapterList() {
        if (!finishing) {
            if (chapterListView != null) {
                chapterListView.refresh();
            }
        }
    }

    /**
     * @brief 开始TTS朗读
     */
    public synchronized void startTtsPlayback() {
        if (currentPage != null && mTtsHelper != null && ttsPlayer != null && contentView != null) {
            mSkipNextRender = false;
            mIsTtsPaused = false;
            contentView.resetTtsHighlight();

            if (mTtsEnded){
                ttsPlayer.cancel();
            }
            mTtsHelper.reset();
            mTtsHelper.setStartPage(currentPage);
            ttsPlaying = true;
            playText(buildPageText(false, false));
            appendNextTtsBlock();
        }
    }

    /**
     * Pause the TTS player.
     */
    public synchronized void pauseTtsPlayback() {
        if (ttsPlaying
                || ttsPlayer.getState() == PcmPlayer.PLAY_STATE.PLAYING
                || ttsPlayer.getState() == PcmPlayer.PLAY_STATE.INIT) {

            ttsPlayer.pause();
            playText(buildPageText(true, false));
            appendNextTtsBlock();
        }
    }

    /**
     * Append the content of next page to TTS player.
     */
    public synchronized void appendNextTtsBlock() {
        if (mContentParser != null && ttsPlayer != null && mTtsHelper != null) {
          //添加在线合成参数
          String synParam;
          if(!isTtsOnline){
             //离线
           synParam = "svc_mode=2";
        }else {
        	 //在线
          synParam = "svc_mode=0";
          }
          
          
           String appendContent = mTtsHelper.getNextBlockText(currentPage);
     		AppLogger.trace("TTSPlayer", "appendNextBlockContent() appendContent = " + appendContent);
     		ttsPlayer.appendBufferText(appendContent, synParam + ErrorMessages.buildParams(bookName,
     				getResources().getString(com.beldetix.client.R.string.tts_novel_type))); 
            
        }
    }

    public boolean isChapterListOpen() {
        boolean flag = true;
        if (chapterListView != null) {
            flag = ChapterListViewBook.touchActive;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1: // 预定取消
                if (requestCode == 10) {
                    loadingSubscribe = false;

                    AppLogger.debug("BookReader",
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");

                    if (chapterPresenter == null) {
                        if (backupChapterPresenter != null) {
                            chapterPresenter = backupChapterPresenter;
                            backupChapterPresenter = null;
                            displayChapterId = null;
                        } else {
                            finish();
                        }
                        break;
                    }

                    pendingChapterIds.clear();
                    historyList.clear();
                    dismissDialogs();
                    displayChapterId = null;

                    if (chapterListView != null) {
                        chapterListView.selectChapter(chapterPresenter.getChapterId(),
                                chapterPresenter.chapterPosition);
                    }
                }

                break;

            case 2: // 预定成功
                if (requestCode == 10) {
                    loadingSubscribe = false;
                    hasRecord = true;

                    if (data != null) {
                        mSubscribePrice = data.getStringExtra("PRODUCT_PRICE");
                    }

                    AppLogger.debug("BookReader",
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                                    + mSubscribePrice);
                }

                break;

            case 3: // 预定失败
                if (requestCode == 10) {
                    loadingSubscribe = false;

                    AppLogger.debug("BookReader",
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve error");

                    finish();
                }

                break;

            case 5:
                if (requestCode == 0) {
                    exitReader();
                }

                break;

            case 6:
                if (requestCode == 10) {
                    if (chapterListView != null) {
                        chapterListView.refreshAfterOrder();
                    }
                }

                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		finishOtherReaders();

		super.onCreate(savedInstanceState);
		
		TtsNotificationManager.getInstance(this).destroy();

		context = this;

		TrackManager.getInstance().onEvent(context, "start_bookreader",
				"sbr_start_bookreader");

		onKVEventStart("time_bookReader", "tbr_bookReader");
		startTrackOnEvent("rate_loadBookReade","");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mPageFlipper = new PageBitmaps(displayMetrics.widthPixels, displayMetrics.heightPixels, null);
		ContentDisplayView.globalSelectable = true;
		readerView = new ReaderView(this);
		readerView.setOnClickListener(new BookReaderNoopClickListener(this));
		addBookmarkView = new PullAddBookMarkView(this);
		addBookmarkView.setListener(bookMarkSource);

		contentLayout = new ScrollLayout(this, displayMetrics.widthPixels);
		contentLayout.init();

		chapterListView = new ChapterListViewBook(this);

		readerView.setLayoutParams(new ViewGroup.LayoutParams(
				displayMetrics.widthPixels, displayMetrics.heightPixels));
		addBookmarkView.addView(readerView);

		// contentLayout 容纳目录与阅读视图
		contentLayout.addView(chapterListView);
		contentLayout.addView(addBookmarkView);
	
		contentLayout.setScreenStateListener(new ReaderScreenStateListener(this));

		allBookmarks = new ArrayList();
		chapterList = new ArrayList();

		setContentView(contentLayout);

		if (instance != null && instance != this) {
			instance.finish();
			instance = null;
		}
		instance = this;

		bookLoaded = false;
		fontChanged = false;

		parseIntentData();
		initViews();

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
		
		registerAudioFocusReceiver();//申请音频焦点

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
        myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, myIntentFilter);

		// 注册电话状态监听
		PhoneCallListener.startListening(instance);
		
		HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
		
		// 检查TTS授权
		checkSpeechLicence();
		
		 mTtsHelper = new TtsContentManager(this);
		 mTtsHelper.setChapterProvider(this.ttsCallback); // 设置TTS阅读器回调接口

		// 在线鉴权成功的广播
		IntentFilter authFilter = new IntentFilter();
		authFilter.addAction("AUTHENTICATE_SUCCESScom.beldetix.client");
		authFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
		registerReceiver(this.authReceiver, authFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (bookSource != BookSource.ONLINE) {
			if (fromDetail) {
				this.onKVEventEnd("time_dtBookOflineRea", "tdbofr_dtBookOflineRea");
			}

			if (bsTimerStarted) {
				this.onKVEventEnd("time_bsBookOflineRea", "tbofr_bsBookOflineRea");
			}
		} else {
			if (fromDetail) {
				this.onKVEventEnd("time_dtBookOnlineRea", "tdbor_dtBookOnlineRea");
			}

			if (bsTimerStarted) {
				this.onKVEventEnd("time_bsBookOnlineRea", "tbor_bsBookOnlineRea");
			}
		}

		BrightnessSettings.apply((Context) this, ReaderPreferences.getSystemScreenBrightnessMode());

		// 释放音频焦点
		AudioFocusManager.getInstance(instance).release();
		PhoneCallListener.stopListening(this);
		
		releaseResources();

		unregisterReceiver(this.packageReceiver);
		unregisterReceiver(this.connectivityReceiver);
		unregisterReceiver(this.authReceiver);
		System.gc();

		if (instance == this)
			instance = null;

		String errorcode = ModuleCodes.moduleCode12
				+ (ModuleCodes.errorBase1 + 25);
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service",
				errorcode, null), null, "BookReader.onDestroy() entered");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				if (toolsBar.isPopupShowing()) {
					toolsBar.hidePopup();
				}

				if (alertDialog != null && alertDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing()) {
					dismissDialogs();
					displayChapterId = null;
					if (chapterPresenter == null) {
						loadState = LoadState.EStop;
						finish();
					}	
					return true;
				}

				if (mSelectMode) {
					setSelectMode(false);
					return true;
				}

				backKeyPressed = true;
				break;

			default:
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (backKeyPressed) {
					backKeyPressed = false;
					if (toolsBar.isHidden() || contentLayout == null || contentLayout.isScrolled()) {
						if (contentLayout != null && contentLayout.isScrolled()) {
							contentLayout.scrollToStart();
						} else {
							checkExitDialog();
						}
					} else {
						toolsBar.switchShowing();
					}
					return true;
				}
				break;
			default:
				result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		boolean fromNotification = intent.getBooleanExtra("FromNotice", false);
		if (fromNotification) {
			return;
		}
		
		stopPlayback();

		setIntent(intent);
		if (this.parseIntentData()) {
			judgeOnline();
			if (contentLayout != null) {
				contentLayout.resetScroll();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		dismissDialogs();

		saveSystemBookmark(true);
		saveReadingProgress();
		restoreBookmarks();
		if (pageLayout != null) {
			pageLayout.pause();
		}
		
		boolean onShelf = ShelfBookmarkDb.getInstance(context).isOnShelf(
				contentId);
		if (onShelf || (bookshelfIds != null && contentId != null && bookshelfIds.contains(contentId))) {
			if (autoAddBookmark)
				subscribeCatalog(false);
		}
	}

	@Override
	public void onPhoneIdle() {
		if (mTtsEnded == false) {
			if (ttsPlaying == true) {
				pauseReading();
			}
		}
	}

	@Override
	public void onPhoneRing() {
		if (ttsPlaying == true) {
			pausePlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLogger.debug("BookReader", "BookReader.onResume() entered!");
		
		finishOtherReaders();
		contentView.loadFonts("/sdcard/Reader_beldetix/Fonts/");

        String defaultFont = ReaderPreferences.getDefaultFont();
        if (readerDisplaySettingView != null) {
            readerDisplaySettingView.setFonts(contentView.fontList);
        }

        if (fontChanged && !defaultFont.equalsIgnoreCase(fontName)) {
			setStyleName(defaultFont);
		}
        this.fontName = defaultFont;

		brightness = ReaderPreferences.getSettingNight();
		contentView.applySettings();
		
		toolsBar.reset();
		toolsBar.notifyVisibility(!ReaderPreferences.isOffline());
		// On auto brightness the screen brightness is restored and both brightness buttons stay
		// disabled. Otherwise the font size and brightness are clamped.
		brightnessAdjusted = isAutoBrightness();
		if (brightnessAdjusted) {
			restoreScreenBrightness();
			if (readerDisplaySettingView != null) {
				readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
				readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
			}
		} else if (readerDisplaySettingView != null) {
				adjustFontSize();
				adjustBrightness();
		}

		if (readerDisplaySettingView != null && !hasContent(fontName)) {
			readerDisplaySettingView.resetFontSelection();
		}

		if (contentLayout != null) {
			contentLayout.refresh();
		}
		
		boolean changeToNightMode = ReaderPreferences.isNightTheme();
		if (changeToNightMode != nightMode) {
			nightMode = changeToNightMode;
			setNightMode(nightMode);
			resetPageFlip();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

    public boolean isReaderPageShown() {
        return contentLayout != null && !this.contentLayout.isScrolled();
    }

    public boolean isBookmarkFetching() {
        return recentReadManager != null && isFetchingBookmarks;
    }

    @Override
    public void updateUIResource() {
        if (toolsBar != null) {
            toolsBar.refresh();
        }
        if (addBookmarkView != null) {
            addBookmarkView.applyTheme();
        }
        if (readerDisplaySettingView != null) {
            readerDisplaySettingView.applyTheme();
        }
        if (moreView != null) {
            moreView.applyTheme();
        }
        if (ttsMoreView != null) {
          ttsMoreView.applyTheme();
        }
        if(mProgressBar != null){
        	mProgressBar.applyTheme();
        }
        if (contentView != null) {
        	contentView.applyTheme();
        }
    }

	/** Word-by-word highlighting while reading aloud; off by default. */
	public static boolean ttsHighlightWord = false;

	/** Set while an animation flip waits to be replayed once the layout is steady. */
	boolean flipPending;

	/** Set when reading aloud switches chapters through TtsDataSource. */
	boolean mTtsSwitching;

	/** Asks the next TTS progress report to redraw the highlight. */
	boolean ttsNeedsRefresh;

	/** Reading position saved when the progress bar is opened; reset goes back to it. */
	int savedProgress;

	ShareDialog shareDialog;

	final int currentOffset() {
		return currentPage != null ? currentPage.getStartOffset() : charOffset;
	}

	final int getCurrentOffset() {
		return currentOffset();
	}

	final boolean hasChapterProgress() {
		return chapterPresenter != null && isOnlineMode();
	}

	final boolean isFlipLayoutHidden() {
		return flipAnimationLayout == null || flipAnimationLayout.getVisibility() != View.VISIBLE;
	}

	/** Reading aloud may start only while this reader holds the audio focus. */
	final boolean requestAudioFocus() {
		return AudioFocusManager.getInstance(instance).requestAudioFocus();
	}

	/** The local (offline) voices need the speech licence; see checkSpeechLicence. */
	final boolean isOnlineVoiceAvailable() {
		return checkSpeechLicence();
	}

	/**
	 * Returns true when the synthesis licence is held. Without it, logs in once to obtain it and
	 * logs out again, and returns false.
	 */
	final boolean checkSpeechLicence() {
		boolean result = true;
		if (SpeechUser.getUser().checkLicence(this, "YOUR_APP_ID", SpeechUser.ResourceType.SYNTH) != 0) {
			SpeechUser.getUser().login(this, null, null,
					"appid=YOUR_APP_ID,surl=http://tts.example/index.htm,bsts=0", speechListener);
			SpeechUser.getUser().logout();
			result = false;
		}
		return result;
	}

	/** The screen follows the system's automatic brightness. */
	private boolean isAutoBrightness() {
		return ReaderPreferences.getSystemScreenBrightnessMode()
				== android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	private void restoreScreenBrightness() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(params);
	}

	/** Applies the reader's stored brightness (0..255) to the window. */
	private void applyBrightness() {
		brightness = ReaderPreferences.getSettingNight();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(params);
	}

	private void finishOtherReaders() {
		if (LocalBookReader.getInstance() != null) {
			LocalBookReader.getInstance().finish();
		}
		if (MnPaperReader.getInstance() != null) {
			MnPaperReader.getInstance().finish();
		}
		if (ComicReader.getInstance() != null) {
			ComicReader.getInstance().finish();
		}
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().finish();
		}
		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}
	}

	/** Listens for the audio focus broadcasts, which pause and resume reading aloud. */
	private void registerAudioFocusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
		filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.getfocus");
		registerReceiver(screenReceiver, filter);
	}

	private void releaseResources() {
		unregisterReceiver(screenReceiver);
		stopSynthesizer();
		stopTtsService();
		if (mPageFlipper != null) {
			mPageFlipper.releaseAll();
		}
	}

	final void handleBroadcast(Context context, Intent intent) {
		handleAudioFocusIntent(context, intent);
	}

	/** Runs when the bookmarks have loaded: the opening animation layer goes away. */
	final void handleAnimation() {
		hideFlipLayout();
	}

	final void onFileError() {
		loadState = LoadState.EStop;
		finish();
	}

	public final boolean isContentVisible() {
		return isReaderPageShown();
	}

	public final boolean hasRecentlyRead() {
		return isBookmarkFetching();
	}

	private void loadChapterList() {
		refreshChapterList();
	}

	private int getCurrentPosition() {
		return currentPageIndex();
	}

	private void setLineSpacing(float spacing) {
		changeLineSpacing(spacing);
	}

	private void seekToOffset(int offset, boolean relocate, boolean isChapterEnd) {
		seekToPageInChapter(offset, relocate, isChapterEnd);
	}

	private void dispatchAction(int requestType, Object... parameters) {
		if (requestType == 13 && parameters.length > 2) {
			chapterQueue.add(parameters[2]);
		}
		startPresenterRequest(requestType, parameters);
	}

	private void showDialogById(int requestType, Object... parameters) {
		startPresenterRequest(requestType, parameters);
	}

	/**
	 * Requests a chapter's content from pageIndex on; the response consumes the head of
	 * chapterQueue.
	 */
	final void fetchChapterDataOnline(String requestChapterId, int pageIndex, int offset,
			boolean isCurrent) {
		if (requestChapterId == null) {
			return;
		}
		chapterQueue.add(requestChapterId);
		if (!containsItem(requestChapterId)) {
			pendingChapterIds.add(requestChapterId);
		}
		if (isCurrent) {
			loadState = LoadState.EWaitingData;
		}
		startPresenterRequest(14, chapterFetchRemaining, catalogId, contentId, requestChapterId,
				pageIndex, offset, pageId, blockId);
	}

	/** The chapter is known: only the pages from pageIndex on are fetched. */
	private void fetchRemainingPages(String requestChapterId, int pageIndex) {
		if (!mLoadedChapterIds.contains(requestChapterId)) {
			mLoadedChapterIds.add(requestChapterId);
		}
		fetchChapterDataOnline(requestChapterId, pageIndex, -1, false);
	}

	/** Opens a fascicle with no chapter named: its first chapter is requested. */
	void fetchFascicleDataOnline() {
		loadState = LoadState.EWaitingData;
		showDialogIfNeeded();
		startPresenterRequest(14, chapterFetchRemaining, catalogId, contentId, null, 0, 0,
				pageId, blockId);
	}

	/** Same as previousPage: at a chapter's first page, the previous chapter's last page. */
	private boolean prevPage() {
		return previousPage();
	}

	final void loadNextChapter() {
		moveToNextChapter();
	}

	final void loadPreviousChapter() {
		moveToPrevChapter();
	}

	/** The first page of the next chapter, when that chapter is already held. */
	PageEntry getNextChapterPage() {
		if (mNextData != null && mNextData.isPageLoaded(0) && mContentParser != null) {
			return mContentParser.createPageFromProvider(mNextData, 0);
		}
		return null;
	}

	final void processMebData(ArticleData data, int keyFlag) {
		updateOfflineChapterInfo(data, keyFlag);
	}

	private DownloadData getLocalContentInfo() {
		return mBookInfo;
	}

	/** Without a latched download attribute, the local file decides the route. */
	private void resolveDownload(DownloadData record) {
		if (lastSource == null) {
			int type = getDownloadType(record);
			if (type > 0) {
				lastSource = String.valueOf(type);
			}
		}
	}

	private void downloadContent(HashMap map, int downloadType) {
		ArrayList list = new ArrayList();
		list.add(DownloadContentController.buildDownloadData(map, downloadType));
		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", list);
		bundle.putString("imageUrl", bigLogo);
		bundle.putInt("DownloadType", downloadType);
		DownloadContentController.getInstance(this).startDownload(bundle);
	}

	/** True while the book is read from a downloaded file. */
	private boolean isReadingDownloaded() {
		return isDownloaded;
	}

	private void updateLayoutParams() {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Local bookmark maps (contentId, chapterID, location, and the chapterName and page text that
	 * the bookmark tab shows) plus the server request; the id comes with the server's answer.
	 */
	private void saveBookmark(String bookContentId, String bookChapterId, String location) {
		if (allBookmarks == null) {
			allBookmarks = new ArrayList();
		}
		HashMap bookmark = new HashMap();
		bookmark.put("contentId", bookContentId);
		bookmark.put("chapterID", bookChapterId);
		bookmark.put("location", location);
		bookmark.put("bookmarkID", "");
		bookmark.put("chapterName", chapterPresenter.getChapterName());
		String text = currentPage == null ? null : currentPage.getPageText();
		bookmark.put("content", text == null ? "" : text.trim());
		allBookmarks.add(bookmark);
		startPresenterRequest(4, bookContentId, bookChapterId, Integer.parseInt(location));
	}

	/** Removes the bookmarks in [start, end) of the chapter; those on the server are deleted. */
	private void removeBookmarksInRange(String bookContentId, String bookChapterId, int start, int end) {
		if (allBookmarks == null) {
			return;
		}
		for (Iterator it = allBookmarks.iterator(); it.hasNext();) {
			Map bookmark = (Map) it.next();
			int offset = Integer.parseInt((String) bookmark.get("location"));
			if (bookContentId.equals(bookmark.get("contentId"))
					&& bookChapterId.equals(bookmark.get("chapterID"))
					&& offset >= start && offset < end) {
				String id = (String) bookmark.get("bookmarkID");
				if (id != null && id.length() > 0) {
					deleteBookmarkOnServer(id);
				}
				it.remove();
			}
		}
	}

	/** Drops repeated bookmarks (same content, chapter and location) after a merge. */
	private void trimBookmarks() {
		if (allBookmarks == null) {
			return;
		}
		HashSet seen = new HashSet();
		for (Iterator it = allBookmarks.iterator(); it.hasNext();) {
			Map bookmark = (Map) it.next();
			String key = bookmark.get("contentId") + "/" + bookmark.get("chapterID") + "/"
					+ bookmark.get("location");
			if (!seen.add(key)) {
				it.remove();
			}
		}
	}

	final void fetchBookmarksFromServer() {
		isFetchingBookmarks = true;
		if (recentReadManager == null) {
			// parses the replies for this book; its own request's reply is not wanted here
			recentReadManager = new RecentlyReadAdapter(this, contentId, new Handler());
		}
		UserBookmarkPresenter presenter = new UserBookmarkPresenter(this, bookmarkHandler);
		Bundle args = new Bundle();
		args.putString("contentID", contentId);
		args.putInt("start", 1);
		args.putInt("count", 100);
		args.putInt("markType", 1);
		presenter.sendWithArgs(args);
	}

	/** Online with a logged-in user, bookmarks come from the server; else the held ones show. */
	final void loadBookmarks(boolean fromServer) {
		if (fromServer && !bookmarksLoaded && LoginModel.isSessionValid()
				&& NetworkManager.getInstance(context).isConnected()) {
			fetchBookmarksFromServer();
		} else {
			updateBookmarkState();
		}
	}

	final void refreshBookmarkState(boolean fromServer) {
		loadBookmarks(fromServer);
	}

	final void refreshNoteList() {
		refreshChapterList();
	}

	private void refreshReaderState() {
		sendBookInfoToChapterList();
		updateBookmarkState();
	}

	private void resetChapterData() {
		contentPresenter = null;
		nextPageRsp = null;
		mNextData = null;
		chapterQueue.clear();
		if (mContentParser != null) {
			mContentParser.clearPages();
		}
	}

	private void resetReadingState() {
		currentPage = null;
		displayPageIndex = 0;
		charOffset = 0;
		chapterIndex = 1;
		bookmarksLoaded = false;
		if (allBookmarks != null) {
			allBookmarks.clear();
		}
	}

	/** Reading aloud resumes on the new page when it was playing. */
	private void resumeListeningBook() {
		if (ttsPlaying && !mIsTtsPaused && ttsPlayer != null
				&& ttsPlayer.getState() == PcmPlayer.PLAY_STATE.PAUSED) {
			ttsPlayer.resume();
		}
	}

	/** The requested chapter can't be shown: offer the book's first chapter, or leave. */
	final void showFirstChapterDialog() {
		exitDialog = new ReaderDialog(this, 0, 2);
		exitDialog.setMessage(R.string.empty_chapter)
				.setPositiveButton(R.string.chapter_first_page, new DialogDismissClickListener2(this))
				.setNegativeButton(R.string.menu_exit, new ExitClickListener(this));
		exitDialog.show();
	}

	final void reopenFirstChapter() {
		displayChapterId = null;
		displayPageIndex = 0;
		charOffset = 0;
		chapterPresenter = null;
		startDataFetching();
	}

	final void showNightModeDialog() {
		if (nightMode) {
			Toast.makeText(this, R.string.menu_change_to_night, Toast.LENGTH_SHORT).show();
		}
	}

	/** A finished image download redraws the page that shows it. */
	private void processGetResourcesResult(String status, int request, ResponseData response) {
		imageDownloading = false;
		if ("0".equals(status) && contentView != null && currentPage != null) {
			refreshPageDisplay();
		}
	}

	private void handleStatus(int request, String status) {
		dismissDialogs();
		if (!"0".equals(status)) {
			showToast(ErrorMessages.getMessage(status));
		}
	}

	/** Records a chapter read aloud in the TTS notification. */
	private void notifyResult(int type, Object... values) {
		if (type == 1 && values.length > 0) {
			TtsNotificationManager.getInstance(context).setMessage((String) values[0]);
		}
	}

	/** Offset last read in the downloaded book, 0 when unknown. */
	private int getLastReadPosition() {
		return mBookInfo != null ? mBookInfo.readPosition : 0;
	}}
