/*
 * Lets the user browse external storage for supported document files, scan for them, open them,
 * and add or remove them from the bookshelf database in bulk. Folder browsing fills fileItems
 * through loadDirectory. Scan mode starts a ScanTask: addScannedFile appends files up to a cap,
 * and onScanFinished sorts and shows them. The static currentPath and scannedPaths outlive the
 * activity, so a new instance can reopen the last folder or scan result through
 * restoreScanResults, and clearState wipes them. Bulk import and removal run on plain threads over
 * visibleItems and record their outcome in importedMap, which isImported and
 * updateButtonVisibility read.
 */
package com.obletec.bplusc.bookshelf;




import com.obletec.bplusc.app.LoadingDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocalFileActivity extends CMActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MainScreenCallback {

    /**
     * Static, so the last opened directory survives this activity being destroyed and recreated;
     * loadDirectory writes it, restoreScanResults reads it and clearState resets it to null.
     */
    private static String currentPath = null;

    private ListView fileListView;

    private TextView pathText;
    private Button scanButton;
    private ImageView backButton;
    private TextView prevDirectoryButton;

    /** 排序类型 */
    private Comparator nameComparator = new NameComparator(this);
    private Comparator folderFirstComparator = new FolderFirstComparator(this);
    Comparator dateComparator = new DateComparator(this);

    FileListAdapter fileAdapter;

    /**
     * When false, addScannedFile stops accepting files and cancels the scan task instead.
     */
    boolean autoAddEnabled = false;
    /**
     * True while the screen is in scan mode; onClick uses it to decide whether the scan button
     * starts a scan or returns to folder browsing.
     */
    private boolean scanning = false;
    /**
     * Set in onDestroy before views and lists are nulled; onScanFinished and the bulk import and
     * remove loops check it so they stop working once the activity is gone.
     */
    boolean destroyed = false;

    /**
     * The list that browsing and scanning fill; refreshFileList always hands this list, not
     * visibleItems, to the adapter.
     */
    List fileItems;
    /**
     * The list that item clicks, bulk import and remove, and updateButtonVisibility index into;
     * loadDirectory and scanning point it at fileItems, while setFileList may point it at a
     * different list.
     */
    List visibleItems = new ArrayList();
    /**
     * Absolute paths of scanned files, static so a later instance can rebuild the scan result;
     * null means no scan is kept, which also makes addScannedFile drop files and
     * updateButtonVisibility leave the bulk buttons alone.
     */
    static List scannedPaths = null;
    File currentDir;
    private String pendingPath;
    Context context;
    boolean sdcardMounted = false;
    ScanTask scanTask;

    ScanDialog progressDialog;
    LoadingDialog importHelper;
    /**
     * Maps a file path to a Boolean import flag; a path counts as imported only when present with
     * value true, and a null map means nothing is imported.
     */
    private HashMap importedMap;


    TextView importAllButton;
    TextView removeAllButton;
    private RelativeLayout titleBarLayout;
    private RelativeLayout pathLayout;
    private LinearLayout folderLayout;
    private TextView folderButton;
    private LinearLayout localFileLayout;
    private Drawable arrowDrawable;
    private IntentFilter skinFilter;

    /**
     * Concatenates prefix, number and suffix with no separator, so ("A", 12, "B") gives "A12B";
     * used to build the scan count shown in the path bar.
     */
    private String joinLabel(String strTip, int count, String strTop) {
        return strTip + count + strTop;
    }

    // Switches the path bar and buttons between scan mode and folder mode
    private void setScanMode(boolean isScanMode) {
        // Both branches refresh the path text; scan mode hides the parent-directory button and
        // gives the scan button the folder label so the next press leads back, while folder mode
        // restores the scan label and hides both bulk buttons.
        if (isScanMode) {
            prevDirectoryButton.setVisibility(View.GONE);
            scanButton.setText(getResources().getString(R.string.btn_folder_text));
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
        } else {
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            scanButton.setText(getResources().getString(R.string.btn_scan_text));
            importAllButton.setVisibility(View.GONE);
            removeAllButton.setVisibility(View.GONE);
        }
    }

    // Check if directory is at root level (no parent)
    private boolean isRootDir(File dir) {
        // True only when dir has no parent, so "/" gives true and "/mnt" gives false; a null dir
        // gives false.
        return dir != null && dir.getParentFile() == null;
    }

    /**
     * Resets the state shared across instances, so the next activity finds no remembered path,
     * skips restoring and lists the storage root chosen by initState.
     */
    public static void clearState() {
        if (scannedPaths != null) {
            scannedPaths.clear();
            scannedPaths = null;
        }
        currentPath = null;
    }

    // === Directory & File List Management ===

    /** 加载指定路径的文件列表 */
    private void loadDirectory(File directory) {
        // A null directory leaves the list, currentPath and the views untouched. Otherwise the
        // list is rebuilt in two passes over one sorted array, so every folder comes before every
        // file while each group keeps the folderFirstComparator order; plain files are kept only
        // when LocalFileUtil accepts them, and a directory that listFiles cannot read yields an
        // empty list.
        if (directory != null) {
            fileItems.clear();
            currentDir = directory;
            currentPath = currentDir.getAbsolutePath();
            File[] listed = directory.listFiles();
            if (listed != null) {
                Arrays.sort(listed, folderFirstComparator);
                for (File item : listed) {
                    if (item.isDirectory()) {
                        fileItems.add(new FileItem(item));
                        visibleItems = fileItems;
                    }
                }
                for (File item : listed) {
                    if (!item.isDirectory() && LocalFileUtil.isSupportedFile(item)) {
                        fileItems.add(new FileItem(item));
                        visibleItems = fileItems;
                    }
                }
            }
            updatePathDisplay();
            refreshFileList();
        }
    }

    // === Utility & Database Helpers ===

    // 某一文件是否已经导入电子书架
    boolean isImported(String filePath) {
        if (importedMap == null) {
            return false;
        }
        // The cast unboxes the stored value, so a key mapped to false reads as not imported.
        if (importedMap.containsKey(filePath) && (Boolean) importedMap.get(filePath)) {
            return true;
        }
        return false;
    }

    void addScannedFile(File scannedFile) {
        if (fileItems != null) {
            // Scan results are capped at 1000 list entries; once the list is that long, or
            // auto-add has been switched off, the flag is cleared and scanTask cancelled with
            // interruption allowed, so every later call also lands in this branch.
            if (fileItems.size() < 1000 && autoAddEnabled) {
                // All three must exist; once onDestroy has nulled fileAdapter, or while
                // scannedPaths is null, the file is dropped without notice.
                if (scannedFile != null && fileAdapter != null && scannedPaths != null) {
                    fileItems.add(new FileItem(scannedFile));
                    visibleItems = fileItems;
                    fileAdapter.notifyDataSetChanged();
                    // Each accepted file is recorded both as a list item and as a path in
                    // scannedPaths, so restoreScanResults can later rebuild the same list.
                    scannedPaths.add(LocalFileUtil.getFilePath(scannedFile));
                    progressDialog.updateScanResult(fileItems.size(),
                            LocalFileUtil.getBaseName(scannedFile));
                }
            } else {
                autoAddEnabled = false;
                scanTask.cancel(true);
            }
        }
    }

    // 将指定文件添加到importedMap中
    void markImported(String filePath) {
        // Creates the map lazily, so marking works even when BookshelfManager supplied no map.
        HashMap map = importedMap;
        if (map == null) {
            map = new HashMap();
            importedMap = map;
        }
        map.put(filePath, true);
    }

    // 将指定文件从importedMap中移除
    final void unmarkImported(String filePath) {
        // Removes the key rather than storing false; both read as not imported through isImported.
        HashMap map = importedMap;
        if (map != null && map.containsKey(filePath)) {
            map.remove(filePath);
        }
    }

    // === View Initialization ===

    /**
     * 初始化成员变量等状态
     */
    private void initState() {
        // context is set first because the Toast and adapter below use it. When storage is not
        // mounted currentDir stays null, so the later loadDirectory call in initViews does
        // nothing.
        context = this;
        if (!LocalFileUtil.isSdCardMounted()) {
            sdcardMounted = false;
            Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                    .show();
        } else {
            sdcardMounted = true;
            resolveStorageRoot();
        }
        fileItems = new ArrayList();
        fileAdapter = new FileListAdapter(context, adapterCallback);
        BookshelfManager manager = BookshelfManager.getInstance(context);
        // Import flags per path come from BookshelfManager once here; markImported and
        // unmarkImported keep the map in step with the bulk actions done on this screen.
        importedMap = manager.getSupportedFileTypes();
    }

    /**
     * 初始化View等状态
     */
    private void initViews() {
        // The theme colours and backgrounds applied here are applied again by updateUIResource on
        // every resume.
        titleBarLayout = (RelativeLayout)findViewById(R.id.title_bar_layout);
        titleBarLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));

        folderLayout = (LinearLayout)findViewById(R.id.button_folder_linearLayout);
        folderButton = (TextView)findViewById(R.id.button_folder);
        folderButton.setTextColor(ThemeResources.getColor(R.color.white));
        folderLayout.setOnClickListener(new FolderClickListener(this));
        // Must follow setOnClickListener, which makes the view clickable; the style selector stays
        // inert until scan mode, and restoreScanResults reads this flag to choose between
        // rebuilding and appending.
        folderLayout.setClickable(false);
        folderButton.setCompoundDrawables(null, null, null,null);

        localFileLayout = (LinearLayout)findViewById(R.id.local_file_layout);
        localFileLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        fileListView = (ListView)findViewById(R.id.local_file_list);
        fileListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
        fileListView.setDividerHeight(1);

        pathLayout = (RelativeLayout)findViewById(R.id.path_layout);
        pathLayout.setBackgroundColor(ThemeResources.getColor(R.color.local_file_path_bg));

        pathText = (TextView)findViewById(R.id.text_path);
        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));

        backButton = (ImageView)findViewById(R.id.button_back);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        scanButton = (Button)findViewById(R.id.button_scan);
        scanButton.setTextColor(ThemeResources.getColor(R.color.white));
        scanButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.scan_button_background));

        prevDirectoryButton = (TextView)findViewById(R.id.button_prev_directory);
        Drawable prevDirectoryImage = ThemeResources.getDrawable(R.drawable.prev_directory_arrow);
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        int screenHeight = display.heightPixels;
        int screenWidth = display.widthPixels;
        // Only this exact resolution gets 60-pixel icon bounds and every other screen 30;
        // updateUIResource later sets a freshly fetched icon with its own bounds when the activity
        // resumes.
        if (screenHeight == 2392 && screenWidth == 1440) {
            prevDirectoryImage.setBounds(0, 0, 60, 60);
        } else {
            prevDirectoryImage.setBounds(0, 0, 30, 30);
        }
        prevDirectoryButton.setCompoundDrawables(prevDirectoryImage, null, null, null);
        prevDirectoryButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        prevDirectoryButton.setVisibility(View.GONE);

        importAllButton = (TextView) findViewById(R.id.button_import_all);
        importAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        removeAllButton = (TextView) findViewById(R.id.button_remove_all);
        removeAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));

        fileListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        prevDirectoryButton.setOnClickListener(this);
        importAllButton.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);

        // The dialogs exist before the list is filled, and the scan dialog's cancel listener is
        // attached only here.
        initHelpers();

        // False means no scan was restored, so the directory chosen by initState or
        // restoreScanResults is listed and the selector stays disabled; true keeps the restored
        // scan list and enables the selector with its arrow.
        if (!restoreScanResults()) {
            loadDirectory(currentDir);
            folderLayout.setClickable(false);
            folderButton.setCompoundDrawables(null, null, null,null);
        } else {
            folderLayout.setClickable(true);
            folderButton.setCompoundDrawables(null, null, arrowDrawable,null);
        }
        setStyleTitle(context.getString(R.string.local_file_style_all));
    }

    /**
     * 初始化辅助类等状态
     */
    private void initHelpers() {
        progressDialog = new ScanDialog(context);
        progressDialog.setOnCancelListener(cancelListener);
        importHelper = new LoadingDialog(context);
    }

    /** 获取sdcard的存储路径 */
    final void resolveStorageRoot() {
        // Resets browsing to the external storage root; used on first start and when the
        // remembered path no longer exists.
        currentDir = Environment.getExternalStorageDirectory();
    }

    /**
     * 恢复扫描结果
     *
     * @return boolean
     */
    final boolean restoreScanResults() {
        // Three outcomes: a remembered path that no longer exists falls back to the storage root,
        // leaves scan mode and drops the stored scan; a valid path with no stored scan only
        // reopens that directory and returns false; a valid path with a stored scan rebuilds the
        // list and returns true. With storage unmounted or no remembered path nothing changes and
        // false is returned.
        boolean scanFileSuc = false;
        if (LocalFileUtil.isSdCardMounted() && !StringUtils.isEmpty(currentPath)) {
            File checkDir = new File(currentPath);
            if (checkDir != null && checkDir.exists()) {
                if (scannedPaths != null) {
                    // Called from initViews the selector has just been made non-clickable, so the
                    // rebuild branch runs there; the append branch is taken only when the selector
                    // is already enabled.
                    if (folderLayout.isClickable() == false) {
                        // 将fileItems重新填充为扫描结果
                        fileItems.clear();
                        int n = scannedPaths.size();
                        for (int i = 0; i < n; i++) {
                            File cur = new File((String)scannedPaths.get(i));
                            // Files deleted since the scan are skipped, so the count shown can be
                            // lower than scannedPaths.size(); scannedPaths itself is not pruned.
                            if (cur.exists()) {
                                fileItems.add(new FileItem(cur));
                                visibleItems = fileItems;
                            }
                        }
                        // Puts the screen back into scan mode so the next scan button press
                        // returns to folder browsing.
                        scanning = true;
                        scanButton.setText(getResources()
                                .getString(R.string.btn_folder_text));
                        Collections.sort(fileItems, nameComparator);
                        String tips = joinLabel(getString(R.string.toast_scan_result_3),
                                fileItems.size(), getString(R.string.toast_scan_result_4));
                        pathText.setText(tips);
                        pathText.setTextColor(ThemeResources
                                .getColor(R.color.Unite_Gray_High));
                        // currentDir goes back to the remembered folder so leaving scan mode lists
                        // it again.
                        currentDir = new File(currentPath);
                        updateButtonVisibility();
                        refreshFileList();
                    } else {
                        // Shows visibleItems first, then appends the still existing scanned paths
                        // to fileItems without sorting or refreshing the adapter.
                        showScannedFiles();
                        // 将扫描结果追加到fileItems
                        int n = scannedPaths.size();
                        for (int i = 0; i < n; i++) {
                            File cur = new File((String)scannedPaths.get(i));
                            if (cur.exists()) {
                                fileItems.add(new FileItem(cur));
                            }
                        }
                    }
                    scanFileSuc = true;
                } else {
                    currentDir = new File(currentPath);
                }
            } else {
                resolveStorageRoot();
                setScanMode(false);
                scannedPaths = null;
            }
        }
        return scanFileSuc;
    }

    /** 刷新界面上的地址栏和状态 */
    private void updatePathDisplay() {
        if (currentDir != null) {
            pathText.setText(currentDir.getAbsolutePath());
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            // Hides the up button when the parent is top-level: at /sdcard the parent "/" has no
            // parent, so it is hidden; at /mnt/sdcard the parent /mnt has parent "/", so it is
            // shown.
            if (isRootDir(currentDir.getParentFile())) {
                prevDirectoryButton.setVisibility(View.GONE);
            } else {
                prevDirectoryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 刷新文件列表View */
    final void refreshFileList() {
        fileAdapter.setFiles(fileItems);
        fileListView.setAdapter(fileAdapter);
    }

    /** 进入上一级目录 */
    private void goToParentDirectory() {
        // Never climbs into a top-level directory: from /mnt/sdcard it moves to /mnt, but from
        // /mnt the parent "/" has no parent, so nothing happens. At "/" itself the parent is null
        // and loadDirectory ignores it.
        if (currentDir != null) {
            File parent = currentDir.getParentFile();
            if (!isRootDir(parent)) {
                loadDirectory(parent);
            }
        }
    }

    /** 开始扫描 */
    private void startScan() {
        // A new task object is made per scan and kept in scanTask so addScannedFile can cancel it.
        scanTask = new ScanTask(this);
        scanTask.execute(new File[] { null, null, null });
    }

    PathListener pathListener;

    /** 扫描完成 */
    final void onScanFinished() {
        // Skipped after onDestroy, which nulls the list, views and dialog used here. The list is
        // sorted by name before the bulk buttons are updated against it and the adapter is reset.
        if (!destroyed) {
            String text = joinLabel(getString(R.string.toast_scan_result_3), fileItems.size(),
                    getString(R.string.toast_scan_result_4));
            pathText.setText(text);
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_High));
            Collections.sort(fileItems, nameComparator);
            updateButtonVisibility();
            refreshFileList();
            progressDialog.dismiss();
        }
    }

    /** 显示扫描结果 */
    private void showScannedFiles() {
        // Unlike refreshFileList, this keeps the adapter already on the ListView and shows
        // visibleItems.
        fileAdapter.setFiles(visibleItems);
        fileAdapter.notifyDataSetChanged();
    }

    View.OnClickListener menuClickListener = new MenuClickListener(this);
    private DialogInterface.OnCancelListener cancelListener = new ScanCancelListener(this);
    private BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

    /**
     * 注册MediaReceiver
     */
    private void registerMediaReceiver() {
        // The "file" data scheme is needed because these media broadcasts carry a file URI, and an
        // IntentFilter with actions but no scheme does not match intents that have data.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    Handler handler = new ScanHandler(this);
    private Runnable importRunnable = new ImportAllRunnable(this);
    private Runnable removeRunnable = new RemoveAllRunnable(this);

    /**
     * 导入所有文件
     */
    final void importAllFiles() {
        // Runs on a worker thread started from onClick. The loop stops early once destroyed is set
        // and skips every item while storage is marked unmounted; imported or unsupported files
        // are skipped, and a file is marked imported only when the database write succeeds. Any
        // exception ends the whole loop and is reported to TrackLogger.
        try {
            for (int i = 0, size = visibleItems.size(); i < size && !destroyed; ++i) {
                if (sdcardMounted) {
                    String filePath = ((FileItem) visibleItems.get(i)).getPath();
                    String fileType = ((FileItem) visibleItems.get(i)).getType();

                    if (!isImported(filePath) && LocalFileUtil.isSupportedType(fileType)) {
                        boolean result = LocalFileUtil.saveToDatabase(new File(filePath), context);
                        if (result) {
                            markImported(((FileItem) visibleItems.get(i)).getPath());
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            final String errorCode = ModuleCodes.moduleCode01
                    + (ModuleCodes.errorBase1 + 6);
            TrackLogger.getInstance().error(context,
                    new ErrorInfo("System", errorCode, null),null,e);
        }

    }

    /**
     * 移除所有已导入文件
     */
    final void removeAllFiles() {
        // Mirrors importAllFiles: only imported, supported files are deleted from the database,
        // and the mark is dropped only on success. The single & evaluates both operands, which for
        // two booleans gives the same result as &&.
        try {

            String filePath;
            String fileType;
            for (int i = 0, size = visibleItems.size(); i < size & !destroyed; ++i) {
                if (!sdcardMounted) {
                } else {
                    filePath = ((FileItem) visibleItems.get(i)).getPath();
                    fileType = ((FileItem) visibleItems.get(i)).getType();

                    if (isImported(filePath) && LocalFileUtil.isSupportedType(fileType)) {
                        boolean result = LocalFileUtil.deleteFromDatabase(new File(filePath),
                                context);
                        if (result) {
                            unmarkImported(((FileItem) visibleItems.get(i)).getPath());
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            final String errorCode = ModuleCodes.moduleCode01
                    + (ModuleCodes.errorBase1 + 7);
            TrackLogger.getInstance().error(context,
                    new ErrorInfo("System", errorCode, null),null,e);
        }
    }

    /**
     * 更新按钮可见性
     */
    public void updateButtonVisibility() {

        // Does nothing outside scan mode, when scannedPaths is null. Import All shows as soon as
        // one supported file is not yet imported; otherwise, including when every item has an
        // unsupported type, Remove All shows. Example: three files with one still unimported shows
        // Import All.
        if (scannedPaths != null) {
            if (visibleItems != null && visibleItems.size() > 0) {

                boolean showImport = false;

                String filePath;
                String fileType;
                for (int i = 0, size = visibleItems.size(); i < size; ++i) {
                    filePath = ((FileItem) visibleItems.get(i)).getPath();
                    fileType = ((FileItem) visibleItems.get(i)).getType();

                    if (!isImported(filePath) && LocalFileUtil.isSupportedType(fileType)) {
                        showImport = true;
                        break;
                    }
                }

                if (showImport) {
                    importAllButton.setVisibility(View.VISIBLE);
                    removeAllButton.setVisibility(View.GONE);
                } else {
                    importAllButton.setVisibility(View.GONE);
                    removeAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                importAllButton.setVisibility(View.GONE);
                removeAllButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 显示扫描数目
     *
     * @param scanCount
     */
    public void showScanCount(int scanCount) {
        // Same text as after a scan, but the path text colour is left as it is.
        String tips = joinLabel(getString(R.string.toast_scan_result_3), scanCount,
                getString(R.string.toast_scan_result_4));
        pathText.setText(tips);
    }

    /**
     * 设置样式标题
     *
     * @param str
     */
    public void setStyleTitle(String str) {
        folderButton.setText(str);
    }

    /**
     * 设置文件列表
     *
     * @param fileList
     */
    public void setFileList(List fileList) {
        // Points visibleItems, which clicks and bulk actions use, at the given list while
        // fileItems keeps the full result; the adapter is reattached so the new list is drawn.
        visibleItems = fileList;
        fileAdapter.setFiles(visibleItems);
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * 设置Office样式标题
     *
     */
    public void setOfficeStyleTitle() {
        String officeStyleTitle = context.getString(R.string.local_file_style_office);
        folderButton.setText(officeStyleTitle);
    }

    /**
     * 按钮点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_scan:
                if (!LocalFileUtil.isSdCardMounted()) {
                    Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                    .show();
                } else {
                    // The scan button toggles: entering scan mode starts a new scan and enables
                    // the style selector; leaving it lists currentDir again, drops the stored scan
                    // and resets the selector title and arrow.
                    if (!scanning) {
                        setScanMode(true);
                        startScan();
                        scanning = true;
                        folderLayout.setClickable(true);
                        folderButton.setCompoundDrawables(null, null, arrowDrawable,null);
                    } else {
                        setScanMode(false);
                        loadDirectory(currentDir);
                        // Discarding the stored scan means a later instance reopens currentPath as
                        // a plain folder.
                        scannedPaths = null;
                        scanning = false;
                        folderLayout.setClickable(false);
                        folderButton.setCompoundDrawables(null, null, null,null);
                        String allString = context.getString(R.string.local_file_style_all);
                        setStyleTitle(allString);
                    }
                }
                break;
            case R.id.button_prev_directory:
                if (LocalFileUtil.isSdCardMounted()) {
                    goToParentDirectory();
                } else {
                    Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.button_import_all:
                if (!LocalFileUtil.isSdCardMounted()) {
                    Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The loading dialog is shown on the UI thread before the worker starts; the
                    // database work then runs off the main thread in importRunnable.
                    importHelper.showLoading(3); // 导入
                    new Thread(importRunnable).start();
                }
                break;
            case R.id.button_remove_all:
                if (!LocalFileUtil.isSdCardMounted()) {
                    Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                } else {
                    importHelper.showLoading(4);
                    new Thread(removeRunnable).start();
                }

                break;
            default:
                break;
        }
    }

    LocalFileActivity selfActivity;
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);
    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.local_file);
        skinFilter = new IntentFilter();
        skinFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(skinReceiver, skinFilter);

        // Order matters: initState builds the context, lists, adapter and currentDir that
        // initViews reads.
        initState();
        initViews();
        registerMediaReceiver();

        selfActivity = this;

    }


    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered here, and destroyed is set before
        // the fields are nulled so worker loops and onScanFinished see it. The static currentPath
        // and scannedPaths are left for the next instance.
        if(skinReceiver != null){
            LocalFileActivity.this.unregisterReceiver(skinReceiver);
        }
        unregisterReceiver(mediaReceiver);
        destroyed = true;

        handler = null;
        fileListView = null;
        pathText = null;
        scanButton = null;
        backButton = null;
        prevDirectoryButton = null;
        fileAdapter = null;
        fileItems = null;
        currentDir = null;
        pendingPath = null;

        progressDialog = null;
        scanTask = null;
        progressDialog = null;
        importHelper = null;
        importedMap = null;
        adapterCallback = null;
        super.onDestroy();
    }


    private FileActionListener adapterCallback = new FileActionCallback(this);

    /*** 列表项点击事件 */
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        // position indexes visibleItems, the list the adapter shows after setFileList or a scan.
        String filePath = ((FileItem) visibleItems.get(position)).getPath();
        String fileType = ((FileItem) visibleItems.get(position)).getType();
        File curFile = new File(filePath);

        // Missing or unreadable entries only show a toast. Folders open in place, PDF and Office
        // types go to their viewers, and any other type opens in LocalBookReader after two
        // tracking events.
        if (curFile != null && curFile.canRead() && curFile.exists()) {
            if (curFile.isDirectory()) {
                loadDirectory(curFile);
            } else {
                if ("pdf".equals(fileType))
                {
                    LocalFileUtil.openPdf(context, filePath, 0);
                } else if (fileType.equals("doc") || fileType.equals("docx")
                        || fileType.equals("xls") || fileType.equals("xlsx")
                        || fileType.equals("ppt") || fileType.equals("pptx")) {
                    LocalFileUtil.openOffice(context, filePath, 0);
                } else {
                    String eventName = "time_impLocalFileRea";
                    String eventLabel = "tilf_impLocalFileRea";
                    this.onKVEventStart(eventName, eventLabel);
                    this.startTrackOnEvent("bs_imp_readLocFile","");
                    Intent intent = new Intent(context, LocalBookReader.class);
                    intent.putExtra(LocalBookReader.EXTRA_SOURCE, LocalBookReader.SOURCE_LOCAL_FILE);
                    intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, filePath);
                    // REORDER_TO_FRONT brings an existing reader activity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);

                }
            }
        } else {
            Toast.makeText(context, getString(R.string.toast_file_exception), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first after onCreate, so the icons fetched and sized
        // there replace those set in initViews.
        updateUIResource();
        super.onResume();
    }

    @Override
    public void updateUIResource() {
        // Looks up every view again and reapplies theme colours and backgrounds; it is also the
        // only place arrowDrawable is assigned.
        titleBarLayout = (RelativeLayout)findViewById(R.id.title_bar_layout);
        titleBarLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));

        folderButton = (TextView)findViewById(R.id.button_folder);
        folderButton.setTextColor(ThemeResources.getColor(R.color.white));

        localFileLayout = (LinearLayout)findViewById(R.id.local_file_layout);
        localFileLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        fileListView = (ListView)findViewById(R.id.local_file_list);
        fileListView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
        fileListView.setDividerHeight(1);

        pathLayout = (RelativeLayout)findViewById(R.id.path_layout);
        pathLayout.setBackgroundColor(ThemeResources.getColor(R.color.local_file_path_bg));

        pathText = (TextView)findViewById(R.id.text_path);
        pathText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));

        backButton = (ImageView)findViewById(R.id.button_back);
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        scanButton = (Button)findViewById(R.id.button_scan);
        scanButton.setTextColor(ThemeResources.getColor(R.color.white));
        scanButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.scan_button_background));

        prevDirectoryButton = (TextView)findViewById(R.id.button_prev_directory);
        Drawable prevDirectoryImage = ThemeResources.getDrawable(R.drawable.prev_directory_arrow);

        importAllButton = (TextView) findViewById(R.id.button_import_all);
        importAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
        removeAllButton = (TextView) findViewById(R.id.button_remove_all);
        removeAllButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));

        arrowDrawable = ThemeResources.getDrawable(R.drawable.local_file_style_down_arrow);
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        int screenWidth = display.widthPixels;
        // Icons scale by screen width: up to 320 px half size, below 720 two thirds, above 800
        // double, and from 720 to 800 intrinsic. Example: a 48-pixel icon on a 480-wide screen
        // gets 48 * 2 / 3 = 32 pixels.
        if(screenWidth <= 320){
        	prevDirectoryImage.setBounds(0, 0, prevDirectoryImage.getIntrinsicWidth() / 2, prevDirectoryImage.getIntrinsicHeight() / 2);
        	arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() / 2, arrowDrawable.getIntrinsicHeight() / 2);
        }else if(screenWidth < 720){
        	prevDirectoryImage.setBounds(0, 0, prevDirectoryImage.getIntrinsicWidth() *2 / 3, prevDirectoryImage.getIntrinsicHeight() *2/ 3);
        	arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() *2/ 3, arrowDrawable.getIntrinsicHeight() *2/ 3);
        }else if(screenWidth > 800){
        	prevDirectoryImage.setBounds(0, 0, prevDirectoryImage.getIntrinsicWidth() *2, prevDirectoryImage.getIntrinsicHeight()*2);
        	arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() *2, arrowDrawable.getIntrinsicHeight() *2);
        }else{
        	 prevDirectoryImage.setBounds(0, 0, prevDirectoryImage.getIntrinsicWidth(), prevDirectoryImage.getIntrinsicHeight());
             arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
        prevDirectoryButton.setCompoundDrawables(prevDirectoryImage, null, null, null);
        prevDirectoryButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

        // fileAdapter is null after onDestroy; otherwise the rows are redrawn.
        if(fileAdapter != null){
            fileAdapter.notifyDataSetChanged();
        }
    }
}
