/*
 * Stores the cloud shelf in the shelfbookmark table of the database shared through DatabaseHolder.
 * insert writes one book, or replaces it on a conflict. queryBookmarks and queryAll read back the
 * rows flagged add_to_bookshelf = 1, sorted by update_order, as BookmarkInfo or LocalBook. Each
 * call first checks that the database is open and otherwise returns -1, 0 or an empty list. A
 * single process-wide instance is shared through getInstance.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.entity.BookmarkInfo;
import com.obletec.bplusc.database.model.BookmarkInfoList;
import com.obletec.bplusc.database.model.LocalBook;
import com.obletec.bplusc.login.LoginModel;

import java.util.ArrayList;

/**
 * The cloud shelf as the bookshelf sync keeps it locally: the shelfbookmark table, one row per
 * book with the reader's position in it. Times are stored as "yyyy/MM/dd HH:mm:ss".
 */
public class BookmarkTable extends DatabaseHolder {

    private static final String TABLE = "shelfbookmark";

    private static BookmarkTable instance;

    private BookmarkTable(Context context) {
        super(context);
    }

    /**
     * Synchronized, so threads that ask at the same time get the same instance. The first caller's
     * context is the one kept.
     */
    public static synchronized BookmarkTable getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkTable(context);
        }
        return instance;
    }

    private boolean ready() {
        return sharedDatabase != null && sharedDatabase.isOpen();
    }

    /**
     * Trims and parses the text. For example, " 3 " gives 3, while null or "abc" gives the missing
     * value.
     */
    private static int toInt(String text, int missing) {
        try {
            return text == null ? missing : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    /** Stores a book received from the cloud shelf. */
    public long insert(LocalBook book) {
        // -1 for a null book or a closed database, the same value a failed insert returns.
        if (book == null || !ready()) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("user", LoginModel.getUserId());
        v.put("content_id", book.contentId);
        v.put("content_name", book.contentName == null ? "" : book.contentName);
        // Stored as a number, so a non-numeric type is stored as 0.
        v.put("content_type", toInt(book.contentType, 0));
        v.put("big_logo", book.bigLogo);
        v.put("small_logo", book.smallLogo);
        v.put("bookmark_id", book.bookmarkId);
        v.put("chapter_id", book.chapterId);
        v.put("chapter_name", book.chapterName);
        v.put("position", book.position);
        // With no timestamp the column is left out and gets the table's default.
        if (book.timeStamp != null) {
            v.put("update_order", book.timeStamp);
        }
        // Marks the row as on the shelf, which is the only kind of row the queries read.
        v.put("add_to_bookshelf", 1);
        v.put("read_progress", book.readSchedule);
        v.put("folder_id", book.folderId);
        // A row that clashes with an existing one on a unique key replaces it instead of failing.
        // Returns the new row id.
        return sharedDatabase.insertWithOnConflict(TABLE, null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String contentId) {
        // Returns the number of rows removed, which is 0 for a null id or a closed database.
        if (contentId == null || !ready()) {
            return 0;
        }
        return sharedDatabase.delete(TABLE, "content_id = ?", new String[] { contentId });
    }

    private Cursor all(boolean desc) {
        // update_order is text in "yyyy/MM/dd HH:mm:ss" form. Sorting it as a string therefore
        // sorts by time, so "2019/01/02 …" comes after "2018/12/31 …".
        return sharedDatabase.query(TABLE, null, "add_to_bookshelf = ?", new String[] { "1" }, null, null,
                "update_order" + (desc ? " desc" : " asc"));
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /** The shelf's bookmarks, newest first when desc. */
    public BookmarkInfoList queryBookmarks(boolean desc) {
        BookmarkInfoList list = new BookmarkInfoList();
        if (!ready()) {
            return list;
        }
        Cursor c = all(desc);
        try {
            while (c.moveToNext()) {
                BookmarkInfo info = new BookmarkInfo();
                info.contentId = str(c, "content_id");
                info.contentName = str(c, "content_name");
                info.contentType = str(c, "content_type");
                info.bigLogo = str(c, "big_logo");
                info.smallLogo = str(c, "small_logo");
                info.bookmarkId = str(c, "bookmark_id");
                info.chapterId = str(c, "chapter_id");
                info.chapterName = str(c, "chapter_name");
                info.position = c.getInt(c.getColumnIndex("position"));
                info.updateOrder = str(c, "update_order");
                info.readProgress = str(c, "read_progress");
                // The progress is kept under both names.
                info.readSchedule = info.readProgress;
                info.folderId = str(c, "folder_id");
                // The nested bookmark copies the row's reading position. Its timeStamp is the same
                // update_order text.
                info.bookmark.bookmarkId = info.bookmarkId;
                info.bookmark.chapterId = info.chapterId;
                info.bookmark.chapterName = info.chapterName;
                info.bookmark.position = info.position;
                info.bookmark.updateOrder = info.updateOrder;
                info.bookmark.timeStamp = info.updateOrder;
                list.add(info);
            }
        } finally {
            // Closed in finally, so a failed read does not leak the cursor.
            c.close();
        }
        return list;
    }

    /** The shelf's books as the sync compares them, oldest first. */
    public ArrayList<LocalBook> queryAll() {
        ArrayList<LocalBook> list = new ArrayList<LocalBook>();
        if (!ready()) {
            return list;
        }
        Cursor c = all(false);
        try {
            while (c.moveToNext()) {
                LocalBook b = new LocalBook();
                b.contentId = str(c, "content_id");
                b.contentName = str(c, "content_name");
                // content_type was stored as a number and comes back as its text, for example 3 as
                // "3".
                b.contentType = str(c, "content_type");
                b.bigLogo = str(c, "big_logo");
                b.smallLogo = str(c, "small_logo");
                b.bookmarkId = str(c, "bookmark_id");
                b.chapterId = str(c, "chapter_id");
                b.chapterName = str(c, "chapter_name");
                b.position = c.getInt(c.getColumnIndex("position"));
                b.timeStamp = str(c, "update_order");
                b.readSchedule = str(c, "read_progress");
                b.folderId = str(c, "folder_id");
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
