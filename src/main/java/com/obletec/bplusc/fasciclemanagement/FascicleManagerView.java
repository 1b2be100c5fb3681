/*
 * Lists the downloaded chapters of one book, read from the database by content id, and lets the
 * user open, delete, pause, resume or re-download them. The constructor registers the download
 * broadcast receiver, queries the rows and builds the FascicleAdapter before building the views
 * that show it. The helper listener classes call back into package-private fields and methods such
 * as adapter, dbHelper, popupMenu and reloadFascicles. The activity's lifecycle drives the view:
 * onStop unregisters the receiver, and onRestart registers it again and reloads the list.
 * showPopupMenu builds a new bottom menu on each call, and the caller then adds it to the window.
 */
package com.obletec.bplusc.fasciclemanagement;


import com.obletec.bplusc.httpservice.constant.DownloadAction;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadActionListener;
import com.obletec.bplusc.reader.ui.mainscreen.ActivityLifecycle;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.CancelListener;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述：下载管理<br>
 * 
 */
public class FascicleManagerView extends LinearLayout implements DownloadActionListener, ActivityLifecycle
{
    private ListView fascicleListView;

    /**
     * Adapter over the chapter rows. The listeners read rows from it by list position, and
     * reloadFascicles swaps in a new item list.
     */
    FascicleAdapter adapter;

    /**
     * Database access used for the first query, for reloads and deletes, and for the progress
     * reset in DownloadClickListener.
     */
    DatabaseHelper dbHelper;

    /**
     * Rows last loaded from the database for this book. showPopupMenu counts states over this
     * list, not over the adapter's current items.
     */
    private List<DownloadData> fascicles;

    /**
     * Items removed during this session. containsItem matches them on contentId plus chapterId,
     * and onStop clears the list.
     */
    private List<DownloadData> deletedItems;

    /**
     * The hosting activity. Several methods cast it to FascicleActivity, and MenuClickListener
     * casts it to CMActivity, so it must be both.
     */
    Context context;

    /**
     * 当前书籍信息
     */
    DownloadData bookInfo;

    /**
     * contentType values compared in buildReaderIntent: "2" and "6" open ComicReader, and "5"
     * opens ListeningBookActivity.
     */
    private final String typeComicA = "2";

    private final String typeAudio = "5";

    private final String typeComicB = "6";

    /**
     * Item id of the single context-menu entry added in onCreateContextMenu and matched in
     * onContextItemSelected.
     */
    private final int menuDeleteId = 0;

    /**
     * View ids given to the title-bar buttons. TitleClickListener switches on the same literal
     * values 99 and 97, and refreshTheme finds the buttons by these ids.
     */
    private final int catalogButtonId = 99;

    private final int menuButtonId = 97;

    /**
     * Id given to the title bar so refreshTheme can find it again with findViewById.
     */
    final private int navigatorId = 1;

    /**
     * 浮出样式
     */
    LoadingDialog floatingPanel;

    // 是否点击了刷新按钮
    public boolean isDownloading;

    /**
     * Snapshot of the adapter's items, taken by resumeDownloads and pauseDownloads.
     */
    private List<DownloadData> currentItems;

    /**
     * Set by resumeDownloads once it has walked a non-empty list; nothing in this class resets it.
     */
    boolean downloadsStarted = false;

    /**
     * 有停止的下载点
     */
    boolean hasPausedItems;

    /**
     * 下载完成的数目
     */
    private int finishedCount;
    
    /**
     * 底部弹出的菜单
     */
    CenterMenuPanel popupMenu;

    /**
     * Reset to zero on each resumeDownloads call.
     */
    int downloadCount;
    
    /**
     * Window layout for the popup menu, built in showPopupMenu. Callers pass it to
     * windowManager.addView after showPopupMenu returns.
     */
    WindowManager.LayoutParams popupLayoutParams;

    /**
     * The activity's window manager, captured in showPopupMenu; it is null until the first call.
     */
    WindowManager windowManager;

    /**
     * initData must run before initView, because initView hands the adapter built in initData to
     * the list view.
     */
    public FascicleManagerView(Activity activity, DownloadData bookInfo)
    {
        super(activity);
        this.context = activity;
        this.bookInfo = bookInfo;

        initData();
        initView();
    }

    /**
     * Picks the reader activity by contentType and copies the row's identifiers into extras. An
     * optional extra is skipped when chapterId or bookName is empty, when chapterNum is -1, or
     * when bigLogoImage is null. Any other contentType, for example "1", gives null, and callers
     * must check for that.
     */
    Intent buildReaderIntent(DownloadData downloadData)
    {
        Intent intent = null;
        if (downloadData.contentType.equals(typeComicA) || downloadData.contentType.equals(typeComicB))
        {
            intent = new Intent(context, ComicReader.class);
        }
        else if (downloadData.contentType.equals(typeAudio))
        {
            intent = new Intent(context, ListeningBookActivity.class);
        }
        if (intent != null)
        {
            intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
            if (!"".equals(downloadData.chapterId))
            {
                intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
            }

            if (downloadData.chapterNum != -1)
            {
                intent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
            }
            if (!"".equals(downloadData.bookName))
            {
                intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
            }
            if (downloadData.bigLogoImage != null)
            {
                intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogoImage);
            }

            intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
        }
        return intent;
    }

    /**
     * 上报日志
     * 
     */

    void reportEvent(String key, String attr)
    {
        TrackManager.getInstance().onEvent(context, key, attr);
    }

    /**
     * 
     * 功能描述：括号内监测. <br>
     * 
     * @param contentString 输入的字符串
     * @return 括号内内容
     */
    private String extractParenthesized(String contentString)
    {
        // Takes the text between the last '(' and the last ')'; e.g. "Name(Author)" gives
        // "Author". Returns null when either bracket is missing, or when the last ')' comes
        // before the last '('.
        int i = contentString.lastIndexOf("(");
        int j = contentString.lastIndexOf(")");
        String str = null;

        if (i != -1 && j > i)
        {
            str = contentString.substring(i + 1, j);
        }
        return str;
    }

    /**
     * 
     * 类功能描述：删除列表项<br>
     * 
     * @param position 项的位置
     */
    private void deleteItem(int position)
    {
        // The row must be read before removeItem, because afterwards the same position points to a
        // different row or to none.
        DownloadData data = adapter.getDownloadItem(position);

        // 删除列表项
        adapter.removeItem(position);

        // 删除文件管理中的文件
        HttpStorageUtils.deleteLocalFile(data.filePath);

        // 从数据库中删除
        int rowId = data.rowId;

        // Deletes by the row's database _id rather than by content and chapter id.
        dbHelper.deleteDownloads(" _id = ? ", new String[] {String.valueOf(rowId),});

        // 如果删除的是正在下载的项
        if (data.state == DownloadState.DOWNLOAD_STARTING.ordinal()
                || data.state == DownloadState.DOWNLOAD_WAIT.ordinal())
        {
            // 下载管理中删除对此项的引用
            DownloadHelper.getInstance().startPresenterDownload(context, data, DownloadAction.DOWNLOAD_DELETE);
        }
        deletedItems.add(data);
        if (adapter.getItems().size() == 0)
        {
            // 列表中没有了任何项目，返回listview
            ((FascicleActivity) context).finish();
        }
    }

    /**
     * Scans deletedItems in order and returns true at the first entry whose contentId and
     * chapterId both equal the given row's. equals is called on the argument's ids, so both must
     * be non-null.
     */
    final boolean containsItem(DownloadData data)
    {
        boolean result = false;
        for (int i = 0; i < deletedItems.size(); i++)
        {
            DownloadData tempData = deletedItems.get(i);
            if (data.contentId.equals(tempData.contentId) && data.chapterId.equals(tempData.chapterId))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 监听上下文菜单选项
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // 获取菜单信息
        AdapterView.AdapterContextMenuInfo menuInfo;

        try
        {
            // A menu opened by something other than an adapter view has a different
            // ContextMenuInfo type. The cast then fails and the item is ignored.
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        }
        catch (ClassCastException e)
        {
            return false;
        }

        switch (item.getItemId())
        {
        case menuDeleteId:
            // 点击删除，删除该项
            deleteItem(menuInfo.position);
            break;
        default:
            break;
        }
        // Returns false even after a delete has been handled, so the selection is not reported as
        // consumed from here.
        return false;
    }

    /**
     * 初始化各部件
     * 
     */
    private void initData()
    {
        // The receiver is registered here and again in onRestart, and unregistered in
        // onStop. Each unregister needs a matching earlier register.
        registerDownloadReceiver();
        
        deletedItems = new ArrayList<DownloadData>();
        dbHelper = new DatabaseHelper(context);
        // 获取书籍下的所有章节
        fascicles = queryFascicles();
        // 查询有无暂停章节
        checkPausedItems();
        // checkPausedItems has already replaced a null result with an empty list, so this test
        // only ever sees an empty list. finish only requests the end of the activity, so
        // construction goes on and builds the adapter over that empty list.
        if (fascicles == null || fascicles.size() == 0)
        {
            // 书籍已删除、列表中没有了任何项目，，返回listview
            ((FascicleActivity) context).finish();
        }
        adapter = new FascicleAdapter(context, fascicles, true);
        // This view is passed to the adapter as its DownloadActionListener, and implements
        // startDownload and pauseDownload below.
        adapter.setDownloadListener(this);
    }

    /**
     * 初始化页面部件
     */
    private void initView()
    {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = createTitleBar();
        titleBar.setId(navigatorId);
        addView(titleBar);

        fascicleListView = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        fascicleListView.setLayoutParams(params);
        fascicleListView.setAdapter(adapter);
        fascicleListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.fascicleCacheColorHint)));
        fascicleListView.setDividerHeight(1);
        fascicleListView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        fascicleListView.setFadingEdgeLength(0);
        fascicleListView.setOnItemClickListener(itemClickListener);
        ((FascicleActivity) context).registerForContextMenu(fascicleListView);
        addView(fascicleListView);
        // A paused row found during initData sets the shared ToolbarMenu flag before any menu is
        // built.
        if (hasPausedItems)
        {
            ToolbarMenu.isDownloading = true;
        }
    }

    /**
     * Inflates the navigator layout, themes its back button, and adds the menu and catalog
     * buttons. Both buttons are aligned to the right edge and are told apart by their right
     * margins, and all three send clicks to titleClickListener. The title's right padding is the
     * menu button width plus its margin. For example, a 40-pixel button with an 8-pixel margin
     * gives 48, so a long book name ends with an ellipsis before it reaches the button.
     */
    private RelativeLayout createTitleBar()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout navigator = (RelativeLayout) inflater.inflate(R.layout.navigator_layout, null);
         navigator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                 (int) context.getResources().getDimension(R.dimen.Title_Second_Height)));
        navigator.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        ImageButton backImage = (ImageButton) navigator.findViewById(R.id.download_manage_title_button);
        backImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        backImage.setOnClickListener(titleClickListener);

        ImageButton menuButton = new ImageButton(context);
        menuButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_menu_btn_bg));
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams((int) context.getResources()
                .getDimension(R.dimen.store_button_width), LayoutParams.MATCH_PARENT);
        menuParams.rightMargin = (int) context.getResources().getDimension(R.dimen.store_button_padding_right);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuButton.setLayoutParams(menuParams);
        menuButton.setId(menuButtonId);

        menuButton.setOnClickListener(titleClickListener);
        navigator.addView(menuButton);

        ImageButton catalogButton = new ImageButton(context);
        catalogButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_channel_switch_background));
        RelativeLayout.LayoutParams catalogParams = new RelativeLayout.LayoutParams((int) context.getResources()
                .getDimension(R.dimen.fascicle_title_catalog_button_width), LayoutParams.MATCH_PARENT);
        catalogParams.rightMargin = (int) context.getResources().getDimension(R.dimen.fascicle_title_padding_right);
        catalogParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        catalogParams.addRule(RelativeLayout.CENTER_VERTICAL);
        catalogButton.setLayoutParams(catalogParams);
        catalogButton.setId(catalogButtonId);

        catalogButton.setOnClickListener(titleClickListener);
        navigator.addView(catalogButton);
        TextView titleBack = (TextView) navigator.findViewById(R.id.navigator_title);
        titleBack.setEllipsize(TextUtils.TruncateAt.END);
        titleBack.setText(bookInfo.bookName);
        titleBack.setTextColor(ThemeResources.getColor(R.color.white));

        int paddingRightOffset = (int) context.getResources().getDimension(R.dimen.store_button_width)
                + (int) context.getResources().getDimension(R.dimen.store_button_padding_right);

        titleBack.setPadding((int) context.getResources().getDimension(R.dimen.top_title_image_width), 0,
                paddingRightOffset, 0);
        return navigator;
    }

    /**
     * Instance field initializers run before the constructor body. This listener, and the others
     * declared further down, therefore exist by the time initData and initView use them.
     */
    private View.OnClickListener titleClickListener = new TitleClickListener(this);

    /**
     * Also turns a null query result into an empty list, which later code relies on when it calls
     * fascicles.size(). Only DOWNLOAD_PAUSE counts here, while showPopupMenu counts DOWNLOAD_FAIL
     * as well. The flag is only ever set here, never cleared.
     */
    private void checkPausedItems()
    {
        if (fascicles == null)
        {
            fascicles = new ArrayList<DownloadData>();
        }
        for (int i = 0; i < fascicles.size(); i++)
        {
            if (fascicles.get(i).state == DownloadState.DOWNLOAD_PAUSE.ordinal())
            {
                hasPausedItems = true;
            }
        }
    }

    /**
     * Restarts every row that is paused or failed. Normal rows start a plain download with this
     * view's handler; presenter rows are sent a DOWNLOAD_START action. Rows in any other state are
     * left alone, and an empty adapter returns before the started flag is set.
     */
    final void resumeDownloads()
    {
        currentItems = adapter.getItems();
        downloadCount = 0;
        if (currentItems == null || currentItems.size() == 0)
        {
            return;
        }
        for (DownloadData data : currentItems)
        {
            if ((data.state == DownloadState.DOWNLOAD_PAUSE.ordinal())
                    || (data.state == DownloadState.DOWNLOAD_FAIL.ordinal()))
            {
                if (!data.presenterDownload)
                {
                    DownloadHelper.getInstance().startDownloadWithHandler(context, data, downloadHandler, 1);
                }
                else
                {
                    DownloadHelper.getInstance().startPresenterDownload(context, data, DownloadAction.DOWNLOAD_START);
                }
            }
        }

        downloadsStarted = true;
    }

    /**
     * Every running or waiting row is marked paused in memory before DOWNLOAD_PAUSE is sent for
     * it. Paused, failed and finished rows are skipped.
     */
    final void pauseDownloads()
    {
        currentItems = adapter.getItems();
        for (DownloadData data : currentItems)
        {
            if ((data.state == DownloadState.DOWNLOAD_STARTING.ordinal())
                    || (data.state == DownloadState.DOWNLOAD_WAIT.ordinal()))
            {
                data.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
                DownloadHelper.getInstance().startPresenterDownload(context, data, DownloadAction.DOWNLOAD_PAUSE);
            }
        }
    }

    /**
     * 
     * 功能描述：打开当前章节列表. <br>
     * 
     */
    final void openChapterList()
    {
        // A chapter list that is already open is finished before the new one is started.
        if (BookChapterList.getInstance() != null)
        {
            BookChapterList.getInstance().finish();
        }
        Intent intent = new Intent(context, BookChapterList.class);
        if (bookInfo.contentId != null && bookInfo.contentId.length() > 0)
        {
            intent.putExtra("CONTENT_ID_TAG", bookInfo.contentId);
        }
        if (bookInfo.contentType != null && bookInfo.contentType.length() > 0)
        {
            intent.putExtra("CONTENT_TYPE_TAG", bookInfo.contentType);
        }
        if (bookInfo.bookName != null && bookInfo.bookName.length() > 0)
        {
            intent.putExtra("BOOK_NAME_TAG", bookInfo.bookName);
        }
        if (String.valueOf(bookInfo.chargeMode) != null && String.valueOf(bookInfo.chargeMode).length() > 0)
        {
            intent.putExtra("CHARGE_MODE_TAG", String.valueOf(bookInfo.chargeMode));
        }
        if (bookInfo.bigLogoPath != null && bookInfo.bigLogoPath.length() > 0)
        {
            intent.putExtra("BIG_LOGO_TAG", bookInfo.bigLogoPath);
        }
        // 作者名
        String str = bookInfo.authorName == null ? null : extractParenthesized(bookInfo.authorName);
        // Only the text inside the last pair of parentheses in authorName is sent. For example,
        // "Title(Writer)" sends "Writer", and a name with no brackets sends nothing.
        if (str != null && str.length() > 0)
        {
            intent.putExtra("authorName", str);
        }
        // 书籍描述
        if (bookInfo.description != null && bookInfo.description.length() > 0)
        {
            intent.putExtra("description", bookInfo.description);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Selects the download rows whose content_id matches the current book, passing "chapter_id"
     * and false through to queryDownloads unchanged.
     */
    private List<DownloadData> queryFascicles()
    {
        return dbHelper.queryDownloads("download.content_id = ? ",
                new String[] {bookInfo.contentId}, "chapter_id", false);
    }

    /**
     * A null query result leaves the current list untouched. Otherwise the adapter is released,
     * given the new list and set on the list view again. hasPausedItems is not recomputed here,
     * but showPopupMenu recomputes it from fascicles.
     */
    final void reloadFascicles()
    {
        List<DownloadData> reloaded = queryFascicles();
        if (reloaded != null)
        {
            fascicles = reloaded;
            adapter.release();
            adapter.setItems(fascicles);
            fascicleListView.setAdapter(adapter);
        }
    }

    /**
     * Re-reads every themed colour and drawable that initView and createTitleBar applied, finding
     * the title bar and its buttons by the ids set there, so it can only run after initView.
     */
    final void refreshTheme()
    {
        fascicleListView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        fascicleListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.fascicleCacheColorHint)));
        fascicleListView.setDividerHeight(1);

        ((RelativeLayout) findViewById(navigatorId)).findViewById(R.id.download_manage_title_button)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        ((RelativeLayout) findViewById(navigatorId)).setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.title_bar_bg));
        ((TextView) ((RelativeLayout) findViewById(navigatorId)).findViewById(R.id.navigator_title))
                .setTextColor(ThemeResources.getColor(R.color.white));

        findViewById(catalogButtonId).setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.top_title_channel_switch_background));
        findViewById(menuButtonId)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_menu_btn_bg));
    }

    @Override
    public void onRestart()
    {
        // Registers again the receiver that onStop removed, before the rows are reloaded and the
        // theme is reapplied.
        registerDownloadReceiver();
        
        reloadFascicles();
        refreshTheme();
    }

    /**
     * DownloadActionListener callback for one row. Normal rows go through startDownloadWithHandler
     * with a null handler, unlike resumeDownloads. Presenter rows are marked starting in memory
     * and sent DOWNLOAD_START.
     */
    @Override
    public void startDownload(int index, DownloadData download)
    {
        if (!download.presenterDownload)
        {
            DownloadHelper.getInstance().startDownloadWithHandler(context, download, null, 1);
        }
        else
        {
            download.state = DownloadState.DOWNLOAD_STARTING.ordinal();
            DownloadHelper.getInstance().startPresenterDownload(context, download, DownloadAction.DOWNLOAD_START);
        }
    }

    @Override
    public void onResume()
    {
    }

    /**
     * Marks the row paused in memory and sends DOWNLOAD_PAUSE, whatever its current state or
     * presenter flag.
     */
    @Override
    public void pauseDownload(int index, DownloadData download)
    {
        download.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        DownloadHelper.getInstance().startPresenterDownload(context, download, DownloadAction.DOWNLOAD_PAUSE);
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * Clears deletedItems, closes the floating panel if it is showing, and unregisters the
     * receiver that onRestart will register again.
     */
    @Override
    public void onStop()
    {
        deletedItems.clear();
        
        if (floatingPanel != null && floatingPanel.isDialogShowing())
        {
            
            floatingPanel.dismissDialog();
        }
       
        unregisterDownloadReceiver();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Offers a single delete entry; its id, menuDeleteId, is handled in onContextItemSelected.
        menu.add(0, menuDeleteId, 0, R.string.bookmark_context_menu_delete);
    }

    private AdapterView.OnItemClickListener itemClickListener = new FascicleItemClickListener(this);

    /**
     * Builds the lost-file dialog from the bookstore dialog layout, with the divider and checkbox
     * rows hidden. Its download button re-downloads the row through DownloadClickListener, and its
     * cancel button only closes the dialog.
     */
    public void showFileLostDialog(final DownloadData downData, final int position)
    {
        LayoutInflater factory = LayoutInflater.from(context);

        View bookOrderView = factory.inflate(R.layout.bookstore_dialog, null);

        TextView contentTextView = (TextView) bookOrderView.findViewById(R.id.DialogText);
        contentTextView.setTextColor(ThemeResources.getColor(R.color.white));

        LinearLayout lineLayout = (LinearLayout) bookOrderView.findViewById(R.id.line_layout);

        LinearLayout lytCheckbox = (LinearLayout) bookOrderView.findViewById(R.id.DialogLinearLayout_checkbox);

        contentTextView.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));

        lineLayout.setVisibility(View.GONE);
        lytCheckbox.setVisibility(View.GONE);

        ReaderDialog dialogLostDownPkg = new ReaderDialog(context, 0, 2);
        
        dialogLostDownPkg.setDialogView(bookOrderView)
        .setPositiveButton(R.string.button_download, new DownloadClickListener(this, dialogLostDownPkg, downData))
        .setNegativeButton(R.string.button_cancel, new DismissClickListener(this, dialogLostDownPkg));

        dialogLostDownPkg.show();

        
    }

    private CancelListener cancelListener = new DownloadCancelListener(this);

    /**
     * Handler passed to startDownloadWithHandler by resumeDownloads and DownloadClickListener;
     * startDownload passes null instead.
     */
    Handler downloadHandler = new FascicleMessageHandler(this);

    /**
     * Created by a field initializer before the constructor body runs, so it already exists when
     * initData registers it.
     */
    private BroadcastReceiver downloadReceiver = new FascicleDownloadReceiver(this);

    /**
     * Needs an earlier registerDownloadReceiver: Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterDownloadReceiver()
    {
        context.unregisterReceiver(downloadReceiver);
    }

    public void registerDownloadReceiver()
    {
        // The receiver gets only broadcasts whose action is exactly this string.
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
        context.registerReceiver(downloadReceiver, filter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Consumes a menu-key press, or a back-key press while the menu is showing; other keys go
        // to the default dispatch.
        boolean result = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {

            reportEvent("bs_click_menu", "");

            // A menu that is already showing is closed before showPopupMenu replaces popupMenu
            // with a new panel.
            if (popupMenu != null && popupMenu.isShowing)
            {
                popupMenu.dismiss();
            }
            showPopupMenu();
            // The panel is added to the window only when it has no parent, so the same view is
            // never added twice.
            if (popupMenu.getParent() == null)
            {
                windowManager.addView(popupMenu, this.popupLayoutParams);
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && popupMenu != null && popupMenu.isShowing)
        {
            popupMenu.dismiss();
            // Dropping the reference means the next back press falls through to the default
            // dispatch.
            popupMenu = null;
        }
        else
        {
            result = super.dispatchKeyEvent(event);
        }

        return result;

    }



    // 下载管理界面底部菜单
    private ToolbarMenu menuSettings;

    /**
     * Counts finished rows, and rows that are paused or failed, in fascicles. From these counts it
     * sets the refresh or pause mode and builds a new CenterMenuPanel with its window layout. It
     * does not add the panel to the window; callers do that with windowManager and
     * popupLayoutParams.
     */
    public void showPopupMenu()
    {
        hasPausedItems = false;
        finishedCount = 0;
        if (popupMenu != null)
        {
            popupMenu = null;
        }
        if (popupMenu == null)
        {
            menuSettings = new ToolbarMenu();
            if (fascicles.size() > 0)
            {
                DownloadData downloadData;
                for (int i = 0; i < fascicles.size(); i++)
                {
                    downloadData = fascicles.get(i);
                    if (downloadData.state == DownloadState.DOWNLOAD_FINISH.ordinal())
                    {
                        finishedCount++;
                    }
                    if ((downloadData.state == DownloadState.DOWNLOAD_PAUSE.ordinal())
                            || (downloadData.state == DownloadState.DOWNLOAD_FAIL.ordinal()))
                    {
                        hasPausedItems = true;
                    }
                }
            }
            // Example with 3 rows, 1 failed and 2 finished: hasPausedItems is set, so
            // isDownloading becomes false, and the next refresh tap in MenuClickListener flips it
            // to true and resumes. With no paused or failed rows it becomes true, and that tap
            // pauses instead.
            if (hasPausedItems)
            {
                ToolbarMenu.isDownloading = true;
                isDownloading = false;
            }
            else
            {
                ToolbarMenu.isDownloading = false;
                isDownloading = true;
            }
            // Overrides the branch above when every row is finished, and also when the list is
            // empty, because 0 equals 0.
            if (finishedCount == fascicles.size())
            {
                ToolbarMenu.isDownloading = true;
                isDownloading = false;
            }
            // The menu set loaded depends on whether the default skin is active.
            if (ReaderPreferences.getSkinMode().equals("default"))
            {
                menuSettings.loadMenu(72);
            }
            else
            {
                menuSettings.loadMenu(73);
            }
        }

        popupMenu = new CenterMenuPanel(context, menuSettings.getIcons(), menuSettings.getTitles(),
                menuSettings.getActionIds());
        menuSettings = null;
        // The same all-finished test as above; item 0 of the new panel is disabled in that case.
        if (finishedCount == fascicles.size())
        {
            popupMenu.disableItem(0);
        }
        popupMenu.setVisibility(View.VISIBLE);

        windowManager = ((Activity) context).getWindowManager();
        popupMenu.setWindowManager(windowManager);

        final WindowManager.LayoutParams layoutParams;
        layoutParams = new WindowManager.LayoutParams(popupMenu.getMenuWidth(context), WindowManager.LayoutParams.WRAP_CONTENT,
                0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                PixelFormat.TRANSPARENT);
        // The panel is anchored at the bottom centre of the activity window as an application
        // panel, with a width taken from the panel itself.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.popupLayoutParams = layoutParams;

        popupMenu.setOnMenuClickListener(menuClickListener);
        
    }



    protected View.OnClickListener menuClickListener = new MenuClickListener(this);

}
