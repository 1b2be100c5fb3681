/*
 * Builds the local bookshelf screen as a vertical layout, with a header view above a shelf list,
 * from book records read through DatabaseHelper. The (Context, CMActivity) constructor runs
 * initData then initViews, so the database, header and scanner exist before any view is added. A
 * floating menu panel is rebuilt from a fresh query each time it opens. Its visible entries depend
 * on how many records are finished, paused or failed, on login state and on the scanner's item
 * count. Bulk start and pause go through DownloadController, with eventHandler passed to each
 * started download. onResume, onPause, onDestroy and onActivityResult are public hooks that a host
 * calls; none is tied to the view's own attach or detach.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadController;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the (Context, CMActivity) constructor fills context, activity and the helpers, so the other
 * methods depend on that form.
 */
public class LocalBookShelf extends LinearLayout {
    // 上下文对象
    public Context context;
    /**
     * Created in initData with downloadCallback as its callback, and set to null in onDestroy.
     */
    BookshelfSync downloadManager;
    // 当前活动
    CMActivity activity;
    // 窗口管理器，用于管理悬浮窗口的显示/隐藏
    private WindowManager windowManager;
    // 窗口参数配置，控制悬浮窗口的位置、大小等属性
    private WindowManager.LayoutParams windowParams;
    // 数据库操作辅助类
    private DatabaseHelper database;

    // 未下载完成的书籍列表
    List unfinishedItems;

    // 统计当前下载完成的书籍数量
    private int finishedCount;
    // 下载暂停状态标识
    private boolean hasPaused;
    // 是否允许全部下载的标识
    boolean allowDownloadAll;

    // 书架内容列表（实际展示列表）
    LocalBookShelf2 shelfList;
    // 书籍列表（存储书籍数据）
    private List bookList;
    // 中心菜单弹窗（浮动菜单窗口）
    com.obletec.bplusc.view.CenterMenuPanel popupWindow;
    // 菜单点击监听器
    protected OnClickListener menuClickListener = new BookshelfMenuClickListener(this);
    // 书架头部视图
    BookshelfAdvertiser headerView;
    /**
     * Its item count decides whether menu item 1 is shown in the menu opened off the home page.
     */
    BookshelfList fileScanner;
    // 工具栏菜单配置
    private ToolbarMenu popupConfig;
    /**
     * Created anew by showMenuPopup and dismissed by hideMenuPopup only while it is still showing;
     * set to null in onDestroy.
     */
    com.obletec.bplusc.app.LoadingDialog menuPopup;
    /**
     * Its popup is dismissed by refreshDownloadState on each onResume; after onDestroy sets it to
     * null, that dismissal is skipped.
     */
    ShelfPopupHelper syncHelper;
    Handler resumeHandler = new BookshelfResultHandler(this);
    // 登录回调监听器
    com.obletec.bplusc.login.LoginCallback2 loginListener = new BookshelfDialogTask(this);
    LoginResultListener bookChangeListener = new LocalBookShelfLoginListener(this);
    LoginResultListener downloadChangeListener = new LocalBookShelfLoginRetryListener(
        this);
    Handler refreshHandler = new LocalBookShelfHandler(this);
    // 传给下载任务的处理器
    private Handler eventHandler = new BookOrderProgressHandler(this);
    Handler updateHandler = new ShelfRefreshHandler(this);
    // 数据同步回调类
    private SyncCallback downloadCallback = new BookshelfSyncCallback(this);
    // 版本检查更新处理类
    com.obletec.bplusc.presenter.CheckUpdatePresenter presenter;
    // 版本更新地址
    String updateUrl;
    
    /**
     * All three are reset to zero at the start of each startAllDownloads pass. selectedCount then
     * counts the fascicle books met in that pass, and startedCount is zeroed again for each
     * fascicle book that gets restarted.
     */
    int startedCount;
    int skippedCount;
    int selectedCount;


    /**
     * 构造方法，用于XML布局初始化
     *
     * @param context 上下文环境
     * @param attrs   XML布局属性集合
     */
    public LocalBookShelf(Context context, AttributeSet attrs) {
        // Only calls super: context, activity, database and shelfList stay null and init never
        // runs, so refreshData quietly does nothing and most other methods need the second
        // constructor.
        super(context, attrs);
    }

    /**
     * 构造方法，用于代码构造
     *
     * @param context  上下文环境
     * @param activity 当前活动
     */
    public LocalBookShelf(Context context, CMActivity activity) {
        super(context);
        // context and activity must be set before init, because initData passes context to every
        // helper it creates.
        this.context = context;
        this.activity = activity;
        ReaderPreferences.init(this.context);
        init();

    }
    
    /**
     * 显示升级弹窗
     * @param type 升级类型
     */
    void showUpgradeDialog(int type){
        // Opens UpgradeDialog as a separate activity; updateUrl is passed as it stands, even when
        // it is null, under the extra key update_url.
        Intent intent = new Intent(activity, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_TYPE, type);
        intent.putExtra("update_url", updateUrl);
        activity.startActivity(intent);
    }
    
    /**
     * 上报事件
     * @param id 事件标识
     * @param label 事件标签
     */
    final void logEvent(String id, String label)
    {
        // Every call in this class passes an empty label.
        TrackManager.getInstance().onEvent(context, id, label);
    }

    /**
     * 初始化业务数据
     * 创建数据库连接、头部视图、书籍列表、下载状态及同步回调
     */
    private void initData() {
        database = new DatabaseHelper(context);
        headerView = new BookshelfAdvertiser(context, null);
        ReaderPreferences.init(context);
        fileScanner = new BookshelfList(context);
        syncHelper = new ShelfPopupHelper();
        // Must stay after the DatabaseHelper is created, since loadDownloadItems queries the
        // database.
        loadDownloadItems();
        downloadManager = new BookshelfSync(context);
        // downloadCallback is a field initializer, so it already exists when it is handed to the
        // sync object here.
        downloadManager.setCallback(downloadCallback);
    }

    /**
     * 初始化视图
     * 创建主书架界面，包括头部视图和书架列表
     */
    private void initViews() {
        // 设置垂直方向排列
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background));
        
        // 头部视图置于书架列表之上
        shelfList = new LocalBookShelf2(context, new BookListProvider(this));
        // Adding the header first puts it at the top of the vertical layout, above the shelf list.
        addView(headerView.getView());
        addView(shelfList);
    }

    /**
     * 查询 type 不为 3 的书籍记录，按 chapter_id 排序
     */
    private List queryBooks() {
        return database.query("type <> 3 ", null, "chapter_id", false);
    }

    /**
     * Creates the list only when it is null and then appends, so each call adds the current
     * non-finished records to whatever the list already holds. Example: records with statuses
     * FINISH, PAUSE and FAIL add two entries and set hasPaused; hasPaused is never cleared here.
     */
    private void loadDownloadItems() {
        if (unfinishedItems == null) {
            unfinishedItems = new ArrayList<DownloadData>();
        }
        bookList = queryBooks();
        for (int i = 0; i < bookList.size(); i++) {
            DownloadData book = (DownloadData) bookList.get(i);
            if (book.downloadStatus != DownloadState.DOWNLOAD_FINISH.ordinal()) {
                unfinishedItems.add(book);
            }
            if (book.downloadStatus == DownloadState.DOWNLOAD_PAUSE.ordinal()) {
                hasPaused = true;
            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing.
     */
    final void hideMenuPopup() {
        if (this.menuPopup != null) {
            if (this.menuPopup.isDialogShowing()) {
                this.menuPopup.dismissDialog();
            }
        }
    }

    final void startAllDownloads() {
        //上报一键开始入口.
        logEvent("bs_menu_dlAllStart", "");

        // Replaces the list built by loadDownloadItems with every queried record, finished ones
        // included; the loop below does its own status filtering.
        this.unfinishedItems = queryBooks();
        this.startedCount = 0;
        this.skippedCount = 0;
        this.selectedCount = 0;
        AppLogger.debug("tag", "allstart");
        // An empty shelf returns before any download is touched, with the counters already zeroed.
        if (this.unfinishedItems == null || this.unfinishedItems.size() == 0) {
            return;
        }
        for (int i = 0; i < this.unfinishedItems.size(); i++) {
            DownloadData bookItem = (DownloadData) this.unfinishedItems.get(i);
            // Counted for every fascicle book, whatever its status or content type.
            if (bookItem.isFascicleBook) {
                this.selectedCount++;
            }
            // skip content type "7"; restart paused or failed downloads
            if (!bookItem.contentType.equalsIgnoreCase("7") && (bookItem.downloadStatus == DownloadState.DOWNLOAD_PAUSE.ordinal() || bookItem.downloadStatus == DownloadState.DOWNLOAD_FAIL.ordinal())) {
                if (!bookItem.isFascicleBook) {
                    // downloadType "1" or "0" selects mode 2 of startDownload; any other value,
                    // null included, selects mode 1.
                    if ("1".equals(bookItem.downloadType) || "0".equals(bookItem.downloadType)) {
                        DownloadController.getInstance().startDownload(this.context, bookItem, this.eventHandler, 2);

                    } else {
                        DownloadController.getInstance().startDownload(this.context, bookItem, this.eventHandler, 1);
                    }
                } else {
                    this.startedCount = 0;
                    // A book that already carries fascicles starts them directly. Otherwise the
                    // full record is loaded by contentId; if that record has fascicles, it is
                    // reset to STARTING with progress 0 before the fascicle start, and if not, the
                    // book is started as a single item.
                    if (bookItem.fascicles != null && bookItem.fascicles.size() > 0) {
                        DownloadController.getInstance().handleAction(this.context, bookItem, DownloadAction.DOWNLOAD_START_FASCICLE);
                    } else {
                        DownloadData bookItemFull = database.queryBook(bookItem.contentId);
                        if (bookItemFull != null && bookItemFull.fascicles.size() > 0) {
                            bookItemFull.downloadStatus = DownloadState.DOWNLOAD_STARTING.ordinal();
                            bookItemFull.progress = 0;
                            DownloadController
                                    .getInstance().handleAction(this.context, bookItemFull, DownloadAction.DOWNLOAD_START_FASCICLE);
                        } else {
                            DownloadController.getInstance().handleAction(this.context, bookItem, DownloadAction.DOWNLOAD_START);
                        }
                    }
                }
            }
        }
    }

    final void pauseAllDownloads() {
        //上报全部暂停入口
        logEvent("bs_menu_dlAllPause", "");
        
        // Pausing is one DOWNLOAD_ALL_PAUSE action with a null book, so records are not walked
        // here; the query only refreshes unfinishedItems.
        this.unfinishedItems = queryBooks();
        shelfList.showProgress();
        DownloadController.getInstance().handleAction(this.context, null, DownloadAction.DOWNLOAD_ALL_PAUSE);
    }

    /**
     * Each call creates a new dialog and overwrites menuPopup, so hideMenuPopup only reaches the
     * latest one.
     */
    final void showMenuPopup() {
        this.menuPopup = new com.obletec.bplusc.app.LoadingDialog(this.activity, false);
        menuPopup.setCancelListener(new LocalBookShelfCancelListener(this));
        this.menuPopup.showDialog();
    }

    /**
     * 初始化主书架视图及相关业务数据
     * 整体初始化流程：1.初始化业务数据 2.初始化视图结构
     */
    public void init() {
        // The order is required: initViews adds headerView.getView(), and headerView is created in
        // initData.
        initData();
        initViews();
    }

    /** The fascicle list (16) and the other shelf screens (15) come back with the shelf changed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored; any result reloads the shelf list.
        refreshData();
    }

    /**
     * 显示或隐藏主菜单窗口
     * 
     * @param isHomePage 是否为首页模式
     */
    public void toggleMenu(boolean isHomePage) {
        // Does nothing while the shelf list is in edit mode. A showing panel is dismissed and
        // dropped; otherwise a new panel is built and attached.
        if (!this.shelfList.isEditMode()) {
            if (this.popupWindow != null && popupWindow.showing) {
                this.popupWindow.dismiss();
                this.popupWindow = null;
            } else {
                showPopupWindow(isHomePage);
                // A freshly built panel has no parent, so it is added here using the windowManager
                // and windowParams that showPopupWindow has just set.
                if (this.popupWindow.getParent() == null) {
                    this.windowManager.addView(popupWindow, windowParams);
                }
            }
        }
    }

    /**
     * 恢复视图状态及相关资源
     * 1.关闭同步弹窗 2.恢复书架列表 3.恢复头部视图
     */
    public void onResume() {
        AppLogger.error("LocalBookShelf", "onResume");
        logEvent("bs_enter", "");
        // Dismisses the sync popup before the list and header resume.
        refreshDownloadState();
        shelfList.onResume();
        // headerView is null after onDestroy, so a later resume skips it.
        if (headerView != null) {
            headerView.showNext();
        }
    }

    /**
     * 显示主菜单悬浮窗口
     * 
     * @param isHomePage 是否为首页模式
     */
    public void showPopupWindow(boolean isHomePage) {
        // Scans every shelf record to count finished ones and to note any that are paused or
        // failed; the counts decide ToolbarMenu.isDownloading, allowDownloadAll and which items
        // the panel shows.
        unfinishedItems = queryBooks();
        hasPaused = false;
        finishedCount = 0;
        if (unfinishedItems.size() > 0) {
            for (int i = 0; i < unfinishedItems.size(); i++) {
                DownloadData bookItem = (DownloadData) unfinishedItems.get(i);
                if (bookItem.downloadStatus == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                    finishedCount++;
                }
                if (bookItem.downloadStatus == DownloadState.DOWNLOAD_PAUSE.ordinal()
                        || bookItem.downloadStatus == DownloadState.DOWNLOAD_FAIL.ordinal()) {
                    hasPaused = true;
                }

            }
        }
        // ToolbarMenu.isDownloading is static, so the value set here is shared by every
        // ToolbarMenu, including the one built below.
        if (hasPaused) {
            ToolbarMenu.isDownloading = true;
            allowDownloadAll = false;
        } else {
            ToolbarMenu.isDownloading = false;
            allowDownloadAll = true;
        }
        // Overrides the paused check when everything is finished. Example: with three records all
        // FINISH, or an empty shelf where 0 equals 0, isDownloading becomes true and
        // allowDownloadAll false.
        if (finishedCount == unfinishedItems.size()) {
            ToolbarMenu.isDownloading = true;
            allowDownloadAll = false;
        }

        // A previous panel reference is dropped without being dismissed; toggleMenu reaches here
        // only when no panel is showing.
        if (this.popupWindow != null) {
            this.popupWindow = null;
        }

        if (this.popupWindow == null) {
            this.popupConfig = new ToolbarMenu();
            // The menu type is chosen from home page versus other pages and from whether
            // ReaderPreferences.getMode() equals "default"; the numbers go to ToolbarMenu as they
            // stand.
            if (isHomePage) {
                if (ReaderPreferences.getMode().equals("default")) {
                    this.popupConfig
                            .setMenuType(85);
                } else {
                    this.popupConfig
                            .setMenuType(122);

                }
            } else {
                if (ReaderPreferences.getMode().equals("default")) {
                    this.popupConfig.setMenuType(31);
                } else {
                    this.popupConfig.setMenuType(48);
                }
            }

            this.popupWindow = new CenterMenuPanel(this.context,
                    this.popupConfig.getMenuIcons(), this.popupConfig.getMenuTitles(), this.popupConfig.getMenuIds());
            // popupConfig is only needed to read icons, titles and ids, so it is released once the
            // panel is built.
            this.popupConfig = null;

            // Item rules off the home page: item 4 follows login state, and item 1 needs
            // fileScanner to hold at least one item.
            if (!isHomePage) {
                if (LoginModel.isLoggedIn()) {
                    this.popupWindow.showItem(4);
                } else {
                    this.popupWindow.hideItem(4);
                }
                if (this.fileScanner != null && this.fileScanner.getItemCount() > 0) {
                    this.popupWindow.showItem(1);
                } else {
                    this.popupWindow.hideItem(1);
                }
            }
            // On the home page, item 0 is hidden when the shelf is empty or every record is
            // finished.
            if (isHomePage && (this.unfinishedItems.size() < 1 || finishedCount == unfinishedItems.size())) {
                this.popupWindow.hideItem(0);
            }
            this.popupWindow.setVisibility(View.VISIBLE);
            // Taken from the activity, so activity must be non-null when the menu opens.
            this.windowManager = activity.getWindowManager();
            this.popupWindow.setWindowManager(this.windowManager);

            // Width comes from the panel, height wraps its content, and the gravity set below
            // anchors the panel at the bottom centre with a transparent pixel format.
            this.windowParams = new WindowManager.LayoutParams(
                    this.popupWindow.getMenuWidth(context),
                    (ViewGroup.LayoutParams.WRAP_CONTENT), 0, 0, 1000,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            this.windowParams.gravity = Gravity.CENTER
                    | Gravity.BOTTOM;
            this.popupWindow.setOnMenuClickListener(menuClickListener);
        }
    }

    /**
     * 暂停视图状态及相关资源
     */
    public void onPause() {
        // Only the shelf list has a pause step; the header is not paused here.
        shelfList.onPause();
        AppLogger.error("LocalBookShelf", "onPause");
    }

    /**
     * 销毁视图资源
     * 1.释放数据引用 2.销毁子组件 3.移除资源引用
     */
    public void onDestroy() {
        // lastBookPath is static on LocalBookShelf2, so clearing it here also affects any later
        // shelf instance.
        LocalBookShelf2.lastBookPath = null;

        this.syncHelper = null;

        // A showing panel is dismissed first; the reference is then dropped either way.
        if (this.popupWindow != null && popupWindow.showing) {
            this.popupWindow.dismiss();
        }
        this.popupWindow = null;

        this.menuPopup = null;
        this.downloadManager = null;
        // The header's receiver is unregistered before the header is dropped; the null check skips
        // this on a repeated call.
        if (headerView != null) {
            headerView.unregisterReceiver();
            headerView = null;
        }

        if (shelfList != null) {
            shelfList.onDestroy();
        }
        AppLogger.error("LocalBookShelf", "onDestroy");
    }

    /**
     * 派发键盘事件
     * 
     * @param event 键盘事件对象
     * @return boolean 事件是否被消费
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of MENU and BACK are handled. Every other key and every key-up returns
        // false without calling super, so this method does not pass them to child views.
        boolean isHandled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // MENU is reported as handled even in edit mode, where the menu stays closed.
            logEvent("bs_click_menu", "");
            isHandled = true;
            if (!this.shelfList.isEditMode()) {
                toggleMenu(false);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first leaves edit mode, then closes a showing panel; if neither applies, it
            // returns false so the host can handle back.
            if (this.shelfList.isEditMode()) {
                shelfList.resetEditMode();
                isHandled = true;
                return isHandled;
            }
            if (this.popupWindow != null && popupWindow.showing) {
                this.popupWindow.dismiss();
                this.popupWindow = null;
                isHandled = true;
                return isHandled;
            }
        }
        return isHandled;
    }

    /**
     * 关闭同步弹窗
     */
    /** Loads the shelf's items again and shows them. */
    public void refreshData() {
        // Does nothing when shelfList is null, as on a view built from XML.
        if (shelfList != null) {
            shelfList.refreshView();
        }
    }

    public void refreshDownloadState() {
        // Only dismisses the sync popup; no download records are read here.
        if (syncHelper != null) {
            syncHelper.dismissPopup();
        }
    }

    public BookshelfAdvertiser getHeaderView() {
        return headerView;
    }


}
