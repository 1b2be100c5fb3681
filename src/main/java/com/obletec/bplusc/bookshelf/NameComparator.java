/*
 * Sorts a mix of FileItem and File entries by their names, ignoring case, so "b.txt" comes after
 * "A.txt".
 */
package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.util.Comparator;

/** Orders the file list by name, ignoring case. */
class NameComparator implements Comparator {

    final LocalFileActivity activity;

    NameComparator(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b) {
        return nameOf(a).compareToIgnoreCase(nameOf(b));
    }

    /**
     * A FileItem gives its own name; anything else is cast to File and must be one.
     */
    static String nameOf(Object o) {
        if (o instanceof FileItem) {
            return ((FileItem) o).getName();
        }
        return ((File) o).getName();
    }
}
