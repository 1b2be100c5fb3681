package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;

import java.util.ArrayList;

/** Reads the bookmark an add-bookmark reply gives back, with its new id. */
public class BookmarkResponseParser {

    private static BookmarkResponseParser instance;

    public static synchronized BookmarkResponseParser getInstance() {
        if (instance == null) {
            instance = new BookmarkResponseParser();
        }
        return instance;
    }

    /**
     * The reply's first bookmark; a reply that holds only a bookmarkID element gives an entry with
     * just that id. Never null.
     */
    public BookmarkEntry parse(ResponseData data) {
        ArrayList<BookmarkEntry> entries = BookmarkParser.getInstance().parse(data);
        if (!entries.isEmpty()) {
            return entries.get(0);
        }
        BookmarkEntry entry = new BookmarkEntry();
        if (data != null) {
            ArrayList<com.obletec.bplusc.presenter.xml.ResponseItem> ids = data.selectAll("bookmarkID");
            if (ids != null) {
                entry.setBookmarkId(ids.get(0).getText());
            }
        }
        return entry;
    }
}
