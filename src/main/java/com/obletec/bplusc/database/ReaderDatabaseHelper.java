/*
 * Creates and migrates the app's SQLite file reader.db through Android's SQLiteOpenHelper.
 * onCreate builds every table from scratch, mostly through the private create helpers. onUpgrade
 * instead looks up each table's stored CREATE statement in sqlite_master, then creates a missing
 * table, appends missing columns with ALTER TABLE, or drops a table that is no longer kept. Both
 * paths share the create helpers, so a change to a helper reaches fresh installs and upgraded
 * files that lack that table, while existing tables only gain the columns onUpgrade tests for. A
 * download table that still has fascicle columns is read into DownloadData objects, dropped,
 * recreated and refilled, with its fascicle rows moved into the fascicle table.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The framework calls onCreate when reader.db does not exist and onUpgrade when the stored version
 * is lower than the one passed to the constructor. SQLiteOpenHelper runs both inside a
 * transaction, so an exception thrown partway rolls the whole step back.
 */
public class ReaderDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Only onCreate reads this flag. If it is false when a new database is built, versiondata is
     * left out, and onUpgrade never adds it later, so the value must be set before a fresh file is
     * first opened.
     */
    public static boolean versionDataEnabled = true;

    public ReaderDatabaseHelper(Context context)
    {
        // Version 22 is the schema this code targets; opening an older file through this
        // constructor runs onUpgrade with newVersion 22.
        super(context,
                "reader.db",
                null,
                22);
    }

    /**
     * A version above the stored one runs onUpgrade, and a version equal to it runs neither hook.
     */
    public ReaderDatabaseHelper(Context context, int databaseVersion) {
        super(context, "reader.db", null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logged at error level under the tag readerProvider each time a new file is built.
        AppLogger.error("readerProvider", "create");
        // channel, document and catalog have no create helper, and onUpgrade never creates them,
        // so they come only from here; catalog alone is later checked for its url column.
        db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY,"
                + "name TEXT,image"
                + " TEXT);");

        db.execSQL("CREATE TABLE document (_id"
                + " INTEGER PRIMARY KEY,request"
                + " INTEGER,doc TEXT);");

        db.execSQL(" CREATE TABLE catalog (id"
                + " INTEGER PRIMARY KEY,name TEXT,type"
                + " TEXT,recommend INTEGER DEFAULT 0,has_child"
                + " INTEGER DEFAULT 0,image TEXT,parent"
                + " INTEGER DEFAULT 0,order_id INTEGER DEFAULT 0,"
                + "url TEXT);");

        // Every statement here except shoppingcart uses a plain CREATE TABLE. That is fine because
        // onCreate only runs on a file with no tables.
        createDownloadTable( db);
        // versiondata is the only table whose creation depends on versionDataEnabled.
        if(versionDataEnabled)
        	createVersionDataTable(db);

        createPushInfTable(db);
        createSystemBookmarkTable(db);
        createShelfBookmarkTable(db);
        createWelcomeInfoTable(db);

        // onUpgrade repeats this statement inline, so a column change here must be copied there
        // too.
        db.execSQL("CREATE TABLE userclickcount ("
                + "id INTEGER PRIMARY KEY,"
                + "user_id TEXT,"
                + "count INTEGER DEFAULT 0);");

        createScrawlCountTable( db);
        // When the flag is non-zero, fresh files get no shoppingcart table, and onUpgrade drops an
        // existing one.
        if (FeatureConfig.USE_SHOPPINGCART_SYNC == 0) {
            createShoppingCartTable( db);
        }

        // Created empty here, whereas onUpgrade seeds a row with id 1 when it adds this table to
        // an older file.
        db.execSQL("CREATE TABLE channeltag ("
                + "id INTEGER PRIMARY KEY,"
                + "timestamp TEXT);");

        // fascicle rows link to download rows through content_id; insertDownloads can write
        // several fascicle rows for one content id but only one download row.
        createFascicleTable( db);
        createGexinPushTable( db);
        createPaperWelcomeTable(db);
        createFolderTable( db);
    }

    private void createShoppingCartTable(SQLiteDatabase parentDb) {
        // The only create statement with IF NOT EXISTS, so it does nothing if the table already
        // exists. contentId is the key, giving one row per content, and count is text with default
        // '1'.
        parentDb.execSQL("create table if not exists  shoppingcart"
                + " (contentId  text Primary key, " +
                "count TEXT default '1' );");
    }

    private void createShelfBookmarkTable(SQLiteDatabase parentDb) {
        // Same columns as systembookmark. The composite key (user, content_id) allows one row per
        // content for each user, so a second insert for the same pair fails the constraint.
        // update_order defaults to the insert time.
        parentDb.execSQL("CREATE TABLE shelfbookmark" +
                " (user TEXT,content_id"
                + " INTEGER NOT NULL, content_name TEXT NOT NULL, "
                + "content_type INTEGER, big_logo"
                + " TEXT, small_logo TEXT, bookmark_id"
                + " INTEGER, chapter_id INTEGER, chapter_name"
                + " TEXT, position INTEGER, update_order"
                + " DATETIME DEFAULT CURRENT_TIMESTAMP, add_to_bookshelf"
                + " INTEGER DEFAULT 1, is_update"
                + " INTEGER DEFAULT 0, read_progress TEXT, folder_id TEXT,  PRIMARY KEY("
                + "user, content_id"
                + ")" + ");");
    }

    private void createWelcomeInfoTable(SQLiteDatabase parentDb) {
        // Keyed by (user, image_id), so an image id only has to be unique within one user.
        parentDb.execSQL("CREATE TABLE welcomeinfo ("
                + "user TEXT,image_id"
                + " INTEGER NOT NULL, image_url TEXT, "
                + "image_link TEXT, "
                + "image_description TEXT,  PRIMARY KEY("
                + "user, image_id"
                + ")" + ");");
    }

    /**
     * Shares its column layout with shelfbookmark. onUpgrade adds add_to_bookshelf, is_update,
     * read_progress and folder_id to this table but only folder_id to shelfbookmark, so keep both
     * helpers and both upgrade blocks in step.
     */
    private void createSystemBookmarkTable(SQLiteDatabase parentDb) {
        parentDb.execSQL("CREATE TABLE systembookmark" +
                " (user TEXT,content_id"
                + " INTEGER NOT NULL, content_name TEXT NOT NULL, "
                + "content_type INTEGER, big_logo"
                + " TEXT, small_logo TEXT, bookmark_id"
                + " INTEGER, chapter_id INTEGER, chapter_name"
                + " TEXT, position INTEGER, update_order"
                + " DATETIME DEFAULT CURRENT_TIMESTAMP, add_to_bookshelf"
                + " INTEGER DEFAULT 1, is_update"
                + " INTEGER DEFAULT 0, read_progress TEXT, folder_id TEXT,  PRIMARY KEY("
                + "user, content_id"
                + ")" + ");");
    }

    private void createPushInfTable(SQLiteDatabase parentDb) {
        // Every column except _id, content_id, recommend_msg_priority and
        // recommend_terminal_node_id is NOT NULL, so inserts must supply all the others. Column
        // names are used exactly as spelled.
        parentDb.execSQL("CREATE TABLE pushinf" +
                " (_id"
                + " INTEGER PRIMARY KEY,recommend_msg_id TEXT NOT NULL ,"
                + "recommend_titile TEXT NOT NULL ,recommend_desc"
                + " TEXT NOT NULL ,recommend_type TEXT NOT NULL ,"
                + "content_type TEXT NOT NULL ,ues_url TEXT NOT NULL ,"
                + "content_id TEXT,recommend_msg_priority TEXT,"
                + "recommend_terminal_node_id TEXT,"
                + "date TEXT NOT NULL"
                + ")");
    }

	private void createVersionDataTable(SQLiteDatabase parentDb) {
        parentDb.execSQL("CREATE TABLE versiondata ("
                + "_id INTEGER PRIMARY KEY,type INTEGER,"
                + "address TEXT,drm_address TEXT,"
                + "number TEXT);");
    }

    private void createDownloadTable(SQLiteDatabase parentDb) {

        // The column order built here is the layout the download rebuild in onUpgrade recreates.
        // It has no fascicle columns, unlike the older layout that queryDownloads reads by
        // position.
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE ").append("download").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY,");
        sb.append("name").append(" TEXT,");
        sb.append("type").append(" TEXT,");
        sb.append("size").append(" INTEGER,");
        sb.append("uri").append(" TEXT,");
        sb.append("content_id").append(" TEXT,");
        sb.append("content_name").append(" TEXT,");
        // LONG is not a SQLite storage class; under SQLite's affinity rules this declared type
        // gets NUMERIC affinity, so integer times are still stored as integers.
        sb.append("download_time").append(" LONG,");
        sb.append("path").append(" TEXT,");
        sb.append("send_url").append(" TEXT,");
        sb.append("download_size").append(" INTEGER,");
        sb.append("image_path").append(" TEXT,");
        sb.append("charge_mode").append(" TEXT,");
        sb.append("content_type").append(" TEXT,");
        sb.append("chapter_id").append(" TEXT,");
        sb.append("speed").append(" TEXT,");
        sb.append("image_uri").append(" TEXT,");
        sb.append("chapter_name").append(" TEXT,");
        sb.append("page").append(" INTEGER,");
        sb.append("desc").append(" TEXT,");
        sb.append("initial").append(" TEXT,");
        sb.append("update_order").append(" LONG,");
        sb.append("mime_type").append(" TEXT,");
        sb.append("read_progress").append(" TEXT,");
        // New rows default is_ordered to 1 and is_update to -1; the ALTER statements in onUpgrade
        // use the same defaults, so upgraded and fresh tables agree.
        sb.append("is_ordered").append(" INTEGER DEFAULT 1,");
        sb.append("is_update").append(" INTEGER DEFAULT -1,");
        sb.append("book_mark_id").append(" TEXT ,");
        sb.append("folder_id").append(" TEXT);");

        parentDb.execSQL(sb.toString());

    }

    private void createFolderTable(SQLiteDatabase parentDb) {
        // folder_id is a text primary key. Bookmark and download rows carry their own folder_id
        // text column, but no foreign key ties them to this table.
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE ").append("folder").append(" (");
        sb.append("folder_id").append(" TEXT PRIMARY KEY,");
        sb.append("folder_name").append(" TEXT,");
        sb.append("update_date").append(" LONG);");
        parentDb.execSQL(sb.toString());
    }

    private void createFascicleTable(SQLiteDatabase parentDb) {

        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it, as
        // insertDownloads does.
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE ").append("fascicle").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY,");
        sb.append("content_id").append(" TEXT,");
        sb.append("fascicle_id").append(" TEXT,");
        sb.append("fascicle_name").append(" TEXT,");
        sb.append("path").append(" TEXT,");
        sb.append("url").append(" TEXT,");
        sb.append("size").append(" INTEGER,");
        sb.append("download_size").append(" INTEGER,");
        sb.append("status").append(" INTEGER,");
        sb.append("mime_type").append(" TEXT);");

        parentDb.execSQL(sb.toString());
    }

    private void createPaperWelcomeTable(SQLiteDatabase parentDb) {
        // Created by onCreate and, when missing, by onUpgrade; no column is ever added to it
        // afterwards.
        parentDb.execSQL(" CREATE TABLE paperwelcome ("
                + "_id INTEGER PRIMARY KEY,"
                + "show_type TEXT,"
                + "detail_url TEXT,"
                + " image_url TEXT,"
                + " share_text TEXT,"
                + " polling_type TEXT,"
                + " polling_time TEXT,"
                + " online_url TEXT);");
    }

    private void createScrawlCountTable(SQLiteDatabase parentDb) {
        // user_id, not id, is the primary key, so there is one row per user, and id is an ordinary
        // column that gets no automatic value. Every flag and version column here must also appear
        // in the ALTER list in onUpgrade so older tables gain it.
        parentDb.execSQL("CREATE TABLE scrawlcount ("
                + "id INTEGER,"
                + "user_id TEXT PRIMARY KEY,"
                + "user_clicked_falg INTEGER DEFAULT 0,"
                + "user_comic_clicked_falg INTEGER DEFAULT 0,"
                + "user_magzine_clicked_falg INTEGER DEFAULT 0,"
                + "user_bookshelf_clicked_falg INTEGER DEFAULT 0,"
                + "user_book_clicked_falg INTEGER DEFAULT 0,"
                + "user_mnpaper_clicked_falg INTEGER DEFAULT 0,"
                + "user_mnpaper_menu_clicked_falg INTEGER DEFAULT 0,"
                + "client_version TEXT,"
                + "magzine_client_version TEXT,"
                + "comic_client_version TEXT,"
                + "bookshelf_client_version TEXT,"
                + "book_client_version TEXT,"
                + "mnpaper_client_version TEXT,"
                + "mnpaper_menu_client_version TEXT" + ");");
    }

    private void createGexinPushTable(SQLiteDatabase parentDb) {
        // These column names are camelCase, unlike the snake_case used elsewhere, so queries must
        // match these exact spellings. onUpgrade creates this table when it is missing but never
        // alters it.
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE ");
        buffer.append("gexinpush");
        buffer.append("(");
        buffer.append("id").append(" INTEGER PRIMARY KEY,");
        buffer.append("title").append(" TEXT,");
        buffer.append("msg").append(" TEXT,");
        buffer.append("contentId").append(" TEXT,");
        buffer.append("chapterId").append(" TEXT,");
        buffer.append("catalogId").append(" TEXT,");
        buffer.append("Recommended").append(" TEXT,");
        buffer.append("activityContType").append(" TEXT,");
        buffer.append("recommendType").append(" TEXT,");
        buffer.append("url").append(" TEXT,");
        buffer.append("contentType").append(" TEXT,");
        buffer.append("bType").append(" TEXT,");
        buffer.append("effectId").append(" TEXT,");
        buffer.append("picUrl").append(" TEXT,");
        buffer.append("picType").append(" TEXT,");
        buffer.append("date").append(" TEXT,");
        buffer.append("is_read").append(" TEXT");
        buffer.append(");");
        parentDb.execSQL(buffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each block below asks sqlite_master for the stored CREATE text of one table. No row means
      // the table is missing; a row lets the code search that text for column names.
      Cursor cursor = db.rawQuery(
           "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
            new String[] { "fascicle", "table" }); //$NON-NLS-1$

    // fascicle is ensured first because the download rebuild further down inserts into it.
    if (cursor == null || !cursor.moveToFirst()) {
        createFascicleTable( db);
    }
    if (cursor != null) {
        cursor.close();
    }
        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "download", "table" }); //$NON-NLS-1$

        // contains() tests for a substring of the stored CREATE text, not a parsed column list. A
        // column therefore counts as present if its name appears anywhere in that text, including
        // inside a longer name.
        if (cursor != null && cursor.moveToFirst()) {
            String tableSql = cursor.getString(0);
            if (!tableSql.contains("image_uri")) {
                // ALTER TABLE ADD appends the column at the end, so an upgraded table may order
                // its columns differently from createDownloadTable; code that reads columns by
                // name is unaffected.
                db.execSQL("ALTER TABLE download"
                        + " ADD image_uri TEXT;");
            }
            if (!tableSql.contains("chapter_name")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD chapter_name TEXT;");
            }

            if (!tableSql.contains("page")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD page INTEGER;");
            }

            if (!tableSql.contains("desc")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD desc TEXT;");
            }

            if (!tableSql.contains("initial")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD initial TEXT;");
            }

            if (!tableSql.contains("update_order")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD update_order LONG;");
                // This runs only in the upgrade that adds update_order, so existing rows are
                // rewritten once: a row stored with page 0 reads back as -1 afterwards, while rows
                // added later keep 0. The quoted values are converted to integers through the
                // column's INTEGER affinity.
                String sql = "UPDATE download"
                        + " SET page='-1'" + " WHERE "
                        + "page='0'";
                db.execSQL(sql);
            }

            if (!tableSql.contains("mime_type")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD mime_type TEXT;");
            }

            if (!tableSql.contains("read_progress")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD read_progress TEXT;");
            }

            if (!tableSql.contains("is_ordered")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD is_ordered INTEGER DEFAULT 1;");
            }

            if (!tableSql.contains("is_update")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD is_update INTEGER DEFAULT -1;");
            }
            if (!tableSql.contains("book_mark_id")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD book_mark_id TEXT ;");
            }
            if (!tableSql.contains("folder_id")) {
                db.execSQL("ALTER TABLE download"
                        + " ADD folder_id TEXT ;");
            }

            // Old download tables still hold fascicle columns: rebuild the table and move fascicles out
            if (tableSql.contains("fascicle_id") && tableSql.contains("fascicle_name")) {
                // Rows must be read before the drop below and stay in memory until insertDownloads
                // writes them back. They get new _id values because _id is not copied.
                List downloadList = queryDownloads(db);
                db.execSQL("drop table download");
                // The recreated table uses the current layout, so the fascicle columns disappear
                // and every newer column exists from the start.
                createDownloadTable(db);
                insertDownloads(db, downloadList);
                downloadList.clear();
            }
        }
        if(cursor != null){
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "systembookmark", "table" }); //$NON-NLS-1$

        // A missing table is created with the full current layout, so none of these ALTER
        // statements is needed in that case.
        if (cursor != null && cursor.moveToFirst()) {
            String tableSql = cursor.getString(0);
            if (!tableSql.contains("add_to_bookshelf")) {
                db.execSQL("ALTER TABLE systembookmark"
						+ " ADD add_to_bookshelf INTEGER DEFAULT 1;");
            }

            if (!tableSql.contains("is_update")) {
                db.execSQL("ALTER TABLE systembookmark"
						+ " ADD is_update INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("read_progress")) {
                db.execSQL("ALTER TABLE systembookmark"
						+ " ADD read_progress TEXT;");
            }
            if (!tableSql.contains("folder_id")) {
                db.execSQL("ALTER TABLE systembookmark"
						+ " ADD folder_id TEXT;");
            }
        } else {
            createSystemBookmarkTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "shelfbookmark", "table" }); //$NON-NLS-1$

        // Only folder_id is added here; the other columns shelfbookmark shares with systembookmark
        // are not checked.
        if (cursor != null && cursor.moveToFirst()) {
            String tableSql = cursor.getString(0);
            if (!tableSql.contains("folder_id")) {
                db.execSQL("ALTER TABLE shelfbookmark"
						+ " ADD folder_id TEXT ;");
            }
        } else {
            createShelfBookmarkTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "welcomeinfo", "table" }); //$NON-NLS-1$

        if (cursor == null || !cursor.moveToFirst()) {
            createWelcomeInfoTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        // The flag works in both directions: when it is 0, the cart table is created if missing;
        // otherwise an existing table is dropped along with its rows.
        if (FeatureConfig.USE_SHOPPINGCART_SYNC == 0) {
            cursor = db.rawQuery(
                    "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                    new String[]{"shoppingcart", "table"}); //$NON-NLS-1$

            if (cursor == null || !cursor.moveToFirst()) {
                createShoppingCartTable(db);
            }
            cursor.close();
        } else {
            cursor = db.rawQuery(
                    "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                    new String[]{"shoppingcart", "table"}); //$NON-NLS-1$

            if (cursor != null && cursor.moveToFirst()) {
                db.execSQL("drop table shoppingcart");
            }
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "userclickcount", "table" }); //$NON-NLS-1$

        if (cursor == null || !cursor.moveToFirst()) {
            // Same statement as in onCreate, written out inline.
            db.execSQL("CREATE TABLE userclickcount ("
                    + "id INTEGER PRIMARY KEY,"
                    + "user_id TEXT,"
                    + "count INTEGER DEFAULT 0);");
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "scrawlcount", "table" }); //$NON-NLS-1$

        // The fourteen flag and version columns are checked one by one; when the table is missing,
        // the helper creates them all at once instead.
        if (cursor != null && cursor.moveToFirst()) {
            String tableSql = cursor.getString(0);

            if (!tableSql.contains("user_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_comic_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_comic_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_magzine_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_magzine_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_bookshelf_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_bookshelf_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_book_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_book_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_mnpaper_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_mnpaper_clicked_falg INTEGER DEFAULT 0;");
            }
            if (!tableSql.contains("user_mnpaper_menu_clicked_falg")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD user_mnpaper_menu_clicked_falg INTEGER DEFAULT 0;");
            }
            // Because the test is a substring match, a longer version column that is already
            // present, such as comic_client_version, also satisfies this check.
            if (!tableSql.contains("client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD client_version TEXT;");
            }
            if (!tableSql.contains("magzine_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD magzine_client_version TEXT;");
            }
            if (!tableSql.contains("comic_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD comic_client_version TEXT;");
            }
            if (!tableSql.contains("bookshelf_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD bookshelf_client_version TEXT;");
            }
            if (!tableSql.contains("book_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD book_client_version TEXT;");
            }
            if (!tableSql.contains("mnpaper_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD mnpaper_client_version TEXT;");
            }
            if (!tableSql.contains("mnpaper_menu_client_version")) {
                db.execSQL("ALTER TABLE scrawlcount"
                        + " ADD mnpaper_menu_client_version TEXT;");
            }
        } else {
            createScrawlCountTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "channeltag", "table" }); //$NON-NLS-1$

        if (cursor == null || !cursor.moveToFirst()) {
            // When this table is added during an upgrade, it is seeded with one row, id 1, holding
            // a fixed timestamp string; a fresh install from onCreate starts with no row.
            db.execSQL("CREATE TABLE channeltag"
                    + " (id INTEGER PRIMARY KEY,"
                    + "timestamp TEXT);");
            db.execSQL("INSERT INTO channeltag"
                    + " VALUES(1, '201203151111');");
        }

        cursor.close();
        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "recommendbook", "table" }); //$NON-NLS-1$
        // recommendbook is never created by this helper; any copy left in the file is dropped.
        if (cursor != null && cursor.moveToFirst()) {
            db.execSQL("drop table recommendbook");
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "pushinf", "table" }); //$NON-NLS-1$

        if (cursor == null || !cursor.moveToFirst()) {
            createPushInfTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "fascicle", "table" }); //$NON-NLS-1$

        // This repeats the fascicle probe from the start of the method. Nothing drops fascicle in
        // between, so by now the table exists and nothing is created.
        if (cursor == null || !cursor.moveToFirst()) {
            createFascicleTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "catalog", "table" }); //$NON-NLS-1$

        // catalog is not recreated when missing; only its url column is added to an existing
        // table.
        if (cursor != null && cursor.moveToFirst()) {
            String tableSql = cursor.getString(0);

            if (!tableSql.contains("url")) {
                db.execSQL("ALTER TABLE catalog"
                        + " ADD url TEXT;");
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "paperwelcome", "table" }); //$NON-NLS-1$
        if (cursor == null || !cursor.moveToFirst()) {
            createPaperWelcomeTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "folder", "table" }); //$NON-NLS-1$
        if (cursor == null || !cursor.moveToFirst()) {
            createFolderTable(db);
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?", //$NON-NLS-1$
                new String[] { "gexinpush", "table" }); //$NON-NLS-1$
        // Here an empty result is detected with getCount() rather than moveToFirst(); both give
        // zero rows for a missing table.
        if (cursor == null || cursor.getCount() == 0) {
            createGexinPushTable(db);
        }

        // Set only when upgrading from exactly version 15, for example 15 to 22; an upgrade from
        // 14 to 22 skips it. This class only sets the static flag and never reads it.
        if (oldVersion == 15 && newVersion > 15) {
            ReaderPreferences.pendingCredentialMigration = true;
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    // Reads rows of an old download table that still carries fascicle columns (21, 22)
    private List queryDownloads(SQLiteDatabase db) {
        // Columns are read by position. The indexes assume the older download layout, in which
        // fascicle_id and fascicle_name sit at 21 and 22, and update_order, mime_type and
        // read_progress follow at 23 to 25; any columns after 25 are ignored.
        List downloadList = new ArrayList();
        Cursor cursor = db.rawQuery("select * from download",
                null);

        while (cursor.moveToNext()) {
            DownloadData downloadData = new DownloadData();

            downloadData.id = cursor.getInt(0);
            downloadData.name = cursor.getString(1);
            downloadData.type = cursor.getString(2);
            downloadData.size  = cursor.getLong(3);
            downloadData.uri = cursor.getString(4);

            downloadData.contentId = cursor.getString(5);
            downloadData.contentName = cursor.getString(6);
            downloadData.downloadTime = cursor.getLong(7);
            downloadData.path = cursor.getString(8);
            downloadData.sendUrl = cursor.getString(9);
            downloadData.downloadSize = cursor.getInt(10);
            downloadData.imagePath = cursor.getString(11);
            downloadData.chargeMode = cursor.getInt(12);
            downloadData.contentType = cursor.getString(13);
            downloadData.chapterId = cursor.getString(14);
            downloadData.speed = cursor.getString(15);
            downloadData.imageUri = cursor.getString(16);
            downloadData.chapterName = cursor.getString(17);
            downloadData.page = cursor.getInt(18);
            downloadData.desc = cursor.getString(19);
            downloadData.initial = cursor.getString(20);

            // Each DownloadData gets exactly one FascicleData, even when the fascicle columns are
            // null; insertDownloads relies on this when it reads element 0.
            FascicleData fascicleData = new FascicleData();
            fascicleData.fascicleId = cursor.getString(21);
            fascicleData.fascicleName = cursor.getString(22);
            downloadData.fascicles.add(fascicleData);

            downloadData.updateOrder = cursor.getLong(23);
            downloadData.mimeType = cursor.getString(24);

            downloadData.readProgress = cursor.getString(25);

            if (!"".equals(downloadData.imageUri) && !"null".equals(downloadData.imageUri)
                    && downloadData.imageUri != null && downloadData.imageUri.contains("http://")) {
                downloadData.displayImagePath = downloadData.imagePath;
            } else {
                downloadData.displayImagePath = downloadData.imagePath;
            }

            downloadData.fromDatabase = true;
            downloadList.add(downloadData);
        }

        if (cursor != null) {
            cursor.close();
        }

        return downloadList;
    }

    // Writes fascicle rows to the fascicle table (one download row per content) and the rest to download
    private void insertDownloads(SQLiteDatabase db, List downloadDataList) {
        // One ContentValues is reused and cleared before each row, so no key from a previous row
        // carries into the next insert.
        ContentValues values = new ContentValues();
        // contentMap serves as a set of content ids that already have a download row; its values
        // are never read. HashMap accepts a null key, so all rows with a null contentId share one
        // entry.
        HashMap contentMap = new HashMap();
        for (Object obj : downloadDataList) {
            DownloadData downloadData = (DownloadData) obj;
            // Element 0 always exists because queryDownloads adds one FascicleData to every row.
            FascicleData fascicleData = downloadData.fascicles.get(0);
            // A non-null fascicle id sends the row to fascicle, plus at most one download row per
            // content id. For example, three old rows for content A with fascicle ids 1, 2 and 3
            // give three fascicle rows and one download row built from the first of them.
            if (fascicleData.fascicleId != null) {
                values.clear();
                values.put("content_id", downloadData.contentId);
                values.put("fascicle_id", fascicleData.fascicleId);
                values.put("fascicle_name", fascicleData.fascicleName);
                values.put("path", downloadData.path);
                values.put("url", downloadData.sendUrl);
                values.put("size", downloadData.size);
                values.put("download_size", downloadData.downloadSize);
                // The old type value is stored in the fascicle status column, and the download's
                // send_url goes into url.
                values.put("status", downloadData.type);
                values.put("mime_type", downloadData.mimeType);

                db.insert("fascicle", null, values);
                // Only the first row seen for a content id creates its download row; later rows
                // for that id add fascicle rows only.
                if((String)contentMap.get(downloadData.contentId) == null){
                    contentMap.put(downloadData.contentId, "aa");
                    values.clear();
                    // This download row leaves out size, path, send_url, download_size and
                    // mime_type, which stay on the fascicle rows. is_update, book_mark_id and
                    // folder_id take their column defaults.
                    values.put("name", downloadData.name);
                    values.put("uri", downloadData.uri);
                    values.put("download_time", downloadData.downloadTime);
                    values.put("content_id", downloadData.contentId);
                    values.put("content_name", downloadData.contentName);
                    values.put("image_path", downloadData.imagePath);
                    values.put("charge_mode", downloadData.chargeMode);
                    values.put("content_type", downloadData.contentType);
                    values.put("chapter_id", downloadData.chapterId);
                    values.put("speed", downloadData.speed);
                    values.put("image_uri", downloadData.imageUri);
                    values.put("chapter_name", downloadData.chapterName);
                    values.put("page", downloadData.page);
                    values.put("desc", downloadData.desc);
                    values.put("initial", downloadData.initial);

                    values.put("update_order", downloadData.updateOrder);
                    values.put("read_progress", downloadData.readProgress);
                    values.put("type",downloadData.type);
                    // is_ordered is set to 1 explicitly, matching the column default.
                    values.put("is_ordered", 1);
                    db.insert("download", null, values);
                }
            } else {
                // Rows without a fascicle id are copied field by field into download, apart from
                // _id, is_update, book_mark_id and folder_id, which get fresh or default values.
                values.clear();
                values.put("name", downloadData.name);
                values.put("type", downloadData.type);
                values.put("size", downloadData.size);
                values.put("uri", downloadData.uri);
                values.put("download_time", downloadData.downloadTime);
                values.put("content_id", downloadData.contentId);
                values.put("content_name", downloadData.contentName);
                values.put("path", downloadData.path);
                values.put("send_url", downloadData.sendUrl);
                values.put("download_size", downloadData.downloadSize);
                values.put("image_path", downloadData.imagePath);
                values.put("charge_mode", downloadData.chargeMode);
                values.put("content_type", downloadData.contentType);
                values.put("chapter_id", downloadData.chapterId);
                values.put("speed", downloadData.speed);
                values.put("image_uri", downloadData.imageUri);
                values.put("chapter_name", downloadData.chapterName);
                values.put("page", downloadData.page);
                values.put("desc", downloadData.desc);
                values.put("initial", downloadData.initial);

                values.put("update_order", downloadData.updateOrder);
                values.put("mime_type", downloadData.mimeType);
                values.put("read_progress", downloadData.readProgress);
                values.put("is_ordered", 1);
                db.insert("download", null, values);
            }
        }
    }
}
