package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.offline.BookFileReader;
import com.obletec.bplusc.offline.data.ArticleData;
import com.obletec.bplusc.offline.data.ArticleResource;
import com.obletec.bplusc.offline.data.BookInfo;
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
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class BookReader extends CMActivity implements ReaderActionCallback,
        MainScreenCallback {

	public static boolean keepReading = true;					// 是否继续阅读
	private static String sContentTag = null;					// 当前离线章节资源所在目录
	private ChapterInfo displayingChapter;
	ChapterInfo chapterPresenter;		// 当前读的章节的信息
	ChapterInfo contentPresenter;		// 离线读取的上一章信息
	ChapterInfo nextPageRsp;			// 离线读取的下一章信息
	PageEntry currentPage;						// 当前页面
	ChapterPageNavigator mContentParser;		// 章节内容解析类管理器
	int pageWidth;
	int pageHeight;
	boolean ttsPlaying;
	PageLayout pageLayout;
	ContentDisplayView contentView;             // 内容显示界面
	String bookUrl;
	String mBPFilePath;
	PageBitmaps mPageFlipper;	// 翻页引擎
	TtsContentManager mTtsHelper;
	private DownloadData mBookInfo;					// 当前阅读书籍信息
	ChapterListViewBook chapterListView;        // 章节列表界面
	PullAddBookMarkView addBookmarkView;        // 手动加入书签界面
	Context context;
	public LoadingDialog loadingDialog2;
	BookSource bookSource;
	private boolean imageDownloading;
	private boolean chapterLoaded = false;
	private boolean loadingSubscribe = false;
	private boolean hasRecord = false;						// 是否已经预约
	private String subscribePrice = null;
	public boolean isOffline = false;
	private boolean mOfflineReady = false;
	private boolean isFirstEntry = true;
	BookFlipAnimationLayout flipAnimationLayout = null;
	String bigLogo = null;						// 封面图片地址
	String contentId = null;						// 当前阅读书籍ID
	String chapterId = null;						// 当前阅读书籍章节ID
	String fascicleId = null;
	String bookName = null;
	private String mAnnotation = null;
	private String downloadAttribute = "0";
	private LinkedList nextPageQueue = new LinkedList<>();
	private LinkedList prevPageQueue = new LinkedList<>();
	private ChapterInfo mNextData = null;				// 保留的下一章内容
	private ChapterInfo mPrevData = null;				// 保留的上一章内容
	private LinkedList historyList = new LinkedList<>();	// 等待订购结果的章节ID队列
	/**
	 * Ids are added when a preload starts and removed when its data arrives, so the same chapter
	 * is not requested twice.
	 */
	LinkedList pendingChapterIds = new LinkedList<>();	// 正在离线读取的章节ID
	private LinkedList mLoadedChapterIds = new LinkedList<>();
	Hashtable cacheTable = new Hashtable<>();
	private BookFileReader downloadTask = null;
	boolean mTtsEnded = false;
	private int mLastPageIndex;
	String displayChapterId;
	/**
	 * -1 means the last page of the target chapter, resolved once its page count is known.
	 */
	int displayPageIndex;
	int charOffset;
	int chapterIndex;		// 定位方式：1 与页首对齐，2 与页尾对齐
	LoadState loadState;
	boolean mTurnForward;
	private boolean mHasCover;
	private boolean mShowCover;
	Handler resultHandler;
	private Handler handler;

	/**
	 * 当前为本章第一页时翻到上一章，否则翻到上一页
	 */
	private boolean previousPage() {
        boolean atEnd = false;
        // A negative page index means no page is placed, so the call is only logged.
        if(chapterPresenter != null && chapterPresenter.pageIndex >= 0) {
        	if(chapterPresenter.pageIndex == 0) {
        		// Page index -1 with offset -1 tells moveToPrevChapter to open the previous
        		// chapter at its last page, aligned to the page end, rather than at its first
        		// page.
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
            		// Nothing is tracked for this chapter yet, so a fetch is sent.
            		showDialogIfNeeded();
            		loadState = LoadState.EWaitingData;
            		fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, false);
            	} else {
            		// A request for this chapter is already tracked, so the reader only waits.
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
        boolean atEnd = false;
        if (chapterPresenter != null) {
            // At the last chapter, online books open a web page and finish. Other non-fascicle
            // sources, and fascicles with no network, show a toast and return true. A connected
            // fascicle requests chapter info for the current chapter.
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
        			// Prefetched data for another chapter is dropped so it cannot be shown in
        			// place of the one requested.
        			mNextData = null;
        		}
                
                // Non-online sources load locally unless that chapter is already pending.
                if (bookSource != BookSource.ONLINE) {
                	if (!pendingChapterIds.contains(displayChapterId)) {
                		loadLocalChapterInfo();
                	}
                } else if (mNextData != null && mNextData.getPage(displayPageIndex) != null) {
                	// 已经预下载下来了
                	displayingChapter = mNextData;
                	// Prefetched data is handed over once and then cleared.
                	mNextData = null;
                	sinkOnlineData();
                } else if (!containsItem(displayChapterId)) {
                	loadState = LoadState.EWaitingData;
                	// The last argument is true only when no prefetched next data exists.
                	fetchChapterDataOnline(displayChapterId, displayPageIndex, charOffset, mNextData == null);
                } else {
                	// This chapter is already tracked, so no second request is sent and the reader
                	// just waits.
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
        // atHead stays true unless the previous chapter is opened at its last page.
        boolean atHead = true;
        boolean atEnd = false;
        if (chapterPresenter != null && chapterPresenter.getPrevChapterId() != null) {
            showDialogIfNeeded();
            displayChapterId = chapterPresenter.getPrevChapterId();
            
            // The annotation is replaced only when the current chapter has one.
            if(chapterPresenter.getAnnotation() !=null){
            	mAnnotation = chapterPresenter.getAnnotation();
            }
                     
            if (bookSource != BookSource.ONLINE) {
            	if (!pendingChapterIds.contains(displayChapterId)) {
            		// Local sources always enter the previous chapter at page 0, even when called
            		// from the first page of the current chapter.
            		displayPageIndex = 0;
    				loadLocalChapterInfo();
				}
            } else if (mPrevData != null
	        				&& displayChapterId != null
	        				&& displayChapterId.equals(mPrevData.getChapterId())) {
        		if (displayPageIndex == -1) {
        			// Resolve the -1 now that the page count is known: a prefetched chapter of 12
        			// pages opens at index 11, aligned to the page end (chapterIndex 2), and
        			// atHead becomes false.
        			displayPageIndex = mPrevData.getPageCount() - 1;
        			charOffset = -1;
        			chapterIndex = 2;
        			atHead = false;
        		} else if (displayPageIndex == 0) {
        			chapterIndex = 1;
        		}
        		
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
	        		// The page count is not known before the fetch, so -1 is passed on unchanged
	        		// with end alignment; page 0 is fetched top-aligned.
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
        		loadState = LoadState.EWaitingData;
        	}
        } else if (mHasCover && currentPage != null && !(currentPage instanceof ImagePageEntry) && mShowCover) {
        	// 显示封面
			dismissDialogs();
			// The cover is shown only when the book has one, mShowCover is set, and the current
			// page is not already the cover image.
			String coverFileName = getCoverPath();
			currentPage = new ImagePageEntry(coverFileName);
			boolean showForwardIcon = false;
			// The forward icon shows only when a non-empty next chapter id exists.
			if (chapterPresenter.getNextChapterId() != null) {
				if (chapterPresenter.getNextChapterId().length() > 0) {
					showForwardIcon = true;
				}
			}
			currentPage.setCover(showForwardIcon);

			// Clearing the chapter id and the parser's pages takes the cover out of chapter
			// navigation.
			displayChapterId = null;
			if (mContentParser != null) {
				mContentParser.resetPages();
			}
			if (pageLayout != null) {
				// The touch point moves to the page's far corner, and page interaction is switched
				// off while the cover is shown.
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
        	// With no previous chapter and no cover to show, the user is told they reached the
        	// cover, the book head or the fascicle head, and true is returned.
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
			// Local books whose path contains "pre" use the cover file on disk.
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
		return currentPage != null ? currentPage.getIndex() : 0;
	}

	/**
	 * 预读相邻章节的内容
	 * 判断当前下一章，上一章是否存在，不存在，则取获取它的ID
	 */
	private void preloadNeighborChapters() {
		if (bookSource == BookSource.ONLINE) {
			// The online prefetch waits until no offline load is pending and no subscription
			// result is outstanding.
			if (chapterPresenter != null && pendingChapterIds.isEmpty() && historyList.isEmpty()) {
				getNextPreparedPageInfo();
				getNextPreparedChapterInfo();
			} 
		} else {
			if (chapterPresenter != null) {
				boolean nextSame = false;
				// The next chapter is not preloaded again when nextPageRsp already links back to
				// the current chapter.
				if (nextPageRsp != null && nextPageRsp.getPrevChapterId() != null
						&& nextPageRsp.getPrevChapterId().equalsIgnoreCase(chapterPresenter.getChapterId())) {
					nextSame = true;
				}
				if (!nextSame) {
					String nextChapterID = chapterPresenter.getNextChapterId();
					if (nextChapterID != null		// 尚存在下一章
							&& !pendingChapterIds.contains(nextChapterID)) {
						// The id is marked pending so the chapter is requested only once until its
						// data arrives.
						downloadTask.preloadChapter(nextChapterID, 102);
						pendingChapterIds.add(nextChapterID);
					} else {
						// Reached when there is no next chapter or it is already pending. Nothing
						// is requested; the case is only logged.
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
		int downloadType = -1;
		if (bookData != null) {
			String bookPath = bookData.filePath;
			if (bookPath != null) {
				// Only the file name is checked. With no '/', the whole path is used, and
				// "fas_12.bp" gives 1.
				String bookFileName = bookPath.substring(bookPath
						.lastIndexOf("/") + 1);
				downloadType = bookFileName.contains("fas_") ? 1 : 2;
			}
		}
		return downloadType;
	}

	private Bitmap resolveFlipBitmap(View currentPageView, PageBitmap pb) {
		Bitmap flip = pb.getBitmap();
		// A missing or recycled bitmap yields null. When the flip bitmap belongs to another page,
		// the current-page bitmap is used instead.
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

	private String buildPageText(boolean onPlay, boolean skipTitle) {
		String currentText = null;
		// Image pages such as the cover have no text, so null is returned. Outside playback, the
		// helper loads the chapter on first use before advancing.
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
		// An unchanged value, compared exactly, does nothing. Cached pages are cleared because
		// their layout used the old spacing. The value is applied to the view, saved and committed
		// before goNextPage runs.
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

		// Results are matched in order: the oldest waiting chapter id is used, or the displayed
		// chapter when none is queued.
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
			// Clearing the loaded ids makes chapters load again after subscribing. Type 82 also
			// starts a download with attribute "1".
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
			// A new session dialog appears only when dismissStaleDialogs returns false. Its
			// listener resends the request for this chapter id.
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
			// keepReading is static, so the change is seen by every BookReader instance.
			keepReading = false;
			finish();
			break;

		case 2053:
			keepReading = false;
			// 如果是指定显示的章节预约提示
			if (chapterID != null
					&& chapterID.equalsIgnoreCase(displayChapterId)) {
				// Only a result for the chapter being displayed opens the product page.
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

	private void seekToPageInChapter(int seek, boolean relocate,
			boolean isChapterEnd) {
		boolean pageIndexError = false;
		chapterIndex = 1;
		// Clamp the seek position: at or below 0 goes to the chapter start, and at or past the
		// total length goes to the last page.
		if (seek <= 0) {
			charOffset = 0;
			displayPageIndex = 0;
		} else if (seek >= chapterPresenter.getTotalLength()) {
			charOffset = chapterPresenter.getTotalLength();
			displayPageIndex = chapterPresenter.getPageCount() - 1;
		} else {
			displayPageIndex = chapterPresenter.getPageIndexAt(seek);
			// -2 marks a failed lookup. The position then falls back to the end of the last page,
			// and relocation is forced.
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
			// Snap the offset into the chosen page. For a page starting at 1200 and 800 long (end
			// 2000), an offset of 1100 becomes 1200 with top alignment, and 2050 becomes 2000 with
			// end alignment. Offsets inside the page keep top alignment.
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
		// Only a different page index needs a page change. On the page already shown, the parser
		// seeks within it.
		if (displayPageIndex == chapterPresenter.pageIndex) {
			currentPage = mContentParser.seekPage(charOffset, relocate, chapterIndex);
			refreshPageDisplay();
		} else {
			gotoPageIndex(displayPageIndex);
		}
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
	private void startPresenterRequest(int requestType, Object... parameters) {
		// Parameters must match the case in order and type. A wrong type throws
		// ClassCastException, and too few throw ArrayIndexOutOfBoundsException. Unknown request
		// types send nothing.
		AbsPresenter presenter = null;
		Bundle args = new Bundle();

		switch (requestType) {
		// 手动加入书签
		case 4:
			presenter = new AddUserBookmarkPresenter(BookReader.this, handler);
			args.putString("contentID", (String) parameters[0]);
			args.putString("chapterID", (String) parameters[1]);
			args.putInt("position", (Integer) parameters[2]);
			break;

		// 自动加入书签
		case 5:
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
			presenter = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
			args.putString("url", (String) parameters[0]);
			break;

		// 订购章节
		case 9:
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
			presenter = new SubmitMonthlyTicketPresenter(BookReader.this, handler);
			args.putString("contentId", contentId);
			args.putInt("type", 1);
			args.putString("ticketCode", null);
			args.putString("verifyCode", null);
			args.putString("needSubVC", null);
			break;

		// 在线获取章节内容
		case 14:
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
			presenter = new ReloadChapterInfoPresenter(this, handler);
			args.putString("catalogId", null);
			args.putString("contentId", contentId);
			// Needs chapterPresenter to be set, since it asks for its next chapter.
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
		String currentAction = intent.getAction();
		if (currentAction.equals("com.beldetix.client.linsteningbook.audiofocusManager.losefocus")) {
			AppLogger.info("zc", "LOSE_FOCUS=7454=" + ttsPlaying);
			// Losing focus pauses only while TTS plays. Regaining focus calls pauseReading only
			// when playback has not ended and ttsPlaying is still set.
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
		// Cleared first so that a chapter whose first resource cannot be read leaves no directory
		// from an earlier chapter. The directory keeps its trailing slash: "a/b/c.txt" gives
		// "a/b/".
		sContentTag = null;
		if (data != null) {
			// Removing the id lets preloadNeighborChapters request that chapter again later.
			if (data.chapterId != null && !pendingChapterIds.isEmpty()) {
				pendingChapterIds.remove(data.chapterId);
			}
			try {
				String url = ((ArticleResource) data.blocks.elementAt(0)).url;
				sContentTag = url.substring(0, url.lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 100 is the current chapter. 101 and 102 are the types preloadNeighborChapters passes
			// for the previous and next chapters.
			if (100 == downloadType) {
				if (displayingChapter == null) {
					displayingChapter = new ChapterInfo();
				}
				fillPageRspInfo(displayingChapter, data);
				chapterId = (data.chapterId == null) ? "" : data.chapterId;
				displayChapterId = chapterId;
				mLastPageIndex = (data.index + 1);
				// 载入文章数据
				composeContent();
				// 重置章节列表
				if (chapterListView != null) {
					chapterListView
							.setTarget(chapterPresenter.getChapterId(),
									chapterPresenter.chapterNumber);
				}
			} else if (101 == downloadType) {
				if (contentPresenter == null) {
					contentPresenter = new ChapterInfo();
				}
				fillPageRspInfo(contentPresenter, data);
				// If the user is already waiting on this chapter, it is opened now instead of
				// after another load.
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
		// Logged on every call, including when data is null.
		String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 12);
		String reason = "BookReader.updateOfflineChapterInfo() entered: chapterType= " + downloadType;
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
	}

	private void fillPageRspInfo(ChapterInfo rsp, ArticleData data) {
		rsp.setChapterId(data.chapterId);
		rsp.setChapterName(data.chapterName);
		if (data.contentBytes != null) {
			// The bytes are decoded with the platform default charset.
			rsp.setContent(new String(data.contentBytes));
		}
		rsp.setNextChapterId(data.nextChapterId);
		rsp.setBookUrl(data.bookUrl);
		rsp.setPreChapterId(data.preChapterId);
		rsp.setTitle(data.title);
		if (data.blocks != null && data.blocks.size() > 0) {
			data.blockCount = data.blocks.size();
			ArrayList blocks = new ArrayList<>();
			// The chapter is held as one block from 0 to the end of its last resource. A last
			// resource at offset 3000 with length 500 gives a block length and total length of
			// 3500.
			ArticleResource ar = (ArticleResource) data.blocks.
					get(data.blocks.size() - 1);
			ChapterBlock block = new ChapterBlock();
			block.setStart(0);
			block.setLength(ar.offset + ar.length);
			block.setTotalLength(0);
			String url = ((ArticleResource) data.blocks.elementAt(0)).url;
			block.setFilePath(url.substring(0,
					url.lastIndexOf("/") + 1));
			block.setTotalLength(rsp.getChapterLength());
			// chapterLoaded is set the first time the current character offset falls inside a
			// filled block, and this method never clears it.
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
		// Offline chapters always get status 1 and load status 1, and start again at page 0.
		rsp.setStatus(1);
		rsp.chapterNumber = data.chapterOrder;
		rsp.loadStatus = 1;
		rsp.pageIndex = 0;

		// downloadTask must be set before offline data arrives. The book id is filled only when
		// book info is available.
		BookInfo bookInfo = downloadTask.getBookInfo();
		if (bookInfo != null) {
			rsp.bookId = String.valueOf(bookInfo.bookId);
		}
		String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 13);
		String reason = "BookReader.fillPageRspInfo() entered: chatperId= " + data.chapterId + " nextChapterId= " + data.nextChapterId + 
				" preChapterId= " + data.preChapterId;
		TrackLogger.getInstance().debug(context, new ErrorInfo("Service", errorCode, null), null, reason);
	}
}
