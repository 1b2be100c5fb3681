/*
 * Keeps the local shelfbookmark table in the shared database. Each row is a saved reading position
 * tagged with the signed-in user id, an update_order text used for ordering, an add_to_bookshelf
 * flag and an optional folder id. Rows are written either by inserting (insertBookmark,
 * saveBookmark, upsertBookmark) or by updating the rows that match a content_id. saveBookmark and
 * upsertBookmark then trim the table back toward the 100-row limit by deleting rows with the
 * lowest update_order. Readers turn cursor rows into BookmarkItem, BookmarkDetail or BookmarkInfo
 * objects, and each method that touches the database first checks that it is open, doing nothing
 * or returning an empty, null or default result when it is not.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.bookshelf.DateFormatUtil;
import com.obletec.bplusc.database.entity.BookmarkDetail;
import com.obletec.bplusc.database.entity.BookmarkInfo;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 书架书签记录的动作操作类，包括增、删、改、查以及相关的清理工作。
 */
public class ShelfBookmarkDb extends DatabaseHolder {
    
    private ShelfBookmarkDb(Context c) {
        super(c);
    }
    
    private static ShelfBookmarkDb sInstance;

    /**
     * Lazily creates the single instance under the class lock; the context given on the first call
     * is the one the instance is built with, and later calls ignore their argument.
     */
    public static synchronized ShelfBookmarkDb getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ShelfBookmarkDb(context);
        }
        return sInstance;
    }
    
    /** 书签上限值为100   */
    private final int maxBookmarks = 100;
    
    /**
     * 清理书签数据库
     */
    private void trimBookmarks() {
        // Other users' rows are trimmed first; the order-based trim then recounts the table and
        // deletes only if more than 100 rows still remain, this time from any user.
        trimOtherUsersBookmarks();
        trimOldBookmarksByOrder();
    }
    
    /**
     * 清理其他用户的书签。
     * 先保证后续删除的那些书签，都是其他用户所有，所以结果集大小至少为：
     * 其他用户收藏总和 - 总结果集大小 + 限额 = 需要删除的行数
     */
    private void trimOtherUsersBookmarks() {
        // Deletes, among rows whose user differs from the signed-in user, those whose update_order
        // is at or below the removeCount-th lowest such value, where removeCount is how far the
        // whole table is over 100. Example: 105 rows, 40 of them other users' gives removeCount 5;
        // the subquery takes the five lowest other-user update_order values, its max is the fifth,
        // and every other-user row at or below it goes, so ties can remove more than five. With
        // fewer other-user rows than removeCount, all of them go and the table can stay over the
        // limit.
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = null;
            try {
                // Only the row count of this cursor is used; its rows are never read.
                cursor = sharedDatabase.rawQuery("select * from shelfbookmark", null);
                if (cursor != null && (cursor.getCount() > maxBookmarks)) {
                    // Always at least 1 here, since this branch runs only when the count exceeds
                    // 100.
                    int removeCount = cursor.getCount() - maxBookmarks;
                    String userId = LoginModel.getUserId();
                    String currentUser = LoginModel.getUserId();
                    // Both placeholders are bound to the same current user id; removeCount is
                    // appended directly as a computed int.
                    String sql = "delete from shelfbookmark where user <> ? and update_order <= " +
                            "(select max(update_order) from (select update_order from shelfbookmark where user <> ?" +
                            " order by update_order asc limit " + removeCount + "))";
                    sharedDatabase.execSQL(sql,
                            new Object[] {String.valueOf(userId), String.valueOf(currentUser)});
                } 
            } catch (Exception e) {
                // Failures are printed and reported through TrackLogger with the module code plus
                // an offset; each method in this class uses its own offset (26 here) so the log
                // shows which operation failed, and the method then returns normally.
                e.printStackTrace();   
                Context ctx = context;
                if (ctx != null) {
                String errorCode = ModuleCodes.moduleCode04 
                        + (ModuleCodes.errorBase1 + 26); 
                TrackLogger.getInstance().error(ctx, 
                        new ErrorInfo("Service", errorCode, null), null, e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }    
            }
        }
    }
    
    /**
     * Keeps the 100 rows with the highest update_order across all users and deletes every row
     * strictly below the lowest of them. Example: with 130 rows the inner query takes the top 100
     * in descending order, its min is the 100th value, and the 30 rows below it are removed; rows
     * tied with that boundary value are kept, so more than 100 can remain. update_order is
     * compared as stored text, so its values must sort in time order for this to drop the oldest
     * rows.
     */
    private void trimOldBookmarksByOrder() {
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = sharedDatabase.rawQuery("select * from shelfbookmark", null);
                if (cursor != null && (cursor.getCount() > maxBookmarks)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("delete from ").append("shelfbookmark").append(" where ")
                    .append("update_order")
                    .append(" < (select min(")
                    .append("update_order").append(") from (select ")
                    .append("update_order").append(" from ")
                    .append("shelfbookmark")
                    .append(" order by ").append("update_order")
                    .append(" desc limit ").append(maxBookmarks).append("))");
                    sharedDatabase.execSQL(sb.toString());
                } 
            } catch (Exception e) {
                e.printStackTrace();   
                Context ctx = context;
                if (ctx != null) {
                    String errorCode = ModuleCodes.moduleCode04 
                            + (ModuleCodes.errorBase1 + 27); 
                    TrackLogger.getInstance().error(ctx, 
                        new ErrorInfo("Service", errorCode, null), null, e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * Passes the caller's values and where clause straight to SQLiteDatabase.update on
     * shelfbookmark and returns the number of rows changed. It returns 0 when the database is
     * closed or the update throws; a throw is logged with offset 30.
     */
    public synchronized int updateBookmark(ContentValues values, String selection, 
            String[] selectionArgs) {
        int result = 0;    
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            try {               
                result = sharedDatabase.update("shelfbookmark", values, selection,
                        selectionArgs);
            } catch (Exception e) {   
                e.printStackTrace();   
                Context ctx = context;
                if (ctx != null) {
                    String errorCode = ModuleCodes.moduleCode04 
                        + (ModuleCodes.errorBase1 + 30); 
                    TrackLogger.getInstance().error(ctx, 
                        new ErrorInfo("Service", errorCode, null), null, e);
                }
            }
            
        }
        return result;
    }
    
    /**
     * 此方法是添加本地书架书签，可直接赋值content_id, content_name, content_type,
     * big_logo, small_logo, bookmark_id, chapter_id, chapter_name, position,
     * read_progress
     * 
     * @param info
     *            书签内容
     */
    public synchronized long insertBookmark(BookmarkInfo info) {
        // Copies the caller's BookmarkInfo into a new row under the current user id. Returns the
        // new row id, or -1 when the database is closed or insert reports failure. Unlike
        // saveBookmark, no trim follows, so the table may grow past 100 rows.
        ContentValues values = new ContentValues();
        // The user id is read at write time, so a row belongs to whoever is signed in when it is
        // written.
        values.put("user", LoginModel.getUserId());
        values.put("content_id", info.contentId);
        values.put("content_name", info.contentName);
        values.put("content_type", info.contentType);
        values.put("big_logo", info.bigLogo);
        values.put("small_logo", info.smallLogo);

        values.put("bookmark_id", info.bookmarkId);
        values.put("chapter_id", info.chapterId);
        values.put("chapter_name", info.chapterName);
        values.put("position", info.position);
        values.put("update_order", info.updateOrder);
        values.put("is_update", info.isUpdate);
        values.put("read_progress", info.readProgress);
        values.put("folder_id", info.folderId);
        // The shelf flag is forced to 1 whatever the caller's info holds.
        values.put("add_to_bookshelf", 1);
        long result = -1;
        if (sharedDatabase != null && sharedDatabase.isOpen()) {   
            result = sharedDatabase.insert("shelfbookmark", null, values);
        }
        return result;
    }
    
    /**
     * 获取书签列表
     * 
     * @param isDesc
     *            是否降序查询。true: 降序; false: 升序.
     */
    public synchronized BookmarkList getShelfList(boolean isDesc) {
        
        // An empty list, never null, is returned when the database is closed or no rows match.
        BookmarkList shelfList = new BookmarkList();
        
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append("shelfbookmark");
        sb.append(" where ").append("add_to_bookshelf")
             .append("=1 order by ")
             .append("update_order");
        // Without isDesc no direction is appended, so SQLite's default ascending order applies and
        // the limit keeps the 100 lowest update_order rows instead of the 100 highest.
        if (isDesc) {
            //降序  
            sb.append(" desc ");
        } 
        sb.append(" limit ? ");
        // The same 100 used by the trims, bound as the LIMIT parameter.
        String[] selectionArgs = {String.valueOf(maxBookmarks)};
        
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), selectionArgs);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    // Columns are read by position, 1 for content_id through 14 for folder_id, in
                    // the table's declared order; column 0 is not read, and adding or reordering
                    // table columns would shift every one of these reads.
                    bookmarkItem.contentId = cursor.getString(1);
                    bookmarkItem.contentName = cursor.getString(2);
                    bookmarkItem.contentType = cursor.getInt(3);
                    bookmarkItem.bigLogo = cursor.getString(4);
                    bookmarkItem.smallLogo = cursor.getString(5);
                    bookmarkItem.location.bookmarkId = cursor.getString(6);
                    bookmarkItem.location.chapterId = cursor.getString(7);
                    bookmarkItem.location.chapterName = cursor.getString(8);
                    bookmarkItem.location.position = cursor.getInt(9);
                    bookmarkItem.location.updateOrder = cursor.getString(10);
                    bookmarkItem.addToBookshelf = cursor.getInt(11);
                    bookmarkItem.isUpdate = cursor.getInt(12);
                    bookmarkItem.readProgress = cursor.getString(13);
                    bookmarkItem.folderId = cursor.getString(14);

                    shelfList.add(bookmarkItem);
                }
                cursor.close();
            }  
        }
       return shelfList; 
    }
    
    /**
     * 查询某一条书签记录。
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数
     */
    public synchronized BookmarkItem queryShelfBookmark(String selection, 
            String[] selectionArgs) {

        // Returns null when nothing matches, the database is closed, or the query throws (logged
        // with offset 29). The selection and its args reach query unchanged, so a null selection
        // matches every row and the first one is returned.
        BookmarkItem bookmarkItem = null;
        Cursor cursor = null;
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            try {
                cursor = sharedDatabase.query("shelfbookmark", 
                        null, selection, selectionArgs, 
                        null, null, null);

                // Only the first matching row is used, and unlike the list readers, the folder_id
                // column is not filled in.
                if (cursor != null && cursor.moveToNext()) {
                    bookmarkItem = new BookmarkItem();
                    bookmarkItem.contentId = cursor.getString(1);
                    bookmarkItem.contentName = cursor.getString(2);
                    bookmarkItem.contentType = cursor.getInt(3);
                    bookmarkItem.bigLogo = cursor.getString(4);
                    bookmarkItem.smallLogo = cursor.getString(5);
                    bookmarkItem.location.bookmarkId = cursor.getString(6);
                    bookmarkItem.location.chapterId = cursor.getString(7);
                    bookmarkItem.location.chapterName = cursor.getString(8);
                    bookmarkItem.location.position = cursor.getInt(9);
                    bookmarkItem.location.updateOrder = cursor.getString(10);
                    bookmarkItem.addToBookshelf = cursor.getInt(11);
                    bookmarkItem.isUpdate = cursor.getInt(12);
                    bookmarkItem.readProgress = cursor.getString(13);
                }
            } catch (Exception e) {
                e.printStackTrace();   
                Context ctx = context;
                if (ctx != null) {
                    String errorCode = ModuleCodes.moduleCode04 
                        + (ModuleCodes.errorBase1 + 29); 
                    TrackLogger.getInstance().error(ctx, 
                        new ErrorInfo("Service", errorCode, null), null, e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookmarkItem;
    }
    
    /**
     * 按列表中每一本书的更新标记，更新书架上对应书签的更新标记。
     * 
     * @param updateBookmarkList
     *            带有更新标记的书签列表
     */
    public synchronized void updateUpdateFlags(BookmarkList updateBookmarkList) {
        // All updates run in one transaction, so the list is applied all or nothing. The count
        // query over on-shelf rows only decides whether the loop runs; with an empty shelf nothing
        // is written but the transaction is still marked successful.
        Cursor cursor = null;
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            sharedDatabase.beginTransaction();
            try {
                cursor = sharedDatabase.rawQuery("select * from shelfbookmark where "
                                + "add_to_bookshelf" + 
                                "=1 ", null);

                if (cursor != null && cursor.getCount() > 0) {
                    StringBuilder selection = new StringBuilder();
                    selection.append("add_to_bookshelf")
                             .append("=? and ")
                             .append("content_id")
                             .append("=?");
                    
                    String[] selectionArgs = null;
                    // Each list entry sets is_update on every on-shelf row with its content_id,
                    // and entries whose book is not on the shelf match no rows. A null list throws
                    // here, is caught, and the transaction rolls back.
                    for (int i = 0; i < updateBookmarkList.size(); ++i) {
                        BookmarkItem bookmarkItem = updateBookmarkList.get(i);
                        selectionArgs = new String[] {"1", bookmarkItem.contentId};     
                        
                        ContentValues values = new ContentValues();
                        values.put("is_update", bookmarkItem.isUpdate);
                        if (sharedDatabase == null || !sharedDatabase.isOpen()) {
                            // Returning here leaves setTransactionSuccessful uncalled, so the
                            // finally block's endTransaction rolls back any updates already made
                            // in this call.
                            return;
                        } 
                        sharedDatabase.update("shelfbookmark", values, 
                                selection.toString(), selectionArgs);
                    }
                }
                // A successful transaction sets the flag so that endTransaction 
                // will know to commit the changes, and otherwise it
                // will roll back.  Naturally, we put this at the end of the
                // try block so that a failed transaction will be backed out by 
                // finally{}.
                sharedDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // Exceptions are only printed here, not reported to TrackLogger, and the finally
                // block then rolls the transaction back.
                e.printStackTrace();   
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // This will end the current transaction, committing or rolling
                // back as appropriate.
                sharedDatabase.endTransaction();
            }
        }
    }
    
    /**
     * 保存书签。
     */
    public synchronized void saveBookmark(BookmarkItem bookmarkItem) {
        // Always inserts a new row for the current user and does not look for an existing row with
        // the same content_id first, unlike upsertBookmark. Null chapter and content names are
        // left out of the values, so the insert leaves those columns to the table's defaults;
        // read_progress and folder_id are never set here.
        ContentValues values = new ContentValues();
        values.clear();
        if (bookmarkItem.location.chapterId != null) {
            values.put("chapter_id", bookmarkItem.location.chapterId);
        }
        if (bookmarkItem.location.chapterName != null) {
            values.put("chapter_name", bookmarkItem.location.chapterName);
        } 
        if (bookmarkItem.contentName != null) {
            values.put("content_name", bookmarkItem.contentName);
        }
        values.put("content_id", bookmarkItem.contentId);
        values.put("content_type", bookmarkItem.contentType);
        values.put("position", bookmarkItem.location.position);
        values.put("small_logo", bookmarkItem.smallLogo);
        values.put("big_logo", bookmarkItem.bigLogo);
        String updateTime = DateFormatUtil.normalizeTime(bookmarkItem.location.updateOrder);  
        values.put("update_order", updateTime);
        values.put("is_update", bookmarkItem.isUpdate);
        values.put("add_to_bookshelf", 1);
        
        values.put("bookmark_id", bookmarkItem.location.bookmarkId);
        
        values.put("user", LoginModel.getUserId());
        
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            // The insert result is not checked, so the trim runs after every insert attempt on an
            // open database, even a failed one.
            sharedDatabase.insert("shelfbookmark", null, values);
            //清理其他用户的的书签数据
            trimBookmarks();
        }     
    }
    
    /**
     * 按contentId删除书签表中的书签
     */
    public synchronized void removeBookmark(String contentId) {
        // Deletes every row with this content_id, whatever its user or shelf flag.
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            String[] selectionArgs = {contentId};
            String sql = "delete from shelfbookmark where content_id=?";
            sharedDatabase.execSQL(sql, selectionArgs);
        }
    }
    
    /**
     * 更新书架上某一本书的书签ID
     */
    public synchronized void updateBookmarkId(String contentId, String bookmarkId) {
        
        Cursor cursor = null;
        // Sets bookmark_id on the on-shelf rows for this content_id inside a transaction. The
        // count query over on-shelf rows only gates the update, and a failure is logged with
        // offset 28 and rolled back.
        if (sharedDatabase == null || !sharedDatabase.isOpen()) {
            return;
        }
        sharedDatabase.beginTransaction();
        try {
            if (sharedDatabase != null && sharedDatabase.isOpen()) {        
                cursor = sharedDatabase.rawQuery("select * from shelfbookmark where "
                        + "add_to_bookshelf" + 
                        "=1 ", null);
            
                if (cursor != null && cursor.getCount() > 0) {
                    StringBuilder selection = new StringBuilder();
                    selection.append("add_to_bookshelf")
                             .append("=? and ")
                             .append("content_id")
                             .append("=?");
                    
                    String[] selectionArgs = {"1", contentId};
                    ContentValues values = new ContentValues();
                    values.put("bookmark_id", bookmarkId);
                    if (sharedDatabase == null || !sharedDatabase.isOpen()) {
                        // As in updateUpdateFlags, returning here skips setTransactionSuccessful,
                        // so the finally block ends the transaction without committing.
                        return;
                    } 
                    sharedDatabase.update("shelfbookmark", values, 
                            selection.toString(), selectionArgs);
                }  
                sharedDatabase.setTransactionSuccessful();           
            }       
        } catch (Exception e) {   
            e.printStackTrace();   
            Context ctx = context;
            if (ctx != null) {
                String errorCode = ModuleCodes.moduleCode04 + (ModuleCodes.errorBase1 + 28); 
                TrackLogger.getInstance().error(ctx, 
                    new ErrorInfo("Service", errorCode, null), 
                    null, e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sharedDatabase.endTransaction();  
        }
    }

    /**
     * 插入一条新的书签记录，如果已存在则更新相关信息。
     */
    public synchronized void upsertBookmark(String contentId, String contentName, int contentType, 
            String chapterId, String chapterName, String smallLogoUrl, 
            String bigLogoUrl, int position, String readProgress) {
        // Records the current reading position of one book by updating the existing rows for
        // contentId or inserting a new one, then trims the table back to the 100 highest
        // update_order rows. Only the order-based trim runs here, so other users' rows are not
        // removed first as they are in saveBookmark; the trim also runs when the cursor is null.
        ContentValues values = null;
        Cursor cursor = null;
        // The year-first, zero-padded format makes text comparison of the update_order values
        // written here follow time order, which the trims and ordered queries rely on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String updateTime = sdf.format(new Date()); 
        String[] selectionArgs = new String[]{contentId};
        if (sharedDatabase == null || !sharedDatabase.isOpen()) {
            return;
        }
        cursor = sharedDatabase.rawQuery("select * from shelfbookmark where content_id=?", selectionArgs);
        // The select chooses between updating and inserting. Because it matches by content_id
        // only, an existing row owned by another user is updated rather than a new one being
        // inserted for the current user.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Names are stored as given, as in the insert branch.
                values = new ContentValues();
                // Null names and progress, and blank logo URLs, are left out so the stored values
                // survive. position, update_order, the shelf flag and an is_update of 0 are always
                // written, while content_type and user are never changed here.
                if (chapterId != null) {
                    values.put("chapter_id", chapterId);
                }
                if (chapterName != null) {
                    values.put("chapter_name", chapterName);
                }
                if (contentName != null) {
                    values.put("content_name", contentName);
                }
                values.put("position", position);
                values.put("update_order", updateTime);
                values.put("is_update", 0);
   
                if (readProgress != null) {
                    values.put("read_progress", readProgress);
                }
                values.put("add_to_bookshelf", 1);
                
                if (smallLogoUrl != null && smallLogoUrl.trim().length() != 0) {
                    values.put("small_logo", smallLogoUrl);
                }
                if (bigLogoUrl != null && bigLogoUrl.trim().length() != 0) {
                    values.put("big_logo", bigLogoUrl);
                }  
                if (sharedDatabase == null || !sharedDatabase.isOpen()) {
                    return;
                } 
                // Updates every row with this content_id, not only the current user's.
                sharedDatabase.update("shelfbookmark", values, 
                    "content_id = ?", selectionArgs);
                
            } else {
                values = new ContentValues();
                values.clear();
                // New rows get the current user, a null bookmark_id and is_update 0; logos and
                // read_progress are stored even when null or blank, unlike in the update branch.
                if (chapterId != null) {
                    values.put("chapter_id", chapterId);
                }
                if (chapterName != null) {
                    values.put("chapter_name", chapterName);
                } 
                if (contentName != null) {
                    values.put("content_name", contentName);
                }
                values.put("content_id", contentId);
                values.put("content_type", contentType);
                values.put("position", position);
                values.put("small_logo", smallLogoUrl);
                values.put("big_logo", bigLogoUrl);
                values.put("update_order", updateTime);
                values.put("is_update", 0);
                values.put("read_progress", readProgress);
                values.put("add_to_bookshelf", 1);
                values.putNull("bookmark_id");
                values.put("user", LoginModel.getUserId());
                if (sharedDatabase == null || !sharedDatabase.isOpen()) {
                    return;
                } 
                sharedDatabase.insert("shelfbookmark", null, values);
            }
            cursor.close(); 
        }  
        //建立一个阀，只保留指定条数的书签，多余的进行删除。
        trimOldBookmarksByOrder();
    }

    /**
     * 获取某一本书的书签，查询参数为contentId。
     */
    public synchronized BookmarkDetail getBookmarkByContent(String contentId) {
        
        // The returned object is never null. When no row matches or the database is closed its
        // fields keep their defaults, which is why isOnShelf tests contentId rather than the
        // object.
        BookmarkDetail bookmarkDetail = new BookmarkDetail();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("shelfbookmark");
        // There is no add_to_bookshelf or user filter, so any row with this content_id counts;
        // with several matches only the first one returned is used.
        sb.append(" where ").append("content_id").append(" = ? ");
        String[] selectionArgs = {contentId};
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), selectionArgs);
            if (cursor != null) {
                
                if (cursor.moveToNext()) {
                    bookmarkDetail.contentId = cursor.getString(1);
                    bookmarkDetail.contentName = cursor.getString(2);
                    // content_type is read as an int and handed out as its decimal string, so 3
                    // becomes "3".
                    bookmarkDetail.contentType = Integer.toString(cursor.getInt(3));
                    bookmarkDetail.bigLogo = cursor.getString(4);
                    bookmarkDetail.smallLogo = cursor.getString(5);
                    
                    bookmarkDetail.bookmarkId = cursor.getString(6);
                    bookmarkDetail.chapterId = cursor.getString(7);
                    bookmarkDetail.chapterName = cursor.getString(8);
                    bookmarkDetail.position = cursor.getInt(9);
                    bookmarkDetail.updateOrder = cursor.getString(10);
                    bookmarkDetail.addToBookshelf = cursor.getInt(11);
                    bookmarkDetail.isUpdate = cursor.getInt(12);
                    bookmarkDetail.readProgress = cursor.getString(13);
                    
                }
                cursor.close();
            }  
        }
        return bookmarkDetail;
    }
    
        
    /**
     * 更新某一本书的文件夹ID，查询参数是contentId。
     */
    public synchronized void updateFolderId(String contentId, String folderId) {
        // Sets folder_id on every row with this content_id, whatever its user or shelf flag; the
        // number of changed rows is discarded.
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            String[] selectionArgs = {contentId};
            
            ContentValues values = new ContentValues();
            values.put("folder_id", folderId);     
            sharedDatabase.update("shelfbookmark", values, 
                    "content_id" + "=?", selectionArgs);
        } 
    }
    
    /**
     * 获取最近阅读的书签列表
     */
    public synchronized BookmarkList getRecentBookmarks() {
        
        // Same query and column mapping as getShelfList(true): on-shelf rows, highest update_order
        // first, at most 100.
        BookmarkList recentList = new BookmarkList();
        
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("shelfbookmark");
        sb.append(" where ").append("add_to_bookshelf")
                            .append("=1 order by ")
                            .append("update_order").append(" desc ")
                            .append(" limit ? ");
        String[] selectionArgs = {String.valueOf(maxBookmarks)};
        
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), selectionArgs);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookmarkItem recentInfo = new BookmarkItem();
                    recentInfo.contentId = cursor.getString(1);
                    recentInfo.contentName = cursor.getString(2);
                    recentInfo.contentType = cursor.getInt(3);
                    recentInfo.bigLogo = cursor.getString(4);
                    recentInfo.smallLogo = cursor.getString(5);
                    
                    recentInfo.location.bookmarkId = cursor.getString(6);
                    recentInfo.location.chapterId = cursor.getString(7);
                    recentInfo.location.chapterName = cursor.getString(8);
                    recentInfo.location.position = cursor.getInt(9);
                    recentInfo.location.updateOrder = cursor.getString(10);
                    recentInfo.addToBookshelf = cursor.getInt(11);
                    recentInfo.isUpdate = cursor.getInt(12);
                    recentInfo.readProgress = cursor.getString(13);
                    recentInfo.folderId = cursor.getString(14);
                    
                    recentList.add(recentInfo);
                }
                cursor.close();
            }  
        }
        return recentList;
    }
            
    
    /**
     * 查询某本书是否在书架上
     * @param contentId 图书id
     * @return 是否在书架上
     */
    public boolean isOnShelf(String contentId) {
        boolean result = false;
        // Null or empty ids return false without a query. The lookup goes through
        // getBookmarkByContent on this same instance, so a book counts as present when any row has
        // its content_id, even a row whose add_to_bookshelf is not 1.
        if (null != contentId && !"".equals(contentId)) {
            BookmarkDetail bookmarkDetail = ShelfBookmarkDb.getInstance(context)
                .getBookmarkByContent(contentId);
            if (null != bookmarkDetail && null != bookmarkDetail.contentId) {
                result = true;
            }
        }
        return result;
    }
    
    /** Whether the book is on the shelf; the same as isOnShelf. */
    public boolean contains(String contentId) {
        return isOnShelf(contentId);
    }

    /** Writes the book's shelf bookmark; the same as upsertBookmark. */
    public void saveShelfBookmark(String contentId, String contentName, int contentType,
            String chapterId, String chapterName, String smallLogoUrl,
            String bigLogoUrl, int position, String readProgress) {
        upsertBookmark(contentId, contentName, contentType, chapterId, chapterName, smallLogoUrl,
                bigLogoUrl, position, readProgress);
    }

    /**
     * 获取每个文件夹的书签
     * 
     * @param folderId 文件夹的文件id
     * @return BookmarkList
     */
    public synchronized BookmarkList getFolderBookmarks(String folderId) {
        
        // Same column mapping as getShelfList, limited to on-shelf rows in the given folder,
        // highest update_order first, at most 100.
        BookmarkList folderListOrder = new BookmarkList();
        
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("shelfbookmark");
        sb.append(" where ").append("folder_id").append("=? and ").
            append("add_to_bookshelf").
            append("=1 order by ").append("update_order").append(" desc ")
            .append(" limit ? ");
        String[] selectionArgs = {folderId,  String.valueOf(maxBookmarks)};
        
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), selectionArgs);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.contentId = cursor.getString(1);
                    bookmarkItem.contentName = cursor.getString(2);
                    bookmarkItem.contentType = cursor.getInt(3);
                    bookmarkItem.bigLogo = cursor.getString(4);
                    bookmarkItem.smallLogo = cursor.getString(5);
                    
                    bookmarkItem.location.bookmarkId = cursor.getString(6);
                    bookmarkItem.location.chapterId = cursor.getString(7);
                    bookmarkItem.location.chapterName = cursor.getString(8);
                    bookmarkItem.location.position = cursor.getInt(9);
                    bookmarkItem.location.updateOrder = cursor.getString(10);
                    bookmarkItem.addToBookshelf = cursor.getInt(11);
                    bookmarkItem.isUpdate = cursor.getInt(12);
                    bookmarkItem.readProgress = cursor.getString(13);
                    bookmarkItem.folderId = cursor.getString(14);
                    
                    folderListOrder.add(bookmarkItem);
                }
                cursor.close();
            }  
        }
        
        return folderListOrder;
    }
    
    
    /**
     * 获取简要书签列表，简要书签仅包含ContentId、ChapterId和Order属性。<br>
     * 此集合可以用来比对服务器端书签列表，以区分出添加、删除、更新等的书签列表。
     */
    public synchronized ArrayList getBookmarkSummaries() {
        // Covers every row regardless of user or shelf flag, ordered by content_id, and each
        // summary gets state 0; an empty table gives an empty list. The projection names its
        // columns, so they are looked up by name instead of by position.
        ArrayList summaries = 
                new ArrayList();
        
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append("content_id")
            .append(",").append("chapter_id")
            .append(",").append("update_order")
            .append(" from ").append("shelfbookmark")
            .append(" order by ").append("content_id");
        //according to impl, there is no params
        if (sharedDatabase != null && sharedDatabase.isOpen()) {
            Cursor cursor = sharedDatabase.rawQuery(sb.toString(), null);
            if (cursor != null && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    BookmarkInfo bookmarkInfo = new BookmarkInfo();
                    bookmarkInfo.contentId = cursor.getString(
                         cursor.getColumnIndex("content_id"));
                    bookmarkInfo.chapterId = cursor.getString(
                         cursor.getColumnIndex("chapter_id"));
                    bookmarkInfo.updateOrder = cursor.getString(
                         cursor.getColumnIndex("update_order"));
                    bookmarkInfo.state = 0;
                    
                    summaries.add(bookmarkInfo);
                }
            }  
            if (cursor != null) {
                cursor.close();
            }
        }
        return summaries;
    }
    
}
