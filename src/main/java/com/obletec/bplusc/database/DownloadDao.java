/*
 * Reads and writes the download table and its fascicle table in the SQLite database inherited from
 * DatabaseHolder, turning rows into DownloadData objects (with FascicleData for the joined query),
 * paths, bookmark ids, counts and flags. Each method that touches the database first checks that
 * sharedDatabase exists and is open, and otherwise returns an empty list, null, false or 0 without
 * error. Apart from queryJoinedDownloads, failures are caught, printed and sent to TrackLogger
 * with a code built from ModuleCodes.moduleCode04 and a per-method offset to errorBase1, and the
 * method then returns its default or partial result. queryDownloadList and queryJoinedDownloads
 * use containsContent to keep one entry per content id for types "2", "5" and "6". fillInitials
 * writes through updateDownload, and hasDownload narrows existsDownload to type 3.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.BookColumns;
import com.obletec.bplusc.logging.BookInfoManager;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access implementation for download data.
 */
public class DownloadDao extends DatabaseHolder
{
    /**
     * Only hands the context to DatabaseHolder; sharedDatabase and context, used by every method
     * below, come from that superclass.
     */
    public DownloadDao(Context context)
    {
        super(context);
    }

    /**
     * Query informations of all downloaded articles satisfying given SQL where clause.
     * <p/>
     * Only one field "path" is needed. The result is returned as a HashMap : (path of download article, true)
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return HashMap keyed by the paths of the downloaded articles
     */
    public HashMap queryDownloadPaths(String selection, String[] selectionArgs) {
        // Raw map whose value is always true, so callers test membership by path; duplicate paths
        // collapse into one key.
        HashMap result = new HashMap();
        Cursor cursor = null;
        String[] proj = {"path"};

        // With no open database the empty map is returned and nothing is logged.
        if ((sharedDatabase != null) && (sharedDatabase.isOpen())) {
            try {
                cursor = sharedDatabase.query("download", proj, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The projection holds only "path", so the lookup by name resolves to the
                        // single column.
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        result.put(path, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The exception is swallowed after logging (offset 5), so paths read before the
                // failure stay in the returned map.
                if (context != null) {
                    ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                            + (ModuleCodes.errorBase1 + 5), null);
                    TrackLogger.getInstance().error(context, ei, null, e);
                }
            } finally {
                // Closing in finally releases the cursor on both the normal and the failing path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Linear scan comparing contentId against each entry; returns false at once for a null or
     * empty list or id. Every element must be a DownloadData or the cast fails.
     */
    private boolean containsContent(List list, String contentId) {
        boolean ret = false;
        if (list == null || list.size() == 0
                || contentId == null || "".equals(contentId)) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            DownloadData data = (DownloadData) list.get(i);
            if (contentId.equals(data.contentId)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Query informations of all downloaded articles' fascicles satisfying given content SQL where clause.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return List formed of DownloadData structures
     */
    public List queryJoinedDownloads(String selection, String[] selectionArgs, String orderBy) {
        // The caller's selection and orderBy are pasted into the SQL as they are; selectionArgs
        // only bind the ? placeholders inside selection. Because of the left join, a download with
        // N fascicles yields N rows, and one with none yields a single row with null fascicle
        // columns.
        List list = new ArrayList();
        StringBuilder sqlb = new StringBuilder();
        sqlb.append("select * from ");
        sqlb.append("download");
        sqlb.append(" left join fascicle on download.content_id = fascicle.content_id ");
        // A null or empty selection leaves out the where clause, so every download row is read.
        if (selection != null && !selection.equals("")) {
            sqlb.append(" where ").append(selection);
        }
        if (orderBy != null) {
            sqlb.append(" order by ").append(orderBy);
        }
        // The SQL is built before this check, but with no open database the empty list is returned
        // unused.
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return list;
        }
        // Unlike the other methods there is no try here, so an exception while querying or reading
        // reaches the caller.
        Cursor c = sharedDatabase.rawQuery(sqlb.toString(), selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                // Positions refer to the "select *" column order, download columns first and
                // fascicle columns after them; the content id sits at 5 and the type at 13.
                String contentId = c.getString(5);
                String type = c.getString(13);
                DownloadData download = null;
                // Looks for an entry already built for this content id, so rows that differ only
                // in their fascicle merge into one DownloadData.
                for (int i = 0; i < list.size(); i++) {
                    DownloadData data = (DownloadData) list.get(i);
                    if ((data.contentId != null) && data.contentId.equals(contentId)) {
                        download = data;
                        break;
                    }
                }
                // For types "2", "5" and "6" a content id already listed skips the row. Example:
                // content "A" of type "1" with fascicles f1 and f2 gives one entry holding [f1,
                // f2]; of type "2" it gives one entry holding only [f1].
                if (("2".equals(type) || "5".equals(type) || "6".equals(type))
                        && containsContent(list, contentId)) {

                } else {
                    if (download == null) {
                        download = new DownloadData();
                        list.add(download);
                    }
                    // Fields are set on a reused entry as well as a new one, so the last accepted
                    // row's download columns win.
                    // By the columns of the download table (ReaderDatabaseHelper.createDownloadTable),
                    // under each name the shelf, the readers and the service read them by.
                    download.id = c.getInt(0);
                    download.title = c.getString(1);
                    download.name = download.title;
                    download.bookName = download.title;
                    download.displayName = download.title;
                    download.sortName = download.title;
                    download.state = c.getInt(2);
                    download.status = download.state;
                    download.downloadState = download.state;
                    download.downloadStatus = download.state;
                    // finished compares the stored state with the ordinal of
                    // DownloadState.DOWNLOAD_FINISH, so the state column holds enum ordinals and
                    // depends on the order of that enum's constants.
                    download.finished = download.state == DownloadState.DOWNLOAD_FINISH.ordinal();
                    download.size = c.getLong(3);
                    // The long size is also kept as its decimal string, e.g. 2048 becomes "2048",
                    // for the string-typed size fields.
                    download.fileSize = String.valueOf(download.size);
                    download.totalSize = download.fileSize;
                    download.url = c.getString(4);
                    download.downloadUrl = download.url;
                    download.contentId = contentId;
                    download.contentName = c.getString(6);
                    download.downloadTime = c.getLong(7);
                    download.path = c.getString(8);
                    download.localPath = download.path;
                    download.filePath = download.path;
                    download.sendUrl = c.getString(9);
                    download.downloadSize = c.getInt(10);
                    download.downloadedSize = download.downloadSize;
                    download.imagePath = c.getString(11);
                    download.coverPath = download.imagePath;
                    // Chained assignment: bigLogoImage receives imagePath and bigLogoPath then
                    // receives the same value.
                    download.bigLogoPath = download.bigLogoImage = download.imagePath;
                    download.chargeMode = c.getInt(12);
                    download.type = type;
                    download.contentType = type;
                    download.fileType = type;
                    download.bookType = type;
                    download.chapterId = c.getString(14);
                    download.resourceId = download.chapterId;
                    download.speed = c.getString(15);
                    download.imageUri = c.getString(16);
                    download.coverUrl = download.imageUri;
                    download.fallbackCoverUrl = download.imageUri;
                    download.chapterName = c.getString(17);
                    download.recentChapter = download.chapterName;
                    download.page = c.getInt(18);
                    download.desc = c.getString(19);
                    download.initial = c.getString(20);
                    download.updateOrder = c.getLong(21);
                    // Chained assignment copies updateOrder into updateTime and then into
                    // timestamp.
                    download.timestamp = download.updateTime = download.updateOrder;
                    download.mimeType = c.getString(22);
                    download.readProgress = c.getString(23);
                    download.isUpdate = c.getInt(25);
                    download.bookMarkId = c.getString(26);
                    download.bookmarkId = download.bookMarkId;
                    download.folderId = c.getString(27);
                    // Percentage with long arithmetic so downloadSize * 100 cannot overflow an
                    // int; e.g. 512 of 2048 bytes gives 25. A size of 0 or less skips the division
                    // and gives 100 when finished, else 0.
                    download.progress = download.size > 0 ? (int) (download.downloadSize * 100L / download.size)
                            : (download.finished ? 100 : 0);
                    download.selected = true;
                    if (("".equals(download.url))
                            || ("null".equals(download.url)) || (download.url == null)
                            || (!download.url.contains("http://"))) {
                        download.displayUrl = download.localPath;
                    } else {
                        download.displayUrl = download.url;
                    }

                    // A FascicleData is built for every accepted row, including rows where the
                    // left join found no fascicle and all these columns are null.
                    FascicleData f = new FascicleData();
                    f.contentId = contentId;
                    f.fascicleId = c.getString(30);
                    f.fascicleName = c.getString(31);
                    f.fascicleHash = c.getString(32);
                    f.fascicleUpdate = c.getString(33);
                    f.fascicleExtra = c.getString(34);
                    f.fascicleIndex = c.getInt(35);
                    f.fascicleFlag = c.getInt(36);
                    f.fascicleNote = c.getString(37);
                    // path, url, size, download_size and status, under the names the rest reads
                    f.localPath = f.fascicleHash;
                    f.filePath = f.fascicleHash;
                    f.url = f.fascicleUpdate;
                    f.downloadUrl = f.fascicleUpdate;
                    f.size = f.fascicleExtra;
                    f.fileSize = f.fascicleExtra;
                    f.totalSize = f.fascicleExtra;
                    f.downloadedSize = f.fascicleIndex;
                    f.state = f.fascicleFlag;
                    f.status = f.fascicleFlag;
                    f.downloadStatus = f.fascicleFlag;
                    // A row with no matching fascicle has a null fascicle id and adds nothing,
                    // leaving the list empty for books without fascicles.
                    if (f.fascicleId != null) {
                        download.fascicles.add(f);
                    }
                    // fascicleList points at the same list object as fascicles, not a copy.
                    // isFascicleBook is recomputed on every merged row, so it ends true once any
                    // fascicle was added.
                    download.fascicleList = download.fascicles;
                    download.isFascicleBook = !download.fascicles.isEmpty();
                }
            }
            // Reached only when the loop finishes without an exception.
            c.close();
        }
        return list;
    }

    /**
     * Query informations of all downloaded articles satisfying given SQL where clause.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return List formed of DownloadData structures
     */
    public List queryDownloads(String selection, String[] selectionArgs, String orderBy) {
        // Unlike queryDownloadList, no rows are skipped: every matching row becomes its own
        // DownloadData.
        List list = new ArrayList();
        Cursor cursor = null;
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return list;
        }
        try {
            // A null projection selects all columns, which DatabaseHelper.fill then maps onto the
            // object.
            cursor = sharedDatabase.query(
                    "download", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadData download = new DownloadData();
                    DatabaseHelper.fill(download, cursor);
                    // type is copied from contentType after fill, so both hold the same value.
                    download.type = download.contentType;
                    download.selected = true;
                    if (("".equals(download.url))
                            || ("null".equals(download.url)) || (download.url == null)
                            || (!download.url.contains("http://"))) {
                        download.displayUrl = download.localPath;
                    } else {
                        download.displayUrl = download.url;
                    }
                    list.add(download);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Logged with offset 1; rows added before the failure are still returned.
            if (context != null) {
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 1), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Query informations of all downloaded articles satisfying given SQL where clause.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return List formed of DownloadData structures
     */
    public List queryDownloadList(String selection, String[] selectionArgs, String orderBy) {
        List list = new ArrayList();
        Cursor cursor = null;
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return list;
        }
        try {
            cursor = sharedDatabase.query(
                    "download", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadData download = new DownloadData();
                    // Only the content id (column 5) and type (column 13) are read first, to
                    // decide whether the row is skipped before the full fill.
                    download.contentId = cursor.getString(5);
                    download.type = cursor.getString(13);
                    // The first row seen wins, so orderBy decides which record of a type "2", "5"
                    // or "6" content is kept; e.g. ordered newest first, the newest record stays
                    // and the rest are dropped.
                    if (("2".equals(download.type) || "5".equals(download.type) || "6".equals(download.type))
                            && containsContent(list, download.contentId)) {

                    } else {
                        DatabaseHelper.fill(download, cursor);
                        // fill replaces the type read by position with contentType, so the
                        // position-based value only served the skip test.
                        download.type = download.contentType;
                        download.selected = true;
                        if (("".equals(download.url))
                                || ("null".equals(download.url)) || (download.url == null)
                                || (!download.url.contains("http://"))) {
                            download.displayUrl = download.localPath;
                        } else {
                            download.displayUrl = download.url;
                        }
                        list.add(download);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Logged with offset 2; the list built so far is returned.
            if (context != null) {
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 2), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Query informations of a downloaded article.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return a DownloadData structure storing the information
     */
    public DownloadData getDownload(String selection, String[] selectionArgs) {
        // Null is returned in three cases: no open database, no matching row, or a failure.
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return null;
        }
        DownloadData download = null;
        Cursor cursor = null;
        try {
            cursor = sharedDatabase.query(
                    "download", null, selection, selectionArgs, null, null, null);

            // Only the first matching row is used; any further matches are ignored.
            if (cursor != null && cursor.moveToNext()) {
                download = new DownloadData();
                DatabaseHelper.fill(download, cursor);
                download.type = download.contentType;
                if (("".equals(download.url))
                        || ("null".equals(download.url)) || (download.url == null)
                        || (!download.url.contains("http://")))
                    download.displayUrl = download.localPath;
                else
                    download.displayUrl = download.url;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Logged with offset 11; download is null then unless the failure came after it was
            // created.
            if (context != null) {
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 11), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return download;
    }

    /**
     * Fill in the initial letter of records whose initial is still empty.
     */
    public void fillInitials() {
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return;
        }
        Cursor cursor = null;
        try {
            // Picks rows whose initial is null or empty; position 0 of BookColumns.PROJECTION is
            // read as the row id and position 1 as the name.
            cursor = sharedDatabase
                    .query("download", BookColumns.PROJECTION,
                            "initial IS NULL or initial=''", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues v = new ContentValues();
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    // The initial is computed from the name by BookInfoManager.
                    v.put("initial", BookInfoManager.getInstance().getInitial(name));
                    // One update per row while the cursor is still open; updateDownload logs its
                    // own failures with offset 3, so those do not stop this loop.
                    updateDownload(v, "_id=" + id, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Logged with offset 6 when the query or reading fails; rows already updated keep
                // their initial.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 6), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Update informations of all downloaded articles satisfying given SQL where clause.
     *
     * @param values        Data to be updated
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     * @return the number of records which are updated
     */
    public synchronized int updateDownload(ContentValues values, String selection, String[] selectionArgs) {
        // Returns the count of changed rows, or 0 when the database is unavailable or the update
        // fails. synchronized locks this DAO instance, so it excludes setBookMarkId on the same
        // instance only.
        int result = 0;
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return result;
        }
        try {
            result = sharedDatabase.update(
                    "download", values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Offset 3; the caller sees 0, the same as when no row matched.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 3), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        }
        return result;
    }

    /**
     * Delete all downloaded articles satisfying given SQL where clause.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     */
    public void deleteDownload(String selection, String[] selectionArgs) {
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return;
        }
        try {
            // Only the download table is touched; fascicle rows of the same content remain until
            // deleteFascicle is called. With a null selection SQLiteDatabase.delete removes every
            // row.
            sharedDatabase.delete("download", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Offset 7; the caller gets no signal that the delete failed.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 7), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        }
        return;
    }

    /**
     * Delete fascicles of all downloaded articles satisfying given SQL where clause.
     *
     * @param selection     SQL where clause
     * @param selectionArgs Data array in the SQL where clause
     */
    public void deleteFascicle(String selection, String[] selectionArgs) {
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return;
        }
        try {
            // A null selection removes every fascicle row.
            sharedDatabase.delete("fascicle", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Offset 12; the failure is only logged.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 12), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        }
        return;
    }

    /**
     * Returns the book_mark_id stored for a content id, or null when no row matches, the database
     * is unavailable or the query fails.
     */
    public String getBookMarkId(String contentId) {
        String bookMarkId = null;
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return bookMarkId;
        }
        StringBuilder sqlb = new StringBuilder();
        sqlb.append("select ");
        sqlb.append("book_mark_id");
        sqlb.append(" from ");
        sqlb.append("download");
        sqlb.append(" where ");
        sqlb.append("content_id");
        sqlb.append(" = ?");
        Cursor c = null;
        try {
            c = sharedDatabase.rawQuery(sqlb.toString(), new String[] {contentId});
            if (c != null) {
                // When several rows share the content id, the loop leaves the last row's value.
                while (c.moveToNext()) {
                    bookMarkId = c.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Offset 9; the value read before the failure, if any, is returned.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 9), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookMarkId;
    }

    /**
     * Writes the bookmark id onto existing download rows of a content id; when no row exists
     * nothing is inserted.
     */
    public synchronized void setBookMarkId(String contentId, String bookMarkId) {
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return;
        }
        Cursor c = null;
        // The existence check and the update run in one transaction, and the lock on this instance
        // also keeps out updateDownload calls on it.
        sharedDatabase.beginTransaction();
        try {
            StringBuilder sqlb = new StringBuilder();
            sqlb.append("select * from ");
            sqlb.append("download");
            sqlb.append(" where ");
            sqlb.append("content_id=?");
            c = sharedDatabase.rawQuery(sqlb.toString(), new String[] {contentId});
            // getCount runs the query; with zero rows the update is skipped and the transaction
            // commits with no change.
            if ((c != null) && (c.getCount() > 0)) {
                StringBuilder wSql = new StringBuilder();
                wSql.append("content_id=?");
                String[] wArgs = new String[1];
                wArgs[0] = contentId;
                ContentValues v = new ContentValues();
                v.put("book_mark_id", bookMarkId);
                sharedDatabase.update("download", v,
                        wSql.toString(), wArgs);
            }
            // Also reached when no row matched; an exception jumps past it, so endTransaction
            // rolls back instead of committing.
            sharedDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 10), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // Must run after the cursor closes and on every path, or the transaction would stay
            // open on the shared database.
            sharedDatabase.endTransaction();
        }
    }

    /**
     * Whether a finished download (type 3) matches the selection; a book still downloading
     * does not count.
     */
    public boolean hasDownload(String selection, String[] selectionArgs) {
        // The caller's selection is wrapped in parentheses so an "or" inside it cannot escape the
        // type filter; e.g. "a=1 or b=2" becomes "(a=1 or b=2) and type = 3". A null or empty
        // selection checks only "type = 3".
        String finished = "type = 3";
        return existsDownload(selection == null || selection.length() == 0 ? finished
                : "(" + selection + ") and " + finished, selectionArgs);
    }

    /**
     * Determine whether the download data record already exists.
     *
     * @param selection The selection clause
     * @param selectionArgs selection arguments
     * @return true if the record exists, or false.
     */
    public boolean existsDownload(String selection, String[] selectionArgs) {
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return false;
        }
        boolean ret = false;
        Cursor cursor = null;
        try {
            // getCount runs the whole query; any count above zero means a match.
            cursor = sharedDatabase.query("download", BookColumns.PROJECTION, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                // Offset 4; the method then returns false, the same as when nothing matched.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 4), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Query informations of all downloaded articles' fascicles satisfying given content SQL where clause.
     *
     * @param contentId Content ID of the downloaded content
     * @return List of fascicle path
     */
    public List getFasciclePaths(String contentId) {
        // Always returns a list, empty when the database is unavailable, nothing matches or the
        // query fails early.
        List list = new ArrayList();
        if ((sharedDatabase == null) || !(sharedDatabase.isOpen())) {
            return list;
        }
        StringBuilder sqlb = new StringBuilder();
        sqlb.append("select ");
        sqlb.append("path");
        sqlb.append(" from ");
        sqlb.append("fascicle");
        sqlb.append(" where ");
        sqlb.append("content_id");
        sqlb.append(" = ?");
        Cursor c = null;
        try {
            // No order by is given, so the order of the paths is whatever SQLite returns; a null
            // path is added as null.
            c = sharedDatabase.rawQuery(sqlb.toString(), new String[] {contentId});
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (context != null) {
                // Offset 14; paths read before the failure are still returned.
                ErrorInfo ei = new ErrorInfo("Service", ModuleCodes.moduleCode04
                        + (ModuleCodes.errorBase1 + 14), null);
                TrackLogger.getInstance().error(context, ei, null, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
