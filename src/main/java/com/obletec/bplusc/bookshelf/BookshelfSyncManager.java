/*
 * Merges reading progress (chapter, position, update time, read progress) for bookmark items
 * across the download table, the local shelf and the cloud shelf copy. Each merge compares update
 * times: when the stored row is newer its values are copied into the item, when the item is newer
 * its values are written to the row, and equal times leave the progress on both sides as it is.
 * The same item object is passed from merge to merge, so a later merge sees what an earlier one
 * copied in. All public methods are synchronized on the instance, so merges through one manager do
 * not interleave.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

/**
 * 书架同步管理类
 * 同步下载数据库、本地书架数据库和云端书架数据库中书的阅读进度
 */
public class BookshelfSyncManager {
    /**
     * Download rows are matched only in the finished state; this ordinal is always the first where
     * argument.
     */
    private int downloadFinishType = DownloadState.DOWNLOAD_FINISH.ordinal();
    /**
     * downloadDao reads the download table, bookshelfDao the local shelf and cloudShelfDao the
     * cloud shelf copy.
     */
    private DownloadDao downloadDao;
    private BookmarkDao bookshelfDao;
    private ShelfBookmarkDb cloudShelfDao;
    
    /**
     * SYNC_LOCAL lets mergeCloudItem write is_update and save missing items to the local shelf,
     * and lets syncAllBookmarks call trimBookmarkList; SYNC_CLOUD lets mergeLocalItem save missing
     * items to the cloud copy.
     */
    public final int SYNC_LOCAL = 0;
    public final int SYNC_CLOUD = 1;
    
    public BookshelfSyncManager(Context context) {
        // A null context falls back to the current activity before the DAOs are opened.
        if (context == null) {
            context = CMActivity.getCurrentActivity();
        }
        downloadDao = new DownloadDao(context);
        bookshelfDao = BookmarkDao.getInstance(context);
        cloudShelfDao = ShelfBookmarkDb.getInstance(context);
    }
    
    /**
     * 构造篇和章节查询条件
     */
    private String buildWhereClause(BookmarkItem item) {
        StringBuilder builder = new StringBuilder("");
        // Content types 1 and 3 match a download row by state, content id and content type; any
        // other type also needs the chapter id, which gives four placeholders. buildWhereArgs must
        // produce its values in this same order.
        if (1 == item.contentType
                || 3 == item.contentType) {
            builder.append(
                    "type").append("=? and ").append(
                    "content_id").append("=? and ")
                     .append("content_type").append("=?");
        } else {
            builder.append(
                    "type").append("=? and ").append(
                    "content_id").append("=? and ")
                    .append("content_type").append("=? and ").append(
                            "chapter_id").append("=?");
        }
        
        return builder.toString();
    }

    /**
     * Adds items from the list to the local shelf according to how many books the shelf already
     * holds. A null or empty list, or a null query result, does nothing.
     */
    private void trimBookmarkList(BookmarkList list) {
        if (list == null || list.size() <= 0) {
            return;
        }
            
        BookmarkList shelfList = bookshelfDao.queryAll();
        if (shelfList == null) {
            return;
        }
        // 根据书架中已有书的数量决定插入方式
        int count = shelfList.size();
        // Two or more existing books: the whole list is inserted.
        if (count >= 2) {
            bookshelfDao.insertBookmarks(list);
        } else if (count == 1) {

            // 更新所有书的排序时间
            ContentValues cv = new ContentValues();
            // update_order gets a compact time string of the current clock, and the null selection
            // applies it to every shelf row.
            cv.put("update_order", DateFormatUtil
                    .formatCompactTime(System.currentTimeMillis()));
            bookshelfDao.updateBookmarks(cv, null, null);

            BookmarkItem shelfItem = shelfList.get(0);
            int size = list.size();
            BookmarkItem item;
            for (int i = 0; i < size; i++) {
                item = list.get(i);
                // Only one item is saved: the first whose content id differs from the single shelf
                // book's content id.
                if (!item.contentId.equals(shelfItem.contentId)) {
                    bookshelfDao.saveBookmark(item);
                    break;
                }
            }
        } else {
            int size = list.size();
            BookmarkItem item;
            int cnt = 0;
            // cnt rises with i, so the loop stops after two items: a list of five saves items 0
            // and 1, and a list of one saves only item 0.
            for (int i = 0; i < size && cnt < 2; i++, cnt++) {
                item = list.get(i);
                bookshelfDao.saveBookmark(item);
            }
        }
    }
    
    /**
     * 构造查询参数
     */
    private String[] buildWhereArgs(BookmarkItem item) {
        String[] args;
        // Types 1 and 3 give three arguments; the others add the chapter id, so chapterInfo must
        // be non-null for them.
        if (1 == item.contentType
                || 3 == item.contentType) {
            args = new String[] {
                    String.valueOf(downloadFinishType),
                    item.contentId,
                    String.valueOf(item.contentType) };
        } else {
            args = new String[] {
                    String.valueOf(downloadFinishType),
                    item.contentId,
                    String.valueOf(item.contentType),
                    String.valueOf(item.chapterInfo.chapterId) };
        }
        
        return args;
    }
    
    /**
     * 根据阅读进度更新下载数据库
     */
    public synchronized BookmarkItem mergeLocalProgress(BookmarkItem item) {
        String whereClause = buildWhereClause(item);
        String[] whereArgs = buildWhereArgs(item);
        
        DownloadData data = downloadDao.getDownload(whereClause, whereArgs);
        if (data != null) {
            // The item's time is compact text, while the download row's updateTime is already a
            // long and is compared directly.
            long currentTime = DateFormatUtil.parseCompactTime(item.chapterInfo.updateOrder);
    
            // 如果下载记录的阅读进度比传入的阅读进度新，则以下载阅读进度为准
            if (currentTime < data.updateTime) {
                // A download position of -1 leaves the item unchanged even when the download row
                // is newer.
                if (-1 != data.position) {
                    // 更新时间为下载记录时间
                    item.chapterInfo.chapterId = data.chapterId;
                    item.chapterInfo.chapterName = data.chapterName;
                    item.chapterInfo.position = data.position;
                    item.chapterInfo.updateOrder = DateFormatUtil.formatCompactTime(data.updateTime);
                    item.readProgress = data.readProgress;
                }
            } else if (currentTime > data.updateTime) {
                // When the item is newer, its chapter, its position (into the page column), its
                // time as a long and its progress are written to the download row.
                ContentValues cv = new ContentValues();
                cv.put("chapter_id", item.chapterInfo.chapterId);
                cv.put("chapter_name", item.chapterInfo.chapterName);
                cv.put("page", item.chapterInfo.position);
                // 下载记录的更新时间以long型存储
                cv.put("update_order", currentTime);
                cv.put("read_progress", item.readProgress);
                
                downloadDao.updateDownload(cv, whereClause.toString(), whereArgs);
            }
        }
        
        return item;
    }
    
    /**
     * 比较本地书架与传入项的阅读进度，并更新本地书架
     */
    public synchronized BookmarkItem mergeCloudItem(BookmarkItem item, int type) {
        // Content type 2 matches the shelf row by content id alone; other types also match by
        // content type. This split differs from buildWhereClause, which treats types 1 and 3
        // apart.
        StringBuilder builder = new StringBuilder("");
        String[] args;
        if (2 == item.contentType) {
            builder.append("content_id")
                    .append("=?");
            args = new String[] { item.contentId };
        } else {
            builder.append("content_id")
                    .append("=? and ").append("content_type").append("=?");
            args = new String[] { item.contentId, String.valueOf(item.contentType) };

        }
        BookmarkItem localItem = bookshelfDao.queryBookmark(builder.toString(),
                args);
            
        if (localItem != null) {
            long currentTime = DateFormatUtil.parseCompactTime(item.chapterInfo.updateOrder);
            // Shelf rows hold updateOrder in another text format, hence parseTime here and
            // parseCompactTime for the item. toCompactTime converts it back when the item is
            // overwritten.
            long localTime = DateFormatUtil.parseTime(localItem.chapterInfo.updateOrder);
            
            // A newer shelf row gives the item its chapter, position and progress, with the time
            // turned into compact text. A newer item overwrites the row with its values, with the
            // time converted by normalizeTime.
            if (currentTime < localTime) {
                item.chapterInfo.chapterId = localItem.chapterInfo.chapterId;
                item.chapterInfo.chapterName = localItem.chapterInfo.chapterName;
                item.chapterInfo.position = localItem.chapterInfo.position;
                item.chapterInfo.updateOrder = DateFormatUtil.normalizeCompactTime(localItem.chapterInfo.updateOrder);
                item.readProgress = localItem.readProgress;
            } else if (currentTime > localTime) {
                ContentValues cv = new ContentValues();
                cv.put("chapter_id", item.chapterInfo.chapterId);
                cv.put("chapter_name", item.chapterInfo.chapterName);
                cv.put("position", item.chapterInfo.position);
                cv.put("update_order", DateFormatUtil
                        .normalizeTime(item.chapterInfo.updateOrder));
                cv.put("read_progress", item.readProgress);
                
                bookshelfDao.updateBookmarks(cv, builder.toString(),
                        args);
            }
            
            // For SYNC_LOCAL, the row's is_update is set from the item in a separate update, after
            // any progress write.
            if (type == SYNC_LOCAL) {
                ContentValues cv = new ContentValues();
                cv.put("is_update",
                        item.isUpdate);
                bookshelfDao.updateBookmarks(cv, builder.toString(),
                        args);
            }
        } else {
            // A book missing from the local shelf is saved there only for SYNC_LOCAL.
            if (type == SYNC_LOCAL) {
                bookshelfDao.saveBookmark(item);
            }
        }
        
        return item;
    }
    
    /**
     * 保存书签信息
     */
    public synchronized void saveBookmarks(BookmarkList list) {
        // The list goes to the local shelf through trimBookmarkList first; the cloud copy then
        // updates its flags from the same list.
        trimBookmarkList(list);
        
        cloudShelfDao.updateUpdateFlags(list);
    }
    
    /**
     * 同步下载数据库和云端书架数据库中书的阅读信息（包括断点，进度，时间等），
     * 以时间较新的信息为准，同步结果入库。
     */
    public synchronized void syncAllBookmarks(BookmarkList list, int type) {
        if (list != null) {
            int count = list.size();
            if (count > 0) {
                BookmarkItem item;
                // Each item is merged with the download table first and the cloud copy second, so
                // the cloud merge sees any progress copied from a newer download row; a null or
                // empty list does nothing.
                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    // 同步下载数据库中记录
                    mergeLocalProgress(item);
                    // 同步云端书架数据库中记录
                    mergeLocalItem(item, type);
                }
                // Only for SYNC_LOCAL are the merged items then added to the local shelf through
                // trimBookmarkList.
                if (type == SYNC_LOCAL) {
                    trimBookmarkList(list);
                }

            }
        }
    }
    
    /**
     * 比较云端书架数据库与传入项的阅读进度，并更新云端书架数据库
     * 
     * @param method
     *            为SYNC_CLOUD且云端书架中没有该书、该书也不是已下载的书时，将其存入云端书架
     */
    public synchronized BookmarkItem mergeLocalItem(BookmarkItem item, int method) {
        StringBuilder builder = new StringBuilder("");
        String[] args;

        // Uses the same key rule as mergeCloudItem: content id alone for type 2, content id plus
        // type otherwise.
        if (2 == item.contentType) {
            builder.append("content_id")
                    .append("=?");
            args = new String[] { item.contentId };
        } else {
            builder.append("content_id")
                    .append("=? and ").append("content_type").append("=?");
            args = new String[] { item.contentId, String.valueOf(item.contentType) };

        }
        BookmarkItem cloudItem = cloudShelfDao
                .queryShelfBookmark(builder.toString(), args);

        if (cloudItem != null) {
            // is_update is written back even when neither side is newer; the progress columns join
            // it only when the item is newer.
            ContentValues cv = new ContentValues();
            cv.put("is_update",
                    item.isUpdate);

            long currentTime = DateFormatUtil.parseCompactTime(item.chapterInfo.updateOrder);
            long cloudTime = DateFormatUtil.parseTime(cloudItem.chapterInfo.updateOrder);

            // A newer cloud row gives the item its values, with the time converted to compact
            // text.
            if (currentTime < cloudTime) {
                item.chapterInfo.chapterId = cloudItem.chapterInfo.chapterId;
                item.chapterInfo.chapterName = cloudItem.chapterInfo.chapterName;
                item.chapterInfo.position = cloudItem.chapterInfo.position;
                item.chapterInfo.updateOrder = DateFormatUtil.normalizeCompactTime(cloudItem.chapterInfo.updateOrder);
                item.readProgress = cloudItem.readProgress;
            } else if (currentTime > cloudTime) {
                cv.put("chapter_id", item.chapterInfo.chapterId);
                cv.put("chapter_name", item.chapterInfo.chapterName);
                cv.put("position", item.chapterInfo.position);
                cv.put("update_order", DateFormatUtil
                        .normalizeTime(item.chapterInfo.updateOrder));
                cv.put("read_progress", item.readProgress);
            }
            
            cloudShelfDao.updateBookmark(cv, builder.toString(), args);
        } else {
            if (method == SYNC_CLOUD) {
                // 不是已下载的书时，存入云端书架数据库
                String whereClause = buildWhereClause(item);
                String[] whereArgs = buildWhereArgs(item);
                
                if (!downloadDao.hasDownload(whereClause, whereArgs)) {
                    cloudShelfDao.saveBookmark(item);
                }
            }
        }

        return item;
    }
    
    /**
     * 同步所有的数据记录：依次同步下载数据库、本地书架和云端书架数据库
     */
    public synchronized void syncAllBookmarksBoth(BookmarkList list, int type) {
        if (list != null) {
            int count = list.size();
            BookmarkItem item;
            // Each item passes through the download, local shelf and cloud copy merges in that
            // order, so a newer value from an earlier store carries into the later ones. Unlike
            // syncAllBookmarks, trimBookmarkList is not called here; missing local books are saved
            // by mergeCloudItem instead.
            for (int i = 0; i < count; i++) {
                item = list.get(i);
                mergeLocalProgress(item);
                mergeCloudItem(item, type);
                mergeLocalItem(item, type);
            }
        }
    }
}
