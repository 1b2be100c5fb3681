/*
 * A serializable holder of public fields for one downloaded book, with no behaviour.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A downloaded book as the bookshelf sync uploads it to the cloud shelf.
 */
public class D2Bookshelf implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bigLogo;
    /**
     * Null until someone assigns it, unlike BookmarkInfo, which creates its own Location.
     */
    public BookmarkItem.Location bookmark;
    public String chapterId;
    public String contentId;
    public String contentName;
    public String contentType;
    public int downloadState;
    /**
     * A raw list that starts empty, so nothing here limits what type its elements have.
     */
    public ArrayList fascicleList = new ArrayList();
    public String filePath;
    public String folderId;
    public String onlineFlag;
    public String onlineId;
    public int position;
    public String readSchedule;
    public long timeStamp;
}
