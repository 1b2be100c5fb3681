/*
 * A serializable holder of public fields with no checks. Unlike D2Bookshelf and LocalBook, each
 * new instance starts with its own Location in bookmark, so the position can be written without a
 * null check. bookmarkId and chapterId here are separate from the Location's fields of the same
 * names, and nothing keeps them in step.
 */
package com.obletec.bplusc.database.entity;

import com.obletec.bplusc.database.model.BookmarkItem;

import java.io.Serializable;

/**
 * A shelf bookmark row as ShelfBookmarkDb writes it and the download manager copies it.
 */
public class BookmarkInfo implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String authorName;
    /** Where the reader stands in the book. */
    public BookmarkItem.Location bookmark = new BookmarkItem.Location();
    public String readSchedule;
    public String bigLogo;
    public String bookType;
    public String bookmarkId;
    public String chapterId;
    public String chapterInfo;
    public String chapterName;
    public String chapterNum;
    public String contentId;
    public String contentName;
    public String contentType;
    public String description;
    public String fascicleId;
    public String fileSize;
    public String folderId;
    public int id;
    public int isUpdate;
    public String issueName;
    public String lastReadTime;
    public int position;
    public int readPosition;
    public String readProgress;
    public String smallLogo;
    public int state;
    public String subtitle;
    public String updateOrder;
}
