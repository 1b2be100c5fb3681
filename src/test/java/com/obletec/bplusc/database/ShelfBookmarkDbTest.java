/*
 * Tests of ShelfBookmarkDb and its merge with cloud bookmarks. upsertBookmark puts a book on the
 * shelf and moves its mark, keeps stored logos when given blank or null ones, and keeps names that
 * contain apostrophes. BookshelfSyncManager.mergeLocalItem sets the update flag without moving the
 * chapter. Setup closes DatabaseHelper, builds a new helper and only then takes the
 * ShelfBookmarkDb instance, and teardown closes the helper again.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obletec.bplusc.bookshelf.BookshelfSyncManager;
import com.obletec.bplusc.database.entity.BookmarkDetail;
import com.obletec.bplusc.database.model.BookmarkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf keeps where the reader stands in each book. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookmarkDbTest {

    private ShelfBookmarkDb shelf;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close();
        // The helper is built before the store is taken, so the store works on the connection this
        // test opened.
        new DatabaseHelper(app);
        shelf = ShelfBookmarkDb.getInstance(app);
    }

    @After
    public void close() {
        DatabaseHelper.close();
    }

    @Test
    public void readingABookPutsItOnTheShelfAndMovesItsMark() {
        // The book is not on the shelf until the first upsert writes its row.
        assertFalse(shelf.isOnShelf("b1"));
        shelf.upsertBookmark("b1", "Book one", 1, "ch1", "Chapter 1", "http://127.0.0.1/s.png",
                "http://127.0.0.1/b.png", 120, "3.5%");
        assertTrue(shelf.isOnShelf("b1"));

        // read on: a blank logo keeps the stored one
        shelf.upsertBookmark("b1", "Book one", 1, "ch2", "Chapter 2", " ", null, 40, "7.0%");
        // Besides the blank small logo, the null big logo also leaves the stored address in place.
        BookmarkDetail mark = shelf.getBookmarkByContent("b1");
        assertEquals("ch2", mark.chapterId);
        assertEquals("Chapter 2", mark.chapterName);
        assertEquals(40, mark.position);
        assertEquals("7.0%", mark.readProgress);
        assertEquals("http://127.0.0.1/s.png", mark.smallLogo);
        assertEquals("http://127.0.0.1/b.png", mark.bigLogo);
        assertEquals(1, mark.addToBookshelf);
    }

    /** Reading on in a book whose names hold an apostrophe keeps them as given. */
    @Test
    public void readingOnKeepsNamesWithAnApostrophe() {
        shelf.upsertBookmark("b3", "Aesop's Fables", 1, "ch1", "The Fox's Tale", null, null, 0, "1.0%");
        // The second call updates the row made by the first, and the apostrophes must survive both
        // the insert and the update.
        shelf.upsertBookmark("b3", "Aesop's Fables", 1, "ch2", "The Crow's Tale", null, null, 10, "2.0%");
        BookmarkDetail mark = shelf.getBookmarkByContent("b3");
        assertEquals("The Crow's Tale", mark.chapterName);
        assertEquals("Aesop's Fables", mark.contentName);
    }

    /** A cloud bookmark saying the book has new chapters marks the shelf's copy; an older mark stays. */
    @Test
    public void cloudSyncMarksTheShelfBookUpdated() {
        shelf.upsertBookmark("b2", "Book two", 1, "ch4", "Chapter 4", null, null, 80, "9.0%");
        BookmarkItem cloud = new BookmarkItem();
        cloud.contentId = "b2";
        cloud.contentType = 1;
        cloud.isUpdate = 1;
        cloud.chapterInfo.chapterId = "ch1";
        // The cloud mark points at ch1 with an old update order, while the shelf stands at ch4.
        cloud.chapterInfo.updateOrder = "20000101 00:00:00";
        BookshelfSyncManager sync = new BookshelfSyncManager(RuntimeEnvironment.getApplication());
        // SYNC_LOCAL is read through the instance.
        sync.mergeLocalItem(cloud, sync.SYNC_LOCAL);

        BookmarkDetail mark = shelf.getBookmarkByContent("b2");
        assertEquals(1, mark.isUpdate);
        assertEquals("ch4", mark.chapterId);
        // After the merge the shelf stays at ch4, and the cloud item's own chapterId has been
        // overwritten with ch4.
        assertEquals("ch4", cloud.chapterInfo.chapterId);
    }
}
