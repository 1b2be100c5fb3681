/*
 * Runs a comic reader screen. onCreate builds a ScrollLayout with a chapter list beside a
 * FrameLayout that holds the ComicView, tool bars and control panel, then reads the chapter named
 * by the launching Intent. queryFormDB decides whether a finished local download can be shown
 * directly; if not, the chapter is requested from the server. Server replies come back through
 * handlers and are routed by request code and status in handleResult and handlePartContentResult,
 * which load pages, open the purchase screen, update bookmarks and favourites, or close the
 * reader. Chapter state such as contentId, chapterId, chapterInfo, contentPath and the static
 * isOnline flag is rewritten on every chapter change and new Intent, and reading progress is saved
 * when the screen pauses.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.app.LoadingDialog;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AddFavoritePresenter;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteFavoritePresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PartContentPresenter;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.BookmarkEntry;
import com.obletec.bplusc.presenter.parser.BookmarkParser;
import com.obletec.bplusc.presenter.parser.ContentParser;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.reader.BookmarkLoader;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ControlPanel;
import com.obletec.bplusc.reader.DisplayListener;
import com.obletec.bplusc.reader.DisplayView;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.TtsVoiceConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that implements the reader, main-screen and page-navigation callbacks itself, so the
 * widgets it creates call back into these methods directly.
 */
public class ComicReader extends CMActivity implements ReaderActionCallback,
		MainScreenCallback, PageNavigationListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older reader cannot clear a newer one. getInstance exposes it to other
	 * screens.
	 */
	protected static ComicReader currentInstance = null;
	ScrollableIndicatorBar indicatorBar = null;
	/**
	 * Read from the BSVIEW_FLAG extra; when set, exitReader leaves through finishReader, which
	 * clears the flag before finishing.
	 */
	private boolean bsViewFlag = false;
	/**
	 * Goes to true together with showControls and to false together with hideControls, so true
	 * means the title and bottom bars are visible.
	 */
	boolean isFullScreen = false;

	protected FrameLayout rootLayout = null;
	protected LoadingDialog loadingDialog = null;
	public ComicView comicView = null;

	String contentId = null;
	protected String chapterId = null;
	protected String bookName = null;
	protected String chapterName = null;
	protected String chargeMode = null;
	protected String productId = null;
	protected String bigLogo = null;
	protected String smallLogo = null;

	protected Context context;

	/**
	 * True once updateUI has handed a content path to the view; it is cleared before each chapter
	 * change or new Intent so progress is not saved for a chapter that has not loaded yet.
	 */
	protected boolean hasInitialized = false;

	/**
	 * A value of -1 means no press has been recorded; dispatchTouchEvent ignores a release while
	 * either coordinate is negative and resets both after each release.
	 */
	protected float downX = -1;
	protected float downY = -1;

	protected ChapterInfo2 chapterInfo = null;
	/**
	 * Set by onSubscribeClick; when the next chapter-info reply arrives,
	 * processGetChapterInfoResult shows the chapter-end dialog instead of loading the chapter
	 * content.
	 */
	protected boolean needRefreshChapter = false;
	protected Dialog progressDialog = null;

	private AudioManager audioManager;

	protected ControlPanel controlPanel = null;

	/**
	 * Location of the chapter's content, either a local download path from queryFormDB or the path
	 * in the parsed chapter reply. A null value stops updateUI from loading anything.
	 */
	private String contentPath = null;
	/**
	 * Sent as the "parameters" value of the part-content request and used as the page position
	 * when no ComicView exists; every chapter change resets it to 0.
	 */
	private int chapterNum = 0;
	private int pageParam = 0;
	int resetPage = 0;
	private boolean downloadFlag = false;
	private boolean fromBookmarkList;

	/**
	 * Cleared when a chapter reply cannot be parsed; onPause and onSubscribeClick save reading
	 * state only while it is true.
	 */
	private boolean progressEnabled = true;
	/**
	 * While true, handleResult and onSubscribeContentResult return at once, so replies are
	 * dropped.
	 */
	boolean ignoreResults = false;
	boolean autoPlaying = false;

	/**
	 * Marks that a subscription reply has already been handled once; status 2053 opens the
	 * purchase screen only while it is set, and the buy paths in onChargeInfoResult run only when
	 * it is set.
	 */
	private boolean pendingSubscribe = false;
	protected String catalogVersion = null;
	private int readerState = 0;
	private boolean networkErrorShown = false;
	private boolean backKeyDown = false;
	/**
	 * While true the options menu is refused, the middle-of-page tap does not toggle the bars and
	 * onPause skips saving. Chapter changes and new Intents set it; onPausePageState clears it.
	 */
	public boolean controlsHidden = true;
	/**
	 * Holds at most one empty-string marker, written by recordRequestOrder. A chapter-info reply
	 * (request 2) is handled only while a marker is present, and handling it polls the marker off.
	 */
	private LinkedList requestOrderList = new LinkedList();
	ShareDialog shareDialog = null;
	/**
	 * Static, so all instances share it. queryFormDB sets it false when the chapter is available
	 * as a finished download and true otherwise; most network checks in this class apply only
	 * while it is true.
	 */
	public static boolean isOnline = true;
	/**
	 * Sent as "versionCartoon" with part-content, catalog and buy requests.
	 */
	public static String cartoonVersion = "2";

	/**
	 * applyReadMode maps the big-picture button to modeTwo and the more-picture button to modeOne;
	 * the other two constants are not read in this class.
	 */
	public final int modeOne = 1;
	public final int modeTwo = 2;
	public final int modeThree = 3;
	public final int modeFour = 4;
	private String tempFileName = "";
	public boolean ismiguShow = false;
	private boolean recordPending = false;

	private boolean needRefresh = false;
	String fileExtension = null;
	private String progressText;
	String resourceType = null;
	/**
	 * queryFormDB maps a download's resource type "6" to resourceTypeTwo and anything else to
	 * resourceTypeOne; the save methods then map "1" to 2 and "2" to 6 when writing records.
	 */
	private static String resourceTypeOne = "1";
	static String resourceTypeTwo = "2";
	private String nextChargeMode;
	private String prevChargeMode;
	private String nextPrice;
	private String prevPrice;
	String promotionType;
	String catalogId;
	private int counter;
	private String simSi;
	private String sToken;
	ContentProductInfo productInfo;
	private String comicSubscribePrice;
	public ToolsBar toolsBar = null;
	private int screenWidth = 0;
	protected String bookmarkId = null;
	public boolean needUpdateRecord = true;
	private boolean bookmarksLoaded;
	List favoriteIds = null;
	/**
	 * Bookmarks of this content, parsed from the bookmark-list reply (request 68) or the
	 * add-bookmark reply. Entries are matched against the current chapter id, ignoring case, and
	 * page position.
	 */
	private ArrayList bookmarkEntries;
	/** Content ids the user has collected, as loaded by ComicBookmarkListCallback. */
	List bookmarkList;
	/** True while the reader is in the foreground (between onResume and onPause). */
	public boolean isShowing = false;
	boolean pageResetPending = false;
	boolean scrolling = false;
	/** Where the play-mode popup is placed; set from the play button once the bars are laid out. */
	int playButtonX;
	int playButtonY;
	/** The pending chapter order (request 11) and its pay type, resent after a login. */
	OrderHelper orderHelper;
	String orderParam;
	String payType;
	private boolean nightTheme = false;
	/**
	 * Boxed flags from the Intent that choose which tracking timers queryFormDB starts and
	 * onDestroy ends.
	 */
	private Boolean fromDetailTrack = false;
	private Boolean fromBookshelfTrack = false;
	boolean destroyed = false;

	/**
	 * Set by onNewIntent so readIntentData reads the new Intent rather than getIntent();
	 * readIntentData clears it when done.
	 */
	private Intent pendingIntent;
	// 500 ms debounce between key releases
	public long lastKeyTime;

	/**
	 * Receives replies from the part-content and single-chapter buy presenters; the other
	 * presenters report through uiHandler.
	 */
	private Handler resultHandler = new ResultHandler(this);
	private DisplayMetrics displayMetrics;
	/**
	 * Receives numbered messages sent from this class: 1 from refreshPageDelayed, 2 and 3 from
	 * setLoadingState, and 4 after a chapter file is loaded.
	 */
	public PageHandler pageHandler;
	/**
	 * readIntentData defaults these to "-99" and "-1" when the extras are missing or empty; they
	 * are forwarded with requests and to the chapter list.
	 */
	private String pageId;
	private String blockId;
	/**
	 * Dialog ids for showDialog and removeDialog; onCreateDialog builds the matching ReaderDialog
	 * for each.
	 */
	private static final int DIALOG_CHAPTER_END = 1;
	private static final int COMIC_DIALOG_READ_AGAIN = 2;
	public ReaderDialog chapterEndDialog;
	private DownloadContentPresenter downloadPresenter;
	public ReaderDialog readAgainDialog;

	/**
	 * All presenters except contentRequester are created in initViews. contentRequester is created
	 * on first use, systemBookmarkRequester is recreated by each requestPartContent call, and
	 * onDestroy drops the references.
	 */
	private PartContentPresenter contentRequester;
	private SubscribeContent4Presenter buyRequester;
	private SubscribeContentPresenter monthRequester;
	private SubscribeCatalogPresenter orderRequester;
	private AddFavoritePresenter favoriteRequester;
	private DeleteFavoritePresenter deleteFavoriteRequester;
	private AddSystemBookmarkPresenter systemBookmarkRequester;
	private AddUserBookmarkPresenter userBookmarkRequester;
	private ChapterInfoPresenter catalogRequester;

	private CenterMenuPanel menuDialogHolder;
	private ToolbarMenu secondDialogHolder;
	DisplayView displayView;

	protected View.OnClickListener menuClickListener = new MenuClickListener(
			this);

	protected View.OnClickListener fontClickListener = new FontClickListener(
			this);
	protected View.OnClickListener brightnessClickListener = new BrightnessClickListener(
			this);

	protected View.OnClickListener modeClickListener = new ModeClickListener(
			this);
	protected View.OnClickListener moreClickListener = new MoreClickListener(
			this);
	protected View.OnClickListener shareClickListener = new ShareClickListener(
			this);
	protected View.OnClickListener commentClickListener = new CommentClickListener(
			this);
	protected View.OnClickListener collectClickListener = new CollectClickListener(
			this);

	LoginCallback2 favoriteLoginCallback = new FavoriteLoginCallback(this);
	protected View.OnClickListener indicatorClickListener = new ResetButtonListener(
			this);
	protected View.OnClickListener pageClickListener = new NetworkCheckClickListener(
			this);
	private int partContentCount = 0;

	/**
	 * Handler passed to most presenters and to the recently-read adapter; onDestroy sets it to
	 * null.
	 */
	Handler uiHandler = new ReaderMessageHandler(this);
	LoginCallback2 bookmarkLoginCallback = new NetworkCheckAgent(this);
	private LoginCallback2 shareLoginCallback = new ShowPayDialogAgent(this);
	private LoginCallback2 commentLoginCallback = new CommentIssueAgent(this);
	LoginCallback2 shareRetryLoginCallback = new ShowPayDialogRetryAgent(this);

	LoginCallback2 scoreLoginCallback = new ShowFragmentDialogAgent(this);

	LoginCallback2 monthlyTicketLoginCallback = new PayPresenterAgent(this);

	public BarClickListener toolsListener = new ReaderToolbarListener(this);
	DisplayListener chargeCallback = new ReaderEventListener(this);
	private View.OnClickListener collectionClickListener = new CollectionClickListener(
			this);

	boolean firstLaunch = true;
	/**
	 * Registered with screenReceiver in onCreate and unregistered in onDestroy.
	 */
	IntentFilter readerIntentFilter = new IntentFilter(
			"com.beldetix.client.COMICREADER");

	/**
	 * Held only during auto play; startAutoPlay creates it and releaseWakeLock frees it.
	 */
	private PowerManager.WakeLock wakeLock;

	MoreView moreView;
	private BroadcastReceiver screenReceiver = new ComicReceiver(this);

	/**
	 * Login callbacks, each bound to this reader; which one is passed to LoginHelper decides what
	 * runs after a login.
	 */
	LoginCallback2 pendingLoginCallback = new PendingLoginAgent(this);
	LoginCallback2 deferredLoginCallback = new DeferredLoginAgent(this);
	public LoginCallback2 loginCallback = new ReaderLoginAgent(this);
	LoginCallback2 nextChapterLoginCallback = new NextChapterAgent(this);
	LoginCallback2 prevChapterLoginCallback = new PrevChapterAgent(this);
	LoginCallback2 secondaryLoginCallback = new SecondaryLoginAgent(this);

	/**
	 * Reapplies the state isFullScreen records rather than flipping it: false hides the bars again
	 * and true shows them again. onNewIntent sets isFullScreen to false first, so there it always
	 * hides the bars. Nothing happens while controlsHidden is false.
	 */
	private void toggleFullScreen() {
		if (controlsHidden) {
			if (!isFullScreen) {
				hideControls();
				isFullScreen = false;
			} else {
				showControls();
				isFullScreen = true;
			}
		}
	}

	ScrollLayout readerLayout;
	ChapterListView chapterListView;

	/**
	 * Builds the view tree from scratch, discarding any earlier root. The ScrollLayout gets the
	 * chapter list first and the page frame second, and it receives the screen width. On API 11
	 * and later the frame is switched to a software layer.
	 */
	private void setupContentView() {

		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		// rootLayout is the frame that initViews and initToolsBar fill, so it must exist before
		// either runs.
		rootLayout = new FrameLayout(context);
		rootLayout.setOnClickListener(new FrameClickListener(this));
		if (Build.VERSION.SDK_INT >= 11) {
			new ComicLayerFrameLayout(this, context).applyLayerType(rootLayout, View.LAYER_TYPE_SOFTWARE);
		}
		rootLayout.setFocusable(false);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWidth = ErrorMessages.getScreenSize(display).x;

		readerLayout = new ScrollLayout(this, screenWidth);

		chapterListView = new ChapterListView(this);

		readerLayout.addView(chapterListView);

		readerLayout.addView(rootLayout);

		setContentView(readerLayout);

	}

	/**
	 * Starts timed page turning once the display view's auto-play state is on. When reading online
	 * without a connection it shows a toast and selects the close mode instead; offline reading of
	 * a download skips that check.
	 */
	final void startAutoPlay() {

		AppLogger.debug("ComicReader",
				"startAutoPlay() mDisplayView.getAutoPlayButtonState() = "
						+ displayView.isAutoPlay());

		if (!NetworkManager.getInstance(context).isConnected() && isOnline) {
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
			displayView.selectPageMode(ReaderButton.close);
			return;
		}
		if (displayView != null && displayView.isAutoPlay()) {

			// Bars are hidden and comic mode is turned off so the pages show alone while they
			// turn.
			hideControls();
			isFullScreen = false;
			readerLayout.setComicMode(false);
			autoPlaying = true;
			if (comicView != null) {
				comicView.startAutoPlay();
			}
			if (displayView != null) {
				displayView.setAutoPlay(true);
			}
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// keep the screen on while pages turn automatically
			int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
			flags = flags | PowerManager.ON_AFTER_RELEASE;
			// Any earlier lock is released first so a second start does not leave the old lock
			// held.
			releaseWakeLock();
			wakeLock = powerManager.newWakeLock(flags, "ComicReader");
			// A non-reference-counted lock is freed by one release, however many acquires came
			// before.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	/**
	 * Runs only when the display view already reports auto play off, which resetAutoPlayView and
	 * the close mode arrange by toggling the view first. It stops the view's timer and frees the
	 * wake lock.
	 */
	private void stopAutoPlay() {
		AppLogger.debug("ComicReader",
				"mCloseAutoPlayListener mDisplayView.getAutoPlayButtonState() = "
						+ displayView.isAutoPlay());
		if (displayView != null && !displayView.isAutoPlay()) {
			autoPlaying = false;
			if (comicView != null) {
				comicView.stopAutoPlay();
			}
			if (displayView != null) {
				displayView.setAutoPlay(false);
			}
			releaseWakeLock();
		}
	}

	private RecentlyReadAdapter recentlyReadRecorder;

	/**
	 * Creates the recently-read adapter for the current contentId; called from initializeService
	 * only when a connection exists.
	 */
	private void initRecentlyRead() {
		recentlyReadRecorder = new RecentlyReadAdapter(this, contentId,
				uiHandler);
	}

	/**
	 * Marks the bookmark button when a stored bookmark has the current chapter id and page. For
	 * example, with chapterId "C7" and page 3, an entry with chapter "c7" and position 3 matches
	 * because the id comparison ignores case. Without a ComicView, chapterNum stands in for the
	 * page.
	 */
	private void updateBookmarkState() {
		int position;
		if (comicView != null) {
			position = comicView.getCurrentPage();
		} else {
			position = chapterNum;
		}

		boolean bookmarked = false;
		if (bookmarkEntries != null && bookmarkEntries.size() > 0) {
			Iterator iterator = bookmarkEntries.iterator();
			while (iterator.hasNext()) {
				BookmarkEntry entry = (BookmarkEntry) iterator
						.next();
				if (entry != null && chapterId != null
						&& chapterId.equalsIgnoreCase(entry.getChapterId())
						&& entry.getPosition() == position) {
					bookmarked = true;
					break;
				}
			}
		}
		if (bookmarked) {
			toolsBar.setBookmarked(true);
		} else {
			toolsBar.setBookmarked(false);
		}
	}

	/**
	 * Removes the first bookmark entry matching the current chapter and page, then clears the
	 * button regardless of whether one was found.
	 */
	private void removeCurrentBookmark() {
		int position;
		if (comicView != null) {
			position = comicView.getCurrentPage();
		} else {
			position = chapterNum;
		}

		if (bookmarkEntries != null && bookmarkEntries.size() > 0) {
			Iterator iterator = bookmarkEntries.iterator();
			while (iterator.hasNext()) {
				BookmarkEntry entry = (BookmarkEntry) iterator
						.next();
				// Removal matches on chapter id and page position, as updateBookmarkState does.
				if (entry != null && chapterId != null
						&& chapterId.equalsIgnoreCase(entry.getChapterId())
						&& entry.getPosition() == position) {
					bookmarkEntries.remove(entry);
					// Breaking right after the removal keeps the iterator from being advanced over
					// a list that was changed outside it.
					break;
				}
			}
		}
		toolsBar.setBookmarked(false);
	}

	/**
	 * Stores the current page in bookmarkPosition, which findBookmarkId later matches, and sends
	 * the add-user-bookmark request for that page.
	 */
	final void resumeReading() {
		showLoadingDialog();
		bookmarkPosition = comicView.getCurrentPage();
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		requestPageInfo(bookmarkPosition);
	}

	private int bookmarkPosition;

	/**
	 * Copies the vibrate-on-page-turn preference into the view; does nothing before a ComicView
	 * exists.
	 */
	private void applyPageTurnSetting() {
		boolean activate = ReaderPreferences.isSettingOpenVibra();
		if (comicView != null) {
			comicView.setVibrateEnabled(activate);
		}
	}

	/**
	 * Copies the audio preference into the view and, when enabled, scales the ring volume to
	 * 0..255. For example, ring volume 4 of a maximum 7 gives 4 / 7 * 255 = 145.7, cast down to
	 * 145.
	 */
	private void applyVolumeSetting() {
		boolean activate = ReaderPreferences.isSettingOpenAudio();
		if (comicView != null) {
			comicView.setAudioEnabled(activate);
		}
		if (activate) {
			double streamVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			double streamMaxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			if (comicView != null) {
				comicView.setVolumeLevel((int) (streamVolume / streamMaxVolume * 255.0));
			}
		}
	}

	ReaderDialog exitDialog;

	private TtsVoiceConfig monthTicket;

	/**
	 * Shows the dialog offering a month ticket, with the book name substituted for "$" in the hint
	 * text; registered as a skin view so theme changes reach it.
	 */
	private void showMonthTicketDialog() {
		NeedBuyMonthTicketDialog needBuyMonthTicketDialog = new NeedBuyMonthTicketDialog(
				ComicReader.this);
		registerSkinView(needBuyMonthTicketDialog);
		needBuyMonthTicketDialog.setTicketListener(new BuyTicketDialogListener(
				this, needBuyMonthTicketDialog));
		needBuyMonthTicketDialog.setTipsText(getString(
				R.string.need_buy_month_ticket).replace("$", bookName));
		needBuyMonthTicketDialog.show();
	}

	private String findBookmarkId() {
		if (bookmarkEntries == null) {
			return null;
		}
		// The last matching entry wins. bookmarkId is cleared first, so it stays null when no
		// entry matches the chapter and bookmarkPosition.
		bookmarkId = null;
		// Each entry needs a non-null chapter id equal to the current one, ignoring case, and a
		// position equal to bookmarkPosition as set by resumeReading.
		for (int i = 0; i < bookmarkEntries.size(); i++) {
			String chapter = ((BookmarkEntry) bookmarkEntries
					.get(i)).getChapterId();
			int position = ((BookmarkEntry) bookmarkEntries
					.get(i)).getPosition();
			if (chapterId != null && chapter != null
					&& chapterId.equalsIgnoreCase(chapter)) {
				if (bookmarkPosition == (position)) {
					bookmarkId = ((BookmarkEntry) bookmarkEntries
							.get(i)).getBookmarkId();
					AppLogger.debug("ComicReader",
							"getDeleteBookMarkId() mBookMarkId=" + bookmarkId
									+ ",position = " + position);
				}
			}
		}
		return bookmarkId;
	}

	/**
	 * Releases the view's resources before finishing; the bsViewFlag path also clears that flag.
	 */
	final void exitReader() {
		if (comicView != null) {
			comicView.release();
		}
		if (bsViewFlag) {
			finishReader();
		} else {
			finish();
		}
	}

	/**
	 * Loads chapter identity from the pending or launching Intent. queryFormDB must follow the
	 * extras because it looks up contentId and chapterId and sets isOnline, and only then can an
	 * offline chapter be shown through initChapterUi.
	 */
	final void readIntentData() {
		AppLogger.info("ComicReader", "ComicReader.getIntentData() entered");
		Intent intent = null;

		if (pendingIntent != null) {
			intent = pendingIntent;
		} else {
			intent = getIntent();
		}
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		chapterName = intent.getStringExtra("CHAPTER_NAME_TAG");
		fromBookmarkList = intent
				.getBooleanExtra("isFromBookMarkList", false);
		fromDetailTrack = intent.getBooleanExtra(
				"TAG_FROM_DETAIL_FORTRACK", false);
		fromBookshelfTrack = intent.getBooleanExtra(
				"TAG_FROM_BOOKSHELF_FROTRACK", false);
		// When opened from the bookmark list the current bookName is kept rather than taken from
		// the extras.
		if (!fromBookmarkList) {
			bookName = intent.getStringExtra("BOOKNAME_TAG");
		}
		chargeMode = intent.getStringExtra("CHARGEMODE");
		bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
		smallLogo = intent.getStringExtra("SMALL_LOGO_TAG");
		chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG",
				false);

		pageId = intent.getStringExtra("PAGE_ID_TAG");
		if (pageId == null || pageId.equals("")) {
			pageId = "-99";
		}

		blockId = intent.getStringExtra("BLOCK_ID_TAG");
		if (blockId == null || blockId.equals("")) {
			blockId = "-1";
		}
		bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);

		queryFormDB();
		// 下载封面图片
		downloadCoverImage();
		// 本地加载章节
		if (!isOnline && !hasInitialized) {
			initChapterUi();
		}

		pendingIntent = null;
	}

	/**
	 * Records shelf progress for the current page. The page index is zero-based, so page index 4
	 * of 10 gives calculateProgress(5, 10) and progressText "50%". The resource type is mapped as
	 * in saveChapterRecord before BookshelfManager stores the record.
	 */
	private void saveReadingProgress() {
		int position = comicView.getCurrentPage();
		int totalPage = comicView.getPageCount();
		calculateProgress(position + 1, totalPage);
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		if (chapterName == null && chapterInfo != null) {
			chapterName = chapterInfo.getChapterName();
		}
		int resourceTypeInt = 0;
		if (resourceType != null
				&& resourceType
						.equalsIgnoreCase(ComicReader.resourceTypeOne)) {
			resourceTypeInt = 2;
		} else if (resourceType != null
				&& resourceType
						.equalsIgnoreCase(ComicReader.resourceTypeTwo)) {
			resourceTypeInt = 6;
		}
		BookshelfManager.getInstance(this).updateProgress(resourceTypeInt,
				contentId, chapterId, chapterName, position, progressText);
	}

	/**
	 * Forwards to the view; used by key, touch and navigation-bar handlers.
	 */
	private void goToNextPage() {
		AppLogger.debug("ComicReader", "nextPage() entered");
		if (comicView != null) {
			comicView.nextPage();
		}
	}

	/**
	 * Static helper that lets other classes trigger applyReadMode on a given reader.
	 */
	static void selectReadMode(ComicReader reader, ReaderButton pageMode) {
		reader.applyReadMode(pageMode);
	}

	/**
	 * 切换阅读页面模式
	 */
	final void applyReadMode(final ReaderButton pageMode) {
		// Buttons other than the two picture modes leave readMode at 0, which saveReadMode still
		// applies and stores.
		int readMode = 0;
		switch (pageMode) {
		case bigPictureMode:
			readMode = modeTwo;
			break;
		case morePictureMode:
			readMode = modeOne;
			break;
		default:
			break;
		}
		saveReadMode(readMode);
	}

	/**
	 * Handles a part-content reply in one of two forms. An XML reply is parsed into chapterInfo,
	 * which supplies contentPath, file extension, resource type and neighbour prices. Any other
	 * reply names a downloaded file, which is loaded into the view only when contentPath is
	 * already known from an earlier XML reply.
	 */
	private void onPartContentSuccess(final String status, final int request,
			final Bundle extras) {
		final boolean isXmlData = extras.getBoolean("isXML");
		AppLogger.info(
				"ComicReader",
				"ComicReader.onReqPartContentSuccess() entered, request="
						+ request + ", status = " + status + ", isXmlData = "
						+ isXmlData);

		if (isXmlData) {
			final ResponseData data = (ResponseData) extras
					.getSerializable("doc");
			if (data != null) {
				chapterInfo = ContentParser.getInstance()
						.parse(data);
				// The response is recycled only after parsing has read it.
				data.recycle();
			}
			if (chapterInfo != null) {
				contentPath = chapterInfo.getContentPath();
				AppLogger.debug("ComicReader",
						"onReqPartContentSuccess() mPath = " + contentPath);
				if (comicView != null && contentPath != null) {
					comicView.setPath(contentPath);
				}
				fileExtension = chapterInfo.getFileExtension();
				resourceType = chapterInfo.getResourceType();

				prevChargeMode = chapterInfo.getPrevChargeMode();
				nextChargeMode = chapterInfo.getNextChargeMode();
				prevPrice = chapterInfo.prevPrice;
				nextPrice = chapterInfo.nextPrice;
				chapterName = chapterInfo.getChapterName();
				if (indicatorBar != null) {
					if (indicatorBar.titleView != null) {
						indicatorBar.titleView.setVisibility(View.VISIBLE);
					}
					if (chapterName != null) {
						indicatorBar.setTitle(chapterName);
					}
				}
			} else {
				// A reply that does not parse turns off progress saving before the reader closes,
				// so onPause does not save a broken chapter.
				progressEnabled = false;
				AppLogger.debug("ComicReader",
						"onReqPartContentSuccess() .....1");
				ComicView.showToast(getString(R.string.format_error),
						Toast.LENGTH_SHORT);
				exitReader();
			}
		} else {
			final String path = extras
					.getString("filename");
			if (path == null || contentPath == null) {
				AppLogger.debug("ComicReader",
						"onReqPartContentSuccess() .....2");
				ComicView.showToast(getString(R.string.format_error),
						Toast.LENGTH_SHORT);
				exitReader();
			} else {
				// For request 10 the success toast appears only the first time with status "0";
				// pendingSubscribe then stays set.
				if (request == 10) {
					if (!pendingSubscribe && status.equalsIgnoreCase("0")) {
						ComicView.showToast(
								getString(R.string.boutique_reserve_success),
								Toast.LENGTH_SHORT);
					}
					pendingSubscribe = true;
				}
				tempFileName = extras
						.getString("filename");
				if (comicView != null) {
					comicView.loadFile(tempFileName);
					// Message 4 goes to the page handler after the file is handed to the view.
					pageHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Stores the parsed bookmark list when status is "0". bookmarksLoaded is set and the button
	 * refreshed even on failure, so the button falls back to the old list.
	 */
	private void onBookmarkListResult(final String status, final int request,
			ResponseData data) {
		if (status != null && status.equals("0")) {
			if (data != null) {
				bookmarkEntries = BookmarkParser
						.getInstance().parseBookmarkList(data);
				data.recycle();
			}
		}
		bookmarksLoaded = true;
		updateBookmarkState();
	}

	/**
	 * Reports the result of deleting a bookmark; on status 0 the matching local entry is also
	 * removed so the button clears. Always returns true.
	 */
	private boolean handleDeleteBookmark(final String status) {
		dismissLoadingDialog();
		switch (StringUtils.parseStatus(status)) {
		case 0:
			String message = getString(R.string.delete_bookmark_sucess);
			removeCurrentBookmark();
			ComicView.showToast(message, Toast.LENGTH_SHORT);
			break;
		default:
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT);
			break;

		}
		return true;

	}

	private void goToPrevPage() {
		AppLogger.debug("ComicReader", "prevPage() entered");
		if (comicView != null) {
			comicView.prevPage();
		}
	}

	/**
	 * Moves to the previous chapter. Its id, name, charge mode and price are read from chapterInfo
	 * before chapterInfo is cleared, then queryFormDB decides whether a download exists.
	 * checkNetworkOnLoad may close the reader when online without a connection. An offline chapter
	 * is loaded at once; an online one is requested and a request marker recorded.
	 */
	final void gotoPrevChapter() {
		hasInitialized = false;
		ismiguShow = false;
		if (chapterInfo != null) {
			chapterId = chapterInfo.getPrevChapterId();
			chapterName = chapterInfo.getPrevChapterName();
			prevChargeMode = chapterInfo.getPrevChargeMode();
			prevPrice = chapterInfo.prevPrice;
			AppLogger.info(
					"ComicReader",
					"ComicReader.gotoPrevchapter() entered, mPrevChargeMode= "
							+ prevChargeMode + "mPrevPrice= " + prevPrice);
		}
		chapterNum = 0;
		if (comicView != null) {
			comicView.reset();
		}
		chapterInfo = null;
		contentPath = null;
		partContentCount = 0;
		queryFormDB();
		checkNetworkOnLoad();
		// The cached end-of-chapter dialog is removed so the next showDialog rebuilds it with the
		// new neighbours.
		removeDialog(DIALOG_CHAPTER_END);
		// 将控制条隐藏
		controlsHidden = true;
		if (toolsBar != null && toolsBar.flipLayout != null) {
			toolsBar.flipLayout.reset();
		}
		if (comicView != null) {
			// The page view stays hidden until the new chapter content has loaded.
			comicView.setVisibility(View.GONE);
		}
		hideControls();
		if (!isOnline) {
			updateUI();
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} else {
			sendGetPartContentRequest();
			recordRequestOrder();
		}
		if (indicatorBar != null) {
			if (indicatorBar.titleView != null && chapterName != null) {
				indicatorBar.titleView.setVisibility(View.VISIBLE);
				indicatorBar.setTitle(chapterName);
			}
		}
	}

	/**
	 * Mirror of gotoPrevChapter using the next-chapter fields of chapterInfo. The online branch
	 * sends the part-content request without calling recordRequestOrder.
	 */
	final void gotoNextChapter() {

		AppLogger.debug("ComicReader", "gotoNextchapter() entered");
		hasInitialized = false;
		ismiguShow = false;
		if (chapterInfo != null) {
			chapterId = chapterInfo.getNextChapterId();
			chapterName = chapterInfo.getNextChapterName();
			nextChargeMode = chapterInfo.getNextChargeMode();
			nextPrice = chapterInfo.nextPrice;
			AppLogger.info(
					"ComicReader",
					"ComicReader.gotoNextchapter() entered, mNextChargeMode= "
							+ nextChargeMode + "mNextPrice= " + nextPrice);

		}
		chapterNum = 0;
		if (comicView != null) {
			comicView.reset();
		}
		chapterInfo = null;
		contentPath = null;
		partContentCount = 0;
		queryFormDB();
		checkNetworkOnLoad();
		removeDialog(DIALOG_CHAPTER_END);
		// 将控制条隐藏
		controlsHidden = true;
		if (toolsBar != null && toolsBar.flipLayout != null) {
			toolsBar.flipLayout.reset();
		}
		if (comicView != null) {
			comicView.setVisibility(View.GONE);
		}
		hideControls();
		if (!isOnline) {
			updateUI();
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} else {
			sendGetPartContentRequest();
		}
		if (indicatorBar != null) {
			if (indicatorBar.titleView != null && chapterName != null) {
				indicatorBar.titleView.setVisibility(View.VISIBLE);
				indicatorBar.setTitle(chapterName);
			}
		}
	}

	/**
	 * Avoids stacking a second end-of-chapter dialog while one is showing.
	 */
	private void showChapterEndDialog() {
		if (chapterEndDialog == null || !chapterEndDialog.isShowing()) {
			showDialog(DIALOG_CHAPTER_END);
		}
	}

	/**
	 * 拖动/放大后重置全屏
	 */
	final void toggleScreenMode() {

		// Shows the bars with comic mode on unless they are already shown and the layout is not
		// scrolled, in which case they are hidden again.
		if (isFullScreen && !readerLayout.isScrolled()) {
			readerLayout.setComicMode(false);
			hideControls();
			isFullScreen = false;
		} else {
			startTrackOnEvent("comi_cMT_notFullS", "");
			readerLayout.setComicMode(true);
			showControls();
			isFullScreen = true;
		}
	}

	/**
	 * Starts a BookmarkLoader whose ComicBookmarkListCallback receives the result; no dialog is
	 * shown here.
	 */
	final void showMenuDialog() {
		new BookmarkLoader(this, new ComicBookmarkListCallback(this));
	}

	/**
	 * Saves a shelf record marked as manual, the same as choosing to add the book to the shelf.
	 */
	final void refreshChapter() {
		addToBookshelfRecord(true);
	}

	/**
	 * Fills the chapter list beside the page with the book and, when both chapter id and name are
	 * non-empty, the current chapter and page offset. comicView is read directly, so this must run
	 * after initViews. ORDER_NUM is added only when reading online with chapterInfo present.
	 */
	final void launchChapterList() {
		Intent intent = new Intent();
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOK_NAME_TAG", bookName);
		intent.putExtra("CONTENT_TYPE_TAG", "2");
		intent.putExtra("DOWNLOAD_FLAG", downloadFlag);

		int offset = comicView.getCurrentPage();

		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		if (chapterName == null && chapterInfo != null) {
			chapterName = chapterInfo.getChapterName();
		}

		if (chapterName != null && !chapterName.equalsIgnoreCase("")
				&& chapterId != null && !chapterId.equalsIgnoreCase("")) {

			intent.putExtra("tempChapterID", chapterId);
			intent.putExtra("tempChaterName", chapterName);
			intent.putExtra("tempOffset", offset);

		}
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("BIG_LOGO_TAG", bigLogo);
		intent.putExtra("isonline", isOnline);
		if (chapterInfo != null && isOnline) {
			intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
		}
		chapterListView.updateFromIntent(intent);
	}

	/**
	 * Clears bsViewFlag so a later exitReader takes the plain finish path.
	 */
	private void finishReader() {
		bsViewFlag = false;
		finish();
	}

	/**
	 * On back, offers to add the book to the shelf when ismiguShow is set, reading is online, and
	 * the book is neither a favourite nor already on the shelf. Otherwise it broadcasts the
	 * chapter's order number, when known, and closes the reader.
	 */
	final void handleBackPressed() {
		if (ismiguShow && isOnline
				&& (favoriteIds == null || contentId == null || !favoriteIds.contains(contentId))
				&& !ShelfBookmarkDb.getInstance(context).isOnShelf(contentId)) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			View root = inflater.inflate(
					R.layout.book_reader_exit_dialog, null);
			TextView title = (TextView) root.findViewById(R.id.title);
			title.setTextColor(ThemeResources.getColor(R.color.white));
			title.setText(R.string.book_reader_exit_remind);
			MaskingButton closeButton = (MaskingButton) root.findViewById(R.id.close);
			closeButton.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.local_dialog_close_btn));
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setOnClickListener(new DismissDialogListener(this));
			TextView remindText = (TextView) root
					.findViewById(R.id.reader_exit_remind);
			remindText.setTextColor(ThemeResources.getColor(R.color.white));
			// The dialog is built on currentInstance, the live reader, rather than on this.
			exitDialog = new ReaderDialog(currentInstance, 0, 2);
			exitDialog.setPadding(0, 0, 0, 0);
			exitDialog
					.setBodyView(root)
					.setPositiveButton(R.string.abstract_addshelfbookmark_confirm,
							new LoginClickListener(this))
					.setNegativeButton(R.string.abstract_addshelfbookmark_cancel,
							new OrderBroadcastListener(this));
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.show();
		} else {
			if (chapterInfo != null) {
				int orderIndex = chapterInfo.orderNum;
				Intent orderIntent = new Intent("BROADCAST_ORDER_NUM");
				orderIntent.putExtra("ORDER_NUM", orderIndex);
				sendBroadcast(orderIntent);
			}
			exitReader();
		}
	}

	/**
	 * Exceptions from releasing the lock are logged and swallowed so callers such as onDestroy
	 * carry on.
	 */
	final void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
			}
		} catch (Exception e) {
			AppLogger.debug("ComicReader", "mWakeLock exception");
		}
	}

	/**
	 * Adds a new ToolsBar to the page frame with both bars hidden; in the bottom bar only the
	 * right-hand group is shown.
	 */
	private void initToolsBar() {
		toolsBar = new ToolsBar(this);

		if (toolsBar != null) {
			toolsBar.setToolsListener(toolsListener);
			toolsBar.bottomBar.leftGroup.setVisibility(View.GONE);
			toolsBar.bottomBar.rightGroup.setVisibility(View.VISIBLE);

			toolsBar.titleBar.setVisibility(View.GONE);
			toolsBar.bottomBar.setVisibility(View.GONE);

			rootLayout.addView(toolsBar);
		}
	}

	/**
	 * 页码变动重置自动播放
	 */
	final void resetAutoPlayView() {
		// The view is toggled before stopAutoPlay because stopAutoPlay acts only when the view
		// reports auto play off; the close mode is then selected in the UI.
		displayView.toggleAutoPlay();
		stopAutoPlay();
		displayView.selectPageMode(ReaderButton.close);
	}

	/**
	 * Builds the page indicator for the screen width and density and wires its seek button, scroll
	 * and click listeners to this reader.
	 */
	private void initIndicatorBar() {
		indicatorBar = new ScrollableIndicatorBar(this, "2");
		indicatorBar.setSize(displayMetrics.widthPixels, displayMetrics.density);
		indicatorBar.seekButton.setOnClickListener(indicatorClickListener);
		indicatorBar.setScrollListener(new ScrollListener(this));
		indicatorBar.setOnClickListener(new IndicatorTouchListener(this));
	}

	/**
	 * When online reading has no connection, dismisses the loading dialog, shows the network hint
	 * and closes the reader.
	 */
	private void checkNetworkOnLoad() {
		if (!NetworkManager.getInstance(context).isConnected() && isOnline) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
			exitReader();
		}
	}

	/**
	 * Same check as checkNetworkOnLoad but leaves the reader open.
	 */
	final void checkNetworkOnReload() {
		if (!NetworkManager.getInstance(context).isConnected() && isOnline) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * The first call always shows the dialog. Later calls show it again only when an earlier
	 * dialog exists and is not showing, so nothing is shown if the first dialog was never created.
	 * The last argument follows isFullScreen.
	 */
	final void showLoadingDialog() {
		if (firstLaunch
				|| (progressDialog != null && !progressDialog.isShowing())) {
			firstLaunch = false;
			if (!isFullScreen) {
				progressDialog = LoadingDialog.showLoading(
						this,
						"",
						getString(R.string.boutique_reserve_progress_info),
						true, true, true);
			} else {
				progressDialog = LoadingDialog.showLoading(
						this,
						"",
						getString(R.string.boutique_reserve_progress_info),
						true, true, false);
			}
		}
	}

	/**
	 * Dismisses the dialog from showLoadingDialog; the separate loadingDialog field is not touched
	 * here.
	 */
	private void dismissLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void downloadCoverImage() {
		if (bigLogo == null)
			return;
		if (!bigLogo.startsWith("http://")) {
			return;
		}
		String fileName = StorageUtils.getImageFileName(bigLogo);
		if (fileName != null
				&& !FileUtils.fileExists(StorageUtils.getImagesDir()
						+ fileName)) {
			if (NetworkManager.getInstance(context).isConnected()) {
				downloadPresenter = new DownloadContentPresenter(this,
						uiHandler,
						DownloadAction.DOWNLOAD_IMAGE_HTTP);
				Bundle args = new Bundle();
				args.putString("url", bigLogo);
				downloadPresenter.sendWithArgs(args);
			}
		}
	}

	/**
	 * Looks at the top activity of the first running task. ChapterProductRichInfo.class.toString()
	 * is "class " followed by the full name, so contains matches when the top activity's class
	 * name equals that name.
	 */
	private boolean isChapterProductShowing() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo runningTaskInfo = manager
				.getRunningTasks(1).get(0);
		ComponentName componentName = runningTaskInfo.topActivity;
		final String className = componentName.getClassName();
		if (!TextUtils.isEmpty(className) && ChapterProductRichInfo.class.toString().contains(className)) {
			return true;
		}
		return false;
	}

	/**
	 * Finishes any other reader screen that is open, so only this one stays.
	 */
	private void finishOtherReaders() {
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().finish();
		}
		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}
		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}
		if (LocalBookReader.getInstance() != null) {
			LocalBookReader.getInstance().finish();
		}
		if (MnPaperReader.getInstance() != null) {
			MnPaperReader.getInstance().finish();
		}
	}

	/**
	 * Chooses the chapter list's night or day look from the stored theme.
	 */
	private void updateChapterListSkin() {
		chapterListView.setNightMode(ReaderPreferences.isNightTheme());
	}

	/**
	 * Static helper that lets other classes pass an auto-play choice to a reader.
	 */
	static void selectAutoPlayMode(ComicReader reader, ReaderButton pageMode) {
		reader.onAutoPlayModeChecked(pageMode);
	}

	final void onAutoPlayModeChecked(ReaderButton pageMode) {
		AppLogger.debug("ComicReader",
				"autoplayModeButtonChecked() type = " + pageMode);
		switch (pageMode) {
		case comfort:
			startTrackOnEvent("comi_play_autPlaCom", "");
			displayView.resetAutoPlay();
			// Comfort stores "second2" (2000 ms) and slow stores "second4" (6000 ms). The speed is
			// persisted first, so that updateSetting reads the new value before play starts.
			setAutoPlaySpeed("second2");
			updateSetting();
			startAutoPlay();
			break;
		case slow:
			startTrackOnEvent("comi_play_autPlaSlo", "");
			displayView.resetAutoPlay();
			setAutoPlaySpeed("second4");
			updateSetting();
			startAutoPlay();
			break;
		// Closing toggles the view before stopAutoPlay for the same reason as resetAutoPlayView.
		case close:
			startTrackOnEvent("comi_play_autPlaOff", "");
			displayView.toggleAutoPlay();
			stopAutoPlay();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a charge-info reply (status 2016) for the part-content request. With
	 * pendingSubscribe set, a neighbour chapter in charge mode "2" whose price equals the product
	 * price is bought singly; for example nextChargeMode "2", nextPrice "0.2" and product price
	 * "0.2" lead to sendBuyRequest. A mode "2" neighbour at a different price opens the purchase
	 * screen, and no mode "2" neighbour sends the monthly request. Without pendingSubscribe the
	 * purchase screen always opens.
	 */
	private void onChargeInfoResult(final String status, final int request,
			final Bundle extras, final Object parsedResult) {
		final boolean isXmlData = extras.getBoolean("isXML");
		if (isXmlData) {
			final ContentProductInfo productInfo = (ContentProductInfo) parsedResult;
			if (productInfo == null) {
				ComicView.showToast(getString(R.string.boutique_reserve_failed),
						Toast.LENGTH_SHORT);
				exitReader();
			} else {
				this.productInfo = productInfo;
				this.chargeMode = productInfo.getChargeMode();
				this.productId = productInfo.getProductId();
				comicSubscribePrice = productInfo.productPrice;

				if (pendingSubscribe) {
					if ((prevChargeMode != null && prevChargeMode.equals("2"))
							|| (nextChargeMode != null && nextChargeMode
									.equals("2"))) {
						if (comicSubscribePrice != null
								&& (comicSubscribePrice.equals(prevPrice) || comicSubscribePrice
										.equals(nextPrice))) {
							if (productInfo != null) {
								this.productId = productInfo.getProductId();
							}
							sendBuyRequest();
						} else {
							openChapterProduct(3);
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// After a price mismatch the flag is cleared so a later reply does not
							// buy automatically.
							pendingSubscribe = false;
						}
					} else {
						if (productInfo != null) {
							this.productId = productInfo.getProductId();
						}
						sendBuyMonthRequest();
					}
				} else {
					openChapterProduct(3);
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Status 0 parses the ticket and confirms the submission. Status 7107 parses the error body
	 * for language and label and shows the buy-ticket dialog. Any other status shows its mapped
	 * message.
	 */
	private void onMonthlyTicketResult(final String status, final int request,
			final ResponseData data) {
		dismissLoadingDialog();
		switch (StringUtils.parseStatus(status)) {
		case 0:
			if (data != null) {
				monthTicket = TicketParser.getInstance()
						.parse(data);
			}
			if (data != null && monthTicket != null) {
				ComicView
						.showToast(
								getString(R.string.submit_minthly_ticket_successed),
								Toast.LENGTH_LONG);
			} else {
				ComicView.showToast(getString(R.string.network_error_hint),
						Toast.LENGTH_LONG);
			}
			break;
		case 7107:
			try {
				if (data != null) {
					monthTicket = TicketParser.getInstance()
							.parseError(data);
				}
				if (data != null && monthTicket != null) {
					ticketLanguage = monthTicket.getLanguage();
					ticketLabel = monthTicket.getLabel();
					showMonthTicketDialog();
				} else {
					ComicView.showToast(getString(R.string.network_error_hint),
							Toast.LENGTH_LONG);
				}
			} catch (final Exception e) {
				dismissLoadingDialog();
				e.printStackTrace();
			}
			break;
		default:
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * On success the content id leaves the favourite list and the collect button clears; failures
	 * show the mapped message. Always returns true.
	 */
	private boolean onDeleteFavoriteResult(final String status) {
		dismissLoadingDialog();
		if (!status.equalsIgnoreCase("0")) {
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT);
		} else {
			if (contentId != null && favoriteIds != null) {
				favoriteIds.remove(contentId);
			}
			if (toolsBar != null) {
				toolsBar.setCollected(false);
			}
			ComicView.showToast(
					getString(R.string.abstract_delete_favoriate_toast)
							+ getString(R.string.success), Toast.LENGTH_SHORT);
		}
		return true;
	}

	/**
	 * Handles a catalog subscription reply (request 11). Success shows a toast naming the product
	 * when the catalog version is "3" or "4", then reloads the chapter. Statuses 2027, 2049 and
	 * 7086 close the reader, and other statuses only show a message.
	 */
	private boolean onSubscribeCatalogResult(final String status,
			final ResponseData data) {
		AppLogger.info("ComicReader",
				"ComicReader.processSubscribeCatalogResult(request="
						+ ", status=" + status + ") entered");
		String errorMessage = ErrorMessages.getMessage(status);
		switch (StringUtils.parseStatus(status)) {
		case 0:
			if (ChapterProductRichInfo.getInstance() != null) {
				AppLogger.error(
						"ComicReader",
						"ComicReader.processSubscribeCatalogResult(request="
								+ ", status=" + status
								+ "), CatalogName is : "
								+ ChapterProductRichInfo.getInstance()
										.getProductSummary());
				if ("3".equals(catalogVersion) || "4".equals(catalogVersion)) {
					Toast.makeText(
							ComicReader.this,
							getString(R.string.boutique_reserve_success1)
									+ ChapterProductRichInfo.getInstance()
											.getProductSummary()
									+ getString(R.string.boutique_reserve_success2),
							Toast.LENGTH_SHORT).show();
					ComicView
							.showToast(
									getString(R.string.boutique_reserve_success1)
											+ ChapterProductRichInfo
													.getInstance()
													.getProductSummary()
											+ getString(R.string.boutique_reserve_success2),
									Toast.LENGTH_SHORT);
				}
			} else {
				ComicView.showToast(getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT);
			}
			// On the first success with a view waiting for content, that wait is cleared and the
			// chapter reloaded once; an offline chapter that was already initialised is redrawn at
			// once. Otherwise the chapter is reloaded by the lines after this block.
			if (!pendingSubscribe) {
				pendingSubscribe = true;
				if (comicView != null && comicView.pendingLoad) {
					comicView.pendingLoad = false;
					queryFormDB();
					initializeService();
					if (!isOnline && hasInitialized) {
						initChapterUi();
					}
					break;
				}
			}
			queryFormDB();
			initializeService();
			break;
		case 2027:
			ComicView.showToast(
					getString(R.string.subscribe_catalog_limit_non_cm_user),
					Toast.LENGTH_LONG);
			exitReader();
			break;
		case 2049:
			ConsumeWarningDialog.show(context,
					getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			exitReader();
			break;
		case 7086:
			ComicView.showToast(getString(R.string.subscribe_catalog_failed),
					Toast.LENGTH_LONG);
			exitReader();
			break;
		default:
			// Status "-1" or a missing mapped message falls back to the generic failure text.
			if (status != null && !status.equalsIgnoreCase("-1")
					&& errorMessage != null && errorMessage.length() > 0) {
				ComicView.showToast(errorMessage, Toast.LENGTH_SHORT);
			} else {
				ComicView.showToast(
						getString(R.string.boutique_reserve_failed),
						Toast.LENGTH_SHORT);
			}
			break;
		}
		return true;
	}

	/**
	 * Formats offset / totalPage as a percentage with at most one decimal place. For example, 3 of
	 * 8 gives 0.375 * 100 = "37.5%", and 1 of 3 gives 33.33 = "33.3%". The result is also kept in
	 * progressText for the save methods.
	 */
	private String calculateProgress(final int offset, final int totalPage) {
		AppLogger.debug("ComicReader", "getProgress() mOffset= " + offset
				+ ",totalPage = " + totalPage);
		final DecimalFormat formater = new DecimalFormat("#0.#");

		double fraction = (double) offset / totalPage;
		StringBuilder builder = new StringBuilder(formater.format(fraction
				* (double) 100));
		builder.append("%");
		progressText = builder.toString();
		AppLogger.debug("ComicReader", "getProgress() curProcess= "
				+ progressText);
		return progressText;
	}

	/**
	 * Static helper that lets other classes save a shelf record for a reader.
	 */
	static void recordShelfBookmark(ComicReader reader, boolean manual) {
		reader.addToBookshelfRecord(manual);
	}

	/**
	 * Stores the auto-play speed key read by updateSetting. The comparison is by reference, so the
	 * store and commit are skipped only when the very same String object is already saved.
	 */
	private void setAutoPlaySpeed(final String speed) {
		AppLogger.debug("ComicReader",
				"setAutoPlaySpeed() ReaderPreferences.getAutoPlay() = "
						+ ReaderPreferences.getSettingAutoPlay()
						+ ",autoPlaySpeed = " + speed);
		if (speed != ReaderPreferences.getSettingAutoPlay()) {
			ReaderPreferences.setSettingAutoPlay(speed);
			ReaderPreferences.commit();
		}
	}

	/**
	 * 添加收藏夹结果
	 */
	private boolean onAddFavoriteResult(final String status,
			final ResponseData data) {
		// Status 2019 sends the favourite request again without dismissing the loading dialog.
		// Status 7018 shows a dialog saying the favourites are full.
		switch (StringUtils.parseStatus(status)) {
		case 0:
			dismissLoadingDialog();
			if (favoriteIds == null) {
				favoriteIds = new ArrayList();
			}
			if (contentId != null && !favoriteIds.contains(contentId)) {
				favoriteIds.add(contentId);
			}
			if (toolsBar != null) {
				toolsBar.setCollected(true);
			}
			ComicView.showToast(
					getString(R.string.abstract_favoriate_toast)
							+ getString(R.string.success), Toast.LENGTH_SHORT);
			break;
		case 2019:
			sendFavoriteRequest();
			break;
		case 7018:
			dismissLoadingDialog();

			final ReaderDialog messageDialog = new ReaderDialog(this, 0, 1);
			messageDialog
					.setMessage(R.string.abstract_favoriate_full)
					.setPositiveButton(R.string.button_confirm,
							new DismissDialogListener2(this, messageDialog))
					.show();
			break;
		default:
			dismissLoadingDialog();
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT);
		}
		return true;
	}

	/**
	 * Saves the reading record and shelf progress; the shelf bookmark is refreshed only when the
	 * book is on the shelf or among favourites.
	 */
	private void saveReadState(final boolean savePosition) {

		// 阅读记录存储
		saveChapterRecord(savePosition);
		// 存储书架进度
		saveReadingProgress();
		if (ShelfBookmarkDb.getInstance(context).isOnShelf(contentId)
				|| (favoriteIds != null && contentId != null && favoriteIds
						.contains(contentId))) {
			addToBookshelfRecord(false);
		}

	}

	/**
	 * Handles the add-bookmark reply. Status 0 stores the returned list and marks the button.
	 * Status 3124 looks up the existing bookmark for this page and sends its deletion, failing
	 * with a toast when none is found. Status 3125 shows the overwrite notice. Always returns
	 * true.
	 */
	private boolean onAddBookmarkResult(final String status,
			final ResponseData data) {
		switch (StringUtils.parseStatus(status)) {
		case 0:
			dismissLoadingDialog();
			if (data != null) {
				bookmarkEntries = BookmarkParser
						.getInstance().parse(data);
				data.recycle();
			}
			if (toolsBar != null) {
				toolsBar.setBookmarked(true);
			}
			ComicView.showToast(
					getString(R.string.abstract_addbookmark_from_bs_successed),
					Toast.LENGTH_SHORT);
			break;
		case 3109:
			dismissLoadingDialog();
			break;
		case 3124:
			// 删除当前页已有的书签
			if (bookmarkEntries != null) {
				findBookmarkId();
				if (bookmarkId != null) {
					final DeleteBookmarkPresenter bookPresenter = new DeleteBookmarkPresenter(
							this, uiHandler);
					final Bundle args = new Bundle();
					args.putString("bookmarkId", bookmarkId);
					bookPresenter.sendWithArgs(args);
				} else {
					dismissLoadingDialog();
					Toast.makeText(this, getResources().getString(
							R.string.delete_user_bookmark_fail),
							Toast.LENGTH_LONG).show();
				}
			} else {
				dismissLoadingDialog();
				Toast.makeText(this, getResources().getString(
						R.string.delete_user_bookmark_fail), Toast.LENGTH_LONG).show();
			}
			break;
		case 3125:
			dismissLoadingDialog();
			final ReaderDialog dialog = new ReaderDialog(this, 0, 1);
			dialog.setMessage(R.string.abstract_addbookmark_overwrite)
					.setPositiveButton(R.string.button_confirm,
							new CloseDialogClickListener(this, dialog)).show();
			break;
		default:
			dismissLoadingDialog();
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT);
			break;
		}
		return true;
	}

	/**
	 * Records the current page. When a connection exists the system bookmark is sent at once;
	 * without one it is queued only when savePosition is true, as from onPause. The local
	 * BookmarkDao record and chapter list are updated only once a chapter name is known.
	 */
	private void saveChapterRecord(final boolean savePosition) {
		int position = comicView.getCurrentPage();
		int totalPage = comicView.getPageCount();
		// 统计阅读进度百分比
		calculateProgress(position + 1, totalPage);
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		if (chapterName == null && chapterInfo != null) {
			chapterName = chapterInfo.getChapterName();
		}
		if (chapterName != null) {
			if (NetworkManager.getInstance(context).isConnected()) {
				requestPartContent(position, false);
			} else {
				if (savePosition) {
					requestPartContent(position, true);
				}
			}
			final int resourceType;// 根据资源类型添加不同的数值
			if (this.resourceType != null
					&& this.resourceType
							.equalsIgnoreCase(ComicReader.resourceTypeOne)) {
				resourceType = 2;
			} else if (this.resourceType != null
					&& this.resourceType
							.equalsIgnoreCase(ComicReader.resourceTypeTwo)) {
				resourceType = 6;
			} else {
				resourceType = 0;
			}
			BookmarkDao.getInstance(this).saveProgress(contentId, bookName,
					resourceType, chapterId, chapterName, smallLogo, bigLogo,
					position, progressText);
			if (chapterListView != null) {
				chapterListView.setChapterInfo(contentId, bookName, chapterId,
						chapterName, position, bigLogo);
			}
		}
	}

	/**
	 * Opens the purchase screen for the current chapter, remembering the catalog id, version and
	 * promotion type that sendOrderRequest and onSubscribeCatalogResult read later. productInfo is
	 * dereferenced at once, so it must already be set. Nothing starts when the purchase screen is
	 * already on top.
	 */
	private void openChapterProduct(final int requestTag) {
		catalogVersion = productInfo.getCatalogVersion();
		catalogId = productInfo.getCatalogId();
		promotionType = productInfo.getPromotionType();
		Intent intent = new Intent(this, ChapterProductRichInfo.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("CATALOG_ID_TAG", "2");
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CONTENT_TYPE_TAG", "2");
		intent.putExtra("REQUEST_TAG", requestTag);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("CHARGEMODE", chargeMode);
		intent.putExtra("CHAPTER_FIRST_NUM_TAG", 0);
		intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
		if (!isChapterProductShowing()) {
			super.startActivityForResult(intent, 0);
		}
	}

	/**
	 * Saves the current page as a shelf bookmark. Only online reading writes the shelf database
	 * and marks the book collected; the server sync also needs a connection and a logged-in user.
	 * The chapter list is updated whenever a chapter name is known.
	 */
	private void addToBookshelfRecord(final boolean manual) {
		int position = comicView.getCurrentPage();
		int resourceTypeValue = 0;
		calculateProgress(comicView.getCurrentPage() + 1, comicView.getPageCount());
		if (chapterId == null && chapterInfo != null) {
			chapterId = chapterInfo.getChapterId();
		}
		if (chapterName == null && chapterInfo != null) {
			chapterName = chapterInfo.getChapterName();
		}
		if (chapterName != null) {
			if (resourceType != null
					&& resourceType.equalsIgnoreCase(ComicReader.resourceTypeOne)) {
				resourceTypeValue = 2;
			} else if (resourceType != null
					&& resourceType.equalsIgnoreCase(ComicReader.resourceTypeTwo)) {
				resourceTypeValue = 6;
			}
			if (isOnline) {
				if (NetworkManager.getInstance(context).isConnected()
						&& LoginModel.isLoggedIn()) {
					new ShelfBookmarkManager(getApplicationContext()).syncBookmark(
							this, null, contentId, position, chapterId, manual);
				}
				ShelfBookmarkDb.getInstance(this).saveShelfBookmark(contentId,
						bookName, resourceTypeValue, chapterId, chapterName,
						smallLogo, bigLogo, position, progressText);
				toolsBar.setCollected(true);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				dismissLoadingDialog();
			}
			if (chapterListView != null) {
				chapterListView.setChapterInfo(contentId, bookName, chapterId,
						chapterName, position, bigLogo);
			}
		}
	}

	/**
	 * Returns the reader recorded in currentInstance, or null once it has been destroyed.
	 */
	public static ComicReader getInstance() {
		return currentInstance;
	}

	/**
	 * Closes the reader only when the content being read lies under the external storage
	 * directory.
	 */
	public void onSdcardRemoved() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (contentPath != null && externalStorageDirectory != null
				&& contentPath.startsWith(externalStorageDirectory.toString())) {
			ComicView.showToast(getString(R.string.checkout_sdcard_message),
					Toast.LENGTH_SHORT);
			exitReader();
		}
	}

	/**
	 * Flags the storage change only for content under the external storage directory, so
	 * onSdcardMounted knows to reload.
	 */
	public void markSdcardChanged() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (contentPath != null && externalStorageDirectory != null
				&& contentPath.startsWith(externalStorageDirectory.toString())) {
			StorageUtils.setSdcardChanged(true);
		}
	}

	/**
	 * Runs only after a storage change was flagged. The condition reduces to "offline mode is off
	 * and a connection exists"; then the Intent is re-read and, for online chapters, the catalog
	 * requested. Otherwise the reader closes with a notice.
	 */
	public void onSdcardMounted() {
		if (StorageUtils.isSdcardChanged()) {
			if (!ReaderPreferences.isOffline()
					&& (NetworkManager.getInstance(context).isConnected() || ReaderPreferences
							.isOffline())) {
				readIntentData();
				if (isOnline) {
					sendCatalogRequest();
					recordRequestOrder();
				}
			} else {
				ComicView.showToast(
						getString(R.string.download_complete_UMSMode),
						Toast.LENGTH_LONG);
				exitReader();
			}
		}
	}

	/**
	 * When a refresh was requested, the Intent is read again; an offline chapter's path is handed
	 * to the view at once.
	 */
	public void reloadIfNeeded() {
		if (needRefresh) {
			hasInitialized = false;
			readIntentData();
			if (!isOnline) {
				comicView.setPath(contentPath);
				comicView.setActive(false);
			}
		}
	}

	public String getPageId() {
		return pageId;
	}

	public String getBlockId() {
		return blockId;
	}

	/**
	 * Keeps at most one pending chapter request marker.
	 */
	public void recordRequestOrder() {
		// Polling before adding keeps the list at one marker: an empty list becomes [""], and [""]
		// stays [""].
		if (requestOrderList != null && requestOrderList.size() > 0) {
			requestOrderList.poll();
		}
		requestOrderList.add("");
	}

	public boolean isControlsHidden() {
		return controlsHidden;
	}

	/**
	 * Asks the page handler for message 1 after 80 ms; nothing is sent before the view and handler
	 * exist.
	 */
	public void refreshPageDelayed() {
		if (pageHandler != null && comicView != null) {
			pageHandler.sendEmptyMessageDelayed(1, 80L);
		}
	}

	public void setCurrentPosition(int readerState) {
		this.readerState = readerState;
	}

	/**
	 * Online chapters are requested here, with a request marker, and the loading dialog prepared.
	 * The recently-read adapter and bookmark loader start only with a connection. The title falls
	 * back to a fixed string when bookName is null or the text "null".
	 */
	protected void initializeService() {
		AppLogger.debug("ComicReader", "initializeService() entered isOnLine="
				+ isOnline);
		if (isOnline) {
			hasInitialized = false;
			sendGetPartContentRequest();
			recordRequestOrder();
			loadingDialog.prepare();
		}
		if (NetworkManager.getInstance(context).isConnected()) {
			initRecentlyRead();
			showMenuDialog();
		}
		if (toolsBar != null) {
			if (toolsBar.titleBar != null) {
				if (bookName != null && !bookName.equalsIgnoreCase("null")) {
					toolsBar.titleBar.setBookName(bookName);
				} else {
					toolsBar.titleBar.setBookName(context
							.getString(R.string.abstract_readonline));
				}
			}
		}
		if (indicatorBar != null && chapterName != null) {
			if (indicatorBar.titleView != null) {
				indicatorBar.titleView.setVisibility(View.VISIBLE);
				indicatorBar.setTitle(chapterName);
			}
		}
	}

	/**
	 * Requests the current chapter's content, passing chapterNum as the "parameters" value. The
	 * encoded user id travels in a header map under the same bundle key that the other request
	 * builders here use. The presenter is created on the first call and reused.
	 */
	public void sendGetPartContentRequest() {
		final Bundle args = new Bundle();
		args.putString("catalogId", "");
		args.putString("contentId", contentId);
		args.putString("chapterId", chapterId);
		args.putString("parameters", String.valueOf(chapterNum));
		args.putString("version", null);
		args.putString("versionCartoon", cartoonVersion);
		args.putString("pageId", pageId);
		args.putString("blockId", blockId);

		final HashMap<String, String> headers = new HashMap<String, String>();
		String sUserId = LoginModel.getEncodedUserId();
		headers.put("x-obletec-msisdn", sUserId);

		args.putSerializable("hesders", headers);
		if (contentRequester == null) {
			contentRequester = new PartContentPresenter(context, resultHandler);
		}
		contentRequester.sendWithArgs(args);
		AppLogger.debug("ComicReader", "sendGetPartContentRequest");
	}

	/**
	 * Hides both bars and sets the window full-screen. The touch band becomes the whole view
	 * height, so dispatchTouchEvent reacts anywhere on the page. Nothing changes until the view
	 * and both bars exist.
	 */
	public void hideControls() {

		if (comicView != null && toolsBar != null && toolsBar.titleBar != null
				&& toolsBar.bottomBar != null) {
			toolsBar.dismissPopup();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			toolsBar.titleBar.setVisibility(View.GONE);
			toolsBar.bottomBar.setVisibility(View.GONE);
			comicView.setFullScreen(true);
			touchTopBound = 0;
			touchBottomBound = comicView.viewHeight;
		}
	}

	/**
	 * Shows both bars and narrows the touch band to the area between them. The current page is
	 * kept in resetPage, which clears the indicator highlight when the view returns to this page.
	 */
	public void showControls() {

		if (comicView != null && toolsBar != null && toolsBar.titleBar != null
				&& toolsBar.bottomBar != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			toolsBar.titleBar.setVisibility(View.VISIBLE);
			toolsBar.bottomBar.setVisibility(View.VISIBLE);
			resetPage = comicView.getCurrentPage();
			AppLogger.debug("ComicReader", "notfullScreen() mResetPage = "
					+ resetPage);
			comicView.setFullScreen(false);
			touchTopBound = toolsBar.titleBar.getHeight();
			touchBottomBound = comicView.viewHeight
					- toolsBar.bottomBar.getHeight();
		}
	}

	/**
	 * Acts only after setNeedUpdateRecord(true). With controlsHidden set it saves the reading
	 * state, without the offline bookmark queue, and re-applies the bar state. It always ends by
	 * clearing controlsHidden.
	 */
	public void onPausePageState() {
		if (recordPending) {
			if (controlsHidden) {
				needUpdateRecord = true;
				if (progressEnabled && hasInitialized) {
					saveReadState(false);
				}
			}
			if (controlsHidden && !isFullScreen) {
				hideControls();
			} else if (controlsHidden && isFullScreen) {
				showControls();
			}
			controlsHidden = false;
		}
	}

	/**
	 * Shows one-based page numbers on the indicator. Page index 0 of 12 shows as 1 of 12, and an
	 * empty view shows 1 of 1 rather than 0. Nothing updates until the view reports its content
	 * ready.
	 */
	protected void updateControlPanelText() {
		AppLogger.info("ComicReader",
				"ComicReader.updateComicControlPanelDisplayedText() entered");

		if (indicatorBar != null) {
			if (comicView != null && comicView.contentReady) {
				int currentPage = comicView.getCurrentPage() + 1;
				int total = comicView.getPageCount();
				if (total == 0) {
					total = 1;
				}
				if (currentPage == 0) {
					currentPage = 1;
				}
				indicatorBar.setTotal(total);
				indicatorBar.setProgress(currentPage, true);
				if (indicatorBar != null
						&& resetPage == comicView.getCurrentPage()) {
					indicatorBar.setHighlighted(false);
				}
				AppLogger.info("ComicReader",
						"ComicReader.updateComicControlPanelDisplayedText(),total pages is "
								+ total + ", current page is " + currentPage);
			}
		}
	}

	/**
	 * The stored key sets the turn interval. Besides the values noted under onAutoPlayModeChecked,
	 * "second6" gives 10000 ms and any other key keeps 2000 ms. A null key leaves the view's
	 * interval unchanged.
	 */
	public void updateSetting() {
		String autoType = ReaderPreferences.getSettingAutoPlay();
		AppLogger.debug("ComicReader", "updateSetting() autoPlay = " + autoType);
		int autoPlay = 2000;
		if (autoType != null) {
			if (autoType.equalsIgnoreCase("second2")) {
				autoPlay = 2000;
			} else if (autoType.equalsIgnoreCase("second4")) {
				autoPlay = 6000;
			} else if (autoType.equalsIgnoreCase("second6")) {
				autoPlay = 10000;
			}
			if (comicView != null) {
				comicView.setAutoPlayInterval(autoPlay);
			}
		}
	}

	/**
	 * Loads the known content path into the view with the online flag, chapter number and
	 * extension, then refreshes the indicator and the vibrate and audio settings. hasInitialized
	 * becomes true only when a path is known.
	 */
	protected void updateUI() {
		AppLogger.info("ComicReader", "ComicReader.updateUI() entered, path="
				+ contentPath);
		if (contentPath != null) {
			if (comicView != null) {
				comicView.loadContent(contentPath, isOnline, chapterNum,
						fileExtension);
			}
			updateControlPanelText();
			applyPageTurnSetting();
			applyVolumeSetting();
			hasInitialized = true;
		}
	}

	/**
	 * Unlike updateUI, marks the chapter initialised even when no path was known.
	 */
	protected void initChapterUi() {
		updateUI();
		hasInitialized = true;
	}

	/**
	 * Sends the catalog order with the catalog id and promotion type stored by openChapterProduct.
	 */
	public void sendOrderRequest() {

		final Bundle args = new Bundle();
		args.putString("catalogId", catalogId);
		args.putInt("counter", counter);
		args.putString("simsi", simSi);
		args.putString("stoken", sToken);
		args.putString("promotionType", promotionType);
		final HashMap<String, String> headers = new HashMap<String, String>();
		String sUserId = LoginModel.getEncodedUserId();
		headers.put("x-obletec-msisdn", sUserId);
		args.putSerializable("hesders", headers);
		orderRequester.sendWithArgs(args);
	}

	/**
	 * Result code 2 from the purchase screen carries the product price; codes 1 and 3 close the
	 * reader. Other codes are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.debug("ComicReader", "onActivityResult entered");
		switch (resultCode) {
		case 1:
			exitReader();
			break;
		case 2:
			if (data != null) {
				comicSubscribePrice = data.getStringExtra("PRODUCT_PRICE");
				AppLogger.debug("ComicReader",
						"onActivityResult comicSubscribePrice="
								+ comicSubscribePrice);
			}
			break;
		case 3:
			exitReader();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Window flags are set before super.onCreate and before any content view is attached. When
	 * online reading starts without a connection the screen finishes at the end of setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.info("ComicReader", "ComicReader.onCreate() entered");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ReaderPreferences.load(this);

		context = this;
		currentInstance = this;

		onKVEventStart("time_comicReader", "ccr_comicReader");
		TrackManager.getInstance().onEvent(context, "start_comicReader",
				"scr_start_comicReader");
		startTrackOnEvent("rate_loadComicRead", "");

		// Order matters: setupContentView creates rootLayout, which initViews fills.
		// readIntentData sets contentId before initializeService uses it. launchChapterList reads
		// comicView, so it follows initViews.
		setupContentView();

		initViews();

		readIntentData();

		initializeService();

		readerState = 1;
		// Result code 2 is what the calling screen receives unless a later setResult changes it.
		setResult(2);
		registerReceiver(screenReceiver, readerIntentFilter);
		launchChapterList();
		registerSkinView(chapterListView);

		if (!NetworkManager.getInstance(context).isConnected() && isOnline == true) {
			finish();
		}
	}

	/**
	 * The end-of-chapter dialog is built from chapterInfo. The whole link area is hidden when
	 * neither neighbour exists, each missing neighbour hides its own row, and a neighbour whose
	 * free flag is "0" shows its badge. When both neighbours have non-"0" flags, both badges are
	 * hidden and the link widths wrap their text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CHAPTER_END:
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(
					R.layout.alert_dialog_no_title_comic, null);

			TextView alert_title = (TextView) dialogView
					.findViewById(R.id.alert_text_content);// 主要的标题
			TextView alert_text_content = (TextView) dialogView
					.findViewById(R.id.alert_text_title2);// 副标题
			TextView alert_text_content_prv = (TextView) dialogView
					.findViewById(R.id.alert_text_content_prv);// 前一章题目
			TextView alert_text_content_next = (TextView) dialogView
					.findViewById(R.id.alert_text_content_next);// 后一张题目
			alert_text_content_prv.setFocusable(false);
			alert_text_content_next.setFocusable(false);
			TextView alert_body = (TextView) dialogView
					.findViewById(R.id.alert_text);// 主体文字
			ImageView prev_free_image = (ImageView) dialogView
					.findViewById(R.id.prev_free_image);
			ImageView next_free_image = (ImageView) dialogView
					.findViewById(R.id.next_free_image);
			alert_body.setText(R.string.comic_abstract_text_finish);
			alert_text_content.setText(R.string.comic_abstract_text_title2);
			if (chapterInfo != null && chapterInfo.getChapterName() != null) {
				alert_title.setText(chapterInfo.getChapterName());
			}

			if (chapterInfo != null && chapterInfo.getPrevChapterName() == null
					&& chapterInfo.getNextChapterName() == null) {
				LinearLayout alert_layout = (LinearLayout) dialogView
						.findViewById(R.id.alert_dialog_no_title_layout);
				alert_layout.setVisibility(View.GONE);
			}

			if (chapterInfo != null && chapterInfo.getPrevChapterName() != null) {
				String sPrev = getString(R.string.comic_recommend_prev)
						+ "       " + chapterInfo.getPrevChapterName();
				StringBuilder builder = new StringBuilder();
				builder.append("<html><body>");
				builder.append(sPrev);
				builder.append("</body></html>");
				alert_text_content_prv.setText(Html.fromHtml(builder.toString()));
				alert_text_content_prv.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
			} else {
				RelativeLayout alert_layout = (RelativeLayout) dialogView
						.findViewById(R.id.alert_dialog_text_pre_layout);
				alert_layout.setVisibility(View.GONE);
			}

			if (chapterInfo != null && chapterInfo.getPrevFree() != null
					&& chapterInfo.getPrevFree().equals("0")) {
				prev_free_image.setVisibility(View.VISIBLE);
			}

			if (chapterInfo != null && chapterInfo.getNextFree() != null
					&& chapterInfo.getNextFree().equals("0")) {
				next_free_image.setVisibility(View.VISIBLE);
			}

			if (chapterInfo != null && chapterInfo.getPrevFree() != null
					&& (!chapterInfo.getPrevFree().equals("0"))
					&& chapterInfo.getNextFree() != null
					&& !chapterInfo.getNextFree().equals("0")) {
				prev_free_image.setVisibility(View.GONE);
				next_free_image.setVisibility(View.GONE);
				ViewGroup.LayoutParams preLayoutParams = alert_text_content_prv
						.getLayoutParams();
				preLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				ViewGroup.LayoutParams nextLayoutParams = alert_text_content_next
						.getLayoutParams();
				nextLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			if (chapterInfo != null && chapterInfo.getPrevChapterName() != null) {
				alert_text_content_prv
						.setOnClickListener(new PreviousChapterClickListener(
								this));
			}

			if (chapterInfo != null && chapterInfo.getNextChapterName() != null) {
				String sNext = getString(R.string.comic_recommend_next)
						+ "       " + chapterInfo.getNextChapterName();
				StringBuilder builder = new StringBuilder();
				builder.append("<html><body>");
				builder.append(sNext);
				builder.append("</body></html>");
				alert_text_content_next.setText(Html.fromHtml(builder
						.toString()));
				alert_text_content_next.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
			} else {
				RelativeLayout alert_layout = (RelativeLayout) dialogView
						.findViewById(R.id.alert_dialog_text_next_layout);
				alert_layout.setVisibility(View.GONE);
			}

			if (chapterInfo != null && chapterInfo.getNextChapterName() != null) {
				alert_text_content_next
						.setOnClickListener(new NextChapterClickListener(this));
			}

			chapterEndDialog = new ReaderDialog(this, 0, 2)
					.setCustomView(dialogView)
					.setPositiveButton(R.string.comic_read_again_button_no,
							new ExitDialogClickListener(this))
					.setNegativeButton(R.string.comic_read_again_button_yes,
							new ReadAgainClickListener(this));

			WindowManager.LayoutParams lp = chapterEndDialog.getWindow()
					.getAttributes();
			chapterEndDialog.getWindow().setAttributes(lp);
			lp.alpha = 0.9f;
			return chapterEndDialog;
		// The read-again dialog offers to stay or restart; it is shown when onSubscribeClick finds
		// no connection.
		case COMIC_DIALOG_READ_AGAIN:
			readAgainDialog = new ReaderDialog(this, 0, 2);
			readAgainDialog
					.setMessage(R.string.comic_read_again_question)
					.setPositiveButton(R.string.comic_read_again_button_no,
							new DismissOnClickListener(this))
					.setNegativeButton(R.string.comic_read_again_button_yes,
							new ReadAgainDialogListener(this));

			WindowManager.LayoutParams lp1 = readAgainDialog.getWindow()
					.getAttributes();
			readAgainDialog.getWindow().setAttributes(lp1);
			lp1.alpha = 0.9f;
			return readAgainDialog;
		}

		return null;
	}

	/**
	 * While controlsHidden is true no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (controlsHidden) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	/**
	 * Ends the tracking timers that queryFormDB started for the same mode and entry point,
	 * releases the wake lock, views and handlers, unregisters the receiver and restores the system
	 * brightness mode. unregisterReceiver pairs with the registration in onCreate.
	 */
	@Override
	public void onDestroy() {
		AppLogger.info("ComicReader", "ComicReader.onDestroy() entered");
		destroyed = true;
		if (currentInstance == this) {
			currentInstance = null;
		}
		if (!isOnline) {
			if (fromDetailTrack) {
				onKVEventEnd("time_dtComiOflineRea", "tdcofr_dtComiOflineRea");
			}
			if (fromBookshelfTrack) {
				onKVEventEnd("time_bsComiOflineRea", "tcofr_bsComiOflineRea");
			}
		} else {
			if (fromDetailTrack) {
				onKVEventEnd("time_dtComiOnlineRea", "tdcor_dtComiOnlineRea");
			}
			if (fromBookshelfTrack) {
				onKVEventEnd("time_bsComiOnlineRea", "tcor_bsComiOnlineRea");
			}
		}

		uiHandler = null;
		resultHandler = null;

		contentRequester = null;
		buyRequester = null;
		monthRequester = null;
		orderRequester = null;
		favoriteRequester = null;
		deleteFavoriteRequester = null;
		userBookmarkRequester = null;
		catalogRequester = null;
		downloadPresenter = null;
		autoPlaying = false;
		releaseWakeLock();

		if (comicView != null) {
			comicView.reset();
			comicView.release();
			comicView = null;
		}
		pendingSubscribe = false;
		readerState = 0;
		if (menuDialogHolder != null) {
			menuDialogHolder.release();
			menuDialogHolder = null;
		}
		if (secondDialogHolder != null) {
			secondDialogHolder.clear();
			secondDialogHolder = null;
		}

		prevChargeMode = null;
		nextChargeMode = null;
		contentPath = null;
		if (toolsBar != null) {
			toolsBar.dismissPopup();
			toolsBar.release();
			toolsBar = null;
		}

		indicatorBar = null;
		contentId = null;
		chapterId = null;
		bookName = null;
		chapterName = null;
		chargeMode = null;
		bigLogo = null;
		chapterInfo = null;
		controlPanel = null;
		audioManager = null;
		pageId = null;
		blockId = null;
		progressDialog = null;
		if (currentInstance == this) {
			currentInstance = null;
		}
		pageHandler = null;
		pendingIntent = null;
		unregisterReceiver(screenReceiver);
		chapterListView.release();

		if (favoriteIds != null) {
			favoriteIds.clear();
			favoriteIds = null;
		}
		if (bookmarkEntries != null) {
			bookmarkEntries.clear();
			bookmarkEntries = null;
		}
		// 恢复系统亮度
		BrightnessSettings.applyMode(this,
				ReaderPreferences.getSystemScreenBrightnessMode());
		super.onDestroy();
	}

	/**
	 * BACK is consumed on press and only recorded in backKeyDown; the action happens in onKeyUp.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backKeyDown = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * A key release within 500 ms of the last handled one goes to the default handling without
	 * updating lastKeyTime. For example, releases at 1000 and 1300 ms give 300 < 500, so the
	 * second is passed on, and a release at 1600 ms is measured from 1000 and handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;

		// 当一次按钮抬起的时间与上次的时间间隔小于500毫秒只保留以前按钮功能，不再接受新的请求
		if (event.getEventTime() - lastKeyTime < 500) {
			flag = super.onKeyUp(keyCode, event);
		} else {
			lastKeyTime = event.getEventTime();
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				applyVolumeSetting();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (!checkNetworkAvailable()) {
					return flag;
				}
				// Arrow keys turn pages only when an extension is known and it is not ".p2f"; the
				// indicator is refreshed either way.
				if (fileExtension != null
						&& !".p2f".equalsIgnoreCase(fileExtension)) {
					goToPrevPage();
				}
				updateControlPanelText();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (!checkNetworkAvailable()) {
					return flag;
				}
				if (fileExtension != null
						&& !".p2f".equalsIgnoreCase(fileExtension)) {
					goToNextPage();
				}
				updateControlPanelText();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back first hides visible bars; if the chapter list is scrolled into view it
				// scrolls back; only otherwise does handleBackPressed run. Back releases are
				// always consumed here.
				if (event.getAction() == KeyEvent.ACTION_UP && backKeyDown) {
					backKeyDown = false;
					if (isFullScreen && readerLayout != null
							&& !readerLayout.isScrolled()) {
						hideControls();
						readerLayout.setComicMode(false);
						isFullScreen = false;
					} else {
						if (readerLayout != null && readerLayout.isScrolled()) {
							readerLayout.scrollToStart();
							return true;
						}

						handleBackPressed();
					}
				}

				return true;
			}
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/**
	 * Reuses this screen for a new chapter request. Open dialogs, bars, scroll position and
	 * chapter state are reset, then initViews, readIntentData, initializeService and
	 * launchChapterList run in the order onCreate uses, without rebuilding the root layout.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.debug("ComicReader", "onNewIntent");

		if (readerLayout != null)
			readerLayout.resetScroll();

		if (menuDialogHolder != null) {
			menuDialogHolder.setVisibility(View.GONE);
		}

		if (readerLayout != null && readerLayout.isScrolled()) {
			readerLayout.scrollToStart();
		}
		controlsHidden = true;
		isFullScreen = false;
		needUpdateRecord = true;
		ismiguShow = false;
		removeDialog(DIALOG_CHAPTER_END);
		removeDialog(COMIC_DIALOG_READ_AGAIN);
		if (comicView != null) {
			comicView.reset();
		}

		if (chapterEndDialog != null && chapterEndDialog.isShowing())
			chapterEndDialog.dismiss();
		if (readAgainDialog != null && readAgainDialog.isShowing())
			readAgainDialog.dismiss();
		toggleFullScreen();
		// Stored before readIntentData runs so it reads this Intent instead of the original one.
		pendingIntent = intent;

		hasInitialized = false;
		chapterInfo = null;
		contentPath = null;
		partContentCount = 0;

		initViews();
		readIntentData();
		initializeService();
		launchChapterList();
		readerState = 1;
		readerLayout.setComicMode(false);
		super.onNewIntent(intent);
	}

	/**
	 * Stops auto play when it is running with controlsHidden false, restoring the bars. Saves the
	 * reading state with savePosition true, so an offline bookmark is queued as well.
	 */
	@Override
	protected void onPause() {
		AppLogger.info("ComicReader", "ComicReader.onPause() entered");
		super.onPause();
		isShowing = false;

		if (autoPlaying && !controlsHidden) {
			showControls();
			isFullScreen = true;
			resetAutoPlayView();
			autoPlaying = false;
		}
		/**
		 * Save current reading state
		 */
		if (progressEnabled && hasInitialized && !controlsHidden) {
			saveReadState(true);
		}
	}

	@Override
	protected void onRestart() {
		AppLogger.info("ComicReader", "ComicReader.onRestart() entered");
		super.onRestart();
	}

	/**
	 * Recreates the indicator if it was dropped, recomputes the touch band, re-applies settings
	 * for an initialised chapter and locks portrait orientation. When the stored night theme
	 * differs from the one last applied, all skins are refreshed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		AppLogger.info("ComicReader", "ComicReader.onResume() entered");
		finishOtherReaders();
		if (indicatorBar == null) {
			initIndicatorBar();
			indicatorBar.setTotal(1);
			indicatorBar.setProgress(1, true);
			indicatorBar.clearFocus();
		}
		if (comicView != null && toolsBar != null) {
			if (isFullScreen) {
				touchTopBound = toolsBar.titleBar.getHeight();
				touchBottomBound = comicView.viewHeight
						- toolsBar.bottomBar.getHeight();
			} else {
				touchTopBound = 0;
				touchBottomBound = comicView.viewHeight;
			}

		}
		if (hasInitialized) {
			updateSetting();
			applyPageTurnSetting();
			applyVolumeSetting();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (readerLayout != null) {
			readerLayout.clampChild();
		}

		if (nightTheme != ReaderPreferences.isNightTheme()) {
			nightTheme = ReaderPreferences.isNightTheme();
			updateUIResource();
		}
	}

	/**
	 * super is not called, so no view state is saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// no instance state is kept
	}

	/**
	 * Buys a single chapter with productId from the charge reply and pageParam as the "parameters"
	 * value.
	 */
	public void sendBuyRequest() {
		final Bundle args = new Bundle();
		args.putString("productId", productId);
		args.putString("contentId", contentId);
		args.putString("chapterId", chapterId);
		args.putString("parameters", String.valueOf(pageParam));
		args.putString("version", null);
		args.putString("versionCartoon", cartoonVersion);
		args.putString("catalogId", null);
		args.putInt("counter", counter);
		args.putString("simsi", simSi);
		args.putString("stoken", sToken);
		args.putString("verifyCode", null);
		final HashMap<String, String> headers = new HashMap<String, String>();
		String sUserId = LoginModel.getEncodedUserId();
		headers.put("x-obletec-msisdn", sUserId);
		args.putSerializable("hesders", headers);
		buyRequester.sendWithArgs(args);
	}

	/**
	 * Buys through the monthly product with a count of 1; replies arrive on uiHandler.
	 */
	public void sendBuyMonthRequest() {
		final Bundle args = new Bundle();
		args.putString("productId", productId);
		args.putString("contentId", contentId);
		args.putString("chapterId", chapterId);
		args.putString("fascicleId", null);
		args.putString("catalogId", null);
		args.putInt("count", 1);
		args.putInt("counter", counter);
		args.putString("simsi", simSi);
		args.putString("stoken", sToken);
		args.putString("verifyCode", null);
		final HashMap<String, String> headers = new HashMap<String, String>();
		String sUserId = LoginModel.getEncodedUserId();
		headers.put("x-obletec-msisdn", sUserId);
		args.putSerializable("hesders", headers);
		monthRequester.sendWithArgs(args);
	}

	/**
	 * Adds the view to the superclass list of skin views when that list exists.
	 */
	@Override
	public void registerSkinView(MainScreenCallback callback) {
		if (mSkinViewList != null) {
			mSkinViewList.add(callback);
		}
	}

	// 在数据库缓存中查找
	public void queryFormDB() {
		// A download counts only if its file still exists and its record status is 3. Without one,
		// isOnline is set back to true even if an earlier chapter was offline. The tracking event
		// started here depends on the result and on the entry-point flags.
		boolean online = true;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		DownloadData download = dbHelper.queryDownload(contentId, chapterId);
		if (download != null && !StringUtils.isEmpty(download.localPath)) {
			File file = new File(download.localPath);
			if (file != null && file.exists()
					&& download.status == 3) {
				// 直接获取下载路径
				contentPath = download.localPath;
				fileExtension = download.fileExtension;
				resourceType = download.resourceType;
				AppLogger.debug("ComicReader", "mResourceType = "
						+ resourceType);
				if (resourceType != null && "6".equals(resourceType)) {
					resourceType = ComicReader.resourceTypeTwo;
				} else {
					resourceType = ComicReader.resourceTypeOne;
				}
				online = false;
				if (chapterName == null && download.chapterName != null) {
					chapterName = download.chapterName;
				}
				AppLogger.info("ComicReader",
						"ComicReader.queryFormDB(), chapter is downloaded, path="
								+ contentPath);
			}
		}
		isOnline = online;
		if (!isOnline) {
			if (fromDetailTrack) {
				startTrackOnEvent("dt_comi_offlineRead", "");
				onKVEventStart("time_dtComiOflineRea", "tdcofr_dtComiOflineRea");
			}
			if (fromBookshelfTrack) {
				startTrackOnEvent("bs_comi_offlineRead", "");
				onKVEventStart("time_bsComiOflineRea", "tcofr_bsComiOflineRea");
			}
		} else {
			if (fromDetailTrack) {
				startTrackOnEvent("dt_comic_onlineRead", "");
				onKVEventStart("time_dtComiOnlineRea", "tdcor_dtComiOnlineRea");
			}
			if (fromBookshelfTrack) {
				startTrackOnEvent("bs_comic_onlineRead", "");
				onKVEventStart("time_bsComiOnlineRea", "tcor_bsComiOnlineRea");
			}
		}
	}

	/**
	 * Saves progress first. With a connection, an offline chapter requests the catalog and sets
	 * needRefreshChapter so the reply shows the end-of-chapter dialog; the request is skipped
	 * while a loading dialog is showing. An online chapter shows that dialog at once, and without
	 * a connection the read-again dialog appears.
	 */
	public void onSubscribeClick() {
		if (autoPlaying) {
			resetAutoPlayView();
		}
		/**
		 * Save current reading state
		 */
		if (progressEnabled && hasInitialized) {
			saveReadState(false);
		}
		if (NetworkManager.getInstance(context).isConnected()) {
			if (!isOnline) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					return;
				}
				sendCatalogRequest();
				recordRequestOrder();
				needRefreshChapter = true;
				chapterNum = 0;
				// A fresh loading dialog replaces the old one only when one existed, sized by
				// isFullScreen.
				if (loadingDialog != null) {
					loadingDialog = null;
					if (!isFullScreen) {
						loadingDialog = new LoadingDialog(this, true);
					} else {
						loadingDialog = new LoadingDialog(this, false);
					}
				}
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				if (ignoreResults) {
					ignoreResults = false;
				}
			} else {
				showChapterEndDialog();
			}
		} else {
			showDialog(COMIC_DIALOG_READ_AGAIN);
		}
	}

	/**
	 * Requests chapter information; the reply comes back as request 2 and is handled only while a
	 * request marker is present.
	 */
	public void sendCatalogRequest() {
		Bundle args = new Bundle();
		args.putString("catalogId", null);
		args.putString("contentId", contentId);
		args.putString("chapterId", chapterId);
		args.putString("versionCartoon", cartoonVersion);
		args.putString("pageId", pageId);
		args.putString("blockId", blockId);
		catalogRequester.sendWithArgs(args);
	}

	/**
	 * Adds the content to favourites; onAddFavoriteResult resends it on status 2019.
	 */
	public void sendFavoriteRequest() {
		Bundle args = new Bundle();
		args.putString("contentID", contentId);
		favoriteRequester.sendWithArgs(args);
	}

	/**
	 * Opens the book's detail page in the in-app web screen, or shows the network hint when
	 * offline.
	 */
	public void openDetailPage() {
		startTrackOnEvent("image_click_detIcon", "");
		if (!NetworkManager.getInstance(context).isConnected()) {
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
			return;
		}
		final Intent intent = new Intent(context, CommonWebPage.class);
		final String url = "http://wap.comicreader.example/cbc/l/v.jsp?vt=3&bid="
				+ contentId;
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	/**
	 * Requires a connection and a login; the comment screen opens from commentLoginCallback.
	 */
	public void openCommentPage() {
		startTrackOnEvent("image_click_comIcon", "");
		if (!NetworkManager.getInstance(context).isConnected()) {
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
		} else {
			LoginHelper.startLogin(context, commentLoginCallback);
		}
	}

	/**
	 * Requires a connection and a login; what follows the login comes from shareLoginCallback.
	 */
	public void openSharePage() {
		startTrackOnEvent("image_click_shaIcon", "");
		if (!NetworkManager.getInstance(context).isConnected()) {
			ComicView.showToast(
					getString(R.string.network_error_hint),
					Toast.LENGTH_LONG);
		} else {
			LoginHelper.startLogin(context, shareLoginCallback);
		}
	}

	/**
	 * 检测网络转换
	 */
	public boolean checkNetworkAvailable() {
		// Offline reading always passes. Online reading without a connection fails unless offline
		// mode is set, and after such a failure the next passing check shows a connected toast
		// once.
		if (isOnline) {
			if (!NetworkManager.getInstance(context).isConnected()
					&& !ReaderPreferences.isOffline()) {
				networkErrorShown = true;
				ComicView.showToast(
						getString(R.string.network_error_hint),
						Toast.LENGTH_LONG);
				return false;
			} else {
				if (networkErrorShown) {
					networkErrorShown = false;
					ComicView.showToast(getString(R.string.toast_connected),
							Toast.LENGTH_LONG);
				}
			}
		}
		return true;
	}

	@Override
	public void onReaderAction() {
		readerLayout.scrollToStart();
	}

	/**
	 * Sends the add-user-bookmark request for the given page with an empty header map.
	 */
	public void requestPageInfo(final int position) {
		final Bundle args = new Bundle();
		args.putString("contentID", contentId);
		args.putString("chapterID", chapterId);
		args.putInt("position", position);
		final HashMap<String, String> headers = new HashMap<String, String>();
		args.putSerializable("hesders", headers);
		userBookmarkRequester.sendWithArgs(args);
	}

	/**
	 * Sends a system bookmark for the given page with a new presenter each time; the offline flag
	 * chooses the presenter's async send over its direct send.
	 */
	public void requestPartContent(final int position, boolean isOffline) {
		final Bundle args = new Bundle();
		args.putString("contentID", contentId);
		args.putString("chapterID", chapterId);
		args.putInt("position", position);
		args.putInt("isResponse", 0);

		systemBookmarkRequester = new AddSystemBookmarkPresenter(context,
				uiHandler);
		if (isOffline) {
			systemBookmarkRequester.sendRequestAsync(args);
		} else {
			systemBookmarkRequester.sendWithArgs(args);
		}
	}

	@Override
	public void onReaderActionWithIntent(Intent intent) {
		onNewIntent(intent);
	}

	/**
	 * Handle part content synchronizing
	 */
	public void handlePartContentResult(final String status, final int request,
			final Bundle extras, final Object parsedResult) {
		// The log line increments partContentCount. Replies without extras or with request 0 are
		// dropped. Null status closes the reader, and session statuses "-1", "7071", "9002" and
		// "9003" offer a resend unless stale dialogs were dismissed. "9009" starts a login, "0"
		// and "2017" load content, "2016" handles charges, "2053" opens the purchase screen once,
		// and other statuses close the reader.
		AppLogger.info("ComicReader",
				"ComicReader.handleResultPartContent() entered, count="
						+ partContentCount++);
		if (extras == null || request == 0) {
			return;
		}
		AppLogger.info(
				"ComicReader",
				"ComicReader.handleResultPartContent(), request=" + request
						+ ", status=" + status);
		if (status == null) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
					this);
			sessionErrDialog.showErrorMessage(false);
			exitReader();
			return;
		}
		if (status != null
				&& (status.equalsIgnoreCase("-1")
						|| status.equalsIgnoreCase("7071")
						|| status.equalsIgnoreCase("9002") || status
						.equalsIgnoreCase("9003"))) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			dismissLoadingDialog();
			if (!SessionErrorDialog.dismissStaleDialogs(this)) {
				final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
						this);
				final ConnectedResendListener resendListener = new ConnectedResendListener(
						this, request);
				sessionErrDialog.handleSessionError(true, status,
						resendListener);
			}
		} else if (status != null && "9009".equals(status)) {
			LoginHelper.startLogin(this, loginCallback);
		} else if (status.equalsIgnoreCase("0")
				|| status.equalsIgnoreCase("2017")) {
			onPartContentSuccess(status, request, extras);
		} else if (status.equalsIgnoreCase("2016")) {
			onChargeInfoResult(status, request, extras, parsedResult);
		} else if (status.equalsIgnoreCase("2049")) {
			pendingSubscribe = false;
			ConsumeWarningDialog.show(context,
					getString(R.string.consume_warning_title),
					getString(R.string.server_response_2049));
			exitReader();
		} else if (status.equalsIgnoreCase("2053")) {
			if (pendingSubscribe) {
				openChapterProduct(request);
				pendingSubscribe = false;
			}
		} else if (status.equalsIgnoreCase("2045")) {
			ComicView.showToast(getString(R.string.server_response_2045),
					Toast.LENGTH_LONG);
			exitReader();
		} else {// 处理其他返回状态
			SessionErrorDialog sessionErrDialog = new SessionErrorDialog(this);
			sessionErrDialog.showErrorMessage(false);
			exitReader();
		}
	}

	/**
	 * Does nothing when the network check fails. Starting sends message 2 unless the control panel
	 * is visible; finishing refreshes the bookmark button and indicator and sends message 3 unless
	 * the panel exists and is hidden.
	 */
	public void setLoadingState(boolean isLoading) {
		if (!checkNetworkAvailable()) {
			return;
		}
		setProgressBarIndeterminateVisibility(isLoading);
		if (isLoading) {
			if (controlPanel == null || controlPanel.getVisibility() != View.VISIBLE) {
				if (pageHandler != null) {
					pageHandler.sendEmptyMessage(2);
				}
			}
		} else {
			updateBookmarkState();
			updateControlPanelText();
			if (controlPanel == null || controlPanel.getVisibility() == View.VISIBLE) {
				if (pageHandler != null) {
					pageHandler.sendEmptyMessage(3);
				}
			}
		}
	}

	/**
	 * Requests 0, 1 and 5 are ignored, and 68 is handled before any status check. For the rest,
	 * null status closes the reader, session statuses offer a resend, "9009" starts a login and
	 * "-2" closes with a timeout message. Other statuses are routed by request code, and a
	 * chapter-info reply counts only while a request marker is pending.
	 */
	public boolean handleResult(final String status, int request,
			final Object parsedResult) {
		AppLogger.info("ComicReader", "ComicReader.handleResult(request="
				+ request + "), entered");
		if (ignoreResults) {
			return true;
		}
		if (request == 0
				|| request == 1
				|| request == 5) {
			return true;
		}
		if (request == 68) {
			onBookmarkListResult(status, request, (ResponseData) parsedResult);
			return true;
		}
		AppLogger.info("ComicReader", "ComicReader.handleResult(request="
				+ request + "), response status =" + status);
		if (status == null) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
					this);
			sessionErrDialog.showErrorMessage(false);
			exitReader();
			return false;
		}
		if (status != null
				&& (status.equalsIgnoreCase("-1")
						|| status.equalsIgnoreCase("7071")
						|| status.equalsIgnoreCase("9002") || status
						.equalsIgnoreCase("9003"))
				&& request != 5) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			dismissLoadingDialog();
			if (!SessionErrorDialog.dismissStaleDialogs(this)) {
				final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
						this);
				sessionErrDialog.handleSessionError(true, status,
						new ResendActionListener(this, request));

			}

		} else if (status != null && "9009".equals(status)) {
			LoginHelper.startLogin(this, loginCallback);
		} else if (status != null && status.equals("-2")
				&& request != 5) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// 请求超时
			ComicView.showToast(ErrorMessages.getMessage(status),
					Toast.LENGTH_SHORT);
			exitReader();
		} else {
			AppLogger.info("ComicReader",
					"ComicReader.handleResult(), mRequestOrderList.size() ="
							+ requestOrderList.size());
			if (request == 2
					&& requestOrderList.size() != 0) {// 获取章节解析信息
				processGetChapterInfoResult(status, request, parsedResult);
			} else if (request == 8) {
				onSubscribeContentResult(status,
						(ResponseData) parsedResult);
			} else if (request == 11) {
				onSubscribeCatalogResult(status,
						(ResponseData) parsedResult);
			} else if (request == 6) {// 添加收藏夹

				onAddFavoriteResult(status, (ResponseData) parsedResult);
			} else if (request == 83) {// 去除收藏夹

				onDeleteFavoriteResult(status);
			} else if (request == 4) {// 添加书签

				onAddBookmarkResult(status, (ResponseData) parsedResult);
			} else if (request == 38) {// 删除书签
				handleDeleteBookmark(status);
			} else if (request == 15) {// 月票信息
				onMonthlyTicketResult(status, request,
						(ResponseData) parsedResult);
			}
			return true;
		}
		return true;
	}

	/**
	 * Handles the monthly subscription reply (request 8). Status 0 or 2017 reloads the chapter,
	 * showing a toast only for "0" on the first success; 2049 closes with a consumption warning;
	 * 2053 opens the purchase screen once; any other status closes with its mapped message.
	 */
	public boolean onSubscribeContentResult(final String status,
			final ResponseData data) {
		AppLogger.info("ComicReader",
				"ComicReader.processSubscribeContentRusult(request="
						+ ", status=" + status + ") entered");

		if (ignoreResults) {
			return true;
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (status == null) {
			final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
					this);
			sessionErrDialog.showErrorMessage(false);
			exitReader();
			return false;
		}
		if (status != null
				&& (status.equalsIgnoreCase("-1")
						|| status.equalsIgnoreCase("7071")
						|| status.equalsIgnoreCase("9002") || status
						.equalsIgnoreCase("9003"))) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			dismissLoadingDialog();
			if (!SessionErrorDialog.dismissStaleDialogs(this)) {
				final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
						this);
				final ConnectionResultListener connResListener = new ConnectionResultListener(
						this);
				sessionErrDialog.handleSessionError(true, status,
						connResListener);
			}
		} else if (status != null && "9009".equals(status)) {
			LoginHelper.startLogin(this, loginCallback);

		} else if (status.equals("-2")) {
			// 请求超时
			ComicView.showToast(getString(R.string.network_error_hint),
					Toast.LENGTH_SHORT);
			exitReader();
		} else {
			dismissLoadingDialog();
			final String errorMessage = ErrorMessages.getMessage(status);
			switch (StringUtils.parseStatus(status)) {
			case 0:
			case 2017:// 订购成功
				if (!pendingSubscribe) {
					if ("0".equalsIgnoreCase(status)) {
						ComicView.showToast(
								getString(R.string.boutique_reserve_success),
								Toast.LENGTH_SHORT);
					}
					pendingSubscribe = true;
					if (comicView != null && comicView.pendingLoad) {
						comicView.pendingLoad = false;
						queryFormDB();
						initializeService();
						AppLogger.debug("ComicReader",
								"processSubscribeContentRusult hasInitialized="
										+ hasInitialized);
						AppLogger.debug("ComicReader",
								"processSubscribeContentRusult isOnLine="
										+ isOnline);
						if (!isOnline) {
							if (hasInitialized) {
								initChapterUi();
							}
						}
						break;
					}
				}
				queryFormDB();
				initializeService();
				break;
			case 2049:
				pendingSubscribe = false;
				ConsumeWarningDialog.show(context,
						getString(R.string.consume_warning_title),
						getString(R.string.server_response_2049));
				exitReader();
				break;
			case 2053:
				// 提示付款
				if (pendingSubscribe) {
					openChapterProduct(8);
					pendingSubscribe = false;
				}
				break;
			default:
				AppLogger
						.error("ComicReader",
								"ComicReader.processSubscribeContentRusult(request="
										+ ", status="
										+ status
										+ "), unexpected result code");
				pendingSubscribe = false;
				ComicView.showToast(errorMessage, Toast.LENGTH_SHORT);
				exitReader();
				break;
			}
		}
		return true;
	}

	int savedReadMode;
	String savedAutoPlay;

	/**
	 * 点击目录回调
	 */
	@Override
	public void onReaderDismiss() {
		readerLayout.scrollToStart();
	}

	/**
	 * Applies the read mode to the view; does nothing before a view exists.
	 */
	public void setReadMode(int readMode) {
		AppLogger.debug("ComicReader", "setReadMode() mode = " + readMode);
		if (comicView != null) {
			comicView.setReadMode(readMode);
		}
	}

	/**
	 * Updates the indicator with the view's paging, clearing its highlight when back on resetPage,
	 * and refreshes the bookmark button. comicView is read without a null check here.
	 */
	public void updateIndicator(int currentPage, int total) {
		if (indicatorBar != null) {
			indicatorBar.setTotal(total);
			indicatorBar.setProgress(currentPage, true);
			if (resetPage == comicView.getCurrentPage()) {
				indicatorBar.setHighlighted(false);
			}
		}
		updateBookmarkState();
	}

	String ticketLanguage;

	String ticketLabel;

	/**
	 * Despite its name, sets recordPending, which onPausePageState checks.
	 */
	public void setNeedUpdateRecord(final boolean state) {
		this.recordPending = state;
	}

	/**
	 * 获取章节详细信息
	 */
	public boolean processGetChapterInfoResult(final String status,
			final int request, final Object parsedResult) {
		// The request marker is polled before the status is read, so a failed reply also uses it
		// up. Status 0 with a parsed chapter either shows the end-of-chapter dialog, when
		// needRefreshChapter is set, or rechecks the download cache and loads the chapter. Status
		// 2016 opens the purchase screen.
		AppLogger.info("ComicReader",
				"ComicReader.processGetChapterInfoResult(request=" + ", status="
						+ status + ") entered");

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		requestOrderList.poll();
		switch (StringUtils.parseStatus(status)) {
		case 0:
			if (parsedResult == null) {
				AppLogger.error(
						"ComicReader",
						"ComicReader.processGetChapterInfoResult(request=" + ", status="
								+ status + "), CM_Utility.getSaxData return null");
			} else {
				if (parsedResult != null) {
					chapterInfo = ContentParser.getInstance()
							.parse((ResponseData) parsedResult);
				}
				if (chapterInfo == null) {
					ComicView.showToast(getString(R.string.format_error),
							Toast.LENGTH_SHORT);
				} else {
					chapterId = chapterInfo.getChapterId();
					if (needRefreshChapter) {
						needRefreshChapter = false;
						setLoadingState(false);
						showDialog(DIALOG_CHAPTER_END);
					} else {
						contentPath = chapterInfo.getContentPath();
						queryFormDB();
						updateUI();
					}
				}
			}
			break;
		case 2016:
			productInfo = (ContentProductInfo) parsedResult;
			if (productInfo != null) {
				chargeMode = productInfo.getChargeMode();
			}
			openChapterProduct(2);
			break;
		default:
			final SessionErrorDialog sessionErrDialog = new SessionErrorDialog(
					this);
			sessionErrDialog.showErrorMessage(false);
			break;
		}
		return true;
	}

	@Override
	public void onMainScreenShow() {
	}

	/**
	 * Applies the mode to the view and stores it only when it differs from the saved play mode.
	 */
	public void saveReadMode(final int readMode) {
		setReadMode(readMode);
		if (readMode != ReaderPreferences.getSettingPlayMode()) {
			ReaderPreferences.setSettingPlayMode(readMode);
			ReaderPreferences.commit();
		}
	}

	/**
	 * Read by reloadIfNeeded.
	 */
	public void setNeedRefresh(boolean b) {
		this.needRefresh = b;
	}

	@Override
	public void onNextPage() {
		goToNextPage();
	}

	@Override
	public void onPreviousPage() {
		goToPrevPage();
	}

	/**
	 * Turning the page by hand stops auto play; a single-page chapter is not moved.
	 */
	@Override
	public void onPageSelected(int currentPage, int totalPages) {
		autoPlaying = false;
		resetAutoPlayView();
		if (comicView != null && comicView.getPageCount() > 1) {
			goToPage(currentPage);
		}

	}

	/**
	 * The indicator counts from 1 and the view from 0, so selecting page 5 moves the view to index
	 * 4.
	 */
	protected void goToPage(int pageIndex) {
		int resultPage = pageIndex - 1;
		if (comicView != null) {
			comicView.goToPage(resultPage);
		}
	}

	/**
	 * MENU presses are consumed. While the control panel is not shown they toggle the bars for
	 * ".dmh" files, or for ".p2f" files in page mode 0. Other events go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (controlPanel == null || !controlPanel.isShown()) {
				if (".p2f".equalsIgnoreCase(fileExtension)
						&& comicView != null && comicView.pageMode == 0) {
					toggleScreenMode();
				} else if (".dmh".equalsIgnoreCase(fileExtension)) {
					toggleScreenMode();
				}
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private float touchTopBound;
	private float touchBottomBound;

	/**
	 * Without a view every event is consumed and dropped. Tap zones apply only while ismiguShow is
	 * set. With a view 1000 wide and 1200 high, a press at x < 400, or at y < 200 with x < 600,
	 * turns back; x > 600, or y > 1000 with x > 400, turns forward. Pages turn only while the bars
	 * are hidden and the file is not ".p2f". The event is always passed on afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;

		AppLogger.debug("ComicReader", "dispatchTouchEvent() ismiguShow = "
				+ ismiguShow);
		AppLogger.debug("ComicReader", "dispatchTouchEvent() mComicview = "
				+ comicView);

		if (comicView != null) {
			float moveX, moveY;
			double maxMoveX, maxMoveY;
			if (ismiguShow) {
				if ((menuDialogHolder != null && menuDialogHolder.handleTouch(
						event, this))
						|| (controlPanel != null && controlPanel.isShown())) {
					return ret;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (downX < 0 || downY < 0) {
						break;
					}
					// Presses on the title or bottom bar fall outside the band set by hideControls
					// and showControls and are left to the bars.
					if (downY > touchTopBound && downY < touchBottomBound) {
						if (downX < comicView.viewWidth * 0.4
								|| (downY < comicView.viewHeight * 1 / 6 && downX < comicView.viewWidth * 0.6)) {
							if (checkNetworkAvailable()) {
								autoPlaying = false;
								resetAutoPlayView();
								if (!isFullScreen
										&& !".p2f".equalsIgnoreCase(fileExtension)) {
									goToPrevPage();
								}
							}
						} else if (downX > comicView.viewWidth * 0.6
								|| (downY > comicView.viewHeight * 5 / 6 && downX > comicView.viewWidth * 0.4)) {
							if (checkNetworkAvailable()) {
								autoPlaying = false;
								resetAutoPlayView();
								if (!isFullScreen
										&& !".p2f".equalsIgnoreCase(fileExtension)) {
									goToNextPage();
								}
							}
						} else if (!controlsHidden) {
							// a tap in the middle of the page toggles the controls
							moveX = Math.abs(event.getX() - downX);
							moveY = Math.abs(event.getY() - downY);
							maxMoveX = comicView.viewWidth * 0.2;
							maxMoveY = comicView.viewHeight * 0.2;
							// The tap counts only when the finger moved at most 20% of the view in
							// each direction, and for ".p2f" files only in page mode 0.
							if (moveX <= maxMoveX
									&& moveY <= maxMoveY
									&& (!".p2f".equalsIgnoreCase(fileExtension)
											|| (comicView != null && comicView.pageMode == 0))) {
								if (isFullScreen && !readerLayout.isScrolled()) {
									hideControls();
									readerLayout.setComicMode(false);
									isFullScreen = false;
								} else {
									startTrackOnEvent("comi_cST_notFullS", "");
									readerLayout.setComicMode(true);
									isFullScreen = true;
									showControls();
								}
							}
						}
					}
					downY = -1;
					downX = -1;
					break;
				default:
					break;
				}
			}
			ret = super.dispatchTouchEvent(event);
		}
		return ret;
	}

	/**
	 * Recreates the loading dialog if missing, a fresh ComicView, the indicator, tool bar and
	 * control panel, and all presenters. rootLayout must already exist. The ComicView starts
	 * hidden until a chapter loads, and the saved play mode and speed are read into savedReadMode
	 * and savedAutoPlay.
	 */
	protected void initViews() {
		if (loadingDialog == null) {
			if (!isFullScreen) {
				loadingDialog = new LoadingDialog(this, true);
			} else {
				loadingDialog = new LoadingDialog(this, false);
			}
		}
		loadingDialog.setCancelListener(new ReaderCancelListener(this));
		loadingDialog.prepare();

		if (comicView != null) {
			comicView.reset();
			comicView.release();
			rootLayout.removeView(comicView);
			comicView = null;
		}
		comicView = new ComicView(context);
		rootLayout.addView(comicView);
		comicView.setBackgroundColor(getResources().getColor(
				R.color.background_color_oct));
		comicView.requestFocus();
		comicView.requestFocusFromTouch();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		savedReadMode = ReaderPreferences.getSettingPlayMode();
		savedAutoPlay = ReaderPreferences.getSettingAutoPlay();
		initIndicatorBar();
		pageHandler = new PageHandler(this);

		displayView = new DisplayView(this);
		moreView = new MoreView(this);
		moreView.setMenuListener(moreClickListener);
		moreView.setShareListener(shareClickListener);
		moreView.setCommentListener(commentClickListener);

		if (toolsBar != null) {
			toolsBar.dismissPopup();
			toolsBar.release();
			rootLayout.removeView(toolsBar);
			toolsBar = null;
		}
		initToolsBar();

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutListener(this));

		if (controlPanel == null) {
			controlPanel = new ControlPanel(context);
		}
		if (rootLayout != null) {
			// Removing before adding lets a panel kept from an earlier call be attached again
			// without a duplicate-parent error.
			rootLayout.removeView(controlPanel);
			rootLayout.addView(controlPanel);
			controlPanel.init();
		}

		comicView.setVisibility(View.GONE);

		buyRequester = new SubscribeContent4Presenter(context, resultHandler);
		monthRequester = new SubscribeContentPresenter(context, uiHandler);
		orderRequester = new SubscribeCatalogPresenter(context, uiHandler);
		favoriteRequester = new AddFavoritePresenter(this, uiHandler);
		deleteFavoriteRequester = new DeleteFavoritePresenter(this, uiHandler);
		systemBookmarkRequester = new AddSystemBookmarkPresenter(context,
				uiHandler);
		userBookmarkRequester = new AddUserBookmarkPresenter(context, uiHandler);
		catalogRequester = new ChapterInfoPresenter(context, uiHandler);
		nightTheme = ReaderPreferences.isNightTheme();
		updateUIResource();
	}

	/**
	 * Reapplies the current theme to the chapter list, tool bar, more view and indicator, skipping
	 * any not yet created.
	 */
	@Override
	public void updateUIResource() {
		updateChapterListSkin();
		if (toolsBar != null) {
			toolsBar.refreshTheme();
		}
		if (moreView != null) {
			moreView.applySkin();
		}
		if (indicatorBar != null) {
			indicatorBar.applySkin();
		}

	}

	@Override
	public void onMainScreenHide() {
	}

}
