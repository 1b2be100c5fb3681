package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.localbook.BookFileReader;
import com.obletec.bplusc.localbook.callback.ResponseCallback;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.response.ResponseData;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ReaderSlideLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.TtsVoiceConfig;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class BookReader extends CMActivity implements ReaderActionCallback, MainScreenCallback {
    public static BookReader instance = null;
    private static String sContentTag = null;
    private ChapterInfo displayingChapter;
    ChapterInfo chapterPresenter;
    ChapterInfo pendingChapter;
    PageEntry currentPage;
    private PageEntry mCachedPage;
    ChapterPageNavigator mContentParser;
    int mScreenHeight;
    float mDownX;
    float mDownY;
    boolean mPickerMoveArmed;
    private int mLastPageIndex;
    BookScrollableIndicatorBar mProgressBar;
    TTSMoreView mTTSPanelView;
    boolean mTtsPlaying;
    private int mReaderState;
    int mVoiceSpeed;
    private String mAuxText;
    PageLayout pageLayout;
    ContentDisplayView mScrollView;
    private TextView loadingText;
    Rect mTempRect;
    private ReaderHelper mReaderHelper;
    String mChapterName;
    com.neusoft.reader.ui.pageflip.a_2 mPageFlipper;
    SynthesizerPlayer mSynListener;
    TtsSession mTtsSession;
    private DownloadData mBookInfo;
    ReaderSlideLayout mContentContainerLayout;
    ChapterListViewBook mChapterListView;
    private int mTouchX;
    private int mTouchY;
    private boolean isLoading;
    private boolean isPaused;
    PullAddBookMarkView addBookmarkView;
    private ArrayList allBookmarks;
    Context context;
    boolean mTtsAutoPlay;
    public ReaderToolsBar toolsBar;
    boolean mActive;
    public LoadingDialog mLoadingDialog;
    BookSource bookSource;
    private boolean mForceOnline = false;
    private boolean mStopped = false;
    private boolean mRestarted = false;
    private String mExtraChapterId = null;
    public boolean mExternalFlag = false;
    private boolean mReloading = false;
    private boolean mFirstEnter = true;
    private Dialog mDialog = null;
    private LoadingDialog mPopupDialog = null;
    BookFlipAnimationLayout mPageFlipView = null;
    String mBookId = null;
    String contentId = null;
    String mBookType = null;
    String fascicleId = null;
    String bookName = null;
    String chapterId = null;
    private String mSourceId = null;
    private String mReadMode = "1";
    private LinkedList mTextHistory = new LinkedList<>();
    private ChapterInfo mNextData = null;
    private ChapterInfo mPrevData = null;
    /**
     * Maps "chapterId_pageIndex" to the Integer start offset of that page. setStyleName clears it
     * when the font changes.
     */
    Hashtable cacheTable = new Hashtable<>();
    private BookFileReader downloadTask = null;
    boolean mTtsEnded = false;
    boolean isTtsOnline = false;
    private final float mScaleFactor;
    private int mPageMode;
    String displayChapterId;
    /**
     * Page index for the next composition, with two sentinels: -2 means derive the page from
     * charOffset, and -1 means the chapter's last page. Any value of 0 or more is a direct page
     * index.
     */
    int displayPageIndex;
    /**
     * Character offset into the chapter. -1 means compose backward from the end of the page.
     * handleParsingStatus sets -2 after a page is shown, and a later -2 page request clamps it to
     * 0.
     */
    int charOffset;
    int mComposeDirection;
    private GestureDetector gestureDetector;
    private boolean mInitialized;
    boolean mNightMode;
    LoadState loadState;
    ReaderButton mLastTool;
    ReaderButton mPendingTool;
    boolean bookmarksLoaded;
    boolean mHasShownNetworkError;
    boolean mTurnForward;
    private String fontName;
    boolean mFlipStarted;
    private boolean mHasChapter;
    private boolean mCoverValid;
    private boolean mNeedsPay;
    boolean mSkipNextRender;
    boolean mRendered;
    int mTtsCurrentOffset;
    private boolean mOfflineReady;
    private Boolean mFromDetail;
    private Boolean mFromBookstore;
    boolean mHasIntent;
    Intent mPendingIntent;
    boolean mIsTtsPaused;
    int mRetryCount;
    private SynthesizerPlayerListener mTtsListener;
    private ResponseCallback mParseListener;
    private TtsItemActionListener mTtsPanelListener;
    private final Handler mRepaintHandler;
    private ParsingListener mParsingListener;
    TtsVoiceConfig mTtsSettings;
    private Handler mUIHandler;

    /**
     * Chooses where the book is read from and then starts loading. ONLINE is the default and is
     * kept when no database record exists; that case is only logged.
     */
    final void judgeOnline() {
        mNeedsPay = false;
        BookSource source = BookSource.ONLINE;
        mBookInfo = new DatabaseHelper(this).queryByContentId(contentId);
        if (mBookInfo != null) {
            // A fascicle request with no target chapter always goes online, even when a file
            // exists.
            if (fascicleId != null && displayChapterId == null) {
                source = BookSource.ONLINE;
            } else if (!StringUtils.isEmpty(mBookInfo.filePath)) {
                File file = new File(mBookInfo.filePath);
                // A local file is used only if it exists, online reading is not forced, and status
                // equals 3. Otherwise the source stays ONLINE.
                if (!mForceOnline && file.exists() && mBookInfo.status == 3) {
                    downloadTask = new BookFileReader(mBookInfo.filePath, mParseListener, this);
                    source = BookSource.LOCAL_NORMAL;
                    downloadTask.open();
                    downloadTask.setCoverPath(getCoverPath());
                    mCoverValid = isCoverSizeValid();
                    // mNeedsPay is read and cleared once, by the first refreshPageDisplay.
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

        // The navigator learns the source and reader before startDataFetching begins the load. If
        // no navigator exists yet, it is not told here.
        if (mContentParser != null) {
            mContentParser.setModeAndDownloader(bookSource, downloadTask);
        }

        startDataFetching();

        if (bookSource != BookSource.ONLINE) {
            toolsBar.setTitleBarType(ReaderButton.COLLECTION);
            // mFromDetail and mFromBookstore are Boolean objects unboxed here, so both must be set
            // before this runs.
            if (mFromDetail) {
                startTrackOnEvent("dt_book_offlineRead", "");
                onKVEventStart("time_dtBookOflineRea", "tdbofr_dtBookOflineRea");
            }
            if (mFromBookstore) {
                startTrackOnEvent("bs_book_offlineRead", "");
                onKVEventStart("time_bsBookOflineRea", "tbofr_bsBookOflineRea");
            }
        } else {
            toolsBar.setTitleBarMode(ReaderButton.COLLECTION);
            if (mFromDetail) {
                startTrackOnEvent("dt_book_onlineRead", "");
                onKVEventStart("time_dtBookOnlineRea", "tdbor_dtBookOnlineRea");
            }
            if (mFromBookstore) {
                startTrackOnEvent("bs_book_onlineRead", "");
                onKVEventStart("time_bsBookOnlineRea", "tbor_bsBookOnlineRea");
            }
        }
    }

    /**
     * Local sources always load page 0 of the chapter. Online chapter requests use page -2 so the
     * page is derived from charOffset.
     */
    final void startDataFetching() {
        AppLogger.info("BookReader", "BookReader.startDataFetching() entered");
        if (mPageFlipView == null || !mPageFlipView.isShown()) {
            showDialogIfNeeded();
        }
        loadState = LoadState.EWaitingData;
        if (bookSource != BookSource.ONLINE) {
            displayPageIndex = 0;
            mChapterListView.setChapterProvider(downloadTask, bookSource);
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
        // This tracking entry is written on every path, including after finish().
        String moduleCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 7);
        String trackStr = "BookReader.startDataFetching() requesting data from server, chapterID=" + displayChapterId
                + ", pageOrder=" + displayPageIndex + ", mCharacterOffset=" + charOffset;
        TrackLogger.getInstance().debug(this, new ErrorInfo("Service", moduleCode, null), null, trackStr);
    }

    /**
     * Does nothing while loadState is EStop or EInit, or when no navigator exists. It resolves the
     * page sentinels, picks a composition direction, composes one page, and on success hands the
     * chapter to handleParsingStatus and redraws.
     */
    private void composeContent() {
        if (loadState != LoadState.EStop && loadState != LoadState.EInit && mContentParser != null) {
            if (displayPageIndex == -2) {
                charOffset = charOffset < 0 ? 0 : charOffset;
                displayPageIndex = displayingChapter.offsetToPage(charOffset);
            } else if (displayPageIndex == -1) {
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

            // The current page's content is saved under the old index before currentIndex is
            // overwritten. Reversing these lines would store it under the new page.
            if (displayPageIndex != displayingChapter.currentIndex) {
                displayingChapter.saveContent(displayingChapter.currentIndex, displayingChapter.getContent());
                displayingChapter.currentIndex = displayPageIndex;
                displayingChapter.setPageLength(displayingChapter.getPageLength(displayPageIndex));
            }

            // The previously shown chapter is kept as the neighbour cache, but only on one side:
            // the other side is cleared. Its chapter id must be non-null for equalsIgnoreCase.
            if (chapterPresenter != null) {
                if (chapterPresenter.getChapterId().equalsIgnoreCase(displayingChapter.getPrevChapterId())) {
                    mPrevData = chapterPresenter;
                    mNextData = null;
                } else if (chapterPresenter.getChapterId().equalsIgnoreCase(displayingChapter.getNextChapterId())) {
                    mNextData = chapterPresenter;
                    mPrevData = null;
                }
            }

            // An offset that lies before the page start snaps to it and composes forward. For
            // example, with a page start of 2000 and an offset of 1500, composition starts at
            // 2000.
            if (charOffset == -1) {
                mComposeDirection = 2;
            } else if (charOffset < displayingChapter.getPageStart(displayPageIndex)) {
                charOffset = displayingChapter.getPageStart(displayPageIndex);
                mComposeDirection = 1;
            }

            if (mContentParser != null) {
                mContentParser.setChapterPageData(displayingChapter, sContentTag, displayPageIndex, charOffset);

                // Direction 1 composes forward, and any other value composes backward. If no
                // branch above set it, the value from the previous composition is used.
                if (mComposeDirection == 1) {
                    currentPage = mContentParser.getNextPage();
                } else {
                    currentPage = mContentParser.getPrevPage();
                }

                // A null page ends the activity with a toast, unless mHasShownNetworkError is set.
                // In that case the null page goes on to handleParsingStatus and the redraw.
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
                    // displayChapterId is cleared before handleParsingStatus(0). That call moves
                    // displayingChapter into chapterPresenter, which refreshPageDisplay then
                    // dereferences.
                    displayChapterId = null;
                    handleParsingStatus(0);
                    refreshPageDisplay();
                    composeContent2();
                }
            }
        }
    }

    /**
     * Resolves the page sentinels before composing. A -1 page sets charOffset to -1, so
     * composeContent composes that last page backward.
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

        // A page absent from the current response is requested again, but only if a chapter is
        // already shown. With no chapter at all the reader exits.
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
     * The old navigator's pages are cleared before it is replaced. The new navigator gets no
     * source here.
     */
    final void resetContentParser() {
        if (mContentParser != null) {
            mContentParser.clearPages();
            mContentParser = null;
        }
        mContentParser = new ChapterPageNavigator((HtmlViewer) mScrollView.getLayoutLibrary(), this);
        mContentParser.setPageListener(mParsingListener);
    }

    private void refreshPageDisplay() {
        if (mHasShownNetworkError && mChapterListView != null && !mChapterListView.isLoaded()) {
            loadChapterList();
        }
        if (currentPage != null && mScrollView != null) {
            resumeListeningBook();
            setPageFlipMode(false);
            updateBookmarkState();
            mScrollView.displayPage(currentPage, false, !mTurnForward);

            // mFlipStarted is false only before the first page is shown. So the bitmap copy is
            // skipped once, and the load-time tracking events fire once.
            if (mFlipStarted) {
                if (mTurnForward) {
                    // A forward turn takes NEXT_PAGE and a backward turn takes CUR_PAGE.
                    mScrollView.setPageBitmap(mPageFlipper.a(com.neusoft.reader.ui.pageflip.d.NEXT_PAGE), false);
                } else {
                    mScrollView.setPageBitmap(mPageFlipper.a(com.neusoft.reader.ui.pageflip.d.CUR_PAGE), false);
                }
            }
            if (!mFlipStarted) {
                startTrackOnEvent("rate_loadBookReadeS", "");
                onKVEventEnd("time_bookReader", "tbr_bookReader");
            }
            mFlipStarted = true;
            updateDownloadAttribute();
            if (mProgressBar != null && toolsBar != null
                    && toolsBar.isPopupShowing()
                    && toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON) {
                mProgressBar.updateFromPageInfo(currentPage, isChapterListOpen(), false);

                // NEXTBUTTON, PREBUTTON and RESETBUTTON hide the indicator and forget the tool.
                // SEEKBAR keeps the indicator shown.
                if (mLastTool != null) {
                    switch (mLastTool) {
                        case NEXTBUTTON:
                        case PREBUTTON:
                        case RESETBUTTON:
                            mLastTool = null;
                            mProgressBar.setIndicatorVisible(false);
                            break;
                        case SEEKBAR:
                            mProgressBar.setIndicatorVisible(true);
                            break;
                        default:
                            break;
                    }
                }

                mPendingTool = mLastTool;
            }
            if (mChapterListView != null) {
                // chapterPresenter is dereferenced without a check. composeContent sets it through
                // handleParsingStatus before calling here.
                mChapterListView.setTarget(chapterPresenter.getChapterId(), chapterPresenter.chapterOrder);
            }

            PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.STOPED;
            if (mSynListener != null) {
                state = mSynListener.getState();
            }
            // mSkipNextRender suppresses one TTS restart. A paused or still-running reading
            // restarts on the new page, and an idle or paused player is only stopped.
            if (mSkipNextRender) {
                mSkipNextRender = false;
            } else if (mIsTtsPaused && mTtsSession != null) {
                stopPlayback();
                startTtsPlayback();
            } else if (mTtsPlaying && !mTtsEnded && mTtsSession != null && mSynListener != null) {
                stopPlayback();
                startTtsPlayback();
            } else if (mSynListener != null
                    && (state == PcmPlayer.PLAY_STATE.STOPED || state == PcmPlayer.PLAY_STATE.PAUSED)) {
                stopPlayback();
            }
        }
        // On the first render of a book flagged by judgeOnline, this saves the bookmark and
        // progress. If that render is page 0 of a chapter with no predecessor, it also calls
        // flipForward.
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
        // The flag is cleared on every path, so it only ever applies to the first render.
        mNeedsPay = false;

        // Image pages let the bookmark pull view pass touches through.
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
        mContentContainerLayout.scrollToStart();
    }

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
     * Acts only when a player exists and isListeningBookPlaying is true. Empty text sets
     * mIsTtsPaused and calls flipBackward, and the next refreshPageDisplay then restarts playback.
     */
    protected void playText(String text) {
        mTtsCurrentOffset = -1;
        if (mSynListener != null && isListeningBookPlaying()) {
            mIsTtsPaused = false;
            if (!TextUtils.isEmpty(text)) {
                AppLogger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed="
                                + mVoiceSpeed);
                AppLogger.debug("TTSPlayer",
                        "BookReader.mSynListener.playText(), content="
                                + text);
                mSynListener.setSpeed(mVoiceSpeed);
                if (mTTSPanelView != null) {
                    mTtsAutoPlay = true;
                    mTTSPanelView.updatePlayState(true, mTtsAutoPlay, mTtsPlaying);
                }
                mSynListener.setVoiceName(getVoiceName());
                // svc_mode=2 is used only when isTtsOnline is false and an online voice is
                // available. Every other case uses svc_mode=0.
                if (!isTtsOnline && isOnlineVoiceAvailable()) {
                    mSynListener.playText(text,
                            "svc_mode=2" + ErrorMessages.buildMessage(bookName,
                                    getResources().getString(R.string.tts_novel_type)),
                            mTtsListener);
                } else {
                    mSynListener.playText(text,
                            "svc_mode=0" + ErrorMessages.buildMessage(bookName,
                                    getResources().getString(R.string.tts_novel_type)),
                            mTtsListener);
                }
                TtsNotificationManager.getInstance(instance).show();
                mTtsPlaying = true;
                mTtsEnded = false;
                saveVoiceSettings();
            } else {
                mIsTtsPaused = true;
                flipBackward();
            }
        }
    }

    /**
     * Dispatches by request code, and request 5 is ignored. For the cast cases the object must be
     * a ResponseData, or a ClassCastException is thrown.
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
            case 6:
                processReloadChapterInfoResult(status, request, (ResponseData) object);
                break;
            case 8:
            case 82:
                handleStatus(request, status);
                break;
            case 9:
                processBookMarkContent(status, request, object);
                break;
            case 11:
                processChapterInfoResult(status, request, (ResponseData) object);
                break;
            case 13:
                processSubscribeCatalogResult(status, request, (ResponseData) object);
                break;
            case 14:
                processSubscribeContentResult(status, request, object);
                break;
            case 15:
                processMonthlyTicketResult(status, request, (ResponseData) object);
                break;
            case 38:
                onDeleteFavoriteResult(status, (ResponseData) object);
                break;
            case 68:
                processFavoriteResult(status, request, (ResponseData) object);
                break;
            case 83:
                processStatusResult(status);
                break;
            default:
                // For an unhandled request with status "7071", the session dialog appears only if
                // no stale dialog was dismissed. Every unhandled request is logged.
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
     * The free-space threshold is 5 MB (5,242,880 bytes) on phone storage and 20 MB (20,971,520
     * bytes) otherwise. The warning is posted only when mRepaintHandler exists.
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
        mContentContainerLayout.scrollToStart();
    }

    /**
     * Always dismisses the dialogs and hides the loading text. A status of 0 promotes
     * displayingChapter to chapterPresenter and resets the page sentinels. -1 is only logged, and
     * other values do nothing more.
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
                chapterId = chapterPresenter.chargeMode;
                displayingChapter = null;
                displayPageIndex = -2;
                charOffset = -2;
                saveSystemBookmark(false);
                saveReadingProgress();
                refreshReaderState();
                // Bookmarks are fetched from the server only while bookmarksLoaded is false.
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

    public void addHistory(String chapterName) {
        if (mTextHistory != null) {
            mTextHistory.add(chapterName);
        }
        notifyResult(1, new Object[] {chapterName});
    }

    public void setPageFlipMode(boolean isNightMode) {
        this.mNightMode = isNightMode;
        pageLayout.b(isNightMode);
        mScrollView.setNightMode(this.mNightMode);
    }

    public ArrayList getHistoryList() {
        return allBookmarks;
    }

    /**
     * styleName must be non-null. A font change makes the cached page offsets stale, so the cache
     * is cleared before re-laying out.
     */
    public void setStyleName(String styleName) {
        if (!styleName.equals(fontName)) {
            cacheTable.clear();
            fontName = styleName;
            if (mScrollView != null) {
                mScrollView.setFontName(styleName);
            }
            goNextPage();
        }
    }

    protected void showTtsPanel() {
        if (mTTSPanelView == null) {
            mTTSPanelView = new TTSMoreView(this);
            mTTSPanelView.setItemActionListener(mTtsPanelListener);
            mTTSPanelView.setVoiceConfig(mTtsSettings);
        }
        toolsBar.setPanel(mTTSPanelView, ReaderButton.TTSBUTTON);
        if (toolsBar.popupWindow != null
                && toolsBar.popupWindow.isShowing()
                && (mSynListener == null
                        || !mTtsPlaying
                        || mSynListener.getState() != PcmPlayer.PLAY_STATE.PLAYING
                        && mSynListener.getState() != PcmPlayer.PLAY_STATE.PAUSED
                        && mSynListener.getState() != PcmPlayer.PLAY_STATE.BUFFERING)) {
            loadVoiceSettings();
            saveVoiceSettings();
            startSynthesizer(true);
            if (mTTSPanelView != null) {
                mTTSPanelView.switchVoiceMode(isTtsOnline);
            }
            TtsNotificationManager.getInstance(context).setBookId(mBookId);
            TtsNotificationManager.getInstance(instance).show();
        }
        mTTSPanelView.refreshView();
    }

    public void selectVoice(String value) {
        if (mTTSPanelView == null
                && !mTtsPlaying) {
            showTtsPanel();
        }
        switchTtsMode(false);
        // Only "0401" and "0402" pick a voice. Any other value only switches the TTS mode.
        if ("0401".equals(value)) {
            switchVoice(ReaderButton.VOICE_MALE);
        } else if ("0402".equals(value)) {
            switchVoice(ReaderButton.VOICE_FEMALE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // BACK clears focus and then falls through to default. The default label sits above MENU,
        // so MENU does not fall into it.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // falls through to the default handling
            default:
                handled = super.dispatchKeyEvent(event);
                break;
            // MENU is consumed on both down and up, but toggles the toolbar only on ACTION_DOWN,
            // outside night mode, and when the layout is not scrolled.
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && !mNightMode && !mContentContainerLayout.isScrolled()) {
                    if (toolsBar.getVisibility() != View.VISIBLE) {
                        startTrackOnEvent("book_cMT_notFullS", "");
                    }
                    toolsBar.switchShowing2();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no chapter shown, every touch is consumed without dispatch. While
        // mHasShownNetworkError is false, false is returned and nothing is dispatched.
        boolean ret = true;
        if (chapterPresenter != null) {
            if (!mHasShownNetworkError) {
                ret = false;
            } else {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pageLayout.e();
                        isPaused = true;
                        isLoading = false;
                        addBookmarkView.setAddable(false);
                        pageLayout.c(false);
                        mTouchX = x;
                        mTouchY = y;
                        if (mPopupDialog != null && mPopupDialog.isDialogShown()) {
                            mContentContainerLayout.setComicMode(false);
                            mChapterListView.setVisibility(View.GONE);
                            isPaused = false;
                        } else if (toolsBar.isHidden() && !mContentContainerLayout.isScrolled()) {
                            mContentContainerLayout.setComicMode(false);
                            mChapterListView.setVisibility(View.GONE);
                        } else {
                            mContentContainerLayout.setComicMode(true);
                            mChapterListView.setVisibility(View.VISIBLE);
                            isPaused = false;
                        }
                        if (!pageLayout.d()) {
                            isPaused = false;
                        }
                        if (addBookmarkView.isScrolling()) {
                            pageLayout.c(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!addBookmarkView.isAddable() && !addBookmarkView.isScrolling()) {
                            pageLayout.c(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int dx = x - mTouchX;
                        int dy = y - mTouchY;
                        // a long downward pull adds a bookmark
                        if (!isLoading && isPaused && !mNightMode && dy > mScreenHeight / 6 && dy > Math.abs(dx)) {
                            isLoading = true;
                            addBookmarkView.setAddable(true);
                            pageLayout.c(false);
                        }
                        // a horizontal swipe turns the page
                        if (!toolsBar.isShown() && !isLoading && !addBookmarkView.isScrolling()
                                && Math.abs(dx) > 10 && Math.abs(dx) > Math.abs(dy)) {
                            isLoading = true;
                            pageLayout.c(true);
                            addBookmarkView.setAddable(false);
                        }
                        break;
                    }
                    default:
                        break;
                }

                gestureDetector.onTouchEvent(ev);

                if (mNightMode && !mScrollView.isTouchOnShareBar(ev)) {
                    int rawX = (int) ev.getRawX();
                    int rawY = (int) ev.getRawY();
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A down that hits no picker leaves night mode and returns before
                            // super.dispatchTouchEvent and before message 3 is removed.
                            mLastPageIndex = mScrollView.checkPickerHit(rawX, rawY);
                            if (mLastPageIndex == -1) {
                                setPageFlipMode(false);
                                return ret;
                            }
                            mScrollView.movePicker(mLastPageIndex);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mPickerMoveArmed) {
                                // A move over 10 px down or right selects 1, up or left selects 0,
                                // and anything smaller selects -1. A selection rewrites the event
                                // to ACTION_DOWN, so the views below receive it as a new touch.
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
                                    mScrollView.movePicker(mLastPageIndex);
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
                if (mUIHandler != null) {
                    // Every touch that reaches this point cancels a pending message 3.
                    mUIHandler.removeMessages(3);
                }
                ret = super.dispatchTouchEvent(ev);
            }
        }
        return ret;
    }
}
