/*
 * Serves the bookshelf screens through one shared instance that fronts five stores: DownloadDao
 * for bookshelf rows, BookmarkDao for reading records, ShelfBookmarkDb for shelf bookmarks,
 * FolderTable for folders and DatabaseHelper for read counts. Many methods build a SQL selection
 * with ? placeholders, bind arguments in the same order, and pass both to DownloadDao with an
 * order clause from buildOrderClause. Many shelf queries compare the type column against the
 * finished download state and leave out content type 7. The load methods turn BookmarkItem records
 * into DownloadData display items, and refreshAll copies reading positions from both bookmark
 * stores onto matching bookshelf rows.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.FolderTable;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.drm.DrmTicketService;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.BookInfoManager;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BookshelfManager {

    /**
     * getInstance builds this lazily and release sets it back to null.
     */
    private static BookshelfManager instance = null;

    private Context context;
    private DownloadDao bookshelfDb;
    private BookmarkDao contentDb;
    private ShelfBookmarkDb folderDb;

    /**
     * The ordinal of the finished state is what shelf queries compare the type column against, so
     * only finished downloads match. Its value follows DownloadState's declaration order.
     */
    private int downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();

    private DatabaseHelper readRecordDb;
    private FolderTable folderStore;

    /**
     * Private constructor, to avoid instantiation
     * 
     * @param context
     *            Context
     */
    private BookshelfManager (Context context) {
        this.context = context;
        // These stores keep the context passed here even after getInstance later swaps
        // this.context.
        bookshelfDb = new DownloadDao(this.context);
        contentDb = BookmarkDao.getInstance(this.context);
        folderDb = ShelfBookmarkDb.getInstance(this.context);
        readRecordDb = new DatabaseHelper(context);
        folderStore = new FolderTable(context);
        ReaderPreferences.init(this.context);
    }

    /**
     * Get an instance of the bookshelf manager
     * 
     * @param c
     *            Context
     * @return BookshelfManager
     */
    public static BookshelfManager getInstance(Context c) {
        // A null context falls back to the activity that CMActivity reports as current.
        if (c == null) {
            c = CMActivity.getCurrentActivity();
        }

        if (instance == null) {
            instance = new BookshelfManager(c);
        }
        // The context field is replaced on every call, but the stores built in the constructor
        // keep the first context.
        instance.context = c;
        return instance;
    }

    /**
     * Builds the order clause for the given sort type (1, 2 or 3).
     */
    private String buildOrderClause(int type) {
        // Type 1 gives "update_order DESC ,_id DESC ", so the largest update_order comes first and
        // the higher _id breaks ties. Type 2 sorts by type, content type, then initial, and type 3
        // by type then initial. Any other value yields an empty string.
        StringBuilder result = new StringBuilder("");
        switch (type) {
        case 1:
            result.append("update_order").append(" DESC ,").append("_id")
                    .append(" DESC ");
            break;
        case 2:
            result.append("type").append(" ASC ,").append("content_type")
                    .append(" ASC ,").append("initial").append(" ASC ");
            break;
        case 3:
            result.append("type").append(" ASC ,").append("initial").append(" ASC ");
            break;
        default:
            break;
        }
        return result.toString();
    }

    /**
     * Delete the item from bookshelf
     * 
     * @param dd
     *            DownloadData
     * @param deleteFile
     *            whether the local file is deleted too
     */
    private void deleteItem(DownloadData dd, boolean deleteFile) {
        // delete file
        if (deleteFile) {
            // The file goes first and only when deleteFile is true; the row is removed by its _id
            // either way.
            HttpStorageUtils.deleteLocalFile(dd.filePath);
        }
        // Delete item from db
        String whereClause = new StringBuilder("_id").append("=?").toString();

        bookshelfDb.deleteDownload(whereClause, new String[] { String.valueOf(dd.id) });
    }

    /**
     * 
     * delete all download items by content id
     * 
     * @param dd
     *            DownloadData
     */
    private void deleteByContentId(DownloadData dd) {
        // delete file
        List<String> filePathList = bookshelfDb.getFasciclePaths(dd.contentId);
        // Every local file recorded for the content id is deleted before its rows. A null content
        // id still reaches getFasciclePaths but removes no rows.
        if (filePathList != null && filePathList.size() > 0) {
            int filePathListSize = filePathList.size();
            for (int i = 0; i < filePathListSize; i++) {
                HttpStorageUtils.deleteLocalFile(filePathList.get(i));
            }
        }

        // Delete item from db
        if (dd.contentId != null) {
            String whereClause = new StringBuilder("content_id").append("=?").toString();
            bookshelfDb.deleteFascicle(whereClause, new String[] { dd.contentId });
        }
    }

    /**
     * Delete the cached chapter
     * 
     * @param dd
     *            DownloadData
     */
    private void deleteCachedFile(DownloadData dd) {
        String cid = null;
        // Kinds 1 and 3 key the cached file by content id and kinds 2 and 6 by chapter id. Any
        // other kind deletes nothing.
        switch (StringUtils.getContentKind(dd.contentType)) {
        case 3:
        case 1:
            cid = dd.contentId;
            break;
        case 2:
        case 6:
            cid = dd.chapterId;
            break;
        default:
            break;
        }
        if (cid != null) {
            DrmTicketService.deleteDrmFile(cid);
        }
    }

    private long parseTime(String time) {
        // Input must follow this pattern exactly, with slashes between the date parts and a
        // 24-hour time. Null or unparseable input is caught and yields 0.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        long result = 0;
        try {
            result = df.parse(time).getTime();
        } catch (Exception e) {
        }
        return result;
    }

    public List listItemsByType(int orderType) {
        StringBuilder selection = new StringBuilder("");
        // Rows with content type 7 are left out of the listing.
        selection.append("content_type").append(" <> ").append("?");
        String orderBy = buildOrderClause(orderType);
        return bookshelfDb.queryJoinedDownloads(selection.toString(), new String[] { "7" }, orderBy);
    }

    public List listItemsInFolder(int orderType, String folderId) {
        StringBuilder selection = new StringBuilder("");
        selection.append("content_type").append(" <> ").append("?");
        selection.append(" and ").append("folder_id").append("=?");
        // The argument order matches the placeholders: the excluded type, then the folder id.
        String[] selectionArgs = { "7", folderId };
        String orderBy = buildOrderClause(orderType);
        return bookshelfDb.queryJoinedDownloads(selection.toString(), selectionArgs, orderBy);
    }

    public List queryByContent(DownloadData dd, int orderType) {
        StringBuilder selection = new StringBuilder("");
        String contentType = dd.contentType;
        String contentId = dd.contentId;
        selection.append("content_id").append(" = ? and ").append("content_type").append(
                " = ? ");
        // Arguments follow the placeholders, id before type, and both must match.
        String[] selectionArgs = { contentId, contentType };
        String orderBy = buildOrderClause(orderType);
        return bookshelfDb.queryDownloads(selection.toString(), selectionArgs, orderBy);
    }

    public List searchItems(String name) {
        StringBuilder selection = new StringBuilder("");
        String[] selectionArgs = null;
        // An empty or null name builds no filter at all, with a null argument array. The
        // finished-state and type-7 conditions then do not apply, and only the recency order
        // remains.
        if (!StringUtils.isEmpty(name)) {
            name = StringUtils.escapeChar(name, '%');
            name = StringUtils.escapeChar(name, '_');
            // The name is wrapped in % wildcards, so abc matches any name containing abc. The
            // escape character declared to LIKE is a newline, and % and _ in the input pass
            // through StringUtils.escapeChar first.
            selection.append("name").append(" like ?").append(" escape '\n'")
                    .append(" and ").append("type").append(" = ").append(downloadState).append(" and ")
                    .append("content_type").append(" <> ").append("7");
            selectionArgs = new String[] { "%" + name + "%" };
        }
        String orderBy = buildOrderClause(1);
        return bookshelfDb.queryDownloads(selection.toString(), selectionArgs, orderBy);
    }

    /**
     * After this, the object's bookshelfDb and contentDb are null, and only loadChapterItems
     * checks for that. The next getInstance builds a fresh manager.
     */
    protected void release() {
        bookshelfDb = null;
        contentDb.emptyHook();
        contentDb = null;
        instance = null;
    }

    public void updateProgress(int contentType, String cid, String chapterId, String chapterName, int page, String rp) {
        // A null or blank content id changes nothing.
        if (cid == null || cid.trim().length() == 0) {
            return;
        }
        // update_order takes the current time, so order type 1 lists this item first. is_update is
        // reset to 0.
        ContentValues val = new ContentValues();
        val.put("page", page);
        val.put("update_order", System.currentTimeMillis());
        val.put("read_progress", rp);
        val.put("chapter_name", chapterName);
        val.put("is_update", 0);
        StringBuilder sb = new StringBuilder("");
        // Types 1, 2, 5 and 6 need a chapter id and update nothing without one. Types 1 and 3
        // match on content id alone, and 1 also stores the new chapter id. Types 2, 5 and 6 match
        // on content and chapter id. Other types are ignored, and contentType is appended as a
        // number rather than bound.
        switch (contentType) {
        case 1:
            if (chapterId != null) {
                val.put("chapter_id", chapterId);
                sb.append("content_id").append("=?").append(" and ").append(
                        "type").append("=").append(downloadState).append(" and ").append(
                        "content_type").append(" = ").append(contentType);
                bookshelfDb.updateDownload(val, sb.toString(), new String[] { cid });
            }
            break;
        case 2:
        case 6:
            if (chapterId != null) {
                sb.append("content_id").append("=?").append(" and ").append(
                        "chapter_id").append("=?").append(" and ").append(
                        "type").append("=").append(downloadState).append(" and ").append(
                        "content_type").append(" = ").append(contentType);
                bookshelfDb.updateDownload(val, sb.toString(), new String[] { cid, chapterId });
            }
            break;
        case 3:
            sb.append("content_id").append("=?").append(" and ").append("type")
                    .append("=").append(downloadState).append(" and ").append("content_type").append(
                            " = ").append(contentType);
            bookshelfDb.updateDownload(val, sb.toString(), new String[] { cid });
            break;
        case 5:
            if (chapterId != null) {
                sb.append("content_id").append("=?").append(" and ").append(
                        "chapter_id").append("=?").append(" and ").append(
                        "type").append("=").append(downloadState).append(" and ").append(
                        "content_type").append(" = ").append(contentType);
                bookshelfDb.updateDownload(val, sb.toString(), new String[] { cid, chapterId });
            }
            break;
        default:
            break;
        }
    }

    public void syncItem(ShelfItem item) {
        // Routes the folder change by item kind: 1 goes to the reading-record store, 2 to the
        // shelf bookmark store, 4 to bookshelf rows matched by file path, and anything else to
        // bookshelf rows matched by content id.
        if (item.type == 1) {
            updateRecordPath(item.book.contentId, item.book.folderId);
        } else if (item.type == 2) {
            setFolderEntry(item.book.contentId, item.book.folderId);
        } else if (item.type == 4) {
            updatePathFolder(item.book.filePath, item.book.folderId);
        } else {
            setContentFolder(item.book.contentId, item.book.folderId);
        }
    }

    public void removeItem(DownloadData dd) {
        // Deletes the row and its file, then every row and file sharing the content id, then the
        // DRM cached copy.
        deleteItem(dd, true);
        deleteByContentId(dd);
        // delete local cache
        deleteCachedFile(dd);
    }

    public void removeItemOptionalFile(DownloadData dd, boolean delFile) {
        // Removes only the row with this _id; other rows for the same content and any cache are
        // kept.
        deleteItem(dd, delFile);
    }

    public void saveFolder(FolderInfo df) {
        folderStore.save(df);
    }

    public void updateRecordPath(String contentId, String path) {
        contentDb.updateFolder(contentId, path);
    }

    /** The local-book reader's name for saving where a local book was left: see saveReadProgress. */
    public void addLocalBookmark(String filePath, String chapterId, String page, String text) {
        // The chapterId argument ends up in the chapter_id column through saveReadProgress's
        // chapterName parameter.
        saveReadProgress(filePath, chapterId, page, text);
    }

    public void saveReadProgress(String filePath, String chapterName, String page, String readProgress) {
        // Rows match by path. String.valueOf turns a null path into the text "null", which matches
        // only a row stored with that literal path.
        String whereClause = "path=?";
        String[] whereArgs = { String.valueOf(filePath) };
        ContentValues cv = new ContentValues();
        cv.put("path", filePath);
        // The chapterName parameter is written to the chapter_id column, and path is written back
        // with its own value.
        cv.put("chapter_id", chapterName);
        cv.put("page", page);
        cv.put("update_order", System.currentTimeMillis());
        cv.put("read_progress", readProgress);
        bookshelfDb.updateDownload(cv, whereClause, whereArgs);
    }

    /**
     * Returns the stored chapter records as book items
     * 
     * @return List
     */
    public List loadChapterItems() {
        // Returns null only after release; with no records it returns an empty list.
        if (contentDb == null) {
            return null;
        }
        List items = new ArrayList();
        // get db articles
        BookmarkList bkList = contentDb.loadForCurrentUser();
        if (bkList != null && bkList.size() > 0) {
            for (int i = 0; i < bkList.size(); ++i) {
                BookmarkItem bkItem = bkList.get(i);
                DownloadData item = new DownloadData();
                // id 1 tags items built from reading records, while loadFolderContents and
                // loadRootItems use 2.
                item.id = 1;
                item.name = bkItem.contentName;
                item.contentType = String.valueOf(bkItem.contentType);
                item.title = bkItem.contentName;
                item.sortName = item.name;
                item.contentId = bkItem.contentId;
                item.chapterId = String.valueOf(bkItem.chapter.chapterId);
                item.page = bkItem.chapter.page;
                item.chapterName = bkItem.chapter.chapterName;
                item.path = bkItem.path;
                item.extra = bkItem.extra;
                // set selected
                item.selected = true;
                items.add(item);
            }
        }
        return items;
    }

    public void removeByContentId(DownloadData dd) {
        // A null content id returns before any query. Unlike removeItem, no files or cached copies
        // are touched.
        if (dd.contentId == null) {
            return;
        }
        String whereClause = new StringBuilder("content_id").append("=?").toString();

        bookshelfDb.deleteDownload(whereClause, new String[] { dd.contentId });
    }

    public void renameFolder(FolderInfo df) {
        String id = df.id;
        ContentValues cv = new ContentValues();
        cv.put("folder_name", df.name);
        // Only folder_name changes, and the folder is found by folder_id.
        folderStore.update(cv, "folder_id" + " = ?", new String[] { String.valueOf(id) });
    }

    public void removeContentRecord(String cid) {
        contentDb.removeByContentId(cid);
    }

    public void setFolderEntry(String contentId, String path) {
        folderDb.updateFolderId(contentId, path);
    }

    public int getReadCount(DownloadData dd) {
        return readRecordDb.count(dd);
    }

    public void clearAll() {
        bookshelfDb.fillInitials();
    }

    public void deleteFolderEntry(String cid) {
        folderDb.removeBookmark(cid);
    }

    /**
     * Moves every bookshelf row with this content id into the folder; the path argument is stored
     * as folder_id.
     */
    public void setContentFolder(String contentId, String path) {
        ContentValues val = new ContentValues();
        val.put("folder_id", path);
        String[] whereArgs = { contentId };
        String whereClause = "content_id" + " = ? ";
        bookshelfDb.updateDownload(val, whereClause, whereArgs);
    }

    public DownloadData findExistingItem(DownloadData dd) {
        StringBuilder where = new StringBuilder("");
        String[] selectionArgs;
        // For types "1" and "3" the chapter id is not compared; other types must match it too.
        // Only rows in the finished state count.
        if ("3".equals(dd.contentType) || "1".equals(dd.contentType)) {
            where.append("type").append("=? and ").append("content_id").append("=? and ")
                    .append("content_type").append("=?");
            selectionArgs = new String[] { String.valueOf(downloadState), dd.contentId, dd.contentType };
        } else {
            where.append("type").append("=? and ").append("content_id").append("=? and ")
                    .append("content_type").append("=? and ").append("chapter_id")
                    .append("=?");
            selectionArgs = new String[] { String.valueOf(downloadState), dd.contentId, dd.contentType, dd.chapterId };
        }
        return bookshelfDb.getDownload(where.toString(), selectionArgs);
    }

    public void syncChapterRecords() {
        // Each recent reading record whose finished shelf row exists has its chapter, page,
        // progress and update flag copied across. update_order takes the record's own time through
        // DateFormatUtil.parseTime, not the current time.
        BookmarkList recentChapters = contentDb.loadRecent();
        int chapterSize = recentChapters.size();

        for (int i = 0; i < chapterSize; i++) {
            BookmarkItem toSync = recentChapters.get(i);
            StringBuilder where = new StringBuilder("");
            String[] selectionArgs;
            // Types 1 and 3 match on content id alone; others also need the chapter id.
            if (3 == toSync.contentType || 1 == toSync.contentType) {
                where.append("type").append("=? and ").append("content_id").append("=?");
                selectionArgs = new String[] { String.valueOf(downloadState), toSync.contentId };
            } else {
                where.append("type").append("=? and ").append("content_id").append("=? and ")
                        .append("chapter_id").append("=?");
                selectionArgs = new String[] { String.valueOf(downloadState), toSync.contentId,
                        String.valueOf(toSync.chapter.chapterId) };
            }
            if (bookshelfDb.existsDownload(where.toString(), selectionArgs)) {
                ContentValues updateValue = new ContentValues();
                updateValue.put("chapter_id", toSync.chapter.chapterId);
                updateValue.put("chapter_name", toSync.chapter.chapterName);
                updateValue.put("page", toSync.chapter.page);
                updateValue.put("update_order", DateFormatUtil
                        .parseTime(toSync.chapter.updateOrder));
                updateValue.put("read_progress", toSync.readProgress);
                updateValue.put("is_update", toSync.isUpdate);
                bookshelfDb.updateDownload(updateValue, where.toString(), selectionArgs);
            }
        }
    }

    public void deleteFolderItems(String folderId) {
        folderStore.delete("folder_id" + " = ?", new String[] { String.valueOf(folderId) });
    }

    public void updatePathFolder(String filePath, String path) {
        // The path is rewritten with its own value, so only folder_id actually changes.
        String whereClause = "path=?";
        String[] whereArgs = { String.valueOf(filePath) };
        ContentValues cv = new ContentValues();
        cv.put("path", filePath);
        cv.put("folder_id", path);
        bookshelfDb.updateDownload(cv, whereClause, whereArgs);
    }

    public HashMap getSupportedFileTypes() {
        HashMap temMap = new HashMap();
        // Keeps only rows whose content_type is one of these document format labels.
        String selection = "content_type in ('txt','epub','umd','pdf','doc','docx','ppt','pptx','xls','xlsx')";
        return bookshelfDb.queryDownloadPaths(selection, null);
    }

    /**
     * Builds display items from one folder's shelf bookmarks, copying chapter position, bookmark
     * id, progress, update flag and folder id. id 2 tags them as coming from the shelf store.
     */
    public List loadFolderContents(String folderId) {
        List items = new ArrayList();
        BookmarkList bkList = folderDb.getFolderBookmarks(folderId);
        if (bkList != null && bkList.size() > 0) {
            for (int i = 0; i < bkList.size(); ++i) {
                BookmarkItem bkItem = bkList.get(i);
                DownloadData item = new DownloadData();
                item.id = 2;
                item.name = bkItem.contentName;
                item.contentType = String.valueOf(bkItem.contentType);
                item.title = bkItem.contentName;
                item.sortName = item.name;
                item.contentId = bkItem.contentId;
                item.chapterId = String.valueOf(bkItem.chapter.chapterId);
                item.page = bkItem.chapter.page;
                item.bookmarkId = bkItem.chapter.bookmarkId;
                item.chapterName = bkItem.chapter.chapterName;
                item.path = bkItem.path;
                item.extra = bkItem.extra;
                item.readProgress = bkItem.readProgress;
                item.isUpdate = bkItem.isUpdate;
                // A missing or badly formatted time gives updateTime 0.
                item.updateTime = parseTime(bkItem.chapter.updateOrder);
                // Book info is looked up by display name, not by content id.
                item.bookInfo = BookInfoManager.getInstance().getInfo(item.name);
                item.folderId = bkItem.folderId;
                // set selected
                item.selected = true;
                items.add(item);
            }
        }
        return items;
    }

    public String uniqueFolderName(String name) {
        // An existing digit suffix seeds the counter. With Folder3 taken, the base is Folder and
        // the loop tries Folder3, then Folder4, returning the first free name. Without digits, a
        // taken Books gives Books1. A free name is returned unchanged. A suffix beyond int range
        // makes Integer.valueOf throw NumberFormatException.
        int number = 1;
        String result = name;
        int numberIndex = this.findDigitSuffixStart(result);
        if (numberIndex != -1) {
            String intStr = result.substring(numberIndex, result.length());
            number = Integer.valueOf(intStr);
            result = result.substring(0, numberIndex);
        }
        while (folderStore.hasName(name)) {
            name = result + number++;
        }
        return name;
    }

    /**
     * Same conversion as loadFolderContents, applied to the recent shelf bookmarks instead of one
     * folder.
     */
    public List loadRootItems() {
        List items = new ArrayList();
        BookmarkList bkList = folderDb.getRecentBookmarks();
        if (bkList != null && bkList.size() > 0) {
            for (int i = 0; i < bkList.size(); ++i) {
                BookmarkItem bkItem = bkList.get(i);
                DownloadData item = new DownloadData();
                item.id = 2;
                item.name = bkItem.contentName;
                item.contentType = String.valueOf(bkItem.contentType);
                item.title = bkItem.contentName;
                item.sortName = item.name;
                item.contentId = bkItem.contentId;
                item.chapterId = String.valueOf(bkItem.chapter.chapterId);
                item.page = bkItem.chapter.page;
                item.bookmarkId = bkItem.chapter.bookmarkId;
                item.chapterName = bkItem.chapter.chapterName;
                item.path = bkItem.path;
                item.extra = bkItem.extra;
                item.readProgress = bkItem.readProgress;
                item.isUpdate = bkItem.isUpdate;
                item.updateTime = parseTime(bkItem.chapter.updateOrder);
                item.bookInfo = BookInfoManager.getInstance().getInfo(item.name);
                item.folderId = bkItem.folderId;
                // set selected
                item.selected = true;
                items.add(item);
            }
        }
        return items;
    }

    public void syncBookmarks() {
        // Copies each recent shelf bookmark onto its finished bookshelf row, including the
        // bookmark id; the match rule is the same as in syncChapterRecords.
        BookmarkList recentChapters = folderDb.getRecentBookmarks();
        int chapterSize = recentChapters.size();

        for (int i = 0; i < chapterSize; i++) {
            BookmarkItem toSync = recentChapters.get(i);
            StringBuilder where = new StringBuilder("");
            String[] selectionArgs;
            if (3 == toSync.contentType || 1 == toSync.contentType) {
                where.append("type").append("=? and ").append("content_id").append("=?");
                selectionArgs = new String[] { String.valueOf(downloadState), toSync.contentId };
            } else {
                where.append("type").append("=? and ").append("content_id").append("=? and ")
                        .append("chapter_id").append("=?");
                selectionArgs = new String[] { String.valueOf(downloadState), toSync.contentId,
                        String.valueOf(toSync.chapter.chapterId) };
            }

            if (bookshelfDb.existsDownload(where.toString(), selectionArgs)) {

                ContentValues updateValue = new ContentValues();
                updateValue.put("chapter_id", toSync.chapter.chapterId);
                updateValue.put("chapter_name", toSync.chapter.chapterName);
                updateValue.put("page", toSync.chapter.page);
                updateValue.put("update_order", DateFormatUtil
                        .parseTime(toSync.chapter.updateOrder));
                updateValue.put("read_progress", toSync.readProgress);
                updateValue.put("book_mark_id", toSync.chapter.bookmarkId);
                updateValue.put("is_update", toSync.isUpdate);
                // The shelf bookmark is deleted only when at least one row was updated, so a
                // bookmark with no matching row stays for a later sync.
                if (bookshelfDb.updateDownload(updateValue, where.toString(), selectionArgs) > 0) {
                    this.deleteFolderEntry(toSync.contentId);
                }
            }
        }
    }

    public boolean folderNameExists(String name) {
        return folderStore.hasName(name);
    }

    /**
     * Returns the index where the trailing run of digits starts, or -1. The loop stops before
     * index 0, so abc12 gives 3, 123 gives 1, and abc or an empty name gives -1.
     */
    public int findDigitSuffixStart(String name) {
        int result = -1;
        if (StringUtils.isEmpty(name)) {
            return result;
        }
        for (int i = name.length() - 1; i > 0; i--) {
            if (Character.isDigit(name.charAt(i))) {
                result = i;
            } else {
                break;
            }
        }
        return result;
    }

    public void refreshAll() {
        // Shelf bookmarks sync first, so on rows that both stores match, the reading-record values
        // written last by syncChapterRecords are the ones kept.
        syncBookmarks();
        syncChapterRecords();
    }

    public List listFolders() {
        return folderStore.getAll();
    }

    public List loadBookmarks() {
        return contentDb.loadRecentShelf();
    }

    public String createUniqueFolderId() {
        String fid = createRandomId();
        // New ids are drawn until FolderTable reports none with that value.
        while (folderStore.hasId(fid)) {
            fid = createRandomId();
        }
        return fid;
    }

    public String createRandomId() {
        // A millisecond timestamp followed by five random digits from 0 to 9. A 13-digit timestamp
        // gives 18 characters, and anything past 20 is cut off.
        StringBuilder id = new StringBuilder();
        id.append(System.currentTimeMillis());
        for (int i = 0; i < 5; ++i) {
            id.append((int) (Math.random() * 10));
        }
        String result = id.toString();
        if (result.length() > 20) {
            result = result.substring(0, 20);
        }
        return result;
    }

}
