/*
 * Runs the audio-book listening screen. For each chapter it decides whether to play a downloaded
 * file through the shared BookPlayer or to stream through an OnlinePlayer, and it fetches chapter
 * data and purchase prompts through presenters. It keeps the controls, progress bar, quality menu
 * and bookmarks in step with playback. handleResult takes each presenter reply's status and action
 * code, screens common session errors and passes the rest to the matching on...Result method.
 * handlePlaybackIntent reacts to the player actions registered in onCreate, while focus
 * broadcasts, headset broadcasts and phone-call callbacks pause and resume playback. Shared fields
 * such as isOnline, chapterId, chapterInfo, filePath, offset and quality are rewritten by
 * loadLocalChapter and the chapter-info handlers and read throughout, so loadLocalChapter runs
 * before a chapter is played.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookShelfGridMetrics;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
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
import com.obletec.bplusc.presenter.ReaderMode;
import com.obletec.bplusc.presenter.SubmitVotePresenter;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.model.AudioQuality;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.BookmarkLoader;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ListeningBookReaderView;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderThemes;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.reader.ui.PlayerState;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * One listening session. The static sInstance gives other screens and the exit prompt access to
 * the live activity, and the callbacks of ReaderActionCallback let the chapter list close itself
 * or reopen this screen with a new intent.
 */
public class ListeningBookActivity extends CMActivity implements ReaderActionCallback {
    /**
     * Static, so the flag outlives a single instance. onCreate and onDestroy check it together
     * with playbackReceiver before unregistering, so the player receiver is unregistered at most
     * once per registration.
     */
    private static boolean playbackReceiverRegistered;
    /**
     * Set in onCreate and cleared in onDestroy. getInstance returns it, and showExitDialog builds
     * its prompt only while it is non-null.
     */
    static ListeningBookActivity sInstance;
    /**
     * Text colour of the selected row in the quality dialog; refreshQualitySelection gives the
     * other rows the theme's white.
     */
    private static final int HIGHLIGHT_COLOR = Color.argb(255, 97, 155, 215);
    private RelativeLayout lastPartLayout;
    private int statusBarHeight;
    private ListeningBookVoiceBar voiceBar;
    private BookShelfGridMetrics bookShelfGridMetrics;
    /**
     * Streaming player, used while isOnline is true. It is created in initPlayback or when the
     * chapter changes, and destroyed in onDestroy and onNewIntent.
     */
    OnlinePlayer onlinePlayer;
    /**
     * Shared player for downloaded chapters, taken from BookPlayer.getInstance. It must be set
     * whenever isOnline is false, because the offline branches of saveLocalBookmark,
     * saveShelfBookmark and updateChapterList call it directly.
     */
    BookPlayer offlinePlayer;
    private LinearLayout listenLayout;
    SeekBar seekBar;
    private ImageView bookImage;
    Button playButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView chapterNameView;
    private TextView loadingView;
    private Button prevButton;
    private Button nextButton;
    /**
     * Selected bit rate, one of 32, 64 or 128. selectQualityByNetwork picks it from the network
     * type, and createQualityMenu moves it to an offered rate when the chapter lacks it.
     */
    int quality;
    /**
     * Index of quality within qualityMenuItems, or -1 when none of the fallback rates was found;
     * applyChapterInfo uses it to pick from qualityOptions.
     */
    int qualityIndex;
    /**
     * Audio source for the current chapter: the local file path when offline, otherwise the URL of
     * the selected quality entry.
     */
    private String filePath;
    /**
     * Last value read from offlinePlayer.getDuration in updateTrackInfo; the completion handler
     * shows it as the total time for offline chapters.
     */
    long duration;
    String contentId;
    private String fetchRemaining;
    /**
     * Chapter currently wanted. handleChapterInfo compares replies against it, so an answer for a
     * chapter the user has already left is dropped.
     */
    String chapterId;
    ReaderDialog continueDialog;
    Context appContext;
    TitleBar titleBar;
    private ChapterInfoPresenter chapterInfoPresenter;
    private AddUserBookmarkPresenter userBookmarkPresenter;
    private AddSystemBookmarkPresenter systemBookmarkPresenter;
    private SubscribeContent2Presenter subscribePresenter;
    private AddFavoritePresenter favoritePresenter;
    private DeleteFavoritePresenter deleteFavoritePresenter;
    private SubmitVotePresenter votePresenter;
    private int counter;
    private int coverWidth;
    private int coverHeight;
    private String simsi;
    private String stoken;
    private SubscribeCatalogPresenter subscribeCatalogPresenter;
    private String bookDesc;
    private CenterMenuPanel menuPanel;
    private ToolbarMenu toolbarMenu;
    private String pageId;
    private String blockId;
    /**
     * Previous chapter id parsed from a downloaded chapter's description by loadLocalChapter; the
     * text "null" counts as no chapter.
     */
    private String prevChapterId;
    /**
     * Next chapter id from the same description; enablePlaybackControls derives hasNextChapter and
     * the next button state from it.
     */
    private String nextChapterId;
    private TextViewMultilineEllipse descView;
    /**
     * Position that switchQuality seeks back to after restarting the stream at the new rate.
     */
    long savedPosition;
    private boolean pendingDialog;
    private Intent currentIntent;
    private ImageView highQualityCheck;
    /**
     * Recreated by createQualityMenu, which cancels any older one. startHideTimer schedules
     * messageTask on it, and onDestroy cancels and purges it.
     */
    private Timer timer;
    private MessageTimerTask messageTask;
    /**
     * One single-entry map of label to rate for each offered rate, in the order 32, 64, 128; built
     * by buildQualityMenuItems and searched by findQualityMenuIndex.
     */
    List qualityMenuItems;
    ChapterListView chapterListView;
    private ListeningBookReaderView readerView;
    ListeningBookScrollableIndicatorBar scrollableIndicatorBar;
    /**
     * User bookmarks parsed from the last successful add-bookmark reply; findBookmarkId searches
     * them when the server reports a duplicate.
     */
    private ArrayList bookmarkItems;
    /**
     * Position sent with the last user bookmark; findBookmarkId matches it exactly against each
     * stored bookmark.
     */
    private int bookmarkPosition;
    private ListeningBookVoiceBar voiceBarLayout;
    private RelativeLayout contentLayout;
    ReaderDialog exitDialog;
    Button qualityButton;
    Dialog qualityDialog;
    private LinearLayout qualityView;
    private RelativeLayout lowQualityLayout;
    private RelativeLayout middleQualityLayout;
    private RelativeLayout highQualityLayout;
    private ImageView imageLine1;
    private ImageView imageLine2;
    private TextView lowQualityText;
    private ImageView lowQualityCheck;
    private TextView middleQualityText;
    private ImageView middleQualityCheck;
    private TextView highQualityText;
    protected String chapterName;
    protected String bookName;
    DisplayMetrics displayMetrics;
    BroadcastReceiver audioFocusReceiver;
    BroadcastReceiver headsetReceiver;
    public ReaderDialog alertDialog;
    public ReaderDialog confirmDialog;
    public ScrollLayout scrollLayout;
    private final int baseState;
    /**
     * When true, reaching the end of a chapter moves on to the next one instead of showing the end
     * dialog. onResume reloads it from ReaderPreferences and dismissContinueDialog turns it on.
     */
    boolean continuePlay;
    /**
     * Written to ReaderPreferences after the continue-listening prompt is shown. It is 1, and the
     * prompt needs a stored 0, so the prompt does not come back by itself.
     */
    private int playStatus;
    public boolean hasNextChapter;
    /**
     * Compared with the paused or current position after a bookmark is added, to decide whether
     * the title bar shows the bookmark as set.
     */
    long lastBookmarkOffset;
    protected ChapterInfo2 chapterInfo;
    /**
     * Position to start from, or the position last read from a player, in the players' unit; it is
     * divided by 1000 before formatting. readIntent seeds it from the intent and every chapter
     * change resets it to 0.
     */
    protected int offset;
    /**
     * Last non-negative duration seen by updateTrackInfo. It is -1 until then, which makes the
     * total-time label read 00:00.
     */
    private long lastDuration;
    /**
     * Set by loadLocalChapter from the download record, and cleared by the chapter-change methods
     * when the new chapter is not downloaded and there is no network. It chooses the player, the
     * quality button and the bookmark path.
     */
    protected boolean isOnline;
    protected String chargeMode;
    private int activeState;
    /**
     * Set once a chapter's audio source is known and cleared by readIntent and onCreate. Together
     * with autoBookmark it decides whether progress is saved automatically.
     */
    protected boolean chapterReady;
    /**
     * Turned off while the product page is open or after a chapter reply fails to parse, and on
     * again after a subscription, a result code 2 or a new chapter reply.
     */
    private boolean autoBookmark;
    /**
     * True exactly when the chapter plays offline; passed to the chapter list as DOWNLOAD_FLAG.
     */
    private boolean downloadFlag;
    protected String bigLogo;
    protected String smallLogo;
    protected LoadingDialog loadingDialog;
    protected Dialog progressDialog;
    boolean cancelled;
    /**
     * Set on back key down, so onKeyUp reacts only to a press whose down event reached this
     * activity.
     */
    private boolean backKeyPressed;
    /**
     * Coordinates of the last ACTION_DOWN, reused by dispatchTouchEvent on ACTION_UP; both are -1
     * before any touch.
     */
    private float touchX;
    private float touchY;
    /**
     * Bottom margin, width and height of the vertical seek bar, read from dimension resources in
     * initViews; dispatchTouchEvent uses them to find that bar's rectangle.
     */
    private int seekMarginBottom;
    private int seekWidth;
    private int seekHeight;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    protected boolean pendingStart;
    /**
     * Read from BSVIEW_FLAG. When true, initPlayback applies the chapterInfo already held instead
     * of requesting it, and backToLastView skips the order-number broadcast and clears the flag.
     */
    private boolean fromBsView;
    /**
     * Set by onPhoneRing only when it paused a player, so onPhoneIdle resumes only playback that
     * the call interrupted.
     */
    private boolean pausedByCall;
    /** Set when unplugging the headset paused playback, so plugging it back in resumes it. */
    boolean pausedByHeadset;
    /**
     * Set when a focus loss paused something that was playing, so a focus gain resumes only that
     * playback and then clears the flag.
     */
    private boolean resumeAfterFocus;
    boolean subscribeDone;
    /**
     * Set after the product page is first opened for a paid chapter; later 2016 replies use it to
     * try a silent subscription at a known price.
     */
    private boolean productShown;
    /**
     * Price of the last successful content subscription, copied from subscribePrice in
     * onSubscribeContentResult.
     */
    private String subscribedPrice;
    /**
     * Price the user chose on the product page, delivered with result code 2 in onActivityResult.
     */
    private String subscribePrice;
    private String productType;
    /**
     * Hides the success toast for a subscription that onChapterInfoResult made automatically at a
     * price already paid.
     */
    private boolean suppressToast;
    /**
     * Product details from a 2016 chapter-info reply. openChapterProductInfo and
     * requestSubscribeContent read it, so it must be set before either runs.
     */
    ContentProductInfo productInfo;
    private String promotionType;
    String catalogId;
    protected String bookmarkId;
    /**
     * Content ids favourited in this session. showExitDialog does not offer the shelf prompt for
     * these, and onDeleteFavoriteResult removes from it.
     */
    List favoriteContents;
    private Boolean nightMode;
    private Boolean fromDetailTrack;
    private Boolean fromBookshelfTrack;
    /**
     * Rate chosen from the network type. On a network that is neither Wi-Fi nor mobile it keeps
     * its previous value, 32 at first.
     */
    private int networkQuality;
    /**
     * Quality entries from the chapter reply, or a single 32 entry wrapping the plain file URL
     * when the reply lists none.
     */
    private ArrayList qualityOptions;
    boolean loadingChapter;
    /**
     * Handler passed to each presenter created here for its replies, and to the cover download in
     * loadCoverImage.
     */
    private Handler resultHandler;
    /**
     * Carries message 1, which scheduleProgressUpdate queues and resetPlaybackUI removes to stop
     * the progress loop.
     */
    private Handler progressHandler;
    private View.OnClickListener backClickListener;
    private View.OnClickListener bookmarkClickListener;
    private View.OnClickListener collectionClickListener;
    private View.OnClickListener chapterListClickListener;
    LoginCallback2 contentLoginCallback;
    private View.OnClickListener prevClickListener;
    private View.OnClickListener nextClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private View.OnClickListener playClickListener;
    protected BroadcastReceiver playbackReceiver;
    protected BroadcastReceiver finishReceiver;
    LoginCallback2 subscribeLoginCallback;
    private View.OnTouchListener qualityItemTouchListener;
    Handler delayHandler;
    private View.OnClickListener qualityButtonClickListener;
    LoginCallback2 catalogLoginCallback;

    /**
     * Sets field defaults and binds each listener, login callback and handler object to this
     * instance. They exist before onCreate, so initViews can attach them to the views as soon as
     * those are found.
     */
    public ListeningBookActivity() {
        baseState = 1;
        continuePlay = false;
        playStatus = 1;
        hasNextChapter = true;
        lastBookmarkOffset = 0L;
        chapterInfo = null;
        offset = 0;
        lastDuration = -1L;
        isOnline = true;
        chargeMode = null;
        activeState = 0;
        chapterReady = false;
        autoBookmark = true;
        downloadFlag = false;
        bigLogo = null;
        smallLogo = null;
        loadingDialog = null;
        progressDialog = null;
        cancelled = false;
        backKeyPressed = false;
        touchX = -1.0F;
        touchY = -1.0F;
        seekMarginBottom = 0;
        seekWidth = 0;
        seekHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        densityDpi = 0;
        pendingStart = false;
        fromBsView = false;
        pausedByCall = false;
        resumeAfterFocus = false;
        subscribeDone = false;
        productShown = false;
        subscribedPrice = null;
        subscribePrice = null;
        productType = null;
        suppressToast = false;
        productInfo = null;
        promotionType = null;
        catalogId = null;
        bookmarkId = null;
        favoriteContents = null;
        nightMode = false;
        fromDetailTrack = false;
        fromBookshelfTrack = false;
        networkQuality = 32;
        qualityOptions = null;
        loadingChapter = false;
        resultHandler = new ActivityMessageHandler(this);
        progressHandler = new ProgressHandler(this);
        backClickListener = new BackClickListener(this);
        bookmarkClickListener = new BookmarkClickListener(this);
        collectionClickListener = new FavoriteClickListener(this);
        chapterListClickListener = new ChapterListClickListener(this);
        contentLoginCallback = new LoginRetryTask(this);
        prevClickListener = new PreviousChapterClickListener(this);
        nextClickListener = new NextChapterClickListener(this);
        seekBarChangeListener = new ListeningBookSeekBarListener(this);
        playClickListener = new ListeningBookPlayClickListener(this);
        playbackReceiver = null;
        finishReceiver = null;
        subscribeLoginCallback = new DeferredLoginTask(this);
        qualityItemTouchListener = new PlayTouchListener(this);
        delayHandler = new DialogHandler(this);
        qualityButtonClickListener = new QualityButtonClickListener(this);
        catalogLoginCallback = new NetworkCheckTask(this);
    }

    /**
     * Refreshes buffer progress, the play icon and the total-time label for offline playback; it
     * does nothing while offlinePlayer is null.
     */
    private void updateTrackInfo() {
        if (offlinePlayer != null) {
            // bufferPercent is a percentage and the indicator runs to 1000, so 37 becomes 370.
            scrollableIndicatorBar.setProgress(PlaybackState.bufferPercent * 10);
            refreshPlayButton();
            try {
                duration = offlinePlayer.getDuration();
                AppLogger.info("ListeningBook", "updateTrackInfo,duration:" + duration);
                // A negative duration means the player does not know it yet, so the last known
                // total stays on screen, or 00:00 before one was seen.
                if (duration < 0L) {
                    if (lastDuration < 0L) {
                        scrollableIndicatorBar.setTotalTime("00:00");
                    } else {
                        scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, lastDuration / 1000L));
                    }
                } else if (duration > 0L && duration < 1000L) {
                    // Durations under one second are shown as one second rather than zero: 600
                    // reads as 1 second. A duration of exactly 0 falls to the last branch and
                    // shows zero.
                    lastDuration = duration;
                    scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, 1L));
                } else {
                    lastDuration = duration;
                    // Integer division drops the remainder: 90500 shows as 90 seconds.
                    scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, lastDuration / 1000L));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the pause icon only while the offline player exists and is playing; every other case,
     * online mode included, shows the play icon.
     */
    private void refreshPlayButton() {
        try {
            if (offlinePlayer != null && offlinePlayer.isPlaying()) {
                playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
            } else {
                playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_play));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 刷新播放进度，返回距下次刷新的毫秒数 */
    final long refreshProgress() {
        // 500 ms is the polling delay used when there is no player, the chapter has completed,
        // playback is paused or reading the player throws.
        long remain;
        if (offlinePlayer == null) {
            remain = 500L;
        } else {
            remain = 500L;
            try {
                if (offlinePlayer.completed) {
                    scrollableIndicatorBar.setCurrentTime(PlaybackState.formatTime(this, 0L));
                    remain = 500L;
                } else {
                    long position = offlinePlayer.getCurrentPosition();
                    // Aims the next refresh at the next whole second: at position 12345 the delay
                    // is 655.
                    remain = 1000L - position % 1000L;
                    if (position >= 0L) {
                        scrollableIndicatorBar.setCurrentTime(PlaybackState.formatTime(this, position / 1000L));
                        if (!offlinePlayer.isPlaying()) {
                            remain = 500L;
                        }
                        // Progress is in thousandths of the duration: 45000 of 90000 gives 500.
                        scrollableIndicatorBar.setProgress((int) (1000L * position / offlinePlayer.getDuration()));
                    } else {
                        // A negative position means nothing is loaded, so both time labels and
                        // both progress values are reset.
                        scrollableIndicatorBar.setCurrentTime("00:00");
                        if (lastDuration < 0L) {
                            scrollableIndicatorBar.setTotalTime("00:00");
                        } else {
                            scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, lastDuration / 1000L));
                        }
                        seekBar.setSecondaryProgress(0);
                        scrollableIndicatorBar.setProgress(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return remain;
    }

    /**
     * Sends a user bookmark at the position of the player for the current mode; without a network
     * it only shows a toast. The progress dialog opened here is closed by onAddUserBookmarkResult
     * when the reply comes back as action 4.
     */
    final void addUserBookmark() {
        if (!NetworkManager.getInstance(appContext).isConnected()) {
            Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
            showProgressDialog();
            // Stays 0 when the player for the current mode is null.
            int markOffset = 0;
            if (onlinePlayer != null && isOnline) {
                markOffset = (int) onlinePlayer.getPosition();
            }
            if (offlinePlayer != null && !isOnline) {
                markOffset = (int) offlinePlayer.getCurrentPosition();
            }
            // Falls back to the id held in chapterInfo, so the request carries a chapter.
            if (chapterId == null && chapterInfo != null) {
                chapterId = chapterInfo.getChapterId();
            }
            AppLogger.error("ListeningBook", "userbook mark offset:" + markOffset);
            sendUserBookmark(markOffset);
        }
    }

    /**
     * Moves to the previous chapter. Online the neighbour comes from chapterInfo, offline from
     * prevChapterId parsed out of the download description. loadLocalChapter then decides whether
     * the new chapter plays from a file or must be streamed, which can flip isOnline, so the later
     * branches test the updated mode.
     */
    final void playPreviousChapter() {
        scrollableIndicatorBar.hideTipsView();
        chapterReady = true;
        if (isOnline) {
            // Position is saved before any player is stopped, so the bookmark records where
            // listening stopped in the chapter being left.
            saveLocalBookmark(false);
            saveProgressToShelf();
            // With no previous chapter only the play icon is refreshed and nothing else changes.
            if (chapterInfo == null || chapterInfo.getPrevChapterId() == null) {
                refreshPlayButton();
                return;
            }
            chapterId = chapterInfo.getPrevChapterId();
            if (chapterInfo != null && chapterInfo.getPrevChapterName() != null) {
                chapterName = chapterInfo.getPrevChapterName();
            }
            // Switches isOnline to false when the previous chapter is downloaded, which lets it
            // play without a network.
            loadLocalChapter();
            // Still online with no network: chapterId and chapterName already name the new
            // chapter, but nothing is played.
            if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (onlinePlayer != null) {
                onlinePlayer.stop();
                offset = 0;
            }
            // Reached when loadLocalChapter found a download; the loading dialog left from
            // streaming is hidden.
            if (!isOnline && loadingDialog != null && loadingDialog.isLoading()) {
                loadingDialog.hideLoading();
            }
        } else {
            // The text "null" is how a missing neighbour appears in the parsed download
            // description.
            if (prevChapterId == null || prevChapterId.equalsIgnoreCase("null")) {
                refreshPlayButton();
                return;
            }
            chapterId = prevChapterId;
            loadLocalChapter();
            // The chapter is not downloaded and there is no network, so the screen is closed.
            if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
                isOnline = false;
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                backToLastView();
                return;
            }
        }
        // Stops the offline player in both modes, so the old file is not playing when the new
        // chapter starts.
        if (offlinePlayer != null) {
            offlinePlayer.stop();
            resetPlaybackUI();
        }
        // Controls stay disabled until enablePlaybackControls runs for the new chapter.
        disablePlaybackControls();
        if (pendingDialog) {
            pendingDialog = false;
            showNetworkError();
            removeDialog(1);
        }
        if (chapterName != null) {
            chapterNameView.setText(chapterName);
        }
        // The new chapter is started at position 0.
        offset = 0;
        if (!isOnline) {
            if (offlinePlayer == null) {
                offlinePlayer = BookPlayer.getInstance(this);
            }
            if (offlinePlayer != null && offlinePlayer.completed) {
                offlinePlayer.completed = false;
            }
            // Plays from the path that loadLocalChapter stored in filePath.
            offlinePlayer.play(filePath, offset);
            enablePlaybackControls();
        } else {
            if (onlinePlayer == null) {
                onlinePlayer = new OnlinePlayer(this, currentTimeView, totalTimeView, seekBar, loadingView, playButton,
                        nextButton, prevButton);
            } else {
                onlinePlayer.stop();
            }
            // Streaming starts only when the chapter-info reply reaches handleChapterInfo; the
            // loading dialog covers the wait.
            loadingDialog.showLoading();
            requestChapterInfo();
        }
        // Keeps the chapter list's highlight on the chapter just chosen.
        if (chapterId != null) {
            chapterListView.setCurrentChapterId(chapterId);
        }
    }

    /**
     * Mirror of playPreviousChapter for the following chapter, reading getNextChapterId online and
     * nextChapterId offline. The completion handler also calls it when continuePlay is on. Unlike
     * the previous-chapter version, it does not hide the loading dialog after switching to a
     * downloaded chapter.
     */
    final void playNextChapter() {
        scrollableIndicatorBar.hideTipsView();
        chapterReady = true;
        if (isOnline) {
            saveLocalBookmark(false);
            saveProgressToShelf();
            if (chapterInfo == null || chapterInfo.getNextChapterId() == null) {
                refreshPlayButton();
                return;
            }
            // Example: with chapterInfo naming next id c13, chapterId becomes c13 before
            // loadLocalChapter looks for its download.
            chapterId = chapterInfo.getNextChapterId();
            if (chapterInfo != null && chapterInfo.getNextChapterName() != null) {
                chapterName = chapterInfo.getNextChapterName();
            }
            loadLocalChapter();
            if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (onlinePlayer != null) {
                onlinePlayer.stop();
                offset = 0;
            }
        } else {
            // No usable next id offline: only the play icon is refreshed.
            if (nextChapterId == null || nextChapterId.equalsIgnoreCase("null")) {
                refreshPlayButton();
                return;
            }
            chapterId = nextChapterId;
            loadLocalChapter();
            // Same fallback as for the previous chapter: not downloaded and offline, so the screen
            // closes.
            if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
                isOnline = false;
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                backToLastView();
                return;
            }
        }
        if (offlinePlayer != null) {
            offlinePlayer.stop();
            resetPlaybackUI();
        }
        disablePlaybackControls();
        if (pendingDialog) {
            pendingDialog = false;
            showNetworkError();
            removeDialog(1);
        }
        if (chapterName != null) {
            chapterNameView.setText(chapterName);
        }
        offset = 0;
        if (!isOnline) {
            if (offlinePlayer == null) {
                offlinePlayer = BookPlayer.getInstance(this);
            }
            if (offlinePlayer != null && offlinePlayer.completed) {
                offlinePlayer.completed = false;
            }
            offlinePlayer.play(filePath, offset);
            enablePlaybackControls();
        } else {
            if (onlinePlayer == null) {
                onlinePlayer = new OnlinePlayer(this, currentTimeView, totalTimeView, seekBar, loadingView, playButton,
                        nextButton, prevButton);
            } else {
                onlinePlayer.stop();
            }
            // Playback begins when requestChapterInfo's reply is handled, not here.
            loadingDialog.showLoading();
            requestChapterInfo();
        }
        if (chapterId != null) {
            chapterListView.setCurrentChapterId(chapterId);
        }
    }

    /**
     * Warns only in online mode, where playback depends on the network.
     */
    private void showNetworkError() {
        if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
            Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before leaving an online book that is neither favourited this session nor on the shelf,
     * offers to add it to the shelf; in every other case it leaves at once.
     */
    final void showExitDialog() {
        if (isOnline && (favoriteContents == null || contentId == null || !favoriteContents.contains(contentId))
                && !ShelfBookmarkDb.getInstance(appContext).contains(contentId)) {
            View exitView = LayoutInflater.from(appContext).inflate(R.layout.book_reader_exit_dialog, null);
            TextView titleTextView = (TextView) exitView.findViewById(R.id.title);
            titleTextView.setTextColor(ThemeResources.getColor(R.color.white));
            titleTextView.setText(R.string.book_reader_exit_remind);
            MaskingButton closeButton = (MaskingButton) exitView.findViewById(R.id.close);
            closeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setOnClickListener(new ListeningBookDismissListener(this));
            ((TextView) exitView.findViewById(R.id.reader_exit_remind))
                    .setTextColor(ThemeResources.getColor(R.color.white));
            // The prompt is built on sInstance, so nothing is shown once the activity has been
            // destroyed.
            if (sInstance != null) {
                exitDialog = new ReaderDialog(sInstance, 0, 2);
                exitDialog.setContentPadding(0, 0, 0, 0);
                exitDialog.setCustomView(exitView)
                        .setPositiveButton(R.string.abstract_addshelfbookmark_confirm, new AddToShelfConfirmListener(this))
                        .setNegativeButton(R.string.abstract_addshelfbookmark_cancel, new DismissAndCloseListener(this));
                exitDialog.setCancelable(true);
                exitDialog.setCanceledOnTouchOutside(true);
                exitDialog.show();
            }
        } else {
            backToLastView();
        }
    }

    /**
     * Saves the current position locally, to the server and to the bookshelf, but only once a
     * chapter is ready and automatic bookmarks are on.
     */
    final void addSystemBookmark() {
        if (autoBookmark && chapterReady) {
            AppLogger.verbose("ListeningBook", "pre addSystemBookMark..///..//");
            saveLocalBookmark(false);
            AppLogger.verbose("ListeningBook", "pre local bookmark");
            saveProgressToShelf();
        }
    }

    /**
     * Records chapter and percentage in the bookshelf list through BookshelfManager. The
     * percentage uses integer arithmetic, so 45000 of 90000 gives 50, stored as "50.0%". offset is
     * overwritten with the current position as a side effect.
     */
    private void saveProgressToShelf() {
        float percent = 0.0F;
        if (!isOnline && offlinePlayer != null) {
            offset = (int) offlinePlayer.getCurrentPosition();
            if (offlinePlayer.getDuration() > 0L) {
                percent = offset * 100 / offlinePlayer.getDuration();
            }
        } else if (isOnline && onlinePlayer != null) {
            offset = (int) onlinePlayer.getPosition();
            if (onlinePlayer.duration > 0L) {
                percent = offset * 100 / onlinePlayer.duration;
            }
        }
        // 播放到99%时视为听完
        if ((int) percent == 99) {
            // Example: 89200 of 90000 gives 99, stored as "100.0%" with offset 0, so reopening
            // starts the chapter over. Exactly 100 is left with its real offset.
            percent = 100.0F;
            offset = 0;
        }
        if (chapterId == null && chapterInfo != null) {
            chapterId = chapterInfo.getChapterId();
        }
        if (chapterName == null && chapterInfo != null) {
            chapterName = chapterInfo.getChapterName();
        }
        // Type 5 is the same content type this screen passes as CONTENT_TYPE_TAG.
        BookshelfManager.getInstance(this).updateProgress(5, contentId, chapterId, chapterName, offset,
                String.valueOf(percent) + "%");
    }

    /**
     * Starts a BookmarkLoader that reports to BookListChangeListener; loadLocalChapter calls this
     * whenever a chapter has to be streamed.
     */
    private void loadBookmarks() {
        new BookmarkLoader(this, new BookListChangeListener(this));
    }

    // 试图恢复该章节之前的书签信息
    private String findBookmarkId() {
        // The chapter id match is case-insensitive and the position must match exactly. The last
        // match wins. bookmarkId is cleared first, so it stays null when nothing matches.
        bookmarkId = null;
        for (int i = 0; i < bookmarkItems.size(); i++) {
            String itemId = ((BookmarkItem) bookmarkItems.get(i)).getChapterId();
            int itemPosition = ((BookmarkItem) bookmarkItems.get(i)).getPosition();
            if (chapterId != null && itemId != null && chapterId.equalsIgnoreCase(itemId)
                    && bookmarkPosition == itemPosition) {
                bookmarkId = ((BookmarkItem) bookmarkItems.get(i)).getBookmarkId();
            }
        }
        return bookmarkId;
    }

    /**
     * Replaces any progress dialog already showing, so at most one stays on screen;
     * dismissProgressDialog closes it when the reply arrives.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = LoadingDialog.showLoading(this, "",
                getString(R.string.boutique_reserve_progress_info), true, true, false);
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Restarts offline playback of filePath at offset, stopping a prepared player first. It does
     * nothing online or when filePath is null. offlinePlayer must be set, which initPlayback does
     * before startOfflinePlayback calls this.
     */
    private void reloadOfflinePlayer() {
        if (!isOnline) {
            resetPlaybackUI();
            if (filePath != null) {
                if (offlinePlayer != null && offlinePlayer.isPrepared()) {
                    AppLogger.debug("ListeningBook", "realesed now player");
                    offlinePlayer.stop();
                }
                offlinePlayer.play(filePath, offset);
                enablePlaybackControls();
            }
        }
    }

    /**
     * Looks for the cover named after bigLogo in the image cache, then in the app's backup image
     * folder, and only then downloads it when connected. handleResult's case 1 reads the same
     * cache path to show the downloaded cover.
     */
    private void loadCoverImage() {
        String fileName = StorageUtils.getFileName(bigLogo);
        if (fileName != null) {
            String path = StorageUtils.getImageCacheDir() + fileName;
            if (FileUtils.exists(path)) {
                bookImage.setImageURI(Uri.parse(path));
                // Falls back to the default cover when no drawable resulted from the file.
                if (bookImage.getDrawable() == null) {
                    bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
                }
            } else if (FileUtils.backupImageExists(fileName)) {
                bookImage.setImageURI(Uri.parse("/data/data/com.beldetix.client/bak_image/" + fileName));
                if (bookImage.getDrawable() == null) {
                    bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
                }
            } else if (NetworkManager.getInstance(appContext).isConnected()) {
                DownloadContentPresenter presenter = new DownloadContentPresenter(appContext, resultHandler,
                        DownloadAction.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", bigLogo);
                presenter.sendRequest(bundle);
            }
        }
    }

    /**
     * Applies an already held chapterInfo without asking the server; initPlayback uses it when the
     * screen was opened from the bookshelf view. It returns false and shows a format error when
     * chapterInfo is null.
     */
    private boolean applyChapterInfo() {
        boolean result;
        if (chapterInfo == null) {
            Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            chapterId = chapterInfo.getChapterId();
            filePath = chapterInfo.getFileUrl();
            chapterName = chapterInfo.getChapterName();
            if (chapterInfo.getQualityList() != null) {
                qualityOptions = new ArrayList<>(chapterInfo.getQualityList());
            } else {
                // No quality list: a single 32 entry wraps the plain file URL, the same fallback
                // handleChapterInfo uses.
                qualityOptions = new ArrayList<>();
                AudioQuality qualityOption = new AudioQuality();
                qualityOption.setRate("32");
                qualityOption.setUrl(filePath);
                qualityOptions.add(qualityOption);
            }
            // With several qualities the entry at qualityIndex supplies the URL; with one, the
            // plain URL is kept.
            if (qualityOptions.size() > 1) {
                new AudioQuality();
                filePath = ((AudioQuality) qualityOptions.get(qualityIndex)).url;
            }
            chapterReady = true;
            // Only streaming is started here; offline playback is started by initPlayback through
            // startOfflinePlayback.
            if (isOnline) {
                descView.setContent(chapterInfo.getDescription());
                chapterNameView.setText(chapterName);
                onlinePlayer.play(filePath, offset, chapterInfo);
                if (autoBookmark && chapterReady) {
                    chapterId = chapterInfo.getChapterId();
                    saveLocalBookmark(false);
                    saveProgressToShelf();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 退出听书界面返回至上一个阅读界面
     */
    final void backToLastView() {
        // Stops and releases the stream before finishing, so audio ends with the screen.
        AppLogger.debug("ListeningBook", "enter backToLastView, from BSView: " + fromBsView);
        if (onlinePlayer != null) {
            AppLogger.debug("ListeningBook", "ListeningBookActivity. release streamplayer");
            onlinePlayer.stopStream();
            onlinePlayer.release();
        }
        // When opened from the bookshelf view the flag is only cleared; otherwise the chapter's
        // order number goes out as ORDER_NUM in a broadcast.
        if (fromBsView) {
            fromBsView = false;
        } else if (chapterInfo != null) {
            Intent intent = new Intent("BROADCAST_ORDER_NUM");
            intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Opens the product page for a chapter that must be bought, passing book, chapter and
     * productInfo, and waits for its result in onActivityResult. Automatic bookmarks stay off
     * until a result code 2, a subscription or a new chapter reply turns them on. productInfo must
     * already be set.
     */
    private void openChapterProductInfo() {
        suppressToast = false;
        setAutoBookmark(false);
        productType = productInfo.getProductType();
        catalogId = productInfo.getCatalogId();
        promotionType = productInfo.getPromotionType();
        Intent intent = new Intent(this, ChapterProductRichInfo.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "5");
        intent.putExtra("REQUEST_TAG", 14);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("CHAPTER_FETCHREMAINING_TAG", fetchRemaining);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("CATALOG_ID_TAG", "5");
        intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        intent.putExtra("CHARGEMODE", chargeMode);
        startActivityForResult(intent, 0);
    }

    /**
     * Rebuilds the quality menu for the current chapter's options and shows the quality button
     * with its click listener.
     */
    private void prepareQualityButton() {
        createQualityMenu();
        qualityButton.setVisibility(View.VISIBLE);
        qualityButton.setOnClickListener(qualityButtonClickListener);
    }

    /**
     * Sets ListeningBookConstants.defaultSpeed to the rate divided by eight for the three known
     * rates, so 32 gives 4.0 and 128 gives 16.0, and to 4.0 for any other value.
     */
    private void applyQualitySpeed() {
        switch (quality) {
            case 32:
                ListeningBookConstants.defaultSpeed = 4.0;
                break;
            case 64:
                ListeningBookConstants.defaultSpeed = 8.0;
                break;
            case 128:
                ListeningBookConstants.defaultSpeed = 16.0;
                break;
            default:
                ListeningBookConstants.defaultSpeed = 4.0;
                break;
        }
    }

    /**
     * Inflates the three-row quality view, highlights the current rate, hides rows for rates not
     * offered and wires each visible row to its menu index. The view becomes qualityDialog's
     * content, so createQualityMenu must have created the dialog and menu list first.
     */
    private void buildQualityMenu() {
        qualityView = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.setting_malv_item, null);
        if (qualityView != null) {
            lowQualityLayout = (RelativeLayout) qualityView.findViewById(R.id.setting_malv_item_layout_low);
            middleQualityLayout = (RelativeLayout) qualityView.findViewById(R.id.setting_malv_item_layout_middle);
            highQualityLayout = (RelativeLayout) qualityView.findViewById(R.id.setting_malv_item_layout_high);
            imageLine1 = (ImageView) qualityView.findViewById(R.id.setting_malv_item_line1);
            imageLine2 = (ImageView) qualityView.findViewById(R.id.setting_malv_item_line2);
            lowQualityText = (TextView) qualityView.findViewById(R.id.setting_malv_item_desp_low);
            lowQualityCheck = (ImageView) qualityView.findViewById(R.id.setting_malv_item_check_low);
            middleQualityText = (TextView) qualityView.findViewById(R.id.setting_malv_item_desp_middle);
            middleQualityCheck = (ImageView) qualityView.findViewById(R.id.setting_malv_item_check_middle);
            highQualityText = (TextView) qualityView.findViewById(R.id.setting_malv_item_desp_high);
            highQualityCheck = (ImageView) qualityView.findViewById(R.id.setting_malv_item_check_high);
            lowQualityText.setText(appContext.getResources().getString(R.string.listen_book_malv_fomal_rate) + "  ");
            middleQualityText.setText(appContext.getResources().getString(R.string.listen_book_malv_clear_rate) + "  ");
            highQualityText.setText(appContext.getResources().getString(R.string.listen_book_malv_big_rate));
            lowQualityText.setTextColor(ThemeResources.getColor(R.color.white));
            middleQualityText.setTextColor(ThemeResources.getColor(R.color.white));
            highQualityText.setTextColor(ThemeResources.getColor(R.color.white));
            refreshQualitySelection();
            // Three offered rates show every row; a count of zero or above three leaves the
            // inflated layout as it is.
            if (qualityOptions.size() > 0 && qualityOptions.size() < 3) {
                // With one rate only its row is shown and both separator lines are hidden.
                if (qualityOptions.size() == 1) {
                    imageLine1.setVisibility(View.GONE);
                    imageLine2.setVisibility(View.GONE);
                    if (findQualityMenuIndex(32) != -1) {
                        lowQualityLayout.setVisibility(View.VISIBLE);
                        middleQualityLayout.setVisibility(View.GONE);
                        highQualityLayout.setVisibility(View.GONE);
                    } else if (findQualityMenuIndex(64) != -1) {
                        lowQualityLayout.setVisibility(View.GONE);
                        middleQualityLayout.setVisibility(View.VISIBLE);
                        highQualityLayout.setVisibility(View.GONE);
                    } else if (findQualityMenuIndex(128) != -1) {
                        lowQualityLayout.setVisibility(View.GONE);
                        middleQualityLayout.setVisibility(View.GONE);
                        highQualityLayout.setVisibility(View.VISIBLE);
                    }
                } else if (qualityOptions.size() == 2) {
                    // With two rates the missing one's row is hidden with one separator: for 32
                    // and 128 the middle row and the second line go.
                    if (findQualityMenuIndex(32) == -1) {
                        lowQualityLayout.setVisibility(View.GONE);
                        imageLine1.setVisibility(View.GONE);
                        middleQualityLayout.setVisibility(View.VISIBLE);
                        imageLine2.setVisibility(View.VISIBLE);
                        highQualityLayout.setVisibility(View.VISIBLE);
                    } else if (findQualityMenuIndex(64) == -1) {
                        lowQualityLayout.setVisibility(View.VISIBLE);
                        imageLine1.setVisibility(View.VISIBLE);
                        middleQualityLayout.setVisibility(View.GONE);
                        imageLine2.setVisibility(View.GONE);
                        highQualityLayout.setVisibility(View.VISIBLE);
                    } else if (findQualityMenuIndex(128) == -1) {
                        lowQualityLayout.setVisibility(View.VISIBLE);
                        imageLine1.setVisibility(View.VISIBLE);
                        middleQualityLayout.setVisibility(View.VISIBLE);
                        imageLine2.setVisibility(View.GONE);
                        highQualityLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Each row's listener gets the menu index for its rate, so a tap selects that entry of
            // qualityMenuItems.
            if (lowQualityLayout.getVisibility() == View.VISIBLE) {
                lowQualityLayout.setOnClickListener(new ChapterSelectClickListener(this, findQualityMenuIndex(32)));
                lowQualityLayout.setOnTouchListener(qualityItemTouchListener);
            }
            if (middleQualityLayout.getVisibility() == View.VISIBLE) {
                middleQualityLayout.setOnClickListener(new ChapterSelectClickListener(this, findQualityMenuIndex(64)));
                middleQualityLayout.setOnTouchListener(qualityItemTouchListener);
            }
            if (highQualityLayout.getVisibility() == View.VISIBLE) {
                highQualityLayout.setOnClickListener(new ChapterSelectClickListener(this, findQualityMenuIndex(128)));
                highQualityLayout.setOnTouchListener(qualityItemTouchListener);
            }
            qualityDialog.setContentView(qualityView);
        }
    }

    /**
     * Marks the row for quality with HIGHLIGHT_COLOR and its check mark and resets the others; an
     * unknown rate leaves the rows unchanged. The row views come from buildQualityMenu, so it must
     * have run.
     */
    final void refreshQualitySelection() {
        switch (quality) {
            case 32:
                lowQualityText.setTextColor(HIGHLIGHT_COLOR);
                lowQualityCheck.setVisibility(View.VISIBLE);
                middleQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                middleQualityCheck.setVisibility(View.INVISIBLE);
                highQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                highQualityCheck.setVisibility(View.INVISIBLE);
                break;
            case 64:
                lowQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                lowQualityCheck.setVisibility(View.INVISIBLE);
                middleQualityText.setTextColor(HIGHLIGHT_COLOR);
                middleQualityCheck.setVisibility(View.VISIBLE);
                highQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                highQualityCheck.setVisibility(View.INVISIBLE);
                break;
            case 128:
                lowQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                lowQualityCheck.setVisibility(View.INVISIBLE);
                middleQualityText.setTextColor(ThemeResources.getColor(R.color.white));
                middleQualityCheck.setVisibility(View.INVISIBLE);
                highQualityText.setTextColor(HIGHLIGHT_COLOR);
                highQualityCheck.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the stream at the newly chosen rate and seeks back to savedPosition, which is read
     * before the stop. applyQualitySpeed runs first, so defaultSpeed follows the new rate.
     */
    final void switchQuality() {
        if (qualityOptions != null) {
            int theOffset = (int) savedPosition;
            onlinePlayer.stop();
            applyQualitySpeed();
            // The menu index also selects from qualityOptions, so the two lists are expected in
            // the same rate order.
            int index = findQualityMenuIndex(quality);
            new AudioQuality();
            AudioQuality qualityOption = (AudioQuality) qualityOptions.get(index);
            setQualityIndex(index);
            filePath = qualityOption.url;
            // Playback starts at 0 and seekTo then moves to the saved position; the 1000 is passed
            // through to onlinePlayer.seekTo.
            onlinePlayer.play(filePath, 0L, chapterInfo);
            onlinePlayer.seekTo(theOffset, 1000);
        }
    }

    final void onQualityDialogDismissed() {}

    /**
     * Cancels a pending hide task but keeps the timer, so startHideTimer can schedule another on
     * it.
     */
    final void cancelQualityTimer() {
        if (timer != null && messageTask != null) {
            messageTask.cancel();
        }
    }

    /**
     * Shows the end-of-chapter dialog of the given type as a fragment. A continue-listening prompt
     * still on screen is closed through dismissContinueDialog, which also turns continue-play on
     * and saves it.
     */
    private void showListeningDialog(int type) {
        if (continueDialog != null && continueDialog.isShowing()) {
            dismissContinueDialog();
        }
        ListeningBookDialog dialog = ListeningBookDialog.newInstance(type);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "dialogForListening");
        transaction.commit();
    }

    // 发送系统书签
    private void sendSystemBookmark(int position, boolean update) {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", chapterId);
        bundle.putInt("position", position);
        bundle.putInt("isResponse", 0);
        // A new presenter replaces the one made in onCreate on every call.
        systemBookmarkPresenter = new AddSystemBookmarkPresenter(this, resultHandler);
        // update selects sendDelayedRequest, which saveLocalBookmark uses when there is no network
        // and a sync was asked for; otherwise the request goes out at once.
        if (update) {
            systemBookmarkPresenter.sendDelayedRequest(bundle);
        } else {
            systemBookmarkPresenter.sendRequest(bundle);
        }
    }

    /**
     * Replaces any queued message 1 with one delivered after delay, so at most one progress
     * refresh is pending. The delay normally comes from refreshProgress, as in the prepared branch
     * of handlePlaybackIntent.
     */
    void scheduleProgressUpdate(long delay) {
        Message message = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Reacts to the player's broadcast actions by updating title, controls, progress and chapter
     * flow. The completion action saves progress and then either moves to the next chapter or
     * shows the end dialog.
     */
    void handlePlaybackIntent(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.debug("ListeningBook", "handleIntent(Context context, Intent intent: action" + action);
        if (action.equals("com.beldetix.client.listeningbook.metachanged")) {
            try {
                if (offlinePlayer != null) {
                    setTitle(offlinePlayer.getCurrentTitle());
                }
                // Resets the controls when the player reports that its activity is no longer
                // active.
                if (!offlinePlayer.isActivityActive()) {
                    resetPlaybackUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.beldetix.client.listeningbook.palybackcomplete")) {
            refreshPlayButton();
        } else if (action.equals("com.beldetix.client.listeningbook.playstatechanged")) {
            if (!isOnline) {
                refreshPlayButton();
            }
        } else if (action.equals("com.beldetix.client.listeningbook.preparedcomplete")) {
            // Offline only: enable seeking, show the pause icon, read the duration and start the
            // progress loop with the first delay from refreshProgress.
            try {
                if (!isOnline && offlinePlayer.isPrepared()) {
                    seekBar.setEnabled(true);
                    playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
                    updateTrackInfo();
                    scheduleProgressUpdate(refreshProgress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.beldetix.client.listeningbook.EXCEPTION")) {
            // A player exception closes the screen.
            backToLastView();
        } else if (action.equals("com.beldetix.client.listeningbook.bufferupdate")) {
            seekBar.setSecondaryProgress(PlaybackState.bufferPercent * 10);
        } else if (action.equals("com.beldetix.client.listeningbook.palylistend")) {
            resetPlaybackUI();
        } else if (action.equals("com.beldetix.client.listeningbook.palyedcomplete")) {
            // Play stays disabled until enablePlaybackControls runs again for the next or replayed
            // chapter.
            refreshPlayButton();
            playButton.setEnabled(false);
            if (autoBookmark && chapterReady) {
                saveLocalBookmark(false);
                saveProgressToShelf();
            }
            currentTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            scrollableIndicatorBar.setCurrentTime("00:00");
            // The offline total comes from the cached duration, the online one from
            // onlinePlayer.duration.
            if (!isOnline) {
                scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, duration / 1000L));
            } else {
                scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, onlinePlayer.duration / 1000L));
            }
            seekBar.setEnabled(true);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            // With continue-play on, the next id comes from chapterInfo online, or from
            // nextChapterId offline when hasNextChapter is set; a null id shows the end dialog
            // instead.
            if (continuePlay) {
                String nextId;
                if (isOnline) {
                    nextId = chapterInfo.getNextChapterId();
                } else if (hasNextChapter) {
                    nextId = nextChapterId;
                } else {
                    nextId = null;
                }
                if (nextId == null) {
                    showListeningDialog(1);
                    return;
                }
                // The next chapter is played when it is downloaded or the network is up; otherwise
                // the end dialog is shown.
                if (!Boolean.valueOf(isChapterDownloaded(nextId))
                        && !NetworkManager.getInstance(appContext).isConnected()) {
                    showListeningDialog(1);
                } else {
                    playNextChapter();
                }
            } else {
                showListeningDialog(1);
            }
            // Re-enables the swipe to the chapter list once the chapter has ended.
            scrollLayout.setScrollEnabled(true);
        }
    }

    /**
     * Handles statuses common to every reply and returns true when it did. Null shows a session
     * error and closes, -2 shows its message and closes, and -1, 7071, 9003 and 9002 offer a retry
     * of the given action unless a session dialog is already showing. Any other status returns
     * false, so handleResult dispatches it.
     */
    private boolean handleSessionStatus(int action, String status) {
        boolean handled = true;
        if (status == null) {
            AppLogger.info("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
            new SessionErrorDialog(this).show(false);
            backToLastView();
        } else if (status != null && status.equals("-2")) {
            AppLogger.verbose("ListeningBook", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            backToLastView();
        } else if (status != null && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071")
                || status.equalsIgnoreCase("9003") || status.equalsIgnoreCase("9002"))) {
            if (!SessionErrorDialog.isShowing(this)) {
                new SessionErrorDialog(this).showWithRetry(true, status, new RequestRetryCallback(this, action));
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Parses a chapter-info reply and, when it is for the chapter still wanted, sets path, name
     * and quality options, rebuilds the quality menu, picks the URL for the selected rate and
     * starts streaming. It returns false only when the rate left by createQualityMenu has no menu
     * entry; a parse failure or a reply for another chapter returns true without playing.
     */
    private boolean handleChapterInfo(ResponseData responseData) {
        // Bookmarking is re-enabled before parsing, so the parse-failure branch below has to turn
        // it back off.
        loadingChapter = false;
        setAutoBookmark(true);
        chapterInfo = ChapterInfoParser.getInstance().parse(responseData);
        boolean result;
        if (chapterInfo == null) {
            Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
            setAutoBookmark(false);
            result = true;
        } else {
            String receivedChapterId = chapterInfo.getChapterId();
            // 判断请求的章节id和获取的章节信息是否一致
            if (receivedChapterId != null && !receivedChapterId.equalsIgnoreCase(chapterId)) {
                AppLogger.info("ListeningBook", "handleGetChapterInfoRes, error mChapterID");
                result = true;
            } else {
                filePath = chapterInfo.getFileUrl();
                chapterName = chapterInfo.getChapterName();
                if (chapterInfo.getQualityList() != null) {
                    qualityOptions = new ArrayList<>(chapterInfo.getQualityList());
                } else {
                    // No quality list: one 32 entry wrapping the plain file URL, so the menu has
                    // at least that row.
                    qualityOptions = new ArrayList<>();
                    AudioQuality qualityOption = new AudioQuality();
                    qualityOption.setRate("32");
                    qualityOption.setUrl(filePath);
                    qualityOptions.add(qualityOption);
                }
                // createQualityMenu may move quality to an offered rate, so the index is looked up
                // only after it.
                prepareQualityButton();
                int index = findQualityMenuIndex(quality);
                if (index == -1) {
                    result = false;
                } else {
                    new AudioQuality();
                    AudioQuality qualityOption = (AudioQuality) qualityOptions.get(index);
                    setQualityIndex(index);
                    filePath = qualityOption.url;
                    chapterReady = true;
                    if (isOnline) {
                        descView.setContent(chapterInfo.getDescription());
                        chapterNameView.setText(chapterName);
                        if (onlinePlayer != null) {
                            onlinePlayer.play(filePath, offset, chapterInfo);
                            // Ends the online-listening timing event started in onCreate once the
                            // stream has been started.
                            onKVEventEnd("time_onlineListen", "tol_onlineListen");
                        }
                        if (autoBookmark && chapterReady) {
                            chapterId = chapterInfo.getChapterId();
                            saveLocalBookmark(false);
                            saveProgressToShelf();
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Routes the reply to a content subscription. 0 confirms it and applies the chapter data in
     * the reply, 2017 applies it without a toast, 2053 reopens the product page, 9009 is ignored,
     * and any other status shows its message and closes the screen.
     */
    private boolean onSubscribeContentResult(String status, ResponseData responseData) {
        AppLogger.info("ListeningBook",
                "ListeningBookActivity.onResponseForSubscribeContent(status=" + status + ") entered");
        switch (StringUtils.toInt(status)) {
            case 0:
                {
                    if (!suppressToast) {
                        Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                    }
                    // Remembers the price just paid, so a later paid-chapter reply at the same
                    // price can be subscribed silently.
                    subscribedPrice = subscribePrice;
                    handleChapterInfo(responseData);
                    break;
                }
            case 2017:
                {
                    handleChapterInfo(responseData);
                    break;
                }
            case 2053:
                openChapterProductInfo();
                break;
            case 9009:
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                backToLastView();
                break;
        }
        return true;
    }

    /**
     * Handles the add-bookmark reply. 3125 shows an overwrite notice, 3109 is ignored, 3124
     * deletes the bookmark already stored at this chapter and position, 0 stores the returned list
     * and updates the bookmark icon, and other statuses show their message.
     */
    private boolean onAddUserBookmarkResult(String status, Object responseObject) {
        AppLogger.debug("ListeningBook", "status = " + status);
        dismissProgressDialog();
        if (status.equalsIgnoreCase("3125")) {
            ReaderDialog errorDialog = new ReaderDialog(this, 0, 1);
            errorDialog.setTitleText(R.string.abstract_addbookmark_overwrite)
                    .setPositiveButton(R.string.button_confirm, new DismissDialogListener(this, errorDialog)).show();
        } else if (!status.equalsIgnoreCase("3109")) {
            if (status.equalsIgnoreCase("3124")) {
                AppLogger.debug("ListeningBook", "handlerAddUserBookmark 3124 entered");
                // For 3124 the existing bookmark is found by chapter and bookmarkPosition; its
                // deletion reply comes back as action 38.
                if (bookmarkItems != null) {
                    findBookmarkId();
                    // 删除用户书签
                    if (bookmarkId != null) {
                        DeleteBookmarkPresenter deleteBookmarkPresenter = new DeleteBookmarkPresenter(this, resultHandler);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookmarkId", bookmarkId);
                        deleteBookmarkPresenter.sendRequest(bundle);
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(this, getResources().getString(R.string.delete_user_bookmark_fail),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(this, getResources().getString(R.string.delete_user_bookmark_fail),
                            Toast.LENGTH_LONG).show();
                }
            } else if (!status.equalsIgnoreCase("0")) {
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            } else {
                ResponseData responseData = (ResponseData) responseObject;
                if (responseData != null) {
                    bookmarkItems = BookmarkListParser.getInstance().parse(responseData);
                }
                String message = getString(R.string.abstract_addbookmark_from_bs_successed);
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                // Online the icon is updated only while the stream is paused; offline the current
                // position is compared with lastBookmarkOffset.
                if (isOnline) {
                    if (onlinePlayer.getState() == PlayerState.PAUSED) {
                        if (onlinePlayer.getPausePosition() == lastBookmarkOffset) {
                            titleBar.setBookmarked(true);
                        } else {
                            titleBar.setBookmarked(false);
                        }
                    }
                } else if (offlinePlayer.getCurrentPosition() == lastBookmarkOffset) {
                    titleBar.setBookmarked(true);
                } else {
                    titleBar.setBookmarked(false);
                }
            }
        }
        return true;
    }

    /**
     * Builds one single-entry map of label to rate for each of 32, 64 and 128 found in
     * qualityOptions, in that order. Example: options 128 and 64 give two maps, with 64 at menu
     * index 0 and 128 at index 1.
     */
    private List buildQualityMenuItems() {
        List list = new ArrayList<>();
        if (findQualityIndex(32) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(R.string.listen_book_malv_fomal), 32);
            list.add(map);
        }
        if (findQualityIndex(64) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(R.string.listen_book_malv_clear), 64);
            list.add(map);
        }
        if (findQualityIndex(128) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(R.string.listen_book_malv_big), 128);
            list.add(map);
        }
        return list;
    }

    /**
     * Shows qualityDialog, sets its window width from listening_book_malv_dialog_width and
     * rebuilds the rows, so the highlight matches the current quality.
     */
    final void showQualityDialog() {
        qualityDialog.show();
        WindowManager.LayoutParams attributes = qualityDialog.getWindow().getAttributes();
        attributes.width = (int) getResources().getDimension(R.dimen.listening_book_malv_dialog_width);
        qualityDialog.getWindow().setAttributes(attributes);
        buildQualityMenu();
    }

    /**
     * After a catalog subscription, re-enables bookmarks, broadcasts a monthly-detail refresh and
     * shows a success message that includes the product summary for product types 3 and 4. It then
     * requests the chapter again, so playback follows through handleChapterInfo.
     */
    private boolean onSubscribeSuccess() {
        setAutoBookmark(true);
        sendBroadcast(new Intent("com.beldetix.client.BOUTIQUEMONTHDETAIL_NEW"));
        if (ChapterProductRichInfo.getInstance() != null && ("3".equals(productType) || "4".equals(productType))) {
            Toast.makeText(this, getString(R.string.boutique_reserve_success1)
                    + ChapterProductRichInfo.getInstance().getProductSummary()
                    + getString(R.string.boutique_reserve_success2), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
        }
        requestChapterInfo();
        return true;
    }

    /**
     * Registers for the focus-loss and focus-gain actions that handleAudioFocusIntent checks;
     * onDestroy unregisters the receiver.
     */
    private void registerAudioFocusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
        filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.getfocus");
        audioFocusReceiver = new ServiceEventReceiver(this);
        registerReceiver(audioFocusReceiver, filter);
    }

    private void unregisterAudioFocusReceiver() {
        if (audioFocusReceiver != null) {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
    }

    /**
     * Registers for headset plug and becoming-noisy broadcasts only while no receiver is held, so
     * repeated calls do not register twice.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetStateReceiver(this);
            registerReceiver(headsetReceiver, filter);
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Closes any open comic or text reader so none stays open behind this screen; onResume calls
     * it every time the screen returns.
     */
    private void finishOtherReaders() {
        if (ComicReader.getInstance() != null) {
            ComicReader.getInstance().finish();
        }
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().finish();
        }
    }

    /**
     * Asks the server for the current chapter with its page and block ids; handleResult passes the
     * action 2 reply to onChapterInfoResult.
     */
    final void requestChapterInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("pageId", pageId);
        bundle.putString("blockId", blockId);
        chapterInfoPresenter.sendRequest(bundle);
    }

    /**
     * Saves the shelf bookmark and asks ShelfBookmarkManager to sync it.
     */
    final void saveShelfNow() {
        saveShelfBookmark(true);
    }

    /**
     * Passes book, chapter, mode and current position to the chapter list. Offline it reads
     * offlinePlayer directly, so it must run after initPlayback has set the player.
     */
    private void updateChapterList() {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("BOOK_NAME_TAG", bookName);
        intent.putExtra("CONTENT_TYPE_TAG", "5");
        intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", chapterName);
        intent.putExtra("isonline", isOnline);
        int origin = 0;
        if (!isOnline) {
            origin = (int) offlinePlayer.getCurrentPosition();
        } else if (onlinePlayer != null) {
            origin = (int) onlinePlayer.getPosition();
        }
        intent.putExtra("tempOffset", origin);
        if (chapterInfo != null) {
            intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
        }
        chapterListView.updateFromIntent(intent);
    }

    /**
     * Asks whether to keep playing the next chapter automatically. It appears only while the
     * stored play status is 0 and continue-play is off, and storing playStatus afterwards keeps it
     * from returning.
     */
    private void showContinueListenDialog() {
        ReaderPreferences.init(appContext);
        if (ReaderPreferences.getPlayStatus() == 0 && !ReaderPreferences.isContinuePlay()) {
            continueDialog = new ReaderDialog(appContext, 0, 2);
            continueDialog.setMessageText(R.string.continue_listen_alert)
                    .setPositiveButton(R.string.btn_continue, new CheckboxOnClickListener(this))
                    .setNegativeButton(R.string.btn_uncontinue, new CheckboxOffClickListener(this))
                    .setOnKeyListener(new SearchKeyBlocker(this));
            continueDialog.show();
            ReaderPreferences.setPlayStatus(playStatus);
            ReaderPreferences.commit();
        }
    }

    /**
     * Closes the prompt and turns continue-play on, persisting it through ReaderPreferences.
     */
    private void dismissContinueDialog() {
        continuePlay = true;
        ReaderPreferences.setContinuePlay(continuePlay);
        ReaderPreferences.commit();
        continueDialog.dismiss();
    }

    void setQualityIndex(int index) {
        qualityIndex = index;
    }

    /**
     * Pauses on focus loss only if something was playing, recording that in resumeAfterFocus, and
     * resumes on regain only when that flag is set. Offline uses togglePlay and online
     * togglePause, so a player already paused by the user is not started by a focus gain.
     */
    void handleAudioFocusIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.losefocus")) {
            AppLogger.info("ListeningBook", "loss focus, pause");
            if (offlinePlayer != null && !isOnline) {
                if (offlinePlayer.isPlaying()) {
                    resumeAfterFocus = true;
                    togglePlay();
                }
            } else if (onlinePlayer != null && onlinePlayer.isPlaying()) {
                resumeAfterFocus = true;
                onlinePlayer.togglePause();
            }
        } else if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.getfocus")) {
            AppLogger.info("ListeningBook", "regain focus, resume");
            if (resumeAfterFocus) {
                if (offlinePlayer != null && !isOnline) {
                    togglePlay();
                } else if (onlinePlayer != null) {
                    onlinePlayer.togglePause();
                }
                resumeAfterFocus = false;
            }
        }
    }

    /**
     * Loads book and chapter parameters from the given intent, or from the launch intent when
     * null, then calls loadLocalChapter to choose offline or online playback. chapterReady is
     * cleared first, so nothing is bookmarked before the new chapter starts.
     */
    private void readIntent(Intent intent) {
        chapterReady = false;
        if (intent != null) {
            currentIntent = intent;
        } else {
            currentIntent = getIntent();
        }
        String newContentId = currentIntent.getStringExtra("CONTENT_ID_TAG");
        fetchRemaining = currentIntent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
        chapterId = currentIntent.getStringExtra("CHAPTER_ID_TAG");
        chapterName = currentIntent.getStringExtra("CHAPTER_NAME_TAG");
        bookName = currentIntent.getStringExtra("BOOKNAME_TAG");
        chargeMode = currentIntent.getStringExtra("CHARGEMODE");
        fromDetailTrack = currentIntent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        fromBookshelfTrack = currentIntent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        // The cover URL is kept when the same book is reopened and replaced when bigLogo is unset
        // or the content id changes.
        if (bigLogo == null || !contentId.equalsIgnoreCase(newContentId)) {
            bigLogo = currentIntent.getStringExtra("BIG_LOGO_TAG");
        }
        contentId = newContentId;
        smallLogo = currentIntent.getStringExtra("SMALL_LOGO_TAG");
        bookDesc = currentIntent.getStringExtra("BOOK_DESC_TAG");
        downloadFlag = currentIntent.getBooleanExtra("DOWNLOAD_FLAG", false);
        offset = currentIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
        int chapterNum = currentIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
        // Negative values become 0: -5 starts the chapter at 0.
        offset = chapterNum < 0 ? 0 : chapterNum;
        fromBsView = currentIntent.getBooleanExtra("BSVIEW_FLAG", false);
        pageId = currentIntent.getStringExtra("PAGE_ID_TAG");
        // Missing ids get the defaults -99 and -1 before they are sent with requests.
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        blockId = currentIntent.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        AppLogger.verbose("ListeningBook", "got mOffset  = " + offset);
        loadLocalChapter();
        // The intent reference is dropped once its extras have been read.
        currentIntent = null;
    }

    /**
     * Closes the progress dialog and reports success or the message for status.
     */
    private boolean onFlowerResult(String status, ResponseData responseData) {
        dismissProgressDialog();
        if (!status.equalsIgnoreCase("0")) {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.uilit_send_flower) + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    // 获取章节内容产品信息
    private boolean onChapterInfoResult(String status, Object responseObject) {
        AppLogger.info("ListeningBook", "ListeningBookActivity.onResponseForGetChapterInfo enter, status=" + status);
        // 0 applies the chapter data after possibly showing the continue prompt, 2016 needs a
        // purchase, 9009 starts a login with an ActivityActionTask callback, and any other status
        // shows its message and closes the screen.
        switch (StringUtils.toInt(status)) {
            case 0:
                {
                    showContinueListenDialog();
                    handleChapterInfo((ResponseData) responseObject);
                    break;
                }
            case 2016:
                {
                    // For 2016 the reply object is product information rather than chapter data.
                    productInfo = (ContentProductInfo) responseObject;
                    // First time: open the product page and set productShown. Later: subscribe
                    // silently when the price matches the last subscription, otherwise open the
                    // page again.
                    if (productShown) {
                        if (productInfo != null) {
                            String price = productInfo.price;
                            AppLogger.info("ListeningBook",
                                    "ListeningBookActivity.onResponseForGetChapterInfo, price:" + price);
                            // 已按该价格订购过时直接订购，不再显示产品信息
                            if (subscribedPrice != null && subscribedPrice.equalsIgnoreCase(price)) {
                                suppressToast = true;
                                requestSubscribeContent(0, null, null);
                                break;
                            }
                            openChapterProductInfo();
                        }
                        break;
                    }
                    AppLogger.info("ListeningBook", "show productinfo first");
                    openChapterProductInfo();
                    productShown = true;
                    break;
                }
            case 9009:
                LoginHelper.login(appContext, new ActivityActionTask(this));
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                backToLastView();
                break;
        }
        return true;
    }

    /**
     * Returns the position in qualityOptions of the first entry whose rate parses to rate, or -1
     * when there is none or there are no options.
     */
    private int findQualityIndex(int rate) {
        if (qualityOptions != null) {
            for (int i = 0; i < qualityOptions.size(); i++) {
                if (Integer.parseInt(((AudioQuality) qualityOptions.get(i)).getRate()) == rate) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reads the position of the player for the current mode into offset. When a chapter name is
     * known it sends a system bookmark and writes the local bookmark with a percentage; needSync
     * matters only without a network, when it queues a delayed request. The shelf copy is updated
     * too when the book is on the shelf.
     */
    private void saveLocalBookmark(boolean needSync) {
        float percent = 0.0F;
        if (!isOnline) {
            // When isOnline is false offlinePlayer must be set.
            offset = (int) offlinePlayer.getCurrentPosition();
            if (offlinePlayer.getDuration() > 0L) {
                // Integer division: 30000 of 120000 gives 25, saved as "25.0%".
                percent = offset * 100 / offlinePlayer.getDuration();
            }
        } else if (onlinePlayer != null) {
            offset = (int) onlinePlayer.getPosition();
            if (onlinePlayer.duration > 0L) {
                percent = offset * 100 / onlinePlayer.duration;
            }
        }
        AppLogger.verbose("ListeningBook", "mark offset = " + offset);
        if (chapterId == null && chapterInfo != null) {
            chapterId = chapterInfo.getChapterId();
        }
        if (chapterName == null && chapterInfo != null) {
            chapterName = chapterInfo.getChapterName();
        }
        if (chapterName != null) {
            if (NetworkManager.getInstance(appContext).isConnected()) {
                // The server receives offset before the 99 percent rule below resets it.
                sendSystemBookmark(offset, false);
            } else if (needSync) {
                sendSystemBookmark(offset, true);
            }
            if ((int) percent == 99) {
                percent = 100.0F;
                offset = 0;
            }
            BookmarkDao.getInstance(this).saveProgress(contentId, bookName, 5, chapterId, chapterName, smallLogo,
                    bigLogo, offset, String.valueOf(percent) + "%");
        }
        // Runs whether or not a chapter name was known.
        if (ShelfBookmarkDb.getInstance(appContext).contains(contentId)) {
            saveShelfBookmark(false);
        }
    }

    /**
     * 0 reports the deletion and clears the bookmark icon; any other status shows its message.
     */
    private boolean onDeleteBookmarkResult(String status) {
        dismissProgressDialog();
        switch (StringUtils.toInt(status)) {
            case 0:
                Toast.makeText(this, getString(R.string.delete_bookmark_sucess), Toast.LENGTH_SHORT).show();
                titleBar.setBookmarked(false);
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    /**
     * Returns the index of the menu map whose value is rate, or -1. Example: with menu rates 64
     * and 128, rate 128 gives 1. qualityMenuItems must have been built by createQualityMenu.
     */
    private int findQualityMenuIndex(int rate) {
        int index;
        for (index = 0; index < qualityMenuItems.size(); index++) {
            if (((HashMap) qualityMenuItems.get(index)).values().contains(rate)) {
                return index;
            }
        }
        return -1;
    }

    // 更新书架书签
    private void saveShelfBookmark(boolean needSync) {
        // Only online chapters with a known name reach the shelf. The server sync needs a network
        // and a login, while the local upsert and the collected icon happen in either case.
        float percent;
        if (!isOnline) {
            offset = (int) offlinePlayer.getCurrentPosition();
            if (offlinePlayer.getDuration() > 0L) {
                percent = offset * 100 / offlinePlayer.getDuration();
            } else {
                percent = 0.0F;
            }
        } else if (onlinePlayer != null) {
            offset = (int) onlinePlayer.getPosition();
            if (onlinePlayer.duration > 0L) {
                percent = offset * 100 / onlinePlayer.duration;
            } else {
                percent = 0.0F;
            }
        } else {
            percent = 0.0F;
        }
        AppLogger.verbose("ListeningBook", "mark offset = " + offset);
        if (chapterId == null && chapterInfo != null) {
            chapterId = chapterInfo.getChapterId();
        }
        if (chapterName == null && chapterInfo != null) {
            chapterName = chapterInfo.getChapterName();
        }
        if (chapterName != null && isOnline) {
            if (NetworkManager.getInstance(appContext).isConnected() && LoginModel.isLoggedIn()) {
                new ShelfBookmarkManager(getApplicationContext()).syncBookmark(this, null, contentId, offset, chapterId,
                        needSync);
            }
            // The server gets the raw offset; only the local record gets the 99 to 100 percent
            // rewrite.
            if ((int) percent == 99) {
                percent = 100.0F;
                offset = 0;
            }
            ShelfBookmarkDb.getInstance(this).upsertBookmark(contentId, bookName, 5, chapterId, chapterName, smallLogo,
                    bigLogo, offset, String.valueOf(percent) + "%");
            titleBar.setCollected(true);
        }
    }

    /**
     * 0 records the id and marks the book collected, 2019 sends the request again, 7018 shows a
     * favourites-full notice, and any other status shows its message.
     */
    private boolean onAddFavoriteResult(String status) {
        dismissProgressDialog();
        switch (StringUtils.toInt(status)) {
            case 0:
                if (favoriteContents == null) {
                    favoriteContents = new ArrayList<>();
                }
                if (contentId != null && !favoriteContents.contains(contentId)) {
                    favoriteContents.add(contentId);
                }
                titleBar.setCollected(true);
                Toast.makeText(this, getString(R.string.abstract_favoriate_toast) + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2019:
                requestAddFavorite();
                break;
            case 7018:
                {
                    ReaderDialog dialog = new ReaderDialog(this, 0, 1);
                    dialog.setTitleText(R.string.abstract_favoriate_full)
                            .setPositiveButton(R.string.button_confirm, new CloseDialogListener(this, dialog))
                            .show();
                    break;
                }
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    // 发送用户书签
    private void sendUserBookmark(int markPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", chapterId);
        bundle.putInt("position", markPosition);
        userBookmarkPresenter.sendRequest(bundle);
        // Stored after sending, so findBookmarkId can match the duplicate reported for this
        // position.
        this.bookmarkPosition = markPosition;
    }

    // 删除喜爱书籍
    private boolean onDeleteFavoriteResult(String status) {
        // On 0 removes the id from favoriteContents and clears the collected icon; otherwise shows
        // the message for status.
        dismissProgressDialog();
        if (!status.equalsIgnoreCase("0")) {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        } else {
            if (contentId != null && favoriteContents != null) {
                favoriteContents.remove(contentId);
            }
            titleBar.setCollected(false);
            Toast.makeText(this, getString(R.string.abstract_delete_favoriate_toast) + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * 0 and 2023 count as success, 2023 also showing its message. 2027 and 7086 show a failure and
     * finish, 7071, 9002 and 9003 offer a retry of action 11, 9009 is ignored, and other statuses
     * show their message and close through backToLastView.
     */
    private boolean onSubscribeCatalogResult(String status) {
        AppLogger.info("ListeningBook",
                "ListeningBookActivity.onResponseForSubscribeCatalog(status=" + status + ") entered");
        switch (StringUtils.toInt(status)) {
            case 0:
                {
                    onSubscribeSuccess();
                    break;
                }
            case 2023:
                {
                    Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                    onSubscribeSuccess();
                    break;
                }
            case 2027:
                Toast.makeText(this, getString(R.string.subscribe_catalog_limit_non_cm_user), Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 7071:
            case 9002:
            case 9003:
                if (!SessionErrorDialog.isShowing(this)) {
                    new SessionErrorDialog(this).showWithRetry(true, status, new RequestRetryCallback(this, 11));
                }
                break;
            case 7086:
                Toast.makeText(this, getString(R.string.subscribe_catalog_failed), Toast.LENGTH_LONG).show();
                finish();
                break;
            case 9009:
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                backToLastView();
                break;
        }
        return true;
    }

    /**
     * Returns the live activity, or null after onDestroy.
     */
    public static ListeningBookActivity getInstance() {
        return sInstance;
    }

    // 只有wifi下才用高品质播放
    private void selectQualityByNetwork() {
        // Example: on mobile data quality becomes 32; on any other non-Wi-Fi type it takes the
        // previous networkQuality.
        if (NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.WIFI) {
            networkQuality = 128;
        } else if (NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.MOBILE_NET
                || NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.MOBILE_WAP) {
            networkQuality = 32;
        }
        quality = networkQuality;
    }

    /**
     * Registers DismissReceiver for the finish action; onDestroy unregisters it.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beldetix.client.linsteningbook.finishliteningself");
        finishReceiver = new DismissReceiver(this);
        registerReceiver(finishReceiver, filter);
    }

    /**
     * Fills title, cover, description and chapter name from the current fields and applies day or
     * night colours. Playback controls are disabled here and enabled again once a chapter is
     * started.
     */
    private void refreshView() {
        if (bookName != null && !bookName.equals("")) {
            titleBar.setBookName(bookName);
        }
        if (bigLogo != null && !bigLogo.equals("")) {
            // Remote covers go through loadCoverImage; any other value is treated as a local URI.
            if (bigLogo.startsWith("http://")) {
                loadCoverImage();
            } else {
                bookImage.setImageURI(Uri.parse(bigLogo));
                if (bookImage.getDrawable() == null) {
                    bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
                }
            }
        } else {
            bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
        }
        if (bookDesc != null && !bookDesc.equals("")) {
            descView.setContent(bookDesc);
        }
        if (chapterName != null && !chapterName.equals("")) {
            chapterNameView.setText(chapterName);
        }
        if (nightMode) {
            int bgColor = ReaderThemes.BG_COLORS[5];
            int textColor = ReaderThemes.TEXT_COLORS[5];
            voiceBarLayout.setBackgroundColor(bgColor);
            contentLayout.setBackgroundColor(bgColor);
            chapterNameView.setTextColor(textColor);
            descView.setTextColor(textColor);
        } else {
            voiceBarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.listeningbook_voice_bg));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            chapterNameView.setTextColor(getResources().getColor(R.color.listeningbook_chapter_color));
            descView.setTextColor(getResources().getColor(R.color.listeningbook_chapterdes_color));
        }
        // Quality choice is offered only for streaming.
        if (isOnline) {
            qualityButton.setVisibility(View.VISIBLE);
        } else {
            qualityButton.setVisibility(View.GONE);
        }
        disablePlaybackControls();
        chapterListView.setNightMode(nightMode.booleanValue());
        updateUIResource();
    }

    /**
     * Pauses or resumes a prepared offline player; an unprepared one is restarted from filePath at
     * offset. It does nothing when offlinePlayer is null, and exceptions from the player are
     * printed and ignored.
     */
    final void togglePlay() {
        try {
            if (offlinePlayer != null) {
                if (offlinePlayer.isPrepared()) {
                    if (offlinePlayer.isPlaying()) {
                        offlinePlayer.pause();
                    } else {
                        offlinePlayer.resume();
                    }
                    refreshProgress();
                    refreshPlayButton();
                } else {
                    resetPlaybackUI();
                    if (filePath != null) {
                        offlinePlayer.play(filePath, offset);
                        enablePlaybackControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the controls to a stopped state: play icon, cleared progress and time, seeking off.
     * Removing message 1 stops the progress loop, so it cannot overwrite the reset labels.
     */
    private void resetPlaybackUI() {
        playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_play));
        progressHandler.removeMessages(1);
        // Before any duration is known lastDuration is -1, and -1 / 1000 is 0 in integer division.
        scrollableIndicatorBar.setTotalTime(PlaybackState.formatTime(this, lastDuration / 1000L));
        scrollableIndicatorBar.setCurrentTime(PlaybackState.formatTime(this, 0L));
        scrollableIndicatorBar.setProgress(0);
        seekBar.setEnabled(false);
    }

    /**
     * Enables play and seeking, shows the quality button only online, and enables next and
     * previous only when the parsed neighbour ids exist. It also sets hasNextChapter, which the
     * completion handler reads offline, and saves progress when bookmarking is allowed.
     */
    private void enablePlaybackControls() {
        playButton.setEnabled(true);
        if (isOnline) {
            qualityButton.setVisibility(View.VISIBLE);
        } else {
            qualityButton.setVisibility(View.GONE);
        }
        playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_play));
        seekBar.setEnabled(true);
        // An id of null or the text "null" disables the button and shows its greyed icon.
        if (nextChapterId != null && !nextChapterId.equals("null")) {
            hasNextChapter = true;
            nextButton.setEnabled(true);
            nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_next));
        } else {
            hasNextChapter = false;
            nextButton.setEnabled(false);
            nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
        }
        if (prevChapterId != null && !prevChapterId.equals("null")) {
            prevButton.setEnabled(true);
            prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pre));
        } else {
            prevButton.setEnabled(false);
            prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
        }
        if (autoBookmark && chapterReady) {
            saveLocalBookmark(false);
            saveProgressToShelf();
        }
    }

    /**
     * Greys out and disables every playback control; enablePlaybackControls is the counterpart.
     */
    private void disablePlaybackControls() {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        seekBar.setEnabled(false);
        playButton.setEnabled(false);
        playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_play_not));
        prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
        nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
    }

    /**
     * Closes the chapter list panel when the reader callback asks to dismiss it.
     */
    @Override
    public void onReaderDismiss() {
        scrollLayout.closeChapterList();
    }

    /**
     * Sends a subscription for the product in productInfo; counter, simsi and stoken come from the
     * caller and hide the fields of the same names. onChapterInfoResult passes 0 and two nulls for
     * the silent subscription. The reply is action 9, handled by onSubscribeContentResult.
     */
    public void requestSubscribeContent(int counter, String simsi, String stoken) {
        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", fetchRemaining);
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("catalogId", productInfo.getCatalogId());
        bundle.putInt("pageOrder", 0);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        subscribePresenter.readerMode = ReaderMode.LISTENING_BOOK;
        subscribePresenter.sendRequest(bundle);
    }

    /**
     * Treats the reader action as a new launch intent, with the full teardown of onNewIntent.
     */
    @Override
    public void onReaderActionWithIntent(Intent intent) {
        onNewIntent(intent);
    }

    /**
     * Entry point for presenter replies. For every action but 5, handleSessionStatus sees the
     * status first and the switch runs only when it returns false; action 5 skips that step and
     * only closes the screen on a null status.
     */
    public void handleResult(String status, int action, Object data) {
        if (action == 5 || !handleSessionStatus(action, status)) {
            switch (action) {
                // Case 1 shows the cover cached under bigLogo's file name, or the default cover
                // when that file is missing.
                case 1:
                    {
                        String path = StorageUtils.getImageCacheDir() + StorageUtils.getFileName(bigLogo);
                        if (FileUtils.exists(path)) {
                            bookImage.setImageURI(Uri.parse(path));
                            if (bookImage.getDrawable() == null) {
                                bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
                            }
                            break;
                        }
                        bookImage.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
                        break;
                    }
                case 2:
                    {
                        onChapterInfoResult(status, data);
                        break;
                    }
                case 4:
                    {
                        onAddUserBookmarkResult(status, data);
                        break;
                    }
                case 5:
                    if (status == null) {
                        AppLogger.info("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
                        backToLastView();
                    }
                    break;
                case 6:
                    {
                        onAddFavoriteResult(status);
                        break;
                    }
                case 7:
                    {
                        onFlowerResult(status, (ResponseData) data);
                        break;
                    }
                case 9:
                    {
                        onSubscribeContentResult(status, (ResponseData) data);
                        break;
                    }
                case 11:
                    {
                        onSubscribeCatalogResult(status);
                        break;
                    }
                case 38:
                    {
                        onDeleteBookmarkResult(status);
                        break;
                    }
                case 83:
                    {
                        onDeleteFavoriteResult(status);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Turns automatic bookmark saving on or off; chapterReady must also be set for it to take
     * effect.
     */
    public void setAutoBookmark(boolean autoBookmark) {
        this.autoBookmark = autoBookmark;
    }

    /**
     * A chapter counts as downloaded only when a record exists with a non-empty path to an
     * existing file and state 3, the same test loadLocalChapter uses.
     */
    public boolean isChapterDownloaded(String nextChapterId) {
        DownloadData downloadData = new DatabaseHelper(appContext).getDownloadData(contentId, nextChapterId);
        return downloadData != null && !StringUtils.isEmpty(downloadData.filePath)
                && new File(downloadData.filePath).exists() && downloadData.state == 3;
    }

    /**
     * Closes the chapter list panel for a plain reader action.
     */
    @Override
    public void onReaderAction() {
        scrollLayout.closeChapterList();
    }

    void updateBookmarkIcon(boolean checked) {
        titleBar.setBookmarked(checked);
    }

    /**
     * Returns false only for a null status, after showing a session error and closing; -2 also
     * closes but returns true, and any other status returns true.
     */
    public boolean handleStatus(String status) {
        boolean result = false;
        if (status == null) {
            AppLogger.info("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
            new SessionErrorDialog(this).show(false);
            backToLastView();
        } else if (status != null && status.equals("-2")) {
            AppLogger.verbose("ListeningBook", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            backToLastView();
            result = true;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Looks up and sizes the views and wires their listeners. It needs titleBar, readerView,
     * appContext and bookShelfGridMetrics from onCreate, and ends with refreshView.
     */
    public void initViews() {
        seekMarginBottom = (int) getResources().getDimension(R.dimen.vertical_seekbar_marginBottom);
        seekWidth = (int) getResources().getDimension(R.dimen.vertical_seekbar_width);
        seekHeight = (int) getResources().getDimension(R.dimen.vertical_seekbar_height);
        listenLayout = (LinearLayout) findViewById(R.id.listen_linearlayout);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        displayMetrics = getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        // Cover size comes from the bookshelf grid metrics; the frame is wider by
        // local_book_cover_width_offset and the backdrop is half as tall.
        coverWidth = bookShelfGridMetrics.getCoverWidth();
        coverHeight = bookShelfGridMetrics.getCoverHeight();
        titleBar.setGoBackClickListener(backClickListener);
        titleBar.setBookmarkClickListener(bookmarkClickListener);
        titleBar.setCollectClickListener(collectionClickListener);
        titleBar.setListIndexClickListener(chapterListClickListener);
        bookImage = (ImageView) findViewById(R.id.bookimage);
        ViewGroup.LayoutParams imageParams = bookImage.getLayoutParams();
        imageParams.height = coverHeight;
        imageParams.width = coverWidth;
        bookImage.setLayoutParams(imageParams);
        ImageView coverView = (ImageView) findViewById(R.id.listeningbook_cover);
        ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
        int widthOffset = (int) appContext.getResources().getDimension(R.dimen.local_book_cover_width_offset);
        coverParams.height = coverHeight;
        coverParams.width = widthOffset + coverWidth;
        coverView.setLayoutParams(coverParams);
        coverView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));
        ImageView imageBackground = (ImageView) findViewById(R.id.bookimagebg);
        ViewGroup.LayoutParams backgroundParams = imageBackground.getLayoutParams();
        backgroundParams.height = coverHeight / 2;
        backgroundParams.width = (int) appContext.getResources().getDimension(R.dimen.listening_bookimagebg_width)
                + coverWidth;
        imageBackground.setLayoutParams(backgroundParams);
        descView = (TextViewMultilineEllipse) findViewById(R.id.bookdesc);
        descView.setEllipsis("...");
        descView.setSuffix("");
        // 按屏幕高度和密度决定简介显示行数
        if (screenHeight < 800) {
            // Example: an 854 px tall screen falls to the last branch and gets 5 lines, while 960
            // px at 320 dpi gets 3.
            descView.setMaxLines(3);
        } else if (screenHeight == 800) {
            descView.setMaxLines(4);
        } else if (screenHeight > 854 && screenHeight < 1000) {
            if (densityDpi > 240) {
                descView.setMaxLines(3);
            } else {
                descView.setMaxLines(5);
            }
        } else {
            descView.setMaxLines(5);
        }
        descView.setEllipseTextSize((int) getResources().getDimension(R.dimen.listening_book_textsize));
        descView.setPadding((int) getResources().getDimension(R.dimen.listening_book_maginlift),
                (int) getResources().getDimension(R.dimen.listening_bookdesc_maginTop),
                (int) getResources().getDimension(R.dimen.listening_book_maginlift), 0);
        lastPartLayout = (RelativeLayout) findViewById(R.id.lastpart);
        scrollableIndicatorBar = (ListeningBookScrollableIndicatorBar) findViewById(R.id.listeningbook_scrollable);
        totalTimeView = scrollableIndicatorBar.getTotalTimeView();
        currentTimeView = scrollableIndicatorBar.getCurrentTimeView();
        seekBar = scrollableIndicatorBar.getSeekBar();
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        loadingView = scrollableIndicatorBar.getLoadingView();
        chapterNameView = (TextView) findViewById(R.id.chpater_name);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The chapter name takes a third of the display width; -2 is the wrap-content height.
        chapterNameView.setLayoutParams(
                new LinearLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth() / 3, -2));
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // dispatchTouchEvent recomputes this on every touch from the screen height instead.
        statusBarHeight = rect.top;
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        prevButton = (Button) findViewById(R.id.prev_image);
        prevButton.setOnClickListener(prevClickListener);
        nextButton = (Button) findViewById(R.id.next_image);
        nextButton.setOnClickListener(nextClickListener);
        voiceBarLayout = (ListeningBookVoiceBar) readerView.findViewById(R.id.listeningbook_voice_bar);
        contentLayout = (RelativeLayout) readerView.findViewById(R.id.listenbook_content_relative);
        // voiceBarLayout is looked up in readerView and voiceBar in the window; both use the same
        // id.
        voiceBar = (ListeningBookVoiceBar) findViewById(R.id.listeningbook_voice_bar);
        qualityButton = (Button) findViewById(R.id.setting_malv);
        qualityButton.setTextSize(1, 14.0F);
        qualityButton.setVisibility(View.GONE);
        refreshView();
    }

    /**
     * Starts playback for the current mode. Offline with a player it only restarts the progress
     * loop. Offline without one it may show the continue prompt, takes the shared BookPlayer and
     * starts the chapter once. Online it creates a new OnlinePlayer and either applies the held
     * chapterInfo or requests it, showing the loading dialog when connected.
     */
    public void initPlayback() {
        PhoneCallListener.startListening(this);
        if (offlinePlayer != null && !isOnline) {
            scheduleProgressUpdate(refreshProgress());
        } else if (!isOnline) {
            showContinueListenDialog();
            offlinePlayer = BookPlayer.getInstance(this);
            if (!chapterReady) {
                startOfflinePlayback();
            }
        } else {
            startTrackOnEvent("rate_loadOnlineLis", "");
            onlinePlayer = new OnlinePlayer(this, currentTimeView, totalTimeView, seekBar, loadingView, playButton,
                    nextButton, prevButton);
            if (fromBsView) {
                applyChapterInfo();
            } else {
                requestChapterInfo();
                AppLogger.error("ListeningBook", "sendGetChaperInfo");
                if (NetworkManager.getInstance(appContext).isConnected()) {
                    loadingDialog.showLoading();
                }
            }
        }
    }

    /**
     * Decides, before the touch is delivered, whether it may swipe to the chapter list and whether
     * the voice bar should schedule hiding; the event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Status bar height is what the visible frame lacks of the full screen height.
        statusBarHeight = screenHeight - rect.height();
        int topAreaStart = statusBarHeight;
        int topAreaEnd = statusBarHeight + titleBar.getHeight() + voiceBar.getHeight();
        // The bottom band covers the indicator bar, the last-part layout and 5 px more above them.
        int bottomAreaStart = screenHeight - scrollableIndicatorBar.getHeight() - lastPartLayout.getHeight() - 5;
        int bottomAreaEnd = screenHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // 标题栏和底部控制区内不允许滑动
                if (touchY >= topAreaStart && touchY <= topAreaEnd || touchY > bottomAreaStart && touchY < bottomAreaEnd) {
                    scrollLayout.setScrollEnabled(false);
                    break;
                }
                scrollLayout.setScrollEnabled(true);
                break;
            case MotionEvent.ACTION_UP:
                // True when the touch-down point lay outside the vertical seek bar: in its height
                // band but left of it, or above or below that band. Example: on a 1280 px screen
                // with margin 100 and height 300 the band is 880 to 1180, so a touch at y 500
                // triggers delayHide.
                if (touchY > screenHeight - seekMarginBottom - seekHeight && touchY < screenHeight - seekMarginBottom
                        && touchX < screenWidth - seekWidth
                        || (touchY < screenHeight - seekMarginBottom - seekHeight
                                || touchY > screenHeight - seekMarginBottom)
                        && touchX <= screenWidth && touchX > 0.0F) {
                    voiceBar.delayHide();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public ChapterInfo2 getChapterInfo() {
        return chapterInfo;
    }

    /**
     * End-dialog choices log their event and then change chapter or leave.
     */
    public void onPreviousChapterEnd() {
        startTrackOnEvent("list_endDia_preChap", "");
        playPreviousChapter();
    }

    public void onNextChapterEnd() {
        startTrackOnEvent("list_endDia_nexChap", "");
        playNextChapter();
    }

    public void onBackEnd() {
        backToLastView();
    }

    /**
     * Replays the current chapter from position 0. Offline it stops the player and calls
     * togglePlay, which plays filePath again when the player is not prepared; online the stream
     * restarts at 0.
     */
    public void onReplayChapter() {
        startTrackOnEvent("list_endDia_reaAgai", "");
        showNetworkError();
        scrollLayout.setScrollEnabled(true);
        offset = 0;
        if (!isOnline) {
            if (offlinePlayer.completed) {
                offlinePlayer.completed = false;
            }
            offlinePlayer.stop();
            togglePlay();
        } else {
            onlinePlayer.stop();
            onlinePlayer.play(filePath, offset, chapterInfo);
        }
    }

    public void onExitEnd() {
        backToLastView();
    }

    /**
     * Offline-only replay; in online mode it only logs the choice, warns about the network and
     * re-enables swiping.
     */
    public void onReplayOffline() {
        startTrackOnEvent("list_endDia_reaAgai", "");
        showNetworkError();
        scrollLayout.setScrollEnabled(true);
        if (!isOnline) {
            if (offlinePlayer.completed) {
                offlinePlayer.completed = false;
            }
            offset = 0;
            offlinePlayer.stop();
            togglePlay();
        }
    }

    /**
     * Chooses the mode for chapterId. A finished download with an existing file switches to
     * offline and takes path, name and neighbour chapters from the download record; anything else
     * goes online and loads bookmarks. It also shows or hides the favourite button and starts the
     * matching timing events.
     */
    public void loadLocalChapter() {
        boolean offlineFlag = true;
        DownloadData downloadData = new DatabaseHelper(appContext).getDownloadData(contentId, chapterId);
        boolean online;
        if (downloadData != null && !StringUtils.isEmpty(downloadData.filePath)
                && new File(downloadData.filePath).exists() && downloadData.state == 3) {
            filePath = downloadData.filePath;
            if (downloadData.chapterName != null) {
                chapterName = downloadData.chapterName;
            }
            if (downloadData.description != null) {
                bookDesc = downloadData.description;
                if (chapterInfo == null) {
                    chapterInfo = new ChapterInfo2();
                }
                chapterInfo.setChapterName(downloadData.chapterName);
                // 描述末尾以"||"分隔存放上、下一章信息，各项以逗号分隔
                int index = bookDesc.lastIndexOf("||");
                // Example: "A short text||c11,c13,Ch 11,Ch 13" leaves "A short text" as
                // description, prevChapterId c11, nextChapterId c13 and the two names. A "||" at
                // position 0 is not parsed.
                if (index > 0) {
                    String chapterLinks = bookDesc.substring(index + 2);
                    bookDesc = bookDesc.substring(0, index);
                    String[] linkParts = new String[2];
                    if (chapterLinks != null) {
                        linkParts = chapterLinks.split(",");
                    }
                    if (linkParts != null) {
                        prevChapterId = linkParts[0];
                        nextChapterId = linkParts[1];
                    }
                    chapterInfo.setPrevChapterName(linkParts[2].trim());
                    chapterInfo.setNextChapterName(linkParts[3].trim());
                }
            }
            online = false;
        } else {
            online = true;
        }
        isOnline = online;
        if (!isOnline) {
            titleBar.hideButton(ReaderButton.COLLECTION);
            if (fromDetailTrack) {
                startTrackOnEvent("dt_liste_oflineRead", "");
                onKVEventStart("time_dtListOflineRea", "tdlofr_dtListOflineRea");
            }
            if (fromBookshelfTrack) {
                startTrackOnEvent("bs_liste_oflineRead", "");
                onKVEventStart("time_bsListOflineRea", "tlofr_bsListOflineRea");
            }
        } else {
            loadBookmarks();
            titleBar.showButton(ReaderButton.COLLECTION);
            if (fromDetailTrack) {
                startTrackOnEvent("dt_liste_onlineRead", "");
                onKVEventStart("time_dtListOnlineRea", "tdlor_dtListOnlineRea");
            }
            if (fromBookshelfTrack) {
                startTrackOnEvent("bs_liste_onlineRead", "");
                onKVEventStart("time_bsListOnlineRea", "tlor_bsListOnlineRea");
            }
        }
        // downloadFlag follows the mode: true offline, false online.
        downloadFlag = isOnline ? false : offlineFlag;
    }

    /**
     * Hides the loading dialog unless cancelled is set, and reports the cancel as handled in both
     * cases.
     */
    public boolean onLoadingCancel() {
        if (cancelled) {
            AppLogger.verbose("ListeningBook", "ListeningBookActivity. mCancled...///..//");
        } else if (loadingDialog != null && loadingDialog.isLoading()) {
            loadingDialog.hideLoading();
        }
        return true;
    }

    /**
     * Starts the downloaded chapter only once: chapterReady is set afterwards, so later calls do
     * nothing until readIntent clears it.
     */
    protected void startOfflinePlayback() {
        if (!chapterReady && !isOnline) {
            reloadOfflinePlayer();
        }
        chapterReady = true;
    }

    /**
     * Results from the product page: 1 and 3 leave the screen, 2 re-enables bookmarks and stores
     * the chosen price for onSubscribeContentResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLogger.info("ListeningBook", "ListeningBookActivity.onActivityResult,resultCode:" + resultCode);
        switch (resultCode) {
            case 1:
                backToLastView();
                break;
            case 2:
                setAutoBookmark(true);
                if (intent != null) {
                    subscribePrice = intent.getStringExtra("PRODUCT_PRICE");
                    AppLogger.info("ListeningBook",
                            "ListeningBookActivity.onActivityResult, to subscribe price:" + subscribePrice);
                }
                break;
            case 3:
                backToLastView();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the screen and starts playback. The order matters: presenters exist before
     * readIntent, whose loadLocalChapter uses titleBar and may load bookmarks;
     * bookShelfGridMetrics comes before initViews; initPlayback comes before updateChapterList,
     * which reads the offline player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug("ListeningBook", "onCreate,id:" + this);
        // Feature 1 is Window.FEATURE_NO_TITLE, which hides the platform title bar.
        requestWindowFeature(1);
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        scrollLayout = new ScrollLayout(this, width);
        scrollLayout.setScrollEnabled(false);
        readerView = new ListeningBookReaderView(this);
        scrollLayout.addView(readerView);
        setContentView(scrollLayout);
        titleBar = (TitleBar) findViewById(R.id.booktitle_bar);
        // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys act on the playback
        // stream.
        setVolumeControlStream(3);
        appContext = this;
        onKVEventStart("time_onlineListen", "tol_onlineListen");
        TrackManager.getInstance().trackEvent(appContext, "start_listenReader", "slr_start_listeningReader");
        if (playbackReceiver != null && playbackReceiverRegistered) {
            unregisterReceiver(playbackReceiver);
            playbackReceiverRegistered = false;
        }
        sInstance = this;
        chapterReady = false;
        activeState = 1;
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setCancelListener(new CancelActivityListener(this));
        loadingDialog.prepare();
        chapterInfoPresenter = new ChapterInfoPresenter(this, resultHandler);
        userBookmarkPresenter = new AddUserBookmarkPresenter(this, resultHandler);
        systemBookmarkPresenter = new AddSystemBookmarkPresenter(this, resultHandler);
        subscribePresenter = new SubscribeContent2Presenter(this, resultHandler);
        favoritePresenter = new AddFavoritePresenter(this, resultHandler);
        deleteFavoritePresenter = new DeleteFavoritePresenter(this, resultHandler);
        votePresenter = new SubmitVotePresenter(this, resultHandler);
        subscribeCatalogPresenter = new SubscribeCatalogPresenter(appContext, resultHandler);
        readIntent((Intent) null);
        nightMode = ReaderPreferences.isNightMode();
        chapterListView = new ChapterListView(this);
        bookShelfGridMetrics = new BookShelfGridMetrics(this);
        // Index 0 puts the chapter list ahead of the reader view in the scroll layout.
        scrollLayout.addView(chapterListView, 0);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beldetix.client.listeningbook.playstatechanged");
        filter.addAction("com.beldetix.client.listeningbook.metachanged");
        filter.addAction("com.beldetix.client.listeningbook.preparedcomplete");
        filter.addAction("com.beldetix.client.listeningbook.EXCEPTION");
        filter.addAction("com.beldetix.client.listeningbook.bufferupdate");
        filter.addAction("com.beldetix.client.listeningbook.palyedcomplete");
        playbackReceiver = new PlaybackEventReceiver(this);
        registerReceiver(playbackReceiver, filter);
        playbackReceiverRegistered = true;
        registerAudioFocusReceiver();
        registerHeadsetReceiver();
        initPlayback();
        registerFinishReceiver();
        if (loadingDialog != null && fromBsView) {
            loadingDialog.hideLoading();
        }
        updateChapterList();
        selectQualityByNetwork();
        // An online chapter with no network closes the screen right after setup.
        if (!NetworkManager.getInstance(appContext).isConnected() && isOnline) {
            finish();
        }
    }

    /**
     * Ends the timing events for the mode, then unregisters receivers and releases audio focus,
     * phone listening, menus, both players, the chapter list and the quality timer.
     */
    @Override
    protected void onDestroy() {
        AppLogger.error("ListeningBook", "into ListeningBook onDestroy: this:" + this);
        sInstance = null;
        if (isOnline) {
            if (fromDetailTrack) {
                onKVEventEnd("time_dtListOnlineRea", "tdlor_dtListOnlineRea");
            }
            if (fromBookshelfTrack) {
                onKVEventEnd("time_bsListOnlineRea", "tlor_bsListOnlineRea");
            }
        } else {
            if (fromDetailTrack) {
                onKVEventEnd("time_dtListOflineRea", "tdlofr_dtListOflineRea");
            }
            if (fromBookshelfTrack) {
                onKVEventEnd("time_bsListOflineRea", "tlofr_bsListOflineRea");
            }
        }
        unregisterAudioFocusReceiver();
        unregisterHeadsetReceiver();
        AudioFocusManager.getInstance(this).releaseAudioFocus();
        PhoneCallListener.stopListening(this);
        if (menuPanel != null) {
            menuPanel.release();
            menuPanel = null;
        }
        if (toolbarMenu != null) {
            toolbarMenu.release();
            toolbarMenu = null;
        }
        if (onlinePlayer != null) {
            onlinePlayer.destroy();
            onlinePlayer = null;
        }
        activeState = 0;
        if (playbackReceiver != null && playbackReceiverRegistered) {
            unregisterReceiver(playbackReceiver);
            playbackReceiverRegistered = false;
        }
        if (offlinePlayer != null) {
            offlinePlayer.release();
            offlinePlayer = null;
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        chapterListView.release();
        if (timer != null) {
            if (messageTask != null) {
                messageTask.cancel();
            }
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }

    /**
     * Volume keys move the music stream by one step through the voice bar, kept within 0 to
     * maxVolume, so pressing down at 0 leaves it at 0. Back is only recorded here and handled in
     * onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            startTrackOnEvent("list_adjustVolume", "");
            voiceBar.delayHide();
            voiceBar.updateVolumeIcon();
            voiceBar.prepareShow();
            voiceBar.setVisibility(View.VISIBLE);
            if (voiceBar.volume > 0 && voiceBar.volume <= voiceBar.maxVolume) {
                voiceBar.volume--;
                voiceBar.seekBar.setProgress(voiceBar.volume);
                voiceBar.updateVolumeIcon();
                voiceBar.audioManager.setStreamVolume(3, voiceBar.volume, 0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startTrackOnEvent("list_adjustVolume", "");
            voiceBar.delayHide();
            voiceBar.updateVolumeIcon();
            voiceBar.prepareShow();
            voiceBar.setVisibility(View.VISIBLE);
            if (voiceBar.volume >= 0 && voiceBar.volume < voiceBar.maxVolume) {
                voiceBar.volume++;
                voiceBar.seekBar.setProgress(voiceBar.volume);
                voiceBar.updateVolumeIcon();
                voiceBar.audioManager.setStreamVolume(3, voiceBar.volume, 0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backKeyPressed = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Back closes the chapter list when it is open, otherwise shows the exit prompt or leaves
     * through showExitDialog.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                if (scrollLayout != null && scrollLayout.isChapterListOpen()) {
                    scrollLayout.closeChapterList();
                } else {
                    showExitDialog();
                }
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Reuses this activity for another book or chapter: tears down both players and open dialogs,
     * then repeats the onCreate steps of readIntent, refreshView, initPlayback and
     * updateChapterList.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.debug("ListeningBook", "on new intent enter");
        if (scrollLayout != null) {
            scrollLayout.resetLayout();
        }
        if (onlinePlayer != null) {
            onlinePlayer.destroy();
            onlinePlayer = null;
        }
        if (offlinePlayer != null) {
            offlinePlayer.stop();
            offlinePlayer.release();
            offlinePlayer = null;
        }
        activeState = 1;
        if (alertDialog != null && alertDialog.isShowing()) {
            AppLogger.error("ListeningBook", "dismiss alert dialog");
            alertDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        readIntent(intent);
        refreshView();
        if (chapterId != null) {
            chapterListView.setCurrentChapterId(chapterId);
        }
        initPlayback();
        updateChapterList();
        super.onNewIntent(intent);
        AppLogger.error("ListeningBook", "into listeningBook onNewIntent");
    }

    /**
     * Saves progress with needSync true, so a bookmark made without a network is queued as a
     * delayed request.
     */
    @Override
    protected void onPause() {
        AppLogger.error("ListeningBook", "into ListeningBook onPause");
        super.onPause();
        if (autoBookmark && chapterReady) {
            AppLogger.verbose("ListeningBook", "addSystemBookMark..///..//");
            saveLocalBookmark(true);
            AppLogger.verbose("ListeningBook", "local bookmark");
            saveProgressToShelf();
        }
    }

    /**
     * Resumes only after a ring paused playback; the flag is cleared once a player resumes.
     */
    @Override
    public void onPhoneIdle() {
        if (pausedByCall) {
            if (offlinePlayer != null && !offlinePlayer.isPlaying()) {
                offlinePlayer.resume();
                pausedByCall = false;
            } else if (onlinePlayer != null && !onlinePlayer.isPlaying()) {
                onlinePlayer.resume();
                pausedByCall = false;
            }
        }
    }

    /**
     * Pauses whichever player is playing, checking the offline one first, and records that the
     * call caused the pause.
     */
    @Override
    public void onPhoneRing() {
        if (offlinePlayer != null && offlinePlayer.isPlaying()) {
            offlinePlayer.pause();
            pausedByCall = true;
        } else if (onlinePlayer != null && onlinePlayer.isPlaying()) {
            onlinePlayer.pause();
            pausedByCall = true;
        }
    }

    /**
     * Re-syncs the voice bar with the system music volume, rereads continue-play and night mode,
     * and reapplies colours; night colours need both the preference and ThemeResources support.
     */
    @Override
    protected void onResume() {
        super.onResume();
        finishOtherReaders();
        AppLogger.error("ListeningBook", "ListeningBookActivity. onResume");
        voiceBar.volume = voiceBar.audioManager.getStreamVolume(3);
        voiceBar.audioManager.setStreamVolume(3, voiceBar.volume, 0);
        voiceBar.seekBar.setProgress(voiceBar.volume);
        continuePlay = ReaderPreferences.isContinuePlay();
        nightMode = ReaderPreferences.isNightMode();
        if (nightMode && ThemeResources.isNightThemeAvailable()) {
            int bgColor = ReaderThemes.BG_COLORS[5];
            int textColor = ReaderThemes.TEXT_COLORS[5];
            voiceBarLayout.setBackgroundColor(bgColor);
            contentLayout.setBackgroundColor(bgColor);
            chapterNameView.setTextColor(textColor);
            descView.setTextColor(textColor);
            qualityButton.setTextColor(getResources().getColor(R.color.Button_Text));
        } else {
            voiceBarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.listeningbook_voice_bg));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            chapterNameView.setTextColor(getResources().getColor(R.color.listeningbook_chapter_color));
            descView.setTextColor(getResources().getColor(R.color.listeningbook_chapterdes_color));
            qualityButton.setTextColor(getResources().getColor(R.color.setting_page_textview_color));
        }
        chapterListView.setNightMode(nightMode.booleanValue());
        chapterListView.refreshList();
        updateUIResource();
        if (scrollLayout != null) {
            scrollLayout.refreshLayout();
        }
    }

    /**
     * Creates a fresh dialog and menu list, settles quality on an offered rate, shows its label
     * and replaces the hide timer. Example: quality 128 with only 32 and 64 offered falls back to
     * 64; quality 32 with only 128 offered moves to 128.
     */
    public void createQualityMenu() {
        qualityDialog = new Dialog(appContext, R.style.fontsize_dialog);
        qualityDialog.setCanceledOnTouchOutside(true);
        qualityMenuItems = buildQualityMenuItems();
        qualityIndex = findQualityMenuIndex(quality);
        // 当前码率不可用时改用其他可用码率
        if (qualityIndex == -1) {
            // From 32 it tries 64 then 128; from any other rate it tries 64 then 32. quality takes
            // the last candidate even when that one is not offered, and qualityIndex then stays
            // -1.
            if (quality == 32) {
                qualityIndex = findQualityMenuIndex(64);
                if (qualityIndex != -1) {
                    quality = 64;
                } else {
                    qualityIndex = findQualityMenuIndex(128);
                    quality = 128;
                }
            } else {
                qualityIndex = findQualityMenuIndex(64);
                if (qualityIndex != -1) {
                    quality = 64;
                } else {
                    qualityIndex = findQualityMenuIndex(32);
                    quality = 32;
                }
            }
        }
        if (qualityIndex != -1) {
            applyQualitySpeed();
            // Each map has one entry, so this sets the button text to that rate's label.
            for (String label : (Set<String>) ((HashMap) qualityMenuItems.get(qualityIndex)).keySet()) {
                qualityButton.setText(label);
            }
            // An older timer is cancelled before a new one replaces it.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            buildQualityMenu();
        }
    }

    /**
     * The reply comes back as action 6 and goes to onAddFavoriteResult.
     */
    public void requestAddFavorite() {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        favoritePresenter.sendRequest(bundle);
    }

    /**
     * Closes the quality dialog after five seconds without a touch.
     */
    final void startHideTimer() {
        // Any earlier task is cancelled first, so the five seconds count from the latest call;
        // without a timer from createQualityMenu nothing is scheduled.
        cancelQualityTimer();
        if (timer != null) {
            messageTask = new MessageTimerTask();
            messageTask.activity = this;
            timer.schedule(messageTask, 5000L);
        }
    }

    /**
     * The reply comes back as action 83 and goes to onDeleteFavoriteResult.
     */
    public void requestDeleteFavorite() {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        deleteFavoritePresenter.sendRequest(bundle);
    }

    /**
     * Sends a catalog subscription with catalogId and promotionType from the product page, adding
     * the logged-in MSISDN from LoginModel as a request header; the reply is action 11.
     */
    public void requestSubscribeCatalog() {
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", catalogId);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("promotionType", promotionType);
        HashMap map = new HashMap<>();
        map.put("x-obletec-msisdn", LoginModel.getMsisdn());
        bundle.putSerializable("hesders", map);
        subscribeCatalogPresenter.sendRequest(bundle);
    }

    /**
     * Reapplies theme drawables to the title bar and the quality button after a theme or
     * night-mode change.
     */
    @Override
    public void updateUIResource() {
        if (titleBar != null) {
            titleBar.refreshTheme();
        }
        if (playButton != null) {}
        qualityButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
    }
}
