package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Reads the bookmarks of a bookmark reply (getContentBookmark, addSystemBookmark and the like):
 * every Bookmark element, wherever it stands, gives one entry.
 */
public class BookmarkParser {

    private static BookmarkParser instance;

    public static synchronized BookmarkParser getInstance() {
        if (instance == null) {
            instance = new BookmarkParser();
        }
        return instance;
    }

    /** The bookmarks in the reply, in order; empty when there are none or data is null. */
    public ArrayList<BookmarkEntry> parse(ResponseData data) {
        ArrayList<BookmarkEntry> entries = new ArrayList<BookmarkEntry>();
        if (data == null) {
            return entries;
        }
        ArrayList<ResponseItem> items = data.selectAll("Bookmark");
        if (items != null) {
            for (ResponseItem item : items) {
                entries.add(toEntry(item));
            }
        }
        return entries;
    }

    public ArrayList<BookmarkEntry> parseBookmarkList(ResponseData data) {
        return parse(data);
    }

    public ArrayList<BookmarkEntry> parseBookmarks(ResponseData data) {
        return parse(data);
    }

    static BookmarkEntry toEntry(ResponseItem item) {
        BookmarkEntry entry = new BookmarkEntry();
        entry.setBookmarkId(item.getChildText("bookmarkID", "bookmarkId"));
        entry.setContentId(item.getChildText("contentID", "contentId"));
        entry.setChapterId(item.getChildText("chapterID", "chapterId"));
        entry.setPosition(item.getChildInt(0, "position"));
        entry.setPageIndex(item.getChildInt(entry.getPosition(), "pageIndex", "pageOrder"));
        entry.setCreateTime(item.getChildText("createTime", "timeStamp"));
        return entry;
    }
}
