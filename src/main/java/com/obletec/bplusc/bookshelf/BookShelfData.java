package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * The shelf's records as the grid's clicks use them: kept by {@link BookshelfManager}, with the
 * opening of a book imported from the card.
 */
public class BookShelfData {

    private final Context context;

    private final BookshelfManager manager;

    public BookShelfData(Context context) {
        this.context = context;
        this.manager = BookshelfManager.getInstance(context);
    }

    /** Opens the imported file in the local-book reader; a file gone from the card is only reported. */
    public void findExistingItem(DownloadData book) {
        new BookLauncher(context).openLocalFile(book);
    }

    public void removeItem(DownloadData book) {
        manager.removeItem(book);
    }

    public void removeByContentId(DownloadData book) {
        manager.removeByContentId(book);
    }

    public int getReadCount(DownloadData book) {
        return manager.getReadCount(book);
    }
}
