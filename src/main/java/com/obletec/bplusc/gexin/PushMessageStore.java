/*
 * Saves push items in the gexinpush table of the app database and reads them back as GexinItem
 * objects. A single writable SQLiteDatabase is opened when the lazy singleton is built and is
 * reused by every call. Update and delete find rows by the Recommended column, which holds
 * recommendId. The field-to-column mapping is written out in insert, update and both queries, so a
 * new field has to be added in all four places.
 */
package com.obletec.bplusc.gexin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.database.ReaderDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PushMessageStore {
    private Context context;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;
    public static PushMessageStore instance = null;

    /**
     * getWritableDatabase may create or upgrade the database through ReaderDatabaseHelper and
     * throws if it cannot be opened; this class never closes it.
     */
    private PushMessageStore(Context context) {
        this.context = context;
        this.dbHelper = new ReaderDatabaseHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Later calls ignore their context; the first one passed backs the database from then on.
     */
    public static PushMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageStore(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; null fields are stored as
     * SQL NULL. Nothing stops a second row with the same Recommended value, and update and delete
     * then affect both rows.
     */
    public long insert(GexinItem item) {
        ContentValues values = new ContentValues();
        values.put("Recommended", item.recommendId);
        values.put("activityContType", item.activityContType);
        values.put("recommendType", item.recommendType);
        values.put("url", item.url);
        values.put("title", item.title);
        values.put("msg", item.msg);
        values.put("contentType", item.contentType);
        values.put("chapterId", item.chapterId);
        values.put("contentId", item.contentId);
        values.put("catalogId", item.catalogId);
        values.put("bType", item.bType);
        values.put("effectId", item.effectId);
        values.put("picUrl", item.picUrl);
        values.put("picType", item.picType);
        values.put("date", item.date);
        values.put("is_read", item.isRead);
        return this.database.insert("gexinpush", null, values);
    }

    /**
     * orderby is appended as SQL text after "order by", so it must be a valid clause such as "date
     * desc"; null keeps the database's row order. An empty table gives an empty list, not null.
     */
    public List queryOrdered(String orderby) {
        List<GexinItem> returnList = new ArrayList();
        String rawQuery = "select * from gexinpush";
        if (orderby != null) {
            rawQuery = new StringBuilder(String.valueOf(rawQuery)).append(" order by ").append(orderby).toString();
        }
        Cursor cursor = this.database.rawQuery(rawQuery, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GexinItem item = new GexinItem();
                item.activityContType = cursor.getString(cursor.getColumnIndex("activityContType"));
                item.bType = cursor.getString(cursor.getColumnIndex("bType"));
                item.catalogId = cursor.getString(cursor.getColumnIndex("catalogId"));
                item.chapterId = cursor.getString(cursor.getColumnIndex("chapterId"));
                item.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                item.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                item.effectId = cursor.getString(cursor.getColumnIndex("effectId"));
                item.msg = cursor.getString(cursor.getColumnIndex("msg"));
                item.picType = cursor.getString(cursor.getColumnIndex("picType"));
                // layoutType gets "" rather than null when the picType column is NULL.
                item.layoutType = item.picType == null ? "" : item.picType;
                item.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
                // The Recommended column maps back to recommendId, as in insert.
                item.recommendId = cursor.getString(cursor.getColumnIndex("Recommended"));
                item.recommendType = cursor.getString(cursor.getColumnIndex("recommendType"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.url = cursor.getString(cursor.getColumnIndex("url"));
                item.date = cursor.getString(cursor.getColumnIndex("date"));
                item.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                returnList.add(item);
            }
            cursor.close();
        }
        return returnList;
    }

    /**
     * For example, ("is_read", 0, "date") builds "select * from gexinpush where is_read= 0 order
     * by date desc". A null column drops the filter. The column name goes in as SQL text and the
     * value as an unquoted number, and ordering here is always descending, while queryOrdered adds
     * no direction.
     */
    public List queryFiltered(String column, int value, String orderby) {
        List<GexinItem> returnList = new ArrayList();
        String rawQuery = "select * from gexinpush";
        if (column != null) {
            rawQuery = "select * from gexinpush where " + column + "= " + value;
        }
        if (orderby != null) {
            rawQuery = new StringBuilder(String.valueOf(rawQuery)).append(" order by ").append(orderby).toString();
            rawQuery = new StringBuilder(String.valueOf(rawQuery)).append(" desc").toString();
        }
        Cursor cursor = this.database.rawQuery(rawQuery, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GexinItem item = new GexinItem();
                item.activityContType = cursor.getString(cursor.getColumnIndex("activityContType"));
                item.bType = cursor.getString(cursor.getColumnIndex("bType"));
                item.catalogId = cursor.getString(cursor.getColumnIndex("catalogId"));
                item.chapterId = cursor.getString(cursor.getColumnIndex("chapterId"));
                item.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                item.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                item.effectId = cursor.getString(cursor.getColumnIndex("effectId"));
                item.msg = cursor.getString(cursor.getColumnIndex("msg"));
                item.picType = cursor.getString(cursor.getColumnIndex("picType"));
                item.layoutType = item.picType == null ? "" : item.picType;
                item.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
                item.recommendId = cursor.getString(cursor.getColumnIndex("Recommended"));
                item.recommendType = cursor.getString(cursor.getColumnIndex("recommendType"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.url = cursor.getString(cursor.getColumnIndex("url"));
                item.date = cursor.getString(cursor.getColumnIndex("date"));
                item.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                returnList.add(item);
            }
            cursor.close();
        }
        return returnList;
    }

    /**
     * Overwrites every column of each row whose Recommended equals item.recommendId and returns
     * how many rows changed, 0 when none match, so the item must already have been inserted with
     * that id.
     */
    public int update(GexinItem item) {
        ContentValues values = new ContentValues();
        values.put("Recommended", item.recommendId);
        values.put("activityContType", item.activityContType);
        values.put("recommendType", item.recommendType);
        values.put("url", item.url);
        values.put("title", item.title);
        values.put("msg", item.msg);
        values.put("contentType", item.contentType);
        values.put("chapterId", item.chapterId);
        values.put("contentId", item.contentId);
        values.put("catalogId", item.catalogId);
        values.put("bType", item.bType);
        values.put("effectId", item.effectId);
        values.put("picUrl", item.picUrl);
        values.put("picType", item.picType);
        values.put("date", item.date);
        values.put("is_read", item.isRead);
        String[] whereArgs = new String[]{item.recommendId};
        return this.database.update("gexinpush", values, "Recommended = ?", whereArgs);
    }

    /**
     * Returns the number of rows removed; every row that shares the item's recommendId is deleted.
     */
    public int delete(GexinItem item) {
        return this.database.delete("gexinpush", "Recommended = ?", new String[]{item.recommendId});
    }
}
