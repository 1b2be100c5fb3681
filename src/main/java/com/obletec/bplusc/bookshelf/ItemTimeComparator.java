package com.obletec.bplusc.bookshelf;

import java.util.Comparator;

class ItemTimeComparator implements Comparator {
    final BookshelfList list;
    ItemTimeComparator(BookshelfList list) {
        this.list = list;
    }

    // newest first
    public int compareByTime(ShelfItem item1, ShelfItem item2) {
    	// The larger updateTime comes first. Equal values compare as 0, so a stable sort keeps their
    	// input order.
    	long time1 = item1.book.updateTime;
    	long time2 = item2.book.updateTime;
		return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByTime((ShelfItem)object1, (ShelfItem)object2);
    }

}
