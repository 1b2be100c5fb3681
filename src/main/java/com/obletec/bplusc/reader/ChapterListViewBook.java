/*
 * Shows a book's table of contents with three tabs: chapter list, bookmarks and notes. The paging,
 * block and adapter state it uses is inherited from ChapterListView. Each constructor first
 * registers a broadcast receiver and loads the theme colors, then inflates the layout and wires up
 * the tabs, lists and page switcher. Chapter pages are requested through the presenter, and
 * results reach handleResult, which takes the oldest entry off pendingRequests, fills the blocks
 * or adapters and calls updateView to size the page switcher. dispatchTouchEvent drags the chapter
 * container up to hide the book-name header or down as a damped pull, and computeScroll animates a
 * pull back to rest. release() undoes the receiver registration.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo3;
import com.obletec.bplusc.presenter.model.ChapterListData;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.adapter.BookNoteAdapter;
import com.obletec.bplusc.reader.adapter.BookmarkAdapter;
import com.obletec.bplusc.reader.pager.PageIndicatorView;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookSource;
import com.obletec.bplusc.reader.book.ReaderThemes;
import com.obletec.bplusc.reader.book.ReaderToolsBar;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.ChapterListBlock;
import com.obletec.bplusc.reader.ui.block.ChapterListBlock2;
import com.obletec.bplusc.reader.ui.block.NoteBlock;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * Adds the header drag, theme colors and book-specific result handling on top of the shared list
 * state in ChapterListView.
 */
public class ChapterListViewBook extends ChapterListView{

	private RelativeLayout mainLayout;
	private RelativeLayout bookNameLayout;
	private RelativeLayout chapterContainerLayout; 
	
	private TextView bookNameView;	
	private ImageView backToReaderButton;
	
	
	/**
	 * Pull offset when the snap-back starts; resetSelection scrolls the Scroller by exactly this
	 * distance.
	 */
	private int scrollStartY;
	private Scroller scroller;
	
	private ImageView bgLineView;
	private ImageView titleLine1;
	private ImageView titleLine2;
	private ImageView bookNameUnderline;
	
	/**
	 * True while the snap-back runs. dispatchTouchEvent drops every event in that time, and
	 * computeScroll clears the flag when the Scroller finishes.
	 */
	private boolean isAnimating = false;
	
	/**
	 * Touch anchor for the current gesture. When a move first counts as a drag, downY is shifted
	 * by pullOffset so the drag continues from the current position.
	 */
	private int downX;
	private int downY;
	/**
	 * Overwritten with the system's scaled slop on every dispatched touch, so the 10 only holds
	 * before the first event. It is static, so all instances share it.
	 */
	public static int touchSlop = 10;
	/**
	 * Set on ACTION_DOWN and cleared when a drag ends. Being static, it is shared across
	 * instances.
	 */
	public static boolean touchActive = true;

	public int fontSize;
	/**
	 * Index into the ReaderThemes color tables. Night mode forces it to 5, and applyTheme handles
	 * values 0 to 5.
	 */
	public int themeIndex;
	private int backgroundColor;
	
	protected ArrayList chapterList2;
	ReaderToolsBar readerToolsBar;
	/** Text color of the current theme; the tabs not selected use it too. */
	int contentColor;
	/** The chapter the reader is on, handed in by setTarget, and the one last shown. */
	String targetId;
	int targetPage;
	String lastTargetId;
	
	/**
	 * Passed to the ChapterListPresenter created in initViews.
	 */
	Handler bookHandler = new ChapterListBookHandler(this);
	/**
	 * Registered in countChapters and set to null in release.
	 */
	private BroadcastReceiver receiver = new ChapterListBookReceiver(this);
	private View.OnClickListener backClickListener = new ChapterListBookBackClickListener(this);
	private View.OnClickListener chapterClickListener = new ChapterListBookChapterTabClickListener(this);
	private View.OnClickListener bookmarkClickListener = new ChapterListBookBookmarkTabClickListener(this);
	private View.OnClickListener noteClickListener = new ChapterListClickListener(this);
	
	/**
	 * True once the current gesture has been taken as a vertical drag of the container. Until
	 * then, moves go to the children.
	 */
	private boolean scrollChecked = false;
	/**
	 * Measured height of the header. pullOffset never goes below its negative, so an upward drag
	 * stops once the header is fully covered.
	 */
	private int bookNameHeight = 0;
	// current pull offset of the chapter container
	private int pullOffset = 0;
	/**
	 * When false, dispatchTouchEvent hands every event straight to the superclass and the
	 * container never moves.
	 */
	private boolean touchEnabled = true;
	
	
	/**
	 * Order matters here: countChapters uses the context field, so the field is set first, and
	 * countChapters sets contentColor before initViews styles the views.
	 */
	public ChapterListViewBook(Context context) {
		super(context);
		this.context = context;
		countChapters();
		initViews();
	}
	
	public ChapterListViewBook(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		countChapters();
		initViews();
	}
	
	public ChapterListViewBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		countChapters();
		initViews();
	}
	
	@Override
	public void release() {
		super.release();
		// The receiver is nulled after unregistering, so a second release() does not unregister
		// it again. Android throws IllegalArgumentException for a receiver that is not registered.
		if(receiver!=null){
			context.unregisterReceiver(receiver);
		}
        receiver = null;
	}

	/**
	 * Registers the receiver and loads the theme state. Every constructor runs this before
	 * initViews(), so the colors are set before any view is styled. The registration is undone
	 * only in release().
	 */
	private void countChapters() {
		intentFilter = new IntentFilter();
		intentFilter.addAction("READER_PAGEcom.beldetix.client");
		intentFilter.addAction("CHAPTER_LIST_PAGEcom.beldetix.client");
		context.registerReceiver(receiver, intentFilter);
		
		// Night mode ignores the saved theme and uses index 5.
		nightMode = ReaderPreferences.isNightTheme();
		if(nightMode){
			themeIndex = 5;
		}else{
		    themeIndex = ReaderPreferences.getBookReaderTheme();
			AppLogger.debug("devlog", "mTheme = "+themeIndex);
		}
		fontSize = ReaderPreferences.getFlippingMode();
		// Both tables are indexed by the same themeIndex, so a saved theme beyond their length
		// throws here, during construction.
		backgroundColor = ReaderThemes.BG_COLORS[themeIndex];
		contentColor = ReaderThemes.TEXT_COLORS[themeIndex];
		// These are static calls, so the color is set on the block classes as a whole and not on
		// one block.
		ChapterListBlock2.setCurrentIndex(contentColor);
		ChapterListBlock.setSelectedIndex(contentColor);
	}

	/**
	 * Recomputes totalPages for the active tab as a ceiling division by PAGE_SIZE, then shows or
	 * hides the page switcher and that tab's bottom bar. For example, with PAGE_SIZE 200, 401
	 * chapters give 2 full pages plus a remainder, so 3.
	 */
	final void updateView() {
		// Content type "3" leaves the switcher untouched; nothing below runs for it.
		if (contentType.equalsIgnoreCase("3")) {
			AppLogger.debug("ChapterListViewBook", "BookChapterList.updateView() exiting with doing nothing on magazine content");
			return;
		}

		if (tabFlag == TAB_FLAG_CHAPTER_LIST) {
			// The chapter count is taken from the data only on the first load with data. After
			// that, the count saved in lastTotalPages is reused.
			if(firstLoad && chapterList != null){
				totalPages = chapterList.getCount() / PAGE_SIZE;
				if (chapterList.getCount() % PAGE_SIZE != 0) {
					++totalPages;
				}
				lastTotalPages = totalPages;
			}else {
				totalPages = lastTotalPages;
			}
			pageSwitcher.setPageCount(totalPages);
			pageSwitcher.setPageRange(startIndex, PAGE_SIZE, chapterPage);
		} else if (tabFlag == TAB_FLAG_BOOK_MARKS) {
			// Bookmarks only update totalPages here; the switcher's count and range are left as
			// they were.
			if (bookmarkSource != null) {
				totalPages = bookmarkSource.getCount() / PAGE_SIZE;
				if (bookmarkSource.getCount() % PAGE_SIZE != 0) {
					++totalPages;
				}
			} else {
				totalPages = 0;
			}
		} else if (tabFlag == TAB_FLAG_BOOK_NOTES) {
			if (noteSource != null) {
				totalPages = noteSource.getTotalCount() / PAGE_SIZE;
				if (noteSource.getTotalCount() % PAGE_SIZE != 0) {
					++totalPages;
				}
			} else {
				totalPages = 0;
			}
			pageSwitcher.setPageCount(totalPages);
			pageSwitcher.setPageRange(startIndex, PAGE_SIZE, notePage);
		}

		// With one page or none, the switcher is hidden. updatePageSwitcher runs in both branches,
		// so its state follows the new count either way.
		if (totalPages > 1) {
			pageSwitcher.setVisibility(View.VISIBLE);
			if (tabFlag == TAB_FLAG_BOOK_NOTES) {
				noteBottom.setVisibility(View.VISIBLE);
				addNoteFooter();
			} else {
				chapterListBottom.setVisibility(View.VISIBLE);
			}
			updatePageSwitcher();
		} else {
			pageSwitcher.setVisibility(View.GONE);
			updatePageSwitcher();
			if (tabFlag == TAB_FLAG_BOOK_NOTES) {
				noteBottom.setVisibility(View.GONE);
			} else {
				chapterListBottom.setVisibility(View.GONE);
			}
		}

		updatePageButtons();
	}
	
	/**
	 * Stops with a toast when there is no network. Otherwise it shows the loader, requests the
	 * page in chapterPage and queues a key that handleResult later matches.
	 */
	final void requestChapterList() {
		NetworkManager networkManager = NetworkManager.getInstance(context);
		if (!networkManager.isNetworkAvailable()) {
			hideLoading();
			if (showErrors) {
				Toast.makeText(context, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// The loader appears for every type except "2"; for "2" it appears only while the
		// ComicReader instance is showing.
		if (showErrors) {
			if (contentType == null || !contentType.equalsIgnoreCase("2")) {
				showLoading();
			} else {
				if (ComicReader.getInstance() != null && ComicReader.getInstance().isShowing)
					showLoading();
			}
		}
		
		// Page 0 or 1 asks from startIndex -1 and queues the key "<contentId>_1". Later pages
		// start at (page - 1) * 200 + 1, so page 3 starts at 401. handleResult matches the
		// response against this same key format.
		if (chapterPage < 2) {
			startIndex = -1;
			requestChapters();
			pendingRequests.add(contentId + "_" + 1);
		} else {
			startIndex = ((chapterPage - 1) * PAGE_SIZE) + 1;
			requestChapters();
			pendingRequests.add(contentId + "_" + chapterPage);
		}
	}

	
	/**
	 * Runs the login check with a ChapterListLoadTask2 as its callback. showNotes calls this when
	 * the notes tab opens.
	 */
	private void initMultiDownloadView(){
        LoginHelper.checkLogin(context, new ChapterListLoadTask2(this));
	}
	/**
	 * Returns true when the active tab's view is at its top or is null, or when the tab is none of
	 * the three. dispatchTouchEvent moves the container only in that case, so a drag inside a
	 * scrolled list still scrolls the list.
	 */
	private boolean downloadSelected() {
		boolean result = false;
		
		switch(tabFlag)
		{
		case TAB_FLAG_CHAPTER_LIST:
			if (scrollView != null && scrollView.getScrollY() != 0)
				return result;
			break;
		case TAB_FLAG_BOOK_MARKS:
			if (bookmarkList != null && !isListAtTop(bookmarkList))
				return result;
			break;
		case TAB_FLAG_BOOK_NOTES:
			if (noteList != null && !isListAtTop(noteList))
				return result;
			break;
		}
		return true;
	}
	
	/**
	 * Starts a 200 ms eased scroll from 0 to pullOffset. computeScroll reads the current value
	 * each frame and turns it into padding, so the container slides back to rest.
	 */
	private void resetSelection(){
		isAnimating = true;
		scrollStartY = pullOffset;
		if(scroller == null){
			scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
			
		}
    	scroller.startScroll(0, 0, 0, scrollStartY, 200);
    	postInvalidate();
	}

	/**
	 * Works out which page holds the target chapter, and reloads only when that page differs from
	 * the one shown. Online, the page comes from the position: targetPage 450 gives 449 / 200 + 1
	 * = 3. Offline with a chapter provider, the provider finds the page from the chapter id.
	 */
	final void loginAndShowNotes() {
		currentChapterId = targetId;
		int newPage;
		if (isOnline || chapterProvider == null) {
			newPage = (targetPage - 1) / PAGE_SIZE + 1;
		} else {
			newPage = chapterProvider.getPageIndex(currentChapterId, PAGE_SIZE);
		}
		
		// A null lastTargetId means no target has been shown yet, so the first call always loads.
		if(lastTargetId == null || chapterPage != newPage){
			chapterPage = newPage;
			loadData();
		}
		else {
			if (lastTargetId == null || !lastTargetId.equals(targetId)) {
				// the navigation only in current page, no need to switch page
				setCurrentChapterId(targetId);
			}
		}
		// Recorded after either branch, so the next call can tell whether the target has moved.
		lastTargetId = targetId;
	}

	/**
	 * Measures a view before layout so its height can be read. Width is derived from a zero parent
	 * spec and the params' width. Height is exact when the params give a positive height and
	 * unspecified otherwise, so a wrap_content view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0 + 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Builds a reversed copy and stores it in bookmarks, leaving the passed list as it was. A null
	 * list leaves bookmarks unchanged.
	 */
	private void reverseBookmarks(ArrayList bookList)
	{
		if(bookList != null)
		{
			ArrayList list = new ArrayList();
			int size = bookList.size();
			for(int i = size - 1; i >= 0; i--)
			{
				list.add(bookList.get(i));
			}
			bookmarks = list;
		}
	}
	/**
	 * For content type "1" inside a BookReader, bookmarks come from the reader's history list
	 * instead of a request. An empty list becomes null, the rest is reversed, and handleResult is
	 * called as if a bookmark request had succeeded.
	 */
	public void initReceivers() {
		if (tabFlag == TAB_FLAG_BOOK_MARKS) {// 书签
			AppLogger.debug("ChapterListViewBook","zxc refreshBookMarkView()");
			if (contentType != null && "1".equalsIgnoreCase(contentType) && (context instanceof BookReader)) {
				ArrayList list = ((BookReader) context).getHistoryList();
				bookmarks = (list !=null && list.size() == 0 )? null : list;
				reverseBookmarks(bookmarks);
				// With type "1", handleResult skips parsing the response, so the null data is
				// never read.
				handleResult("0", REQUEST_TYPE_GET_BOOKMARK, null);
			}
		}
	}
	public void setReaderToolsBar(ReaderToolsBar bar){
		this.readerToolsBar = bar;
	}
	
	/**
	 * True once a page of the chapter list has arrived.
	 */
	public boolean isLoaded() {
		return chapterList != null;
	}

	/**
	 * Loads the current page of the chapter list again.
	 */
	public void refresh() {
		loadData();
	}

	/**
	 * After an order the chapters' prices and order marks have changed, so the page is loaded
	 * again.
	 */
	public void refreshAfterOrder() {
		loadData();
	}

	/**
	 * Moves the list to the given chapter, loading its page when it is on another one.
	 */
	public void selectChapter(String chapterId, int position) {
		setTarget(chapterId, position);
		loginAndShowNotes();
	}

	/**
	 * Opens the book's abstract page.
	 */
	public void showAbstract() {
		openWebPage();
	}

	/**
	 * Only stores the values; loginAndShowNotes acts on them.
	 */
	public void setTarget(String targetId, int targetPage) {
		this.targetId = targetId;
		this.targetPage = targetPage;
	}

	/**
	 * Ignored unless contentId matches this list's content, compared case-insensitively. A null
	 * catalogLogo keeps the current logo.
	 */
	@Override
	public void setChapterInfo(String contentId, String fascicleId,
			String chapterName, String authorName, int mPackCounts, String catalogLogo) {
		if (contentId.equalsIgnoreCase(this.contentId)) {
			if (chapterInfo == null) {
				chapterInfo = new ChapterInfo3();
			}
			
			chapterInfo.setChapterName(chapterName);
			chapterInfo.setAuthorName(authorName);
			chapterInfo.setChargeMode(mPackCounts);
			if (catalogLogo != null) {
				this.bigLogo = catalogLogo;
			}
		}
	}
	
	@Override
	public void setNightMode (boolean mode) {
		nightMode = mode;
		if (nightMode && ThemeResources.isCustomThemeEnabled()) {
			rootLayout.setBackgroundColor(0xFF111111);
			bookmarkList.setDivider(new ColorDrawable(0xFF494444));
			noteList.setDivider(new ColorDrawable(0xFF494444));
			bookNameUnderline.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_content_name_underline));
		} else {
			rootLayout.setBackgroundColor(0);
			bookmarkList.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
			noteList.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
			bookNameUnderline.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_content_name_underline));
		}
		bookmarkList.setDividerHeight(1);
		noteList.setDividerHeight(1);
		//如果是日夜间模式切换 直线菜单栏显示书签或 tag页面 需要判断此页面是否需要显示空图标
		if(tabFlag == TAB_FLAG_BOOK_MARKS && (bookmarks == null || bookmarks.size()==0))
		{
			hideNoteEmpty();
			hideBookmarkEmpty();
			showBookmarkEmpty();
		}
		if(tabFlag == TAB_FLAG_BOOK_NOTES && (notes == null || notes.size()==0))
		{
			hideBookmarkEmpty();
			hideNoteEmpty();
			showNoteEmpty();
		}
		if(chapterBlock != null){
			for(ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
				block.setSelectedItem(currentChapterId, contentColor);
			}
		}
		if("1".equalsIgnoreCase(contentType) && abstractBlock != null)
		{
			// 更新状态
			abstractBlock.updateDividerBackground(nightMode);
			abstractBlock.updateCurrentIndex(contentColor);
		}
		updateUIResource();
	}
	
	/**
	 * True when the list has no children, or when its first row is item 0 and fully visible.
	 * Visibility is judged by comparing the row's global visible rect height with its own height,
	 * so a partly scrolled first row gives false.
	 */
	public boolean isListAtTop(ListView listView) {
		boolean result = true;
		if (listView.getChildCount() > 0) {
			int firstVisibleItem = listView.getFirstVisiblePosition();
			Rect r = new Rect();
			View firstVisibleChild = listView.getChildAt(0);
			firstVisibleChild.getGlobalVisibleRect(r);
			if (!((firstVisibleItem == 0) && ((r.bottom - r.top) >= firstVisibleChild.getHeight()))) {
				result = false;
			}
		}
		
		return result;
	}

	@Override
	public boolean handleResult(String result, int requestTypeValue, Object data) {
		loading = false;	// turn off flag
		if ((result != null && result.equalsIgnoreCase("-1")) || result.equalsIgnoreCase("7071")) {
			pendingRequests.poll();
			// The rollback happens only after the first load, since the first load has no earlier
			// page to return to. For "7071" on the chapter tab, the page and loader are left as
			// they are.
			if (!firstLoad && !contentType.equalsIgnoreCase("3")) {
				if (tabFlag == TAB_FLAG_CHAPTER_LIST) {
					if (!result.equalsIgnoreCase("7071")) {
						hideLoading();
						pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastChapterPage);
						chapterPage = lastChapterPage;
						updatePageButtons();
					}
				} else if (tabFlag == TAB_FLAG_BOOK_NOTES) {
					hideLoading();
					pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastNotePage);
					notePage = lastNotePage;
					updatePageButtons();
				}
			}

			if (result.equalsIgnoreCase("7071")) {
				// A session dialog is built only when dismissStaleDialogs returns false. The
				// callback is given the request type that failed.
				if (!SessionErrorDialog.dismissStaleDialogs(context)) { // 处理session time out 
					SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(context); 
					sessionErrorDialog.handleSessionError(true, result, new ChapterListResendCallback(this, requestTypeValue));
				}
			} else if (result.equalsIgnoreCase("-1") && showErrors) {
				hideLoading();
				Toast.makeText(context, context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
			}
		} else if (result != null && result.equals("-2")) {
			hideLoading();
			pendingRequests.poll();
			if (showErrors) {
				Toast.makeText(context, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
			}
		} else if (requestTypeValue == REQUEST_TYPE_GET_CHAPTER_LIST && !contentType.equalsIgnoreCase("3")) {
			// For non-zero codes, the first load shows the message; later loads put the switcher
			// back on lastChapterPage.
			if (!result.equalsIgnoreCase("0")) {
				hideLoading();
				if (firstLoad && showErrors) {
					Toast.makeText(context, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
				} else {
					pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastChapterPage);
					chapterPage = lastChapterPage;
					updatePageButtons();
				}
			} else {
				// A response is applied only when its queued key matches the current chapterPage.
				// A reply for a page the user has already left only hides the loader. For example,
				// key contentId_3 is ignored while chapterPage is 4.
				String requestId = (String) pendingRequests.poll();
				if (requestId != null && requestId.equalsIgnoreCase(contentId + "_" + chapterPage)) {
					// set the current page displayed to update the list of
					// chapters in the table of contents
					updatePageButtons();

					chapterList = (ChapterListData) data;
					
					if (chapterList == null) {
						hideLoading();
						SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(context); 
						sessionErrorDialog.showErrorMessage(false);						
					} else {
						// A logo already set through setChapterInfo takes priority over the one in
						// the response.
						if(bigLogo==null){
							bigLogo = chapterList.getBigLogo();
						}
						bookSource = BookSource.ONLINE;
						totalPages = chapterList.getCount() / PAGE_SIZE;
						if (chapterList.getCount() % PAGE_SIZE != 0) {
							++totalPages;
						}
						// lastTotalPages is set before updateView, so updateView gets the new
						// count whether or not firstLoad is still true.
						lastTotalPages = totalPages;
						updateView();
						// lastChapterPage records the page that actually loaded; later failures
						// roll back to it.
						lastChapterPage = chapterPage;
						buildBlocks();
						refreshBlocks();
						setCurrentChapterId(currentChapterId);
						hideLoading();
						scrollView.scrollTo(0, 0);
						firstLoad = false;
						pendingNotes = true;
					}
					
				} else {
					hideLoading();
				}
			}
		} else {
			// Besides "0", code "9009" also takes this successful path.
			if (requestTypeValue == REQUEST_TYPE_GET_BOOKMARK && result != null && (result.equals("0") || result.equals("9009"))) {
				hideLoading();
				
				ResponseData response = (ResponseData) data;
				// For type "1", bookmarks were already filled by initReceivers, so no response is
				// parsed.
				if(!"1".equalsIgnoreCase(contentType)){
					bookmarks = bookmarkSource.parseResponse(response);
					response.release();
				}
				// The parsed bookmarks are kept even when another tab is active; the views change
				// only on the bookmark tab.
				if(tabFlag == TAB_FLAG_BOOK_MARKS){
					if(bookmarks==null){
						if(bookmarkAdapter!=null){
							bookmarkAdapter.clear();
							bookmarkAdapter.notifyDataSetChanged();
						}
						hideNoteEmpty();
						showBookmarkEmpty();
					}else{
						updateView();
						if(bookmarkAdapter == null){
							bookmarkAdapter = new BookmarkAdapter(	context,bookmarks, contentType);
							bookmarkAdapter.setContentColor(contentColor);
							bookmarkList.setAdapter(bookmarkAdapter);
						}else{
							bookmarkAdapter.setData(bookmarks);
							bookmarkAdapter.notifyDataSetChanged();
						}
						
						hideNoteEmpty();
						hideBookmarkEmpty();
					}
				}
			}

			if (requestTypeValue == REQUEST_TYPE_GET_CONTENT_NOTES && result != null) {
				ResponseData response = (ResponseData) data;
				if (!result.equalsIgnoreCase("0")) {
					hideLoading();
					if (firstLoad && showErrors) {
						Toast.makeText(context, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
						// First-load errors stop here, before the note page rollback.
						return true;
					}
					if (tabFlag == TAB_FLAG_BOOK_NOTES) {
						pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastNotePage);
						notePage = lastNotePage;
						updatePageButtons();
					}
				}
				else {
					hideLoading();
					// Only type "1" parses notes from the response; for other types, notes keeps
					// whatever it held before.
					if("1".equalsIgnoreCase(contentType)){
						notes = noteSource.parseNotes(response);
						totalNotes = noteSource.getTotalCount();
						if(response != null){
							response.release();
						}
					}
					
					if(tabFlag == TAB_FLAG_BOOK_NOTES){
						if(notes==null){
							if(noteAdapter!=null){
								noteAdapter.clear();
								noteAdapter.notifyDataSetChanged();
							}
							hideBookmarkEmpty();
							showNoteEmpty();
						}else{
							updateView();
							if (noteAdapter == null) {
								noteAdapter = new BookNoteAdapter(context, notes, contentType);
								noteAdapter.setContentColor(contentColor);
								noteList.setAdapter(noteAdapter);
							}else{
								noteAdapter.setData(notes);
								noteAdapter.notifyDataSetChanged();
							}
							hideBookmarkEmpty();
							hideNoteEmpty();
						}
					}
				}
			}

			// A successful delete lowers totalNotes by one and calls login(). An error is shown
			// only when ErrorMessages has non-empty text for the code; otherwise the loader stays.
			if (requestTypeValue == REQUEST_TYPE_DELETE_USERNOTE) {
				if (result != null && result.equalsIgnoreCase("0")) {
					Toast.makeText(context, R.string.note_manager_delete_success3, Toast.LENGTH_SHORT).show();
					totalNotes--;	
					login();
					hideLoading();
				} else if (ErrorMessages.getMessage(result) != null && !"".equals(ErrorMessages.getMessage(result))) {
					String errorMsg = ErrorMessages.getMessage(result);
					Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
					hideLoading();
				}	
			}
		}

		return true;
	}

	@Override
	protected void initViews() {
		
		// Setting a click listener makes this view clickable, so taps on empty areas are consumed
		// here and not passed to views underneath.
		this.setOnClickListener(new ChapterListBookNoOpClickListener(this));

		AppLogger.debug("ChapterListViewBook","zxc ChapterListViewBook initView()");
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chapterPresenter = new ChapterListPresenter(context, bookHandler);
		layoutInflater.inflate(R.layout.book_chapterlist_mark_note, this);
		
		displayMetrics = new DisplayMetrics();
		
		bgLineView = (ImageView) findViewById(R.id.chapterlistVB_bg_line);
		titleLine1 = (ImageView) findViewById(R.id.clvb_title_line1);
		titleLine2 = (ImageView) findViewById(R.id.clvb_title_line2);
		
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		mainLayout = (RelativeLayout) findViewById(R.id.local_main_layout);
		chapterContainerLayout = (RelativeLayout) findViewById(R.id.chapterlist_container_layout);
		bookNameLayout = (RelativeLayout) findViewById(R.id.book_name_layout);
		measureView(bookNameLayout);
		bookNameHeight = bookNameLayout.getMeasuredHeight();
		backToReaderButton = (ImageView) findViewById(R.id.back_to_reader);
		backToReaderButton.setOnClickListener(backClickListener);
		bookNameView = (TextView)findViewById(R.id.book_name);
		// The title may use the full screen width minus its own horizontal padding.
		int maxWidth = displayMetrics.widthPixels -  bookNameView.getPaddingLeft() - bookNameView.getPaddingRight();
		bookNameView.setMaxWidth(maxWidth);
		chapterListTab = (TextView) findViewById(R.id.read_chapter_list);

		chapterListTab.setBackgroundDrawable(null);
		chapterListTab.setOnClickListener(chapterClickListener);
		bookmarkTab = (TextView) findViewById(R.id.bookmark);
		bookmarkTab.setOnClickListener(bookmarkClickListener);
		noteTab = (TextView) findViewById(R.id.booknote);
		noteTab.setOnClickListener(noteClickListener);
		
		rootLayout = (RelativeLayout) findViewById(R.id.book_main_page);
		rootLayout.setBackgroundColor(0);
		
		chapterListLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
		bookmarkLayout = (LinearLayout) findViewById(R.id.bookmark_layout);
		noteLayout = (LinearLayout) findViewById(R.id.booknote_layout);
		
		bookmarkList = (BlockListView) findViewById(R.id.bookmark_list);
		bookmarkList.setFocusable(false);
		bookmarkList.setVerticalScrollBarEnabled(false);
		bookmarkList.setOnItemClickListener(bookmarkClick);
		noteList = (BlockListView) findViewById(R.id.booknote_list);
		noteList.setFocusable(false);
		noteList.setVerticalScrollBarEnabled(true);
		noteList.setOnItemClickListener(noteClick);
		noteList.setOnItemLongClickListener(bookmarkLongClick);
		scrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);
		pageSwitcher = new PageIndicatorView(context, pageListener);
		chapterListBottom = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
		noteBottom = (TextView) findViewById(R.id.book_notes_page_bottom);
		bookmarkFlag = (ImageView)findViewById(R.id.bookmark_flag);
		// Both flags take the same LayoutParams instance as rootLayout.
		bookmarkFlag.setLayoutParams(rootLayout.getLayoutParams());
		noteFlag = (ImageView)findViewById(R.id.booknote_flag);
		noteFlag.setLayoutParams(rootLayout.getLayoutParams());
		bookNameUnderline = (ImageView) findViewById(R.id.book_name_underline);
		
		checkNoteSupport();
		
		RelativeLayout.LayoutParams bottomlayoutParams = new RelativeLayout.LayoutParams(pageSwitcher.getLayoutParams());
		bottomlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(pageSwitcher, bottomlayoutParams);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pageSwitcher.setOrientation(PageIndicatorView.ORIENTATION_LANDSCAPE);
		} else {
			pageSwitcher.setOrientation(1);
		}
		pageSwitcher.setVisibility(View.INVISIBLE);
		pageSwitcher.setScreenMetrics(displayMetrics.widthPixels, displayMetrics.density);
		
		updateUIResource();
		initialized = false;
		chapterList2 = new ArrayList();
	}
	
	/**
	 * Switches to the given theme index, 0 to 5. It updates the colors, gives themes 2 and 3 a
	 * drawable background, recolors every tab label except the selected one, and pushes the color
	 * into the adapters, the blocks and the static block colors. An index outside the color tables
	 * throws.
	 */
	public void applyTheme(int theme){

		int bgFrameColor = 0;
		Integer[] bgNoFrame = ReaderThemes.BG_NOFRAME;
		AppLogger.debug("ChapterListViewBook","setBackGround()");

		themeIndex = theme;
		backgroundColor = ReaderThemes.BG_COLORS[themeIndex];
		contentColor = ReaderThemes.TEXT_COLORS[themeIndex];
		
		switch (themeIndex) {
		case 0:
		case 1:
			bgFrameColor = 0;
			break;
		case 2:
		case 3:
			// Themes 2 and 3 get a drawable background further down when their BG_NOFRAME entry is
			// non-zero.
			bgFrameColor = bgNoFrame[themeIndex];
			backgroundColor = android.R.color.transparent;
			break;
		case 4:
			bgFrameColor = 0;
			break;
		case 5:
			bgFrameColor = 0;
			break;
		}
		mainLayout.setBackgroundColor(backgroundColor);
		rootLayout.setBackgroundColor(0);
		noteLayout.setBackgroundColor(0);
		bookmarkLayout.setBackgroundColor(0);
	  	scrollView.setBackgroundColor(0);
	  	chapterListLayout.setBackgroundColor(0);
	  	bookNameView.setTextColor(contentColor);
	  	  	
		// The drawable replaces the background color set just above.
		if(bgFrameColor!=0) {
			if (themeIndex==2) {
				mainLayout.setBackgroundResource(R.drawable.chapter_list_view_book_parchment_background);
			}else if(themeIndex==3) {
				mainLayout.setBackgroundResource(R.drawable.chapter_list_view_book_star_straw_background);
			}
		}
		
		if (bookmarkAdapter != null)
			bookmarkAdapter.setContentColor(contentColor);
		if (noteAdapter != null)
			noteAdapter.setContentColor(contentColor);
		// The selected tab keeps its own highlight; only the other tabs take contentColor.
		if(tabFlag != TAB_FLAG_BOOK_MARKS){
			bookmarkTab.setTextColor(contentColor);
		}
		if(tabFlag != TAB_FLAG_BOOK_NOTES){
			noteTab.setTextColor(contentColor);
		}
		if(tabFlag != TAB_FLAG_CHAPTER_LIST) {
			chapterListTab.setTextColor(contentColor);
		}
		chapterListBottom.setTextColor(contentColor);

		if(chapterBlock != null){
			for(ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
				block.setSelectedItem(currentChapterId, contentColor);
			}
		}
		
		if(abstractBlock != null){
			abstractBlock.updateCurrentIndex(contentColor);
			abstractBlock.updateUIResource();
		} 
		
		if (endBlock != null) {
			NoteBlock.setContentColor(contentColor);
			endBlock.updateUIResource();
		}
		
		// Theme 5, the night index, uses solid dark dividers instead of the drawable.
		if (themeIndex == 5) {
			bookmarkList.setDivider(new ColorDrawable(0xFF494444));
			noteList.setDivider(new ColorDrawable(0xFF494444));
		} else {
			bookmarkList.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
			noteList.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
		}
		bookmarkList.setDividerHeight(1);
		noteList.setDividerHeight(1);
		ChapterListBlock2.setCurrentIndex(contentColor);
		ChapterListBlock.setSelectedIndex(contentColor);
		NoteBlock.setContentColor(contentColor);
		AppLogger.debug("ChapterListViewBook","setTheme() contentColor = " + contentColor);
	}
	
	@Override
	public boolean readIntent(Intent intent){
		// The title text is known only after the superclass reads the intent, so the header is
		// measured again. A different title can change bookNameHeight, and with it the upward drag
		// limit.
		super.readIntent(intent);
		bookNameView.setText(bookName);
		measureView(bookNameLayout);
		bookNameHeight = bookNameLayout.getMeasuredHeight();
		return true;
	}
	
	@Override
	public void computeScroll() {
		if (isAnimating) {
			if (scroller != null && scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				if(pullOffset > 0)
					chapterContainerLayout.setPadding(0, pullOffset - y, 0 , y - pullOffset);
			} else {
				pullOffset = 0;
				isAnimating = false;
			}
			chapterContainerLayout.postInvalidate();
			postInvalidate();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// The menu key falls through to the superclass like every other key.
		if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_DOWN){			
		}
		return super.dispatchKeyEvent(keyEvent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// Events during the snap-back are dropped, not passed on.
		if(isAnimating){
			return false;
		}
		
		if(!touchEnabled){
			return super.dispatchTouchEvent(event);
		}

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int x = (int) event.getX();
		int y = (int) event.getY();
		int tempDistanceY = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			scrollChecked = false;
			touchActive = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture taken as a drag snaps back. A downward pull animates to 0; an upward
			// push that partly covers the header stays where it is.
			if (scrollChecked) {
				
				if(pullOffset > 0){
					resetSelection();					
				}
				scrollChecked = false;
				touchActive = false;
			}
			chapterContainerLayout.postInvalidate();
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			AppLogger.debug("ChapterListViewBook", "ChapterListViewBook...action.move");
			tempDistanceY = y - downY;
			// The move is not a drag yet while it is under the slop or more horizontal than
			// vertical. For example, dy 8 with slop 16, or dy 20 with dx 30, goes to the children.
			if (scrollChecked == false
					&& ((Math.abs(tempDistanceY) < touchSlop) || (Math.abs(tempDistanceY) < Math.abs(x - downX)))) {
				AppLogger.debug("ChapterListViewBook","zxc dispatchTouchEvent() 1: mIsScrollChecked = " + scrollChecked + " tempDistanceY = " + tempDistanceY);
				return super.dispatchTouchEvent(event);
			}
			// With the header fully hidden, a drag resumes only once the tab's content is at its
			// top.
			if (pullOffset == -bookNameHeight && !downloadSelected()) {
				chapterContainerLayout.postInvalidate();
				postInvalidate();
				return super.dispatchTouchEvent(event);
			}
			// A downward move never pulls the container while the list can still scroll up.
			if (tempDistanceY >0 && !downloadSelected()){
				AppLogger.debug("ChapterListViewBook","zxc dispatchTouchEvent() isChildViewTop() = false");
				return super.dispatchTouchEvent(event);
			}
			
			// downY is offset by pullOffset, so the next offset continues from the current padding
			// without a jump.
			if (scrollChecked == false) {
				downX = x;
				downY = y - pullOffset;
				scrollChecked = true;
			}
			

			// Downward pulls are damped to a third: a 90 px move gives a 30 px offset. Upward
			// moves follow the finger until they reach -bookNameHeight, where the header is fully
			// hidden.
			int offset = y - downY;
			if( offset > -bookNameHeight){
				if(offset>0) {
					pullOffset = offset/3;
					chapterContainerLayout.setPadding(0, pullOffset, 0 , -pullOffset);
				} else {
					pullOffset = offset;
					chapterContainerLayout.setPadding(0, pullOffset, 0 , 0);
				}
			}else{
				pullOffset = -bookNameHeight;
				chapterContainerLayout.setPadding(0, pullOffset, 0 , 0);      
			}
			
			chapterContainerLayout.postInvalidate();
			postInvalidate();
			// Once the header is fully hidden, events go on to the children so the list can
			// scroll; otherwise the drag consumes them.
			return pullOffset == -bookNameHeight ? super.dispatchTouchEvent(event) : true;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void buildBlocks()
	{
		super.buildBlocks();
	}
	
	@Override
    public void openWebPage()
    {
    	NetworkManager networkManager = NetworkManager.getInstance(context);
		if (!networkManager.isNetworkAvailable()) {
			hideLoading();
			if (showErrors) {
				Toast.makeText(context, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
			}
			return;
		}
    	
    	
    	Intent commonWebPage = new Intent(context, CommonWebPage.class);
    	String bookUrl = "1".equals(contentType)?
    							"http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=" + contentId : "";
    	commonWebPage.putExtra("URL", bookUrl);
    	context.startActivity(commonWebPage);
    	if (BookReader.getInstance() != null)
    		BookReader.getInstance().finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean consumed;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){			
			backPressed = true;
			consumed = true;
		}else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean consumed;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){		
			if(event.getAction() == KeyEvent.ACTION_UP && backPressed){
				backPressed = false;
				// The context must implement ReaderActionCallback, or this cast throws.
				ReaderActionCallback reader = (ReaderActionCallback) context;
				reader.onReaderDismiss();
			}
			consumed = true;
		}else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}
	
	
	@Override
	public void updateUIResource() {
		if (nightMode){
			bgLineView.setBackgroundColor(-11975612);
			titleLine1.setBackgroundColor(-11975612);
			titleLine2.setBackgroundColor(-11975612);
		}else {
			bgLineView.setBackgroundResource(R.drawable.content_background_devider);
			titleLine1.setBackgroundResource(R.drawable.porate_line);
			titleLine2.setBackgroundResource(R.drawable.porate_line);
		}
		if(chapterBlocks != null){
			for(ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
				block.updateUIResource();
			}
		}
		if(abstractBlock != null){
			abstractBlock.updateUIResource();
		} 
		if(pageSwitcher != null)
			pageSwitcher.updateUIResource();
		if(bookmarkAdapter != null )
			bookmarkAdapter.notifyDataSetChanged();
		
		if(endBlock!= null){
			endBlock.updateUIResource();
		}
	}
	
	@Override
	public void showNotes() {
		if(tabFlag == TAB_FLAG_BOOK_NOTES && NetworkManager.getInstance(context).isNetworkAvailable()){
			setMultiDownloadVisibility(tabFlag);
			notePage = 1;
			initMultiDownloadView();
			chapterListLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			pageSwitcher.setVisibility(View.GONE);
			chapterListBottom.setVisibility(View.GONE);
			noteBottom.setVisibility(View.VISIBLE);
			hideBookmarkEmpty();
			bookmarkLayout.setVisibility(View.GONE);
			noteLayout.setVisibility(View.VISIBLE);
		}
	}
}
