/*
 * Shows one book's chapter list as pages of 200 chapters each and lets the user select chapters of
 * some content types to download in bulk. Each request goes through a presenter, and a key for it
 * is added to the static pendingRequests queue. The response comes back on the handler and reaches
 * handleResult, which polls one key and builds views only if that key matches the page still being
 * shown. For content types "2" and "5", chapters are matched against the local download database
 * to mark them downloaded or leave them out of a bulk download. Content type "3" takes a separate
 * path: it sends a block request and shows one MagazineChapterBlock, with no paging. The static
 * instance field holds the live activity, and creating a new one finishes the previous one.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.BSBChapterPageInfoPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.obletec.bplusc.presenter.SubmitVotePresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterInfo3;
import com.obletec.bplusc.presenter.model.ChapterListData;
import com.obletec.bplusc.presenter.model.LatestChapterInfo;
import com.obletec.bplusc.presenter.model.VolumeInfo;
import com.obletec.bplusc.presenter.parser.BlockInfoParser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.chapterlist.ChapterListBlock;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.pager.PageIndicatorView;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.BoutiqueSalesBlock;
import com.obletec.bplusc.reader.ui.block.ChapterListBlock2;
import com.obletec.bplusc.reader.ui.block.ContentBlockData;
import com.obletec.bplusc.reader.ui.block.MagazineChapterBlock;
import com.obletec.bplusc.reader.ui.block.ReserveBlock;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.obletec.bplusc.tasks.DRMTasks;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.view.BaseView;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

// 书籍章节列表页面
public class BookChapterList extends CMActivity implements ResponseCallback, PullRefreshListener, MainScreenCallback, PageNavigationListener {

    // 在UI线程中处理接口回调的消息
    Handler handler;
    /**
     * Start index of the most recent chapter-list request, set by sendChapterListRequest and
     * passed to the page indicator's setPageRange.
     */
    int startIndex;
    private DisplayMetrics metrics;
    private ToolbarMenu menuConfig;
    private WindowManager windowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    /**
     * Menu layout id for the toolbar panel, chosen per content type in showDownloadMenu.
     */
    private int menuType;
    private boolean nightMode;
    private RelativeLayout rootLayout;
    // 未下载的章节数量
    int remainings;
    /**
     * Set to true before every request; when false, handleResult only drops a queue entry and
     * ignores the response.
     */
    boolean needUpdate;

    // 进度条显示
    private LoadingDialog loadingView;

    // 每页章节数量
    static final int PAGE_SIZE = 200;

    /**
     * The live activity; onCreate finishes any earlier instance before replacing it.
     */
    static BookChapterList instance;

    // 输入的参数配置
    String contentId;
    String bigLogo;
    /**
     * Charge mode read from the CHARGEMODE extra; it is static, so the value is visible through
     * the class rather than a particular activity.
     */
    public static String chargeMode;
    String chargeModeTag;
    String bookName;
    String authorName;
    /**
     * Starts as "1", is overwritten from CONTENT_TYPE_TAG with "6" normalised to "2", and decides
     * between the paged path and the magazine ("3") path.
     */
    String contentType = "1";

    /**
     * Defaults to "-99" when the extra is missing or empty, as blockId defaults to "-1"; both are
     * passed on to every chapter block.
     */
    private String pageId;
    private String blockId;
    String ticketTitle;
    String ticketSubtitle;
    CenterMenuPanel menuView;

    /**
     * The intent's content type with the same "6" to "2" mapping, passed to the chapter blocks
     * separately from contentType.
     */
    private String contentTypeOrig = null;

    // 分册ID
    private String fascicleId;

    // 所有章节项目的视图
    ArrayList<ChapterListBlock> chapterViews = new ArrayList<ChapterListBlock>();

    // 所有书目介绍模块的视图
    private ArrayList blockViews = new ArrayList();
    /**
     * Sends the paged chapter-list request whose result comes back to handleResult with token 67.
     */
    private BSBChapterPageInfoPresenter chapterListPresenter;

    /**
     * Read from the DOWNLOAD_FLAG extra and handed to every chapter block.
     */
    private boolean downloadFlag;

    // 跳转的章节信息
    private ChapterInfo3 jumpChapter;
    /**
     * Replaced by each matching token 67 response; buildChapterViews and updateView read volumes,
     * latest chapter and total count from it.
     */
    ChapterListData chapterListData;
    /**
     * Stays true until the first successful response. It decides whether initView runs and whether
     * a failed page closes the screen or reverts to the previous page.
     */
    boolean firstLoad = true;

    private View mainPageView;
    private LinearLayout contentContainer;
    private ScrollView scrollView;

    /**
     * Captured from the chapter data only once, the first time views are built.
     */
    private ChapterInfo3 firstChapter;

    private ChapterListPresenter bookPresenter;

    private SubmitMonthlyTicketPresenter subscribePresenter;

    private SubmitVotePresenter reservePresenter;

    private ContentInfoPresenter catalogPresenter;

    /**
     * Filled by countChapters with a volume's chapter list.
     */
    public ArrayList chapterItems;

    /**
     * Computed from the total chapter count on the first load only; the default of 1 keeps the
     * pager hidden until then.
     */
    private int totalPages;

    // 当前页
    int currentPage = -1;
    /**
     * The page to fall back to when a request for another page fails; also restored after a
     * session error.
     */
    int lastPage;

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int activeState;

    private boolean keepLoading;

    // 待响应的请求队列
    static LinkedList pendingRequests;

    private LayoutInflater inflater;
    private CommonSecondaryPageLayout pageLayout;
    private PullRefreshLayout chapterListView;

    // 多册图书
    private Button downloadButton;
    CheckBox selectAllCheckBox;
    TextView selectAllText;
    TextView selectedSizeText;
    private TextView bottomText;

    // 选中的章节
    MultiDownloadModel selectionModel;

    // 加载界面
    private LogionLoadingHintView loadingHintView;
    private BroadcastReceiver orderNumReceiver;
    // 离线书籍
    private boolean fromOffline;
    private BroadcastReceiver skinReceiver;

    String megaText;
    String totalText;

    /**
     * Pager shown at the bottom of the list; it is built in initView, so calls made before the
     * first response must tolerate null.
     */
    PageIndicatorView pageIndexView;
    private MagazineChapterBlock magazineBlock;

    // 恢复页面时是否重新请求章节列表
    boolean needReloadOnResume;
    /**
     * Counters used by downloadSelectedChapters: selected items of size 0KB count as skipped and
     * added, the rest as queued.
     */
    int skippedNum;
    int queuedNum;
    int addedNum;

    private ContentBlockData blockData;
    private BroadcastReceiver downloadReceiver;
    ChapterSelectionListener chapterClickListener;

    private IntentFilter skinFilter;
    private ChapterListBlock2 latestBlock;
    private MonthlyTicketInfo ticketInfo;
    private Dialog progressDialog;
    private LinearLayout dividerLine;

    static {
        pendingRequests = new LinkedList();
    }

    /**
     * Creates the handler and every receiver and listener with a reference back to this activity,
     * before onCreate registers any of them.
     */
    public BookChapterList() {
        handler = new ChapterResultHandler(this);
        nightMode = false;
        currentPage = -1;
        totalPages = 1;
        magazineBlock = null;
        latestBlock = null;
        downloadFlag = false;
        activeState = 0;
        keepLoading = false;
        firstLoad = true;
        fromOffline = false;
        needReloadOnResume = false;
        skippedNum = 0;
        queuedNum = 0;
        addedNum = 0;
        downloadReceiver = new DownloadStatusReceiver(this);
        menuClickListener = new ChapterToolsClickListener(this);
        orderNumReceiver = new ChapterOrderReceiver(this);
        chapterClickListener = new ChapterSelectionListener(this);
        skinReceiver = new SkinSwitchReceiver3(this);
    }

    /**
     * Returns the static instance, or null when no activity has been created or none is set.
     */
    public static BookChapterList getInstance() {
        if (instance != null) {
            return instance;
        }

        return null;
    }

    // 按章节ID设置选中状态
    final void setChapterSelected(String key, boolean chapterdownloaded) {
        for (int i = 0; i < blockViews.size(); i++) {
            if (blockViews.get(i) != null) {
                BaseView view = (BaseView) blockViews.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).setCheckedByTag(key, chapterdownloaded);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setCheckedByTag(key, chapterdownloaded);
                }
            }
        }
    }

    // 设置全部章节的选中状态
    final void setAllChaptersSelected(boolean selected) {
        for (int i = 0; i < blockViews.size(); i++) {
            if (blockViews.get(i) != null) {
                BaseView view = (BaseView) blockViews.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).setAllChecked(selected);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setAllChecked(selected);
                }
            }
        }
    }

    // 按章节ID设置下载状态
    void updateChapterDownloadState(String key, boolean downloaded) {
        // Chapter blocks take the downloaded flag directly, while the latest-chapter block changes
        // the visibility of the matching item.
        for (int i = 0; i < blockViews.size(); i++) {
            if (blockViews.get(i) != null) {
                BaseView view = (BaseView) blockViews.get(i);
                if (view instanceof ChapterListBlock2) {
                    ((ChapterListBlock2) view).setItemVisibleByTag(key, downloaded);
                }
                if (view instanceof ChapterListBlock) {
                    ((ChapterListBlock) view).setItemDownloaded(key, downloaded);
                }
            }
        }
    }

    // 将已选中且已在下载记录中的章节标记为已下载
    DownloadData findDownloadedEntry(String contentId) {
        List localBooks = queryDownloadedContents();
        // selectionModel exists only for content types "2" and "5", so this method depends on one
        // of those types.
        Vector selectedItems = selectionModel.getBeans();
        if (localBooks != null && selectedItems != null) {
            for (int i = 0; i < localBooks.size(); i++) {
                DownloadData book = (DownloadData) localBooks.get(i);
                if (book.contentId.equals(contentId)) {
                    for (int j = 0; j < selectedItems.size(); j++) {
                        if (book.chapterId.equals(((DownloadItem) selectedItems.get(j)).chapterId)) {
                            updateChapterDownloadState(book.chapterId, true);
                        }
                    }
                }
            }
        }

        return null;
    }

    // 标记最新章节是否已下载到本地
    <T extends LatestChapterInfo> T markLocalFile(T chapterItem) {
        List localBooks = queryDownloadedContents();
        if (localBooks != null && localBooks.size() != 0) {
            for (int i = 0; i < localBooks.size(); i++) {
                DownloadData book = (DownloadData) localBooks.get(i);
                if (book.contentId.equals(contentId) && book.chapterId.equals(chapterItem.chapterId) && book.filePath != null && new File(book.filePath).exists()) {
                    chapterItem.downloaded = true;
                    return chapterItem;
                }
            }
        }
        return chapterItem;
    }

    // 标记已下载到本地的章节
    ArrayList markChaptersDownloaded(ArrayList chapterItems) {
        List localBooks = queryDownloadedContents();
        if (localBooks != null && localBooks.size() != 0) {
            for (int i = 0; i < localBooks.size(); i++) {
                DownloadData book = (DownloadData) localBooks.get(i);
                if (book.contentId.equals(contentId)) {
                    for (int j = 0; j < chapterItems.size(); j++) {
                        if (book.chapterId.equals(((ChapterInfo) chapterItems.get(j)).getChapterId())) {
                            // Keeps an exception from one file check from ending the loop over the
                            // other records.
                            try {
                                if (book.filePath != null && new File(book.filePath).exists()) {
                                    ((ChapterInfo) chapterItems.get(j)).setDownloaded(true);
                                    // Once a record has matched a chapter, the rest of the list is
                                    // skipped and the next record is checked.
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }
        return chapterItems;
    }

    // 去掉已下载的章节
    private Vector removeDownloadedChapters(Vector downloadChapter) {
        List localBooks = queryDownloadedContents();
        if (localBooks != null && downloadChapter != null && downloadChapter.size() != 0) {
            for (int i = 0; i < localBooks.size(); i++) {
                DownloadData book = (DownloadData) localBooks.get(i);
                if (book.contentId.equals(contentId)) {
                    // An explicit iterator is used so that items can be removed while the vector
                    // is being walked.
                    Iterator it = downloadChapter.iterator();
                    while (it.hasNext()) {
                        if (book.chapterId.equals(((DownloadItem) it.next()).getChapterId()))
                            it.remove();
                    }
                }
            }
        }
        return downloadChapter;
    }

    // 设置书籍信息
    private void setBookInfo(ChapterListBlock block) {
        // The CONTENTNAME extra takes priority over bookName for the title shown in each block.
        String contentName = getIntent().getStringExtra("CONTENTNAME");
        String displayName = contentName == null ? bookName : contentName;
        String authorName = getIntent().getStringExtra("authorName");
        block.setBookInfo(displayName, authorName, bigLogo, chargeModeTag);
    }

    /**
     * Gives the latest-chapter block the same title, author, logo and charge tag as the volume
     * blocks.
     */
    private void setLatestBookInfo(ChapterListBlock2 block, String chapterId) {
        String contentName = getIntent().getStringExtra("CONTENTNAME");
        String displayName = contentName == null ? bookName : contentName;
        String authorName = getIntent().getStringExtra("authorName");
        block.setBookInfo(displayName, authorName, bigLogo, chargeModeTag);
    }

    /**
     * Rebuilds every block view from the current data. The selection is reset because the old
     * blocks that held the checkboxes are dropped.
     */
    private void buildChapterViews() {
        if (blockViews == null) {
            return;
        }
        blockViews.clear();
        resetSelection();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 杂志构建章节视图
        if (contentType.equals("3")) {
            if (bottomText != null) {
                bottomText.getLayoutParams().height = 0;
            }
            if (blockData != null) {
                magazineBlock = new MagazineChapterBlock(instance, blockData, blockData.getBlockItems(), false);
                blockViews.add(magazineBlock);
            }
        } else {
            if (chapterListData != null) {
                if (firstChapter == null) {
                    firstChapter = chapterListData.getFirstChapter();
                }
                // 构建最近更新视图
                LatestChapterInfo latestChapter = chapterListData.getLatestChapter();
                if (latestChapter != null) {
                    // For downloadable types, the latest chapter is first checked against local
                    // files, and its block gets the selection listener and download-enabled mode.
                    if (contentType.equals("2") || contentType.equals("5")) {
                        latestChapter = markLocalFile(latestChapter);
                        latestBlock = new ChapterListBlock2(this, getString(R.string.abstract_updatelatest), bookName, contentId, latestChapter, true, downloadFlag, contentTypeOrig,
                                bigLogo, pageId, blockId, dm.widthPixels, dm.heightPixels, "CHAPTER_LIST_VIEW_FROM_BOOKABS", true);
                        latestBlock.setReaderListener(chapterClickListener);
                        latestBlock.expanded = true;
                        setLatestBookInfo(latestBlock, latestChapter.chapterId);
                    } else {
                        latestBlock = new ChapterListBlock2(this, getString(R.string.abstract_updatelatest), bookName, contentId, latestChapter, false, downloadFlag, contentTypeOrig,
                                bigLogo, pageId, blockId, dm.widthPixels, dm.heightPixels, "CHAPTER_LIST_VIEW_FROM_BOOKABS", true);
                        latestBlock.expanded = true;
                    }
                }
                // 构建各卷章节视图
                chapterViews.clear();
                // One ChapterListBlock is built per volume, and a volume with no name gets the
                // generic contents title.
                ArrayList chapters = chapterListData.getVolumes();
                if (chapters != null) {
                    int size = chapters.size();
                    for (int i = 0; i < size; i++) {
                        String volumeName = ((VolumeInfo) chapters.get(i)).getVolumeName();
                        if (volumeName == null) {
                            volumeName = getString(R.string.abstract_contentlist);
                        }
                        ChapterListBlock cp = null;
                        if (contentType.equals("2") || contentType.equals("5")) {
                            // Chapters of downloadable types are checked against local files
                            // before the block is built, so items already on disk start out
                            // marked.
                            ArrayList chapterItems = markChaptersDownloaded(((VolumeInfo) chapters.get(i)).getChapters());
                            cp = new ChapterListBlock(this, bookName, volumeName, chapterItems, contentId, true, downloadFlag, contentTypeOrig, bigLogo, fromOffline, pageId,
                                    blockId, dm.widthPixels, dm.heightPixels, "CHAPTER_LIST_VIEW_FROM_BOOKABS", true);
                            cp.selectable = true;
                            cp.buildItems();
                            setBookInfo(cp);
                            cp.setDownloadCallback(chapterClickListener);
                        } else {
                            cp = new ChapterListBlock(this, bookName, volumeName, ((VolumeInfo) chapters.get(i)).getChapters(), contentId, false, downloadFlag, contentTypeOrig, bigLogo, fromOffline, pageId,
                                    blockId, dm.widthPixels, dm.heightPixels, "CHAPTER_LIST_VIEW_FROM_BOOKABS", true);
                            cp.selectable = true;
                            cp.buildItems();
                            setBookInfo(cp);
                        }
                        // Every volume block gets the fascicle id read from the intent.
                        cp.setFascicleId(fascicleId);
                        chapterViews.add(cp);
                        blockViews.add(cp);
                    }
                }
            }
            // Refreshes the enabled state of the previous and next buttons for the paged path
            // only.
            updatePageIndex();
        }
    }

    /**
     * Configures the pager for non-magazine content. The page count is the ceiling of total
     * chapters over PAGE_SIZE, computed only on the first load.
     */
    private void updateView() {
        // 杂志不更新
        if (contentType.equalsIgnoreCase("3")) {
            AppLogger.info("BookAbstract", "BookChapterList.updateView() exiting with doing nothing on magazine content");
            return;
        }
        if (firstLoad) {
            // Example: 450 chapters gives 450 / 200 = 2 and a remainder of 50, so totalPages
            // becomes 3; exactly 400 stays at 2.
            totalPages = chapterListData.getTotalCount() / PAGE_SIZE;
            if (chapterListData.getTotalCount() % PAGE_SIZE != 0) {
                totalPages += 1;
            }
        }
        pageIndexView.setPageCount(totalPages);
        pageIndexView.setPageRange(startIndex, PAGE_SIZE, currentPage);
        // The pager and bottom text appear only when there is more than one page.
        if (totalPages > 1) {
            pageIndexView.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            updatePageIndexOrientation();
        } else {
            pageIndexView.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
        }
        updatePageIndex();
    }

    /**
     * Sets the pager layout from the device orientation; it is called after a configuration change
     * and whenever the pager becomes visible.
     */
    private void updatePageIndexOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (totalPages > 1) {
            }
            if (pageIndexView != null) {
                pageIndexView.setOrientation(PageIndicatorView.ORIENTATION_LANDSCAPE);
            }

        } else {
            if (totalPages > 1) {
            }
            if (pageIndexView != null) {
                pageIndexView.setOrientation(1);
            }
        }
    }

    /**
     * Copies every launch extra into fields. It returns true on every path.
     */
    private boolean getIntentData() {
        AppLogger.info("BookAbstract", "BookChapterList.getIntentData() entered");
        Intent intent = getIntent();
        // 是否从下载完成页进入
        setKeepLoading(intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETED", false));
        String jumpChapterID = intent.getStringExtra("tempChapterID");
        String chapterName = intent.getStringExtra("tempChaterName");
        int offset = intent.getIntExtra("tempOffset", 0);
        // 从离线跳转
        fromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
        // A jump target is built only when a non-empty chapter id was passed; the chapter name and
        // offset go with it.
        if (jumpChapterID != null && !"".equals(jumpChapterID)) {
            jumpChapter = new ChapterInfo3();
            jumpChapter.setChapterId(jumpChapterID);
            jumpChapter.setChapterName(chapterName);
            jumpChapter.setOffset(offset);
        }
        // 多册图书卷ID
        fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
        // 图书id
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        // 图书名称
        bookName = intent.getStringExtra("BOOK_NAME_TAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
        downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        // 图书类型
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        // Content type "6" is shown exactly like type "2".
        if ("6".equals(contentType)) {
            contentType = "2";
        }

        contentTypeOrig = intent.getStringExtra("CONTENT_TYPE_TAG");
        if ("6".equals(contentTypeOrig)) {
            contentTypeOrig = "2";
        }

        chargeModeTag = intent.getStringExtra("CHARGE_MODE_TAG");
        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
        authorName = intent.getStringExtra("authorName");
        int orderNum = intent.getIntExtra("ORDER_NUM", 1);
        pageId = intent.getStringExtra("PAGE_ID_TAG");
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }
        // Turns the 1-based chapter order into a page: order 1 or 200 gives page 1, and 201 gives
        // (200 / 200) + 1 = 2. A missing ORDER_NUM counts as 1.
        currentPage = (orderNum - 1) / PAGE_SIZE + 1;
        return true;
    }

    // 关闭已打开的阅读器
    private void finishReaders() {
        if (ComicReader.getInstance() != null) {
            ComicReader.getInstance().finish();
        }
        if (ListeningBookActivity.getInstance() != null) {
            ListeningBookActivity.getInstance().finish();
        }
        if (MagazineReader.getInstance() != null) {
            MagazineReader.getInstance().finish();
        }
        if (LocalBookReader.getInstance() != null) {
            LocalBookReader.getInstance().finish();
        }
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().finish();
        }
    }

    /**
     * Drops the oldest queued key, whichever request it belongs to; an empty queue is left as it
     * is.
     */
    public static void pollPendingRequest() {
        if (pendingRequests != null && pendingRequests.size() > 0) {
            pendingRequests.poll();
        }
    }

    /**
     * Asks whether to buy tickets, with confirm and cancel handlers that receive the dialog so
     * they can close it.
     */
    private void showTicketNotEnoughDialog() {
        ReaderDialog mAlert = new ReaderDialog(this, 0, 2);
        mAlert.setMessage(R.string.monthly_ticket_notenough)
                .setPositiveButton(R.string.setting_alert_ok, new BuyTicketClickListener(this, mAlert))
                .setNegativeButton(R.string.setting_alert_cancel, new CancelClickListener(this, mAlert));
        mAlert.show();
    }

    /**
     * Puts the current block views into the container. The latest-chapter block is removed first
     * so it is never added twice, and is put back at the top only on page 1.
     */
    private void addChapterViewsToContainer() {
        if (blockViews == null) {
            return;
        }
        contentContainer.removeAllViews();
        // 只有第一页显示最新章节，并放在最前
        if (latestBlock != null) {
            blockViews.remove(latestBlock);
            if (pageIndexView.getCurrentPage() == 1) {
                blockViews.add(0, latestBlock);
            }
        }
        for (int i = 0; i < blockViews.size(); i++) {
            if (blockViews.get(i) != null) {
                contentContainer.addView(((BaseView) blockViews.get(i)).getView());
            }
        }

    }

    /**
     * For types "2" and "5", each pass over the volumes overwrites chapterItems, so it ends up as
     * the last volume's list and remainings as its size. The loop below then subtracts the
     * chapters already marked downloaded.
     */
    final void countChapters() {
        ArrayList catalogChapters = chapterListData.getVolumes();
        if (catalogChapters != null) {
            int catalogSize = catalogChapters.size();
            if (catalogSize > 0) {
                for (int i = 0; i < catalogSize; i++) {
                    if (contentType.equals("2") || contentType.equals("5")) {
                        VolumeInfo detail = (VolumeInfo) catalogChapters.get(i);
                        ArrayList chapters = detail.getChapters();
                        chapterItems = chapters;
                        remainings = chapterItems.size();
                    }
                }
            }
        }
        for (ChapterInfo info : (ArrayList<ChapterInfo>) chapterItems) {
            if (info.isDownloaded()) {
                remainings--;
            }
        }

    }

    /**
     * Reads this content's download records of type "3" from the database, and returns null rather
     * than an empty list when there are none.
     */
    private List queryDownloadedContents() {
        List list = new DownloadDatabase(this)
                .queryDownloads("download.content_id = ? AND download.type = ?", new String[]{contentId, "3"}, null, false);
        return list == null || list.size() == 0 ? null : list;
    }

    // 下载选中的章节
    final void downloadSelectedChapters() {
        if (!NetworkManager.getInstance(instance).isNetworkAvailable()) {
            Toast.makeText(instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            Vector selected = removeDownloadedChapters(selectionModel.getBeans());
            if (selected != null && selected.size() != 0) {
                ArrayList downloadItems = new ArrayList();
                for (int i = 0; i < selected.size(); i++) {
                    DownloadItem item = (DownloadItem) selected.get(i);
                    // Chapters listed as 0KB are counted but not queued. Example with fresh
                    // counters and three items, the first two 0KB: after the third item skipped is
                    // 2 and queued is 1, so 2 == 3 - 1 and the added-to-list toast appears.
                    if (item.size.equalsIgnoreCase("0KB")) {
                        skippedNum++;
                        addedNum++;
                    } else {
                        queuedNum++;
                        HashMap map = new HashMap();
                        map.put("contentID", contentId);
                        map.put("authorName", authorName);
                        map.put("catalogId", "");
                        map.put("contentName", item.getContentName());
                        map.put("bigLogo", item.getBigLogo());
                        map.put("chargeMode", item.getChargeMode());
                        map.put("contentType", contentType);
                        map.put("chapterID", item.getChapterId());
                        map.put("chapterName", item.getChapterName());
                        downloadItems.add(DownloadContentController.createDownloadItem(map, 1));
                    }
                    if (skippedNum == selected.size() - queuedNum && addedNum > 0) {
                        Toast.makeText(instance,
                                instance.getString(R.string.add_book) + addedNum
                                + instance.getString(R.string.book_downloading_list), Toast.LENGTH_SHORT).show();
                    }
                }
                // Shows the total size of the selection after already-downloaded chapters were
                // removed.
                selectedSizeText.setText(totalText + selectionModel.computeTotalSize(selected) + megaText);
                Bundle bundle = new Bundle();
                bundle.putSerializable("datas", downloadItems);
                // The bundle's image URL comes from the first chapter that is still selected.
                bundle.putString("imageUrl", ((DownloadItem) selected.get(0)).getBigLogo());
                bundle.putInt("DownloadType", 3);
                DownloadContentController.getInstance(this).startDownload(bundle);
            } else {
                // Reached when no selected chapter is left after removing those already
                // downloaded.
                Toast.makeText(instance, R.string.chapterlist_download_no_selected, Toast.LENGTH_SHORT).show();
                selectedSizeText.setText(totalText + selectionModel.computeTotalSize(selected) + megaText);
            }
        }
    }

    /**
     * Clears the select-all box, its label, the size text and the listener's selection, for
     * downloadable types only.
     */
    private void resetSelection() {
        if (contentType.equals("2") || contentType.equals("5")) {
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setChecked(false);
            }
            if (selectAllText != null) {
                selectAllText.setText(R.string.chapterlist_download_select_all);
            }
            if (selectedSizeText != null) {
                selectedSizeText.setText("");
            }
            chapterClickListener.onClearAll();
        }

    }

    /**
     * Binds the bulk-download bar and creates the selection model for types "2" and "5"; for all
     * other types the bar is hidden.
     */
    private void initMultiDownloadView() {
        View multidownloadView = mainPageView.findViewById(R.id.chapter_list_multidownload_item);
        if ("2".equals(contentType) || "5".equals(contentType)) {
            totalText = getResources().getString(R.string.chapterlist_download_totaltext);
            megaText = getResources().getString(R.string.chapterlist_download_mega);
            selectAllCheckBox = (CheckBox) multidownloadView.findViewById(R.id.chapter_checkbox_download_status);
            selectAllText = (TextView) multidownloadView.findViewById(R.id.text);
            selectedSizeText = (TextView) multidownloadView.findViewById(R.id.text_size);
            dividerLine = ((LinearLayout) multidownloadView.findViewById(R.id.interal_line));
            selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
            downloadButton = (Button) multidownloadView.findViewById(R.id.buttondownload);
            downloadButton.setOnClickListener(new DownloadButtonClickListener(this));
            multidownloadView.setVisibility(View.VISIBLE);
            selectionModel = new MultiDownloadModel();
        } else {
            multidownloadView.setVisibility(View.GONE);
        }

    }

    /**
     * Handles taps in the toolbar panel; the constructor creates it.
     */
    protected View.OnClickListener menuClickListener;

    /**
     * Always builds a new panel, discarding any previous one. Its menu comes from the content
     * type, or a fixed alternative when the skin is not "default".
     */
    private void showDownloadMenu() {
        if (menuView != null) {
            menuView = null;
        }

        if (menuView == null) {

            menuConfig = new ToolbarMenu();
            if (contentType.equals("1")) {
                menuType = 63;
            } else if (contentType.equals("2") || contentType.equals("5")) {
                menuType = 64;
            } else if (contentType.equals("3")) {
                menuType = 65;
            }
            if (ReaderPreferences.getSkinMode().equals("default")) {
                menuConfig.loadMenu(menuType);
            } else {
                menuConfig.loadMenu(92);
            }
            menuView = new CenterMenuPanel(instance, menuConfig.getIcons(), menuConfig.getTitles(), menuConfig.getActionIds());
            menuView.setVisibility(View.VISIBLE);
            menuView.setMenuState(0);
            windowManager = getWindowManager();
            menuView.setWindowManager(windowManager);
            int width = menuView.getMenuWidth(instance);
            // The panel is as wide as its menu reports and as tall as its content, and is anchored
            // at the bottom centre of the window.
            menuLayoutParams = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000, 135168, -2);
            menuLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            menuView.setOnMenuItemClickListener(menuClickListener);
        }
    }

    /**
     * Builds the page: the secondary layout holds a RelativeLayout that contains the
     * pull-to-refresh list and the pager at its bottom. It must run before anything touches
     * contentContainer, scrollView or pageIndexView.
     */
    private void initView() {
        AppLogger.debug("BookAbstract", "BookChapterList.initView() entered");
        pageLayout = new CommonSecondaryPageLayout(this);
        setContentView(pageLayout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainPageView = inflater.inflate(R.layout.chapterlist_main_page, null);
        this.initMultiDownloadView();
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bottomText = (TextView) mainPageView.findViewById(R.id.chapter_list_bottom);
        bottomText.setVisibility(View.VISIBLE);
        nightMode = ReaderPreferences.isNightTheme();
        contentContainer = (LinearLayout) mainPageView.findViewById(R.id.book_main_page_layout);
        scrollView = (ScrollView) mainPageView.findViewById(R.id.book_main_page_scrollview);
        mTitleTextView.setText(this.getResources().getString(R.string.abstract_contentlist));
        // The activity is passed as the pager's navigation listener, so page taps come back to
        // onPageSelected, onPreviousPage and onNextPage.
        pageIndexView = new PageIndicatorView(this, this);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageIndexView.setOrientation(PageIndicatorView.ORIENTATION_LANDSCAPE);
        } else {
            pageIndexView.setOrientation(1);
        }
        // The pager stays invisible until updateView knows there is more than one page.
        pageIndexView.setVisibility(View.INVISIBLE);
        pageIndexView.setScreenMetrics(metrics.widthPixels, metrics.density);
        RelativeLayout.LayoutParams pageIndexLayoutParams = new RelativeLayout.LayoutParams(pageIndexView.getLayoutParams());
        pageIndexLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chapterListView = new PullRefreshLayout(this, mainPageView, scrollView, this);
        registerSkinView(chapterListView);
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.addView(chapterListView);
        rootLayout.addView(pageIndexView, pageIndexLayoutParams);
        pageLayout.addView(rootLayout);
        // Theme colours can be applied only now that mainPageView and rootLayout exist.
        updateUIResource();
    }

    // 根据当前页设置翻页按钮是否可用
    final void updatePageIndex() {

        if (pageIndexView != null) {
            if (currentPage <= 1) {
                pageIndexView.setButtonsEnabled(false, true);
            } else if (currentPage == totalPages) {
                pageIndexView.setButtonsEnabled(true, false);
            } else
                pageIndexView.setButtonsEnabled(true, true);
        }

    }

    public void showLoading() {

        if (loadingView != null) {
            loadingView.showLoading();
        }

    }

    public void setKeepLoading(boolean keepLoading) {
        this.keepLoading = keepLoading;
    }

    /**
     * Ends the pull-to-refresh animation and passes the flag on; true is passed after successful
     * loads, false after failures.
     */
    public void setLoadingVisible(boolean visible) {
        if (chapterListView != null)
            chapterListView.finishRefresh(visible);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePageIndexOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        finishReaders();

        activeState = 1;
        if (instance != null && instance != this) {
            instance.finish();
        }
        instance = this;
        LayoutInflater inflate = LayoutInflater.from(instance);
        loadingHintView = (LogionLoadingHintView) inflate.inflate(R.layout.logion_loading_data_hint, null);
        IntentFilter orderNumFilter = new IntentFilter("BROADCAST_ORDER_NUM");
        this.registerReceiver(orderNumReceiver, orderNumFilter);
        skinFilter = new IntentFilter();
        skinFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(skinReceiver, skinFilter);
        registerDownloadReceiver();
        needUpdate = false;
        lastPage = 1;
        pollPendingRequest();
        // 获取书籍信息
        if (!getIntentData()) {
            SessionErrorDialog dialog = new SessionErrorDialog(this);
            dialog.showErrorMessage(false);
            finish();
            return;
        }
        loadingView = new LoadingDialog(this, false);
        loadingView.setCancelListener(new ChapterListCancelListener(this));
        loadingView.prepare();
        // 内容不是杂志类型
        if (!(contentType.equalsIgnoreCase("3"))) {
            loadingHintView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            setContentView(loadingHintView);
            // 网络是否可用
            if (!(NetworkManager.getInstance(this).isNetworkAvailable())) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                if (loadingView != null) {
                    if (loadingView.isLoading() == true) {
                        loadingView.hideLoading();
                    }
                }
                finish();
                return;
            }
            instance = this;
            this.needUpdate = true;
            this.chapterListPresenter = new BSBChapterPageInfoPresenter(this.instance, this.handler);
            this.bookPresenter = new ChapterListPresenter(this.instance, this.handler);
            this.subscribePresenter = new SubmitMonthlyTicketPresenter(this.instance, this.handler);
            this.reservePresenter = new SubmitVotePresenter(this.instance, this.handler);
            // Asks for the page picked from ORDER_NUM; for page 2 the start is (2 - 1) * 200 + 1 =
            // 201.
            sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
            // The key contentId_page is what the token 67 response must match to be shown.
            pendingRequests.add(contentId + "_" + currentPage);
        } else {
            instance = this;
            this.needUpdate = true;
            catalogPresenter = new ContentInfoPresenter(instance, handler);
            // blockData is still null here, so the views are built empty; updateView returns early
            // for magazines.
            this.initView();
            this.buildChapterViews();
            this.updateView();
            this.addChapterViewsToContainer();
            // The queue key for a magazine is the bare contentId, which the token 76 handler
            // compares against.
            sendBlockRequest("-99", contentId, "-99", "-1");
            pendingRequests.add(contentId);
            this.showLoading();
            // Setting firstLoad here keeps handleResult from building the layout a second time
            // when the block data arrives.
            firstLoad = false;
        }
        registerSkinView(this.loadingHintView);
        registerSkinView(loadingView);
        registerSkinView(pageLayout);
        registerSkinView(chapterListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (this.loadingHintView != null) {
            this.loadingHintView.setVisibility(View.GONE);
            this.loadingHintView = null;
        }
        if (this.chapterListPresenter != null) {
            this.chapterListPresenter.release();
            this.chapterListPresenter = null;
        }
        if (this.bookPresenter != null) {
            this.bookPresenter.release();
            this.bookPresenter = null;
        }
        if (this.subscribePresenter != null) {
            this.subscribePresenter.release();
            this.subscribePresenter = null;
        }
        if (this.reservePresenter != null) {
            this.reservePresenter.release();
            this.reservePresenter = null;
        }
        this.activeState = 0;
        if (this.loadingView != null) {
            if (this.loadingView.isLoading() == true) {
                this.loadingView.hideLoading();
                this.setLoadingVisible(false);
            }
        }

        this.loadingView = null;
        if (this.menuView != null) {
            this.menuView.setMenuState(0);
            this.menuView = null;
        }
        // Removes this page's queue entry if its request never got a response, unless a newer
        // page has already taken over the queue.
        if (instance == this) {
            pollPendingRequest();
        }
        unregisterReceiver(orderNumReceiver);
        if (skinReceiver != null) {
            unregisterReceiver(skinReceiver);
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        // Once the list is null, registerSkinView does nothing and later calls cannot add to it.
        mSkinViewList.clear();
        mSkinViewList = null;
        this.pageId = null;
        this.blockId = null;
        if (blockViews != null && !blockViews.isEmpty()) {
            for (int i = 0; i < blockViews.size(); i++) {
                if (blockViews.get(i) != null) {
                    ((BaseView) blockViews.get(i)).release();
                }
            }
            blockViews.clear();
            resetSelection();
            blockViews = null;
        }
        super.onDestroy();
    }

    /**
     * Set when the back key goes down in this activity, so that only a matching release finishes
     * it.
     */
    private boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = true;
            backPressed = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP && backPressed == true)
            {
                backPressed = false;
                finish();
            }
        }
        else{
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (NetworkManager.getInstance(this).isNetworkAvailable()) {
                showDownloadMenu();
                if (menuView.getParent() == null) {
                    windowManager.addView(menuView, menuLayoutParams);
                }
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentType.equalsIgnoreCase("3")) {
            buildChapterViews();
            addChapterViewsToContainer();
            scrollView.scrollTo(0, 0);
        } else {
            updatePageIndex();
            AppLogger.error("BookChapterList", "onResume123");
            if (needReloadOnResume) {
                sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + currentPage);
                showLoading();
                needReloadOnResume = false;
            }
            boolean isNightTheme = ThemeResources.isNightMode();
            if (isNightTheme != nightMode) {
                nightMode = isNightTheme;
                updateUIResource();
            }
        }
    }

    @Override
    public void pullRefreshStart() {
        // 刷新当前页面
        lastPage = currentPage;
        requestCurrentPage();
    }

    /**
     * Reloads the page being shown. For page 1 or lower the start index is -1 and the key is page
     * 1.
     */
    final void requestCurrentPage() {
        if (!NetworkManager.getInstance(this).isNetworkAvailable()) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            if (loadingView != null) {
                if (loadingView.isLoading() == true) {
                    loadingView.hideLoading();
                    setLoadingVisible(false);
                }
            }
        } else {
            if (loadingView != null) {
                this.showLoading();

            }
            needUpdate = true;
            if (currentPage < 2) {
                sendChapterListRequest(contentId, -1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + "1");
            } else {
                sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + currentPage);
            }
        }
    }

    @Override
    public void onPageSelected(int pageNo, int totalPage) {
        if (currentPage != pageNo) {
            updatePageIndex();
            lastPage = currentPage;
            needUpdate = true;
            currentPage = pageNo;
            if (!(NetworkManager.getInstance(this).isNetworkAvailable())) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                if (loadingView != null) {
                    if (loadingView.isLoading() == true) {
                        loadingView.hideLoading();
                    }
                }
                // 显示之前的页
                pageIndexView.setPageRange(startIndex, PAGE_SIZE, lastPage);
            } else {
                // Example: page 3 asks for chapters starting at (3 - 1) * 200 + 1 = 401, with a
                // count of 200.
                sendChapterListRequest(contentId, (pageNo - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + pageNo);
                AppLogger.info("BookAbstract", "BookChapterList.seekToPage(pageNum=" + pageNo + ", lastNum=" + totalPage + "), send getchapterlist request by contentid=" + contentId + ", start="
                        + ((pageNo - 1) * PAGE_SIZE + 1) + ", count=" + PAGE_SIZE);
                this.showLoading();
            }
        }
    }

    @Override
    public void onPreviousPage() {
        lastPage = currentPage;
        needUpdate = true;
        currentPage--;
        if (currentPage < 1) {
            currentPage = 1;

        } else {
            pageIndexView.setPageRange(startIndex, PAGE_SIZE, currentPage);
            if (!(NetworkManager.getInstance(this).isNetworkAvailable())) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                if (loadingView != null) {
                    if (loadingView.isLoading() == true) {
                        loadingView.hideLoading();
                    }
                }
                pageIndexView.setPageRange(startIndex, PAGE_SIZE, lastPage);
            } else {
                sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + currentPage);
                this.showLoading();
            }
        }
    }

    @Override
    public void onNextPage() {
        if (currentPage < 1) {
            currentPage = 1;
        }
        lastPage = currentPage;
        needUpdate = true;
        currentPage++;
        if (currentPage > totalPages) {
            currentPage = totalPages;
        } else {
            pageIndexView.setPageRange(startIndex, PAGE_SIZE, currentPage);
            if (!(NetworkManager.getInstance(this).isNetworkAvailable())) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                if (loadingView != null) {
                    if (loadingView.isLoading() == true) {
                        loadingView.hideLoading();
                    }
                }
                pageIndexView.setPageRange(startIndex, PAGE_SIZE, lastPage);
            } else {
                sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + currentPage);
                this.showLoading();
            }
        }
    }

    @Override
    public void onChapterRetry(int requestId, int page, String status) {
        if (NetworkManager.getInstance(this).isNetworkAvailable()) {
            if (!firstLoad) {
                sendChapterListRequest(contentId, (currentPage - 1) * PAGE_SIZE + 1, PAGE_SIZE);
                pendingRequests.add(contentId + "_" + currentPage);
            }
        } else {
            DRMTasks.getInstance(instance).retryRequest(requestId);
        }
    }

    @Override
    public void onBlockResult(Object message, int requestID) {
    }

    /**
     * Sends a chapter-list request through the presenter if one exists, and always records start
     * as startIndex for the pager.
     */
    public void sendChapterListRequest(String contentId, int start, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", this.contentId);
        bundle.putInt("start", start);
        bundle.putInt("count", count);
        if (this.chapterListPresenter != null) {
            this.chapterListPresenter.sendWithArgs(bundle);
        }

        this.startIndex = start;
        AppLogger.debug("BookAbstract", "sendGetChapterlistRequest");
    }

    /**
     * Requests the catalogue blocks for magazine content; the result arrives in handleResult with
     * token 76.
     */
    public void sendBlockRequest(String catalogId, String contentId, String pageId, String blockId) {
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", catalogId);
        bundle.putString("contentId", contentId);
        bundle.putString("blockId", blockId);
        bundle.putString("pageId", pageId);

        if (catalogPresenter != null) {
            catalogPresenter.sendWithArgs(bundle);
        }
        AppLogger.debug("BookAbstract", "sendGetChapterlistRequest");
    }

    /**
     * Sorts every presenter response in a fixed order: ignored when no update is expected, then
     * session errors, then network loss, then chapter pages (67), magazine blocks (76), and the
     * flower, ticket, favourite and reserve results.
     */
    protected void handleResult(String errorCode, int callingToken, Object response) {
        AppLogger.info("BookAbstract", "BookChapterList.handleResult(request=" + callingToken + ") entered, mNeedUpdate=" + needUpdate + ", status=" + errorCode);

        if (!needUpdate) {
            pollPendingRequest();
        } else if (errorCode != null && (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("7071"))) {
            pollPendingRequest();
            if (loadingView != null)
                loadingView.hideLoading();
            this.setLoadingVisible(false);
            if (!firstLoad && !contentType.equalsIgnoreCase("3")) {
                currentPage = lastPage;
                pageIndexView.setPageRange(startIndex, PAGE_SIZE, currentPage);
                updatePageIndex();
            }
            // A new session dialog is shown only when dismissStaleDialogs returns false.
            if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                SessionErrorDialog dialog = new SessionErrorDialog(this);
                dialog.handleSessionError(true, errorCode, new ResendRequestListener(this, callingToken));
            }
        } else if (errorCode != null && errorCode.equals("-2")) {
            pollPendingRequest();
            if (loadingView != null)
                loadingView.hideLoading();
            this.setLoadingVisible(false);
            Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
            finish();
        } else if ((callingToken == 67) && !contentType.equalsIgnoreCase("3")) {
            if (!errorCode.equalsIgnoreCase("0")) {
                // 第一页数据出错，则退出当前页面
                if (firstLoad) {
                    Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // 数据加载错误，退回上一页显示
                    currentPage = lastPage;
                    pageIndexView.setPageRange(startIndex, PAGE_SIZE, currentPage);
                    updatePageIndex();
                }
            } else {
                // Drops responses for pages the user has already left. Example: on page 3 the
                // queue holds x_2 then x_3. The page 2 reply polls x_2, which does not match x_3,
                // so it only hides the spinner; the page 3 reply then polls x_3 and is shown.
                String id = (String) pendingRequests.poll();
                if (id != null && id.equalsIgnoreCase(contentId + "_" + currentPage)) {
                    // The layout is built only when the first page arrives, so offline launches
                    // never build it.
                    if (firstLoad)
                        this.initView();
                    updatePageIndex();
                    chapterListData = (ChapterListData) response;
                    if (chapterListData == null) {
                        loadingView.hideLoading();
                        this.setLoadingVisible(false);
                        SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(this);
                        sessionErrorDialog.showErrorMessage(false);
                        finish();
                    } else {
                        // The logo from the intent takes priority; the response's logo fills it
                        // only when none was passed.
                        if (bigLogo == null) {
                            bigLogo = chapterListData.getBigLogo();
                        }
                        // The scroll resets and totalPages is set before the blocks are rebuilt
                        // and added, so the pager matches the new page.
                        scrollView.scrollTo(0, 0);
                        updateView();
                        lastPage = currentPage;
                        this.buildChapterViews();
                        this.addChapterViewsToContainer();
                        if (loadingView.isLoading() == true)
                            loadingView.hideLoading();
                        this.setLoadingVisible(true);
                        firstLoad = false;
                    }

                } else {
                    if (loadingView != null) {
                        if (loadingView.isLoading() == true) {
                            loadingView.hideLoading();
                        }
                    }
                    this.setLoadingVisible(false);
                }
            }

        } else if (callingToken == 76) {
            ResponseData resp = (ResponseData) response;
            if (!(NetworkManager.getInstance(this).isNetworkAvailable())) {
                pollPendingRequest();
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String pollId = (String) pendingRequests.poll();
                AppLogger.debug("BookAbstract", "BookAbstract.java handleResult() !mContentID.equalsIgnoreCase(id) = " + !contentId.equalsIgnoreCase(pollId));
                if (!contentId.equalsIgnoreCase(pollId)) {
                    loadingView.hideLoading();
                    this.setLoadingVisible(false);
                    return;
                }
                if (errorCode != null && !errorCode.equalsIgnoreCase("0")) {
                    loadingView.hideLoading();
                    this.setLoadingVisible(false);
                    if (errorCode != null && errorCode.length() > 0) {
                        Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return;
                } else {
                    if (resp == null) {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        loadingView.hideLoading();
                        this.setLoadingVisible(false);
                        finish();
                        return;
                    }
                    // The raw response is released once it has been parsed into blockData.
                    this.blockData = BlockInfoParser.getInstance().parse(resp);
                    if (resp != null) {
                        resp.release();
                    }
                    if (blockData == null) {
                        loadingView.hideLoading();
                        this.setLoadingVisible(false);
                        SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(this);
                        sessionErrorDialog.showErrorMessage(false);
                        finish();
                        return;
                    }
                    if (firstLoad)
                        this.initView();
                    this.buildChapterViews();
                    this.updateView();
                    this.addChapterViewsToContainer();
                    firstLoad = false;
                    loadingView.hideLoading();
                    this.setLoadingVisible(true);
                }
            }
        }
        else {
            // Token 7: a null or "0" code counts as a successful flower gift.
            if (callingToken == 7) {
                this.dismissProgressDialog();
                if (errorCode == null || errorCode.equalsIgnoreCase("0")) {
                    // 鲜花赠送成功
                    String message = getString(R.string.uilit_send_flower) + getString(R.string.success);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                }
            } else if (callingToken == 15) {
                dismissProgressDialog();
                ResponseData resp = (ResponseData) response;
                if (errorCode != null && !errorCode.equalsIgnoreCase("0") && !(errorCode.equalsIgnoreCase("7107"))) {
                    Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_LONG).show();
                } else if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
                    if (resp == null) {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    ticketInfo = MonthlyTicketParser.getInstance().parseSubmitResult(resp);
                    if (resp != null) {
                        resp.release();
                    }
                    if (ticketInfo == null) {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                } else if (("7107").equalsIgnoreCase(errorCode)) {
                    try {
                        if (resp == null) {
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ticketInfo = MonthlyTicketParser.getInstance().parseTicketShortage(resp);
                        if (resp != null) {
                            resp.release();
                        }
                        if (ticketInfo == null) {
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (ticketInfo != null) {
                            // The title and subtitle are kept for the purchase flow before the
                            // dialog is shown.
                            ticketTitle = ticketInfo.getTicketTitle();
                            ticketSubtitle = ticketInfo.getTicketSubtitle();
                            showTicketNotEnoughDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (callingToken == 6) {
                // Token 6: code 7018 means the favourites list is full and gets a confirm dialog;
                // other non-zero codes show a toast.
                this.dismissProgressDialog();
                if (errorCode != null && errorCode.equalsIgnoreCase("7018")) {
                    ReaderDialog mAlert = new ReaderDialog(this, 0, 1);
                    mAlert.setMessage(R.string.abstract_favoriate_full)
                            .setPositiveButton(R.string.button_confirm, new DialogDismissClickListener(this, mAlert)).show();
                } else if (errorCode != null && !errorCode.equalsIgnoreCase("0")) {
                    Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                } else {
                    String favoriteText = getString(R.string.abstract_favoriate_toast);
                    String successText = getString(R.string.success);
                    String favoriteEnd = getString(R.string.abstract_favoriate2);
                    Toast.makeText(this, favoriteText + successText + favoriteEnd, Toast.LENGTH_SHORT).show();
                }
            }

            // 预定
            if (callingToken == 11) {
                // Clears the reserve state held statically by both block types. The reserved name
                // is taken from BoutiqueSalesBlock first, then ReserveBlock, or left empty.
                ReserveBlock.resetReserveState();
                BoutiqueSalesBlock.resetReserveState();
                String errMsg = ErrorMessages.getMessage(errorCode);
                String contentName = "";
                if (BoutiqueSalesBlock.reservedContentName != null) {
                    contentName = BoutiqueSalesBlock.reservedContentName;
                } else if (ReserveBlock.reservedContentName != null) {
                    contentName = ReserveBlock.reservedContentName;
                }
                if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
                    String string = getString(R.string.boutique_reserve_success1) + contentName + getString(R.string.boutique_reserve_success_boutiquesales2);
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                    // After a successful reservation the current page is reloaded.
                    requestCurrentPage();
                } else if (errorCode != null && errorCode.equalsIgnoreCase("2049")) {
                    ConsumeWarningDialog.showDialog(this, getString(R.string.consume_warning_title), getString(R.string.server_response_2049));
                } else if (errorCode != null && errorCode.equalsIgnoreCase("2027")) {
                    Toast.makeText(this, getString(R.string.subscribe_catalog_limit_non_cm_user), Toast.LENGTH_LONG).show();
                } else if (errorCode != null && (!errorCode.equalsIgnoreCase("-1")) && (errMsg != null && errMsg.length() > 0)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    String string = getString(R.string.boutique_reserve_failed);
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                }
            }
            // Token 8 shows only success, the 2049 warning or the generic failure.
            if (callingToken == 8) {
                if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
                    String string = getString(R.string.boutique_reserve_success);
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                } else if (errorCode != null && errorCode.equalsIgnoreCase("2049")) {
                    ConsumeWarningDialog.showDialog(this, getString(R.string.consume_warning_title), getString(R.string.server_response_2049));
                } else {
                    String string = getString(R.string.boutique_reserve_failed);
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Closes the progress dialog if one is open and clears the field so it is not dismissed twice.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void updateUIResource() {
        if (mainPageView != null) {
            View multiDownload = mainPageView.findViewById(R.id.chapter_list_multidownload_item);
            if ("2".equals(contentType) || "5".equals(contentType)) {
                multiDownload.setVisibility(View.VISIBLE);
                multiDownload.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
                // The bulk-download widgets are looked up again here and their fields overwritten.
                selectAllCheckBox = (CheckBox) multiDownload.findViewById(R.id.chapter_checkbox_download_status);
                selectAllCheckBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));
                selectAllText = (TextView) (multiDownload.findViewById(R.id.text));
                selectAllText.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
                selectedSizeText = (TextView) (multiDownload.findViewById(R.id.text_size));
                selectedSizeText.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
                dividerLine = ((LinearLayout) multiDownload.findViewById(R.id.interal_line));
                dividerLine.setBackgroundColor(ThemeResources.getColor(R.color.chapterlist_interal_line));

                downloadButton = (Button) multiDownload.findViewById(R.id.buttondownload);
                downloadButton.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
                downloadButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
            }
            mainPageView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            contentContainer.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            scrollView = (ScrollView) mainPageView.findViewById(R.id.book_main_page_scrollview);
            scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            mTitleTextView.setText(this.getResources().getString(R.string.abstract_contentlist));
            rootLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            if (bottomText != null) {
                bottomText.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            }
            // 分隔线
            if (ReaderPreferences.isNightTheme() && ThemeResources.hasNightResources()) {
                if (dividerLine != null) {
                    dividerLine.setBackgroundColor(0xff494444);
                }
            } else {
                if (dividerLine != null) {
                    dividerLine.setBackgroundColor(0xffdadada);
                }
            }
            if (chapterViews != null) {
                for (ChapterListBlock cp : chapterViews) {
                    cp.updateUIResource();
                }
            }
            if (latestBlock != null) {
                this.latestBlock.updateUIResource();
            }

            if (pageLayout != null) {
                pageLayout.updateUIResource();
            }

            if (pageIndexView != null) {
                pageIndexView.updateUIResource();
            }
            for (MainScreenCallback callback : (List<MainScreenCallback>) mSkinViewList) {
                if (callback != null)
                    callback.updateUIResource();
            }
        }

    }

    @Override
    public void registerSkinView(MainScreenCallback callback) {
        if (mSkinViewList != null) {
            mSkinViewList.add(callback);
        }
    }

    /**
     * Listens for download broadcasts; the receiver is unregistered in onDestroy.
     */
    public void registerDownloadReceiver() {
        IntentFilter intent = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
        this.registerReceiver(downloadReceiver, intent);
    }
}
