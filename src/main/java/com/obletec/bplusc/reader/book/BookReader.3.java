package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.ChapterInfoParser;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderController;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.logging.ApiCallInfo;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.speech.SynthesizerPlayer;
import com.neusoft.reader.ui.pageflip.PageLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Book reading screen that loads chapters on demand, parks the next chapter in mNextData, and
 * keeps bookmarks and text-to-speech state in step with the page shown.
 */
public class BookReader extends CMActivity
implements ReaderActionCallback, MainScreenCallback  {

    // chapter whose data is about to be displayed
    private ChapterInfo displayingChapter;

    // currently displayed chapter
    ChapterInfo chapterPresenter;

    PageEntry currentPage;

    int pageWidth;

    int pageHeight;

    int currentLayoutMode;

    TTSMoreView ttsMoreView;

    /**
     * Theme index 0 to 4, set by applyTheme.
     */
    int dayMode;

    boolean ttsPlaying;

    private int mTtsState;

    int mVoiceSpeed;

	private String pageId;
	
	private String blockId;

	DisplayMetrics displayMetrics;

	PageLayout pageLayout;

	ContentDisplayView contentView;

	Rect mClipRect;

	private ReaderController readerController;

	String chapterName;

	String bookName;

	String bookUrl;

    SynthesizerPlayer ttsPlayer;

    TtsHelper mTtsHelper;

    ChapterListViewBook chapterListView;

    boolean finishing;

    PullAddBookMarkView addBookmarkView;

    private ArrayList allBookmarks;

    private ArrayList chapterList;

    private Map extraData;

    Context context;
    
    public ReaderToolsBar toolsBar;
    
    public LoadingDialog loadingDialog2;

	private boolean isBsView = false;
    
    private boolean loadingSubscribe = false;
    
    private boolean hasRecord = false;
    
    private String subscribePrice = null;
    
    public boolean fullScreen = false;
    
    private boolean isOffline = false;

    private String bookAuthor = null;

    // book id
    String contentId = null;
    
    String chargeMode = null;
    
    private String mAnnotation = null;
	
	private String downloadAttribute = "0";
	
	private ChapterInfo mNextData = null;
	
	/**
	 * Ids of outstanding chapter requests, in request order. Each response handler removes the
	 * head entry.
	 */
	LinkedList chapterQueue = new LinkedList<>();
	
	private LinkedList mLoadedChapterIds = new LinkedList<>();

	boolean isTtsOnline = false;

	private final float lineSpacing;

    private int mLastPageIndex;

    // currently displaying chapter
    String displayChapterId;
    
    // pointer into displayingChapter.pages
    int displayPageIndex;
    
    int charOffset;

    LoadState loadState;

    private ContentProductInfo mPriceInfo;

    /**
     * Once set, later network errors during paused TTS show the retry dialog instead of a toast.
     */
    boolean mHasShownNetworkError;

    /**
     * -1 when no TTS position is held.
     */
    int mTtsCurrentOffset;

    boolean bookLoaded;

    boolean mIsTtsPaused;

	private Handler bookmarkHandler;
	
	TtsActionListener mTtsCallback;
	
	final void removeBookmark() {
        // Does nothing without a page. When a page exists, chapterPresenter must also be set.
        if (currentPage != null) {
            int start = currentPage.getStartOffset();
            int end = currentPage.getEndOffset();
            String thisChapterDBID = chapterPresenter.getChapterId();
            moveBookmarksInRange(contentId, thisChapterDBID, start, end);
            addBookmarkView.setBookmarked(false);
            addBookmarkView.setPullTextState(false);
            toolsBar.bookmarkButton.setBookmarked(false);
        }
	}
	
    final void addBookmark() {
        // The bookmark records the current reading offset rather than the page start. It is stored
        // as a string because bookmark locations are parsed back with Integer.parseInt.
        int currentOffset = getCurrentOffset();
        String chapterId = chapterPresenter.getChapterId();
        addBookMark2(contentId, chapterId,
                String.valueOf(currentOffset));
        addBookmarkView.setBookmarked(true);
        addBookmarkView.setPullTextState(true);
        toolsBar.bookmarkButton.setBookmarked(true);
		AppLogger.info("BookReader", "addBookMark() chapterID = " + chapterId
				+ ", offset = " + currentOffset);
		startTrackOnEvent("book_pull_addbookM", "");
	}
	        
    /**
     * put bookmarks on each chapter to display
     */
    private void restoreBookmarks() {
        
        // Chapter list entries with a non-empty bookmarkID are opened directly. Both lists must be
        // non-null.
        for (Iterator i = chapterList.iterator(); i.hasNext();) {
            Map book_bookmark = (Map) i.next();
            if (book_bookmark.get("bookmarkID") != null
                    && !book_bookmark.get("bookmarkID").equals(""))
                openBookmark((String) book_bookmark.get("bookmarkID"));
        }

        // Only bookmarks without a bookmarkID trigger a chapter info request at their stored
        // location.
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
        if (finishing || allBookmarks == null || chapterPresenter == null
                || currentPage == null) {
            return;
        }
        // extraData holds the matching bookmark map, or null. The early return above leaves it
        // unchanged.
        extraData = null;
        Map bookMark;
        int currentOffset = currentPage.getStartOffset();
        int pageEndOffset = currentPage.getEndOffset();
        String chapterId = chapterPresenter.getChapterId();
        // Image pages never show as bookmarked.
        if (currentPage != null && currentPage instanceof ImagePageEntry) {
            extraData = null;
        }
        else {
            // A bookmark belongs to this page when its offset lies in the half-open range [start,
            // end). With a page of 1200..1800, a bookmark at 1800 belongs to the next page. The
            // first match wins, and each bookmark map must carry contentId, chapterID and
            // location.
            for (Iterator i = allBookmarks.iterator(); i.hasNext();) {
                bookMark = (Map) i.next();
                // location is stored as a decimal string; a non-numeric value throws
                // NumberFormatException.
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
            toolsBar.bookmarkButton.setBookmarked(true);
        }
        else {
            addBookmarkView.setBookmarked(false);
            toolsBar.bookmarkButton.setBookmarked(false);
        }
    }

    private String getCoverPath() {
        // With a null contentId the file name becomes "null.jpg".
        return StorageUtils.getCoverDir() + contentId + ".jpg";
    }

    private boolean isCoverSizeValid() {
        try {
            String coverPath = getCoverPath();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Options are not bounds-only, so the whole bitmap is decoded just to read its size.
            // It is recycled right after. A missing or unreadable file gives outWidth -1, and the
            // check then returns false.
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
		// Unlike stopPlayback, this also drops the player reference, so a new player must be
		// created before speaking again.
		if (ttsPlayer != null) {
			ttsPlayer.cancel();
			ttsPlayer = null;
		}
	}

    private void loadVoiceSettings() {
        mVoiceSpeed = ReaderPreferences.getVoiceSpeed();
        boolean isHaveMaleTTS = PluginUtils.hasMaleTtsPlugin();
        boolean isHaveFemaleTTS = PluginUtils.hasFemaleTtsPlugin();
        boolean mIsAllOnLine = ReaderPreferences.isAllTtsOnline();
        AppLogger.debug("TTSPlayer", "BookReader" + ".mSynListener.getVoiceAttr(), mVoiceSpeed=" + mVoiceSpeed);
        // Online mode is forced when the user chose all-online or when neither offline voice
        // plugin is installed.
        if (mIsAllOnLine || (!isHaveMaleTTS && !isHaveFemaleTTS)) {
            isTtsOnline = true;
            ReaderPreferences.setTtsOnline(true);
            mTtsState = ReaderPreferences.getTtsVoiceType();
        }
        if (!mIsAllOnLine) {
            int mIsOnLine = ReaderPreferences.getTtsVoiceType();
            // Preferred type 0 tries the plugin paired with state 0 first, then the one paired
            // with state 1, and only then falls back to online. Type 1 tries them in the reverse
            // order. Any other stored type leaves mTtsState and isTtsOnline as already set.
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
    }
    
    /**
     * Writes back the three values read in loadVoiceSettings, then persists them in one save.
     */
    final void saveVoiceSettings() {
        ReaderPreferences.setTtsOnline(isTtsOnline);
        ReaderPreferences.setVoiceSpeed(mVoiceSpeed);
        ReaderPreferences.setTtsVoiceType(mTtsState);
        ReaderPreferences.save();
    }
    
    private String getVoiceName() {
        if (isTtsOnline) {
            // State 1 picks the first name of each pair and any other state picks the second.
            // isTtsOnline decides which pair is used.
            return mTtsState == 1 ? "vixy" : "vivixiaohong";
        } else {
            return mTtsState == 1 ? "xiaoyan" : "xiaofeng";
        }
    }
    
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
		// -1 marks that no TTS position is held.
		mTtsCurrentOffset = -1;
	}
  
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
	
	final void pauseReading() {
		// Does nothing unless TTS is playing and a player exists.
		if (ttsPlaying && ttsPlayer != null) {
            if (loadingDialog2 != null) {
                loadingDialog2.hideLoading();
            }
            ttsPlayer.pause();
            speakText(buildTtsText(true, false));
            appendNextTtsBlock();
        }	
    }
	
	private void stopTtsService() {
		TtsNotificationManager.getInstance(context).stopService();
	}
	
	final void startTtsService() {
		TtsNotificationManager.getInstance(context).startService(mTtsCallback);
	}
	
    private String getChapterTitle() {
        String title = "";
        String s = "";
        if (currentPage != null) {
            s = currentPage.getTitle();
            // Returns an empty string when there is no page or the page has no title.
            title = s == null ? "" : s.trim();
        }
        return title;
    }
	
	private void layoutPageFlip(float percent) {
		// Corner widths use twice the fraction used for heights. For 1080x1920 at percent 0.1:
		// left corners span x 0..216, right corners span x 864..1080, top corners span y 0..192
		// and bottom corners span y 1728..1920. The resulting mClipRect is (216, 192, 864, 1728).
		// Above 0.25 the left and right corners overlap and the clip rect's left passes its right.
		Rect leftRect = new Rect(0, 0, (int) (pageWidth * percent * 2), (int) (pageHeight * percent));
		Rect leftRect1 = new Rect(0, (int) (pageHeight * (1 - percent)), (int) (pageWidth * percent * 2), pageHeight);
		Rect rightRect = new Rect((int) (pageWidth * (1 - percent * 2)), 0, pageWidth, (int) (pageHeight * percent));
		Rect rightRect1 = new Rect((int) (pageWidth * (1 - percent * 2)), (int) (pageHeight * (1 - percent)), pageWidth, pageHeight);
		pageLayout.setCornerRegions(leftRect, leftRect1, rightRect, rightRect1);
		mClipRect = new Rect(leftRect.right, leftRect.bottom, rightRect.left, rightRect1.top);
		toolsBar.setPageSize(pageWidth, pageHeight);
	}

	private void applyTheme(ReaderButton themeId) {
		// Maps each theme button to dayMode 0 to 4. An unknown button leaves dayMode unchanged.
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

		// The theme is re-applied and saved only when it changed or the stored theme is marked
		// dirty. The page flip is reset afterwards so it picks up the new theme.
		if (dayMode != ReaderPreferences.getTheme() || ReaderPreferences.isThemeDirty()) {
			contentView.setTheme(dayMode);
			chapterListView.applyTheme(dayMode);
			ReaderPreferences.setTheme(dayMode);
			ReaderPreferences.save();
			resetPageFlip();
		}
	}
    
    private void requestChapterInfo(String requestChapterId, int charOffset) {
        // The result is delivered to bookmarkHandler, not to the chapter-loading handlers. The
        // charOffset parameter shadows the field.
        AbsPresenter presenter = new AddUserBookmarkPresenter(this, bookmarkHandler);
        Bundle params = new Bundle();
        params.putString("contentID", contentId);
        params.putString("chapterID", requestChapterId);
        params.putInt("position", charOffset);
        presenter.sendRequest(params);
    }
    
    private void processReloadChapterInfoResult(String status, int waitingFetchRemaining, ResponseData response) {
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
            // Each response consumes the head of chapterQueue, so responses are assumed to arrive
            // in the order their requests were queued. With an empty queue, the response is
            // treated as one for displayChapterId.
            aId = (String) chapterQueue.removeFirst();
        }
        switch (StringUtils.parseStatus(status)) {
        case -2:
        case -1:
            // Errors are shown to the user only while waiting for the chapter to display. When no
            // page was ever shown, the reader closes. Any other case is only logged.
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
                // reloadPending is cleared before the result is stored, so the parked or displayed
                // chapter is not treated as still awaiting a reload.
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
                // A match with the awaited chapter makes it the chapter to display. The next
                // chapter, or any chapter while nothing is shown, is parked in mNextData. Ids of
                // both kinds are recorded in mLoadedChapterIds.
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
	
	private void processChapterInfo2Result(String status, int aIsCurrentFetch, Object response) {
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
		    // Same queue rule as the reload handler: one head entry is consumed per response, and
		    // an empty queue falls back to displayChapterId.
		    aId = (String) chapterQueue.removeFirst();
		}
		switch (StringUtils.parseStatus(status)) {
        case -2:
        case -1:
            if (loadState == LoadState.EWaitingData && aId != null && aId.equalsIgnoreCase(displayChapterId)) {
                dismissDialogs();
                // With TTS paused, the first network error stops playback and shows a toast. Later
                // errors open the retry dialog instead, because mHasShownNetworkError stays set.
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
                // When the chapter already on screen is fetched again, its existing data is merged
                // into the new object, so nothing already held is lost before sinkOnlineData runs.
                if (chapterPresenter != null && chapterPresenter.getChapterId().equals(displayChapterId)) {
                    displayingChapter.merge(chapterPresenter);
                }
                sinkOnlineData();
            } else if (requestedChapterRsp.getChapterId().equalsIgnoreCase(chapterPresenter.getNextChapterId())) {
                // the next chapter is kept in mNextData
                mNextData = requestedChapterRsp;
            } else {
                // A response that is neither the chapter being waited for nor the next chapter is
                // merged into both the shown chapter and the pending chapter.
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
                // This log line reads mPriceInfo before it is replaced, so it shows the previous
                // price info, not the one in this response.
                AppLogger.info("BookReader", "BookReader.processGetChapterInfo2Result(), handle 2016: , mSubscribePrice=" + subscribePrice
                                + ", mProductID=" + ((mPriceInfo != null) ? mPriceInfo.getProductId() : null)
                                + ", mChargeMode=" + ((mPriceInfo != null) ? mPriceInfo.getChargeMode() : null)
                                + ", curPrice=" + ((mPriceInfo != null) ? mPriceInfo.price : missingPrice));
                // On this status the response object is a ContentProductInfo, not a ChapterInfo.
                mPriceInfo = (ContentProductInfo) response;
                if (mPriceInfo != null) {
                    mAnnotation = mPriceInfo.getProductId();
                    chargeMode = mPriceInfo.getChargeMode();
                    String curPrice = mPriceInfo.price;
                    // The price comparison is a case-insensitive string match. On a match the
                    // remaining pages are fetched from 0; otherwise subscription loading is
                    // cleared and the product info screen is opened.
                    if (curPrice != null && curPrice.equalsIgnoreCase(subscribePrice)) {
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
                // finish() does not return from this method, so the listening book activity is
                // still started afterwards. When isBsView is false, this status only dismisses
                // dialogs.
                finish();
                Intent intent = new Intent(BookReader.this, ListeningBookActivity.class);
                intent.putExtra("CONTENT_ID_TAG", contentId);
                intent.putExtra("BSVIEW_FLAG", true);
                startActivity(intent);
            }
            break;
        case 9009:
            // Login is offered only when nothing is shown yet or the response is for the chapter
            // to display. Otherwise the status is just logged.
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
            if (displayChapterId != null && displayChapterId.equalsIgnoreCase(aId)) {
                if (loadState == LoadState.EWaitingData) {
                    Toast.makeText(BookReader.this, ErrorMessages.getMessage(status),
                            Toast.LENGTH_SHORT).show();
                }
                // Any other status closes the reader only if no page has been shown yet. A reader
                // with content stays open.
                if (chapterPresenter == null) {
                    finish();
                }
            }
        }
	}
	
	private void seekToPercent(int percent) {
		// Truncates toward zero; for example, length 5000 at 37 percent gives offset 1850. Only
		// percent 100 sets the end flag. chapterPresenter must be non-null.
		seekToOffset((int) (chapterPresenter.getContentLength() * percent / 100.0f),
				(percent == 100), false);
	}
}
