/*
 * Orders BookmarkItem objects by their time field, newest first, for BookmarkStore.getBookmarks; a
 * pair where either object is not a BookmarkItem compares as equal.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.database.model.BookmarkItem;

import java.util.Comparator;

class BookmarkComparator implements Comparator {
    final BookmarkStore store;

    BookmarkComparator(BookmarkStore bookmarkStore) {
        this.store = bookmarkStore;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        int result = 0;
        if (obj1 instanceof BookmarkItem && obj2 instanceof BookmarkItem) {
            BookmarkItem bi1 = (BookmarkItem) obj1;
            BookmarkItem bi2 = (BookmarkItem) obj2;
            // An earlier time returns 1, so it sorts later: times 100 and 200 give 1.
            if (bi1.time < bi2.time) {
                result = 1;
            } else if (bi1.time != bi2.time) {
                result = -1;
            } else {
                result = 0;
            }
        }
        return result;
    }
}
