/*
 * Shelf entry for a folder that keeps its books and tracks the newest book update time as the
 * folder's time.
 */
package com.obletec.bplusc.bookshelf.folder;

import java.util.ArrayList;
import java.util.List;

import com.obletec.bplusc.bookshelf.BaseShelfItem;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.model.FolderInfo;

public class FolderItem
        extends BaseShelfItem {

    public FolderInfo folder;
    public List books = new ArrayList();

    /**
     * The first book sets the time outright; later ones only raise it, so times 5, 3, 9 leave 9.
     */
    public void addBook(ShelfItem bookItem) {
        if (this.books.size() == 0) {
            this.folder.time = bookItem.book.updateTime;
        } else if (bookItem.book.updateTime > this.folder.time) {
            this.folder.time = bookItem.book.updateTime;
        }
        this.books.add(bookItem);
    }
}
