/*
 * Supplies the shelf's item list by returning the books currently held by the shelf's file
 * scanner.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

class BookListProvider implements ItemProvider {
    final LocalBookShelf shelf;

    BookListProvider(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public List getItems() {
        return shelf.fileScanner.getBooks();
    }
}
