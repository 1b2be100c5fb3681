/*
 * Hosts the chapter and bookmark tabs of a PDF reader and feeds one LocalBookChapterListBlock with
 * either list. setDocument posts a message that places the block in chapterLayout and then
 * requests chapters. The chapter list is built once on a worker thread by ChapterLoadTask, cached
 * in documentChapters and reused afterwards. Both the chapter path and the bookmark path store
 * their list in chapters and post a message, and ChapterMessageHandler hands the list to the block
 * on the thread that created the handler. Touches can be switched off for the whole page, and
 * release drops the list and the view references.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.reader.pdf.BookmarkStore;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.foxit.a.a_2;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page showing the chapter list and the bookmark list of a PDF book.
 */
public class ChapterListPage extends RelativeLayout implements View.OnClickListener {
	private DisplayMetrics displayMetrics;

	Context context;

	a_2 document;

	LocalBookChapterListBlock chapterListBlock;

	/**
	 * The list currently shown; it is the same object as documentChapters or as the list returned
	 * by the bookmark store, not a copy.
	 */
	List chapters;

	/**
	 * Null until ChapterLoadTask finishes; once set, requestChapters shows it without loading
	 * again.
	 */
	ArrayList documentChapters;

	private RelativeLayout mainPage;

	private ScrollView scrollView;

	TextView chapterTab;

	private TextView bookmarkTab;

	LinearLayout chapterLayout;

	private TextView bottomBar;

	private RelativeLayout titleBar;
	private Button storeButton;

	private BookmarkStore bookmarkStore;
	/**
	 * msgShowBlock, msgBookmarks and msgChapters match the literal cases 1, 2 and 3 in
	 * ChapterMessageHandler.
	 */
	private final int msgIdle = 0;
	private final int msgShowBlock = 1;
	private final int msgBookmarks = 2;
	private final int msgChapters = 3;

	/**
	 * Created while the page is constructed, so its messages run on the thread that builds the
	 * page.
	 */
	private Handler handler = new ChapterMessageHandler(this);

	private Dialog dialog;

	private boolean touchEnabled = true;

	/**
	 * 
	 * @param context
	 *            the hosting activity
	 * @param fileName
	 *            passed to the bookmark store
	 * @param document
	 *            the opened document
	 */
	public ChapterListPage(Context context, String fileName,
			a_2 document) {
		// initViews runs before the store is created; it casts context to Activity to read display
		// metrics, so context must be an Activity.
		super(context);
		this.context = context;
		this.document = document;
		initViews();
		bookmarkStore = new BookmarkStore(context, fileName);
	}

	/**
	 * init views
	 */
	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pdf_readlocal_chapter_main_page, this);

		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		mainPage = (RelativeLayout) findViewById(R.id.localbook_chapterlist_main_page);
		scrollView = (ScrollView) findViewById(R.id.localbook_chapterlist_page_scrollview);
		chapterLayout = (LinearLayout) findViewById(R.id.localbook_chapterlist_page_layout);
		chapterTab = (TextView) findViewById(R.id.read_chapter_list);
		bookmarkTab = (TextView) findViewById(R.id.read_bookmark_list);
		bottomBar = (TextView) findViewById(R.id.localbook_chapterlist_page_bottom);
		chapterListBlock = new LocalBookChapterListBlock(context);

		mainPage.setBackgroundColor(getResources().getColor(
				R.color.background_color_oct));

		titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		storeButton = (Button) findViewById(R.id.title_online_book_store_btn);
		storeButton.setOnClickListener(this);
		chapterTab.setOnClickListener(this);
		bookmarkTab.setOnClickListener(this);
	}

	/**
	 * load bookmark list item
	 */
	private void loadBookmarks() {
		// The bookmark list replaces chapters directly; the handler then adds a placeholder item
		// if it is empty.
		chapters = bookmarkStore.getBookmarks();
		handler.sendEmptyMessage(msgBookmarks);
	}

	/**
	 * show document chapters
	 */
	final void showDocumentChapters() {
		// Also called from ChapterLoadTask's worker thread, which is why the list reaches the
		// views only through a handler message.
		chapters = documentChapters;
		handler.sendEmptyMessage(msgChapters);
	}

	/**
	 * load document chapters
	 */
	private void requestChapters() {

		// Without a document nothing is loaded or posted; the cache is only filled when a load
		// finishes.
		if (null != document) {
			if (null != documentChapters) {
				showDocumentChapters();
			} else {
				new Thread(new ChapterLoadTask(this)).start();
			}
		}
	}

	/**
	 * Releases the data and the views.
	 */
	public void release() {
		// Clearing empties the list object itself, which may be documentChapters or the bookmark
		// store's list.
		if (chapters != null) {
			chapters.clear();
			chapters = null;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		dialog = null;
		mainPage = null;
		bottomBar = null;
		chapterTab = null;
		chapterLayout = null;
		scrollView = null;
	}

	/**
	 * set title bar top margin
	 * 
	 * @param top
	 */
	public void setTitleBarTopMargin(int top) {
		// Only the top margin changes; the cast requires titleBar to sit directly in a
		// RelativeLayout.
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) titleBar
				.getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin, top,
				layoutParams.rightMargin, layoutParams.bottomMargin);
		titleBar.setLayoutParams(layoutParams);
	}

	/**
	 * set chapter listener
	 * 
	 * @param listener
	 */
	public void setChapterListener(OnChapterClickListener listener) {
		if (null != chapterListBlock) {
			chapterListBlock.setChapterListener(listener);
		}
	}

	/**
	 * set document
	 * 
	 * @param document
	 */
	public void setDocument(a_2 document) {
		this.document = document;

		// The show-block message is queued before chapters are requested, so the block is attached
		// before any chapter list message is handled.
		handler.sendEmptyMessage(msgShowBlock);

		requestChapters();
	}

	/**
	 * Turn on or off night Mode
	 * 
	 * @param nightMode
	 *            On iff true.
	 */
	public void setNightMode(boolean nightMode) {
		if (nightMode) {
			mainPage.setBackgroundColor(0xff111111);
		} else {
			mainPage.setBackgroundColor(0xfff3f3f3);
		}
		if (null != chapterListBlock) {
			chapterListBlock.setNightMode(nightMode);
		}
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/**
	 * Swallows all touch events while touches are disabled.
	 * 
	 * @param event
	 *            The motion event.
	 * @return true if the event was consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While touches are disabled the event is reported as consumed without reaching any child;
		// otherwise the normal dispatch result is returned.
		return !touchEnabled || super.dispatchTouchEvent(event);
	}

	/**
	 * click listener for the tabs and the title bar button
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_online_book_store_btn:
			((PDFMainActivity) context).chapterListView.snapToReader();
			break;
		case R.id.read_chapter_list:
			// Each tab sets its own selected style and clears the other's before loading its list.
			chapterTab.setBackgroundResource(R.drawable.tab_select_bar);
			chapterTab.setTextColor(context.getResources().getColor(
					R.color.booklist_title_click_color));
			bookmarkTab.setBackgroundResource(0);
			bookmarkTab.setTextColor(context.getResources().getColor(
					R.color.booklist_title_unclick_color));
			requestChapters();
			break;
		case R.id.read_bookmark_list:
			bookmarkTab.setBackgroundResource(R.drawable.tab_select_bar);
			bookmarkTab.setTextColor(context.getResources().getColor(
					R.color.booklist_title_click_color));
			chapterTab.setBackgroundResource(0);
			chapterTab.setTextColor(context.getResources().getColor(
					R.color.booklist_title_unclick_color));
			loadBookmarks();
			break;
		default:
			break;
		}
	}
}
