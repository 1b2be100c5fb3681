/*
 * Comparator that orders shelf items by their book's update time, newest first.
 */
package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.ShelfItem;

import java.util.Comparator;

class TimeComparator implements Comparator {
    final FolderContentLoader loader;

    TimeComparator(FolderContentLoader loader) {
        this.loader = loader;
    }

    public int compareByTime(ShelfItem a, ShelfItem b) {
        long ta = a.book.updateTime;
        long tb = b.book.updateTime;
        // The larger time sorts first: 200 vs 100 returns -1. Comparing rather than subtracting
        // keeps a large long difference from overflowing the int result.
        return ta == tb ? 0 : ta < tb ? 1 : -1;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByTime((ShelfItem) a, (ShelfItem) b);
    }
}
