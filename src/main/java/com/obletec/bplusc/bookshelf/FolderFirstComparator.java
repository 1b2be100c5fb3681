package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.util.Comparator;

/** Orders a folder's entries: folders first, each group by name ignoring case. */
class FolderFirstComparator implements Comparator {

    final LocalFileActivity activity;

    FolderFirstComparator(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b) {
        boolean dirA = isDirectory(a);
        boolean dirB = isDirectory(b);
        if (dirA != dirB) {
            return dirA ? -1 : 1;
        }
        return NameComparator.nameOf(a).compareToIgnoreCase(NameComparator.nameOf(b));
    }

    private static boolean isDirectory(Object o) {
        return o instanceof FileItem ? ((FileItem) o).isDirectory() : ((File) o).isDirectory();
    }
}
