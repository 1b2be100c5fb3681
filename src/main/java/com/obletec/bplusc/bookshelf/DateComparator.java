package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.util.Comparator;

/** Orders the file list newest first. */
class DateComparator implements Comparator {

    final LocalFileActivity activity;

    DateComparator(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b) {
        long ta = a instanceof FileItem ? ((FileItem) a).lastModified() : ((File) a).lastModified();
        long tb = b instanceof FileItem ? ((FileItem) b).lastModified() : ((File) b).lastModified();
        return ta > tb ? -1 : (ta == tb ? 0 : 1);
    }
}
