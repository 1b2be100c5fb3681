/*
 * Shows a reader's table of contents beside bookmark and note tabs, paging chapters 200 at a time
 * from either a network presenter or a local BookFileReader. readIntent must run first, because it
 * sets contentId, contentType and the starting page. loadData then picks the source: online
 * content, or any type other than "1", goes through requestChapterList and ChapterListPresenter,
 * and the answer returns to handleResult keyed by the REQUEST_TYPE codes; offline type "1" reads a
 * page through getChapterList. Both paths then call updateView, buildBlocks, refreshBlocks and
 * setCurrentChapterId in that order, so page counts exist before blocks are built and blocks exist
 * before the current chapter is highlighted. For types "2" and "5" a batch-download bar queues
 * checked chapters with DownloadContentController and uses the download database to skip or mark
 * chapters already saved. release and clearResources drop all views, adapters and receivers at the
 * end.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.obletec.bplusc.presenter.model.ChapterDetail;
import com.obletec.bplusc.presenter.model.ChapterEntry;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterInfo3;
import com.obletec.bplusc.presenter.model.ChapterListData;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.adapter.BookNoteAdapter;
import com.obletec.bplusc.reader.adapter.BookmarkAdapter;
import com.obletec.bplusc.reader.pager.PageIndicatorView;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookSource;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadLoadTask;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.ChapterListBlock;
import com.obletec.bplusc.reader.ui.block.ChapterListBlock2;
import com.obletec.bplusc.reader.ui.block.NoteBlock;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.view.BaseView;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 章节目录、书签和笔记界面
 */
public class ChapterListView extends LinearLayout implements MainScreenCallback {

    /**
     * Request type that handleResult sends to its chapter branch; that branch also skips magazine
     * content ("3"), which has no paged chapter list.
     */
    static final int                REQUEST_TYPE_GET_CHAPTER_LIST   = 0x43;

    /**
     * Bookmark answers of this type are accepted in handleResult only with status "0" or "9009";
     * any other status under this type only reaches the closing log.
     */
    static final int                REQUEST_TYPE_GET_BOOKMARK       = 0x44;

    /**
     * Note answers of this type with a status other than "0" roll the note page back to
     * lastNotePage when the note tab is showing.
     */
    static final int                REQUEST_TYPE_GET_CONTENT_NOTES  = 0x5b;

    /**
     * A successful delete of this type lowers totalNotes by one and calls requestBookmarks; a
     * failure with a known message shows it in a toast and returns early.
     */
    static final int                REQUEST_TYPE_DELETE_USERNOTE    = 0x5a;

    /**
     * tabFlag holds one of these three values; updateView, updatePageButtons and handleResult
     * branch on it to decide which list and page counter they touch.
     */
    protected static final int      TAB_FLAG_CHAPTER_LIST           = 0;

    protected static final int      TAB_FLAG_BOOK_MARKS             = 1;

    protected static final int      TAB_FLAG_BOOK_NOTES             = 2;

    /**
     * 每页条目数
     */
    static final int                PAGE_SIZE                       = 200;

    /**
     * 计费方式
     */
    public static String            chargeMode;

    /**
     * Static queue of keys shaped contentId_page, one added per chapter request; handleResult
     * takes the head and applies a chapter answer only when that key equals the page now wanted.
     * Being static, it is shared by every instance of this view, and release empties it for all of
     * them.
     */
    protected static LinkedList     pendingRequests                 = new LinkedList();

    public static int               requestCounter                  = 0;

    public static int               pageStep                        = 1;

    /**
     * 记录笔记列表是否已添加footer
     */
    protected boolean               footerAdded;

    /**
     * Created on the first non-null bookmark answer while the bookmark tab shows, then reused
     * through setData and notifyDataSetChanged for later answers.
     */
    protected BookmarkAdapter       bookmarkAdapter;

    protected BookNoteAdapter       noteAdapter;

    /**
     * Parses bookmark responses and supplies the bookmark total that updateView divides into
     * pages; while it is null the bookmark tab counts zero pages.
     */
    protected RecentlyReadAdapter   bookmarkSource;

    /**
     * Parses note responses for type "1" and supplies the note total for paging; while it is null
     * the note tab counts zero pages.
     */
    protected RecentlyReadLoadTask  noteSource;

    /**
     * The chapter page shown now, from either the presenter answer or getChapterList; its total
     * count sets totalPages and its groups become the blocks.
     */
    protected ChapterListData       chapterList;

    protected LoadingDialog         loadingDialog;

    protected DisplayMetrics        displayMetrics;

    /**
     * Built in initViews with this view's handler, so chapter answers come back through that
     * handler and on to handleResult.
     */
    protected ChapterListPresenter  chapterPresenter;

    protected LayoutInflater        layoutInflater;

    /**
     * Holds the reader-page and chapter-list-page actions that networkReceiver listens for;
     * initData reads both actions back for its log line.
     */
    protected IntentFilter          intentFilter;

    protected LinearLayout          chapterListLayout;

    protected LinearLayout          bookmarkLayout;

    protected LinearLayout          noteLayout;

    /**
     * Scroll container of the chapter blocks; it is scrolled to the top when a new page arrives,
     * and setCurrentChapterId posts a scroll to the current chapter on it.
     */
    protected ScrollView            scrollView;

    /**
     * Set to ONLINE when a network page arrives or switchToOnline runs; LOCAL_FASCICLE makes
     * buildBlocks append an end block on the last page.
     */
    protected BookSource            bookSource;

    protected int                   refreshFlag;

    protected String                previousChapterId;

    /**
     * Written by setCurrentChapterId together with currentChapterId, so it always holds the last
     * chapter id passed to it.
     */
    protected String                lastChapterId;

    protected int                   savedPage;

    /**
     * Chapters of the last group visited by updateRemainingCount for types "2" and "5"; each group
     * overwrites it, so only the final group remains.
     */
    public ArrayList                currentChapters;

    private Button                  storeButton;

    private Button                  abstractButton;

    CheckBox                        mSelectAllBox;

    TextView                        mSelectAllText;

    TextView                        downloadStatusText;

    private LinearLayout            mDividerItem;

    private Button                  mDownloadButton;

    /**
     * Collects the chapters checked for batch download; initMultiDownloadView replaces it with a
     * new, empty model each time it runs.
     */
    MultiDownloadModel              downloadSelector;

    /**
     * Chapters of the counted group that are not downloaded yet, as worked out by
     * updateRemainingCount.
     */
    int                             remainingCount;

    protected RelativeLayout        rootLayout;

    protected TextView              chapterListTab;

    protected TextView              bookmarkTab;

    protected TextView              noteTab;

    protected TextView              chapterListBottom;

    protected TextView              noteBottom;

    protected ImageView             bookmarkFlag;

    protected Bitmap                bookmarkBitmap;

    protected ImageView             noteFlag;

    protected Bitmap                noteBitmap;

    protected BlockListView         bookmarkList;

    protected BlockListView         noteList;

    /**
     * Page indicator created in initViews with pageListener and added to the bottom of rootLayout;
     * it stays invisible until updateView finds more than one page.
     */
    protected PageIndicatorView     pageSwitcher;

    /**
     * Bookmarks for the bookmark tab; setBookmarks stores the given list in reversed order, while
     * handleResult stores the parsed list as returned.
     */
    protected ArrayList             bookmarks;

    protected ArrayList             notes;

    /**
     * Chapter to highlight in every group block; read from the CHAPTER_ID_TAG extra and reapplied
     * after each rebuild.
     */
    protected String                currentChapterId;

    /**
     * Sends note delete requests; while it is null, sendNoteAction neither sends anything nor
     * shows the loading dialog.
     */
    protected DeleteUserNotesPresenter noteActionPresenter;

    protected View                  multiDownloadView;

    /**
     * Last chapter page that loaded successfully; error paths in handleResult put chapterPage and
     * the switcher back to it, and updateFromIntent resets it to 1.
     */
    protected int                   lastChapterPage;

    /**
     * Last note page to roll back to when a note request fails while the note tab is showing.
     */
    protected int                   lastNotePage;

    /**
     * Note total taken from noteSource for type "1"; each successful delete lowers it by one.
     */
    protected int                   totalNotes;

    /**
     * Content type from the CONTENT_TYPE_TAG extra. "3" (magazine) skips chapter paging and
     * blocks, "2" and "5" enable the batch-download bar, and "1" selects local reading when
     * offline and the note parser.
     */
    protected String                contentType;

    protected String                contentId;

    protected String                bookName;

    protected String                fascicleId;

    protected String                bigLogo;

    /**
     * Page id passed to every block; readIntent substitutes "-99" when the extra is missing or
     * empty.
     */
    protected String                pageId;

    /**
     * Block id passed to every block; readIntent substitutes "-1" when the extra is missing or
     * empty.
     */
    protected String                blockId;

    /**
     * Text placed before the computed size in the download status line; downloadMegaText is placed
     * after it.
     */
    protected String                downloadTotalText;

    protected String                downloadMegaText;

    /**
     * 1-based chapter page; readIntent derives it from the current chapter number, so chapter 450
     * lands on page 3.
     */
    protected int                   chapterPage                     = 1;

    protected int                   notePage                        = 1;

    /**
     * Page count of the tab shown now, computed as ceil(count / 200); updatePageButtons compares
     * the current page with it to turn off the next button on the last page.
     */
    protected int                   totalPages                      = 1;

    /**
     * Chapter page count saved on the first load; once firstLoad is false, updateView reuses it
     * instead of recomputing.
     */
    protected int                   lastTotalPages                  = 1;

    protected int                   updateState                     = 0;

    protected int                   tabFlag                         = TAB_FLAG_CHAPTER_LIST;

    /**
     * First item index sent with a chapter request: -1 for page 1, otherwise (page - 1) * 200 + 1,
     * so page 3 starts at 401.
     */
    protected int                   startIndex                      = 1;

    protected boolean               nightMode                       = false;

    /**
     * Set on back key down so that the matching key up dismisses the reader only when the press
     * also started in this view.
     */
    protected boolean               backPressed                     = false;

    /**
     * Online flag from the "isonline" extra; it decides between network and local loading and
     * whether ORDER_NUM replaces the chapter number.
     */
    protected boolean               isOnline                        = true;

    /**
     * Download flag from the intent, passed unchanged to every summary and chapter block.
     */
    protected boolean               downloadFlag                    = false;

    /**
     * True until the first chapter page is applied. Meanwhile chapter errors may show a toast
     * instead of a page rollback, and updateView recomputes the chapter page count rather than
     * reusing lastTotalPages.
     */
    protected boolean               firstLoad                       = true;

    /**
     * Offline-origin flag from the intent, passed to each chapter block.
     */
    protected boolean               comeFromOffline                 = false;

    protected boolean               pendingNotes                    = false;

    /**
     * Set when requestChapters sends a request and cleared as soon as handleResult runs, whatever
     * the outcome.
     */
    protected boolean               loading                         = false;

    protected ChapterInfo3          chapterInfo                     = null;

    protected ChapterListBlock      chapterBlock                    = null;

    /**
     * Summary block built from the page's chapter detail; refreshBlocks places it first on page 1
     * and removes it on every other page.
     */
    protected ChapterListBlock2     abstractBlock                   = null;

    /**
     * Block added after the last group on the last page of a local fascicle; updateUIResource
     * re-themes it when it exists.
     */
    protected NoteBlock             endBlock                        = null;

    /**
     * One ChapterListBlock per chapter group on the current page, kept separately so highlight,
     * theme and release calls can reach every group block.
     */
    protected ArrayList             chapterBlocks                   = new ArrayList();

    /**
     * Every block placed in the chapter layout, in display order; refreshBlocks adds their views
     * from it, and selection, check and download updates walk it.
     */
    protected ArrayList             allBlocks                       = new ArrayList();

    /**
     * Local file reader used by getChapterList; it is set through setChapterProvider and closed in
     * clearResources.
     */
    protected BookFileReader        chapterProvider                 = null;

    /**
     * Gates the error toasts and the loading dialog on the network paths; when false, failures
     * pass silently.
     */
    protected boolean               showErrors                      = false;

    protected List                  unusedList                      = new ArrayList();

    protected LoadingDialog         progressDialog                  = null;

    /**
     * Chapter page last read from the local file; loadData skips a reread when it equals
     * chapterPage and a list is already held.
     */
    protected int                   lastPage                        = 0;

    /**
     * True from a successful readIntent until clearResources; initViews leaves it false.
     */
    protected boolean               initialized                     = false;

    /**
     * skippedCount, downloadCount and emptySizeCount keep growing across calls to
     * startMultiDownload and together decide when the empty-chapter toast appears.
     */
    int                             skippedCount                    = 0;

    int                             downloadCount                   = 0;

    int                             emptySizeCount                  = 0;

    /**
     * Receives the presenter's answers; it is created with this view so it can call back into
     * handleResult.
     */
    Handler                         handler                         = new ChapterListHandler(this);

    /**
     * Registered in initData for the two filter actions unless the host is a BookReader, in which
     * case it is set to null and release skips it.
     */
    private BroadcastReceiver       networkReceiver                 = new ChapterListReceiver(this);

    private View.OnClickListener    storeClick                      = new ChapterListBackClickListener(this);

    private View.OnClickListener    chapterTabClick                 = new ChapterTabClickListener(this);

    private View.OnClickListener    bookmarkTabClick                = new BookmarkTabClickListener(this);

    private View.OnClickListener    noteTabClick                    = new NoteTabClickListener(this);

    private View.OnClickListener    abstractClick                   = new AbstractTabClickListener(this);

    /**
     * Long-click listener that initViews attaches to the note list.
     */
    protected AdapterView.OnItemLongClickListener bookmarkLongClick = new NoteLongClickListener(this);

    PageNavigationListener          pageListener                    = new ChapterPageChangeListener(this);

    protected AdapterView.OnItemClickListener bookmarkClick         = new BookmarkItemClickListener(this);

    protected AdapterView.OnItemClickListener noteClick             = new NoteItemClickListener(this);

    /**
     * Listener given to download-capable blocks; resetSelection calls its onReset to clear the
     * batch selection state.
     */
    ReaderListener                  blockListener                   = new DownloadStateListener(this);

    /**
     * Listener for the client download broadcast, registered through registerDownloadReceiver
     * unless the host is a BookReader.
     */
    private BroadcastReceiver       downloadReceiver                = new DownloadFinishReceiver(this);

    /**
     * Hosting context. initViews and the fill methods cast it to Activity and onKeyUp casts it to
     * ReaderActionCallback, so this view has to live inside such an activity.
     */
    protected Context               context;

    /**
     * Each constructor stores the context before initViews runs, because inflation, the presenter
     * and the display metrics all read it; initData runs afterwards.
     */
    public ChapterListView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initData();
    }

    public ChapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initData();
    }

    public ChapterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        initData();
    }

    /**
     * A BookReader host gets neither receiver: both fields are set to null there, which is how
     * release knows to skip unregistering them. Any other host registers both.
     */
    private void initData() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("READER_PAGEcom.beldetix.client");
        intentFilter.addAction("CHAPTER_LIST_PAGEcom.beldetix.client");
        if (context != null && context instanceof BookReader) {
            networkReceiver = null;
            downloadReceiver = null;
        } else {
            context.registerReceiver(networkReceiver, intentFilter);
            registerDownloadReceiver();
        }

        // Writes a debug trace of the two registered actions through TrackLogger.
        String code = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 8);
        String module = "ChapterListView initData() entered: mIntentFilter0 =" + intentFilter.getAction(0) + ", mIntentFilter1 ="
                + intentFilter.getAction(1);
        TrackLogger.getInstance().debug(context, new ErrorInfo("Service", code, null), null, module);

    }

    /**
     * 获取下载书的章节信息
     */
    private void updateRemainingCount() {
        // For types "2" and "5" each group replaces currentChapters and resets remainingCount to
        // that group's size, so only the last group is counted.
        ArrayList groups = chapterList.getGroups();
        if (groups != null) {
            int groupSize = groups.size();
            for (int i = 0; i < groupSize; i++) {
                if (contentType.equals("2") || contentType.equals("5")) {
                    currentChapters = ((ChapterGroup) groups.get(i)).getChapters();
                    remainingCount = currentChapters.size();
                }
            }
        }

        // Each downloaded chapter lowers the count; for example, 30 chapters with 12 downloaded
        // leave remainingCount at 18.
        for (ChapterEntry chapterEntry : (ArrayList<ChapterEntry>) currentChapters) {
            if (chapterEntry.isDownloaded())
                remainingCount--;
        }
    }

    /**
     * 根据当前Tab计算总页数并刷新翻页控件
     */
    private void updateView() {
        // Magazine content has no paged chapter list, so the page controls are left exactly as
        // they are.
        if (contentType.equalsIgnoreCase("3")) {
            AppLogger.debug("ChapterListView",
                    "BookChapterList.updateView() exiting with doing nothing on magazine content");
            return;
        }

        if (tabFlag == TAB_FLAG_CHAPTER_LIST) {
            // On the first load the page count is ceil(total / 200): 450 chapters give 450 / 200 =
            // 2, plus 1 for the 50 left over, so 3 pages; this count is then saved for later
            // calls.
            if (firstLoad && chapterList != null) {
                totalPages = chapterList.getTotalCount() / PAGE_SIZE;
                if (((chapterList.getTotalCount()) % (PAGE_SIZE)) != 0) {
                    totalPages += 1;
                }
                lastTotalPages = totalPages;
            } else {
                totalPages = lastTotalPages;
            }
            // The switcher gets the count and a range built from startIndex, the page size and the
            // current chapter page.
            pageSwitcher.setPageCount(totalPages);
            pageSwitcher.setPageRange(startIndex, PAGE_SIZE, chapterPage);
        } else if (tabFlag == TAB_FLAG_BOOK_MARKS) {
            // On the bookmark tab only totalPages changes; the switcher's count and range stay as
            // they were and feed just the visibility choice below.
            if (bookmarkSource != null) {
                totalPages = bookmarkSource.getTotalCount() / PAGE_SIZE;
                if (((bookmarkSource.getTotalCount()) % (PAGE_SIZE)) != 0) {
                    totalPages += 1;
                }
            } else {
                totalPages = 0;
            }
        } else if (tabFlag == TAB_FLAG_BOOK_NOTES) {
            if (noteSource != null) {
                totalPages = noteSource.getTotalCount() / PAGE_SIZE;
                if (((noteSource.getTotalCount()) % (PAGE_SIZE)) != 0) {
                    totalPages += 1;
                }
            } else {
                totalPages = 0;
            }
            pageSwitcher.setPageCount(totalPages);
            pageSwitcher.setPageRange(startIndex, PAGE_SIZE, notePage);
        }
        // With more than one page the switcher and the current tab's bottom label are shown, and
        // the note tab also gets its one-time footer spacer; otherwise both are hidden.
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
        // Recomputes which page buttons are enabled for the page and count just set.
        updatePageButtons();

    }

    /**
     * Without a network it only hides the loading dialog and may show a toast; with a network it
     * sends one chapter request and queues that request's key.
     */
    void requestChapterList() {
        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
            hideLoading();
            if (showErrors) {
                Toast.makeText(context, ErrorMessages.getErrorMessage("-2"),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (showErrors) {
                // For type "2" the loading dialog appears only when a ComicReader instance exists
                // with its ismiguShow flag set; every other type shows it whenever showErrors is
                // on.
                if ((contentType != null) && contentType.equalsIgnoreCase("2")) {
                    if ((ComicReader.getInstance() != null) && ComicReader.getInstance().ismiguShow) {
                        showLoading();
                    }
                } else {
                    showLoading();
                }
            }
            // Page 1 is asked for with start -1 and key contentId_1, and page n with start (n - 1)
            // * 200 + 1, so page 2 asks from 201 with key contentId_2; handleResult compares that
            // key with contentId_chapterPage.
            if (chapterPage < 2) {
                startIndex = -1;
                requestChapters();
                pendingRequests.add(contentId + "_1");
            } else {
                startIndex = ((chapterPage - 1) * PAGE_SIZE) + 1;
                requestChapters();
                pendingRequests.add(contentId + "_" + chapterPage);
            }
        }

    }

    /**
     * 初始化批量下载界面
     */
    private void initMultiDownloadView() {
        // Finds and themes the batch-download bar, wires the select-all box and the download
        // button, then hides the bar unless the chapter tab shows a type "2" or "5" book. At
        // construction contentType is still null, so the bar starts hidden until updateUIResource
        // or setMultiDownloadVisibility shows it.
        multiDownloadView = findViewById(R.id.chapter_list_multidownload_item);
        multiDownloadView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        downloadTotalText = getResources().getString(R.string.chapterlist_download_totaltext);
        downloadMegaText = getResources().getString(R.string.chapterlist_download_mega);
        mSelectAllBox = (CheckBox) multiDownloadView.findViewById(R.id.chapter_checkbox_download_status);
        mSelectAllBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));

        mSelectAllText = (TextView) multiDownloadView.findViewById(R.id.text);
        mSelectAllText.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));

        downloadStatusText = (TextView) multiDownloadView.findViewById(R.id.text_size);
        mSelectAllText.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));

        mDividerItem = (LinearLayout) multiDownloadView.findViewById(R.id.interal_line);
        mDividerItem.setBackgroundColor(ThemeResources.getColor(R.color.chapterlist_interal_line));

        // Clicks on the select-all box go to SelectAllCheckListener.
        mSelectAllBox.setOnClickListener(new SelectAllCheckListener(this));

        mDownloadButton = (Button) multiDownloadView.findViewById(R.id.buttondownload);
        mDownloadButton.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
        mDownloadButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        // Clicks on the download button go to RefreshClickListener.
        mDownloadButton.setOnClickListener(new RefreshClickListener(this));

        multiDownloadView.setVisibility(View.VISIBLE);

        // A fresh selection model, so no checked chapters remain from before.
        downloadSelector = new MultiDownloadModel();

        // 只有章节Tab且内容类型为2或5时才显示批量下载栏
        if ((tabFlag != TAB_FLAG_CHAPTER_LIST) || (!"2".equals(contentType) && !"5".equals(contentType))) {
            multiDownloadView.setVisibility(View.GONE);
        }

    }

    /**
     * Needs a network. Chapters already in the download database are dropped first, then every
     * remaining chapter whose size is not "0KB" becomes one item queued with
     * DownloadContentController under download type 3.
     */
    void startMultiDownload() {
        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            Vector<DownloadItem> dowbloadVector = downloadSelector.getBeans();
            dowbloadVector = filterDownloaded(dowbloadVector);
            // With nothing left to download a toast says so, and the status line still shows the
            // size of the filtered selection.
            if (dowbloadVector == null || (dowbloadVector.size() == 0)) {
                Toast.makeText(context, R.string.chapterlist_download_no_selected, Toast.LENGTH_SHORT).show();
                downloadStatusText.setText(downloadTotalText + downloadSelector.computeTotalSize(dowbloadVector) + downloadMegaText);

            } else {
                ArrayList downList = new ArrayList();
                for (int k = 0; k < dowbloadVector.size(); k++) {
                    // Chapters reported as "0KB" are counted as skipped and empty instead of being
                    // queued.
                    if (dowbloadVector.get(k).size.equalsIgnoreCase("0KB")) {
                        skippedCount++;
                        emptySizeCount++;
                    } else {
                        downloadCount++;
                        // Each queued chapter is described by one parameter map: the book's
                        // content id and type plus the chapter's author, names, logo, charge mode
                        // and chapter id.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("contentID", contentId);
                        params.put("authorName", dowbloadVector.get(k).getAuthorName());
                        params.put("catalogId", "");
                        params.put("contentName", dowbloadVector.get(k).getContentName());
                        params.put("bigLogo", dowbloadVector.get(k).getBigLogo());
                        params.put("chargeMode", dowbloadVector.get(k).getChargeMode());
                        params.put("contentType", contentType);
                        params.put("chapterID", dowbloadVector.get(k).getChapterId());
                        params.put("chapterName", dowbloadVector.get(k).getChapterName());
                        downList.add(DownloadContentController.addDownloadItem(params, 1));
                    }
                    // The check runs inside the loop. With counters at zero and items [0KB, 2MB],
                    // the first pass gives skipped 1 against 2 - 0, so no toast; the second gives
                    // 1 against 2 - 1, so the toast appears.
                    if (skippedCount == dowbloadVector.size() - downloadCount && emptySizeCount > 0) {

                        Toast.makeText(
                                context,
                                context.getString(R.string.add_book) + emptySizeCount
                                        + context.getString(R.string.book_downloading_list), Toast.LENGTH_SHORT)
                                .show();
                    }

                }
                // The status line shows the total size of the filtered vector, including the 0KB
                // items.
                downloadStatusText.setText(downloadTotalText + downloadSelector.computeTotalSize(dowbloadVector) + downloadMegaText);
                // All queued items go to the controller in one bundle under "datas", with
                // DownloadType 3.
                Bundle bundle = new Bundle();
                bundle.putSerializable("datas", downList);
                bundle.putInt("DownloadType", 3);
                DownloadContentController.getInstance(context).downloadContents(bundle);

            }
        }
    }

    /**
     * Only types "2" and "5" have the bar. It unchecks select-all, restores its label, clears the
     * size line and tells blockListener to reset; each widget is null-checked because
     * clearResources also calls this.
     */
    private void resetSelection() {
        if (contentType.equals("2") || contentType.equals("5")) {

            if (mSelectAllBox != null) {
                mSelectAllBox.setChecked(false);
            }
            if (mSelectAllText != null) {
                mSelectAllText.setText(R.string.chapterlist_download_select_all);
            }
            if (downloadStatusText != null) {
                downloadStatusText.setText("");
            }
            blockListener.onReset();
        }
    }

    /**
     * Starts a login, and NoteListLoginCallback carries on once it finishes.
     */
    void login() {
        LoginHelper.loginWithCallback(context, new NoteListLoginCallback(this));
    }

    /**
     * Removes from the selection, in place, every chapter of this content that the download
     * database lists. With no database rows, a null selection or an empty one, the vector comes
     * back unchanged.
     */
    private Vector<DownloadItem> filterDownloaded(Vector<DownloadItem> dowbloadVector) {
        List<DownloadData> unusedList = query();
        if (((unusedList != null) && (dowbloadVector != null)) && dowbloadVector.size() != 0) {
            for (int i = 0; i < unusedList.size(); i++) {
                DownloadData tempData = unusedList.get(i);
                if (tempData.contentId.equals(contentId)) {
                    Iterator<DownloadItem> iterator = dowbloadVector.iterator();
                    while (iterator.hasNext()) {
                        DownloadItem tempItem = iterator.next();
                        if (tempData.chapterId.equals(tempItem.getChapterId())) {
                            iterator.remove();
                        }
                    }

                }
            }
        }
        return dowbloadVector;
    }

    /**
     * Relies on Integer.parseInt, so a non-numeric or null string throws NumberFormatException
     * rather than giving a default.
     */
    int toInt(String string) {
        return Integer.parseInt(string);
    }

    /**
     * The bundle carries the operation type, this view's contentId and the note id; the loading
     * dialog shows only when a presenter exists to send it.
     */
    final void sendNoteAction(int operationType, String userID, String userNoteID) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", operationType);
        bundle.putString("contentId", contentId);
        bundle.putString("noteId", userNoteID);
        if (noteActionPresenter != null) {
            showLoading();
            noteActionPresenter.sendWithArgs(bundle);
        }
    }

    /**
     * Both block kinds in allBlocks are told to draw or clear the selection for chapterId; null
     * entries are skipped.
     */
    final void updateBlockSelection(String chapterId, boolean drawSelection) {
        for (int i = 0; i < allBlocks.size(); i++) {
            if (allBlocks.get(i) != null) {
                BaseView view = (BaseView) allBlocks.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).setChapterSelected(chapterId, drawSelection);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setChapterSelected(chapterId, drawSelection);
                }
            }
        }
    }

    /**
     * Stores a reversed copy, so [a, b, c] becomes [c, b, a]; a null argument leaves the previous
     * list in place.
     */
    void setBookmarks(ArrayList bookmarksList) {
        if (bookmarksList != null) {
            ArrayList reversedMarksList = new ArrayList();
            for (int index = (bookmarksList.size() - 1); index >= 0; index--) {
                reversedMarksList.add(bookmarksList.get(index));
            }
            bookmarks = reversedMarksList;
        }
    }

    /**
     * Passes the checked state to every block in allBlocks, which covers both the summary block
     * and the group blocks.
     */
    void setAllChecked(boolean checked) {
        for (int i = 0; i < allBlocks.size(); i++) {
            if (allBlocks.get(i) != null) {
                BaseView view = (BaseView) allBlocks.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).checkAllItems(checked);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setAllChecked(checked);
                }
            }
        }
    }

    /**
     * For each database row of contentID whose chapter is in the current selection, that chapter
     * is drawn as selected in every block.
     */
    final DownloadData markDownloaded(String contentID) {

        List<DownloadData> unusedList = query();
        Vector<DownloadItem> dowbloadVector = downloadSelector.getBeans();
        if ((unusedList != null) && (dowbloadVector != null)) {
            for (int i = 0; i < unusedList.size(); i++) {
                DownloadData data = unusedList.get(i);
                if (data.contentId.equals(contentID)) {
                    for (int j = 0; j < dowbloadVector.size(); j++) {
                        // 设置已经下载
                        if (data.chapterId.equals(dowbloadVector.get(j).chapterId))
                            updateBlockSelection(data.chapterId, true);
                    }
                }
            }

        }
        return null;
    }

    /**
     * Asks chapterProvider for number chapters from start. A two-element result of article list
     * plus total count becomes a ChapterListData; any other shape gives null. Consecutive articles
     * sharing a volumeId form one group, so volumes A, A, B give groups [A, A] and [B].
     */
    protected ChapterListData getChapterList(int start, int number) {
        ChapterListData result = null;
        Vector chapterListVec = null;
        try {
            chapterListVec = chapterProvider.readChapterRange(start, number);
            if ((chapterListVec != null) && (chapterListVec.size() == 2)) {
                result = new ChapterListData();
                result.setTotalCount(((Integer) (chapterListVec.elementAt(1))).intValue());

                List<ArticleData> chapterList = (List) chapterListVec.elementAt(0);
                int count = chapterList.size();
                ChapterGroup group = new ChapterGroup();
                String currentGroup = null;
                for (int i = 0; i < count; i++) {
                    ChapterEntry entry = new ChapterEntry();
                    entry.setChapterId(chapterList.get(i).chapterId);
                    entry.setChapterName(chapterList.get(i).chapterName);
                    // Every locally read chapter gets status 100.
                    entry.setStatus(100);
                    // The first article sets the current volume, so the first comparison below
                    // never closes an empty group.
                    if (null == currentGroup)
                        currentGroup = chapterList.get(i).volumeId;
                    // A new volume id closes the open group with the previous article's volume
                    // name and starts a new group for this article.
                    if (!chapterList.get(i).volumeId.equalsIgnoreCase(currentGroup)) {
                        currentGroup = chapterList.get(i).volumeId;
                        group.setGroupEnd(chapterList.get(i - 1).volumeName);
                        result.addGroup(group);
                        group = new ChapterGroup();
                    }
                    group.addChapter(entry);
                }
                // The last open group is closed after the loop; an empty article list makes
                // get(count - 1) throw, which the catch turns into null.
                group.setGroupEnd(chapterList.get(count - 1).volumeName);
                result.addGroup(group);
            }

        } catch (Exception e) {
            e.printStackTrace();
            String innerelsemethod = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 10);
            String elsemodule = "ChapterListView entered: e.printStackTrace() " + e.getMessage();
            TrackLogger.getInstance().debug(context, new ErrorInfo("Service", innerelsemethod, null), null,
                    elsemodule);
            return null;
        } finally {
            String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 2);
            String module = "ChapterListView entered: getChapterList start is " + start + " number is " + number;

            TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);

        }
        return result;
    }

    /**
     * Marks the detail downloaded when a database row for this content and chapter exists and its
     * file is still on disk; a row whose file is gone does not count.
     */
    protected <T extends ChapterDetail> T checkDownloaded(T chapterDetail) {
        List<DownloadData> unusedList = query();
        if ((unusedList == null) || (unusedList.size() == 0))
            return chapterDetail;
        for (int i = 0; i < unusedList.size(); i++) {
            DownloadData tempData = unusedList.get(i);
            if (tempData.contentId.equals(contentId)
                    && (tempData.chapterId.equals(chapterDetail.chapterId) && (new File(tempData.filePath))
                            .exists())) {
                {
                    chapterDetail.downloaded = true;
                    return chapterDetail;
                }

            }
        }

        return chapterDetail;
    }

    /**
     * Applies the same rule to each ChapterEntry in the list, in place; for each row the search
     * stops at the first matching entry.
     */
    protected ArrayList markDownloadedItems(ArrayList chapterDetailArray) {
        List<DownloadData> unusedList = query();
        if ((unusedList == null) || (unusedList.size() == 0))
            return chapterDetailArray;
        for (int i = 0; i < unusedList.size(); i++) {
            DownloadData tempData = unusedList.get(i);
            if (tempData.contentId.equals(contentId)) {
                for (int j = 0; j < chapterDetailArray.size(); j++) {
                    if ((tempData.chapterId.equals(((ChapterEntry) chapterDetailArray.get(j)).getChapterId()))
                            && (new File(tempData.filePath)).exists()) {
                        ((ChapterEntry) chapterDetailArray.get(j)).setDownloaded(true);
                        break;
                    }
                }

            }
        }

        return chapterDetailArray;

    }

    /**
     * 释放内存
     */
    public void release() {
        // 取消广播注册
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }

        // 解除请求对象的引用
        if (pendingRequests != null) {
            // pendingRequests is static, so clearing it here drops queued keys of every instance,
            // and a chapter answer still in flight will then find no matching key.
            pendingRequests.clear();
        }

        // 释放BaseView占用的内存
        if (chapterBlocks != null) {
            // Each group block releases its own memory before the list is emptied and dropped.
            for (ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
                block.release();
            }
            chapterBlocks.clear();
            chapterBlocks = null;
        }

        if (allBlocks != null) {
            allBlocks.clear();
            allBlocks = null;
        }

        if (bookmarks != null) {
            bookmarks.clear();
            bookmarks = null;
        }

        // Runs the full reference cleanup after the blocks and bookmarks are gone.
        clearResources();
    }

    /**
     * The bar is shown only on the chapter tab for types "2" and "5"; on any other tab or type it
     * is hidden.
     */
    protected void setMultiDownloadVisibility(int tabFlag) {
        if (multiDownloadView != null) {
            if (tabFlag == TAB_FLAG_CHAPTER_LIST
                    && ("2".equals(contentType)
                    || "5".equals(contentType))) {
                multiDownloadView.setVisibility(View.VISIBLE);
            } else {
                multiDownloadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the alert text by operationType 1 to 3, where any other value leaves the message
     * empty, and shows a ReaderDialog whose confirm button runs DownloadClickListener with the
     * given contentId. The local contentType holds the message text and hides the field of the
     * same name.
     */
    protected void showDeleteAlert(int operationType, String userNoteIDStr, String contentId) {

        String message = "";
        String contentType = "";
        switch (operationType) {
        case 1:
            contentType = context.getString(R.string.note_manager_delete_alert1);
            break;
        case 2:
            contentType = context.getString(R.string.note_manager_delete_alert2);
            break;
        case 3:
            contentType = context.getString(R.string.note_manager_delete_alert3);
            break;
        default:
            break;
        }
        message = contentType;
        // 设置日夜间模式
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertDialogView = inflater.inflate(R.layout.alert_dialog_no_title, null);
        TextView alertText = (TextView) alertDialogView.findViewById(R.id.alert_text);
        // In the night theme the alert text takes the dialog message colour.
        if (ReaderPreferences.isNightTheme()) {
            alertText.setTextColor(getResources().getColor(R.color.dialog_message_color));
        }
        alertText.setText(message);

        ReaderDialog dialog = new ReaderDialog(context, 0, 2);

        dialog.setMessage(message)
                .setPositiveButton(R.string.bookstore_reserve_confirm,
                        new DownloadClickListener(this, contentId, dialog))
                .setNegativeButton(R.string.button_cancel, new DismissClickListener(this, dialog)).show();

    }

    /**
     * Reads the intent, passes the type and online flag to the switcher and resets lastChapterPage
     * to 1. It then loads data unless a BookReader host is showing its content. readIntent returns
     * false only for a null intent.
     */
    public void updateFromIntent(Intent intent) {
        boolean success = readIntent(intent);
        pageSwitcher.setContentType(contentType);
        pageSwitcher.setOnline(isOnline);
        updateState = 1;
        lastChapterPage = 1;
        String innerelsemethod = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 15);
        String elsemodule = "ChapterListView entered: updateList() ret = " + success + " mIsOnLine = " + isOnline
                + " mContentType = " + contentType;
        TrackLogger.getInstance().debug(context, new ErrorInfo("Service", innerelsemethod, null), null,
                elsemodule);
        // BookReader正在显示内容时不刷新章节列表
        if ((null == context || !(context instanceof BookReader) || !((BookReader) context).isContentVisible())
                && success) {
            loadData();
        }
    }

    /**
     * Must be called before an offline type "1" load, because getChapterList reads from this
     * provider.
     */
    public void setChapterProvider(BookFileReader chapterProvider, BookSource bookSource) {
        this.chapterProvider = chapterProvider;
        this.bookSource = bookSource;

    }

    /**
     * The book name comes from the activity's CONTENTNAME extra and falls back to the field;
     * author and charge mode come straight from the same intent.
     */
    protected void fillChapterBlock(ChapterListBlock chapterBlock) {
        String bookName = ((Activity) context).getIntent().getStringExtra("CONTENTNAME");
        bookName = bookName == null ? this.bookName : bookName;
        String author = ((Activity) context).getIntent().getStringExtra("AUTHORNAME");
        String charge = ((Activity) context).getIntent().getStringExtra("CHARGEMODE");
        chapterBlock.setBookInfo(bookName, author, bigLogo, charge);
    }

    /**
     * Gives the summary block the same book details as the group blocks, using the same fallback
     * for the book name.
     */
    protected void fillAbstractBlock(ChapterListBlock2 abstractBlock, String chapterId) {
        String bookName = ((Activity) context).getIntent().getStringExtra("CONTENTNAME");
        bookName = bookName == null ? this.bookName : bookName;
        String author = ((Activity) context).getIntent().getStringExtra("AUTHORNAME");
        String charge = ((Activity) context).getIntent().getStringExtra("CHARGEMODE");
        abstractBlock.setBookInfo(bookName, author, bigLogo, charge);
    }

    /**
     * Every group block highlights the new chapter; after release, when chapterBlocks is null,
     * only the two id fields change and nothing scrolls.
     */
    public void setCurrentChapterId(String chapterId) {
        this.currentChapterId = chapterId;
        this.lastChapterId = chapterId;
        if (chapterBlocks != null) {
            for (ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
                block.setCurrentChapter(currentChapterId);
            }
            // 等布局完成后再滚动到当前章节
            scrollView.post(new ScrollToChapterTask(this, chapterId));

        }
    }

    /**
     * Passes the event id and message to TrackManager.
     */
    protected void logEvent(String eventId, String msg) {
        TrackManager.getInstance().onEvent(context, eventId, msg);
    }

    /**
     * Ignored unless contentId matches this view's content, ignoring case. chapterInfo is created
     * on first use, and a null bigLogo keeps the current logo.
     */
    public void setChapterInfo(String contentId, String curChapterId, String chapterId, String chapterName,
            int status, String bigLogo) {
        if (contentId.equalsIgnoreCase(this.contentId)) {
            if (chapterInfo == null)
                chapterInfo = new ChapterInfo3();
            chapterInfo.setChapterId(chapterId);
            chapterInfo.setChapterName(chapterName);
            chapterInfo.setStatus(status);
            if (bigLogo != null)
                this.bigLogo = bigLogo;
        }
    }

    /**
     * 更新下载状态
     */
    protected void updateBlockDownload(String contentID, boolean drawSelection) {
        for (int i = 0; i < allBlocks.size(); i++) {
            if (allBlocks.get(i) != null) {
                BaseView view = (BaseView) allBlocks.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).setCheckedByTag(contentID, drawSelection);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setCheckedByTag(contentID, drawSelection);
                }
            }
        }
    }

    /**
     * Night colours are used only when the theme supports night mode. An empty bookmark or note
     * tab has its placeholder hidden and shown again: hiding recycles the old bitmap, so showing
     * decodes the image that matches the new mode.
     */
    public void setNightMode(boolean mode) {
        nightMode = mode;

        if (nightMode && ThemeResources.isNightModeSupported()) {
            rootLayout.setBackgroundColor(0xff111111);
            bookmarkList.setDivider(new ColorDrawable(0xff494444));
            noteList.setDivider(new ColorDrawable(0xff494444));
        } else {
            rootLayout.setBackgroundColor(0xfff3f3f3);
            bookmarkList.setDivider(new ColorDrawable(0xffdadada));
            noteList.setDivider(new ColorDrawable(0xffdadada));
        }

        bookmarkList.setDividerHeight(1);
        noteList.setDividerHeight(1);
        if ((tabFlag == TAB_FLAG_BOOK_MARKS) && ((bookmarks == null) || (bookmarks.size() == 0))) {
            hideNoteEmpty();
            hideBookmarkEmpty();
            showBookmarkEmpty();
        }
        if ((tabFlag == TAB_FLAG_BOOK_NOTES) && ((notes == null) || (notes.size() == 0))) {
            hideBookmarkEmpty();
            hideNoteEmpty();
            showNoteEmpty();
        }
        // Re-highlights the current chapter in every group block after the colour change.
        if (chapterBlock != null) {
            for (ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
                block.setCurrentChapter(currentChapterId);
            }
        }
        // Type "1" only passes the mode to the summary block; types "2" and "5" also recolour the
        // batch bar and its divider.
        if ("1".equalsIgnoreCase(contentType)) {
            if (abstractBlock != null) {
                abstractBlock.setNightMode(mode);
            }

        } else if (("2".equalsIgnoreCase(contentType))
                || ("5".equalsIgnoreCase(contentType))) {

            if (mode && ThemeResources.isNightModeSupported()) {
                multiDownloadView.setBackgroundColor(0xff494444);
                mDividerItem.setBackgroundColor(0xff494444);
            } else {
                multiDownloadView.setBackgroundColor(0xffdadada);
                mDividerItem.setBackgroundColor(0xffdadada);
            }
            if (abstractBlock != null) {
                abstractBlock.setNightMode(mode);
            }
        }
        // Finishes by reapplying the theme to every remaining view.
        updateUIResource();
    }

    /**
     * Routes a presenter answer by status first and request type second, and always returns true.
     * Statuses "-1", "7071" and "-2" are errors that take a key off the queue; any other status
     * goes to the branch for its type.
     */
    public boolean handleResult(String status, int type, Object result) {
        loading = false;
        if (status != null && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071"))) {
            // Removes the head key so the failed request no longer blocks matching for the next
            // one.
            pendingRequests.poll();
            hideLoading();
            // 非第一次读取章节时恢复原页码
            if (!firstLoad && !contentType.equalsIgnoreCase("3")) {
                if (tabFlag == TAB_FLAG_CHAPTER_LIST) {
                    pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastChapterPage);
                    chapterPage = lastChapterPage;
                    updatePageButtons();
                } else if (tabFlag == TAB_FLAG_BOOK_NOTES) {
                    pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastNotePage);
                    notePage = lastNotePage;
                    updatePageButtons();
                }
            }

            // Status "7071" opens a SessionErrorDialog whose LoginRetryCallback carries the
            // request type, unless SessionErrorDialog.dismissStaleDialogs returns true.
            if (status.equalsIgnoreCase("7071") && !SessionErrorDialog.dismissStaleDialogs(context)) {
                SessionErrorDialog errorDialog = new SessionErrorDialog(context);
                errorDialog.handleSessionError(true, status, new LoginRetryCallback(this, type));
            } else if (status.equalsIgnoreCase("-1") && showErrors) {
                Toast.makeText(context, context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            }

        } else if (status != null && status.equals("-2")) {
            hideLoading();
            pendingRequests.poll();
            if (showErrors)
                Toast.makeText(context, ErrorMessages.getErrorMessage(status), Toast.LENGTH_SHORT).show();

        } else if (type == REQUEST_TYPE_GET_CHAPTER_LIST && !contentType.equalsIgnoreCase("3")) {
            // A non-zero status shows a toast only on the first load with errors on; in every
            // other case it rolls the switcher and chapterPage back to lastChapterPage.
            if (!status.equalsIgnoreCase("0")) {
                hideLoading();
                if (firstLoad && showErrors) {
                    Toast.makeText(context, ErrorMessages.getErrorMessage(status), Toast.LENGTH_SHORT).show();
                } else {
                    pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastChapterPage);
                    chapterPage = lastChapterPage;
                    updatePageButtons();
                }
            } else {
                // For status "0" the head key must equal contentId_chapterPage. A key such as
                // contentId_2 while chapterPage is already 3 means the user paged on, so this
                // older answer is dropped.
                String reuqestId = (String) pendingRequests.poll();
                if (reuqestId != null && reuqestId.equalsIgnoreCase(contentId + "_" + chapterPage)) {
                    updatePageButtons();
                    // A null chapter list in a success answer opens the session error message
                    // instead.
                    chapterList = (ChapterListData) result;
                    if (chapterList == null) {
                        hideLoading();
                        new SessionErrorDialog(context).showErrorMessage(false);
                    } else {
                        // A logo from the intent wins; the list's logo is used only when none was
                        // given.
                        if (bigLogo == null) {
                            bigLogo = chapterList.getBigLogo();
                        }
                        bookSource = BookSource.ONLINE;
                        // Same ceil(total / 200) count as updateView, so 450 chapters give 3
                        // pages, saved as lastTotalPages before updateView runs.
                        totalPages = chapterList.getTotalCount() / PAGE_SIZE;
                        if ((chapterList.getTotalCount() % PAGE_SIZE) != 0) {
                            totalPages += 1;
                        }
                        lastTotalPages = totalPages;
                        updateView();
                        // Records this page as the one to roll back to when a later request fails.
                        lastChapterPage = chapterPage;
                        buildBlocks();
                        refreshBlocks();
                        setCurrentChapterId(currentChapterId);
                        hideLoading();
                        // The scroll to the top runs now, while the scroll to the current chapter
                        // posted by setCurrentChapterId runs afterwards, so the posted one decides
                        // the final position.
                        scrollView.scrollTo(0, 0);
                        firstLoad = false;
                        pendingNotes = true;
                    }
                } else {
                    hideLoading();
                }
            }
        } else {
            // 获取书签处理
            if ((type == REQUEST_TYPE_GET_BOOKMARK) && (status != null)
                    && (status.equals("0") || status.equals("9009"))) {
                ResponseData resData = (ResponseData) (result);
                hideLoading();

                // For type "1" bookmarks are not parsed here, and the list already held is kept.
                if (!"1".equalsIgnoreCase(contentType)) {
                    bookmarks = bookmarkSource.parseBookmarks(resData);
                }

                // The bookmark list and placeholders change only while the bookmark tab shows;
                // otherwise only the stored list is updated.
                if (tabFlag == TAB_FLAG_BOOK_MARKS) {
                    if (bookmarks == null) {
                        if (bookmarkAdapter != null) {
                            bookmarkAdapter.clear();
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                        hideNoteEmpty();
                        showBookmarkEmpty();
                    } else {
                        updateView();

                        if (bookmarkAdapter == null) {
                            bookmarkAdapter = new BookmarkAdapter(context, bookmarks, contentType);
                            bookmarkList.setAdapter(bookmarkAdapter);
                        } else {
                            bookmarkAdapter.setData(bookmarks);
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                        // 显示
                        hideNoteEmpty();
                        hideBookmarkEmpty();
                    }
                }
                String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 5);
                String module = "ChapterListView handleResult() GET_CONTENTBOOKMARK entered: mTabFlag =" + tabFlag
                        + " mBookMarks.size() = " + (bookmarks == null ? 0 : bookmarks.size());
                TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);
            }

            // 获取笔记处理
            if ((type == REQUEST_TYPE_GET_CONTENT_NOTES) && (status != null)) {
                // A status other than "0" is handled as an error below.
                ResponseData resData = (ResponseData) (result);

                if (!status.equalsIgnoreCase("0")) {
                    hideLoading();
                    if (firstLoad && showErrors) {
                        Toast.makeText(context, ErrorMessages.getErrorMessage(status), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Only a visible note tab rolls its page back; otherwise the error just closes
                    // the dialog.
                    if (tabFlag == TAB_FLAG_BOOK_NOTES) {
                        pageSwitcher.setPageRange(startIndex, PAGE_SIZE, lastNotePage);
                        notePage = lastNotePage;
                        updatePageButtons();
                    }
                    return true;
                }

                hideLoading();

                // Only type "1" parses notes and reads their total; for other types notes keeps
                // its previous value.
                if ("1".equalsIgnoreCase(contentType)) {
                    notes = noteSource.parseNotes(resData);
                    totalNotes = noteSource.getTotalCount();
                }

                // As with bookmarks, the note list and placeholders change only while the note tab
                // shows.
                if (tabFlag == TAB_FLAG_BOOK_NOTES) {
                    if (notes == null) {
                        if (noteAdapter != null) {
                            noteAdapter.clear();
                            noteAdapter.notifyDataSetChanged();
                        }
                        hideBookmarkEmpty();
                        showNoteEmpty();
                    } else {
                        updateView();

                        if (noteAdapter == null) {
                            noteAdapter = new BookNoteAdapter(context, notes, contentType);
                            noteList.setAdapter(noteAdapter);
                        } else {
                            noteAdapter.setData(notes);
                            noteAdapter.notifyDataSetChanged();
                        }
                        // 显示
                        hideBookmarkEmpty();
                        hideNoteEmpty();
                    }
                }
                String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 6);
                String module = "ChapterListView handleResult() GET_CONTENT_NOTES entered: mTabFlag =" + tabFlag
                        + " mBookNotes.size() = " + (notes == null ? 0 : notes.size());
                TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);
            }

            // 删除笔记处理
            if (type == REQUEST_TYPE_DELETE_USERNOTE) {

                // A successful delete shows a toast, lowers totalNotes by one and calls
                // requestBookmarks to load the lists again.
                if ((status != null) && (status.equalsIgnoreCase("0"))) {
                    Toast.makeText(context, R.string.note_manager_delete_success3, Toast.LENGTH_SHORT).show();
                    totalNotes -= 1;
                    requestBookmarks();
                } else if (ErrorMessages.getErrorMessage(status) != null
                        && !"".equals(ErrorMessages.getErrorMessage(status))) {
                    String defaultError = ErrorMessages.getErrorMessage(status);
                    Toast.makeText(context, defaultError, Toast.LENGTH_LONG).show();
                    hideLoading();
                    return true;
                }
            }

            String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 11);
            String module = "ChapterListView handleResult GET_DELETE_USERNOTE entered: request=" + type + ", status="
                    + status;
            TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);
        }
        return true;
    }

    /**
     * Inflates the combined layout into this view, wires the tabs, lists and buttons, and pins the
     * page switcher to the bottom of rootLayout. The batch bar and the theme are set up last, once
     * all views exist.
     */
    protected void initViews() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The presenter is bound to this view's handler, so chapter answers arrive there.
        chapterPresenter = new ChapterListPresenter(context, handler);
        layoutInflater.inflate(R.layout.book_chapterlist_and_mark, this);

        // Screen width and density size the page switcher, and width and height size every block.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        storeButton = (Button) findViewById(R.id.title_online_book_store_btn);
        storeButton.setOnClickListener(storeClick);

        chapterListTab = (TextView) findViewById(R.id.read_chapter_list);
        // The chapter tab starts as the selected tab.
        chapterListTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_bar));
        chapterListTab.setOnClickListener(chapterTabClick);

        bookmarkTab = (TextView) findViewById(R.id.bookmark);
        bookmarkTab.setOnClickListener(bookmarkTabClick);

        noteTab = (TextView) findViewById(R.id.booknote);
        noteTab.setOnClickListener(noteTabClick);

        abstractButton = (Button) findViewById(R.id.abstract_button);
        abstractButton.setOnClickListener(abstractClick);
        rootLayout = (RelativeLayout) findViewById(R.id.new_book_main_page);
        rootLayout.setBackgroundColor(0xfff3f3f3);

        chapterListLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
        bookmarkLayout = (LinearLayout) findViewById(R.id.bookmark_layout);
        noteLayout = (LinearLayout) findViewById(R.id.booknote_layout);

        bookmarkList = ((BlockListView) findViewById(R.id.bookmark_list));
        bookmarkList.setDivider(new ColorDrawable(0xffdadada));
        bookmarkList.setDividerHeight(1);
        bookmarkList.setFocusable(false);
        bookmarkList.setVerticalScrollBarEnabled(false);
        bookmarkList.setOnItemClickListener(bookmarkClick);

        noteList = ((BlockListView) findViewById(R.id.booknote_list));
        noteList.setDivider(new ColorDrawable(0xffdadada));
        noteList.setDividerHeight(1);
        noteList.setFocusable(false);
        noteList.setVerticalScrollBarEnabled(true);
        noteList.setOnItemClickListener(noteClick);
        noteList.setOnItemLongClickListener(bookmarkLongClick);
        scrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);

        pageSwitcher = new PageIndicatorView(context, pageListener);

        chapterListBottom = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
        noteBottom = (TextView) findViewById(R.id.book_notes_page_bottom);

        bookmarkFlag = (ImageView) findViewById(R.id.bookmark_flag);
        // The placeholder images start with the root's layout params; showBookmarkEmpty and
        // showNoteEmpty replace them with centred full-size ones.
        bookmarkFlag.setLayoutParams(rootLayout.getLayoutParams());
        noteFlag = (ImageView) findViewById(R.id.booknote_flag);
        noteFlag.setLayoutParams(rootLayout.getLayoutParams());

        // Must follow the noteFlag lookup, because hiding the note placeholder touches noteFlag.
        checkNoteSupport();
        // Copies the switcher's own params and adds a bottom alignment, so it sits under the list.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pageSwitcher.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rootLayout.addView(pageSwitcher, params);
        // The value 1 is used for portrait here and in updatePageSwitcher.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageSwitcher.setOrientation(PageIndicatorView.ORIENTATION_LANDSCAPE);
        } else {
            pageSwitcher.setOrientation(1);
        }
        // Hidden until updateView finds more than one page.
        pageSwitcher.setVisibility(INVISIBLE);
        pageSwitcher.setScreenMetrics(displayMetrics.widthPixels, displayMetrics.density);
        // The bar is built before updateUIResource, which looks up the same bar again to theme it.
        initMultiDownloadView();
        updateUIResource();
        this.initialized = false;
    }

    // 更新成功返回true
    public boolean readIntent(Intent intent) {
        // A null intent changes nothing and returns false, so updateFromIntent skips loading.
        if (intent == null) {
            return false;
        }
        initialized = true;
        int chapterId = 1;
        int chapterOrder = 1;
        Intent intentData = intent;
        // The chapter number is 1-based and defaults to 1; for online content ORDER_NUM replaces
        // it below.
        chapterId = intentData.getIntExtra("CURRENT_CHAPTER_NUM_TAG", 1);
        comeFromOffline = intentData.getBooleanExtra("COME_FROM_OFFLINE",
                false);

        this.fascicleId = intentData.getStringExtra("FASCICLE_ID_TAG");
        isOnline = intentData.getBooleanExtra("isonline", false);
        contentId = intentData.getStringExtra("CONTENT_ID_TAG");

        bookName = intentData.getStringExtra("BOOK_NAME_TAG");
        chargeMode = intentData.getStringExtra("CHARGEMODE");

        downloadFlag = intentData.getBooleanExtra("DOWNLOAD_FLAG", false);

        contentType = intentData.getStringExtra("CONTENT_TYPE_TAG");
        bigLogo = intentData.getStringExtra("BIG_LOGO_TAG");
        currentChapterId = intentData.getStringExtra("CHAPTER_ID_TAG");
        chapterOrder = intentData.getIntExtra("ORDER_NUM", 1);
        if (isOnline) {
            chapterId = chapterOrder;
        }
        this.pageId = intentData.getStringExtra("PAGE_ID_TAG");
        // Missing or empty ids get fixed defaults, so blocks never receive null for them.
        if (this.pageId == null || this.pageId.equals("")) {
            this.pageId = "-99";
        }
        this.blockId = intentData.getStringExtra("BLOCK_ID_TAG");
        if (this.blockId == null || this.blockId.equals("")) {
            this.blockId = "-1";
        }
        // first chapter is "1"
        chapterId -= 1;
        // Page of the current chapter after the shift to zero-based: chapter 1 gives 0 / 200 + 1 =
        // 1, chapter 200 gives page 1, chapter 201 gives page 2 and chapter 450 gives page 3.
        chapterPage = chapterId / PAGE_SIZE + 1;
        // The note tab always starts at its first page.
        notePage = 1;

        String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 14);
        String module = "ChapterListView entered: getIntentData() mBookName = " + bookName + " mContentID = "
                + contentId + " mFascicleID = " + fascicleId + " mBigLogo = " + bigLogo + " mCurChapterId = "
                + currentChapterId + " mContentType = " + contentType;
        TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);

        return true;
    }

    protected void checkNoteSupport() {
        // 仅BookReader和LocalBookReader支持笔记Tab
        if (!(context instanceof BookReader) && !(context instanceof LocalBookReader)) {
            // Hosts other than those two readers lose the note tab, the note list and its
            // placeholder.
            noteTab.setVisibility(GONE);
            noteList.setVisibility(GONE);
            hideNoteEmpty();
        }
    }

    /**
     * Online content or any type other than "1" goes to the network. Offline type "1" reads a page
     * from chapterProvider, and skips the read when the same page is already held.
     */
    void loadData() {
        if (isOnline || !"1".equalsIgnoreCase(contentType)) {
            requestChapterList();
        } else {
            if (chapterList == null || (lastPage != chapterPage))
            {
                // Offset is (page - 1) * 200, so page 3 reads 200 chapters from 400.
                chapterList = getChapterList((chapterPage - 1) * PAGE_SIZE, PAGE_SIZE);
                if (chapterList == null) {
                    AppLogger.error("ChapterListView", "local mChapterListRsp is null");
                    // Returning early leaves lastPage as it was, so the next call tries the read
                    // again.
                    return;
                }
                if (scrollView != null)
                    scrollView.scrollTo(0, 0);
                updateView();
                buildBlocks();
                refreshBlocks();
                setCurrentChapterId(currentChapterId);
            }
            // Recorded even when no read was needed, so repeated calls for one page read the file
            // once.
            lastPage = chapterPage;
            String method = ModuleCodes.moduleCode17 + (ModuleCodes.errorBase1 + 10);
            String module = "ChapterListView entered: mChapterListRsp is not null mCurChapterId" + currentChapterId;
            TrackLogger.getInstance().debug(context, new ErrorInfo("Service", method, null), null, module);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        // Every key event still reaches the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilds allBlocks and chapterBlocks from chapterList: a summary block from the chapter
     * detail, then one ChapterListBlock per group, then an end block on the last page of a local
     * fascicle. Magazines get no blocks.
     */
    protected void buildBlocks() {
        if (allBlocks != null)
            allBlocks.clear();
        // when refreshing chapterlist view it is better to deselect all
        // selected items
        resetSelection();
        // Screen size is handed to every block it builds.
        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;

        // 杂志不添加章节信息
        if (!contentType.equals("3")) {

            // 生成简介块
            if (chapterList != null) {
                ChapterDetail chapterDetail = chapterList.getChapterDetail();
                if (chapterDetail != null) {
                    // Types "2" and "5" check the summary chapter against the download database
                    // and give the block the download listener; other types build it without
                    // either.
                    if (contentType.equals("2")
                            || contentType.equals("5")) {
                        chapterDetail = checkDownloaded(chapterDetail);
                        abstractBlock = new ChapterListBlock2(context,
                                context.getString(R.string.abstract_updatelatest), this.bookName, contentId,
                                chapterDetail, true, downloadFlag, contentType, bigLogo,
                                this.pageId, this.blockId, width, height, "CHAPTER_LIST_VIEW", false);
                        abstractBlock.showInChapterList = true;
                        fillAbstractBlock(abstractBlock, chapterDetail.chapterId);
                        abstractBlock.setReaderListener(blockListener);

                    } else {
                        abstractBlock = new ChapterListBlock2(context,
                                context.getString(R.string.abstract_updatelatest), this.bookName, contentId,
                                chapterDetail, false, downloadFlag, contentType, bigLogo, this.pageId,
                                this.blockId, width, height, "CHAPTER_LIST_VIEW", false);
                        abstractBlock.showInChapterList = true;

                    }

                } else if (contentType.equals("2")) {
                    abstractBlock = null;
                }

                // 生成章节信息
                if (chapterBlocks != null) {
                    chapterBlocks.clear();
                }
                ArrayList groups =
                        chapterList.getGroups();
                if (groups != null) {
                    int groupsLength = groups.size();
                    for (int groupIndex = 0; groupIndex < groupsLength; groupIndex++) {
                        String groupTitle =
                                ((ChapterGroup) groups.get(groupIndex)).getTitle();
                        // Groups without a title use the generic contents label.
                        if (groupTitle == null) {
                            groupTitle = context.getString(R.string.abstract_contentlist);
                        }
                        if (contentType.equals("2")
                                || contentType.equals("5")) {
                            // Marks downloaded entries in place before the block reads them, so
                            // the block shows their download state.
                            markDownloadedItems(((ChapterGroup) groups.get(groupIndex)).getChapters());
                            chapterBlock = new ChapterListBlock(context, bookName, groupTitle,
                                    ((ChapterGroup) groups.get(groupIndex)).getChapters(), contentId, false, isOnline,
                                    true,
                                    downloadFlag, contentType, bigLogo, comeFromOffline,
                                    this.pageId, this.blockId, width, height, false, "CHAPTER_LIST_VIEW");
                            chapterBlock.showInChapterList = true;
                            chapterBlock.initItems();
                            fillChapterBlock(chapterBlock);

                            chapterBlock.setReaderListener(blockListener);
                        } else {
                            chapterBlock = new ChapterListBlock(context, bookName, groupTitle,
                                    ((ChapterGroup) groups.get(groupIndex)).getChapters(), contentId, false, isOnline,
                                    false, downloadFlag, contentType, bigLogo,
                                    comeFromOffline,
                                    this.pageId, this.blockId, width, height, false, "CHAPTER_LIST_VIEW");
                            chapterBlock.showInChapterList = true;
                            chapterBlock.initItems();
                            fillChapterBlock(chapterBlock);
                        }

                        // A 240x400 screen adds 30 pixels to each group block's height, and every
                        // other screen adds 5.
                        if (displayMetrics.heightPixels == 400 && displayMetrics.widthPixels == 240) {
                            chapterBlock.contentView.getLayoutParams().height += 30;
                        } else {
                            chapterBlock.contentView.getLayoutParams().height += 5;
                        }
                        // The block marks the fascicle given in the intent as selected.
                        chapterBlock.setSelectedName(this.fascicleId);
                        if (chapterBlocks != null) {
                            chapterBlocks.add(chapterBlock);
                        }
                        if (allBlocks != null) {
                            allBlocks.add(chapterBlock);
                        }
                        // 本地分卷的最后一页末尾追加结束块
                        if (this.bookSource == BookSource.LOCAL_FASCICLE && chapterPage == totalPages
                                && groupIndex == groupsLength - 1) {
                            endBlock = new NoteBlock(context, this);
                            allBlocks.add(endBlock);
                        }
                    }
                }
            }
            // Page buttons are reset to match the rebuilt page.
            updatePageButtons();
        }
    }

    /**
     * Clears the chapter layout and adds back the view of every block in allBlocks. The summary
     * block is first removed and then put at the front only when the switcher is on page 1.
     */
    protected void refreshBlocks() {
        if (chapterListLayout != null) {
            chapterListLayout.removeAllViews();
        }

        if (abstractBlock != null && allBlocks != null) {
            allBlocks.remove(abstractBlock);
            if (pageSwitcher.getCurrentPage() == 1)
                allBlocks.add(0, abstractBlock);
        }

        if (allBlocks != null) {
            int size = allBlocks.size();
            for (int i = 0; i < size; i++) {
                if (allBlocks.get(i) != null) {
                    this.chapterListLayout.addView(((BaseView) allBlocks.get(i)).getView());
                }
            }

        }

        // Writes a debug trace of the refresh.
        AppLogger.debug("", "zxc ChapterListView.refreshBlocks()");

    }

    /**
     * Sets the switcher orientation to landscape or to the value 1 used for portrait, following
     * the current configuration.
     */
    protected void updatePageSwitcher() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (totalPages > 1) {
            }
            if (pageSwitcher != null) {
                pageSwitcher.setOrientation(PageIndicatorView.ORIENTATION_LANDSCAPE);
            }
        } else {
            if (totalPages > 1) {
            }
            if (pageSwitcher != null) {
                pageSwitcher.setOrientation(1);
            }
        }
    }

    /**
     * 为笔记列表添加底部占位
     */
    void addNoteFooter() {
        // The spacer is added only once, since footerAdded stays true for the life of this view.
        if (!footerAdded) {
            LayoutInflater infalter = LayoutInflater.from(context);

            LinearLayout emptyView = (LinearLayout) infalter.inflate(R.layout.book_chapterlist_and_mark_item_height, null);

            noteList.addFooterView(emptyView);
            footerAdded = true;
        }
    }

    /**
     * Reuses one dialog and does not call show on a dialog that is already showing.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, false, false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The dialog is dropped after dismiss, so the next showLoading builds a new one; an
     * IllegalArgumentException from dismiss is logged instead of thrown.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException exception) {
                AppLogger.error("ChapterListView", "IllegalArgumentException" + exception.toString());
            }
        }
    }

    /**
     * Page 1 or lower gives (false, true), the last page (true, false) and any page between (true,
     * true); a single page counts as page 1. The bookmark tab leaves the buttons as they are.
     */
    protected void updatePageButtons() {
        if (pageSwitcher != null) {
            // set the page button
            if (tabFlag == TAB_FLAG_CHAPTER_LIST) {
                if (chapterPage <= 1) {
                    pageSwitcher.setButtonsEnabled(false, true);
                } else if (chapterPage == totalPages) {
                    pageSwitcher.setButtonsEnabled(true, false);
                } else {
                    pageSwitcher.setButtonsEnabled(true, true);
                }
            } else if (tabFlag == TAB_FLAG_BOOK_NOTES) {
                if (notePage <= 1) {
                    pageSwitcher.setButtonsEnabled(false, true);
                } else if (notePage == totalPages) {
                    pageSwitcher.setButtonsEnabled(true, false);
                } else {
                    pageSwitcher.setButtonsEnabled(true, true);
                }
            }
        }
    }

    /**
     * The request carries contentId, startIndex and a count of 200; loading is set only when a
     * presenter exists to send it.
     */
    protected void requestChapters() {
        if (chapterPresenter != null) {
            Bundle bundle = new Bundle();

            bundle.putString("contentId", contentId);
            bundle.putInt("start", startIndex);
            bundle.putInt("count", PAGE_SIZE);

            chapterPresenter.sendWithArgs(bundle);

            loading = true;
        }
    }

    /**
     * Without a network nothing is requested and no message is shown.
     */
    public void loadBookmarks() {
        if (NetworkManager.getInstance(context).isNetworkAvailable()) {
            requestBookmarks();
        }
    }

    /**
     * Always goes through a login; BookmarkLoginCallback continues the request afterwards.
     */
    protected void requestBookmarks() {
        LoginHelper.loginWithCallback(context, new BookmarkLoginCallback(this));
    }

    /**
     * Without a network only the dialog is hidden. Otherwise it opens CommonWebPage with a store
     * address chosen by content type, where types "1" and "5" share one, "2" and "7" share another
     * and unknown types pass an empty string, then finishes every reader activity that has an
     * instance.
     */
    public void openWebPage() {
        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
            hideLoading();
            if (showErrors) {
                Toast.makeText(context, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(context, CommonWebPage.class);
            String webURL = "";
            if ("1".equals(contentType)) {
                webURL = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=" + contentId;
            } else if ("5".equals(contentType)) {
                webURL = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=" + contentId;
            } else if ("3".equals(contentType)) {
                webURL = "http://wap.bookstore.example/mbc/l/v.jsp?vt=3&bid=" + contentId;
            } else if ("2".equals(contentType)) {
                webURL = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3&bid=" + contentId;
            } else if ("7".equals(contentType)) {
                webURL = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3&bid=" + contentId;
            }
            intent.putExtra("URL", webURL);
            context.startActivity(intent);

            if (BookReader.getInstance() != null)
                BookReader.getInstance().finish();
            if (ComicReader.getInstance() != null)
                ComicReader.getInstance().finish();
            if (MagazineReader.getInstance() != null)
                MagazineReader.getInstance().finish();
            if (ListeningBookActivity.getInstance() != null)
                ListeningBookActivity.getInstance().finish();
        }
    }

    /**
     * After a configuration change the switcher's orientation follows the new one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePageSwitcher();
    }

    /**
     * Back key down is consumed and recorded; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backPressed = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Back key up is always consumed, but it dismisses the reader only when the down event was
     * seen here, and it clears the flag when it does.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
                backPressed = false;
                ((ReaderActionCallback) context).onReaderDismiss();
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Drops every id, adapter, view, block list and bitmap, and closes the local file reader.
     * Afterwards the views are null, so the view cannot be shown or loaded again without being
     * built anew.
     */
    public void clearResources() {
        contentId = null;
        bookName = null;
        fascicleId = null;
        bigLogo = null;
        pageId = null;
        blockId = null;
        if (bookmarkAdapter != null) {
            bookmarkAdapter.clear();
            bookmarkAdapter = null;
        }
        if (noteAdapter != null) {
            noteAdapter.clear();
            noteAdapter = null;
        }
        bookmarkSource = null;
        noteSource = null;
        chapterInfo = null;
        chapterBlock = null;
        abstractBlock = null;
        chapterList = null;
        displayMetrics = null;
        chapterPresenter = null;
        layoutInflater = null;
        intentFilter = null;

        if (chapterListLayout != null) {
            chapterListLayout.removeAllViews();
            chapterListLayout = null;
        }
        if (bookmarkLayout != null) {
            bookmarkLayout.removeAllViews();
            bookmarkLayout = null;
        }
        if (noteLayout != null) {
            noteLayout.removeAllViews();
            noteLayout = null;
        }
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        storeButton = null;
        chapterListTab = null;
        bookmarkTab = null;
        noteTab = null;
        abstractButton = null;
        chapterListBottom = null;
        noteBottom = null;
        // Placeholders are hidden first, which recycles their bitmaps, before the image views are
        // dropped.
        if (bookmarkFlag != null) {
            hideBookmarkEmpty();
            bookmarkFlag = null;
        }
        if (noteFlag != null) {
            hideNoteEmpty();
            noteFlag = null;
        }
        bookmarkList = null;
        noteList = null;
        if (pageSwitcher != null) {
            pageSwitcher.removeAllViews();
            pageSwitcher = null;
        }
        if (chapterBlocks != null) {
            chapterBlocks.clear();
            chapterBlocks = null;
        }
        // resetSelection runs here because it needs the batch-bar widgets, which are still set at
        // this point.
        if (allBlocks != null) {
            allBlocks.clear();
            resetSelection();
            allBlocks = null;
        }
        if (bookmarks != null) {
            bookmarks.clear();
            bookmarks = null;
        }
        if (notes != null) {
            notes.clear();
            notes = null;
        }
        // The provider is closed only here, so one set through setChapterProvider stays open until
        // cleanup.
        if (chapterProvider != null) {
            chapterProvider.close();
            chapterProvider = null;
        }
        currentChapterId = null;
        noteActionPresenter = null;
        initialized = false;
    }

    /**
     * Decodes the placeholder when none is held or the held one was recycled; type "1" and other
     * types use different images, each with a night and a day version. A decode failure is
     * printed, and then nothing is shown.
     */
    protected void showBookmarkEmpty() {

        if ((bookmarkBitmap == null) || bookmarkBitmap.isRecycled()) {

            new BitmapFactory.Options().inJustDecodeBounds = true;
            try {
                if ("1".equalsIgnoreCase(contentType)) {
                    if (nightMode)
                        bookmarkBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.book_night_nobookmark);
                    else
                        bookmarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_nobookmark);
                } else {
                    if (nightMode)
                        bookmarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.night_nobookmark);
                    else
                        bookmarkBitmap = BitmapFactory
                                .decodeResource(getResources(), R.drawable.nobookmark);
                }
                AppLogger.debug("here", "here");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The placeholder fills the parent and is centred.
        if (bookmarkBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bookmarkFlag.setLayoutParams(params);
            bookmarkFlag.setImageBitmap(bookmarkBitmap);
            bookmarkFlag.setVisibility(VISIBLE);
        }

    }

    /**
     * The image is detached before the bitmap is recycled, so the view never draws a recycled
     * bitmap, and the next show decodes a fresh one.
     */
    protected void hideBookmarkEmpty() {
        bookmarkFlag.setImageBitmap(null);
        if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
            bookmarkBitmap.recycle();
            bookmarkBitmap = null;
        }
        bookmarkFlag.setVisibility(GONE);
    }

    /**
     * Picks the night or day note placeholder by nightMode and decodes it only when none is held
     * or the held one was recycled.
     */
    protected void showNoteEmpty() {

        if ((noteBitmap == null) || noteBitmap.isRecycled()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                if (nightMode)
                    noteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.night_nobooknote, options);
                else
                    noteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nobooknote, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Shown with the same centred full-size layout as the bookmark placeholder.
        if (noteBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            noteFlag.setLayoutParams(params);
            noteFlag.setImageBitmap(noteBitmap);
            noteFlag.setVisibility(VISIBLE);
        }
    }

    /**
     * Detaches and recycles the note bitmap, then hides the view; it needs noteFlag, so it cannot
     * run before initViews has found it.
     */
    protected void hideNoteEmpty() {
        noteFlag.setImageBitmap(null);
        if (noteBitmap != null && !noteBitmap.isRecycled()) {
            noteBitmap.recycle();
            noteBitmap = null;
        }
        noteFlag.setVisibility(GONE);
    }

    /**
     * Returns the database rows for this content whose download type is "3"; an empty result
     * becomes null, which is why every caller tests for null.
     */
    protected List query() {
        DatabaseHelper database = new DatabaseHelper(context);

        List downloadList = database.query("download.content_id = ? AND download.type = ?",
                new String[] { contentId, "3" }, null, false);

        if ((downloadList == null) || (downloadList.size() == 0))
            return null;

        return downloadList;
    }

    /**
     * Reapplies theme colours and drawables. For types "2" and "5" it finds the bar widgets again
     * and makes the bar visible whatever tab is showing. The background follows
     * ReaderPreferences.isNightTheme, not the nightMode field.
     */
    @Override
    public void updateUIResource() {
        if (storeButton != null) {
            storeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.reader_title_back_left));
        }

        multiDownloadView = findViewById(R.id.chapter_list_multidownload_item);

        if ("2".equals(contentType) || "5".equals(contentType)) {

            multiDownloadView.setVisibility(View.VISIBLE);

            multiDownloadView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            mSelectAllBox = (CheckBox) multiDownloadView.findViewById(R.id.chapter_checkbox_download_status);
            mSelectAllBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));

            mSelectAllText = (TextView) multiDownloadView.findViewById(R.id.text);
            mSelectAllText.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));

            downloadStatusText = (TextView) multiDownloadView.findViewById(R.id.text_size);
            downloadStatusText.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));

            mDividerItem = (LinearLayout) multiDownloadView.findViewById(R.id.interal_line);
            mDividerItem.setBackgroundColor(ThemeResources.getColor(R.color.chapterlist_interal_line));
            mDownloadButton = (Button) multiDownloadView.findViewById(R.id.buttondownload);
            mDownloadButton.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
            mDownloadButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));

        }

        if (ReaderPreferences.isNightTheme() && ThemeResources.isNightModeSupported()) {
            rootLayout.setBackgroundColor(0xff111111);
            if (mDividerItem != null)
                mDividerItem.setBackgroundColor(0xff494444);
        }
        else {
            rootLayout.setBackgroundColor(0xfff3f3f3);
            if (mDividerItem != null)
                mDividerItem.setBackgroundColor(0xffdadada);
        }
        // Group blocks, summary block, switcher, bookmark adapter and end block each redraw with
        // the current theme.
        if (chapterBlocks != null) {
            for (ChapterListBlock block : (ArrayList<ChapterListBlock>) chapterBlocks) {
                block.updateUIResource();
            }
        }
        if (abstractBlock != null) {
            abstractBlock.updateUIResource();
        }

        if (pageSwitcher != null) {
            pageSwitcher.updateUIResource();
        }

        if (bookmarkAdapter != null)
            bookmarkAdapter.notifyDataSetChanged();

        if (endBlock != null)
            endBlock.updateUIResource();
    }

    /**
     * Only acts on the note tab with a network: it resets to note page 1, logs in to load notes,
     * restyles the tabs and shows the note layout in place of the chapter layout.
     */
    public void showNotes() {
        if ((tabFlag == TAB_FLAG_BOOK_NOTES) && NetworkManager.getInstance(context).isNetworkAvailable()) {
            setMultiDownloadVisibility(tabFlag);
            notePage = 1;
            login();
            noteTab.setTextColor(getResources().getColor(R.color.booklist_title_click_color));
            noteTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select_bar));

            bookmarkTab.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
            bookmarkTab.setBackgroundDrawable(null);

            chapterListTab.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
            chapterListTab.setBackgroundDrawable(null);

            chapterListLayout.setVisibility(GONE);
            scrollView.setVisibility(GONE);
            pageSwitcher.setVisibility(GONE);
            chapterListBottom.setVisibility(GONE);
            noteBottom.setVisibility(VISIBLE);
            hideBookmarkEmpty();
            bookmarkLayout.setVisibility(GONE);
            noteLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Forces the network path; loadData then requests the chapter list through the presenter.
     */
    public void switchToOnline() {
        isOnline = true;
        bookSource = BookSource.ONLINE;
        loadData();
    }

    /**
     * Empties the list of the current tab before another page of it is loaded.
     */
    void clearList() {
        if (tabFlag == TAB_FLAG_BOOK_NOTES) {
            if (notes != null) {
                notes.clear();
            }
            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        } else if (chapterListLayout != null) {
            chapterListLayout.removeAllViews();
        }
    }

    /**
     * The chapter tab is showing again: its page count and page switcher are brought up to date.
     */
    void showChapterList() {
        updateView();
    }

    /**
     * Opens the sliding layout that holds this list.
     */
    public void show() {
        // Does nothing unless the direct parent is a ScrollLayout.
        if (getParent() instanceof ScrollLayout) {
            ((ScrollLayout) getParent()).open();
        }
    }

    /**
     * Puts the blocks of the current page back after a theme change.
     */
    public void refreshList() {
        refreshBlocks();
    }

    /**
     * Re-applies the bar's visibility rule for the tab showing now.
     */
    public void refreshMultiDownloadVisibility() {
        setMultiDownloadVisibility(tabFlag);
    }

    /**
     * True between a successful readIntent and clearResources.
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Registered on its own action; release unregisters it only while the field is not null, which
     * initData ensures for non-BookReader hosts.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
        context.registerReceiver(downloadReceiver, filter);
    }
}
