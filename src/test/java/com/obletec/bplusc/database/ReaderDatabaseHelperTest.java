/*
 * Checks that ReaderDatabaseHelper rebuilds a version-21 reader.db whose download table still
 * holds fascicle columns. Each test writes the old schema and rows straight into the file with
 * SQLiteDatabase, sets version 21 and closes it. Calling getWritableDatabase on the helper then
 * runs its upgrade, and the tests check the result by querying the fascicle and download tables.
 * The upgraded database is kept in a field so @After can close it.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** An old install's download table, which still held fascicle columns, is rebuilt on upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDatabaseHelperTest {

    private SQLiteDatabase db;

    @After
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /** The download table of an older version, up to its fascicle columns; a test closes the list. */
    private static final String CREATE_OLD_DOWNLOAD = "CREATE TABLE download (_id INTEGER PRIMARY KEY,"
            + " name TEXT, type TEXT, size INTEGER, uri TEXT, content_id TEXT, content_name TEXT,"
            + " download_time LONG, path TEXT, send_url TEXT, download_size INTEGER, image_path TEXT,"
            + " charge_mode TEXT, content_type TEXT, chapter_id TEXT, speed TEXT, image_uri TEXT,"
            + " chapter_name TEXT, page INTEGER, desc TEXT, initial TEXT, fascicle_id TEXT, fascicle_name TEXT";

    /** The app's database file, opened as an older version of the app would, for a test to fill. */
    private static SQLiteDatabase oldDatabase(Application app) {
        // Uses the same file name the helper opens; the parent directories are made first so
        // openOrCreateDatabase has a folder to create the file in.
        File file = app.getDatabasePath("reader.db");
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    @Test
    public void upgradeMovesFasciclesOutOfTheDownloadTable() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = oldDatabase(app);
        old.execSQL(CREATE_OLD_DOWNLOAD + ")");
        // Two rows of content c7 become the fascicles f1 and f2, with types '3' and '1' and sizes
        // 2048 and 4096. The c8 row below has no fascicle columns set.
        old.execSQL("INSERT INTO download (name, type, size, content_id, path, send_url, download_size, content_type,"
                + " fascicle_id, fascicle_name) VALUES ('Atlas', '3', 2048, 'c7', '/books/a1.zip', 'http://127.0.0.1/a1',"
                + " 2048, '2', 'f1', 'Volume 1')");
        old.execSQL("INSERT INTO download (name, type, size, content_id, path, send_url, download_size, content_type,"
                + " fascicle_id, fascicle_name) VALUES ('Atlas', '1', 4096, 'c7', '/books/a2.zip', 'http://127.0.0.1/a2',"
                + " 100, '2', 'f2', 'Volume 2')");
        old.execSQL("INSERT INTO download (name, type, size, content_id, path, download_size, content_type, chapter_id)"
                + " VALUES ('Tales', '3', 512, 'c8', '/books/t.txt', 512, '1', 'ch1')");
        // Version 21 marks the file as the old schema, so opening it through the helper runs the
        // upgrade from 21.
        old.setVersion(21);
        old.close();

        db = new ReaderDatabaseHelper(app).getWritableDatabase();

        Cursor f = db.rawQuery("select fascicle_id, status, size, download_size, path, url from fascicle"
                + " where content_id = 'c7' order by fascicle_id", null);
        assertEquals(2, f.getCount());
        f.moveToFirst();
        assertEquals("f1", f.getString(0));
        // The fascicle status comes from the old row's type: f1 had type '3' and reads back 3, and
        // f2 had '1' and reads back 1.
        assertEquals(3, f.getInt(1));
        assertEquals(2048, f.getLong(2));
        assertEquals("/books/a1.zip", f.getString(4));
        assertEquals("http://127.0.0.1/a1", f.getString(5));
        f.moveToNext();
        assertEquals("f2", f.getString(0));
        assertEquals(1, f.getInt(1));
        assertEquals(4096, f.getLong(2));
        assertEquals(100, f.getInt(3));
        f.close();

        Cursor d = db.rawQuery("select content_id, type, size, path from download order by content_id", null);
        // Three old rows leave two download rows: the two c7 rows become a single row for c7,
        // whose type reads back as "3", and c8 keeps its own values.
        assertEquals(2, d.getCount());
        d.moveToFirst();
        assertEquals("c7", d.getString(0));
        assertEquals("3", d.getString(1));
        d.moveToNext();
        assertEquals("c8", d.getString(0));
        assertEquals("3", d.getString(1));
        assertEquals(512, d.getLong(2));
        assertEquals("/books/t.txt", d.getString(3));
        d.close();
    }

    /** A rebuilt download row keeps its address, speed and reading progress. */
    @Test
    public void upgradeKeepsTheAddressAndProgressOfADownload() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = oldDatabase(app);
        // The old table here also has columns from later versions; the rebuilt row must still
        // carry uri, speed and read_progress.
        old.execSQL(CREATE_OLD_DOWNLOAD + ", update_order LONG, mime_type TEXT, read_progress TEXT)");
        old.execSQL("INSERT INTO download (name, type, uri, content_id, path, speed, read_progress)"
                + " VALUES ('Tales', '3', 'http://127.0.0.1/t', 'c8', '/books/t.txt', '64', '40%')");
        old.setVersion(21);
        old.close();

        db = new ReaderDatabaseHelper(app).getWritableDatabase();

        Cursor d = db.rawQuery("select uri, speed, read_progress from download where content_id = 'c8'", null);
        d.moveToFirst();
        assertEquals("http://127.0.0.1/t", d.getString(0));
        assertEquals("64", d.getString(1));
        assertEquals("40%", d.getString(2));
        d.close();
    }
}
