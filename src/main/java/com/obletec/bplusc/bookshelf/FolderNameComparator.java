package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.logging.BookInfoManager;
import com.obletec.bplusc.logging.StringUtils;

import java.util.Comparator;

/**
 * Orders folders by the sort key BookInfoManager gives for each name, ignoring case. A folder with
 * an empty name goes after one with a name.
 */
class FolderNameComparator implements Comparator {
    final BookshelfList list;
    FolderNameComparator(BookshelfList list) {
        this.list = list;
    }

    public int compareByName(FolderItem folder1, FolderItem folder2) {
        if (StringUtils.isEmpty(folder1.folder.name)) {
            return StringUtils.isEmpty(folder2.folder.name) ? 0 : 1;
        }

        if (StringUtils.isEmpty(folder2.folder.name)) {
            return -1;
        }
        BookInfoManager bim = BookInfoManager.getInstance();
        String str1 = bim.getSortKey(folder1.folder.name);
        String str2 = bim.getSortKey(folder2.folder.name);

        return str1.compareToIgnoreCase(str2);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((FolderItem)object1, (FolderItem)object2);
    }
}
