/*
 * A serializable holder of public fields with no behaviour, comparing a local book with the cloud
 * shelf. isUpdate and chargeMode are strings here, while isFascicle and onlineOrDownload are ints.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A book of the local shelf as the bookshelf sync compares it with the cloud shelf.
 */
public class LocalBook implements Serializable {

    private static final long serialVersionUID = 1L;

    public String authorName;
    public String bigLogo;
    /**
     * Null until assigned. It holds its own bookmarkId and chapterId, which are separate from this
     * object's fields of the same names.
     */
    public BookmarkItem.Location bookmark;
    /**
     * Written independently of bookmark.bookmarkId; nothing here copies one into the other.
     */
    public String bookmarkId;
    public String bookmarkType;
    public String chapterId;
    public String chapterName;
    public String chargeMode;
    public String contentId;
    public String contentName;
    public String contentType;
    public String description;
    public int downloadState;
    public String fascicleId;
    public String folderId;
    public String folderLastTime;
    public String folderName;
    public String id;
    public int isFascicle;
    public boolean isSerial;
    public String isUpdate;
    public String latestChapterId;
    public String latestChapterName;
    public int onlineOrDownload;
    public int position;
    public String readSchedule;
    public String smallLogo;
    public String speaker;
    public String speakerId;
    public String timeStamp;
}
