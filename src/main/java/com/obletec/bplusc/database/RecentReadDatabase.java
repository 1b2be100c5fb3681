package com.obletec.bplusc.database;

import android.content.Context;

/**
 * The recently read books under the name the magazine reader uses: BookmarkDao.
 */
public final class RecentReadDatabase {

    private RecentReadDatabase() {
    }

    public static BookmarkDao getInstance(Context context) {
        return BookmarkDao.getInstance(context);
    }
}
