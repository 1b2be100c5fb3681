package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * What a tap on a shelf book does with its row: a book imported from the card or read online opens
 * in its reader; the read count of a finished download comes from {@link BookshelfManager}.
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

    /** Opens a book read online (a bookmark row, no file) in its reader at the chapter left. */
    public void removeItem(DownloadData book) {
        new BookLauncher(context).openBook(book);
    }

    /** Opens a recently read book (a shelf bookmark row) in its reader at the chapter left. */
    public void removeByContentId(DownloadData book) {
        new BookLauncher(context).openBook(book);
    }

    public int getReadCount(DownloadData book) {
        return manager.getReadCount(book);
    }
}
