/*
 * A serializable holder for one book's bookmark, with public fields and no behaviour.
 */
package com.obletec.bplusc.database.entity;

import java.io.Serializable;

/**
 * The bookmark of one book, read from the shelfbookmark table.
 */
public class BookmarkDetail implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public int addToBookshelf;
    public String bigLogo;
    public String bookmarkId;
    public String chapterId;
    public String chapterName;
    public String contentId;
    public String contentName;
    public String contentType;
    public int isUpdate;
    public int position;
    public String readProgress;
    public String smallLogo;
    public String updateOrder;
}
