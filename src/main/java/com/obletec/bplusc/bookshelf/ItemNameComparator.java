package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.logging.StringUtils;

import java.util.Comparator;

/**
 * Orders items by book name, ignoring case, and puts an empty name after one with a name. Used
 * when the sort type is anything but 1.
 */
class ItemNameComparator implements Comparator {
    final BookshelfList list;
    ItemNameComparator(BookshelfList list) {
        this.list = list;
    }

    public int compareByName(ShelfItem item1, ShelfItem item2) {
        if (StringUtils.isEmpty(item1.book.name)) {
            return StringUtils.isEmpty(item2.book.name) ? 0 : 1;
        }

        if (StringUtils.isEmpty(item2.book.name)) {
            return -1;
        }

        return item1.book.name.compareToIgnoreCase(item2.book.name);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((ShelfItem)object1, (ShelfItem)object2);
    }

}
