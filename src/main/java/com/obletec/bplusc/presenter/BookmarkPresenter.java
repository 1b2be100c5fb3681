package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.parser.BookmarkParser;

/** The readers' name for {@link BookmarkParser}: reads the bookmarks of a bookmark reply. */
public class BookmarkPresenter extends BookmarkParser {

    private static BookmarkPresenter instance;

    public static synchronized BookmarkPresenter getInstance() {
        if (instance == null) {
            instance = new BookmarkPresenter();
        }
        return instance;
    }
}
