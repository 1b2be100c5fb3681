package com.obletec.bplusc.database;

import android.content.Context;

/**
 * The shelf bookmarks under the name the magazine reader uses: ShelfBookmarkDb.
 */
public final class BookshelfDatabase {

    private BookshelfDatabase() {
    }

    public static ShelfBookmarkDb getInstance(Context context) {
        return ShelfBookmarkDb.getInstance(context);
    }
}
