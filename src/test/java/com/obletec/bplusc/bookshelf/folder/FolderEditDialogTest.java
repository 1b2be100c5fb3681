/*
 * Robolectric tests of shelf folders: making a folder from two saved local books through
 * FolderEditDialog, renaming a folder from the grid's long-press menu, and grouping a bookmarked
 * online book under its folder. Each test writes its data through LocalFileUtil, ShelfBookmarkDb
 * or FolderTable, then checks the result two ways: through BookshelfList.reload, and through the
 * grid of the activity that LocalMainActivityTest.startShelf returns. DatabaseHelper.close runs
 * before every test, so no test sees a connection another test left open.
 */
package com.obletec.bplusc.bookshelf.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.BookshelfList;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.FolderTable;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.FolderRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderEditDialogTest {

    @Before
    public void freshProcess() {
        // The static close runs before each test, so the helpers and stores that the test creates
        // open the database again instead of reusing one from an earlier test.
        DatabaseHelper.close();
    }

    /**
     * Reloads the shelf and returns its first FolderItem, or null when it holds none; with several
     * folders it cannot say which one, so each test here makes at most one.
     */
    private static FolderItem findFolder(Context context) {
        for (Object item : new BookshelfList(context).reload()) {
            if (item instanceof FolderItem) {
                return (FolderItem) item;
            }
        }
        return null;
    }

    /**
     * Two books on the shelf go into a new folder named in the dialog; the shelf then shows the
     * folder holding them, and tapping its cell opens the folder's book list.
     */
    @Test
    public void newFolderTakesTheChosenBooks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalFileUtil.saveToDatabase(LocalMainActivityTest.writeBook("Autumn.txt", "leaves\n"), app);
        LocalFileUtil.saveToDatabase(LocalMainActivityTest.writeBook("Winter.txt", "snow\n"), app);
        Activity shelf = LocalMainActivityTest.startShelf();
        List<Object> books = new ArrayList<Object>();
        // Only ShelfItem entries, the loose books, are collected, so the dialog is handed exactly
        // the two books saved above and no folder.
        for (Object item : new BookshelfList(app).reload()) {
            if (item instanceof ShelfItem) {
                books.add(item);
            }
        }
        assertEquals(2, books.size());

        FolderEditDialog dialog = new FolderEditDialog(shelf, books, 1);
        dialog.show();
        dialog.nameInput.setText("Seasons");
        dialog.findViewById(R.id.save).performClick();
        FolderItem folder = null;
        // The save is not assumed to finish at once: this polls up to 100 times, draining the main
        // looper and sleeping 50 ms each round, so it waits at most about 5 seconds before the
        // null check below fails.
        for (int i = 0; i < 100 && folder == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            folder = findFolder(app);
        }

        assertNotNull("the shelf lists the new folder", folder);
        assertEquals("Seasons", folder.folder.name);
        assertEquals(2, folder.books.size());

        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        int cell = -1;
        // Keeps the index of the last FolderItem in the adapter; it stays -1 when the grid shows
        // no folder, which the assertTrue below catches.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof FolderItem) {
                cell = i;
            }
        }
        assertTrue("the shelf shows the folder", cell >= 0);
        // The click is given no view, only a position; the shelf's item listener must start
        // FolderDetailListActivity carrying the folder's name and id, which getNextStartedActivity
        // then reports.
        grid.performItemClick(null, cell, cell);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(FolderDetailListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Seasons", opened.getStringExtra("FolderName"));
        assertEquals(folder.folder.id, opened.getStringExtra("FolderID"));
    }

    /**
     * Depth-first search for a TextView whose text equals the string and which isShown, so a label
     * on a hidden view or under a hidden parent does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A book read online, put in the folder "Trips". */
    private static Context bookReadOnlineInTrips() {
        Context app = RuntimeEnvironment.getApplication();
        // The helper is constructed before the bookmark store is taken, the same order
        // ShelfBookmarkDbTest uses in its setup.
        new DatabaseHelper(app);
        ShelfBookmarkDb.getInstance(app).upsertBookmark("b9", "Sea Road", 1, "ch1", "Chapter 1", null, null, 0,
                "3.0%");
        // Ties bookmark b9 to folder id f-3; the folder record inserted next uses the same id,
        // which is how the shelf finds "Trips" as the book's folder.
        ShelfBookmarkDb.getInstance(app).updateFolderId("b9", "f-3");
        FolderRecord trips = new FolderRecord();
        trips.folderId = "f-3";
        trips.folderName = "Trips";
        new FolderTable(app).insert(trips);
        return app;
    }

    /** Holding a folder on the shelf offers Rename; the name typed there is what the shelf then shows. */
    @Test
    public void renamedFolderShowsItsNewNameOnTheShelf() {
        Context app = bookReadOnlineInTrips();
        Activity shelf = LocalMainActivityTest.startShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof FolderItem) {
                cell = i;
            }
        }
        assertTrue(shows(grid, "Trips"));

        // The listener is called directly with grid.getChildAt(cell), which matches the adapter
        // position only while the first visible grid child is position 0. The menu it opens is the
        // latest dialog until its rename button replaces it with a FolderEditDialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(cell), cell, cell);
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        FolderEditDialog rename = (FolderEditDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("Journeys");
        rename.findViewById(R.id.save).performClick();
        // Only one looper drain follows the save, so the renamed label must be on the grid once
        // main-thread work is done.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(grid, "Journeys"));
        assertEquals("Journeys", findFolder(app).folder.name);
    }

    /** A book read online and put in a folder stands in that folder on the shelf, not loose. */
    @Test
    public void bookReadOnlineStaysInItsFolder() {
        Context app = bookReadOnlineInTrips();

        FolderItem folder = findFolder(app);

        assertNotNull(folder);
        // The bookmark made in bookReadOnlineInTrips is the only book in the folder, named by its
        // content name "Sea Road".
        assertEquals(1, folder.books.size());
        assertEquals("Sea Road", ((ShelfItem) folder.books.get(0)).book.name);
    }
}
