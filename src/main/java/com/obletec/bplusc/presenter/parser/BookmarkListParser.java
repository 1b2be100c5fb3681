/*
 * Builds the listening book's BookmarkItem list by reading each Bookmark element with
 * BookmarkParser.toEntry and copying the entry's fields into the item's location. The chapter name
 * is read straight from the element, because BookmarkEntry has no field for it.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/** Reads a bookmark reply into the bookmark items the listening book keeps. */
public class BookmarkListParser {

    private static BookmarkListParser instance;

    public static synchronized BookmarkListParser getInstance() {
        if (instance == null) {
            instance = new BookmarkListParser();
        }
        return instance;
    }

    /** The bookmarks in the reply, in order; empty when there are none or data is null. */
    public ArrayList<BookmarkItem> parse(ResponseData data) {
        ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
        // A null reply gives an empty list, so callers never get null.
        if (data == null) {
            return items;
        }
        ArrayList<ResponseItem> found = data.selectAll("Bookmark");
        // selectAll can return null when no Bookmark elements exist; that case also yields an
        // empty list.
        if (found != null) {
            for (ResponseItem node : found) {
                BookmarkEntry entry = BookmarkParser.toEntry(node);
                BookmarkItem item = new BookmarkItem();
                item.contentId = entry.getContentId();
                item.location.bookmarkId = entry.getBookmarkId();
                item.location.chapterId = entry.getChapterId();
                // BookmarkEntry does not carry the chapter name, so it is read from the node
                // itself.
                item.location.chapterName = node.getChildText("chapterName");
                item.location.position = entry.getPosition();
                // createTime already falls back to timeStamp in toEntry.
                item.location.timeStamp = entry.getCreateTime();
                items.add(item);
            }
        }
        return items;
    }
}
