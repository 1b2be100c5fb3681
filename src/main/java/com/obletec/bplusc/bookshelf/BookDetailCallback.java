package com.obletec.bplusc.bookshelf;

/** When a book's detail dialog closes the shelf shows what it may have changed. */
class BookDetailCallback implements ActionCallback {

    final LocalBookShelf2 shelf;

    BookDetailCallback(LocalBookShelf2 shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onDismiss() {
        shelf.detailDialog = null;
        shelf.refreshView();
    }
}
