/*
 * Holds one bookmark's fields; BookmarkParser.toEntry fills it from a Bookmark element, and
 * BookmarkListParser copies it into a BookmarkItem.
 */
package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;
import java.util.ArrayList;

/** A bookmark of a comic or magazine. */
public class BookmarkEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookmarkId;
    private String chapterId;
    /**
     * Taken from pageIndex or pageOrder, and set to position when neither is present;
     * BookmarkListParser does not copy it.
     */
    private int pageIndex;
    /**
     * 0 when the reply has no position element.
     */
    private int position;
    private String contentId;
    /**
     * Kept as the reply's text, read from createTime or else timeStamp.
     */
    private String createTime;

    public String getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
