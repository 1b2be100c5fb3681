package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.download.BookFileReader;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.chapter.ChapterInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.listeningbook.AudioFocusManager;
import com.obletec.bplusc.reader.listeningbook.PhoneCallListener;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SynthesizerPlayer;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import com.neusoft.reader.ui.pageflip.PageLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader activity for one book. It hosts the chapter list and the page view in one scrolling
 * layout, and it drives TTS, bookmarks and subscription results.
 */
public class BookReader extends CMActivity implements ReaderActionCallback,
        MainScreenCallback {

	/**
	 * Holds the single live reader. onCreate finishes any other instance before taking the slot.
	 * onDestroy clears the slot only if it still points at this activity.
	 */
	public static BookReader instance = null;
	
	ContentDisplayView contentView;
	ScrollLayout contentLayout;
	ReaderView readerView;
	PullAddBookMarkView addBookmarkView;
	public ReaderToolsBar toolsBar;
	ReaderDisplaySettingView readerDisplaySettingView;
	MoreView moreView;
	TTSMoreView ttsMoreView;
	BookScrollableIndicatorBar mProgressBar;
	ChapterListViewBook chapterListView;
	PageLayout pageLayout;
	PageBitmaps mPageFlipper;

	//------- 书籍数据 -------//
	private ArrayList allBookmarks;
	ChapterInfo chapterPresenter;
	ChapterInfo backupChapterPresenter;
	ChapterPageNavigator mContentParser;
	PageEntry currentPage;
	int pageCount;
	private ArrayList chapterList;
	
	//---- TTS ----//
	SynthesizerPlayer ttsPlayer;
	TtsContentManager mTtsHelper;
	boolean mTtsEnded = false;
	boolean ttsPlaying;
	boolean isTtsOnline = false;		//当前是否在线播放TTS，默认为离线

	//------- 用户信息 --------//
	private int brightness;
	boolean nightMode;
	List bookshelfIds;

	//----- 控制对话框 -----//
    private Dialog alertDialog = null;
    private LoadingDialog loadingDialog = null;
    public LoadingDialog loadingDialog2;

	//----- 当前书籍 ------//
	String displayChapterId;
	int chapterIndex;
    BookSource bookSource;
    String bookName = null;
    private String bookAuthor = null;
    private String mAnnotation = null;
    String contentId = null;        // KEY - 书籍Id
    String bookId;
    String chapterId;
    String bookUrl;

	//----- 状态值 ------//
	private boolean backKeyPressed;
	boolean nightMode2;
	private BookFileReader downloadTask = null;
	
	boolean finishing;
	boolean mSkipNextRender;

	private Boolean fromDetail;
	private Boolean bsTimerStarted;
    private LinkedList historyList = new LinkedList();
    LinkedList pendingChapterIds = new LinkedList();
    private boolean chapterLoaded = false;
    private boolean loadingSubscribe = false;
    private boolean hasRecord = false;
	private String subscribePrice = null;
	boolean bookLoaded;
	boolean fontChanged;
	LoadState loadState;
	Bitmap pageBitmap;
	DisplayMetrics displayMetrics;
	boolean brightnessAdjusted;
	private RecentlyReadAdapter recentReadManager;
	private boolean autoAddBookmark;
	boolean isFetchingBookmarks;
    private String fontName;
    private int fontSize;
	int pageWidth;
	Context context;

	boolean mIsTtsPaused;
	private SelectionState bookMarkSource;
	public boolean fullScreen = false;

	GestureDetector.OnGestureListener gestureListener;
	private BroadcastReceiver packageReceiver;
	private BroadcastReceiver connectivityReceiver;
	private ChapterProvider ttsCallback;
	private BroadcastReceiver authReceiver;
	
    /**
     * Clamps the font size to 12..35 and greys out the button that would leave that range. For
     * example, 36 becomes 35 and the increase button is disabled, while 20 leaves both buttons
     * enabled.
     */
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

    /**
     * Clamps brightness to 30..255 and toggles the brightness buttons the same way. For example,
     * 10 becomes 30 and the decrease button is disabled.
     */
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

    /**
     * The flag is set after super.finish(), so refreshChapterList stops touching views once
     * closing has begun.
     */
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
        // Does nothing unless a page, the TTS helper, the player and the content view all exist.
        // The helper is created late in onCreate, so calls made before that are silently ignored.
        if (currentPage != null && mTtsHelper != null && ttsPlayer != null && contentView != null) {
            mSkipNextRender = false;
            mIsTtsPaused = false;
            contentView.resetTtsHighlight();

            // A finished run is cancelled first. The helper is then reset to the current page, and
            // only after that is the first block queued.
            if (mTtsEnded){
                ttsPlayer.cancel();
            }
            mTtsHelper.reset();
            mTtsHelper.setStartPage(currentPage);
            ttsPlaying = true;
            updateTtsNotification(buildTtsNotificationText(false, false));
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
            updateTtsNotification(buildTtsNotificationText(true, false));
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
          // svc_mode=2 selects offline synthesis and svc_mode=0 selects online, following
          // isTtsOnline. The buildParams result is appended directly with no separator added here.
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

    /**
     * Reports true when no chapter list exists. Otherwise it reads the list's static touchActive
     * flag, which is shared by all instances.
     */
    public boolean isChapterListOpen() {
        boolean flag = true;
        if (chapterListView != null) {
            flag = ChapterListViewBook.touchActive;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are keyed on resultCode first, then on requestCode. Request 10 is the
        // subscription flow named in the debug messages, and codes from any other request are
        // ignored.
        switch (resultCode) {
            case 1: // 预定取消
                if (requestCode == 10) {
                    loadingSubscribe = false;

                    AppLogger.debug("BookReader",
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");

                    // With no current chapter, fall back to the backup presenter. If there is no
                    // backup either, nothing can be shown, so the reader closes. Either way the
                    // pending and history queues are left untouched.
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
                        subscribePrice = data.getStringExtra("PRODUCT_PRICE");
                    }

                    AppLogger.debug("BookReader",
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                                    + subscribePrice);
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

        // The superclass sees every result, including the ones handled above.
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

		// requestWindowFeature must run before setContentView, which comes later in this method.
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
		addBookmarkView.setSelectionState(bookMarkSource);

		contentLayout = new ScrollLayout(this, displayMetrics.widthPixels);
		contentLayout.init();

		chapterListView = new ChapterListViewBook(this);

		readerView.setLayoutParams(new ViewGroup.LayoutParams(
				displayMetrics.widthPixels, displayMetrics.heightPixels));
		addBookmarkView.attachReaderView(readerView);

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
		// onDestroy unregisters all three receivers unconditionally. Each must be registered
		// exactly once here, or unregisterReceiver throws IllegalArgumentException.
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

		// Both Boolean flags are unboxed here, so they must hold non-null values by the time the
		// activity is destroyed.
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

		// Puts back the system brightness mode when leaving the reader.
		BrightnessSettings.apply((Context) this, ReaderPreferences.getSystemScreenBrightnessMode());

		// 释放音频焦点
		AudioFocusManager.getInstance(instance).release();
		
		releaseResources();

		unregisterReceiver(this.packageReceiver);
		unregisterReceiver(this.connectivityReceiver);
		unregisterReceiver(this.authReceiver);
		System.gc();

		// A newer reader may already have replaced this one in onCreate. Clearing the slot without
		// this check would drop that newer reference.
		if (instance == this)
			instance = null;

		// The parentheses make errorBase1 + 25 evaluate first, before it is combined with the
		// module code.
		String errorcode = ModuleCodes.moduleCode12
				+ (ModuleCodes.errorBase1 + 25);
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service",
				errorcode, null), null, "BookReader.onDestroy() entered");
	}

	/**
	 * The back key is only marked here and is acted on in onKeyUp. Returning true keeps the
	 * default back handling from closing the activity on key down.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				if (toolsBar.isPopupShowing()) {
					toolsBar.hidePopup();
				}

				// An open dialog absorbs the back press. If no chapter was ever loaded, there is
				// nothing to return to, so loading stops and the reader closes.
				if (alertDialog != null && alertDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing()) {
					dismissDialogs();
					displayChapterId = null;
					if (chapterPresenter == null) {
						loadState = LoadState.EStop;
						finish();
					}	
					return true;
				}

				if (nightMode2) {
					setPageFlipMode(false);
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
				// Acts only if the matching key down was seen by this activity. A stray key up,
				// for example one arriving after another screen closed, is ignored.
				if (backKeyPressed) {
					backKeyPressed = false;
					// Priority order: if the chapter list is scrolled into view, return to the
					// page. Otherwise, if the toolbar is hidden or the layout is missing, offer to
					// exit. Otherwise toggle the toolbar.
					if (toolsBar.isHidden() || contentLayout == null || contentLayout.isScrolled()) {
						if (contentLayout != null && contentLayout.isScrolled()) {
							contentLayout.scrollToStart();
						} else {
							checkExitDialog();
						}
					} else {
						toolsBar.switchShowing2();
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

		// Reopening from the TTS notification keeps the current book and playback untouched.
		boolean fromNotification = intent.getBooleanExtra("FromNotice", false);
		if (fromNotification) {
			return;
		}
		
		// Playback is stopped before the new intent replaces the old one. The reload and scroll
		// reset happen only if the intent parses.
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

		// Progress and bookmarks are saved on every pause, because the activity may not be
		// resumed.
		saveSystemBookmark(true);
		saveReadingProgress();
		restoreBookmarks();
		if (pageLayout != null) {
			pageLayout.a();
		}
		
		boolean onShelf = ShelfBookmarkDb.getInstance(context).isOnShelf(
				contentId);
		// The catalog is subscribed only for books on the shelf, whether by the database or the
		// cached shelf ids, and only when autoAddBookmark is set.
		if (onShelf || (bookshelfIds != null && contentId != null && bookshelfIds.contains(contentId))) {
			if (autoAddBookmark)
				subscribeCatalog(false);
		}
	}

	@Override
	public void onPhoneIdle() {
		// Acts only while TTS is playing and has not reached its end.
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
            readerDisplaySettingView.setFonts(contentView.fonts);
        }

        // The font is reapplied only when a change was flagged and the stored default differs from
        // the current one. The stored default is then recorded either way.
        if (fontChanged && !defaultFont.equalsIgnoreCase(fontName)) {
			setStyleName(defaultFont);
		}
        this.fontName = defaultFont;

		brightness = ReaderPreferences.getSettingNight();
		contentView.applySettings();
		
		toolsBar.reset();
		toolsBar.notifyVisibility(!ReaderPreferences.isOffline());
		// In preview mode the screen brightness is restored and both brightness buttons stay
		// disabled. Otherwise the font size and brightness are clamped.
		brightnessAdjusted = isPreviewMode();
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
		// The theme and page flip are rebuilt only when the night setting actually changed since
		// the last resume.
		if (changeToNightMode != nightMode) {
			nightMode = changeToNightMode;
			setNightMode(nightMode);
			resetPageFlip();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are always left to the child views.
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
}
