package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.D2Bookshelf;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.database.model.FascicleInfo;
import com.obletec.bplusc.database.model.LocalBook;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The download records of the shelf: one row per book (or chapter) in the download table, and
 * one row per fascicle in the fascicle table. The type column holds the DownloadState ordinal of
 * the row, so "type <> 3" selects what is not finished. Columns are read by name.
 */
public class DatabaseHelper extends DatabaseHolder {

    private static final String DOWNLOAD = "download";
    private static final String FASCICLE = "fascicle";
    private static final int FINISHED = DownloadState.DOWNLOAD_FINISH.ordinal();

    public DatabaseHelper(Context context) {
        super(context);
    }

    /** Closes the shared connection; the next helper opens it again. */
    public static void close() {
        closeDatabase();
        sharedDatabase = null;
        sharedHelper = null;
    }

    private boolean ready() {
        if (sharedHelper == null) {
            sharedHelper = new ReaderDatabaseHelper(context);
        }
        if (sharedDatabase == null || !sharedDatabase.isOpen()) {
            sharedDatabase = sharedHelper.getWritableDatabase();
        }
        return sharedDatabase != null && sharedDatabase.isOpen();
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column, int missing) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) {
            return missing;
        }
        try {
            return Integer.parseInt(c.getString(i).trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    private static long lng(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A DownloadData from the current download row; the aliases of one value all get it. */
    private static DownloadData read(Cursor c) {
        DownloadData d = new DownloadData();
        fill(d, c);
        return d;
    }

    /** Sets d from the current row of a query over the download table alone, by column name. */
    static void fill(DownloadData d, Cursor c) {
        d.id = integer(c, "_id", 0);
        d.rowId = d.id;
        d.name = str(c, "name");
        d.title = d.name;
        d.bookName = d.name;
        d.displayName = d.name;
        d.sortName = d.name;
        d.type = str(c, "type");
        d.state = integer(c, "type", 0);
        d.status = d.state;
        d.downloadState = d.state;
        d.downloadStatus = d.state;
        d.finished = d.state == FINISHED;
        d.size = lng(c, "size");
        d.fileSize = String.valueOf(d.size);
        d.totalSize = d.fileSize;
        d.uri = str(c, "uri");
        d.url = d.uri;
        d.downloadUrl = d.uri;
        d.contentId = str(c, "content_id");
        d.contentName = str(c, "content_name");
        d.downloadTime = lng(c, "download_time");
        d.path = str(c, "path");
        d.localPath = d.path;
        d.filePath = d.path;
        // the file's own extension, dot included (".p2f"); the table keeps no column for it
        int dot = d.path == null ? -1 : d.path.lastIndexOf('.');
        d.fileExtension = dot > 0 && dot > d.path.lastIndexOf('/') ? d.path.substring(dot) : null;
        d.sendUrl = str(c, "send_url");
        d.downloadSize = integer(c, "download_size", 0);
        d.downloadedSize = d.downloadSize;
        d.imagePath = str(c, "image_path");
        d.displayImagePath = d.imagePath;
        d.coverPath = d.imagePath;
        d.bigLogoPath = d.bigLogoImage = d.imagePath;
        d.chargeMode = integer(c, "charge_mode", 0);
        d.contentType = str(c, "content_type");
        d.fileType = d.contentType;
        d.bookType = d.contentType;
        // the comic reader reads the content type back as the resource type ("2" or "6")
        d.resourceType = d.contentType;
        d.chapterId = str(c, "chapter_id");
        d.resourceId = d.chapterId;
        d.speed = str(c, "speed");
        d.imageUri = str(c, "image_uri");
        d.coverUrl = d.imageUri;
        d.fallbackCoverUrl = d.imageUri;
        d.chapterName = str(c, "chapter_name");
        d.recentChapter = d.chapterName;
        d.page = integer(c, "page", -1);
        // where a local book was left (BookshelfManager.saveReadProgress), as its reader reads it back
        d.chapterPosition = d.chapterId;
        d.offsetInChapter = d.page;
        d.desc = str(c, "desc");
        d.description = d.desc;
        d.initial = str(c, "initial");
        d.updateOrder = lng(c, "update_order");
        d.updateTime = d.updateOrder;
        d.mimeType = str(c, "mime_type");
        d.readProgress = str(c, "read_progress");
        d.isUpdate = integer(c, "is_update", -1);
        d.bookMarkId = str(c, "book_mark_id");
        d.bookmarkId = d.bookMarkId;
        d.folderId = str(c, "folder_id");
        d.progress = d.size > 0 ? (int) (d.downloadSize * 100L / d.size) : (d.finished ? 100 : 0);
        d.downloadProgress = d.progress;
        d.fromDatabase = true;
    }

    /** The download row's values for d. */
    private static ContentValues values(DownloadData d) {
        ContentValues v = new ContentValues();
        v.put("name", firstOf(d.name, d.contentName, d.title, d.bookName, d.displayName, d.baseName));
        // a book imported from a file is named by its downloadState, its fileSize and fileType
        v.put("type", String.valueOf(d.state != 0 ? d.state : d.downloadState));
        v.put("size", d.size != 0 ? d.size : StringUtils.toLong(d.fileSize));
        v.put("uri", firstOf(d.uri, d.url, d.downloadUrl));
        v.put("content_id", d.contentId);
        v.put("content_name", d.contentName);
        v.put("download_time", d.downloadTime);
        v.put("path", firstOf(d.localPath, d.path, d.filePath));
        v.put("send_url", d.sendUrl);
        v.put("download_size", d.downloadSize);
        v.put("image_path", firstOf(d.imagePath, d.coverPath));
        v.put("charge_mode", String.valueOf(d.chargeMode));
        v.put("content_type", firstOf(d.contentType, d.fileType, d.bookType));
        v.put("chapter_id", d.chapterId);
        v.put("speed", d.speed);
        v.put("image_uri", firstOf(d.imageUri, d.coverUrl));
        v.put("chapter_name", d.chapterName);
        v.put("page", d.page);
        v.put("desc", firstOf(d.desc, d.description));
        v.put("initial", d.initial);
        v.put("update_order", d.updateOrder != 0 ? d.updateOrder : System.currentTimeMillis());
        v.put("mime_type", d.mimeType);
        v.put("read_progress", d.readProgress);
        v.put("is_update", d.isUpdate);
        v.put("book_mark_id", firstOf(d.bookMarkId, d.bookmarkId));
        v.put("folder_id", d.folderId);
        return v;
    }

    private static FascicleData readFascicle(Cursor c) {
        FascicleData f = new FascicleData();
        f.contentId = str(c, "content_id");
        f.fascicleId = str(c, "fascicle_id");
        f.fascicleName = str(c, "fascicle_name");
        f.localPath = str(c, "path");
        f.filePath = f.localPath;
        f.url = str(c, "url");
        f.downloadUrl = f.url;
        f.size = str(c, "size");
        f.fileSize = f.size;
        f.totalSize = f.size;
        f.downloadedSize = integer(c, "download_size", 0);
        f.state = integer(c, "status", 0);
        f.status = f.state;
        f.downloadStatus = f.state;
        return f;
    }

    private static ContentValues fascicleValues(FascicleData f) {
        ContentValues v = new ContentValues();
        v.put("content_id", f.contentId);
        v.put("fascicle_id", f.fascicleId);
        v.put("fascicle_name", f.fascicleName);
        v.put("path", firstOf(f.localPath, f.filePath));
        v.put("url", firstOf(f.url, f.downloadUrl));
        v.put("size", firstOf(f.size, f.fileSize, f.totalSize));
        v.put("download_size", f.downloadedSize);
        v.put("status", f.state);
        return v;
    }

    private ArrayList<FascicleData> fasciclesOf(String contentId) {
        ArrayList<FascicleData> list = new ArrayList<FascicleData>();
        if (contentId == null || !ready()) {
            return list;
        }
        Cursor c = sharedDatabase.query(FASCICLE, null, "content_id = ?", new String[] { contentId }, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(readFascicle(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private DownloadData withFascicles(DownloadData d) {
        if (d != null) {
            d.fascicles = fasciclesOf(d.contentId);
            d.fascicleList = d.fascicles;
            d.isFascicleBook = !d.fascicles.isEmpty();
        }
        return d;
    }

    /**
     * The download rows matching selection (which may name columns as download.x), in orderBy
     * order, each with its fascicles when loadFascicles is true.
     */
    public List<DownloadData> query(String selection, String[] selectionArgs, String orderBy, boolean loadFascicles) {
        List<DownloadData> list = new ArrayList<DownloadData>();
        if (!ready()) {
            return list;
        }
        StringBuilder sql = new StringBuilder("select download.* from download");
        if (selection != null && selection.trim().length() > 0) {
            sql.append(" where ").append(selection);
        }
        if (orderBy != null) {
            sql.append(" order by ").append(orderBy);
        }
        Cursor c = sharedDatabase.rawQuery(sql.toString(), selectionArgs);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        if (loadFascicles) {
            for (DownloadData d : list) {
                withFascicles(d);
            }
        }
        return list;
    }

    public List<DownloadData> query(String selection, String[] selectionArgs, String orderBy) {
        return query(selection, selectionArgs, orderBy, false);
    }

    public List<DownloadData> queryDownloads(String selection, String[] selectionArgs, String orderBy, boolean loadFascicles) {
        return query(selection, selectionArgs, orderBy, loadFascicles);
    }

    public List<DownloadData> queryDownloadList(String selection, String[] selectionArgs, String orderBy) {
        return query(selection, selectionArgs, orderBy, false);
    }

    private DownloadData first(String selection, String[] args) {
        List<DownloadData> list = query(selection, args, "_id", true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The book's record with its fascicles, or null. */
    public DownloadData getByContentId(String contentId) {
        return contentId == null ? null : first("content_id = ?", new String[] { contentId });
    }

    public DownloadData findByContentId(String contentId) {
        return getByContentId(contentId);
    }

    public DownloadData queryByContentId(String contentId) {
        return getByContentId(contentId);
    }

    public DownloadData queryBook(String contentId) {
        return getByContentId(contentId);
    }

    public DownloadData getDownloadData(String contentId) {
        return getByContentId(contentId);
    }

    public DownloadData queryDownloadData(String contentId) {
        return getByContentId(contentId);
    }

    /** The record of one chapter of a book (a null chapterId matches a row without one), or null. */
    public DownloadData getDownloadData(String contentId, String chapterId) {
        if (contentId == null) {
            return null;
        }
        if (chapterId == null) {
            return first("content_id = ? and chapter_id is null", new String[] { contentId });
        }
        return first("content_id = ? and chapter_id = ?", new String[] { contentId, chapterId });
    }

    public DownloadData queryDownload(String contentId, String chapterId) {
        return getDownloadData(contentId, chapterId);
    }

    public DownloadData queryDownloadData(String contentId, String chapterId) {
        return getDownloadData(contentId, chapterId);
    }

    /**
     * For a finished book: the number of its rows still to finish, or -1 when none is (the book
     * is complete and may be opened).
     */
    public int count(DownloadData data) {
        if (data == null || data.contentId == null || !ready()) {
            return -1;
        }
        Cursor c = sharedDatabase.rawQuery("select count(*) from download where content_id = ? and type <> ?",
                new String[] { data.contentId, String.valueOf(FINISHED) });
        try {
            int n = c.moveToFirst() ? c.getInt(0) : 0;
            return n == 0 ? -1 : n;
        } finally {
            c.close();
        }
    }

    /** Adds a download row; returns its row id, or -1. */
    public long insert(DownloadData data) {
        if (data == null || !ready()) {
            return -1;
        }
        long id = sharedDatabase.insert(DOWNLOAD, null, values(data));
        if (id != -1) {
            data.id = (int) id;
            data.rowId = (int) id;
        }
        return id;
    }

    public long insertDownloadData(DownloadData data) {
        return insert(data);
    }

    /** Adds the book's row and a row for each of its fascicles; returns the book's row id. */
    public long insertFascicleTask(DownloadData data) {
        long id = insert(data);
        if (id != -1 && data.fascicles != null) {
            for (FascicleData f : data.fascicles) {
                if (f.contentId == null) {
                    f.contentId = data.contentId;
                }
                insertFascicle(f);
            }
        }
        return id;
    }

    public long insertFascicle(FascicleData fascicle) {
        if (fascicle == null || !ready()) {
            return -1;
        }
        return sharedDatabase.insert(FASCICLE, null, fascicleValues(fascicle));
    }

    /** Adds the fascicle row of a synced book; the same as insertFascicle. */
    public long insertBook(FascicleData fascicle) {
        return insertFascicle(fascicle);
    }

    /** Writes the fascicle's row, adding it when the book has none with its id. */
    public void saveFascicle(FascicleData fascicle) {
        if (fascicle == null || !ready()) {
            return;
        }
        int n = sharedDatabase.update(FASCICLE, fascicleValues(fascicle), "content_id = ? and fascicle_id = ?",
                new String[] { String.valueOf(fascicle.contentId), String.valueOf(fascicle.fascicleId) });
        if (n == 0) {
            insertFascicle(fascicle);
        }
    }

    /** Writes the row of data (by its row id when it has one, else by content and chapter). */
    public int update(DownloadData data) {
        if (data == null || !ready()) {
            return 0;
        }
        if (data.id > 0) {
            return sharedDatabase.update(DOWNLOAD, values(data), "_id = ?", new String[] { String.valueOf(data.id) });
        }
        if (data.chapterId == null) {
            return sharedDatabase.update(DOWNLOAD, values(data), "content_id = ? and chapter_id is null",
                    new String[] { String.valueOf(data.contentId) });
        }
        return sharedDatabase.update(DOWNLOAD, values(data), "content_id = ? and chapter_id = ?",
                new String[] { String.valueOf(data.contentId), data.chapterId });
    }

    public int updateDownload(DownloadData data) {
        return update(data);
    }

    public int updateDownloadData(DownloadData data) {
        return update(data);
    }

    /** Writes the book's row and the rows of its fascicles. */
    public int updateFascicleData(DownloadData data) {
        int n = update(data);
        if (data != null && data.fascicles != null) {
            for (FascicleData f : data.fascicles) {
                if (f.contentId == null) {
                    f.contentId = data.contentId;
                }
                saveFascicle(f);
            }
        }
        return n;
    }

    /** Moves the book's rows to another folder (null folderId: out of any folder). */
    public int updateContentFolder(String contentId, String chapterId, String folderId) {
        if (contentId == null || !ready()) {
            return 0;
        }
        ContentValues v = new ContentValues();
        v.put("folder_id", folderId);
        if (chapterId == null) {
            return sharedDatabase.update(DOWNLOAD, v, "content_id = ?", new String[] { contentId });
        }
        return sharedDatabase.update(DOWNLOAD, v, "content_id = ? and chapter_id = ?", new String[] { contentId, chapterId });
    }

    /**
     * Writes the stored name back on the book's row and, where the fascicle's row has no name,
     * on that fascicle's row.
     */
    public void updateFascicleInfo(String contentId, String fascicleId, String contentName) {
        if (contentId == null || !ready()) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("content_name", contentName);
        sharedDatabase.update(DOWNLOAD, v, "content_id = ?", new String[] { contentId });
        if (fascicleId != null) {
            ContentValues f = new ContentValues();
            f.put("fascicle_name", contentName);
            sharedDatabase.update(FASCICLE, f, "content_id = ? and fascicle_id = ? and fascicle_name is null",
                    new String[] { contentId, fascicleId });
        }
    }

    /** Restarts a book's download: its fascicles are forgotten and its row is back at the start. */
    public void resetContent(String contentId) {
        if (contentId == null || !ready()) {
            return;
        }
        sharedDatabase.delete(FASCICLE, "content_id = ?", new String[] { contentId });
        ContentValues v = new ContentValues();
        v.put("download_size", 0);
        v.put("type", "0");
        sharedDatabase.update(DOWNLOAD, v, "content_id = ?", new String[] { contentId });
    }

    /** Deletes download rows; the number deleted, or -1 on failure. */
    public int delete(String selection, String[] selectionArgs) {
        if (!ready()) {
            return -1;
        }
        try {
            return sharedDatabase.delete(DOWNLOAD, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int deleteDownloads(String selection, String[] selectionArgs) {
        return delete(selection, selectionArgs);
    }

    /** Deletes one row: by row id when given (above 0), else by content and chapter. */
    public int deleteDownloadData(String contentId, String chapterId, int id) {
        if (id > 0) {
            return delete("_id = ?", new String[] { String.valueOf(id) });
        }
        if (chapterId == null) {
            return delete("content_id = ? and chapter_id is null", new String[] { String.valueOf(contentId) });
        }
        return delete("content_id = ? and chapter_id = ?", new String[] { String.valueOf(contentId), chapterId });
    }

    /** Deletes a book's rows and its fascicles. */
    public void deleteByContentId(String contentId) {
        if (contentId == null || !ready()) {
            return;
        }
        sharedDatabase.delete(FASCICLE, "content_id = ?", new String[] { contentId });
        sharedDatabase.delete(DOWNLOAD, "content_id = ?", new String[] { contentId });
    }

    public void deleteFascicle(String contentId, String fascicleId) {
        if (contentId == null || fascicleId == null || !ready()) {
            return;
        }
        sharedDatabase.delete(FASCICLE, "content_id = ? and fascicle_id = ?", new String[] { contentId, fascicleId });
    }

    // ---- the bookshelf sync's view of the download rows ----

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
    }

    private static BookmarkItem.Location locationOf(DownloadData d) {
        BookmarkItem.Location l = new BookmarkItem.Location();
        l.bookmarkId = d.bookMarkId;
        l.chapterId = d.chapterId;
        l.chapterName = d.chapterName;
        l.position = d.page;
        l.updateOrder = String.valueOf(d.updateOrder);
        l.timeStamp = formatTime(d.updateOrder);
        return l;
    }

    /** Every download row as the sync uploads it, with the ids of its fascicles. */
    public List<D2Bookshelf> queryAllBooks() {
        List<D2Bookshelf> books = new ArrayList<D2Bookshelf>();
        for (DownloadData d : query(null, null, "_id", true)) {
            D2Bookshelf b = new D2Bookshelf();
            b.contentId = d.contentId;
            b.contentType = d.contentType;
            b.chapterId = d.chapterId;
            b.position = d.page;
            b.readSchedule = d.readProgress;
            b.timeStamp = d.updateOrder;
            b.filePath = d.path;
            b.folderId = d.folderId;
            b.downloadState = d.state;
            b.bookmark = locationOf(d);
            for (FascicleData f : d.fascicles) {
                FascicleInfo info = new FascicleInfo();
                info.fascicleId = f.fascicleId;
                b.fascicleList.add(info);
            }
            books.add(b);
        }
        return books;
    }

    private static LocalBook toLocalBook(DownloadData d) {
        LocalBook b = new LocalBook();
        b.id = String.valueOf(d.id);
        b.contentId = d.contentId;
        b.contentName = d.contentName;
        b.contentType = d.contentType;
        b.chapterId = d.chapterId;
        b.chapterName = d.chapterName;
        b.chargeMode = String.valueOf(d.chargeMode);
        b.bookmarkId = d.bookMarkId;
        b.bookmark = locationOf(d);
        b.position = d.page;
        b.readSchedule = d.readProgress;
        b.downloadState = d.state;
        b.folderId = d.folderId;
        b.timeStamp = formatTime(d.updateOrder);
        b.onlineOrDownload = 1;
        return b;
    }

    /** The downloaded store books (files imported from the card have no content id), one entry each. */
    public ArrayList<LocalBook> queryOnlineBooks() {
        ArrayList<LocalBook> books = new ArrayList<LocalBook>();
        for (DownloadData d : query("content_id <> ''", null, "_id", false)) {
            books.add(toLocalBook(d));
        }
        return books;
    }

    /** One entry per downloaded fascicle of a store book (a book without fascicles counts once). */
    public ArrayList<LocalBook> queryDownloadBooks() {
        ArrayList<LocalBook> books = new ArrayList<LocalBook>();
        for (DownloadData d : query("content_id <> ''", null, "_id", true)) {
            if (d.fascicles.isEmpty()) {
                books.add(toLocalBook(d));
            }
            for (FascicleData f : d.fascicles) {
                LocalBook b = toLocalBook(d);
                b.fascicleId = f.fascicleId;
                b.isFascicle = 1;
                b.downloadState = f.state;
                books.add(b);
            }
        }
        return books;
    }

    private ContentValues bookValues(D2Bookshelf book) {
        ContentValues v = new ContentValues();
        v.put("content_id", book.contentId);
        v.put("name", book.contentName);
        v.put("content_name", book.contentName);
        v.put("image_uri", book.bigLogo);
        v.put("content_type", book.contentType);
        v.put("chapter_id", book.chapterId);
        v.put("read_progress", book.readSchedule);
        v.put("folder_id", book.folderId);
        v.put("type", String.valueOf(book.downloadState));
        if (book.filePath != null) {
            v.put("path", book.filePath);
        }
        if (book.bookmark != null) {
            v.put("book_mark_id", book.bookmark.bookmarkId);
            v.put("page", book.bookmark.position);
        } else {
            v.put("page", book.position);
        }
        v.put("update_order", book.timeStamp != 0 ? book.timeStamp : System.currentTimeMillis());
        return v;
    }

    /** Writes the synced book's row over the stored one, its download state aside. */
    public int updateBook(D2Bookshelf book) {
        if (book == null || book.contentId == null || !ready()) {
            return 0;
        }
        ContentValues values = bookValues(book);
        values.remove("type"); // the cloud carries no download state: a stored row keeps its own
        return sharedDatabase.update(DOWNLOAD, values, "content_id = ?", new String[] { book.contentId });
    }

    /** Stores the synced book: over its row when there is one, else as a new row. */
    public void saveBook(D2Bookshelf book) {
        if (book == null || book.contentId == null || !ready()) {
            return;
        }
        if (updateBook(book) == 0) {
            sharedDatabase.insert(DOWNLOAD, null, bookValues(book));
        }
    }
}
