/*
 * Keeps reading bookmarks and bookshelf entries in the systembookmark table through the
 * sharedDatabase handle inherited from DatabaseHolder, held by one lazily created instance.
 * saveBookmark and saveProgress insert or update rows keyed by content_id, stamp them with
 * update_order and the LoginModel user id, and then trim the table toward maxCount rows by
 * update_order. The readers map each row's columns by position into BookmarkItem or DownloadData,
 * so they depend on the table's column order. Most methods first return without effect when the
 * handle is null or closed. Most public methods are synchronized on the single instance, so their
 * database work does not interleave.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.bookshelf.DateFormatUtil;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 书籍书签的DAO
 */
public class BookmarkDao extends DatabaseHolder {

    /**
     * 实例
     */
    private static BookmarkDao instance;

    /**
     * 系统书签保留的最大数量
     */
    private final int maxCount = 2;

    /**
     * 无用户名的时候采用的游客Id
     */
    private final String defaultUserId = "00001";
 
    /**
     * 构造函数
     * 
     * @param context
     */
    private BookmarkDao(Context context) {
        super(context);
    }

    /**
     * 获取BookmarkDAO的实例，采用单例模式
     */
    public static synchronized BookmarkDao getInstance(Context context) {
        // The instance is built on the first call only; later calls return it and ignore the
        // context they pass.
        if (instance == null) {
            instance = new BookmarkDao(context);
        }
        return instance;
    }

    /**
     * 将yyyy/MM/dd HH:mm:ss格式的字符串转成毫秒的long类型数值
     * 
     * @param str
     * @return 解析失败时返回0
     */
    private long parseTime(String str) {
        long ret = 0;
        // A new SimpleDateFormat is built on every call because instances of that class are not
        // thread-safe. Strings written by saveProgress use this exact layout and parse to epoch
        // milliseconds; any text that does not match yields 0.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        try {
            Date date = format.parse(str);
            ret = date.getTime();
        } catch (ParseException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * 删除超过一定数量的数据 先删非当前用户的，再删最旧的
     */
    private void trimBookmarks() {
        // Rows owned by other users are removed first, so the current user's rows are spared where
        // possible. trimOldest then cuts whatever still exceeds maxCount, whoever owns it.
        trimOtherUsers();
        trimOldest();
    }

    /**
     * 删除全部非当前用户的超出数量要求的数据
     */
    private void trimOtherUsers() {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }

        Cursor cs = null;
        try {
            String sql = "select * from systembookmark";
            cs = sharedDatabase.rawQuery(sql, null);
            if ((cs != null) && (cs.getCount() > maxCount)) {
                // count is how many rows exceed the limit, across all users. For example, 5 rows
                // with maxCount 2 gives count 3.
                int count = cs.getCount() - maxCount;
                String otherId = LoginModel.getUserId();
                String currentId = LoginModel.getUserId();
                // The inner query finds the count oldest rows whose user differs from the bound
                // id. The delete then removes every such row up to the newest of those, plus any
                // row tied with it. If fewer such rows exist, all of them go. If none exist, max()
                // is NULL, the comparison is never true and nothing is deleted. Both placeholders
                // are bound to LoginModel.getUserId().
                sql = "delete from systembookmark where user <> ?"
                        + " and update_order <= (select max(update_order) from (select update_order from systembookmark where user <> ?"
                        + " order by update_order asc limit " + count + "))";
                Object[] args = {
                        otherId, currentId
                };
                sharedDatabase.execSQL(sql, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
            String moduleCode = ModuleCodes.moduleCode04;
            // The offsets 20 to 25 differ across this class's catch blocks, so the logged module
            // code shows which method failed.
            moduleCode += (ModuleCodes.errorBase1 + 20);
            TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null),
                    null, e);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

    }

    /**
     * 删除系统书签中最久的数据
     */
    private void trimOldest() {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        Cursor cs = null;
        try {
            String sql = "select * from " + "systembookmark";
            cs = sharedDatabase.rawQuery(sql, null);
            // The cursor is opened only to count the rows. Errors are logged and swallowed, and
            // the cursor is closed in finally.
            if ((cs != null) && (cs.getCount() > maxCount)) {
                StringBuilder builder = new StringBuilder();
                builder.append("delete from ");
                builder.append("systembookmark");
                builder.append(" where ");
                builder.append("update_order");
                // The delete keeps the rows whose update_order is at least the smallest of the
                // maxCount largest values. With 5 rows ordered t1<t2<t3<t4<t5 and maxCount 2, the
                // subquery yields t5 and t4, its min is t4, and t1 to t3 are deleted. Rows tied
                // with t4 survive, so more than maxCount rows can remain.
                builder.append(" < (select min(");
                builder.append("update_order");
                builder.append(") from (select ");
                builder.append("update_order").append(" from ");
                builder.append("systembookmark");
                builder.append(" order by ");
                builder.append("update_order").append(" desc limit ");
                builder.append(maxCount);
                builder.append("))");
                sharedDatabase.execSQL(builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
            String moduleCode = ModuleCodes.moduleCode04;
            moduleCode += (ModuleCodes.errorBase1 + 21);
            TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null),
                    null, e);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }

        }

    }

    /**
     * 根据条件，更新系统书签数据库
     * 
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return 更新的行数
     */
    public synchronized int updateBookmarks(ContentValues values, String whereClause,
            String[] whereArgs) {
        int ret = 0;
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return ret;
        }
        try {
            // The caller's where clause and arguments are passed through unchanged. The result is
            // the number of rows changed, or 0 when the handle is closed or the update throws.
            ret = sharedDatabase.update("systembookmark", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
            String moduleCode = ModuleCodes.moduleCode04;
            moduleCode += (ModuleCodes.errorBase1 + 25);
            TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null),
                    null, e);
            }
        }
        return ret;
    }

    /**
     * 根据查询条件返回第一条书签数据
     * 
     * @param selection
     * @param selectArgs
     * @return 有数据时返回BookmarkItem，否则返回null
     */
    public synchronized BookmarkItem queryBookmark(String selection, String[] selectArgs) {
        BookmarkItem ret = null;
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return ret;
        }

        Cursor cs = null;
        try {
            // There is no ORDER BY, so when several rows match, which one comes first is up to
            // SQLite.
            cs = sharedDatabase.query("systembookmark", null, selection, selectArgs, null, null,
                    null);
            if ((cs != null) && cs.moveToNext()) {
                ret = new BookmarkItem();
                // Columns are read by position starting at index 1, and index 0 is never read.
                // queryAll, loadRecent and loadForCurrentUser use the same mapping.
                ret.contentId = cs.getString(1);
                ret.contentName = cs.getString(2);
                ret.contentType = cs.getInt(3);
                ret.bigLogo = cs.getString(4);
                ret.smallLogo = cs.getString(5);
                ret.mark.bookmarkId = cs.getString(6);
                ret.mark.chapterId = cs.getString(7);
                ret.mark.chapterName = cs.getString(8);
                ret.mark.position = cs.getInt(9);
                ret.mark.updateOrder = cs.getString(10);
                ret.addToBookshelf = cs.getInt(11);
                ret.isUpdate = cs.getInt(12);
                ret.readProgress = cs.getString(13);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {

            String moduleCode = ModuleCodes.moduleCode04;
            moduleCode += (ModuleCodes.errorBase1 + 24);
            TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null),
                    null, e);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

        return ret;
    }

    /**
     * 更新系统书签数据库中书架上书籍的is_update属性
     */
    public synchronized void markUpdated(BookmarkList bList) {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        // The transaction makes all per-item updates commit together. If any update throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls them all back.
        sharedDatabase.beginTransaction();
        Cursor cs = null;
        try {
            // 查询书架上的书
            String sql = "select * from systembookmark where add_to_bookshelf=1 ";
            cs = sharedDatabase.rawQuery(sql, null);
            // The shelf query only acts as a gate. With no shelf rows, nothing is updated, but the
            // empty transaction is still marked successful.
            if ((cs != null) && (cs.getCount() > 0)) {
                StringBuilder sb = new StringBuilder();
                sb.append("add_to_bookshelf=? and ");
                sb.append("content_id=?");
                for (int i = 0; i < bList.size(); i++) {
                    ContentValues values = null;
                    BookmarkItem item = bList.get(i);
                    String[] whereArgs = new String[] {
                            "1", item.contentId };
                    values = new ContentValues();
                    values.put("is_update", item.isUpdate);
                    if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
                        return;
                    }
                    sharedDatabase.update("systembookmark", values, sb.toString(),
                            whereArgs);
                }
            }
            sharedDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
            String moduleCode = ModuleCodes.moduleCode04;
            moduleCode += (ModuleCodes.errorBase1 + 22);
            TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null),
                    null, e);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
            sharedDatabase.endTransaction();
        }

    }

    /**
     * 保存一条数据
     * 
     * @param item
     */
    public synchronized void saveBookmark(BookmarkItem item) {
        // Values are assembled before the handle check. chapter_id, chapter_name and content_name
        // are left out of the insert when null, while the other fields are put even if null.
        ContentValues values = new ContentValues();
        values.clear();
        if (item.mark.chapterId != null) {
            values.put("chapter_id", item.mark.chapterId);
        }
        if (item.mark.chapterName != null) {
            values.put("chapter_name", item.mark.chapterName);
        }
        if (item.contentName != null) {
            values.put("content_name", item.contentName);
        }
        values.put("content_id", item.contentId);
        values.put("content_type", item.contentType);
        values.put("position", item.mark.position);
        values.put("small_logo", item.smallLogo);
        values.put("big_logo", item.bigLogo);
        // update_order is the column that every trim and ordering query sorts on, and it is stored
        // here after DateFormatUtil.normalizeTime.
        values.put("update_order", DateFormatUtil.normalizeTime(item.mark.updateOrder));
        values.put("is_update", item.isUpdate);
        values.put("read_progress", item.readProgress);
        values.put("add_to_bookshelf", 1);
        values.put("bookmark_id", item.mark.bookmarkId);
        // The owner is the current login id. trimOtherUsers, loadForCurrentUser and
        // transferToCurrentUser all key on this column.
        values.put("user", LoginModel.getUserId());
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        sharedDatabase.insert("systembookmark", null, values);

        // Both trims run after every insert. The row just added can itself be deleted if its
        // update_order is older than the newest maxCount rows.
        trimBookmarks();
    }

    /**
     * hook
     */
    public void emptyHook() {

    }

    /**
     * 根据内容id删除数据
     * 
     * @param contentId
     */
    public synchronized void removeByContentId(String contentId) {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }

        // This removes every row with this content_id, whichever user owns it.
        String sql = "delete from systembookmark where content_id=?";
        String args[] = {
            contentId
        };
        sharedDatabase.execSQL(sql, args);

    }

    /**
     * 更新content_id对应的书籍所属的文件夹
     * 
     * @param contentId
     * @param folderId
     */
    public synchronized void updateFolder(String contentId, String folderId) {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        String condition[] = {
            contentId
        };
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        // Every row with this content_id changes, of any user. In this class, folder_id is read
        // back only by loadRecentShelf, at column 14.
        sharedDatabase.update("systembookmark", values, "content_id=?", condition);
    }

    /**
     * 保存阅读书籍信息
     * 
     * @param contentId 书籍id
     * @param contentName 书籍名
     * @param contentType 书籍类型
     * @param chapterId 章节id
     * @param chapterName 章节名
     * @param smallLogoUrl 小封面图片URL
     * @param bigLogoUrl 大封面图片URL
     * @param position 阅读位置
     * @param readProgress 阅读进度
     */
    public synchronized void saveProgress(String contentId, String contentName, int contentType,
            String chapterId, String chapterName, String smallLogoUrl, String bigLogoUrl,
            int position, String readProgress) {

        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }

        // The time is formatted as the current time in the layout parseTime reads. Its fixed-width
        // fields run from year down to second, so comparing these strings gives the same order as
        // comparing times, which the update_order sorts rely on.
        String updateTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date());

        String sql = "select * from systembookmark where content_id=?";
        String condition[] = {
            contentId
        };
        // The cursor is used only to decide between update and insert, by its row count.
        Cursor cursor = sharedDatabase.rawQuery(sql, condition);
        if (cursor != null) {
            // An existing row keeps its content_id, content_type and user. Null text fields and
            // blank logo URLs leave the stored values alone. Position, update_order, is_update=0
            // and add_to_bookshelf=1 are always written.
            if (cursor.getCount() > 0) {// 有记录，更新
                ContentValues values = new ContentValues();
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
                if ((smallLogoUrl != null) && (smallLogoUrl.trim().length() != 0)) {
                    values.put("small_logo", smallLogoUrl);
                }
                if ((bigLogoUrl != null) && (bigLogoUrl.trim().length() != 0)) {
                    values.put("big_logo", bigLogoUrl);
                }
                // This updates every row with this content_id, whichever user owns it.
                sharedDatabase.update("systembookmark", values, "content_id = ?", condition);
            } else {// 没记录，插入
                ContentValues values = new ContentValues();
                values.clear();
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
                // Only a newly inserted row gets an owner here. Logo URLs are stored as given,
                // even if blank.
                values.put("user", LoginModel.getUserId());

                sharedDatabase.insert("systembookmark", null, values);
            }
            // After this point only trimOldest runs, not trimOtherUsers. The row just stamped with
            // the current time is among the newest, so older rows are the ones cut.
            cursor.close();
        }
        // 超出数量要求的删掉
        trimOldest();
    }

    /**
     * 更新封面图片
     * 
     * @param contentId contentID
     * @param smallLogoUrl 小封面
     * @param bigLogoUrl 大封面
     */
    public synchronized void updateLogos(String contentId, String smallLogoUrl, String bigLogoUrl) {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }

        // The method returns unless there is a non-blank content id and at least one non-blank
        // logo URL. That guarantees the SET list below gets at least one assignment.
        if (((contentId == null) || (contentId.trim().length() == 0))
                || ((smallLogoUrl == null || smallLogoUrl.trim().length() == 0)
                && (bigLogoUrl == null || bigLogoUrl.trim().length() == 0))) {
            return;
        }

        StringBuilder sqlAppend = new StringBuilder();
        List<Object> bindArgs = new ArrayList<Object>();
        sqlAppend.append("update systembookmark set ");
     
        if ((smallLogoUrl != null) && (smallLogoUrl.trim().length() != 0)) {
            // Every assignment is prefixed with a comma, and the first comma is stripped
            // afterwards.
            sqlAppend.append(",small_logo = ?");
            bindArgs.add(smallLogoUrl);
        }
        if ((bigLogoUrl != null) && (bigLogoUrl.trim().length() != 0)) {
            sqlAppend.append(",big_logo = ?");
            bindArgs.add(bigLogoUrl);
        }
        sqlAppend.append(" where content_id = ?");
        bindArgs.add(contentId);
        String sql = sqlAppend.toString();
        // 去掉第一个多余的逗号
        sql = sql.replaceFirst(",", "");
        // With both logos set, "update systembookmark set ,small_logo = ?,big_logo = ? where
        // content_id = ?" becomes "... set small_logo = ?,big_logo = ? ...". The bound values
        // follow the placeholder order: small, big, id. The URLs are bound rather than written
        // into the text, so replaceFirst cannot touch their commas.
        sharedDatabase.execSQL(sql, bindArgs.toArray());
    
    }

    /**
     * Every book on the shelf (add_to_bookshelf=1), of any user, newest first.
     */
    public synchronized BookmarkList queryAll() {
        BookmarkList items = new BookmarkList();
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return items;
        }
        // The cursor is closed only after it has been fully iterated. Each row is mapped by
        // position exactly as in queryBookmark.
        Cursor all = sharedDatabase.rawQuery(
                "select * from systembookmark where add_to_bookshelf=? order by update_order desc",
                new String[] { "1" });
        if (all != null) {
            while (all.moveToNext()) {
                BookmarkItem item = new BookmarkItem();
                item.contentId = all.getString(1);
                item.contentName = all.getString(2);
                item.contentType = all.getInt(3);
                item.bigLogo = all.getString(4);
                item.smallLogo = all.getString(5);
                item.mark.bookmarkId = all.getString(6);
                item.mark.chapterId = all.getString(7);
                item.mark.chapterName = all.getString(8);
                item.mark.position = all.getInt(9);
                item.mark.updateOrder = all.getString(10);
                item.addToBookshelf = all.getInt(11);
                item.isUpdate = all.getInt(12);
                item.readProgress = all.getString(13);
                items.add(item);
            }
            all.close();
        }
        return items;
    }

    /**
     * Saves each bookmark of the list, as saveBookmark does.
     */
    public synchronized void insertBookmarks(BookmarkList list) {
        if (list == null) {
            return;
        }
        // saveBookmark trims after every insert, so saving a long list leaves only about the
        // newest maxCount rows by update_order, not the whole list. The nested synchronized call
        // re-enters the monitor this method already holds.
        for (int i = 0; i < list.size(); i++) {
            saveBookmark(list.get(i));
        }
    }

    /**
     * 查询保存的书籍 并返回list对象
     * 
     * @return BookmarkList对象
     */
    public synchronized BookmarkList loadRecent() {
        BookmarkList items = new BookmarkList();
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("systembookmark");
        builder.append(" where add_to_bookshelf=1");
        builder.append(" order by ");
        builder.append("update_order");
        builder.append(" desc limit ? ");
        // maxCount is bound as the LIMIT, so at most 2 shelf rows come back, newest first, from
        // any user.
        String args[] = {
            String.valueOf(maxCount)
        };
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return items;
        }
        Cursor recent = sharedDatabase.rawQuery(builder.toString(), args);
        if (recent != null) {
            while (recent.moveToNext()) {
                BookmarkItem item = new BookmarkItem();
                item.contentId = recent.getString(1);
                item.contentName = recent.getString(2);
                item.contentType = recent.getInt(3);
                item.bigLogo = recent.getString(4);
                item.smallLogo = recent.getString(5);
                item.mark.bookmarkId = recent.getString(6);// book mark id
                item.mark.chapterId = recent.getString(7);// chapterid
                item.mark.chapterName = recent.getString(8);// chaptername
                item.mark.position = recent.getInt(9);// chapterindex
                item.mark.updateOrder = recent.getString(10);// updateorder
                item.addToBookshelf = recent.getInt(11);
                item.isUpdate = recent.getInt(12);
                item.readProgress = recent.getString(13);
                items.add(item);
            }
            recent.close();
        }
        return items;
    }

    /**
     * 清空书架上所有书
     */
    public synchronized void clearAll() {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        String sql = "delete from " + "systembookmark";
        // This deletes every row, including rows of other users and rows that are not on the
        // shelf.
        sharedDatabase.execSQL(sql);

    }

    /**
     * 查询游客加入书架的书籍，返回BookmarkList对象
     * 
     * @return BookmarkList 书签集合
     */
    public synchronized BookmarkList loadForCurrentUser() {
        BookmarkList items = new BookmarkList();
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("systembookmark");
        // Only rows owned by defaultUserId are selected, not rows of LoginModel's current id. The
        // literal is written into the SQL text. Calling this before transferToCurrentUser shows
        // the guest rows that are about to be moved.
        builder.append(" where user='");
        builder.append(defaultUserId);
        builder.append("' and add_to_bookshelf=1");
        builder.append(" order by ");
        builder.append("update_order");
        builder.append(" desc ");
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return items;
        }
        Cursor recent = sharedDatabase.rawQuery(builder.toString(), null);
        if (recent != null) {
            while (recent.moveToNext()) {
                BookmarkItem item = new BookmarkItem();
                item.contentId = recent.getString(1);
                item.contentName = recent.getString(2);
                item.contentType = recent.getInt(3);
                item.bigLogo = recent.getString(4);
                item.smallLogo = recent.getString(5);
                item.mark.bookmarkId = recent.getString(6);// book mark id
                item.mark.chapterId = recent.getString(7);// chapterid
                item.mark.chapterName = recent.getString(8);// chaptername
                item.mark.position = recent.getInt(9);// chapterindex
                item.mark.updateOrder = recent.getString(10);// updateorder
                item.addToBookshelf = recent.getInt(11);
                item.isUpdate = recent.getInt(12);
                item.readProgress = recent.getString(13);
                items.add(item);
            }
            recent.close();
        }
        return items;
    }

    /**
     * 将游客书签转移为当前用户
     */
    public synchronized void transferToCurrentUser() {
        if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
            return;
        }
        // Guest rows are reassigned to the current login id. Afterwards loadForCurrentUser no
        // longer finds them, and trimOtherUsers treats them as the current user's.
        String sql = "update systembookmark set user=? where user=? ";
        String args[] = {
            LoginModel.getUserId(), defaultUserId
        };
        sharedDatabase.execSQL(sql, args);

    }

    /**
     * 查询最新的书签
     * 
     * @return 书签数据列表
     */
    public synchronized List loadRecentShelf() {
        // The raw List holds DownloadData objects. It uses the same query and limit as loadRecent.
        List itemsList = new ArrayList();
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("systembookmark");
        builder.append(" where add_to_bookshelf=1");
        builder.append(" order by ");
        builder.append("update_order");
        builder.append(" desc limit ? ");
        String args[] = {
            String.valueOf(maxCount)
        };
        Cursor recent = null;
        try {
            if ((sharedDatabase == null) || !sharedDatabase.isOpen()) {
                return itemsList;
            }
            recent = sharedDatabase.rawQuery(builder.toString(), args);
            if (recent != null) {
                while (recent.moveToNext()) {
                    DownloadData data = new DownloadData();
                    data.contentId = recent.getString(1);
                    data.contentName = recent.getString(2);
                    // Unlike the BookmarkItem readers, content_type is read as a string here, and
                    // column 11 (add_to_bookshelf) is not read.
                    data.contentType = recent.getString(3);
                    data.bigLogoUrl = recent.getString(4);
                    data.smallLogoUrl = recent.getString(5);
                    data.bookmarkId = recent.getString(6);// Bookmark id
                    data.chapterId = recent.getString(7);
                    data.chapterName = recent.getString(8);
                    data.position = recent.getInt(9);
                    // The update_order text becomes epoch milliseconds through parseTime, and an
                    // unparsable value gives 0.
                    data.updateTime = parseTime(recent.getString(10));
                    data.isUpdate = recent.getInt(12);
                    data.readProgress = recent.getString(13);
                    // Column 14 is folder_id, the value written by updateFolder.
                    data.folderId = recent.getString(14);
                    itemsList.add(data);
                }
            }
            // On both the normal return and the error return, finally closes the cursor. Errors
            // return whatever items were collected before the failure.
            return itemsList;
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                String moduleCode = ModuleCodes.moduleCode04;
                moduleCode += (ModuleCodes.errorBase1 + 23);
                TrackLogger.getInstance().error(context, new ErrorInfo("Service", moduleCode, null), null, e);
                }
            return itemsList;
        } finally {
            if (recent != null) {
                recent.close();
            }
        }
    }

}
