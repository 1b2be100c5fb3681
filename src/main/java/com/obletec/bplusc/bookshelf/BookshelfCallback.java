package com.obletec.bplusc.bookshelf;

/**
 * Told how a shelf book's download went (by its place in the grid) and, on the shelf's other
 * screens, that the kind of books shown or a book changed. Each listener takes what it needs.
 */
public interface BookshelfCallback {

    default void onDownloadFinished(int position) {
    }

    default void onDownloadPaused(int position) {
    }

    default void onTypeChanged(int type) {
    }

    default void onBookChanged(int bookId) {
    }
}
