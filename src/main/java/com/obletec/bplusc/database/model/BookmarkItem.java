package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A book on the shelf with the reader's bookmark in it, as the shelfbookmark and systembookmark tables and the cloud bookmark list hold it.
 */
public class BookmarkItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public int addToBookshelf;
    public String bigLogo;
    public String contentId;
    public String contentName;
    public int contentType;
    public String extra;
    public String folderId;
    public int isUpdate;
    public int page;
    public String path;
    public String readProgress;
    public String smallLogo;
    public int source;
    public int state;
    public long time;
    public String title;

    /** The chapter the reader is in and when the bookmark was taken, as a download row holds them. */
    public String chapterId;
    public long timestamp;

    /** The bookmark's own id and name, as a page's source shows them. */
    public String id;
    public String name;

    public BookmarkItem() {
    }

    /** A table-of-contents entry: its title and the target it points at. */
    public BookmarkItem(String title, String href) {
        this.title = title;
        this.href = href;
    }

    /** A chapter of a local book: its title and where its text starts. */
    public BookmarkItem(String title, long offset) {
        this.title = title;
        this.offset = offset;
    }

    /** A page of a document: its title, the page and when it was marked. */
    public BookmarkItem(String title, int page, long time) {
        this.title = title;
        this.page = page;
        this.time = time;
    }

    public String getChapterId() {
        return location.chapterId != null ? location.chapterId : chapterId;
    }

    public int getPosition() {
        return location.position;
    }

    public String getBookmarkId() {
        return location.bookmarkId;
    }

    /** A copy with its own position, so that moving one leaves the other where it was. */
    public BookmarkItem copy() {
        BookmarkItem item;
        try {
            item = (BookmarkItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        Location own = new Location();
        own.bookmarkId = location.bookmarkId;
        own.chapterId = location.chapterId;
        own.chapterName = location.chapterName;
        own.position = location.position;
        own.page = location.page;
        own.updateOrder = location.updateOrder;
        own.timeStamp = location.timeStamp;
        item.location = own;
        item.mark = own;
        item.bookmark = own;
        item.chapter = own;
        item.chapterInfo = own;
        return item;
    }

    /** As a chapter of a parsed book: where its text starts in the file, and how long it is. */
    public long startOffset;
    public long length;
    /** Where the chapter's text begins for paging; the table-of-contents entry's target. */
    public long baseOffset;
    public long offset;
    public int chapterOffset;
    public String href;
    public int index;

    private BookmarkItem previous;
    private BookmarkItem next;

    public BookmarkItem getPrevious() {
        return previous;
    }

    public void setPrevious(BookmarkItem previous) {
        this.previous = previous;
    }

    public BookmarkItem getNext() {
        return next;
    }

    public void setNext(BookmarkItem next) {
        this.next = next;
    }

    /**
     * Where the reader stands in the book. The names below are one and the same object, so a
     * value written through one is read through the others.
     */
    public Location location = new Location();
    public Location mark = location;
    public Location bookmark = location;
    public Location chapter = location;
    public Location chapterInfo = location;

    /** The bookmark's position in the book. */
    public static class Location implements Serializable {

        private static final long serialVersionUID = 1L;

        public String bookmarkId;
        public String chapterId;
        public String chapterName;
        public int position;
        public int page;
        public String updateOrder;
        public String timeStamp;
    }
}
