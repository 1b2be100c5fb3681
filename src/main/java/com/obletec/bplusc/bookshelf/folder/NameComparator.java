/*
 * Comparator that orders shelf items by their book's sort name for the folder content loader.
 */
package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.logging.StringUtils;

import java.util.Comparator;

class NameComparator implements Comparator {
    final FolderContentLoader loader;

    NameComparator(FolderContentLoader loader) {
        this.loader = loader;
    }

    /**
     * Empty sort names go last. Non-empty names compare ignoring case. Two empty names compare
     * equal.
     */
    public int compareByName(ShelfItem a, ShelfItem b) {
        if (StringUtils.isEmpty(a.book.sortName)) {
            return StringUtils.isEmpty(b.book.sortName) ? 0 : 1;
        }
        // Example: sort names "b", "", "A" end up as "A", "b", "".
        return StringUtils.isEmpty(b.book.sortName) ? -1 : a.book.sortName.compareToIgnoreCase(b.book.sortName);
    }

    @Override
    public int compare(Object a, Object b) {
        // Items that are not ShelfItem make the cast throw ClassCastException.
        return compareByName((ShelfItem) a, (ShelfItem) b);
    }
}
