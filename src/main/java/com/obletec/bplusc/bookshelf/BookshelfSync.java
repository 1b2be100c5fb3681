/*
 * Copies a reader's bookshelf between the device and a cloud service in two directions: backup
 * uploads local reading records, and sync merges cloud records into the local tables. Backup
 * starts in startBackup, which builds onlineList from the bookmark table and downloadList from the
 * download database and checks both against size limits, asking the user through a dialog when a
 * limit is passed. runBackup then sends one 40-entry page per request, online pages first, with
 * pageIndex and totalPages shared across calls. Sync starts in startSync, which snapshots three
 * local lists and requests the online shelf, merged by handleSyncResponse; startDownloadSync
 * requests download records in pages of 100, merged by handleDownloadResponse. Both flows share
 * batchId, state, progressDialog and the Handler that presenters report to, and the reset methods
 * clear this state between runs.
 */
package com.obletec.bplusc.bookshelf;


import com.obletec.bplusc.app.LoadingDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.database.BookmarkTable;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.FolderTable;
import com.obletec.bplusc.database.model.BookmarkCloudInfo;
import com.obletec.bplusc.database.entity.BookmarkInfo;
import com.obletec.bplusc.database.model.BookmarkInfoList;
import com.obletec.bplusc.database.model.D2Bookshelf;
import com.obletec.bplusc.database.model.FascicleInfo;
import com.obletec.bplusc.database.model.FolderRecord;
import com.obletec.bplusc.database.model.LocalBook;
import com.obletec.bplusc.downloadmanager.DownloadBookConverter;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.BakCloudBookShelfPresenter;
import com.obletec.bplusc.presenter.SyncCloudBookShelfPresenter;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.beldetix.client.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * The class responsible for the information synchronization between local and
 * cloud.
 * 
 */

public class BookshelfSync {
    /**
     * Overflow modes that startBackup stores in overflowMode when a backup list is over its limit;
     * trimLists reads them to choose which list to cut, and any other value, such as the initial
     * -1, cuts nothing.
     */
    private final int MODE_ONLINE = 1, MODE_DOWNLOAD = 2, MODE_ALL = 3;

    /**
     * Values for operationType: 1 while a page of the online bookmark list is being backed up, 2
     * while a page of the download list is.
     */
    private final int DIRECTION_ONLINE = 1, DIRECTION_DOWNLOAD = 2;

    /**
     * Element names looked up in the sync response by parseSyncResponse; lookups use the exact
     * name, so each value is used as spelled.
     */
    private final String CONTENT_ID_KEY = "contentID";

    private final String CONTENT_NAME_KEY = "contentName";

    private final String CONTENT_TYPE_KEY = "contentType";

    private final String CHARGE_MODE_KEY = "chargeMode";

    private final String BIG_LOGO_KEY = "bigLogo";

    private final String SMALL_LOGO_KEY = "smallLogo";

    private final String AUTHOR_NAME_KEY = "authorName";

    private final String IS_SERIAL_KEY = "isSerial";

    /**
     * Names a child element of ContentInfo that holds its own chapterID and chapterName children.
     */
    private final String LATEST_CHAPTER_KEY = "LastestChapter";

    private final String CHAPTER_ID_KEY = "chapterID";

    private final String CHAPTER_NAME_KEY = "chapterName";

    private final String SPEAKER_KEY = "speaker";

    private final String SPEAKER_ID_KEY = "speakerID";

    private final String DESCRIPTION_KEY = "description";

    private final String IS_UPDATE_KEY = "isUpdate";

    /**
     * BookmarkList wraps Bookmark elements; only the first Bookmark of the first list is read.
     */
    private final String BOOKMARK_LIST_KEY = "BookmarkList";

    private final String BOOKMARK_KEY = "Bookmark";

    private final String BOOKMARK_ID_KEY = "bookmarkID";

    private final String POSITION_KEY = "position";

    private final String READ_SCHEDULE_KEY = "readSchedule";

    private final String BOOKMARK_TYPE_KEY = "bookmarkType";

    private final String IS_FASCICLE_KEY = "isFascicle";

    private final String FASCICLE_ID_KEY = "fascicleID";

    /**
     * Used both as a request field and as a response element; "0" marks the online shelf and "1"
     * the download list in both.
     */
    private final String ONLINE_OR_DOWNLOAD_KEY = "onlineOrdownload";

    private final String TIME_STAMP_KEY = "timeStamp";

    /**
     * Holds the server's total record count; the download sync keeps it in totalRecords to decide
     * whether more pages remain.
     */
    private final String TOTAL_RECORD_COUNT_KEY = "totalRecordCount";

    /**
     * uploadTime and isfinish are keys of the backup request map built by sendBackupRequest.
     */
    private final String UPLOAD_TIME_KEY = "uploadTime";

    private final String IS_FINISH_KEY = "isfinish";

    private final String FOLDER_ID_KEY = "folderId";

    private final String FOLDER_NAME_KEY = "folderName";

    /**
     * Read from the Bookmark element as spelled; the value feeds saveFolderRecord as the folder's
     * creation time.
     */
    private final String FOLDER_LAST_TIME_KEY = "floderLastTime";

    /**
     * A key of the map returned by parseSyncResponse, under which the parsed LocalBook list is
     * stored, not an element name.
     */
    private final String SYNC_CLOUD_LIST_KEY = "syncCloudList";

    /**
     * Bundle key carrying batchId on every sync and backup request of one run.
     */
    private final String BATCH_ID_KEY = "batch_id";

    /**
     * Entries per backup page; for example 95 entries make pages of 40, 40 and 15.
     */
    private final int PAGE_SIZE = 40;

    /**
     * Number of records asked for per download-sync request, starting at syncedCount + 1.
     */
    private final int ONLINE_PAGE_LIMIT = 100;

    /**
     * Backup size limits; startBackup compares the lists against them and trimLists cuts each
     * over-limit list to this many entries.
     */
    private final int ONLINE_LIST_LIMIT = 100;

    private final int DOWNLOAD_LIST_LIMIT = 900;

    /**
     * 0 is idle, 102 is backup and 103 is sync.
     */
    int state;

    /**
     * Used for resources, toasts, dialogs, presenters and every table the class opens.
     */
    Context context;

    /**
     * Optional listener; every notify site checks it for null first.
     */
    SyncCallback callback;

    /**
     * Number of download-list records already received; requestSyncPage asks for the next page at
     * syncedCount + 1 and resetSyncState sets it back to 0.
     */
    int syncedCount = 0;

    /**
     * Server total during sync, with -1 meaning unknown; hasMorePages keeps paging while it is -1
     * or above syncedCount.
     */
    int totalRecords = -1;

    /**
     * Page count of the backup list, -1 until getCurrentPage first computes it; resetBackupState
     * sets it back to -1.
     */
    int totalPages = -1;

    /**
     * Zero-based index of the backup page being sent; getCurrentPage reads it, then sendBackupPage
     * or sendDownloadPage increments it.
     */
    int pageIndex;

    /**
     * Which list the last backup page came from, set by runBackup and again by the send methods.
     */
    int operationType;

    /**
     * Set by startBackup only when a list is over its limit; read by trimLists.
     */
    private int overflowMode = -1;

    /**
     * Progress dialog shown during backup and sync; cancelling it goes to cancelListener, and each
     * success or failure path dismisses it.
     */
    LoadingDialog progressDialog;

    /**
     * A new sync presenter is created for each request, bound to the shared handler.
     */
    private SyncCloudBookShelfPresenter syncPresenter;

    /**
     * A new backup presenter is created for each page request.
     */
    private BakCloudBookShelfPresenter backupPresenter;

    /**
     * Snapshots taken at the start of startSync: the online shelf, all bookmark-table records and
     * the download list; merging matches received records against them.
     */
    private List onlineBooks;

    private List databaseBooks;

    private List downloadBooks;

    /**
     * Which sync phase is in progress, ONLINE or DOWNLOAD.
     */
    LocalBookShelfMode syncMode;

    /**
     * Backup payloads built by startBackup; trimLists may replace them with subList views of their
     * first entries.
     */
    List onlineList;

    List downloadList;

    /**
     * Pattern "yyyy/MM/dd HH:mm:ss", used both to format received epoch times and to parse them
     * back in isNewerThan, so comparisons are at one-second precision.
     */
    private DateFormat dateFormat;

    /**
     * Receives presenter results; it is given this instance in the constructor.
     */
    private Handler handler;

    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Epoch milliseconds taken when a backup or sync starts, sent with each of its requests; 0
     * once the run ends or is cancelled.
     */
    long batchId;

    /**
     * Download-list database used for queries, inserts and updates during sync and backup.
     */
    private DatabaseHelper database;

    /**
     * Upload time shared by every page of one backup, fixed once in startBackup.
     */
    private String backupTime;

    /**
     * Ceiling division stored in totalPages as well as returned: 81 gives 81 / 40 = 2 with a
     * remainder of 1, so 3 pages; 0 gives 0 pages.
     */
    private int calcTotalPages(int totalCount) {
        int totalPage = totalCount / PAGE_SIZE;
        if (totalCount % PAGE_SIZE > 0) {
            totalPage++;
        }

        this.totalPages = totalPage;

        return totalPage;
    }

    /**
     * Looks first in the bookmark-table snapshot by numeric content ID, then falls back to the
     * online shelf; the looser or stricter online rule in findBookMatch is chosen by whether the
     * download snapshot already holds a matching fascicle.
     */
    private LocalBook findMatchedBook(LocalBook book) {
        LocalBook matchedLocalBook = findBookById(book, this.databaseBooks);
        if (matchedLocalBook == null) {
            if (findMatchingFascicle(book, this.downloadBooks) == null) {
                // 在已下载列表中没找到同样的书
                matchedLocalBook = findBookMatch(book, this.onlineBooks, false);
            } else {
                // 如果在已下载列表中找到了相同的书，判断条件有其他不同
                matchedLocalBook = findBookMatch(book, this.onlineBooks, true);
            }
        }

        return matchedLocalBook;
    }

    /**
     * Compares IDs as integers, so "007" matches "7", and a non-numeric ID throws
     * NumberFormatException; returns the first match, or null for an empty list.
     */
    private LocalBook findBookById(LocalBook book, List localBooks) {
        LocalBook foundBook = null;
        final int contentId = Integer.valueOf(book.contentId);
        for (int i = 0; i < localBooks.size(); i++) {
            LocalBook localBook = (LocalBook)localBooks.get(i);
            int localContentId = Integer.valueOf(localBook.contentId);
            if (contentId == localContentId) {
                foundBook = localBook;
                break;
            }
        }
        return foundBook;
    }

    /**
     * Three rules: for an unmatched download record, a match needs the same ID and either a
     * non-periodical type or the same chapter; for an online record, the first ID match counts
     * only if its download finished; when the book is already downloaded, a download record
     * matches on ID alone and an online record needs the same chapter and a finished download.
     */
    private LocalBook findBookMatch(LocalBook book, List localBooks, boolean downloaded) {
        LocalBook foundBook = null;
        int contentId = Integer.valueOf(book.contentId);
        if (!downloaded) {
            if (book.onlineOrDownload == 1) {
                for (int i = 0; i < localBooks.size(); i++) {
                    LocalBook localBook = (LocalBook)localBooks.get(i);
                    int localContentId = Integer.valueOf(localBook.contentId);
                    if (contentId == localContentId) { // 有相同的书籍
                        // 普通单行本
                        if (book.contentType != null && !book.contentType.equals("2") && !book.contentType.equals("5")
                                && !book.contentType.equals("6")) {
                            // A null contentType skips this test, so such a book can match only
                            // through an equal chapterId.
                            foundBook = localBook;
                            break;
                        }

                        // 期刊，判断章节号是否相同
                        if (book.chapterId != null && book.chapterId.equals(localBook.chapterId)) { // 章节号相同，找到相同的期刊
                            foundBook = localBook;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < localBooks.size(); i++) {
                    LocalBook localBook = (LocalBook)localBooks.get(i);
                    int localContentId = Integer.valueOf(localBook.contentId);
                    if (contentId == localContentId) {
                        // The loop breaks on the first ID match whatever its state, so a later
                        // entry with the same ID is never checked.
                        if (localBook.downloadState == DownloadState.DOWNLOAD_FINISH
                                .ordinal()) {
                            foundBook = localBook;
                        }
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < localBooks.size(); i++) {
                LocalBook localBook = (LocalBook)localBooks.get(i);
                int localContentId = Integer.valueOf(localBook.contentId);
                if (contentId == localContentId) {// 找到id相同的书籍
                    if (book.onlineOrDownload == 1) {
                        foundBook = localBook;
                        break;
                    } else {
                        // 判断章节id是否相同
                        if (book.chapterId != null && book.chapterId.equals(localBook.chapterId)) {// 章节号相同，找到相同的期刊
                            // 找到相同的书籍，由于不同章节的期刊有不同的chapterID
                            if (localBook.downloadState == DownloadState.DOWNLOAD_FINISH
                                    .ordinal()) {// 是否下载完成
                                foundBook = localBook;
                                break;
                            } else { // 下载没完成也算不存在
                                // An unfinished download with the same chapter ends the search
                                // with null instead of trying later entries.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return foundBook;
    }

    /**
     * totalPages is computed only while it is -1, so the count comes from the list passed on the
     * first call after a reset. With 95 entries and pageIndex 2 the range is 80 to 120, clipped to
     * 95, giving 15 entries; a start past the list end makes subList throw, which runBackup treats
     * as failure. The result is a view, not a copy.
     */
    List getCurrentPage(List localBooks) {

        if (this.totalPages == -1) {
            calcTotalPages(localBooks.size());
        }

        int startIndex = this.pageIndex * PAGE_SIZE;
        int endIndex = startIndex + PAGE_SIZE;
        if (endIndex > localBooks.size()) {
            endIndex = localBooks.size();
        }
        return localBooks.subList(startIndex, endIndex);
    }

    /**
     * The online phase asks for everything with start and count -1 and flag "0"; the download
     * phase pages with a 1-based start, so syncedCount 0 asks from 1 and syncedCount 100 asks from
     * 101, 100 records at a time, with flag "1".
     */
    private void requestSyncPage(LocalBookShelfMode mode) {
        Bundle syncData = new Bundle();
        if (mode == LocalBookShelfMode.ONLINE) {
            syncData.putInt("start", -1);
            syncData.putInt("count", -1);
            syncData.putString(ONLINE_OR_DOWNLOAD_KEY, "0");
        } else {
            syncData.putInt("start", this.syncedCount + 1);
            syncData.putInt("count", ONLINE_PAGE_LIMIT); 
            syncData.putString(ONLINE_OR_DOWNLOAD_KEY, "1");
        }
        // 每执行一次手工同步操作使用一个新的批次号batch_id，同步过程中该批次号保持不变
        syncData.putLong(BATCH_ID_KEY, batchId);
        this.syncPresenter = new SyncCloudBookShelfPresenter(this.context, handler);
        syncPresenter.sendRequest(syncData);
    }

    /**
     * Merges the online-shelf response into the bookmark table. Every path that returns normally
     * leaves totalRecords at -1, so hasMorePages stays true afterwards.
     */
    void handleSyncResponse(ResponseData responseResult) {
        HashMap syncResponse = parseSyncResponse(responseResult);

        if (syncResponse == null) {
            this.totalRecords = -1;
        } else {
            this.totalRecords = Integer.parseInt(syncResponse.get(TOTAL_RECORD_COUNT_KEY)
                    .toString());
            ArrayList receivedBooks = (ArrayList)syncResponse.get(SYNC_CLOUD_LIST_KEY);

            if (this.totalRecords == 0 || receivedBooks == null || receivedBooks.size() == 0) {
                this.totalRecords = -1;
                return;
            }

            BookmarkTable database = BookmarkTable.getInstance(this.context);
            for (int i = 0; i < receivedBooks.size(); i++) {
                LocalBook receivedBook = (LocalBook)receivedBooks.get(i);
                // Received times are epoch-millisecond strings; formatting them with dateFormat
                // lets isNewerThan parse them the same way as the stored times.
                receivedBook.timeStamp = this.dateFormat.format(Long.valueOf(Long
                        .parseLong(receivedBook.timeStamp)));
                // The folder record is created before matching, so a new bookmark's folder is
                // already present locally.
                saveFolderRecord(receivedBook.folderId, receivedBook.folderName, receivedBook.folderLastTime);

                LocalBook databaseBook = findMatchedBook(receivedBook);
                // An unmatched record is inserted; a matched one is replaced only when the cloud
                // time is strictly later, so equal or unparsable times keep the local record.
                if (databaseBook == null)
                {
                    database.insert(receivedBook);
                }
                else
                {
                    if(isNewerThan(receivedBook.timeStamp, databaseBook.timeStamp))
                    {
                        // The replacement is done as delete by contentId followed by an insert of
                        // the received record.
                        database.delete(receivedBook.contentId);
                        database.insert(receivedBook);
                    }   
                }
            }

            this.totalRecords = -1;
        }
    }

    /**
     * Shows a message with confirm and cancel buttons whose listeners get this instance. When the
     * text is wider than the dialog width minus two paddings, breakText returns how many
     * characters fit on the first line; if the next character is a full-width comma, period,
     * enumeration comma or exclamation mark, the text is stretched horizontally by 1.2.
     */
    private void showMessageDialog(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);

        TextView content = (TextView)view.findViewById(R.id.DialogText);
        content.setTextColor(ThemeResources.getColor(R.color.white));

        LinearLayout dialogTitle = (LinearLayout)view.findViewById(R.id.line_layout);

        LinearLayout checkboxLayout = (LinearLayout)view
                .findViewById(R.id.DialogLinearLayout_checkbox);

        float scrollViewWidth = context.getResources()
                .getDimension(R.dimen.cm_reader_dialog_width)
                - context.getResources().getDimension(R.dimen.Common_Padding2) * 2;
        Paint paint = content.getPaint();
        float messageWidth = paint.measureText(message);

        if (scrollViewWidth < messageWidth) {

            float[] textWidths = new float[message.length()];
            int linesCount = paint.breakText(message, true, scrollViewWidth, textWidths);

            // messageWidth is larger than the available width here, so the fitted count is below
            // the message length and the one-character substring stays in range.
            String symbols = message.substring(linesCount, linesCount + 1);
            if (Pattern.matches("，", symbols)
                    || Pattern.matches("。", symbols) || Pattern.matches("、", symbols)
                    || Pattern.matches("！", symbols)) {
                content.setTextScaleX(1.2f);
            }

        }

        content.setText(message);
        // The title and checkbox rows of the shared layout are hidden, leaving only the message.
        dialogTitle.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);

        ReaderDialog dialog = new ReaderDialog(context, 0, 2);

        dialog.setView(view);
        dialog.setPositiveButton(R.string.button_confirm, new SyncConfirmClickListener(this, dialog));
        dialog.setNegativeButton(R.string.button_cancel, new BakCancelClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Creates a local folder only when the ID is non-empty and not yet stored; the name goes
     * through uniqueFolderName, and the time is the parsed createTime, or now when it is empty or
     * not a number.
     */
    private void saveFolderRecord(String folderId, String folderName, String createTime) {
        if (!StringUtils.isNullOrEmpty(folderId)) {
            FolderTable folderTable = new FolderTable(this.context);
            if (!folderTable.exists(folderId)) {
                FolderRecord folderRecord = new FolderRecord();
                folderRecord.folderId = folderId;
                folderRecord.folderName = BookshelfManager.getInstance(this.context).uniqueFolderName(folderName);
                folderRecord.lastTime = System.currentTimeMillis();
                try {
                    if (!StringUtils.isNullOrEmpty(createTime)) {
                        folderRecord.lastTime = Long.valueOf(createTime);
                    }
                } catch (Exception e) {
                    folderRecord.lastTime = System.currentTimeMillis();
                }
                folderTable.insert(folderRecord);
            }
        }
    }

    /**
     * Builds one backup request: a map holding the shelf flag ("0" online, "1" download), the
     * shared upload time, the last-page flag and the entry list, sent as a serializable Bundle
     * value next to batchId.
     */
    private void sendBackupRequest(List bookList, String backupTime, boolean isOnline,
            boolean isFinished) {
        HashMap mapData = new HashMap();
        // 设置同步标志位
        if (isOnline) {
            mapData.put(ONLINE_OR_DOWNLOAD_KEY, "0");
        } else {
            mapData.put(ONLINE_OR_DOWNLOAD_KEY, "1");
        }

        // 设置备份上传时间
        mapData.put(UPLOAD_TIME_KEY, backupTime);

        // 批量备份结束标识
        if (isFinished) {
            mapData.put(IS_FINISH_KEY, true);
        } else {
            mapData.put(IS_FINISH_KEY, false);
        }

        // 添加同步列表信息
        mapData.put("bak_cloud_list", bookList);

        this.backupPresenter = new BakCloudBookShelfPresenter(this.context, handler);

        Bundle bookData = new Bundle();
        bookData.putSerializable("bakCloudBookShelfData", mapData);
        bookData.putLong(BATCH_ID_KEY, this.batchId);
        this.backupPresenter.sendRequest(bookData);
    }

    /**
     * The page is copied into a new ArrayList because a subList view is not Serializable and would
     * change when the backing list is cleared. pageIndex goes up only after runBackup has checked
     * isLastPage for this page.
     */
    void sendBackupPage(List onlineList, boolean isFinished) {
        this.pageIndex++;
        this.operationType = DIRECTION_ONLINE;
        sendBackupRequest(new ArrayList(onlineList), this.backupTime, true, isFinished);
    }

    /**
     * Looks only at the text after the last "/": "/books/pre12.txt" counts as a preview, while a
     * path with no "/" never does.
     */
    private boolean isPreviewBook(D2Bookshelf downloadRecord) {
        boolean isPreviewBook = false;

        // 文件名以pre开头
        if (downloadRecord.filePath != null) {
            final String path = downloadRecord.filePath;
            int loc = path.lastIndexOf("/");

            if (loc != -1) {
                String bookName = path.substring(loc + 1);
                if (bookName.startsWith("pre")) {
                    isPreviewBook = true;
                }
            }
        }

        return isPreviewBook;
    }

    /**
     * True only when the first time is strictly later; equal times or a ParseException give false.
     */
    private boolean isNewerThan(String sourceTime, String destTime) {
        try {
            Date sourceDate = this.dateFormat.parse(sourceTime);
            Date destDate = this.dateFormat.parse(destTime);
            if (sourceTime != null && destDate != null) {
                return sourceDate.after(destDate);
            }

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares content IDs as strings. A record from the online shelf (onlineOrDownload 0) matches
     * on ID alone; any other needs an equal fascicleId as well.
     */
    private LocalBook findMatchingFascicle(LocalBook book, List matchingFascicles) {
        LocalBook foundBook = null;
        String bookId = book.contentId;
        for (int i = 0; i < matchingFascicles.size(); i++) {
            LocalBook fascicle = (LocalBook)matchingFascicles.get(i);
            if (bookId.equals(fascicle.contentId)) {
                boolean matched = book.onlineOrDownload == 0 || book.fascicleId != null && book.fascicleId.equals(fascicle.fascicleId);
                if (matched) {
                    foundBook = fascicle;
                    break;
                }
            }

        }
        return foundBook;
    }

    /**
     * Merges a download-list page into the download database. Unlike the online phase,
     * totalRecords keeps the server count here, and a missing response sets it to 0, so
     * hasMorePages turns false.
     */
    void handleDownloadResponse(ResponseData responseResult) {
        HashMap syncResponse = parseSyncResponse(responseResult);

        if (syncResponse == null) {
            this.totalRecords = 0;
        } else {
            this.totalRecords = Integer.parseInt(syncResponse.get(TOTAL_RECORD_COUNT_KEY)
                    .toString());
            ArrayList receivedBooks = (ArrayList)syncResponse.get(SYNC_CLOUD_LIST_KEY);

            if (this.totalRecords == 0 || receivedBooks == null || receivedBooks.size() == 0) {
                return;
            }

            for (int i = 0; i < receivedBooks.size(); i++) {
                LocalBook receivedBook = (LocalBook)receivedBooks.get(i);

                // 保存文件夹信息
                saveFolderRecord(receivedBook.folderId, receivedBook.folderName, receivedBook.folderLastTime);
                // A fascicle record lists its fascicle IDs joined by commas, such as "11,12",
                // which yields two copies with one ID each; flag becomes true if either was newly
                // inserted.
                if (receivedBook.isFascicle == 1) {

                    String[] splitedBookIds = receivedBook.fascicleId.split(",");

                    boolean flag = false;
                    for (int j = 0; j < splitedBookIds.length; j++) {
                        LocalBook newBook = copyBook(receivedBook);
                        newBook.fascicleId = splitedBookIds[j];

                        boolean syncFlag = syncLocalBook(newBook);
                        if (syncFlag) {
                            flag = syncFlag;
                        }
                    }

                    // Looks up the matching online-shelf entry with the downloaded rule, so an
                    // online record matches on ID alone.
                    LocalBook onlineBook = findBookMatch(receivedBook, this.onlineBooks, true);
                    // 直接copy receivedBook的基本信息（Bookmark信息需要从在线列表中查找）
                    D2Bookshelf downloadEntry = DownloadBookConverter.getInstance().toDownloadEntry(receivedBook);
                    if (onlineBook == null) {
                        // 在线列表没有，需要设置不在线
                        downloadEntry.onlineFlag = "0"; // 0表示不在线
                        this.database.saveBook(downloadEntry);
                    } else {
                        // 在线列表有，更新下载列表
                        // 设置书在在线书架的id
                        downloadEntry.onlineId = onlineBook.id;
                        if (flag) { //有订阅期刊发生改变
                            this.database.updateBook(downloadEntry);
                        } else if (isNewerThan(this.dateFormat.format(Long.valueOf(Long.parseLong(receivedBook.timeStamp))),
                                              this.dateFormat.format(Long.valueOf(Long.parseLong(onlineBook.timeStamp)))))
                        {
                            // When the cloud copy is newer, its fields replace the stored ones but
                            // the online entry's download state and bookmark are kept.
                            downloadEntry.downloadState = onlineBook.downloadState;
                            downloadEntry.bookmark = onlineBook.bookmark;
                            this.database.updateBook(downloadEntry);
                        }
                    }
                } else {
                    // A plain book is looked up with the non-downloaded rule, which for a download
                    // record needs a non-periodical type or an equal chapter.
                    LocalBook onlineBook = findBookMatch(receivedBook, this.onlineBooks, false);

                    if (onlineBook == null) {
                        D2Bookshelf downloadEntry = DownloadBookConverter.getInstance().toDownloadEntry(receivedBook);
                        downloadEntry.onlineFlag = "0"; // 0表示不在线
                        // 期刊类型保留章节信息，其他类型需要清除
                        if ("2".equals(downloadEntry.contentType) || "5".equals(downloadEntry.contentType) || "6".equals(downloadEntry.contentType)) {
                        } else {
                            downloadEntry.chapterId = null;
                        }
                        this.database.saveBook(downloadEntry);
                    } else if (isNewerThan(this.dateFormat.format(Long.valueOf(Long.parseLong(receivedBook.timeStamp))),
                                           this.dateFormat.format(Long.valueOf(Long.parseLong(onlineBook.timeStamp)))))
                    {
                        // The entry is rebuilt from the cloud record, keeping only the online
                        // entry's bookmark.
                        D2Bookshelf downloadEntry = DownloadBookConverter.getInstance().toDownloadEntry(receivedBook);
                        downloadEntry.bookmark = onlineBook.bookmark;
                        this.database.updateBook(downloadEntry);
                    }
                }
            }
        }
    }

    /**
     * Builds backup entries from the download database, skipping excluded types, previews and
     * content type "7". A position of -1 is left unset, and a timestamp of 0 is replaced by the
     * current time before being sent. Fascicle IDs are joined by commas: 11 and 12 build "11,12,"
     * and the last comma is cut to give "11,12". Folder fields are attached only when the folder
     * record exists.
     */
    private void collectLocalBooks(List onlineList) {
        FolderTable folderTable = new FolderTable(this.context);

        // 添加下载列表中书籍的信息
        List downloadList;
        downloadList = this.database.queryAllBooks();

        for (int i = 0; i < downloadList.size(); i++) {
            D2Bookshelf downloadEntry = (D2Bookshelf)downloadList
                    .get(i);
            if (BookTypeChecker.isExcludedType(downloadEntry.contentType)) {
                continue;
            }

            if (isPreviewBook(downloadEntry)) {
                continue;
            }

            if(downloadEntry.contentType != null && downloadEntry.contentType.equals(String.valueOf(7))){
                continue;
            }
            
            BookmarkCloudInfo onlineEntry = new BookmarkCloudInfo();
            onlineEntry.contentId = downloadEntry.contentId;
            onlineEntry.chapterId = downloadEntry.chapterId;

            if (downloadEntry.position != -1) {
                onlineEntry.position = downloadEntry.position;
            }

            onlineEntry.readSchedule = downloadEntry.readSchedule;

            onlineEntry.onlineOrDownload = 1;

            if (downloadEntry.timeStamp == 0) {
                downloadEntry.timeStamp = System.currentTimeMillis();
            }
            onlineEntry.timeStamp = String.valueOf(downloadEntry.timeStamp);

            if (downloadEntry.fascicleList != null && downloadEntry.fascicleList.size() > 0) {
                StringBuilder fascicleIDs = new StringBuilder();
                for (int j = 0; j < downloadEntry.fascicleList.size(); j++) {
                    fascicleIDs.append(((FascicleInfo)downloadEntry.fascicleList.get(j)).fascicleId);
                    fascicleIDs.append(",");
                }
                if (fascicleIDs.length() == 0) {
                    return;
                }
                onlineEntry.isFascicle = 1;
                onlineEntry.fascicleIds = fascicleIDs.toString().substring(0, fascicleIDs.length() - 1);
            } else {
                onlineEntry.isFascicle = 0;
            }
            if (!StringUtils.isNullOrEmpty(downloadEntry.folderId)) {
                FolderRecord folderRecord = folderTable.query(downloadEntry.folderId);
                if (folderRecord != null) {
                    onlineEntry.folderId = folderRecord.folderId;
                    onlineEntry.folderName = folderRecord.folderName;
                    onlineEntry.folderLastTime = String.valueOf(folderRecord.lastTime);
                }
            }

            onlineList.add(onlineEntry);
        }
    }

    /**
     * Same as sendBackupPage but flags the entries as download-list records ("1").
     */
    void sendDownloadPage(List onlineList, boolean isFinished) {
        this.pageIndex++;
        this.operationType = DIRECTION_DOWNLOAD;
        sendBackupRequest(new ArrayList(onlineList), this.backupTime, false, isFinished);
    }

    /**
     * Inserts a fascicle entry only when the download snapshot has none with the same content and
     * fascicle IDs, and returns whether it inserted one.
     */
    private boolean syncLocalBook(LocalBook book) {
        LocalBook matchBook = findMatchingFascicle(book, this.downloadBooks);
        if (matchBook != null) {
            return false;
        }

        this.database.insertBook(DownloadBookConverter.getInstance().toFascicleEntry(book));
        return true;
    }

    /**
     * Copies field by field; fields not listed, such as id, downloadState and bookmark, keep their
     * defaults in the copy.
     */
    private LocalBook copyBook(LocalBook book) {
        LocalBook newBook = new LocalBook();
        newBook.authorName = book.authorName;
        newBook.bigLogo = book.bigLogo;
        newBook.bookmarkId = book.bookmarkId;
        newBook.bookmarkType = book.bookmarkType;
        newBook.chapterId = book.chapterId;
        newBook.chapterName = book.chapterName;
        newBook.chargeMode = book.chargeMode;
        newBook.contentId = book.contentId;
        newBook.contentName = book.contentName;
        newBook.contentType = book.contentType;
        newBook.description = book.description;
        newBook.fascicleId = book.fascicleId;
        newBook.folderId = book.folderId;
        newBook.folderName = book.folderName;
        newBook.folderLastTime = book.folderLastTime;
        newBook.isFascicle = book.isFascicle;
        newBook.isSerial = book.isSerial;
        newBook.isUpdate = book.isUpdate;
        newBook.latestChapterId = book.latestChapterId;
        newBook.latestChapterName = book.latestChapterName;
        newBook.onlineOrDownload = book.onlineOrDownload;
        newBook.position = book.position;
        newBook.readSchedule = book.readSchedule;
        newBook.smallLogo = book.smallLogo;
        newBook.speaker = book.speaker;
        newBook.speakerId = book.speakerId;
        newBook.timeStamp = book.timeStamp;
        return newBook;
    }

    /**
     * Returns null when the SyncCloudBookShelfRsp node is absent, also setting totalRecords to 0,
     * which each caller then overwrites. Otherwise the map holds the shelf flag and record count,
     * plus the book list when ContentInfo nodes exist. Required children such as contentID or
     * contentName are read with get(0) and no check; optional ones are tested first.
     */
    private HashMap parseSyncResponse(ResponseData responseResult) {
        HashMap returnMap = null;
        List bookList = new ArrayList(); // 暂时保存从服务器获得的同步信息

        // 获取Response.SyncCloudBookShelfRsp.ContentInfoList.ContentInfo
        ArrayList contentInfoList = responseResult
                .getNodes("Response.SyncCloudBookShelfRsp.ContentInfoList.ContentInfo");
        // 获取Response.SyncCloudBookShelfRsp
        ArrayList syncRspList = responseResult.getNodes("Response.SyncCloudBookShelfRsp");

        if (syncRspList == null) {
            totalRecords = 0; // 服务器返回包错误，中断同步流程
        } else {
            String onlineOrdownload = ((ResponseItem)syncRspList.get(0)).getChildren(ONLINE_OR_DOWNLOAD_KEY).get(0)
                    .getText();
            String totalRecordCount = ((ResponseItem)syncRspList.get(0))
                    .getChildren(TOTAL_RECORD_COUNT_KEY).get(0).getText();

            returnMap = new HashMap();
            returnMap.put(ONLINE_OR_DOWNLOAD_KEY, onlineOrdownload);
            returnMap.put(TOTAL_RECORD_COUNT_KEY, totalRecordCount);

            if (contentInfoList != null) {
                // 服务器返回的list正序排序，从后往前读
                for (int i = contentInfoList.size() - 1; i >= 0; i--) {
                    // 获取单个ContentInfo
                    ResponseItem contentInfoNode = (ResponseItem)contentInfoList
                            .get(i);
                    LocalBook bookInfo = new LocalBook();
                    // Each book in one response gets the shelf flag from the response header.
                    bookInfo.onlineOrDownload = Integer.valueOf(onlineOrdownload);
                    bookInfo.contentId = contentInfoNode.getChildren(CONTENT_ID_KEY).get(0).getText();
                    bookInfo.contentName = contentInfoNode.getChildren(CONTENT_NAME_KEY).get(0).getText();
                    bookInfo.contentType = contentInfoNode.getChildren(CONTENT_TYPE_KEY).get(0).getText();
                    bookInfo.chargeMode = contentInfoNode.getChildren(CHARGE_MODE_KEY).get(0).getText();
                    bookInfo.bigLogo = contentInfoNode.getChildren(BIG_LOGO_KEY).get(0).getText();
                    bookInfo.smallLogo = contentInfoNode.getChildren(SMALL_LOGO_KEY).get(0).getText();

                    if (contentInfoNode.getChildren(AUTHOR_NAME_KEY) != null
                            && contentInfoNode.getChildren(AUTHOR_NAME_KEY).size() > 0) {
                        bookInfo.authorName = contentInfoNode.getChildren(AUTHOR_NAME_KEY).get(0).getText();
                    }

                    if (contentInfoNode.getChildren(IS_SERIAL_KEY) != null
                            && contentInfoNode.getChildren(IS_SERIAL_KEY).size() > 0) {
                        bookInfo.isSerial = Boolean.valueOf(contentInfoNode.getChildren(IS_SERIAL_KEY).get(0).getText());
                    }

                    ArrayList latestChapterList = contentInfoNode.getChildren(LATEST_CHAPTER_KEY);
                    if (latestChapterList != null
                            && latestChapterList.size() > 0) {
                        bookInfo.latestChapterId = ((ResponseItem)latestChapterList.get(0)).getChildren(CHAPTER_ID_KEY).get(0)
                                .getText();
                        bookInfo.latestChapterName = ((ResponseItem)latestChapterList.get(0)).getChildren(CHAPTER_NAME_KEY).get(0)
                                .getText();
                    }

                    if (contentInfoNode.getChildren(SPEAKER_KEY) != null
                            && contentInfoNode.getChildren(SPEAKER_KEY).size() > 0) {
                        bookInfo.speaker = contentInfoNode.getChildren(SPEAKER_KEY).get(0).getText();
                    }

                    if (contentInfoNode.getChildren(SPEAKER_ID_KEY) != null
                            && contentInfoNode.getChildren(SPEAKER_ID_KEY).size() > 0) {
                        bookInfo.speakerId = contentInfoNode.getChildren(SPEAKER_ID_KEY).get(0).getText();
                    }

                    if (contentInfoNode.getChildren(DESCRIPTION_KEY) != null
                            && contentInfoNode.getChildren(DESCRIPTION_KEY).size() > 0) {
                        bookInfo.description = contentInfoNode.getChildren(DESCRIPTION_KEY).get(0).getText();
                    }

                    if (contentInfoNode.getChildren(IS_UPDATE_KEY) != null
                            && contentInfoNode.getChildren(IS_UPDATE_KEY).size() > 0) {
                        bookInfo.isUpdate = contentInfoNode.getChildren(IS_UPDATE_KEY).get(0).getText();
                    } else {
                        // "-1" stands for an absent isUpdate element.
                        bookInfo.isUpdate = "-1";
                    }

                    ArrayList BookmarkListNodes = contentInfoNode.getChildren(BOOKMARK_LIST_KEY);
                    if (BookmarkListNodes != null && BookmarkListNodes.size() > 0) {
                        // 获取Bookmark
                        ResponseItem bookMarkNode = ((ResponseItem)BookmarkListNodes
                                .get(0)).getChildren(BOOKMARK_KEY).get(0);

                        if (bookMarkNode.getChildren(BOOKMARK_ID_KEY) != null
                                && bookMarkNode.getChildren(BOOKMARK_ID_KEY).size() > 0) {
                            bookInfo.bookmarkId = bookMarkNode.getChildren(BOOKMARK_ID_KEY).get(0).getText();
                        }

                        if (bookMarkNode.getChildren(CHAPTER_ID_KEY) != null
                                && bookMarkNode.getChildren(CHAPTER_ID_KEY).size() > 0) {
                            bookInfo.chapterId = bookMarkNode.getChildren(CHAPTER_ID_KEY).get(0).getText();
                            // A chapter ID equal to the content ID is stored as null, meaning the
                            // bookmark has no separate chapter.
                            bookInfo.chapterId = bookInfo.chapterId
                                    .equals(bookInfo.contentId) ? null : bookInfo.chapterId;
                        }

                        if (bookMarkNode.getChildren(CHAPTER_NAME_KEY) != null
                                && bookMarkNode.getChildren(CHAPTER_NAME_KEY).size() > 0) {
                            bookInfo.chapterName = bookMarkNode.getChildren(CHAPTER_NAME_KEY).get(0).getText();
                        }

                        if (bookMarkNode.getChildren(POSITION_KEY) != null
                                && bookMarkNode.getChildren(POSITION_KEY).size() > 0) {
                            bookInfo.position = Integer.valueOf(bookMarkNode.getChildren(POSITION_KEY).get(0)
                                    .getText());
                        }

                        if (bookMarkNode.getChildren(READ_SCHEDULE_KEY) != null
                                && bookMarkNode.getChildren(READ_SCHEDULE_KEY).size() > 0) {
                            bookInfo.readSchedule = bookMarkNode.getChildren(READ_SCHEDULE_KEY).get(0).getText();
                        }

                        if (bookMarkNode.getChildren(BOOKMARK_TYPE_KEY) != null
                                && bookMarkNode.getChildren(BOOKMARK_TYPE_KEY).size() > 0) {
                            bookInfo.bookmarkType = bookMarkNode.getChildren(BOOKMARK_TYPE_KEY).get(0).getText();
                        }

                        if (bookMarkNode.getChildren(IS_FASCICLE_KEY) != null
                                && bookMarkNode.getChildren(IS_FASCICLE_KEY).size() > 0) {
                            bookInfo.isFascicle = Integer.valueOf(bookMarkNode.getChildren(IS_FASCICLE_KEY).get(0)
                                    .getText());
                        }

                        if (bookMarkNode.getChildren(FASCICLE_ID_KEY) != null
                                && bookMarkNode.getChildren(FASCICLE_ID_KEY).size() > 0) {
                            bookInfo.fascicleId = bookMarkNode.getChildren(FASCICLE_ID_KEY).get(0)
                                    .getText();
                        }

                        // timeStamp is read without a presence check, and the merge methods parse
                        // it with Long.parseLong, so each received record is expected to carry
                        // one.
                        bookInfo.timeStamp = bookMarkNode.getChildren(TIME_STAMP_KEY).get(0).getText();

                        // 获取文件夹信息
                        if (bookMarkNode.getChildren(FOLDER_ID_KEY) != null
                                && bookMarkNode.getChildren(FOLDER_ID_KEY).size() > 0) {
                            bookInfo.folderId = bookMarkNode.getChildren(FOLDER_ID_KEY).get(0)
                                    .getText();
                        }
                        if (bookMarkNode.getChildren(FOLDER_NAME_KEY) != null
                                && bookMarkNode.getChildren(FOLDER_NAME_KEY).size() > 0) {
                            bookInfo.folderName = bookMarkNode.getChildren(FOLDER_NAME_KEY).get(0)
                                    .getText();
                        }
                        if (bookMarkNode.getChildren(FOLDER_LAST_TIME_KEY) != null
                                && bookMarkNode.getChildren(FOLDER_LAST_TIME_KEY).size() > 0) {
                            bookInfo.folderLastTime = bookMarkNode
                                    .getChildren(FOLDER_LAST_TIME_KEY).get(0).getText();
                        }

                    }
                    // Books are added in reverse server order, so the last ContentInfo comes
                    // first.
                    bookList.add(bookInfo);
                }
                // 保存同步列表
                returnMap.put(SYNC_CLOUD_LIST_KEY, bookList);
            }
        }
        return returnMap;
    }

    /**
     * Rebuilds the list from bookmark-table records as online-shelf entries (onlineOrDownload 0,
     * isFascicle 0). Bookmark times in "yyyy/MM/dd HH:mm:ss" are sent as epoch-millisecond
     * strings; a time that fails to parse is sent unchanged, and an empty or null one leaves
     * timeStamp unset.
     */
    private void loadBackupList(List onlineList) {
        onlineList.clear();
        BookmarkTable bookshelfManager = BookmarkTable.getInstance(context);
        BookmarkInfoList bookList = bookshelfManager.queryBookmarks(false);
        FolderTable folderTable = new FolderTable(this.context);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        int size = bookList.size();
        for (int i = 0; i < size; i++) {
            BookmarkInfo bookmarkInfo = bookList.get(i);
            BookmarkCloudInfo bookmarkCloudInfo = new BookmarkCloudInfo();
            bookmarkCloudInfo.contentId = bookmarkInfo.contentId;
            bookmarkCloudInfo.chapterId = bookmarkInfo.bookmark.chapterId;
            bookmarkCloudInfo.position = bookmarkInfo.bookmark.position;
            bookmarkCloudInfo.readSchedule = bookmarkInfo.readSchedule;
            bookmarkCloudInfo.isFascicle = 0;
            bookmarkCloudInfo.onlineOrDownload = 0;

            if (!StringUtils.isNullOrEmpty(bookmarkInfo.folderId)) {
                FolderRecord folderRecord = folderTable
                        .query(bookmarkInfo.folderId);
                if (folderRecord != null) {
                    bookmarkCloudInfo.folderId = folderRecord.folderId;
                    bookmarkCloudInfo.folderName = folderRecord.folderName;
                    bookmarkCloudInfo.folderLastTime = String
                            .valueOf(folderRecord.lastTime);
                }
            }
            String timeStamp = bookmarkInfo.bookmark.timeStamp;
            if (timeStamp != null && !timeStamp.equals("")) {
                try {
                    Date d = sdf.parse(timeStamp);
                    bookmarkCloudInfo.timeStamp = String.valueOf(d.getTime());

                } catch (ParseException e) {
                    bookmarkCloudInfo.timeStamp = timeStamp;
                    e.printStackTrace();
                }
            }
            onlineList.add(bookmarkCloudInfo);
        }
    }

    /**
     * Sends one backup page. Each call takes a new batchId. The online list goes first when it has
     * entries, otherwise the download list; when both are empty it shows a toast, closes the
     * dialog and sends nothing.
     */
    final void runBackup() {
        this.progressDialog.setMode(6);
        this.batchId = System.currentTimeMillis();

        if (onlineList.size() == 0) {
            if (downloadList.size() == 0) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.local_bookshelf_bak_none), Toast.LENGTH_SHORT).show();

                progressDialog.dismiss();
                return;
            }
            operationType = DIRECTION_DOWNLOAD;
        } else {
            operationType = DIRECTION_ONLINE;
        }

        switch (operationType) {
            case DIRECTION_ONLINE:
                List onlineListPage = null;
                try {
                    onlineListPage = getCurrentPage(this.onlineList);
                } catch (Exception tr) {
                    tr.printStackTrace();
                    onBackupFail();

                    String moduleCode = ModuleCodes.moduleCode01;
                    int errorCode = ModuleCodes.errorBase1;
                    // The parentheses add the two numbers before concatenation, so the code is the
                    // module string followed by errorBase1 + 3 as digits.
                    String errCode = moduleCode + (errorCode + 3);
                    TrackLogger.getInstance().error(this.context, new ErrorInfo("Service", errCode, null),
                            null, tr);
                    return;
                }

                // Only the last online page carries isfinish true, and only when the download list is empty.
                if (hasDownloadItems() || !isLastPage()) {
                    // For example, 95 online entries and no downloads give three pages; only page
                    // 2 is last (pageIndex 2 + 1 == 3), so only it carries isfinish true.
                    sendBackupPage(onlineListPage, false);
                } else {
                    sendBackupPage(onlineListPage, true);
                }
                break;

            case DIRECTION_DOWNLOAD:
                List downloadPage = null;
                try {
                    downloadPage = getCurrentPage(this.downloadList);
                } catch (Exception tr) {
                    tr.printStackTrace();
                    onBackupFail();

                    String moduleCode = ModuleCodes.moduleCode01;
                    int errorCode = ModuleCodes.errorBase1;
                    String errCode = moduleCode + (errorCode + 4);
                    TrackLogger.getInstance().error(this.context, new ErrorInfo("Service", errCode, null),
                            null, tr);
                    return;
                }
                // Download pages are sent after every online page, so the last download page
                // always ends the batch.
                if (isLastPage()) {
                    sendDownloadPage(downloadPage, true);
                } else {
                    sendDownloadPage(downloadPage, false);
                }
                break;

            default:
                break;
        }
    }

    final boolean hasDownloadItems() {
        return this.downloadList.size() != 0;
    }

    /**
     * pageIndex is zero-based and is checked before the send methods increment it; with totalPages
     * 0 this is never true.
     */
    final boolean isLastPage() {
        return this.pageIndex + 1 == this.totalPages;
    }

    private void startOnlineSync() {
        this.syncMode = LocalBookShelfMode.ONLINE;
        requestSyncPage(LocalBookShelfMode.ONLINE);
    }

    /**
     * Switches the phase to DOWNLOAD and asks for the records starting at syncedCount + 1.
     */
    final void startDownloadSync() {
        this.syncMode = LocalBookShelfMode.DOWNLOAD;
        requestSyncPage(LocalBookShelfMode.DOWNLOAD);
    }

    /**
     * Notifies the callback, closes the dialog, shows a toast, then clears backup state so a new
     * backup can begin.
     */
    final void onBackupSuccess() {
        if (this.callback != null) {
            this.callback.onBackupSuccess();
        }
        this.progressDialog.dismiss();
        Toast.makeText(
                this.context,
                this.context.getResources().getString(
                        R.string.local_bookshelf_bak_success), Toast.LENGTH_SHORT).show();

        resetBackupState();
    }

    /**
     * Also runs from startBackup when there is no network, before any list has been built.
     */
    final void onBackupFail() {
        if (this.callback != null) {
            this.callback.onBackupFail();
        }
        this.progressDialog.dismiss();

        resetBackupState();
        Toast.makeText(
                this.context,
                this.context.getResources()
                        .getString(R.string.local_bookshelf_bak_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears batchId only; the sync snapshots stay until resetSyncState runs at the next
     * startSync.
     */
    final void onSyncSuccess() {
        if (this.callback != null) {
            this.callback.onSyncSuccess();
        }

        this.batchId = 0;
        this.progressDialog.dismiss();
        Toast.makeText(
                this.context,
                this.context.getResources().getString(
                        R.string.local_bookshelf_sync_success),
                Toast.LENGTH_SHORT).show();
    }

    final void onSyncFail() {
        if (this.callback != null) {
            this.callback.onSyncFail();
        }

        this.batchId = 0;
        this.progressDialog.dismiss();
        Toast.makeText(
                this.context,
                this.context.getResources().getString(
                        R.string.local_bookshelf_sync_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns state to idle and clears both backup lists and the paging fields; overflowMode and
     * backupTime are not reset here.
     */
    final void resetBackupState() {
        this.state = 0;
        this.batchId = 0;
        this.totalPages = -1;
        this.pageIndex = 0;
        this.onlineList.clear();
        this.downloadList.clear();
        this.backupPresenter = null;
    }

    /**
     * The snapshot lists are null before the first sync, hence the checks.
     */
    final void resetSyncState() {
        this.state = 0;

        if (this.downloadBooks != null) {
            this.downloadBooks.clear();
        }

        if (this.databaseBooks != null) {
            this.databaseBooks.clear();
        }

        if (this.onlineBooks != null) {
            this.onlineBooks.clear();
        }

        this.syncedCount = 0;
        this.syncPresenter = null;
    }

    /**
     * Online-shelf records from the download database, used as the onlineBooks snapshot.
     */
    private ArrayList queryOnlineBooks() {
        return this.database
                .queryOnlineBooks();
    }

    /**
     * All bookmark-table records, used as the databaseBooks snapshot.
     */
    private ArrayList queryDatabaseBooks() {
        return BookmarkTable.getInstance(this.context).queryAll();
    }

    /**
     * Download-list records, used as the downloadBooks snapshot.
     */
    private ArrayList queryDownloadBooks() {
        return this.database.queryDownloadBooks();
    }

    /**
     * True while the total is unknown (-1) or not yet reached: syncedCount 100 and totalRecords
     * 250 give true, and totalRecords 0 gives false.
     */
    final boolean hasMorePages() {
        return this.syncedCount < this.totalRecords || this.totalRecords == -1;
    }

    /**
     * Keeps the first 100 online or 900 download entries as subList views. startBackup sets each
     * mode only when that list is over its limit, so the end index is within the list.
     */
    final void trimLists() {
        switch (this.overflowMode) {
            case MODE_ONLINE:
                this.onlineList = this.onlineList.subList(0, ONLINE_LIST_LIMIT);
                break;

            case MODE_DOWNLOAD:
                this.downloadList = this.downloadList.subList(0,
                        DOWNLOAD_LIST_LIMIT);
                break;

            case MODE_ALL:
                this.downloadList = this.downloadList.subList(0,
                        DOWNLOAD_LIST_LIMIT);
                this.onlineList = this.onlineList.subList(0, ONLINE_LIST_LIMIT);
                break;

            default:
                break;
        }
    }

    // Constructor for the BookshelfSync class.
    public BookshelfSync(Context applicationContext) {
        // The result handler and cancel listener both get this instance, so presenter results and
        // dialog cancels come back to it.
        this.handler = new LocalBookShelfResultHandler(this);
        this.cancelListener = new LocalBookShelfCancelDialogListener(this);
        this.context = applicationContext;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The dialog can be cancelled by the cancel listener but not by touching outside it.
        this.progressDialog = new LoadingDialog(this.context);
        this.progressDialog.setOnCancelListener(this.cancelListener);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.downloadList = new ArrayList();
        this.onlineList = new ArrayList();
        this.database = new DatabaseHelper(this.context);
    }

    /**
     * Method for starting the backup process.
     */
    public void startBackup() {
        // 检查网络状态
        if (!NetworkManager.getInstance(this.context).isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            onBackupFail();
            return;
        }
        // 备份状态
        this.state = 102;
        // Both payloads are built before any request goes out, and backupTime is fixed once for
        // every page of this run.
        this.backupPresenter = new BakCloudBookShelfPresenter(this.context, this.handler);
        loadBackupList(this.onlineList);
        collectLocalBooks(this.downloadList);
        this.backupTime = String.valueOf(System.currentTimeMillis());

        // Above 100 online and 900 download entries the mode is MODE_ALL; above only one limit it
        // is that list's mode. In each of these cases a dialog waits for the user, and runBackup
        // starts directly only when both lists are within their limits.
        if (this.onlineList.size() > ONLINE_LIST_LIMIT) {
            if (this.downloadList.size() > DOWNLOAD_LIST_LIMIT) {
                this.overflowMode = MODE_ALL;
                showMessageDialog(this.context.getResources().getString(
                        R.string.local_bookshelf_bak_out_boundary_all));
            } else {
                this.overflowMode = MODE_ONLINE;
                showMessageDialog(this.context.getResources().getString(
                        R.string.local_bookshelf_bak_out_boundary_online));
            }
        } else {
            if (this.downloadList.size() > DOWNLOAD_LIST_LIMIT) {
                this.overflowMode = MODE_DOWNLOAD;
                showMessageDialog(this.context.getResources().getString(
                        R.string.local_bookshelf_bak_out_boundary_download));
            } else {
                this.runBackup();
            }
        }
    }

    /**
     * Method for setting the callback for the bookshelf synchronization.
     * @param syncCallback The callback to be assigned.
     */
    public void setCallback(SyncCallback syncCallback) {
        this.callback = syncCallback;
    }

    /**
     * Method for starting the synchronization process.
     */
    public void startSync() {
        // 检查网络状态
        if (!NetworkManager.getInstance(this.context).isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            onSyncFail();
            return;
        }
        // The previous run's snapshots and counters are cleared before the new snapshots are
        // taken.
        this.resetSyncState();
        this.progressDialog.setMode(7);
        // 同步状态
        this.state = 103;

        // This presenter is replaced by the one requestSyncPage creates for each request.
        this.syncPresenter = new SyncCloudBookShelfPresenter(this.context, handler);
        // 查找网络在线列表
        this.onlineBooks = queryOnlineBooks();
        // 查找本地数据库的所有书籍信息
        this.databaseBooks = queryDatabaseBooks();
        // 查找下载列表
        this.downloadBooks = queryDownloadBooks();

        // The same batchId is sent with the online request and every download page of this sync.
        this.batchId = System.currentTimeMillis();

        startOnlineSync();
    }

    /**
     * Method responsible for canceling the synchronization operation of the
     * cloud bookshelf.
     */
    public void cancelSync() {
        // Notifies the callback, clears batchId and shows a toast; the sync lists stay until the
        // next startSync resets them.
        if (this.callback != null) {
            this.callback.onSyncCancel();
        }
        this.batchId = 0;
        Toast.makeText(
                this.context,
                this.context.getResources().getString(
                        R.string.local_bookshelf_sync_cancel),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Method responsible for canceling the backup operation of the cloud
     * bookshelf.
     */
    public void cancelBackup() {
        // Unlike cancelSync, this also clears the backup lists and paging fields.
        if (this.callback != null) {
            this.callback.onBackupCancel();
        }
        this.batchId = 0;
        Toast.makeText(
                this.context,
                this.context.getResources().getString(
                        R.string.local_bookshelf_bak_cancel),
                Toast.LENGTH_SHORT).show();
        this.resetBackupState();
    }

    /**
     * Method that returns the state of the local bookshelf.
     * @return The state to check.
     */
    public int getState() {
        // 0 when idle, 102 during a backup and 103 during a sync.
        return this.state;
    }
}
