/*
 * Loads the items shown for one folder on the bookshelf grid. loadItems refreshes the bookshelf
 * manager, clears the loader's item list, appends the folder books and shelf books as one list
 * sorted by the sort preference (1 means update time, anything else means name), then pads it with
 * invisible placeholder items. Every folder book, and each shelf book of an unsupported local
 * type, starts a cover load along the way. The returned list is the loader's own field, so the
 * next loadItems call clears and refills that same object.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;

import com.obletec.bplusc.bookshelf.BaseShelfItem;
import com.obletec.bplusc.bookshelf.BookShelfGridMetrics;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.CoverImageLoader;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FolderContentLoader {
    private Context context;
    private int columnCount;
    private CoverImageLoader recentHelper;
    private BookshelfManager database;
    private List items;
    private Comparator nameComparator;
    private Comparator timeComparator;

    public FolderContentLoader(Context context) {
        // 9 holds only until the grid metrics supply the real column count a few lines below.
        this.columnCount = 9;
        this.nameComparator = new NameComparator(this);
        this.timeComparator = new TimeComparator(this);

        this.context = context;
        this.items = new ArrayList();
        this.columnCount = (new BookShelfGridMetrics(this.context)).getColumnCount();
        this.recentHelper = new CoverImageLoader();
    }

    /**
     * First pads the count up to a multiple of 3, then adds more until the list holds at least
     * columnCount items. Example with 9 columns and 4 items: 4 % 3 = 1 adds two (6), then the loop
     * adds three to reach 9. With 10 items: two are added to reach 12 and the loop stops at once.
     */
    private void fillPlaceholders() {
        if (this.items.size() % 3 == 1) {
            for (int i = 0; i < 2; i++) {
                BaseShelfItem item = new BaseShelfItem();
                item.visible = false;
                item.itemType = BaseShelfItem.PLACEHOLDER_KIND;
                this.items.add(item);
            }
        } else if (this.items.size() % 3 == 2) {
            BaseShelfItem item = new BaseShelfItem();
            item.visible = false;
            item.itemType = BaseShelfItem.PLACEHOLDER_KIND;
            this.items.add(item);
        }
        while (true) {
            if (this.items.size() >= this.columnCount) return;
            {
                BaseShelfItem item = new BaseShelfItem();
                item.visible = false;
                item.itemType = BaseShelfItem.PLACEHOLDER_KIND;
                this.items.add(item);
            }
        }
    }

    private void recordRecent(DownloadData book) {
        this.recentHelper.loadCover(book);
    }

    /**
     * Fetches the manager singleton on first use. queryShelfBooks reads the field directly, so it
     * depends on this having run first, which queryFolderContents ensures by calling
     * queryFolderBooks before it.
     */
    private BookshelfManager getDatabase() {
        if (database == null) {
            database = BookshelfManager.getInstance(context);
        }
        return database;
    }

    /**
     * Collections.sort is stable, so items with equal keys keep folder books ahead of shelf books.
     */
    private List queryFolderContents(String folderId) {
        List allItems = new ArrayList();
        List books = queryFolderBooks(folderId);
        allItems.addAll(books);

        List sub = queryShelfBooks(folderId);
        allItems.addAll(sub);

        if (ReaderPreferences.getLocalBookSortType() == 1) {
            Collections.sort(allItems, this.timeComparator);
        } else {
            Collections.sort(allItems, this.nameComparator);
        }
        return allItems;
    }

    /**
     * Wraps each folder book as a type 2 shelf item and starts its cover load; a null or empty
     * result gives an empty list.
     */
    private List queryFolderBooks(String folderId) {
        List items = new ArrayList();
        BookshelfManager dao = getDatabase();
        List books = dao.loadFolderContents(folderId);
        if (books != null && books.size() > 0) {
            int count = books.size();
            for (int i = 0; i < count; i++) {
                DownloadData book = (DownloadData) books.get(i);
                ShelfItem item = new ShelfItem();
                item.type = 2;
                item.book = book;
                items.add(item);
                recordRecent(book);
            }
        }
        return items;
    }

    /**
     * Supported local types become type 4 with no cover load; every other type becomes type 3 and
     * loads a cover. The sort type passed here does not fix the final order, since
     * queryFolderContents sorts the merged list again.
     */
    private List queryShelfBooks(String folderId) {
        List items = new ArrayList();
        int sortType = ReaderPreferences.getLocalBookSortType();
        List books = this.database.listItemsInFolder(sortType, folderId);
        if (books != null && books.size() > 0) {
            int count = books.size();
            for (int i = 0; i < count; i++) {
                ShelfItem item = new ShelfItem();
                DownloadData book = (DownloadData) books.get(i);
                if (LocalFileUtil.isSupportedType(book.type)) {
                    item.type = 4;
                } else {
                    item.type = 3;
                    recordRecent(book);
                }
                item.book = book;
                items.add(item);
            }
        }
        return items;
    }

    public List loadItems(String folderId) {
        BookshelfManager dao = getDatabase();
        dao.refreshAll();
        this.items.clear();
        appendItems(folderId);
        fillPlaceholders();
        return this.items;
    }

    /**
     * Called on its own, this adds to the current list without clearing it or adding placeholders.
     */
    public void appendItems(String folderId) {
        List contents = queryFolderContents(folderId);
        Iterator bit = contents.iterator();

        while (true) {
            if (!bit.hasNext())
                return;
            ShelfItem sub = (ShelfItem) bit.next();
            this.items.add(sub);
        }
    }
}
