/*
 * Exposes the app's SQLite tables (channel, catalog, bookmarks stored in systembookmark, document,
 * download, user click count, scrawl count and channel tag) through content uris. A static
 * UriMatcher turns each uri into a code, and every CRUD method switches on that code to pick the
 * table; for a uri ending in a row id, it also adds an id test to the caller's where. One
 * projection map per table limits the columns query accepts. onCreate builds the
 * ReaderDatabaseHelper that each later call asks for a database; delete and update always notify
 * observers of the uri, and insert notifies only when a row was added.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obletec.bplusc.logging.AppLogger;

import java.util.HashMap;

public class ReaderProvider extends ContentProvider {

    /**
     * Codes run from 101 to 802: the hundreds digit picks the table, and the last digit is 1 for
     * the whole table or 2 for one row by id. "#" matches only an all-digit segment, so
     * channel/abc finds no code and reaches each switch's default.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Each map sends a column name a caller may request to the same name in the table;
     * SQLiteQueryBuilder rejects requested columns missing from the map, and a null projection
     * selects the mapped ones.
     */
    private static HashMap channelProjection;

    private static HashMap documentProjection;

    private static HashMap catalogProjection;

    /**
     * bookmark_id is not in this map, so bookmark id uris can filter on it, but a query cannot
     * request it as a column.
     */
    private static HashMap bookmarkProjection;

    private static HashMap downloadProjection;

    private static HashMap userClickCountProjection;

    private static HashMap scrawlCountProjection;

    private static HashMap channelTagProjection;

    /**
     * Set in onCreate; each operation asks it for a database per call instead of keeping one in a
     * field.
     */
    private ReaderDatabaseHelper dbHelper;

    static {
        // A uri that matches nothing gives NO_MATCH, which no case handles, so each method's
        // default branch throws.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.beldetix.client", "channel", 101);
        uriMatcher.addURI("com.beldetix.client", "channel/#",
                102);

        uriMatcher.addURI("com.beldetix.client", "catalog", 201);
        uriMatcher.addURI("com.beldetix.client", "catalog/#",
                202);

        // Bookmark uris use the path bookmark but reach the table systembookmark, and their id
        // uris are keyed by bookmark_id rather than id.
        uriMatcher.addURI("com.beldetix.client", "bookmark", 301);
        uriMatcher.addURI("com.beldetix.client", "bookmark/#",
                302);

        uriMatcher
                .addURI("com.beldetix.client", "document", 401);
        uriMatcher.addURI("com.beldetix.client", "document/#",
                402);

        uriMatcher.addURI("com.beldetix.client", "download", 501);
        uriMatcher.addURI("com.beldetix.client", "download/#",
                502);

        uriMatcher.addURI("com.beldetix.client", "userclickcount",
                601);
        uriMatcher.addURI("com.beldetix.client", "userclickcount/#",
                602);

        uriMatcher
                .addURI("com.beldetix.client", "scrawlcount", 701);
        uriMatcher.addURI("com.beldetix.client", "scrawlcount/#",
                702);

        uriMatcher.addURI("com.beldetix.client", "channeltag",
                801);
        uriMatcher.addURI("com.beldetix.client", "channeltag/#",
                802);

        // channel.
        channelProjection = new HashMap();
        channelProjection.put("id", "id");
        channelProjection.put("name", "name");
        channelProjection.put("image", "image");

        // document.
        documentProjection = new HashMap();
        documentProjection.put("_id", "_id");
        documentProjection.put("request", "request");
        documentProjection.put("doc", "doc");

        // catalog.
        catalogProjection = new HashMap();
        catalogProjection.put("id", "id");
        catalogProjection.put("order_id", "order_id");
        catalogProjection.put("name", "name");
        catalogProjection.put("recommend", "recommend");
        catalogProjection.put("has_child", "has_child");
        catalogProjection.put("image", "image");
        catalogProjection.put("type", "type");
        catalogProjection.put("parent", "parent");

        // bookmark.
        bookmarkProjection = new HashMap();
        bookmarkProjection.put("content_id", "content_id");
        bookmarkProjection.put("content_type", "content_type");
        bookmarkProjection.put("content_name", "content_name");
        bookmarkProjection.put("chapter_id", "chapter_id");
        bookmarkProjection.put("chapter_name", "chapter_name");
        bookmarkProjection.put("big_logo", "big_logo");
        bookmarkProjection.put("small_logo", "small_logo");
        bookmarkProjection.put("position", "position");

        // download.
        downloadProjection = new HashMap();
        downloadProjection.put("_id", "_id");
        downloadProjection.put("name", "name");
        downloadProjection.put("type", "type");
        downloadProjection.put("size", "size");
        downloadProjection.put("uri", "uri");
        downloadProjection.put("content_id", "content_id");
        downloadProjection.put("content_name", "content_name");
        downloadProjection.put("download_time", "download_time");
        downloadProjection.put("path", "path");
        downloadProjection.put("send_url", "send_url");
        downloadProjection.put("download_size", "download_size");
        downloadProjection.put("image_path", "image_path");
        downloadProjection.put("charge_mode", "charge_mode");
        downloadProjection.put("content_type", "content_type");
        downloadProjection.put("chapter_id", "chapter_id");
        downloadProjection.put("speed", "speed");
        downloadProjection.put("image_uri", "image_uri");
        downloadProjection.put("chapter_name", "chapter_name");
        downloadProjection.put("page", "page");
        downloadProjection.put("desc", "desc");
        downloadProjection.put("initial", "initial");
        downloadProjection.put("update_order", "update_order");
        downloadProjection.put("mime_type", "mime_type");
        downloadProjection.put("read_progress", "read_progress");
        downloadProjection.put("is_ordered", "is_ordered");

        // user click count
        userClickCountProjection = new HashMap();
        userClickCountProjection.put("id", "id");
        userClickCountProjection.put("user_id", "user_id");
        userClickCountProjection.put("count", "count");

        // scrawl count
        scrawlCountProjection = new HashMap();
        scrawlCountProjection.put("id", "id");
        scrawlCountProjection.put("user_id", "user_id");
        // Keys and values must match the table's column names exactly as spelled, including falg,
        // because the value is what goes into the SQL.
        scrawlCountProjection.put("user_clicked_falg", "user_clicked_falg");
        scrawlCountProjection.put("user_comic_clicked_falg", "user_comic_clicked_falg");
        scrawlCountProjection.put("user_magzine_clicked_falg", "user_magzine_clicked_falg");
        scrawlCountProjection.put("user_bookshelf_clicked_falg", "user_bookshelf_clicked_falg");
        scrawlCountProjection.put("user_book_clicked_falg", "user_book_clicked_falg");
        scrawlCountProjection.put("user_mnpaper_clicked_falg", "user_mnpaper_clicked_falg");
        scrawlCountProjection.put("user_mnpaper_menu_clicked_falg", "user_mnpaper_menu_clicked_falg");
        scrawlCountProjection.put("client_version", "client_version");
        scrawlCountProjection.put("magzine_client_version", "magzine_client_version");
        scrawlCountProjection.put("comic_client_version", "comic_client_version");
        scrawlCountProjection.put("bookshelf_client_version", "bookshelf_client_version");
        scrawlCountProjection.put("book_client_version", "book_client_version");
        scrawlCountProjection.put("mnpaper_client_version", "mnpaper_client_version");
        scrawlCountProjection.put("mnpaper_menu_client_version", "mnpaper_menu_client_version");

        // channel tag.
        channelTagProjection = new HashMap();
        channelTagProjection.put("id", "id");
        channelTagProjection.put("timestamp", "timestamp");
    }

    /**
     * Returns the number of rows deleted. Collection uris pass where and whereArgs straight
     * through, so a null where empties the table. Id uris restrict the delete to that row and AND
     * the caller's where in parentheses, so OR terms inside it cannot widen the match.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(url)) {
        case 101:
            count = db.delete("channel", where, whereArgs);
            break;

        case 102:
            // Segment 0 is channel and segment 1 is the id, which the "#" pattern limits to
            // digits; here it is written into the SQL text, while the cases below bind it through
            // itemWhere and itemArgs.
            String channelId = url.getPathSegments().get(1);
            count = db.delete("channel",
                    "id"
                            + "="
                            + channelId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;

        case 401:
            count = db.delete("document", where, whereArgs);
            break;

        case 201:
            count = db.delete("catalog", where, whereArgs);
            break;

        case 301:
            count = db.delete("systembookmark", where, whereArgs);
            break;

        case 501:
            count = db.delete("download", where, whereArgs);
            break;

        case 601:
            count = db.delete("userclickcount", where, whereArgs);
            break;

        case 701:
            count = db.delete("scrawlcount", where, whereArgs);
            break;

        case 801:
            count = db.delete("channeltag", where, whereArgs);
            break;

        case 202:
            count = db.delete("catalog", itemWhere("id", where), itemArgs(url, whereArgs));
            break;

        case 302:
            // Bookmark rows are matched by bookmark_id, not id.
            count = db.delete("systembookmark", itemWhere("bookmark_id", where), itemArgs(url, whereArgs));
            break;

        case 402:
            count = db.delete("document", itemWhere("_id", where), itemArgs(url, whereArgs));
            break;

        case 502:
            count = db.delete("download", itemWhere("_id", where), itemArgs(url, whereArgs));
            break;

        case 602:
            count = db.delete("userclickcount", itemWhere("id", where), itemArgs(url, whereArgs));
            break;

        case 702:
            count = db.delete("scrawlcount", itemWhere("id", where), itemArgs(url, whereArgs));
            break;

        case 802:
            count = db.delete("channeltag", itemWhere("id", where), itemArgs(url, whereArgs));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        // Observers of the uri are told of a change even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /** The where clause of a one-row uri: the column equal to the uri's id (itemArgs), and the caller's where. */
    private static String itemWhere(String column, String where) {
        // With column id and where "type=?" this returns "id=? AND (type=?)"; an empty or null
        // where leaves just "id=?". The id placeholder comes first, so itemArgs must put the uri
        // id first.
        return column + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
    }

    /** The arguments of itemWhere: the uri's id, then the caller's. */
    private static String[] itemArgs(Uri url, String[] whereArgs) {
        // The array holds the id plus the caller's arguments: catalog/7 with whereArgs {"2"} gives
        // {"7", "2"}, and null whereArgs gives {"7"}.
        String[] args = new String[1 + (whereArgs == null ? 0 : whereArgs.length)];
        args[0] = url.getPathSegments().get(1);
        if (whereArgs != null) {
            System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
        }
        return args;
    }

    @Override
    public String getType(Uri uri) {
        // Codes ending in 1 get a dir type and codes ending in 2 an item type; bookmark uris (301,
        // 302) report the catalog types.
        switch (uriMatcher.match(uri)) {
        case 101:
            return "vnd.android.cursor.dir/vnd.ophone.channel";

        case 102:
            return "vnd.android.cursor.item/vnd.ophone.channel";

        case 401:
            return "vnd.android.cursor.dir/vnd.ophone.document";

        case 402:
            return "vnd.android.cursor.item/vnd.ophone.document";

        case 201:
            return "vnd.android.cursor.dir/vnd.ophone.catalog";

        case 202:
            return "vnd.android.cursor.item/vnd.ophone.catalog";

        case 301:
            return "vnd.android.cursor.dir/vnd.ophone.catalog";

        case 302:
            return "vnd.android.cursor.item/vnd.ophone.catalog";

        case 501:
            return "vnd.android.cursor.dir/vnd.ophone.download";

        case 502:
            return "vnd.android.cursor.item/vnd.ophone.download";

        case 601:
            return "vnd.android.cursor.dir/vnd.ophone.userclickcount";

        case 602:
            return "vnd.android.cursor.item/vnd.ophone.userclickcount";

        case 701:
            return "vnd.android.cursor.dir/vnd.ophone.scrawlcount";

        case 702:
            return "vnd.android.cursor.item/vnd.ophone.scrawlcount";

        case 801:
            return "vnd.android.cursor.dir/vnd.ophone.channeltag";

        case 802:
            return "vnd.android.cursor.item/vnd.ophone.channeltag";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only collection uris are handled; an id uri or an unknown uri throws SQLException rather
     * than IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        long rowId;
        switch (uriMatcher.match(url)) {
        case 101:
            // The second argument is the column set to NULL when initialValues is empty, so an
            // empty insert still forms valid SQL; catalog passes null, so an empty catalog insert
            // adds no row and insert returns -1.
            rowId = db.insert("channel", "name", initialValues);
            break;

        case 401:
            rowId = db.insert("document", "doc", initialValues);
            break;

        case 201:
            rowId = db.insert("catalog", null, initialValues);
            break;

        case 301:
            rowId = db.insert("systembookmark", "content_name", initialValues);
            break;

        case 501:
            rowId = db.insert("download", "name", initialValues);
            break;

        case 601:
            rowId = db.insert("userclickcount", "user_id", initialValues);
            break;

        case 701:
            AppLogger.debug("jdoe","insert...mSUriMatcher.match(url)....SCRAWL_COUNT"
                    + 701);
            AppLogger.debug("jdoe","insert...mSUriMatcher.match(url)....values"
                    + initialValues);
            AppLogger.debug("jdoe","insert...mSUriMatcher.match(url)....ScrawlCount.USER_ID"
                    + "user_id");
            rowId = db.insert("scrawlcount", "user_id", initialValues);
            AppLogger.debug("jdoe","insert...mSUriMatcher.match(url)....rowId="+rowId);
            break;

        case 801:
            rowId = db.insert("channeltag", "id", initialValues);
            break;

        default:
            throw new SQLException("Failed to insert row into " + url);
        }

        // SQLiteDatabase.insert returns -1 on failure, which returns null without notifying
        // anyone. On success the new row id is appended to ReaderUriConstants.contentUri for every
        // table, and observers of that uri are notified rather than observers of the one passed
        // in.
        if (rowId > 0) {
            Uri uri =
                    ContentUris.withAppendedId(ReaderUriConstants.contentUri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * Opening the database is left to the first getWritableDatabase or getReadableDatabase call;
     * returning true reports the provider as loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new ReaderDatabaseHelper(getContext());
        return true;
    }

    /**
     * Sets the table and projection map for the code; for id uris it adds an id test with
     * appendWhere. SQLiteQueryBuilder wraps that test and the caller's selection in parentheses
     * and ANDs them, so a selection can narrow the result but cannot drop the id test.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case 101:
            qb.setTables("channel");
            qb.setProjectionMap(channelProjection);
            break;

        case 102:
            qb.setTables("channel");
            qb.setProjectionMap(channelProjection);
            qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
            break;

        case 201:
            qb.setTables("catalog");
            qb.setProjectionMap(catalogProjection);
            break;

        case 202:
            qb.setTables("catalog");
            qb.setProjectionMap(catalogProjection);
            qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
            break;

        case 301:
            qb.setTables("systembookmark");
            qb.setProjectionMap(bookmarkProjection);
            break;

        case 302:
            qb.setTables("systembookmark");
            qb.setProjectionMap(bookmarkProjection);
            // Bookmark rows are looked up by bookmark_id, as in delete and update.
            qb.appendWhere("bookmark_id" + "=" + uri.getPathSegments().get(1));
            break;

        case 401:
            qb.setTables("document");
            qb.setProjectionMap(documentProjection);
            break;

        case 402:
            qb.setTables("document");
            qb.setProjectionMap(documentProjection);
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;

        case 501:
            qb.setTables("download");
            qb.setProjectionMap(downloadProjection);
            break;

        case 502:
            qb.setTables("download");
            qb.setProjectionMap(downloadProjection);
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;

        case 601:
            qb.setTables("userclickcount");
            qb.setProjectionMap(userClickCountProjection);
            break;

        case 602:
            qb.setTables("userclickcount");
            qb.setProjectionMap(userClickCountProjection);
            qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
            break;

        case 701:
            qb.setTables("scrawlcount");
            qb.setProjectionMap(scrawlCountProjection);
            break;

        case 702:
            qb.setTables("scrawlcount");
            qb.setProjectionMap(scrawlCountProjection);
            qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
            break;

        case 801:
            qb.setTables("channeltag");
            qb.setProjectionMap(channelTagProjection);
            break;

        case 802:
            qb.setTables("channeltag");
            qb.setProjectionMap(channelTagProjection);
            // Channel tag rows bind the id as a parameter. itemArgs puts it first because the
            // builder's own where comes before the caller's selection in the final SQL, so their
            // placeholders line up.
            qb.appendWhere("id=?");
            selectionArgs = itemArgs(uri, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // The user click count and scrawl count uris and the channel tag collection ignore
        // sortOrder, and their rows come back in the database's own order. Code 802 is not listed,
        // so a sort order passed with one channel tag row still applies.
        switch (uriMatcher.match(uri)) {
        case 601:
        case 602:
        case 701:
        case 702:
        case 801:
            orderBy = null;
            break;
        default:
            orderBy = sortOrder;
        }

        // Get the database and run the query.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No GROUP BY or HAVING is used; the returned cursor is owned and closed by the caller.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Works like delete: collection uris pass where through unchanged, so a null where updates
     * every row, and id uris restrict the update by their id column and AND the caller's where.
     * Observers of the uri are notified even when count is 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        AppLogger.debug("jdoe", "update...mSUriMatcher.match(url)"
                + uriMatcher.match(uri));
        int count;
        switch (uriMatcher.match(uri)) {
        case 101:
            count = db.update("channel", values, where, whereArgs);
            break;

        case 102:
            String channelId = uri.getPathSegments().get(1);
            count = db.update("channel", values,
                    "id"
                            + "="
                            + channelId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;

        case 201:
            count = db.update("catalog", values, where, whereArgs);
            break;

        case 202:
            // For catalog/7 with where "type=2" the clause becomes "id=7 AND (type=2)".
            String catalogId = uri.getPathSegments().get(1);
            count = db.update("catalog", values,
                    "id"
                            + "="
                            + catalogId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;

        case 301:
            count = db.update("systembookmark", values, where, whereArgs);
            break;

        case 302:
            String bookmarkId = uri.getPathSegments().get(1);
            // Bookmark rows are matched by bookmark_id, not id.
            count = db.update("systembookmark", values, "bookmark_id" + "="
                    + bookmarkId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;

        case 401:
            count = db.update("document", values, where, whereArgs);
            break;

        case 402:
            String documentId = uri.getPathSegments().get(1);
            count = db.update("document", values, "_id" + "="
                    + documentId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;

        case 501:
            count = db.update("download", values, where, whereArgs);
            break;

        case 502:
            String downloadId = uri.getPathSegments().get(1);
            count = db
                    .update("download",
                            values,
                            "_id"
                                    + "="
                                    + downloadId
                                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                            whereArgs);
            break;

        case 601:
            count = db.update("userclickcount", values, where, whereArgs);
            break;

        case 602:
            String userClickCountId = uri.getPathSegments().get(1);
            count = db
                    .update("userclickcount",
                            values,
                            "id"
                                    + "="
                                    + userClickCountId
                                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                            whereArgs);
            break;

        case 701:
            AppLogger.debug("jdoe", "update...mSUriMatcher.match(url)....where"+where);
            AppLogger.debug("jdoe", "update...mSUriMatcher.match(url)....values"+values);
            count = db.update("scrawlcount", values, where, whereArgs);
            AppLogger.debug("jdoe", "update...mSUriMatcher.match(url)....count"+count);
            break;

        case 702:
            String scrawlCountId = uri.getPathSegments().get(1);
            count = db
                    .update("scrawlcount",
                            values,
                            "id"
                                    + "="
                                    + scrawlCountId
                                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                            whereArgs);
            break;

        case 801:
            count = db.update("channeltag", values, where, whereArgs);
            break;

        case 802:
            // Of the id cases here, only channel tag binds the id through itemWhere and itemArgs;
            // the others write the digits into the SQL text.
            count = db.update("channeltag", values, itemWhere("id", where), itemArgs(uri, whereArgs));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
