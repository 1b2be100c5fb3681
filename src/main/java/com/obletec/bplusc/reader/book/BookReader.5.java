package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.response.ResponseData;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.Setting;
import com.iflytek.speech.SynthesizerPlayer;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reading screen for a book; also serves as the callback for reader actions and the main screen.
 * The static instance is read by dialog code, so it must be assigned before those dialogs are
 * built.
 */
public class BookReader extends CMActivity implements ReaderActionCallback, MainScreenCallback {

    //for singleton
    public static BookReader instance = null;

    /**
     * Returns null until instance is assigned; callers such as showConnectRetryDialog and
     * checkExitDialog use the result without a null check.
     */
    public static BookReader getInstance() {
        return instance;
    }

    private static int                maxBookmarkCount        = 5;

    private ChapterInfo       displayingChapter;
    ChapterInfo       chapterPresenter;
    ChapterInfo       prefetchChapter;
    ChapterInfo       contentPresenter;
    PageEntry           currentPage;
    ChapterPageNavigator     mContentParser;

    int              pageHeight;

    private Toast                   toast;

    // setting controller
    TTSMoreView               ttsMoreView;
    int              flipType;
    int              dayMode;
    float            textScale;
    private int                     fontSize;
    boolean                 ttsPlaying;
    private int                     mTtsState;
    int                  mVoiceSpeed;

    private String                  pageId;
    private String                  blockId;

    PageLayout                       pageLayout;
    ContentDisplayView                  contentView;
    private TextView                loadingText;

    String            bookUrl;

    PageBitmaps 				mPageFlipper;

    SynthesizerPlayer         ttsPlayer;
    // dialog & menu

    ReaderDialog                    exitDialog;
    private String                 lastSource;
    ReaderDialog                    connectDialog;

    private int                  brightness;

    boolean                 nightMode;

    ScrollLayout                    contentLayout;
    ChapterListViewBook             chapterListView;

    ReaderView                      readerView;
    private boolean                 isLoading;
    private boolean                 isPaused;
    PullAddBookMarkView                   addBookmarkView;
    private RecentlyReadAdapter     recentReadManager;
    private ArrayList              bookmarkList2;
    private ArrayList                   allBookmarks;
    private ArrayList                   chapterList;
    private Map                       extraData;

    Context                         context;
    public ReaderToolsBar                   toolsBar;
    boolean                     mLoading;
    public LoadingDialog                  loadingDialog2;

    BookSource                 bookSource;

    private boolean                 isBsView = false;

    @SuppressWarnings("unused")
    private boolean                 chapterLoaded = false;
    private boolean                 loadingSubscribe = false;
    private boolean                 isDownloaded = false;
    @SuppressWarnings("unused")
    private boolean                 hasRecord = false;
    private String                  subscribePrice = null;

    public boolean                  fullScreen          = false;
    private boolean                 isOffline           = false;

    boolean                     useFlipAnimation = false;

    private boolean                 isFirstEntry        = true;
    private LoadingDialog loadingDialog = null;

    BookFlipAnimationLayout     flipAnimationLayout = null;
    String                       bigLogo = null;

    private String                  bookAuthor          = null;
    String                      contentId = null;
    String               chapterId = null;
    String               fascicleId = null;
    String                      bookName = null;
    String                      chargeMode = null;
    private String             mAnnotation         = null;
    private ChapterInfo               mPrevData           = null;

    private LinkedList             historyList         = new LinkedList<>();
    LinkedList                    pendingChapterIds   = new LinkedList<>();

    private LinkedList     mLoadedChapterIds   = new LinkedList<>();

    Hashtable              cacheTable          = new Hashtable<>();

    private String                  catalogId           = null;
    boolean                 isTtsOnline         = false;

    String                  displayChapterId;
    int           displayPageIndex;
    int                  charOffset;         // start position
    int                         chapterIndex;
    private GestureDetector         gestureDetector;
    private boolean                 backKeyPressed;

    LoadState                 loadState;

    private boolean                 autoAddBookmark;
    boolean                  bookmarksLoaded;
    boolean                  isSaving;
    List                 bookshelfIds;
    boolean                     fontChanged;
    private boolean                 autoBookmark;
    private Boolean             fromDetail;
    private Boolean             bsTimerStarted;
    private Boolean             fromNotification;       // track for notification download
    boolean                     forceReload;
    boolean        isFetchingBookmarks;
    private ToolbarActionListener    pageFlipListener;
    private BarClickListener        toolsListener;
    private PageFlipListener   pageLayoutListener;
    GestureDetector.OnGestureListener gestureListener;

    private final Handler mHandler;
    private Handler                 bookmarkHandler;
    private Handler mRepaintHandler;

    /**
     * Matching ignores case, so "C1" and "c1" count as the same pending chapter. chapterId must
     * not be null, and every queued element must be a String or the cast fails.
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
     * Anything other than VOICE_MALE is treated as the female voice. mTtsState 0 means male and 1
     * means female, matching startSynthesizer.
     */
    private void switchVoice(final ReaderButton btnid) {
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

        // Does nothing when the requested voice is already active and playing.
        if (mTtsState != voide || !ttsPlaying) {
            if (this.isTtsOnline && NetworkManager.getInstance(this.context).isNetworkAvailable()) {
                mTtsState = voide;
                if (ttsMoreView != null) {
                    ttsMoreView.switchVoiceMode(true);
                }
                startSynthesizer(false);
            } else {
                // In online mode with no network, only the toast is shown and mTtsState keeps its
                // old value.
                if (this.isTtsOnline) {
                    Toast.makeText(this.context, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                }else {

                    boolean maleExists = PluginUtils.isMaleTtsResourceExists();
                    boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
                    boolean neitherExists = !maleExists && !femaleExists;

                    // With no local voice resource at all, the management screen opens and the
                    // engine stays as it was.
                    if (neitherExists) {
                        this.showTtsManagement(true);
                    } else {
                        this.isTtsOnline = false;

                        if (ttsMoreView != null) {
                            ttsMoreView.switchVoiceMode(false);
                        }

                        // If the requested local voice is missing, the view is switched back to
                        // the other voice and the method returns without restarting. mTtsState
                        // then still holds its previous value.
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
     * Only status "0" updates bookmarks; any other status, including null, just ends the fetch.
     */
    private void processBookMarkContent(String status, int blockCount, ResponseData responseData) {
        if (status != null && status.equals("0")) {
            // data to construct readerbookview.
            bookmarkList2 = recentReadManager.parseBookmarks(responseData);

            // Entries are appended only on the first successful load, so a repeated response does
            // not duplicate bookmarks.
            if (bookmarkList2 != null && !bookmarksLoaded) {
                allBookmarks.addAll(bookmarkList2);
            }

            trimBookmarks();

            // bookmarksLoaded is set after the message is posted and before updateBookmarkState,
            // which therefore sees the loaded state.
            mHandler.sendEmptyMessage(0);
            bookmarksLoaded = true;

            updateBookmarkState();
        }

        // Cleared whatever the status, so the fetch flag never stays set after a failed response.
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
        // A null book name is shown as an empty ticker.
        TtsNotificationManager.getInstance(BookReader.this.context).setTicker(this.bookName  !=  null ? this.bookName : "");
        TtsNotificationManager.getInstance(BookReader.this.context).setMessage(getChapterTitle());

        // Playback is marked stopped and the view updated before the old player is torn down.
        ttsPlaying = false;

        if (ttsMoreView != null) {
            ttsMoreView.updatePlayState(ttsPlaying, false, ttsPlaying);
        }

        // Any mTtsState other than 0 or 1 falls back to the female voice button.
        ReaderButton current = ReaderButton.VOICE_FEMALE;
        if (this.mTtsState == 0) {
            current = ReaderButton.VOICE_MALE;
        } else if (this.mTtsState == 1) {
            current = ReaderButton.VOICE_FEMALE;
        }

        // The old player is stopped before a new one replaces the field, so the two never run at
        // once.
        stopSynthesizer();

        Setting.checkNetwork(false);
        if (!this.isTtsOnline) {

            checkSpeechLicence();

            // The local resource file is chosen by mTtsState: 0 picks the male file, anything else
            // the female file.
            String param = "appid=YOUR_APP_ID,res_path=." + (this.mTtsState == 0 ? "/sdcard/Reader_sample/TTS/Male/Resource_xiaofeng.irf" : "/sdcard/Reader_sample/TTS/Female/Resource_xiaoyan.irf") + ",ltts=1,surl=http://tts.example/index.htm,bsts=0";

            BookReader.this.ttsPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, param);
        } else {

            BookReader.this.ttsPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid=YOUR_APP_ID,ltts=0,surl=http://tts.example/index.htm,bsts=0");
        }

        if (ttsMoreView != null) {
            ttsMoreView.selectVoice(current);
            ttsMoreView.switchVoiceMode(this.isTtsOnline);
        }

        // The speed is applied again because the player was just recreated.
        this.setVoiceSpeed(mVoiceSpeed);
        // Set to true before pauseReading or startTtsPlayback runs, so both see a player marked
        // active.
        ttsPlaying = true;

        if (!changedVoice) {
        	this.pauseReading();
        } else {
            startTtsPlayback();
        }

        // Message 3 is posted after 15 * 1000 = 15000 ms.
        mRepaintHandler.sendEmptyMessageDelayed(3, 15 * 1000);
    }

    /**
     * status must not be null. On "0", the book is removed from the local shelf id list; both the
     * list and contentId may be null. Always returns true.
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

    private void showToast(String content) {
        // One Toast is reused, so rapid calls replace the text instead of queuing several toasts.
        if (this.toast == null) {
            this.toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(content);
        }
        this.toast.show();
    }

    private void switchTtsMode(boolean changeToOnlineMode) {
        // Does nothing when already in the requested mode and playing.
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

            // With no local voice resource, the view is reset to the online engine and the
            // management screen opens.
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
                // Falls back to whichever local voice exists; at least one is present on this
                // branch.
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
     * Sends index as "bookmarkId" through DeleteBookmarkPresenter; the result arrives on
     * bookmarkHandler.
     */
    private void openBookmark(String index) {
        DeleteBookmarkPresenter deleteBookmarkPresenter = new DeleteBookmarkPresenter(this, this.bookmarkHandler);

        Bundle bundle = new Bundle();
        bundle.putString("bookmarkId", index);
        deleteBookmarkPresenter.sendWithArgs(bundle);
    }

    /**
     * hitTest only controls the toast; the management activity always starts.
     */
    private void showTtsManagement(boolean hitTest) {
        if (hitTest) {
            Toast.makeText(this.context, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(this, TTSManagement.class);

        this.startActivity(intent);
    }

    private void showConnectRetryDialog(final boolean checkedTTS) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.bookstore_dialog, null);

        TextView tv = (TextView) v.findViewById(R.id.DialogText);
        tv.setTextColor(ThemeResources.getColor(R.color.white));
        LinearLayout cmLinearLayout = (LinearLayout) v.findViewById(R.id.line_layout);
        LinearLayout cmReaderLinearLayout = (LinearLayout) v.findViewById(R.id.DialogLinearLayout_checkbox);

        // Usable width is the dialog width minus padding on both sides. With a width of 300 and
        // padding of 15, the text gets 270.
        float textWidth = this.context.getResources().getDimension(R.dimen.cm_reader_dialog_width) - (this.context.getResources().getDimension(R.dimen.Common_Padding2) * 2);
        Paint paint = tv.getPaint();
        // Uses the static instance, so it must be set before this dialog is built.
        String resultText = BookReader.getInstance().getResources().getString(R.string.tts_connect_tip);

        // widen the text slightly when a punctuation mark would start the second line
        if (textWidth < paint.measureText(resultText)) {
            float[] widths = new float[resultText.length()];
            int breakCountCharsCount = paint.breakText(resultText, true, textWidth, widths);
            // breakText returns fewer characters than the full length here, because the text is
            // wider than textWidth. That keeps index count+1 within the string.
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
        this.connectDialog.setOnCancelListener(new CancelListener(this));
        this.connectDialog.show();
    }

    /**
     * Returns false when the view or the id is null.
     */
    private boolean hasContent(String previousContentId) {
        return contentView != null && previousContentId != null ? contentView.hasFont(previousContentId) : false;
    }

    private boolean parseIntentData() {
        boolean parsed = false;
        // The old ids and the current chapter are captured before the intent overwrites them; they
        // decide below whether a reset is needed.
        String previousContentId = contentId;
        String previousFascicleId = fascicleId;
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
            charOffset = this.getLastReadPosition();
        }

        // Negative offsets are clamped to 0.
        if(charOffset < 0){
            charOffset = 0;
        }

        // Full reset when there was no previous book, the book id changed, or a known fascicle
        // changed. A change from a null fascicle alone does not reset.
        if (previousContentId == null || !previousContentId.equals(contentId)  // 不同书
                || previousFascicleId != null &&  !previousFascicleId.equals(fascicleId)) {  // 同一本书不同分册
            bookName    = intent.getStringExtra("BOOKNAME_TAG");
            bigLogo     = intent.getStringExtra("BIG_LOGO_TAG");     // 大logo
            bookAuthor  = intent.getStringExtra("SMALL_LOGO_TAG");

            loadState = LoadState.EInit;

            loadingSubscribe = false;
            hasRecord = false;
            subscribePrice = null;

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
                lastSource = null;
            }

            // The chapter list is rebuilt only when a previous book existed, the id changed and
            // the list view already exists.
            if (previousContentId != null && !previousContentId.equals(contentId) && chapterListView != null) {
                // get rid of old bookmarks if we reopen a new book.
                bookmarksLoaded = false;
                isFetchingBookmarks = false;
                recentReadManager = null;
                if (bookmarkList2 != null) {
                    bookmarkList2.clear();
                }
                if (allBookmarks != null) {
                    allBookmarks.clear();
                }
                if (chapterList != null) {
                    chapterList.clear();
                }

                // addBookmarkView is removed and re-added after the new chapter list, so it stays
                // the later child and is drawn on top of it.
                contentLayout.removeView(chapterListView);
                contentLayout.removeView(addBookmarkView);
                chapterListView.release();
                chapterListView = new ChapterListViewBook(this);

                contentLayout.addView(chapterListView);
                chapterListView.setReaderToolsBar(toolsBar);
                toolsBar.resetToggle();
                toolsBar.switchShowing2();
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
            // Same book: a pending forceReload is consumed once and loading continues. Otherwise
            // an unchanged chapter, including both ids being null, returns false without touching
            // state.
            if (forceReload) {
                forceReload = false;
            } else if (this.displayChapterId != null && this.displayChapterId.equals(currentChapterId) || this.displayChapterId == null && currentChapterId == null) {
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
        // Null or empty ids get default values, so later code never sees them empty.
        if (this.pageId == null || this.pageId.equals("")) {
            this.pageId = "-99";
        }

        if (this.blockId == null || this.blockId.equals("")) {
            this.blockId = "-1";
        }

        // Any running speech is cancelled before new content is loaded.
        if(ttsPlayer != null){
            ttsPlayer.cancel();
            TtsNotificationManager.release();
        }

        // Page and chapter position are reset for every load that gets this far.
        this.displayPageIndex = -2;
        this.chapterIndex = 1;
        ttsPlaying = false;
        TtsNotificationManager.getInstance(BookReader.this.context).setTicker(this.bookName);

        AppLogger.debug("BookReader", "BookReader.getIntentData() entered: mContentID=" + this.contentId + ", mToDisplayChapterID=" + this.displayChapterId + ", mCharacterOffset=" + this.charOffset);

        String pagecode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 5);
    	String pageparameter = "BookReader.getIntentData() entered: mContentID=" + this.contentId + ", mToDisplayChapterID=" + this.displayChapterId + ", mCharacterOffset=" + this.charOffset;
        TrackLogger.getInstance().debug(this, new ErrorInfo("Service", pagecode, null), null, pageparameter);

        // True means the intent was applied; false only comes from the unchanged-chapter case
        // above.
        return true;
    }


    // Init subviews,事件处理,设置合理的预设值
    private void initViews() {
        // Layer types exist only from API level 11, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 11) {
            new ReaderOverlayLayout(this, this).applyLayerType(readerView, 1);
        }

        // The tools bar must exist before it is attached to the chapter list. readerView,
        // addBookmarkView and chapterListView must already be non-null when this runs.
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

        if (!this.useFlipAnimation) {
            flipAnimationLayout.startAnimation();
        } else {
            flipAnimationLayout.setVisibility(View.GONE);
            flipAnimationLayout.resetAnimation();
            flipAnimationLayout.clearCover();
        }

        final ViewTreeObserver vto = pageLayout.getViewTreeObserver();
        // Registered before layout, so the listener fires once the page layout has real
        // dimensions.
        vto.addOnGlobalLayoutListener(new LayoutListener(this));

        toolsBar.setToolbarListener(this.toolsListener);

        pageLayout.setPageRegion(this.pageLayoutListener);
        contentView.setFontChangeListener(this.pageFlipListener);

        // gestureListener, toolsListener, pageLayoutListener and pageFlipListener must be assigned
        // before initViews; otherwise null listeners are installed.
        gestureDetector = new GestureDetector(this, gestureListener);

        setNightMode(this.nightMode);
        updateLayoutParams();
    }


    /**
     * Offers to add an online book that is not on the shelf before leaving;
     * otherwise calls sendOrderNumBroadcast() right away.
     */
    final void checkExitDialog() {
        // The dialog needs all of the following: loadChapterSource() false, fontChanged set, an
        // online book, contentId missing from bookshelfIds, and the database not listing it on the
        // shelf.
        boolean invisible =  !loadChapterSource() && this.fontChanged;
        boolean ifOnlineBook =  this.bookSource == BookSource.ONLINE;
        // True when either list or id is null, or the id is not in the list.
        boolean ifOnShelf = bookshelfIds == null || contentId == null || !bookshelfIds.contains(contentId);
        boolean requireFetch = invisible && ifOnlineBook && ifOnShelf;
        // The database is queried only when the cheaper checks already pass.
        boolean popupNow = requireFetch && !ShelfBookmarkDb.getInstance(this.context).isOnShelf(contentId);

        if (popupNow) {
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

            // Built on the static instance, which must be set.
            this.exitDialog = new ReaderDialog(instance, 0, 2);
            this.exitDialog.setContentPadding(0, 0, 0, 0);
            this.exitDialog.setView(view)
            .setPositiveButton(R.string.abstract_addshelfbookmark_confirm,  new NetworkCheckListener(this))
            .setNegativeButton(R.string.abstract_addshelfbookmark_cancel, new DismissAndRefreshListener(this));
            this.exitDialog.setCancelable(true);
            this.exitDialog.setCanceledOnTouchOutside(true);
            this.exitDialog.show();
        } else {
            this.sendOrderNumBroadcast();
        }
    }


    /**
     * Draws the page after the current one, or the next chapter's page, into the next-page bitmap.
     */
    private void showNextPage(boolean sourceChagne) {
        // Image pages, or missing parser, flipper or view, leave the next-page bitmap untouched.
        if ((this.currentPage instanceof ImagePageEntry)
                || this.mContentParser == null || this.mPageFlipper == null || this.contentView == null) {
            return;
        }

        PageEntry pageEntry = this.mContentParser.getPageAfter(this.currentPage);

        // At the end of a chapter, the first page of the following chapter is used instead.
        if (null == pageEntry) {
            pageEntry = getNextChapterPage();
        }

        this.contentView.updatePageContent(this.mPageFlipper.getPageBitmap(PageSide.NEXT_PAGE), pageEntry, sourceChagne);
    }
}
