package com.obletec.bplusc.bookshelf.folder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.DatabaseHelper;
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

    @After
    public void close() {
        DatabaseHelper.close();
    }

    @Test
    public void folderSortedByNameOrdersBooksByTheirStoredNames() {
        Application app = RuntimeEnvironment.getApplication();
        ReaderPreferences.load2(app);
        ReaderPreferences.setLocalBookSortType(3);
        ReaderPreferences.commit();
        DatabaseHelper downloads = new DatabaseHelper(app);
        String[] names = { "cedar", "Atlas", "birch", "Dune", "alder" };
        for (int i = 0; i < names.length; i++) {
            DownloadData book = new DownloadData();
            book.contentId = "c" + i;
            book.name = names[i];
            book.contentType = "1";
            book.folderId = "f-1";
            downloads.insert(book);
        }

        List items = new FolderContentLoader(app).loadItems("f-1");

        List<String> shown = new ArrayList<String>();
        for (Object item : items) {
            if (item instanceof ShelfItem) {
                shown.add(((ShelfItem) item).book.name);
            }
        }
        assertEquals(java.util.Arrays.asList("alder", "Atlas", "birch", "cedar", "Dune"), shown);
    }
}
