/*
 * A serializable holder of public fields for one cloud shelf entry; readSchedule and timeStamp are
 * strings and position is an int.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One entry of the bookshelf sent to the cloud.
 */
public class BookmarkCloudInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String contentId;
    public String fascicleIds;
    public String folderId;
    public String folderLastTime;
    public String folderName;
    public int isFascicle;
    public int onlineOrDownload;
    public int position;
    public String readSchedule;
    public String timeStamp;
}
