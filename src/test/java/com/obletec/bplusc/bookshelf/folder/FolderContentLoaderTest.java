/*
 * Robolectric tests check the order in which FolderContentLoader.loadItems returns a folder's
 * books under a sort type saved in ReaderPreferences. Each test sets the sort, stores rows under
 * one folder id in the download table, the shelf bookmark table or both, then loads that folder
 * and compares the names its ShelfItems carry.
 */
package com.obletec.bplusc.bookshelf.folder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.preferences.ReaderPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A folder sorted by name lists the books stored in it by their names from the database. */
@RunWith(RobolectricTestRunner.class)
public class FolderContentLoaderTest {

    /**
     * Closing after each test keeps rows written here out of the next test.
     */
    @After
    public void close() {
        DatabaseHelper.close();
    }

    /**
     * Non-ShelfItem entries are skipped, and each book contributes its name field.
     */
    private static List<String> names(List items) {
        List<String> shown = new ArrayList<String>();
        for (Object item : items) {
            if (item instanceof ShelfItem) {
                shown.add(((ShelfItem) item).book.name);
            }
        }
        return shown;
    }

    /**
     * Preferences are loaded before the sort type is set, and commit saves it before the loader
     * reads it.
     */
    private static Application sortBy(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ReaderPreferences.load(app);
        ReaderPreferences.setLocalBookSortType(type);
        ReaderPreferences.commit();
        return app;
    }

    @Test
    public void folderSortedByNameOrdersBooksByTheirStoredNames() {
        Application app = sortBy(3);
        DatabaseHelper downloads = new DatabaseHelper(app);
        // The names are inserted out of order, and the expected order, alder, Atlas, birch, cedar,
        // Dune, ignores letter case.
        String[] names = { "cedar", "Atlas", "birch", "Dune", "alder" };
        for (int i = 0; i < names.length; i++) {
            DownloadData book = new DownloadData();
            // Ids c0 to c4 keep the five rows distinct.
            book.contentId = "c" + i;
            book.name = names[i];
            book.contentType = "1";
            book.folderId = "f-1";
            downloads.insert(book);
        }

        List items = new FolderContentLoader(app).loadItems("f-1");

        assertEquals(java.util.Arrays.asList("alder", "Atlas", "birch", "cedar", "Dune"), names(items));
    }

    /**
     * Sorted by time, a book stored just now comes before one whose bookmark was taken years ago,
     * though the folder lists its bookmarked books first.
     */
    @Test
    public void folderSortedByTimePutsTheLatestBookFirst() {
        Application app = sortBy(1);
        DatabaseHelper downloads = new DatabaseHelper(app);
        ShelfBookmarkDb shelf = ShelfBookmarkDb.getInstance(app);
        shelf.upsertBookmark("c-old", "read long ago", 1, "ch1", "Chapter 1", null, null, 0, "1.0%");
        // updateFolderId puts the bookmarked book into folder f-2, alongside the stored book
        // below.
        shelf.updateFolderId("c-old", "f-2");
        ContentValues longAgo = new ContentValues();
        // Sets the bookmark's update_order to a fixed old timestamp, so the row inserted next is
        // the newer one.
        longAgo.put("update_order", "2000/01/01 08:00:00");
        shelf.updateBookmark(longAgo, "content_id = ?", new String[] { "c-old" });
        DownloadData stored = new DownloadData();
        stored.contentId = "c-new";
        stored.name = "stored now";
        stored.contentType = "1";
        stored.folderId = "f-2";
        downloads.insert(stored);

        assertEquals(java.util.Arrays.asList("stored now", "read long ago"),
                names(new FolderContentLoader(app).loadItems("f-2")));
    }
}
