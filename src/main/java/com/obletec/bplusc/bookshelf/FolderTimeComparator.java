/*
 * Orders folders by their time field, larger first, for BookshelfList when the sort type is 1.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderItem;

import java.util.Comparator;

class FolderTimeComparator implements Comparator {
    final BookshelfList list;
    FolderTimeComparator(BookshelfList list) {
        this.list = list;
    }

    // newest first
    public int compareByTime(FolderItem folder1, FolderItem folder2) {
    	long time1 = folder1.folder.time;
    	long time2 = folder2.folder.time;
		// Example: times 5 and 9 give 1, so the folder with 9 sorts first.
		return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByTime((FolderItem)object1, (FolderItem)object2);
    }


}
