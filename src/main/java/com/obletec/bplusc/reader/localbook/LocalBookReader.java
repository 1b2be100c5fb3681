/*
 * Opens a local txt, umd or epub file, shows it page by page in a flip layout with a side chapter
 * list, and can read the pages aloud with a speech synthesizer. parseIntent works out the file
 * path and the starting position from the download database, the chapter list or a view intent,
 * and initTtsEngine opens the book through a new PageDataProvider. Each navigation method replaces
 * currentChapter through chapterLoader and then calls renderCurrentPage, which redraws the page,
 * title, progress panel and chapter list and decides whether speech restarts, stops or continues.
 * Reading aloud runs from startTts, which builds synthPlayer, through startTtsPlayback, speakText
 * and appendTtsBuffer, and these share the ttsPlaying, ttsPaused, ttsRestart and ttsIndex flags.
 * The static instance holds one open reader: onCreate finishes the other reader activities and any
 * earlier instance, and onDestroy releases the views, bitmaps, receivers and synthesizer.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ChapterProductDialog;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.SpeedChangeListener;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;
import com.obletec.bplusc.reader.book.ChapterProvider;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.ReaderToolsBar;
import com.obletec.bplusc.reader.book.ReaderView;
import com.obletec.bplusc.reader.book.ToolbarActionListener;
import com.obletec.bplusc.reader.book.TtsContentManager;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.listeningbook.AudioFocusManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PhoneCallListener;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.util.codec.EncodingDetector;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.widget.FlipListener;
import com.iflytek.Setting;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SpeechUser;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.Version;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;

import java.io.File;
import java.util.List;

/**
 * this class implements the function of open and read the local book
 */
public class LocalBookReader extends CMActivity implements ReaderActionCallback
{
    private static final String TAG = "LocalBookReader";

    /**
     * The most recently created reader. onCreate finishes a different earlier instance before
     * storing this one, and onDestroy clears the field only while it still points here, so an
     * older reader destroyed late cannot wipe out the newer one.
     */
    static LocalBookReader instance = null;

    /**
     * Intent extra keys. parseIntent reads EXTRA_FILE_PATH for offline and local import openings,
     * and EXTRA_HREF, EXTRA_TITLE and EXTRA_CHAPTER_OFFSET for openings from the chapter list.
     */
    static public String EXTRA_FILE_PATH = "filePath";
    static public String EXTRA_FILE_NAME = "fileName";
    static public String EXTRA_CHAPTER_OFFSET = "chapterOffset";
    static public String EXTRA_CHAPTER_NAME = "chapterName";
    static public String EXTRA_CHAPTER_ID = "chapterID";
    static public String EXTRA_OFFSET_IN_CHAPTER = "offsetInChapter";
    static public String EXTRA_OFFSET_IN_TOTAL = "offsetInTotal";
    static public String EXTRA_BOOK_TYPE = "bookType";
    static public String EXTRA_START_CHAPTER_INDEX = "startChapterIndex";
    static public String EXTRA_HREF = "href";
    static public String EXTRA_TITLE = "title";

    /**
     * Values of EXTRA_FROM, compared ignoring case in parseIntent. Any other non-null value makes
     * parseIntent return without changing filePath or the reading position.
     */
    static public String FROM_LOCAL_IMPORT = "localFileImport";
    static public String FROM_OFFLINE_OPERATION = "OfflineOperation";
    static public String FROM_CHAPTER_LIST = "LocalBookChapterListBlock";
    /**
     * When this extra is missing, the intent counts as a view request from another app, and the
     * file path is taken from the intent's data URI.
     */
    static public String EXTRA_FROM = "from";
    /** The names other screens open a local file with: the same extra and value as EXTRA_FROM and FROM_LOCAL_IMPORT. */
    static public String EXTRA_SOURCE = EXTRA_FROM;
    static public String SOURCE_LOCAL_FILE = FROM_LOCAL_IMPORT;
    static public int FLAG_ENABLED = 1;
    static public int FLAG_DISABLED = 0;

    /** local book path */
    private String filePath;

    /** reader view */
    private ReaderView readerView;

    /** top tools bar and bottom tools bar */
    ReaderToolsBar toolsBar;

    /** display window */
    ContentDisplayView contentView;

    /** toc entry */
    private BookmarkItem tocEntry;

    /** offset in chapter */
    private int offsetInChapter;

    /** offset in chapter read from the download database */
    private int savedOffsetInChapter;

    /** loading display TextView view */
    private TextView loadingText;

    private com.obletec.bplusc.view.CenterMenuPanel popupDialog;

    /** gesture detector */
    private GestureDetector gestureDetector;

    /** TTS player handler */
    private Handler ttsHandler;

    /** dialog */
    private Dialog dialog;

    /** current page */
    PageEntry currentChapter;

    /** toast view */
    private Toast toast;

    /** screen width */
    int viewWidth;

    /** screen height */
    int viewHeight;

    /** display metrics */
    DisplayMetrics displayMetrics;

    /** content display window */
    Rect contentRect;

    int pendingOffset;

    /** chapter adapter for get chapter */
    PageDataProvider chapterLoader;

    /** sliding layout */
    ScrollLayout slidingLayout;

    /** progress bar */
    BookScrollableIndicatorBar progressBar;

    /** display setting view */
    ReaderDisplaySettingView settingView;

    /**
     * Registered as the content view's font change listener in initViews. Like the other
     * listeners, it is built in the constructor with a back reference to this reader.
     */
    private ToolbarActionListener tapListener;
    /** tool bar action listener */
    private BarClickListener toolsBarListener;
    /** progress seekbar action listener */
    FlipListener seekBarListener;
    /** page content page listener */
    PageChangeListener pageChangeListener;
    /**
     * Set on pageLayout in initViews. releaseResources clears it from pageLayout before the layout
     * is dropped.
     */
    private PageFlipListener pageFlipListener;

    /** page layout */
    protected PageLayout pageLayout;

    private com.obletec.bplusc.view.ToolbarMenu progressPopup;

    /** chapter list page shown beside the reader */
    LocalBookChapterListPage chapterListPage;

    /** current flip animation mode */
    int flipMode;
    /** theme index */
    int themeIndex;
    /** line spacing */
    float fontScale;
    /** font size */
    private int fontSize;
    /** screen brightness */
    private int brightness;
    /** true means night mode */
    boolean nightMode;

    /**
     * When set, its menu is dismissed in onPause.
     */
    private ChapterProductDialog menuController;

    /**
     * Non-null only while registered. registerAudioFocusReceiver creates it and
     * unregisterAudioFocusReceiver nulls it, so a second unregister does nothing.
     */
    private BroadcastReceiver audioFocusReceiver;
    /**
     * Splits the current page into the pieces of text that are spoken one after another. It is
     * created in onCreate, reset by stopPlayback, and loaded with the page again by
     * startTtsPlayback.
     */
    TtsContentManager ttsTextProvider;
    /** Tts play more panel */
    TTSMoreView ttsMorePanel;
    /** Tts speak instance */
    SynthesizerPlayer synthPlayer;
    /** play start flag */
    boolean ttsPlaying;
    /** voice type: 0 male, 1 female */
    private int voiceGender;

    /** voice speed */
    int ttsSpeed;
    /** book name */
    String bookTitle;
    int currentTitleCount;

    /**
     * Set by speakText when a non-empty text is sent, then passed to the more panel as its
     * speaking state.
     */
    boolean ttsSpeaking;

    /** opened from the notification bar */
    private boolean fromNotice;

    long lastActionTime;
    boolean startupFlag;
    /**
     * Passed to progressBar.updateFromPageInfo on each render. It starts as false.
     */
    boolean showProgressHint;
    boolean suppressRefresh;
    /**
     * Holds the result of isAutoBrightness from onResume. When true, the system brightness is
     * applied and both brightness buttons are disabled.
     */
    boolean autoBrightness;
    /** true means reader destroyed */
    boolean destroyed;

    /** root layout the tools bar is added to */
    RelativeLayout rootLayout;

    /** page flip bitmaps */
    private PageBitmaps pageFlipRenderer;

    /** reading position read from the download database */
    private String savedChapterOffsetText;
    /**
     * Set to true at the end of every renderCurrentPage call, whether or not a page was drawn.
     */
    private boolean pageReady;

    /**
     * While set, the next renderCurrentPage clears it and leaves speech alone. startTtsPlayback
     * also clears it.
     */
    boolean pageDirty;
    /** loading dialog controller */
    public com.obletec.bplusc.app.LoadingDialog dialogHelper;
    boolean autoPlay;

    /** seekbar status */
    ReaderButton seekBarState;
    /** tools progress status */
    ReaderButton lastSeekBarState;
    /** reading position (percent) before the first drag of the seek bar, restored by reset */
    int pendingLevel;
    /**
     * renderCurrentPage and refreshContent pass its negation to updatePageInfo, so page changes
     * are animated unless this is set.
     */
    private boolean skipAnimation;
    /** font name */
    String fontName;
    /** content ready false not ready true ready */
    private boolean contentReady;
    /** online voice flag */
    boolean onlineVoice;
    /**
     * Cleared when a chapter is opened by index or by position, and on release.
     */
    private String ttsSegmentText;
    /** ttsPaused flag */
    boolean ttsPaused;

    /** page jump mode */
    private int jumpMode;

    /** reading reached an empty text and has to restart on the new page */
    private boolean ttsRestart;
    /**
     * Set back to -1 by stopPlayback, pausePlayback and speakText.
     */
    int ttsIndex;
    /**
     * Registered in onCreate for package added and package removed broadcasts with the package
     * scheme, and unregistered in onDestroy.
     */
    private BroadcastReceiver nightSkinReceiver;
    /**
     * Registered in onCreate for the plugin unzip action and connectivity changes, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver pluginReceiver;
    /**
     * Set as the TTS panel's more listener, and ttsMoreListener as its control listener, when
     * showTtsPanel first creates the panel.
     */
    TtsItemActionListener ttsPanelCallback;
    private SpeedChangeListener ttsMoreListener;
    /**
     * Added to the notification manager by attachTtsListener so that notification actions reach
     * this reader.
     */
    TtsActionListener ttsNotifyListener;
    /**
     * Set as the listener of ttsTextProvider in onCreate.
     */
    private ChapterProvider bookListener;
    int ttsRetryCount;

    /** page turn Bitmap: current page */
    Bitmap pageBitmapA;
    /** page turn Bitmap: next or previous page */
    Bitmap pageBitmapB;
    /** gesture detector listener */
    GestureDetector.OnGestureListener gestureListener;

    /** tts state changed listener */
    private SynthesizerPlayerListener synthListener;

    private final float flipThreshold;

    /**
     * constructor , setting for book reader
     */
    public LocalBookReader()
    {
        flipThreshold = 0.167F;
        autoPlay = false;
        savedChapterOffsetText = null;
        seekBarState = null;
        lastSeekBarState = null;
        skipAnimation = false;
        fontName = "";
        showProgressHint = false;
        contentReady = false;
        onlineVoice = true;
        ttsSegmentText = null;
        ttsPaused = false;
        // jumpMode is 1 after moving back (prevPage, gotoPrevChapter, parseIntent) and 2 after
        // moving forward.
        jumpMode = 1;
        pageDirty = false;
        pageReady = true;
        ttsIndex = -1;
        startupFlag = true;
        fromNotice = false;
        // Each listener, receiver and handler is handed this reader so it can call the
        // package-private methods. Building them here, before onCreate, lets initViews and
        // onCreate register them straight away.
        tapListener = new LocalBookReaderEventListener(this);
        toolsBarListener = new LocalBookReaderBottomBarListener(this);
        seekBarListener = new LocalBookReaderSeekListener(this);
        pageChangeListener = new LocalBookReaderListener(this);
        pageFlipListener = new PageFlipCallback(this);
        pageBitmapA = null;
        pageBitmapB = null;
        gestureListener = new ReaderGestureListener(this);
        nightSkinReceiver = new NightSkinReceiver(this);
        pluginReceiver = new PluginReceiver(this);
        ttsRestart = false;
        ttsPanelCallback = new TtsControlListener(this);
        ttsRetryCount = 0;
        synthListener = new TtsPlayerListener(this);
        ttsMoreListener = new ReaderPageChangeListener(this);
        // Handles message 1, which carries an error code from sendTtsError, and message 3, which
        // startTts posts after 15 seconds. Touches and releaseResources remove message 3.
        ttsHandler = new TtsHandler(this);
        ttsNotifyListener = new TtsNotificationListener(this);
        bookListener = new LocalBookChapterListener(this);
    }

    /**
     * Shows a new loading dialog whose cancel runs ReaderExitListener.
     */
    final void showLoadingDialog()
    {
        // Any earlier dialog is dismissed first, because the dialog field tracks only one and
        // replacing it would leave the old one showing with no reference to it.
        dismissDialog();

        dialog = new com.obletec.bplusc.app.LoadingDialog(LocalBookReader.this);

        ((com.obletec.bplusc.app.LoadingDialog) dialog)
                .setCancelListener(new ReaderExitListener(this));
        dialog.show();

    }

    /**
     * Can be called when there is no dialog. It always leaves the field null, and
     * dispatchTouchEvent relies on that to tell whether a dialog is up.
     */
    final void dismissDialog()
    {
        if ((dialog != null) && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Get the current book store screen brightness is set to real-time screen
     * backlight brightness or preset the brightness value
     * 
     * @return
     */
    private boolean isAutoBrightness()
    {
        return false;
    }

    /**
     * Apply the system brightness first, then the book brightness.
     */
    private void applyScreenBrightness()
    {
        // Starts from the book brightness so that, if the system setting cannot be read, the first
        // step uses the book value instead.
        int currentBrightness = this.brightness;
        ContentResolver cr = getContentResolver();
        try
        {
            // Settings.System.getInt throws when the setting is missing; the exception is printed
            // and the fallback kept.
            currentBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        WindowManager.LayoutParams winParams = getWindow().getAttributes();

        // Window brightness is a fraction from 0 to 1, while both stored values use the 0 to 255
        // scale. For example, 128 becomes about 0.50.
        winParams.screenBrightness = Float.valueOf(currentBrightness) / 255f;
        // set current screen brightness to system brightness.
        getWindow().setAttributes(winParams);

        // restore the current book brightness.
        winParams.screenBrightness = (this.brightness) / 255f;
        // The same params object is applied twice, so the window ends on the book brightness after
        // briefly taking the system value.
        getWindow().setAttributes(winParams);
    }

    /**
     * show night mode tip: if the night skin cannot be applied, offer to
     * download it
     */
    final boolean showNightModeTip()
    {
        // Does nothing outside night mode. The download dialog is offered only when the night skin
        // cannot be applied and no skin is recorded as installed. The result is always true.
        if (nightMode)
        {
            if (!ThemeResources.applySkin("com.ophone.reader.skin.night"))
            {
                // the night skin cannot be applied, show dialog to download
                if (ReaderPreferences.getSkinCount() == 0)
                {
                    PluginDownloadDialog dlg = new PluginDownloadDialog("0101");
                    dlg.showDialog(getSupportFragmentManager(), "dialog");
                }
            }
        }
        return true;
    }

    /**
     * Release tts resources
     */
    private void cancelSynthesizer()
    {
        // Nulling the field after cancel makes startTts build a new player, and the rest of the
        // reader treats null as meaning there is no speech engine.
        if (synthPlayer != null)
        {
            synthPlayer.cancel();
            synthPlayer = null;
        }
    }

    /**
     * According to the user's last setting, update current tts parameters
     */
    private void loadTtsSettings()
    {
        // Picks the online or local mode and the voice gender from the saved preferences and the
        // installed local voice resources. If the saved choice is online, or neither local
        // resource exists, online is kept. Otherwise the saved gender is used if its resource
        // exists, else the other gender: for example, saved male (0) with only the female resource
        // installed gives local female (1).
        ttsSpeed = ReaderPreferences.getTtsVoiceSpeed();
        boolean isMaleTtsExists = PluginUtils.isMaleTtsResourceExists();
        boolean isFemaleTtsExists = PluginUtils.isFemaleTtsResourceExists();
        boolean savedOnline = ReaderPreferences.isTtsVoiceOnline();
        // A saved online choice wins even when local resources exist, and the saved gender is kept
        // as it is.
        if (savedOnline || !isMaleTtsExists && !isFemaleTtsExists)
        {
            onlineVoice = true;
            ReaderPreferences.setTtsVoiceOnline(true);
            voiceGender = ReaderPreferences.getTtsVoiceType();
        }

        // When the saved choice is local but no resource exists, both blocks run and agree on
        // online with the saved gender. A saved type other than 0 or 1 skips both inner checks.
        if (!savedOnline)
        {
            int savedVoiceType = ReaderPreferences.getTtsVoiceType();
            if (savedVoiceType == 0)
            {
                if (isMaleTtsExists)
                {
                    voiceGender = 0;
                    onlineVoice = false;
                }
                else if (isFemaleTtsExists)
                {
                    voiceGender = 1;
                    onlineVoice = false;
                }
                else
                {
                    voiceGender = savedVoiceType;
                    onlineVoice = true;
                }
            }
            if (savedVoiceType == 1)
            {
                if (isFemaleTtsExists)
                {
                    voiceGender = 1;
                    onlineVoice = false;
                }
                else if (isMaleTtsExists)
                {
                    voiceGender = 0;
                    onlineVoice = false;
                }
                else
                {
                    voiceGender = savedVoiceType;
                    onlineVoice = true;
                }
            }
        }
    }

    /**
     * Save the user's tts choices
     */
    final void saveTtsSettings()
    {
        // Writes the mode, speed and gender, then commits. This runs each time speakText starts a
        // text and when the panel starts a new session.
        ReaderPreferences.setTtsVoiceOnline(onlineVoice);
        ReaderPreferences.setTtsVoiceSpeed(ttsSpeed);
        ReaderPreferences.setTtsVoiceType(voiceGender);
        ReaderPreferences.commit();
    }

    /**
     * Maps the online flag and the gender to one of four voice names. Gender 1 selects the female
     * voice and any other value the male one.
     */
    private String getVoiceName()
    {
        if (onlineVoice)
        {
            return (voiceGender == 1) ? "vixy" : "vivixiaohong";
        }
        else
        {
            return (voiceGender == 1) ? "xiaoyan" : "xiaofeng";
        }
    }

    /**
     * Stops speech and resets the reading cursor but keeps synthPlayer, so a later start can reuse
     * it. The provider reset, ttsRestart and ttsIndex are cleared even when no player exists.
     */
    final void stopPlayback()
    {
        if (synthPlayer != null)
        {
            synthPlayer.cancel();
            // Clears the voice area drawn on the page, so no spoken area stays marked after
            // stopping.
            contentView.clearVoiceArea();
            ttsPlaying = false;
            if (ttsMorePanel != null)
            {
                ttsMorePanel.updatePlayState(ttsPlaying, false, ttsPlaying);
            }
        }

        if (ttsTextProvider != null)
        {
            ttsTextProvider.reset();
        }

        ttsRestart = false;
        ttsIndex = -1;
    }

    /**
     * Leaves ttsPlaying set, so onPhoneIdle and an audio focus gain can tell a paused session from
     * a stopped one and resume it.
     */
    void pausePlayback()
    {
        if (ttsPlaying && synthPlayer != null)
        {
            synthPlayer.pause();
            TtsNotificationManager.getInstance(instance).showPlayState();
            if (ttsMorePanel != null)
            {
                ttsMorePanel.updatePlayState(false, false, ttsPlaying);
            }
        }

        ttsRestart = false;
        ttsIndex = -1;
    }

    /**
     * Acts only while a session is marked playing. It speaks the current piece again from its
     * start and then queues the following buffer text.
     */
    final void resumePlayback()
    {
        if (ttsPlaying && synthPlayer != null)
        {
            synthPlayer.pause();
            speakText(getTtsText(true, false));
            appendTtsBuffer();
        }
    }

    /**
     * Returns the page's trimmed text, or an empty string when there is no page or the text is
     * null. It is used as the notification message.
     */
    private String getCurrentChapterTitle()
    {
        String title = "";
        
        if (currentChapter != null)
        {
            String text = (currentChapter.getText());
            title = (text == null) ? "" : text.trim();
        }
        
        return title;
    }

    /**
     * The two actions are the lose and get focus broadcasts handled by onAudioFocusBroadcast.
     * Registration happens in onCreate and is undone in releaseResources.
     */
    private void registerAudioFocusReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
        intentFilter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.getfocus");

        audioFocusReceiver = new AudioFocusReceiver(this);

        registerReceiver(audioFocusReceiver, intentFilter);
    }

    private void unregisterAudioFocusReceiver()
    {
        if (audioFocusReceiver != null)
        {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
    }

    /**
     * Listen to the actions of the tts notification
     */
    final void attachTtsListener()
    {
        TtsNotificationManager.getInstance(instance).addListener(ttsNotifyListener);
    }

    private void releaseTtsNotification()
    {
        TtsNotificationManager.getInstance(instance).destroy();
    }

    /**
     * Always updates the message. The notification itself is shown only while a session is
     * playing: in full when not paused, and as its play state when paused.
     */
    private void refreshTtsNotification()
    {
        TtsNotificationManager.getInstance(instance).setMessage(getCurrentChapterTitle());
        if (ttsPlaying)
        {
            if (!ttsPaused)
            {
                TtsNotificationManager.getInstance(instance).show();
            }
            else
            {
                TtsNotificationManager.getInstance(instance).showPlayState();
            }
        }
    }

    final boolean requestAudioFocus()
    {
        return AudioFocusManager.getInstance(instance).requestAudioFocus();
    }

    /**
     * Always returns true whatever the licence check or login returns, so the check matters only
     * for the login it may trigger.
     */
    final boolean checkTtsLicence()
    {
        // without a licence, log in once to obtain it and log out again
        int ret = SpeechUser.getUser().checkLicence(this, "YOUR_APP_ID", SpeechUser.ResourceType.SYNTH);
        if (0 != ret)
        {
            SpeechUser.getUser().login(this, null, null,
                    "appid=YOUR_APP_ID,surl=http://tts.example/index.htm,bsts=0",
                    BookReader.speechListener);
            SpeechUser.getUser().logout();
        }

        return true;

    }

    /**
     * Takes the bitmap for the given side from the shared flip renderer and marks it on the
     * content view as the flip state. On any exception or out of memory the result is null, so
     * callers must handle a missing bitmap.
     */
    Bitmap getViewBitmap(View v, PageSide direction)
    {
        Bitmap bitmap = null;
        try
        {
            PageBitmap page = pageFlipRenderer.getPageBitmap(direction);
            contentView.setPageFlipState(page, true);
            bitmap = page.getBitmap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            AppLogger.debug(TAG, "BookReader.getViewBitmap(), OutOfMemoryError exception");
            System.gc();
        }
        
        return bitmap;
    }

    /**
     * get the current or the next text to read
     * 
     * @param isCurrent
     * @param hasFootnotes
     * @return
     */
    String getTtsText(boolean isCurrent, boolean hasFootnotes)
    {
        // Returns null when there is no page, the page is an image page or no provider exists;
        // speakText treats null as empty text. With isCurrent the piece being read is returned
        // again. Otherwise the next piece is taken, and the chapter is loaded into the provider
        // first if none is loaded yet.
        String ttsText = null;
        if (currentChapter != null && !(currentChapter instanceof ImagePageEntry)
                && ttsTextProvider != null)
        {
            if (isCurrent)
            {
                ttsText = ttsTextProvider.getCurrentText(currentChapter);
            }
            else
            {
                if (ttsTextProvider.chapter == null)
                {
                    ttsTextProvider.loadChapter(currentChapter);
                }
                ttsText = ttsTextProvider.nextText(currentChapter);
            }
        }
        return ttsText;
    }

    /**
     * Set the line spacing.
     * 
     * @param scale
     */
    void setFontScale(float scale)
    {
        // The field always takes the new value. The view, the preference and the page layout
        // change only when the value differs from the stored line spacing, which avoids a needless
        // relayout.
        fontScale = scale;
        if (scale != ReaderPreferences.getLineSpace())
        {
            contentView.setLineSpacing(fontScale);
            ReaderPreferences.setLineSpace(scale);
            ReaderPreferences.commit();
            refreshPage();
        }

    }

    /**
     * Pauses on focus loss if a session is playing. On focus gain it resumes only a session that
     * is still marked playing and is not marked paused.
     */
    void onAudioFocusBroadcast(Context context, Intent intent)
    {
        String action = intent.getAction();
        //loss audio focus
        if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.losefocus"))
        {
            if (ttsPlaying)
            {
                pausePlayback();
            }
        }
        // get audio focus
        else if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.getfocus"))
        {
            if (!ttsPaused && ttsPlaying)
            {
                resumePlayback();
            }
        }
    }

    /**
     * Maps a font button to a font family name; other buttons keep the current name. The system
     * font is applied at once. Any other font is applied only if the content view has it; if not,
     * the font management screen is brought to the front and the current font stays.
     */
    void applyFontFamily(ReaderButton button)
    {
        String newFontName = fontName;
        switch (button)
        {
        case FONTSYSTEM:
            newFontName = "normal";
            break;

        case FONTSONGDYNASTY:
            newFontName = "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
            break;
        case FONTPRINTED:
            newFontName = "\u6c49\u4eea\u6977\u4f53K Regular";
            break;
        case FONTGROUP:
            newFontName = "\u7fbf\u521b\u4f18\u5706K Regular";
            break;
        default:
            break;
        }
        if (newFontName != "normal")
        {
            if (!isFontAvailable(newFontName))
            {
                Intent intent = new Intent(instance, FontManagement.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                instance.startActivity(intent);

            }
            else
            {
                setFontName(newFontName);
            }
        }
        else
        {
            setFontName(newFontName);
        }
    }

    /**
     * Theme 5 is used for night, and leaving night mode restores the saved day themeIndex. The
     * bottom bar is enabled only in night mode.
     */
    boolean setNightMode(boolean set)
    {
        nightMode = set;
        ReaderPreferences.setNightTheme(set);
        if (set)
        {
            contentView.setTheme(5);
        }
        else
        {
            contentView.setTheme(themeIndex);
        }

        toolsBar.setBottomBarEnabled(set);
        boolean skinApplied = true;
        boolean setTip = true;

        // The return value is false when the night skin cannot be applied, or when leaving night
        // while the stored skin was not the night skin. chapterListPage is updated except when the
        // night skin is missing.
        if (nightMode)
        {
            if (ThemeResources.applySkin("com.ophone.reader.skin.night"))
            {
                ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
            }
            else
            {
                skinApplied = false;
                setTip = false;
                AppLogger.debug(TAG, "no night package now");
            }
        }
        else
        {
            String pkgName = ReaderPreferences.getSkinMode();
            if (pkgName.equalsIgnoreCase("com.ophone.reader.skin.night"))
            {
                ThemeResources.applySkin("");
                ReaderPreferences.setSkinMode("default");
            }
            else
            {
                skinApplied = false;
                setTip = true;
            }
        }

        if (setTip)
        {
            chapterListPage.setNightMode(nightMode);
        }

        // UI resources are refreshed after the skin switch so the bars and panels take the new
        // skin's resources.
        updateUIResource();

        // The panel shows playing only when a session is active, it is not paused, and the player
        // is neither paused nor stopped. A null player counts as not playing.
        if (ttsMorePanel != null)
        {
            boolean isTtsPlayingNowInThisSkin = false;
            if (synthPlayer != null)
            {
                isTtsPlayingNowInThisSkin = (synthPlayer.getState() == PcmPlayer.PLAY_STATE.PAUSED
                        || synthPlayer.getState() == PcmPlayer.PLAY_STATE.STOPED) ? true : false;
            }
            else if (synthPlayer == null)
            {
                isTtsPlayingNowInThisSkin = true;
            }
            ttsMorePanel.updatePlayState(
                ttsPlaying && !ttsPaused && !isTtsPlayingNowInThisSkin,
                false,
                ttsPlaying && !ttsPaused && !isTtsPlayingNowInThisSkin);
        }
        return skinApplied;
    }

    /**
     * Splits the view into four corner regions: each is ratio of the height tall and twice ratio
     * of the width wide. For a 1080x1920 view and a ratio of 0.167, the top-left region ends at x
     * 360, y 320, the bottom-right starts at x 719, y 1599, and contentRect is the middle area
     * from (360, 320) to (719, 1599).
     */
    private void updateClipRects(float ratio)
    {
        Rect rect_a = new Rect(
                0,
                0,
                (int) (viewWidth * ratio * 2),
                (int) (viewHeight * ratio));
        Rect rect_b = new Rect(
                0,
                (int) (viewHeight * (1 - ratio)),
                (int) (viewWidth * ratio * 2),
                viewHeight);

        Rect rect_c = new Rect(
                (int) (viewWidth * (1 - ratio * 2)),
                0,
                viewWidth,
                (int) (viewHeight * ratio));

        Rect rect_d = new Rect(
                (int) (viewWidth * (1 - ratio * 2)),
                (int) (viewHeight * (1 - ratio)),
                viewWidth,
                viewHeight);
       
        pageLayout.setPageRegions(rect_a, rect_b, rect_c, rect_d);

        contentRect = new Rect(rect_a.right,
                rect_a.bottom,
                rect_c.left,
                rect_d.top);
        
        // The tools bar is given the full view size as its visible area.
        toolsBar.setVisibleArea(viewWidth, viewHeight);
    }

    /**
     * Jumps to the page chapterLoader gives for the position value and redraws it. The pending
     * segment text is dropped so speech does not carry on from the old page.
     */
    void openChapterByPosition(int position)
    {
        ttsSegmentText = null;
        currentChapter = chapterLoader.pageByPercent(position);
        renderCurrentPage();
    }

    /**
     * Steps the size by 2 within 12 to 35: for example, 34 increases to 35 and 13 decreases to 12.
     * The size is applied and the page laid out again only when it changed.
     */
    void changeFontSize(ReaderButton button)
    {
        int size = 0;
        switch (button)
        {
        case FONTINCREASE:
            size = Math.min(fontSize + 2, 35);
            break;
        case FONTDECREASE:
            size = Math.max(fontSize - 2, 12);
            break;
        default:
            break;
        }
        if (size != fontSize)
        {
            contentView.setFontSize(size);
            fontSize = size;
            refreshPage();
        }
        // The buttons are refreshed even when the size did not change, so a press at a limit still
        // disables the matching button.
        updateFontSizeButtons();
    }

    /**
     * Switching to online needs a network; without one, the panel goes back to local, a toast is
     * shown and the flag stays. Switching to local needs at least one local voice resource; with
     * none, the panel goes back to online and the management screen opens. On success the engine
     * is rebuilt with startTts(false), which speaks the current piece again.
     */
    void setOnlineVoice(boolean online)
    {
        if (online != this.onlineVoice)
        {
            if (online)
            {
                if (NetworkManager.getInstance(this).isNetworkAvailable())
                {
                    this.onlineVoice = online;
                    if (ttsMorePanel != null)
                    {
                        ttsMorePanel.switchVoiceMode(true);
                    }
                    startTts(false);
                }
                else
                {
                    if (ttsMorePanel != null)
                    {
                        ttsMorePanel.resetVoiceMode(ReaderButton.TTS_LOCAL);
                    }
                    Toast.makeText(this, R.string.tts_online_voice_disconnect_toast,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                boolean maleResExisted = PluginUtils.isMaleTtsResourceExists();
                boolean femaleResExisted = PluginUtils.isFemaleTtsResourceExists();
                if (!maleResExisted && !femaleResExisted)
                {
                    if (ttsMorePanel != null)
                    {
                        ttsMorePanel.resetVoiceMode(ReaderButton.TTS_ONLINE);
                    }
                    showTtsManagement(true);
                }
                else
                {
                    this.onlineVoice = false;
                    if (ttsMorePanel != null)
                    {
                        ttsMorePanel.switchVoiceMode(false);
                    }
                    // fall back to the voice whose resource exists
                    if (voiceGender == 0 && !maleResExisted)
                    {
                        voiceGender = 1;
                    }
                    else if (voiceGender == 1 && !femaleResExisted)
                    {
                        voiceGender = 0;
                    }
                    startTts(false);
                }
            }
        }
    }

    public static LocalBookReader getInstance()
    {
        return instance;
    }

    /**
     * Opens the page chapterLoader gives for the chapter index and redraws it, dropping the
     * pending segment text.
     */
    private void openChapterByIndex(int index)
    {
        ttsSegmentText = null;
        currentChapter = chapterLoader.pageByIndex(index);
        renderCurrentPage();
    }

    /**
     * Reads the stored brightness, steps it by 30 within 30 to 255 and applies value/255 to the
     * window: for example, 240 raised gives 255, and 50 lowered gives 30. Other buttons change
     * nothing but still commit and refresh the buttons.
     */
    void changeBrightness(ReaderButton button)
    {
        brightness = ReaderPreferences.getSettingNight();
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        switch (button)
        {
        case LIGHTUP:
            brightness = Math.min(brightness + 30, 255);
            winParams.screenBrightness = brightness / 255.0F;
            getWindow().setAttributes(winParams);
            ReaderPreferences.setSettingNight(brightness);
            break;
        case LIGHTDOWN:
            brightness = Math.max(brightness - 30, 30);
            winParams.screenBrightness = brightness / 255.0F;
            getWindow().setAttributes(winParams);
            ReaderPreferences.setSettingNight(brightness);
            break;
        default:
            break;
        }
        ReaderPreferences.commit();
        updateBrightnessButtons();
    }

    /**
     * The toast is optional. The management screen always opens so the user can install voice
     * resources.
     */
    private void showTtsManagement(boolean showToast)
    {
        if (showToast)
        {
            Toast.makeText(this, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }
        startActivity(new Intent(this, TTSManagement.class));
    }

    /**
     * Mode 1 is the simulated flip, 2 smooth, 0 none and 3 translate, as mapped by
     * setFlipAnimation. The mode is stored in the preferences and read again by initViews.
     */
    void setFlipMode(int mode)
    {
        flipMode = mode;
        contentView.themeMode = mode;
        pageLayout.setFlipMode(mode);
        if (mode == 1)
        {
            // the simulated flip uses a narrower page
            pageLayout.setPageSize((int) (viewWidth - 8.0F * displayMetrics.density), viewHeight);
        }
        else
        {
            pageLayout.setPageSize(viewWidth, viewHeight);
        }
        ReaderPreferences.setFlippingMode(mode);
    }

    /**
     * Compact gives 1.0, loose 1.5 and any other button 1.25. setFontScale then relays out only if
     * the value changed.
     */
    void applyLineSpacing(ReaderButton button)
    {
        float scale = 1.25F;
        switch (button)
        {
        case FORMATCOMPACT:
            scale = 1.0F;
            break;
        case FORMATLOOSE:
            scale = 1.5F;
            break;
        default:
            break;
        }
        setFontScale(scale);
    }

    protected void setSpeed(int speed)
    {
        ttsSpeed = speed;
    }

    @Override
    public void onReaderAction()
    {
        // Scrolls the sliding layout back to its start, the same step the back key uses to close
        // the chapter list.
        slidingLayout.scrollToStart();
    }

    /**
     * Opens the chapter picked in the list. parseIntent fills tocEntry from the extras, the tools
     * bar is hidden if shown, and the page is looked up from tocEntry starting at offset 0. If
     * there is no provider, the old page is drawn again.
     */
    @Override
    public void onReaderActionWithIntent(Intent intent)
    {
        AppLogger.info(TAG, "LocalBookReader turnToChapterFromList");
        parseIntent(intent);
        if (toolsBar.isHidden() == false)
        {
            toolsBar.switchShowing();
        }

        offsetInChapter = 0;
        if (null != chapterLoader)
        {
            currentChapter = chapterLoader.pageByTocEntry(tocEntry, true);
        }
        renderCurrentPage();
    }

    /**
     * An unchanged name is ignored. When the content view does not exist yet, only the field is
     * set, but the page is still refreshed.
     */
    public void setFontName(String fontName)
    {
        if (!fontName.equals(this.fontName))
        {
            this.fontName = fontName;
            if (contentView != null)
                contentView.setDefaultFont(fontName);
            refreshPage();
        }
    }

    @Override
    public void onReaderDismiss()
    {
        slidingLayout.scrollToStart();
    }

    /**
     * Parsing intent for parameter
     * 
     * @param intent
     */
    public void parseIntent(Intent intent)
    {
        // A null argument means the intent this activity was started with.
        if (null == intent)
        {
            intent = getIntent();
        }
        
        // tocEntry is created once and reused, so earlier href and offset values stay unless they
        // are overwritten below.
        if (this.tocEntry == null)
        {
            this.tocEntry = new BookmarkItem("", "");
        }
        
        // Notification openings are marked here; onNewIntent checks the same extra before
        // reloading.
        fromNotice = intent.getBooleanExtra("FromNotice", false);
        
        String from = intent.getStringExtra(EXTRA_FROM);
        // If from is null, open by other program.
        if (null == from)
        {
            Uri uri = intent.getData();
            if (null == uri)
            {
                AppLogger.info(TAG, "no such type");
                return;
            }

            filePath = uri.getPath();
            savedChapterOffsetText = null;
            // A file opened from another app is taken off the inherited activityList.
            if (null != activityList)
            {
                activityList.remove(this);
            }
        }
        else
        {
            // A chapter list opening only sets the target and returns early. filePath stays the
            // same and speech is not stopped here.
            if (from.equalsIgnoreCase(FROM_CHAPTER_LIST))
            {
                tocEntry.href = intent.getStringExtra(EXTRA_HREF);
                tocEntry.title = intent.getStringExtra(EXTRA_TITLE);
                tocEntry.chapterOffset = intent.getIntExtra(EXTRA_CHAPTER_OFFSET, 0);
                AppLogger.info(TAG, "LocalBookReader getIntentData from=" + from);
                AppLogger.info(TAG, "LocalBookReader getIntentData mTocEntry.href="
                        + tocEntry.href);
                AppLogger.info(TAG,
                    "LocalBookReader getIntentData mTocEntry.chapterOffset="
                            + tocEntry.chapterOffset);
                return;
            }
            else if (from.equalsIgnoreCase(FROM_OFFLINE_OPERATION)
                    || from.equalsIgnoreCase(FROM_LOCAL_IMPORT))
            {
                filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                // queryBookRecord fills in the saved position, and a negative saved offset counts
                // as 0.
                queryBookRecord();
                offsetInChapter = (savedOffsetInChapter < 0) ? 0
                        : savedOffsetInChapter;
            }
            else
            {
                return;
            }
        }

        if (filePath != null)
        {
            File file = new File(filePath);
            // an empty file is not allowed to open
            if (file.length() == 0)
            {
                Toast.makeText(this, R.string.open_empty_file, Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }
            // For txt and umd the saved position is a chapter offset number: "1200" gives
            // chapterOffset 1200, and no record or an empty value gives 0. For epub the saved text
            // becomes the href, which is null when there is no record.
            String extensionName = EncodingDetector.getFileExtension(file);
            if (extensionName.equalsIgnoreCase("txt")
                    || extensionName.equalsIgnoreCase("umd"))
            {
                if ((savedChapterOffsetText != null)
                        && !savedChapterOffsetText.equalsIgnoreCase(""))
                {
                    tocEntry.chapterOffset = Integer.valueOf(savedChapterOffsetText);
                }
                else
                {
                    tocEntry.chapterOffset = 0;
                }
            }
            else if (extensionName.equalsIgnoreCase("epub"))
            {
                tocEntry.href = savedChapterOffsetText;
            }
            else
            {
                AppLogger.info(TAG, "not support such type now: " + extensionName);
                Toast.makeText(this, R.string.open_file_fail, Toast.LENGTH_SHORT)
                        .show();
                // finish is called but the method carries on, so the speech reset and the logging
                // below still run.
                finish();
            }
        }

        // reloading from intent stops a running tts
        if (synthPlayer != null)
        {
            synthPlayer.cancel();
            TtsNotificationManager.release();
        }
        // After any file opening, the next page move counts as backward and no session is marked
        // playing.
        jumpMode = 1;
        ttsPlaying = false;

        AppLogger.info(TAG, "LocalBookReader getIntentData from=" + from);
        AppLogger.info(TAG, "LocalBookReader getIntentData filePath = " + filePath);
        AppLogger.info(TAG, "LocalBookReader getIntentData mTocEntry.href="
                + tocEntry.href);
        AppLogger.info(TAG, "LocalBookReader getIntentData mTocEntry.chapterOffset="
                + tocEntry.chapterOffset);
    }

    /**
     * start to synthesized voice
     * 
     * @param text
     */
    protected void speakText(String text)
    {
        // Does nothing unless a player exists and audio focus is granted. A non-empty text is
        // spoken with the current speed and voice, using service mode 2 for local voices and 0 for
        // online, followed by parameters built from the book title and file type. An empty or null
        // text sets ttsRestart and moves to the previous page, whose render then starts reading
        // again. Either way the notification is shown, the session is marked playing and the
        // settings are saved.
        ttsIndex = -1;
        if (synthPlayer != null && AudioFocusManager.getInstance(instance).requestAudioFocus())
        {
            ttsRestart = false;
            if (!TextUtils.isEmpty(text))
            {
                synthPlayer.setSpeed(ttsSpeed);
                if (ttsMorePanel != null)
                {
                    ttsSpeaking = true;
                    ttsMorePanel.updatePlayState(true, ttsSpeaking, ttsPlaying);
                }
                synthPlayer.setVoiceName(getVoiceName());
                if(!onlineVoice && checkTtsLicence())
                	synthPlayer.playText(text, "svc_mode=2" + ErrorMessages.buildTtsParams(bookTitle, getSupportedFileType(filePath)),synthListener);
                else
                	synthPlayer.playText(text, "svc_mode=0" + ErrorMessages.buildTtsParams(bookTitle, getSupportedFileType(filePath)),synthListener);
                ttsPaused = false;
            }
            else
            {
                ttsRestart = true;
                prevPage();
            }
            TtsNotificationManager.getInstance(instance).show();
            ttsPlaying = true;
            saveTtsSettings();
        }
    }

    /**
     * Stops speech and parses the new intent. Only when a different file was open before are the
     * chapter list cleared, the book reopened through initTtsEngine and the notification
     * destroyed. The first opening (no old path) and the same path are not reopened here.
     */
    protected void reloadFromIntent(Intent intent)
    {
        stopPlayback();
        String oldPath = filePath;
        parseIntent(intent);

        if (oldPath != null)
        {
            if (filePath != null && !oldPath.equals(filePath))
            {
                if (chapterListPage != null)
                {
                    chapterListPage.clearChapters();
                }
                initTtsEngine();

                TtsNotificationManager.getInstance(instance).destroy();
            }
        }

    }

    
    /**
     * Opens the panel when neither the panel nor a session exists, forces the local voice, then
     * picks male for "0401" and female for "0402". Any other command only switches to local.
     */
    public void onVoiceCommand(String command)
    {
        if (null == ttsMorePanel && !ttsPlaying)
        {
            showTtsPanel();
        }
        this.setOnlineVoice(false);

        if ("0401".equals(command))
        {
            setVoice(ReaderButton.VOICE_MALE);
        }
        else if ("0402".equals(command))
        {
            setVoice(ReaderButton.VOICE_FEMALE);
        }

    }

    /**
     * The panel is created once and then reused.
     */
    protected void showTtsPanel()
    {
        if (ttsMorePanel == null)
        {
            ttsMorePanel = new TTSMoreView(this);
            ttsMorePanel.setControlListener(ttsMoreListener);
            ttsMorePanel.setMoreListener(ttsPanelCallback);
        }

        toolsBar.showPanel(ttsMorePanel, ReaderButton.TTSBUTTON);

        // start reading only when nothing is playing, paused or buffering
        if (toolsBar.popupWindow != null && toolsBar.popupWindow.isShowing()
                && (synthPlayer == null || !ttsPlaying
                        || synthPlayer.getState() != PcmPlayer.PLAY_STATE.PLAYING
                        && synthPlayer.getState() != PcmPlayer.PLAY_STATE.PAUSED
                        && synthPlayer.getState() != PcmPlayer.PLAY_STATE.BUFFERING))
        {
            // Preferences are loaded and saved again before startTts(true) starts from the page's
            // first text. The notification then gets the book's cover when a provider exists.
            loadTtsSettings();

            saveTtsSettings();
            startTts(true);

            if (ttsMorePanel != null)
            {
                ttsMorePanel.switchVoiceMode(onlineVoice);
            }
            if(chapterLoader != null)
            	TtsNotificationManager.getInstance(instance).setCover(PageDataProvider.extractCoverPath(filePath));
            
            TtsNotificationManager.getInstance(instance).show();
        }

        // The extra section of the panel is always hidden, whether or not a new session started.
        ttsMorePanel.hideMorePanel();
    }

    /**
     * Reuses a single Toast, so quick messages replace each other instead of queuing up.
     */
    void showToast(String msg)
    {
        if (toast == null)
        {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(msg);
        }
        
        toast.show();
    }

    /**
     * Rebuilds the synthesizer for the current mode. It cancels the old player and creates either
     * a local player with the male or female resource file or an online player, then updates the
     * panel and speed. With false it speaks the current piece again; with true it starts the page
     * from its first text.
     */
    void startTts(boolean isNeedShowToast)
    {
        TtsNotificationManager.getInstance(instance).setMessage(getCurrentChapterTitle());

        // ttsPlaying is cleared while the engine is rebuilt so the panel shows stopped, and it is
        // set again just before playback starts.
        ttsPlaying = false;
        if (ttsMorePanel != null)
        {
            ttsMorePanel.updatePlayState(ttsPlaying, false, ttsPlaying);
        }

        // A gender other than 0 or 1 shows the female voice on the panel.
        ReaderButton voiceType = ReaderButton.VOICE_FEMALE;
        if (voiceGender == 0)
        {
            voiceType = ReaderButton.VOICE_MALE;
        }
        else if (voiceGender == 1)
        {
            voiceType = ReaderButton.VOICE_FEMALE;
        }

        cancelSynthesizer();
        Setting.checkNetwork(false);
        if (!onlineVoice)
        {
        	checkTtsLicence();	
        	synthPlayer = SynthesizerPlayer
        			.createSynthesizerPlayer(
        					this,
        					"appid=YOUR_APP_ID,res_path=."
        					+ (voiceGender == 0 ? "/sdcard/Reader_beldetix/TTS/Male/Resource_xiaofeng.irf"
        							: "/sdcard/Reader_beldetix/TTS/Female/Resource_xiaoyan.irf")
        							+ ",ltts=1,surl=http://tts.example/index.htm,bsts=0");
        }
        else 
        {
             synthPlayer = SynthesizerPlayer.createSynthesizerPlayer(this,
                        "appid=YOUR_APP_ID,ltts=0,surl=http://tts.example/index.htm,bsts=0");
        }

        if (ttsMorePanel != null)
        {
            ttsMorePanel.selectVoice(voiceType);
            ttsMorePanel.switchVoiceMode(onlineVoice);
        }

        setSpeed(ttsSpeed);
        ttsPlaying = true;
        if (!isNeedShowToast)
        {
            resumePlayback();
        }
        else
        {
            startTtsPlayback();
        }
        // Message 3 fires 15 seconds later unless a touch or releaseResources removes it first.
        ttsHandler.sendEmptyMessageDelayed(3, 15000);
    }

    /**
     * Send Tts error message.
     * 
     * @param error
     */
    void sendTtsError(int error)
    {
        // Posts what 1 with the code under "errorCode", delayed by 2 seconds, and only while a
        // session is playing. Otherwise the error is dropped.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("errorCode", error);
        msg.setData(b);
        msg.what = 1;
        if (ttsPlaying)
        {
            ttsHandler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * FLIPTRANSLATE and unknown buttons keep mode 3, and translate also sets the view's themeMode
     * directly. When the mode changes, setFlipMode applies it and the view's current theme is
     * applied again.
     */
    void setFlipAnimation(ReaderButton newFlipMode)
    {
        int mode = 3;
        switch (newFlipMode)
        {
        case FLIPSIMULATE:
            mode = 1;
            break;
        case FLIPTRANSLATE:
            contentView.themeMode = 3;
            break;
        case FLIPNONE:
            mode = 0;
            break;
        case FLIPSMOOTH:
            mode = 2;
            break;
        default:
            break;
        }
        if (flipMode != mode)
        {
            setFlipMode(mode);
            contentView.setTheme(contentView.themeIndex);

        }

    }

    /**
     * A missing view or a null name counts as not available, which sends applyFontFamily to the
     * font management screen.
     */
    private boolean isFontAvailable(String fontName)
    {
        if (contentView == null || fontName == null)
            return (false);
        return contentView.hasFont(fontName);
    }

    /**
     * return supported file type, if not supported, return ""
     * 
     * @param path
     * @return
     */
    private String getSupportedFileType(String path)
    {
        // Returns the extension only for txt, epub and umd, compared exactly as getExtension
        // returns it. Otherwise it returns an empty string, and that result goes into the speech
        // parameters.
        String type = "";
        if (path != null)
        {
            String extension = LocalFileUtil.getExtension(path);
            if ("txt".equals(extension)
                    || "epub".equals(extension)
                    || "umd".equals(extension))
            {
                type = extension;
            }
        }
        return type;
    }

    /**
     * Unknown buttons keep themeIndex. The theme is applied, stored and the colours reloaded when
     * it differs from the stored one or when night mode is stored as on, so choosing a theme
     * during night mode redraws with that day theme.
     */
    void setTheme(ReaderButton theme)
    {
        switch (theme)
        {
        case THEMEWHITE:
            themeIndex = 0;
            break;
        case THEMEGREEN:
            themeIndex = 1;
            break;
        case THEMESHEEPSKIN:
            themeIndex = 2;
            break;
        case THEMEPINK:
            themeIndex = 3;
            break;
        case THEMEDARK:
            themeIndex = 4;
            break;
        default:
            break;
        }
        if (themeIndex != ReaderPreferences.getBookReaderTheme()
                || ReaderPreferences.isNightTheme())
        {
            contentView.setTheme(themeIndex);
            ReaderPreferences.setBookReaderTheme(themeIndex);
            ReaderPreferences.commit();
            reloadTheme();
        }
    }

    /**
     * Change the voice used for reading.
     * 
     * @param voiceType
     */
    final void setVoice(ReaderButton voiceType)
    {
        // The local variable shadows the field, and the field changes only when the switch
        // succeeds.
        int voiceGender;
        switch (voiceType)
        {
        case VOICE_MALE:
            voiceGender = 0;
            break;
        default:
            voiceGender = 1;
            break;
        }

        if (voiceGender != this.voiceGender)
        {
            // Online: with a network the gender is taken and the engine rebuilt; without one, a
            // toast is shown and nothing changes.
            if (onlineVoice && NetworkManager.getInstance(this).isNetworkAvailable())
            {
                this.voiceGender = voiceGender;
                
                if (ttsMorePanel != null)
                {
                    ttsMorePanel.switchVoiceMode(true);
                }
                
                startTts(false);
            }
            else if (onlineVoice)
            {
                Toast.makeText(this,
                    R.string.tts_online_voice_disconnect_toast,
                    Toast.LENGTH_LONG).show();
            }
            else
            {
                boolean maleResExisted = PluginUtils.isMaleTtsResourceExists();
                boolean femaleResExisted = PluginUtils.isFemaleTtsResourceExists();
                
                // Local: with neither resource the management screen opens. If only the chosen
                // gender's resource is missing, the management screen opens, the panel goes back
                // to the other gender and the method returns without rebuilding.
                if (!maleResExisted && !femaleResExisted)
                {
                    showTtsManagement(true);
                }
                else
                {
                    onlineVoice = false;
                    
                    if (ttsMorePanel != null)
                    {
                        ttsMorePanel.switchVoiceMode(false);
                    }
                    
                    if (voiceGender == 0)
                    {
                        if (!maleResExisted)
                        {
                            showTtsManagement(true);
                            
                            if (ttsMorePanel != null)
                            {
                                ttsMorePanel.selectVoice(ReaderButton.VOICE_FEMALE);
                            }
                            
                            return;
                        }
                        else
                        {
                            this.voiceGender = 0;
                        }
                    }
                    
                    if (voiceGender == 1)
                    {
                        if (!femaleResExisted)
                        {
                            showTtsManagement(true);
                            
                            if (ttsMorePanel != null)
                            {
                                ttsMorePanel.selectVoice(ReaderButton.VOICE_MALE);
                            }
                            
                            return;
                        }
                        else
                        {
                            this.voiceGender = 1;
                        }
                    }
                    
                    startTts(false);
                }
            }
        }
    }

    /**
     * init view and data
     */
    private void initViews()
    {
        if (readerView instanceof RelativeLayout)
        {
            AppLogger.info(TAG, "mReaderView instanceof RelativeLayout");
        }
        
        // The tools bar is added to the root layout that the reader view provides, above the
        // content already in it.
        rootLayout = (RelativeLayout) readerView.findViewById(R.id.bookreader_root);
        toolsBar = new ReaderToolsBar(this);
        rootLayout.addView(toolsBar);

        contentView = (ContentDisplayView) readerView.findViewById(R.id.reader_display_view);
        // From API 11 the gesture helper is applied to the root layout with a software layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new ReaderGestureDetector(this, this).apply(rootLayout, View.LAYER_TYPE_SOFTWARE);
        }

        pageLayout = (PageLayout) readerView.findViewById(R.id.reader_pagelayout);
        // Page flipping starts disabled.
        pageLayout.setFlipEnabled(false);

        // The stored settings are read into fields that the setters below and the later steps
        // change.
        flipMode = ReaderPreferences.getFlippingMode();
        themeIndex = ReaderPreferences.getBookReaderTheme();
        fontScale = ReaderPreferences.getLineSpace();
        fontSize = ReaderPreferences.getSettingFontsize();
        brightness = ReaderPreferences.getSettingNight();
        nightMode = ReaderPreferences.isNightTheme();
        contentView.setPageLayout(pageLayout);

        // initialize tools view
        loadingText = (TextView) readerView.findViewById(R.id.reader_loading_text);

        toolsBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.GONE);

        // The global layout listener receives layout changes of pageLayout.
        pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new LocalBookReaderLayoutListener(this));
        toolsBar.setToolbarListener(toolsBarListener);
        pageLayout.setPageFlipListener(pageFlipListener);
        contentView.setFontChangeListener(tapListener);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Only txt files turn off the content view's placeholder at first.
        if (LocalFileUtil.getExtension(filePath).equalsIgnoreCase("txt"))
        {
            contentView.setPlaceholder(false);
        }
        toolsBar.setTitleBarType(ReaderButton.ADDBOOKMARK);
        toolsBar.setTitleBarType(ReaderButton.COLLECTION);
        toolsBar.setTitleBarType(ReaderButton.DOWNLOAD);
        // Called last because it uses contentView, toolsBar and chapterListPage, all of which must
        // exist by then.
        setNightMode(nightMode);
    }

    /**
     * Releases any earlier provider, then opens filePath at tocEntry and offsetInChapter through a
     * new PageDataProvider backed by the content view's layout library. The listener is set before
     * openBook so it receives every result of the opening.
     */
    final void initTtsEngine()
    {
        if (chapterLoader != null)
        {
            chapterLoader.release();
            chapterLoader = null;
        }
        chapterLoader = new PageDataProvider(
                (HtmlViewer) contentView.getLayoutLibrary(), this);
        chapterLoader.setListener(new LocalBookReaderMessageListener(this));
        chapterLoader.openBook(filePath, tocEntry, offsetInChapter);
    }

    /**
     * Looks up the download record whose path equals filePath and uses the first match. Both saved
     * values are reset first, so no match means no saved position and an offset of 0.
     */
    private void queryBookRecord()
    {
        AppLogger.info(TAG, " queryFormDB() entered");

        DownloadDao dlDao = new DownloadDao(instance);
        // double quotes inside the path are doubled so the path stays one literal
        String whereClause = "path=\"" + String.valueOf(filePath).replace("\"", "\"\"") + "\"";
        List<?> list = dlDao.queryDownloadList(whereClause, null, null);
        savedChapterOffsetText = null;
        savedOffsetInChapter = 0;
        if (null != list && list.size() > 0)
        { //if find corresponding record
            DownloadData data = (DownloadData) list.get(0);
            savedChapterOffsetText = data.chapterPosition;
            savedOffsetInChapter = data.offsetInChapter;
        }
    }

    /**
     * If no provider exists, the old page is drawn again, still marked as a backward move.
     */
    final void prevPage()
    {
        if (chapterLoader != null)
        {
            currentChapter = chapterLoader.previousPage();
        }
        jumpMode = 1;
        renderCurrentPage();
    }

    /**
     * If no provider exists, the old page is drawn again, still marked as a forward move.
     */
    final void nextPage()
    {
        if (chapterLoader != null)
        {
            currentChapter = chapterLoader.nextPage();
        }
        jumpMode = 2;
        renderCurrentPage();
    }

    /**
     * refresh current page
     */
    final void refreshPage()
    {
        // Lays out the current page again after a size, font or spacing change. The render may
        // also restart speech.
        if (chapterLoader != null)
        {
            currentChapter = chapterLoader.currentPageAgain();
        }
        renderCurrentPage();
    }

    /**
     * Uses refreshContent instead of renderCurrentPage, so a colour change leaves speech alone.
     * The flip renderer's owners are cleared before the redraw.
     */
    final void reloadTheme()
    {
        if (chapterLoader != null)
        {
            chapterLoader.refreshPageColors();
            if (pageFlipRenderer != null)
            {
                pageFlipRenderer.clearOwners();
            }
            refreshContent();
        }
    }

    /**
     * The loading dialog is shown around the chapter change and render, then dismissed.
     */
    final void gotoPrevChapter()
    {
        showLoadingDialog();
        if (chapterLoader != null)
        {
            currentChapter = chapterLoader.previousChapter();
        }
        jumpMode = 1;
        renderCurrentPage();
        dismissDialog();
    }

    final void gotoNextChapter()
    {
        showLoadingDialog();
        if (chapterLoader != null)
        {
            currentChapter = chapterLoader.nextChapter();
        }
        jumpMode = 2;
        renderCurrentPage();
        dismissDialog();
    }

    /**
     * Render current page content
     */
    final void renderCurrentPage()
    {
        // Draws the page and updates the title, notification, progress panel and chapter list. If
        // pageDirty is set, it is cleared and speech is left alone. Otherwise a pending restart,
        // or a player that is playing or initialising, restarts reading at the new page's first
        // text, and a stopped or paused player is stopped.
        if (currentChapter != null && contentView != null)
        {
            refreshTtsNotification();

            contentReady = true;

            contentView.updatePageInfo(currentChapter, false, !skipAnimation);
            bookTitle = getBookName();
            toolsBar.setTitle(bookTitle);
            TtsNotificationManager.getInstance(instance).setTicker(bookTitle);

            // The progress bar is updated only while its panel is the open popup.
            if (progressBar != null && toolsBar != null
                    && toolsBar.isPopupShowing()
                    && toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON)
            {
                progressBar.updateFromPageInfo(currentChapter, false, showProgressHint);
                if (seekBarState != null)
                {
                    // After a seekbar drag the percentage display is kept. A previous, next or
                    // reset button clears the state and turns the percentage off.
                    switch (seekBarState)
                    {
                    case SEEKBAR:
                        progressBar.setProgressPercent(true);
                        break;
                    case PREBUTTON:
                    case NEXTBUTTON:
                    case RESETBUTTON:
                        seekBarState = null;
                        progressBar.setProgressPercent(false);
                        break;
                    default:
                        break;
                    }
                }
                lastSeekBarState = seekBarState;
            }

            if (chapterListPage != null)
            {
                chapterListPage.setCurrentChapter(currentChapter.chapterIndex);
            }

            if (pageDirty)
            {
                pageDirty = false;
            }
            else
            {
                PcmPlayer.PLAY_STATE playState = PcmPlayer.PLAY_STATE.STOPED;
                if (synthPlayer != null)
                {
                    playState = synthPlayer.getState();
                }
                if (pageDirty)
                {
                    pageDirty = false;
                }
                else if (ttsRestart && ttsTextProvider != null)
                {
                    stopPlayback();
                    startTtsPlayback();
                }
                else if (ttsPlaying && ttsTextProvider != null && synthPlayer != null
                        && (playState == PcmPlayer.PLAY_STATE.PLAYING || playState == PcmPlayer.PLAY_STATE.INIT))
                {
                    stopPlayback();
                    startTtsPlayback();
                }
                else if (synthPlayer != null && (playState == PcmPlayer.PLAY_STATE.STOPED || playState == PcmPlayer.PLAY_STATE.PAUSED))
                {
                    stopPlayback();
                }
            }
        }
        
        pageReady = true;
    }

    /**
     * Takes the text between the last slash and the last dot: /sdcard/books/story.txt gives story.
     */
    final String getBookName()
    {
        return filePath.substring(filePath.lastIndexOf("/") + 1,
                filePath.lastIndexOf("."));
    }

    /**
     * Render current page content without touching the tts
     */
    private void refreshContent()
    {
        // Does the same drawing and panel updates as renderCurrentPage, but makes no speech
        // decision and leaves pageReady alone.
        if (currentChapter != null && contentView != null)
        {
            refreshTtsNotification();

            contentReady = true;
            contentView.updatePageInfo(currentChapter, false, !skipAnimation);
            bookTitle = getBookName();
            toolsBar.setTitle(bookTitle);
            TtsNotificationManager.getInstance(instance).setTicker(bookTitle);

            if (progressBar != null && toolsBar != null
                    && toolsBar.isPopupShowing()
                    && toolsBar.getCurrentPanel() == ReaderButton.PROGRESSBUTTON)
            {
                progressBar.updateFromPageInfo(currentChapter, false, showProgressHint);
                if (seekBarState != null)
                {
                    switch (seekBarState)
                    {
                    case SEEKBAR:
                        progressBar.setProgressPercent(true);
                        break;
                    case PREBUTTON:
                    case NEXTBUTTON:
                    case RESETBUTTON:
                        seekBarState = null;
                        progressBar.setProgressPercent(false);
                        break;
                    default:
                        break;
                    }
                }
                lastSeekBarState = seekBarState;
            }

            if (chapterListPage != null)
            {
                chapterListPage.setCurrentChapter(currentChapter.chapterIndex);
            }
        }
    }

    /**
     * Release system resources, views, bitmaps and listeners.
     */
    private void releaseResources()
    {
        // Marks the reader destroyed first, then releases the book provider, stops and destroys
        // the synthesizer, and drops the notification, the audio focus receiver, the dialog, the
        // views, the bitmaps and the listeners.
        destroyed = true;
        if (chapterLoader != null)
        {
            chapterLoader.release();
            chapterLoader = null;
        }
        ttsPlaying = false;
        if (synthPlayer != null)
        {
            stopPlayback();
            synthPlayer.cancel();
            synthPlayer.destory();
        }

        releaseTtsNotification();
        unregisterAudioFocusReceiver();
        ttsMorePanel = null;

        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (contentView != null)
        {
            contentView.release();
            // The view is released first. Its background callback is then cleared so the drawable
            // no longer holds the view, and a bitmap background is recycled.
            Drawable background = contentView.getBackground();
            if (background != null)
            {
                background.setCallback(null);
                if (background instanceof BitmapDrawable)
                {
                    ((BitmapDrawable) background).getBitmap().recycle();
                }
            }
            contentView.removeAllViews();
            contentView = null;
        }

        if (toolsBar != null)
        {
            toolsBar.hidePopup();
            toolsBar.release();
            toolsBar = null;
        }

        if (pageLayout != null)
        {
            // The flip listener is removed before pageLayout is dropped so no flip callback
            // reaches the released reader.
            pageLayout.release();
            pageLayout.setPageFlipListener(null);
            pageLayout = null;
        }

        if (popupDialog != null)
        {
            popupDialog.release();
            popupDialog = null;
        }
        if (progressPopup != null)
        {
            progressPopup.clear();
            progressPopup = null;
        }

        if (pageBitmapA != null)
        {
            pageBitmapA.recycle();
            pageBitmapA = null;
        }
        if (pageBitmapB != null)
        {
            pageBitmapB.recycle();
            pageBitmapB = null;
        }

        if (currentChapter != null)
        {
            currentChapter = null;
        }

        destroyed = true;

        if (readerView != null)
        {
            readerView.removeAllViews();
            readerView = null;
        }

        loadingText = null;

        gestureDetector = null;
        if (settingView != null)
        {
            settingView.release();
            settingView = null;
        }
        progressBar = null;

        tapListener = null;
        toolsBarListener = null;
        pageFlipListener = null;

        gestureListener = null;
        if (pageFlipRenderer != null)
        {
            pageFlipRenderer.releaseAll();
            pageFlipRenderer = null;
        }
        System.gc();
        ttsSegmentText = null;
        // Pending message 3 is removed before the handler is dropped so it cannot fire into a
        // released reader.
        if (ttsHandler != null)
        {
            ttsHandler.removeMessages(3);
        }
        ttsHandler = null;
    }

    /**
     * finish the other readers
     */
    private void finishOtherReaders()
    {

        // Called at the start of onCreate, so the other reader activities start finishing before
        // this one builds its views.
        if (ComicReader.getInstance() != null)
        {
            ComicReader.getInstance().finish();
        }
        if (ListeningBookActivity.getInstance() != null)
        {
            ListeningBookActivity.getInstance().finish();
        }
        if (MagazineReader.getInstance() != null)
        {
            MagazineReader.getInstance().finish();
        }
        if (BookReader.getInstance() != null)
        {
            BookReader.getInstance().finish();
        }
        if (MnPaperReader.getInstance() != null)
        {
            MnPaperReader.getInstance().finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back clears focus and falls through to the default handling. Menu toggles the tools bar
        // on key down only while the chapter list is closed, and is consumed on both down and up.
        boolean handled;
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            if (getCurrentFocus() != null)
            {
                getCurrentFocus().clearFocus();
            }
            // fall through to the default handling
        default:
            handled = super.dispatchKeyEvent(event);
            break;
        case KeyEvent.KEYCODE_MENU:
            if (event.getAction() == KeyEvent.ACTION_DOWN && !slidingLayout.isOpened())
            {
                toolsBar.switchShowing();
            }
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touches are ignored, returning false, until a page has been drawn. On each press any
        // running flip is stopped, and the side swipe to the chapter list is turned off when a
        // dialog is showing or when both the tools bar and the list are hidden, and on otherwise.
        boolean handled = false;
        if (contentReady)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                pageLayout.abortFlip();
                if (dialog != null && dialog.isShowing())
                {
                    slidingLayout.setScrollEnabled(false);
                    chapterListPage.setVisibility(View.GONE);
                }
                else if (toolsBar.isHidden() && !slidingLayout.isOpened())
                {
                    slidingLayout.setScrollEnabled(false);
                    chapterListPage.setVisibility(View.GONE);
                }
                else
                {
                    slidingLayout.setScrollEnabled(true);
                    chapterListPage.setVisibility(View.VISIBLE);
                }
            }
            // Every event goes to the gesture detector and cancels the pending message 3.
            gestureDetector.onTouchEvent(event);
            if (ttsHandler != null)
            {
                ttsHandler.removeMessages(3);
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * Enable the font size buttons within the allowed range.
     */
    public void updateFontSizeButtons()
    {
        // Also clamps fontSize into 12 to 35. The button at a limit is disabled and the other one
        // enabled. settingView must already exist.
        if (fontSize >= 35)
        {
            fontSize = 35;
            settingView.setButtonEnabled(ReaderButton.FONTINCREASE, false);
        }
        else
        {
            settingView.setButtonEnabled(ReaderButton.FONTINCREASE, true);
        }
        if (fontSize <= 12)
        {
            fontSize = 12;
            settingView.setButtonEnabled(ReaderButton.FONTDECREASE, false);
        }
        else
        {
            settingView.setButtonEnabled(ReaderButton.FONTDECREASE, true);
        }
    }

    /**
     * Enable the brightness buttons within the allowed range.
     */
    public void updateBrightnessButtons()
    {
        // Also clamps brightness into 30 to 255 in the same way as the font size buttons.
        if (brightness >= 255)
        {
            brightness = 255;
            settingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
        }
        else
        {
            settingView.setButtonEnabled(ReaderButton.LIGHTUP, true);
        }
        if (brightness <= 30)
        {
            brightness = 30;
            settingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
        }
        else
        {
            settingView.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * Save the reading position of the local book.
     */
    protected void saveReadingProgress()
    {
        // Stores a local bookmark with the chapter id, the page offset, and a label made of the
        // trimmed page text, two spaces and the page text. epub and txt or umd make the same call,
        // and any other type is only logged. Nothing is saved without a path or a page.
        if (!StringUtils.isEmpty(filePath) && currentChapter != null)
        {
            String text = currentChapter.getText();
            String title;
            if (text != null && text.length() != 0)
            {
                title = text.trim() + "  ";
            }
            else
            {
                title = "";
            }
            if (LocalFileUtil.getExtension(filePath).equalsIgnoreCase("epub"))
            {
                BookshelfManager.getInstance(this).addLocalBookmark(filePath, currentChapter.getChapterId(),
                        String.valueOf(currentChapter.getPageOffset()), title + contentView.getPageText());
            }
            else if (!LocalFileUtil.getExtension(filePath).equalsIgnoreCase("umd")
                    && !LocalFileUtil.getExtension(filePath).equalsIgnoreCase("txt"))
            {
                AppLogger.info(TAG, "Error: such type is not supported now!");
            }
            else
            {
                BookshelfManager.getInstance(this).addLocalBookmark(filePath, currentChapter.getChapterId(),
                        String.valueOf(currentChapter.getPageOffset()), title + contentView.getPageText());
            }
            AppLogger.info(TAG,
                    " after update addLocalBookMark mFilePath=" + filePath + ", mChapterOffset="
                    + String.valueOf(currentChapter.getChapterOffset())
                    + ",href= " + currentChapter.getHref() + ", mOffsetInChapter=" + offsetInChapter);
        }
    }

    public void refreshWithProgress()
    {
        if (progressBar != null)
        {
            progressBar.updateFromPageInfo(currentChapter, false, showProgressHint);
        }
        // The placeholder is turned on before the refresh so the redrawn page uses it.
        contentView.setPlaceholder(true);
        refreshPage();
    }

    /**
     * Start reading the current page from its first text.
     */
    public synchronized void startTtsPlayback()
    {
        // Needs a page, a provider, a player and a view. A paused player is cancelled first so the
        // new text does not pick up the old pause. The provider is reset and loaded with the page,
        // the first piece is spoken and the next buffer is queued.
        if (currentChapter != null && ttsTextProvider != null && synthPlayer != null && contentView != null)
        {
            pageDirty = false;
            ttsRestart = false;
            contentView.clearVoiceArea();
            if (ttsPaused)
            {
                synthPlayer.cancel();
            }
            ttsTextProvider.reset();
            ttsTextProvider.loadChapter(currentChapter);
            ttsPlaying = true;
            speakText(getTtsText(false, false));
            appendTtsBuffer();
        }
    }

    /**
     * Speaks the current piece again while a session is marked playing or the player is playing or
     * initialising, then queues the next buffer.
     */
    public synchronized void replayCurrentText()
    {
        if (ttsPlaying || synthPlayer.getState() == PcmPlayer.PLAY_STATE.PLAYING
                || synthPlayer.getState() == PcmPlayer.PLAY_STATE.INIT)
        {
            synthPlayer.pause();
            speakText(getTtsText(true, false));
            appendTtsBuffer();
        }
    }

    /**
     * Queues the provider's buffer text for the current page behind the spoken piece, using the
     * same service mode and parameters as speakText.
     */
    public synchronized void appendTtsBuffer()
    {
        if (chapterLoader != null && synthPlayer != null && ttsTextProvider != null)
        {
            String mode = !onlineVoice ? "svc_mode=2" : "svc_mode=0";
            synthPlayer.appendBufferText(ttsTextProvider.getBufferText(currentChapter),
                    mode + ErrorMessages.buildTtsParams(bookTitle, getSupportedFileType(filePath)));
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        finishOtherReaders();
        super.onCreate(bundle);
        // Any notification left from an earlier session is destroyed before the new reader starts.
        TtsNotificationManager.getInstance(this).destroy();
        // The window has no title bar and fills the screen. Android requires
        // window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ThemeResources.init(getApplicationContext());
        ThemeResources.applySkin(ReaderPreferences.getSkinMode());
        // Flip bitmaps are sized to the whole display, not to the page layout.
        pageFlipRenderer = new PageBitmaps(displayMetrics.widthPixels, displayMetrics.heightPixels, null);
        ContentDisplayView.globalSelectable = false;
        readerView = new ReaderView(this);
        chapterListPage = new LocalBookChapterListPage(this);
        // The chapter list is added before the reader view, so it sits at the start of the sliding
        // layout.
        slidingLayout = new ScrollLayout(this, displayMetrics.widthPixels);
        slidingLayout.addView(chapterListPage);
        slidingLayout.addView(readerView);
        slidingLayout.setPageListener(new ReaderMenuListener(this));
        chapterListPage.applyTheme();
        setContentView(slidingLayout);
        // only one local book reader is kept open
        if (instance != null && instance != this)
        {
            instance.finish();
        }
        instance = this;
        AppLogger.info(TAG, "LocalBookReader onCreate in!");
        // initViews reads the stored reading settings, so the preferences are initialised first.
        ReaderPreferences.init(this);
        parseIntent((Intent) null);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // The receivers registered here are unregistered in onDestroy, except the audio focus
        // receiver, which releaseResources removes.
        registerReceiver(nightSkinReceiver, intentFilter);
        registerAudioFocusReceiver();
        IntentFilter pluginFilter = new IntentFilter();
        pluginFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
        pluginFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(pluginReceiver, pluginFilter);
        MebPageEntry.VERSION = Version.LAYOUT_2013_06;
        PhoneCallListener.register(instance);
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        checkTtsLicence();
        // The text provider is created last; startTtsPlayback and getTtsText do nothing while it
        // is missing.
        ttsTextProvider = new TtsContentManager(this);
        ttsTextProvider.setListener(bookListener);
    }

    @Override
    public void onDestroy()
    {
        // Gives up audio focus and phone listening, releases everything, unregisters the two
        // receivers, records the end of the timed event, and clears instance only if it still
        // points to this reader.
        super.onDestroy();
        AudioFocusManager.getInstance(instance).abandonAudioFocus();
        PhoneCallListener.stopListening(this);
        releaseResources();
        unregisterReceiver(nightSkinReceiver);
        unregisterReceiver(pluginReceiver);
        System.gc();
        onKVEventEnd("time_impLocalFileRea", "tilf_impLocalFileRea");
        if (instance == this)
        {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back hides the tools bar when it is shown and the list is closed, otherwise closes the
        // chapter list if open, and otherwise finishes. It is always consumed.
        boolean handled;
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            if (!toolsBar.isHidden() && slidingLayout != null && !slidingLayout.isOpened())
            {
                toolsBar.switchShowing();
            }
            else if (slidingLayout != null && slidingLayout.isOpened())
            {
                slidingLayout.scrollToStart();
            }
            else
            {
                finish();
            }
            AppLogger.info(TAG, " onKeyDown occurred!");
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The left pad key passes 2 and the right pad key passes 1 to flipPage. The event still
        // goes to the superclass.
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            pageLayout.flipPage(2);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            pageLayout.flipPage(1);
            break;
        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Intents from the notification only update fromNotice and leave the book and speech as
        // they are. Any other intent reopens the reader and resets the sliding layout.
        super.onNewIntent(intent);
        fromNotice = intent.getBooleanExtra("FromNotice", false);
        if (!fromNotice)
        {
            reloadFromIntent(intent);
            if (slidingLayout != null)
            {
                slidingLayout.reset();
            }
        }
    }

    @Override
    public void onPause()
    {
        // The position is saved on every pause, so leaving the reader keeps it.
        super.onPause();
        if (pageLayout != null)
        {
            pageLayout.pause();
        }
        if (menuController != null)
        {
            menuController.dismissMenu();
        }
        saveReadingProgress();
    }

    @Override
    public void onPhoneIdle()
    {
        // Resumes after a call only a session still marked playing and not marked paused, matching
        // the audio focus gain case.
        if (!ttsPaused && ttsPlaying)
        {
            resumePlayback();
        }
    }

    @Override
    public void onPhoneRing()
    {
        if (ttsPlaying)
        {
            pausePlayback();
        }
    }

    @Override
    protected void onResume()
    {
        // Reloads fonts from the fonts folder. The saved font is applied only once content is
        // ready; before that only the name is recorded, and the brightness is taken from the
        // stored value.
        super.onResume();
        AppLogger.info(TAG, "LocalBookReader onResume in!");
        contentView.loadFonts("/sdcard/Reader_beldetix/Fonts/");
        String savedFontName = ReaderPreferences.getFontName();
        if (settingView != null)
        {
            settingView.setFontList(contentView.fontList);
        }
        if (contentReady && !savedFontName.equalsIgnoreCase(fontName))
        {
            setFontName(savedFontName);
        }
        fontName = savedFontName;
        this.brightness = ReaderPreferences.getSettingNight();
        contentView.resume();
        toolsBar.refresh();
        // With automatic brightness both brightness buttons are disabled. Otherwise the font size
        // and brightness buttons are refreshed against their limits.
        autoBrightness = isAutoBrightness();
        if (autoBrightness)
        {
            applyScreenBrightness();
            if (settingView != null)
            {
                settingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
                settingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
            }
        }
        else if (settingView != null)
        {
            updateFontSizeButtons();
            updateBrightnessButtons();
        }
        if (settingView != null && !isFontAvailable(fontName))
        {
            settingView.resetFontSelection();
        }
        if (slidingLayout != null)
        {
            slidingLayout.resume();
        }
        // If night mode was changed elsewhere while this reader was in the background, it is
        // applied and the page drawn again.
        boolean isNight = ReaderPreferences.isNightTheme();
        if (isNight != nightMode)
        {
            nightMode = isNight;
            setNightMode(nightMode);
            refreshPage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        AppLogger.info(TAG, "onTouchEvent() ev = " + event.getAction());
        return super.onTouchEvent(event);
    }

    @Override
    public void updateUIResource()
    {
        // Each part is refreshed only if it exists. setNightMode calls this after switching the
        // skin.
        if (toolsBar != null)
        {
            toolsBar.updateUIResource();
        }
        if (settingView != null)
        {
            settingView.updateUIResource();
        }
        if (ttsMorePanel != null)
        {
            ttsMorePanel.updateUIResource();
        }
        if (progressBar != null)
        {
            progressBar.updateUIResource();
        }
    }

}
