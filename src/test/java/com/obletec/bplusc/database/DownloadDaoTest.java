/*
 * Tests of DownloadDao and CatalogDao against the Robolectric database. A fascicle book written by
 * DatabaseHelper.insertFascicleTask must come back from queryJoinedDownloads under the field names
 * the shelf reads. A bookmark that BookshelfManager adds to a saved local file must come back from
 * queryDownloadList. CatalogDao must reopen a connection closed by DatabaseHelper.close or
 * DatabaseHolder.closeDatabase. Each test closes DatabaseHelper itself before it starts, and the
 * @After method closes it again.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.model.CatalogItem;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The shelf reads the download table joined with its fascicles by column position. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    @After
    public void close() {
        DatabaseHelper.close();
    }

    @Test
    public void joinedRowsReadBackUnderTheNamesTheShelfUses() {
        Application app = RuntimeEnvironment.getApplication();
        // Closed before the helper is built, so the helper opens the database anew.
        DatabaseHelper.close();
        DatabaseHelper downloads = new DatabaseHelper(app);
        DownloadData book = new DownloadData();
        book.contentId = "c9";
        book.name = "Atlas";
        book.contentType = "1";
        book.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        book.size = 4096;
        book.downloadSize = 4096;
        book.localPath = "/books/atlas.zip";
        book.folderId = "f-1";
        // Two fascicles, v1 then v2, each paused with 10 bytes done; the read-back below expects
        // v2 at index 1, so the joined rows must keep this order.
        for (String id : new String[] { "v1", "v2" }) {
            FascicleData f = new FascicleData();
            f.fascicleId = id;
            f.url = "http://127.0.0.1/" + id;
            f.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
            f.downloadedSize = 10;
            book.fascicles.add(f);
        }
        downloads.insertFascicleTask(book);

        // The selection leaves out rows whose content_type is 7; the book's type is "1", so it is
        // the only row returned.
        List shelf = new DownloadDao(app).queryJoinedDownloads("content_type <> ?", new String[] { "7" }, null);

        assertEquals(1, shelf.size());
        DownloadData row = (DownloadData) shelf.get(0);
        // The fields written as name, localPath and state read back as bookName, filePath and
        // downloadStatus, and a fascicle's state reads back as status; this is the column-position
        // mapping the class comment refers to.
        assertEquals("Atlas", row.bookName);
        assertEquals("1", row.fileType);
        assertEquals("/books/atlas.zip", row.filePath);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), row.downloadStatus);
        assertEquals(4096, row.size);
        assertEquals("f-1", row.folderId);
        assertTrue(row.isFascicleBook);
        assertEquals(2, row.fascicles.size());
        FascicleData second = (FascicleData) row.fascicles.get(1);
        assertEquals("v2", second.fascicleId);
        assertEquals("http://127.0.0.1/v2", second.url);
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), second.status);
        assertEquals(10, second.downloadedSize);
    }

    /**
     * The local-book reader leaves a book at a place in a chapter; reopened from the shelf, it
     * reads that place back from the book's row (LocalBookReader.queryBookRecord).
     */
    @Test
    public void localBookReopensWhereTheReaderLeftIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close();
        File book = new File(app.getFilesDir(), "river.txt");
        Files.write(book.toPath(), "Chapter one\nThe river runs to the sea.\n".getBytes("UTF-8"));
        assertTrue(LocalFileUtil.saveToDatabase(book, app));

        // The chapter position and the offset are passed as strings; the row gives back the
        // position as the string "4096" and the offset as the int 1234.
        BookshelfManager.getInstance(app).addLocalBookmark(book.getPath(), "4096", "1234", "The river");

        // The where clause is built by putting the file's path inside double quotes, matching the
        // path column that saveToDatabase filled.
        List rows = new DownloadDao(app).queryDownloadList("path=\"" + book.getPath() + "\"", null, null);
        assertEquals(1, rows.size());
        DownloadData row = (DownloadData) rows.get(0);
        assertEquals("4096", row.chapterPosition);
        assertEquals(1234, row.offsetInChapter);
    }

    /**
     * The catalog store kept from before opens the shared connection again after the app closes it (as
     * the quit does) or drops it (as the download service does when it stops), to save a catalog and
     * read its children back.
     */
    @Test
    public void catalogOpensTheClosedDatabaseAgain() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close();
        // The instance is taken before the holder's connection is closed, so it outlives that
        // connection and saveCatalog has to open one again.
        CatalogDao catalog = CatalogDao.getInstance(app);
        DatabaseHolder.closeDatabase();
        CatalogItem item = new CatalogItem();
        item.id = "12";
        item.name = "Novels";
        item.type = "1";
        item.hasChild = "0";
        item.parent = "3";
        item.orderId = "1";
        // The address is wrapped in a CDATA section, and the url column reads back without the
        // wrapper, so saving strips it.
        item.urlData = "<![CDATA[http://127.0.0.1/c12]]>";
        assertTrue(catalog.saveCatalog(Arrays.asList(item)));

        // A second close, between the write and the read, makes queryChildren reopen the
        // connection too.
        DatabaseHelper.close();
        Cursor children = catalog.queryChildren("3");
        assertTrue(children.moveToFirst());
        assertEquals("Novels", children.getString(children.getColumnIndex("name")));
        assertEquals("http://127.0.0.1/c12", children.getString(children.getColumnIndex("url")));
        children.close();
    }
}
