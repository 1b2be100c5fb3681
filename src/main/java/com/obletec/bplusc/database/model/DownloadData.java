/*
 * Holds one download row as plain public fields, with no checks on what is written to them. The
 * download list reads contentName (or name when that is null), progress and state, and it matches
 * rows by contentId and chapterId. Apart from fascicles and fascicleList, which point at one list,
 * no two fields are linked, so fields with similar names such as bookMarkId and bookmarkId change
 * independently. clone gives a copy that shares every other field value but owns its fascicle
 * lists.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the download table (a book, a chapter or a plug-in being fetched or already on the
 * shelf), as the DAOs, the download queues and the shelf screens pass it around. The state fields
 * hold DownloadState ordinals.
 */
public class DownloadData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String authorName;
    public String baseName;
    public String bigCoverUrl;
    public String bigLogo;
    public String bigLogoImage;
    public String bigLogoPath;
    public String bigLogoUrl;
    public Object bookInfo;
    public int bookInfoId;
    public String bookMarkId;
    public String bookName;
    public String bookType;
    public String bookmarkId;
    public String catalogId;
    public String category;
    public String chapterId;
    public String chapterName;
    public int chapterNum;
    public String chapterPosition;
    public String chapterTag;
    public int chargeMode;
    public String contentId;
    public String contentName;
    public String contentType;
    public String coverPath;
    public String coverUrl;
    public long createTime;
    public int dataType;
    public String desc;
    public String description;
    public boolean directDownload;
    public String displayImagePath;
    public String displayName;
    public String displayUrl;
    public String downloadId;
    public int downloadProgress;
    public int downloadSize;
    public int downloadState;
    public int downloadStatus;
    public long downloadTime;
    public String downloadType;
    public String downloadUrl;
    public boolean downloading;
    public String chapterInfo;
    public String issueName;
    public boolean isSelected;
    /** For a plug-in download: the PluginType ordinal of the plug-in. */
    public int pluginType;
    public int downloadedSize;
    public long duration;
    public long endTime;
    public String entryKey;
    public String extra;
    public String extraData;
    public String extraInfo;
    public String extraInfo2;
    public String fallbackCoverUrl;
    /**
     * A new instance starts with one empty list reachable under both names; assigning a new list
     * to one field leaves the other on the old list.
     */
    public List<FascicleData> fascicles = new ArrayList<FascicleData>();
    /** The same list as fascicles (the service and queues call it so); set both together. */
    public List<FascicleData> fascicleList = fascicles;
    public String fileExtension;
    public String fileName;
    public String filePath;
    public String fileSize;
    public String fileType;
    public long finishTime;
    public boolean finished;
    public int flag;
    public String folderId;
    public boolean fromDatabase;
    public String fullDescription;
    public int id;
    public String imagePath;
    public String imageUri;
    public String initial;
    public boolean isContentDownload;
    public boolean isFascicleBook;
    public boolean isShown;
    public int isUpdate;
    public String label;
    public int lastChapterIndex;
    public long lastReadTime;
    public String localPath;
    public String logoUrl;
    public String md5;
    public String mimeType;
    public String name;
    public String newestFlag;
    public int offsetInChapter;
    public int page;
    public String path;
    public int position;
    public boolean presenterDownload;
    public String presetFlag;
    public String productOrder;
    /**
     * The download list shows this on a bar whose maximum is 100, so it is read as a percentage: a
     * value of 40 fills two fifths of the bar.
     */
    public int progress;
    public int readPosition;
    public String readProgress;
    public String recentChapter;
    public String resourceId;
    public String resourceType;
    public int retryCount;
    public int rowId;
    public boolean selected;
    public String sendUrl;
    public String signature;
    public boolean silent;
    public long size;
    public String smallCoverUrl;
    public String smallLogo;
    public String smallLogoUrl;
    public String sortName;
    public int sortOrder;
    public String speed;
    public long startTime;
    /**
     * The download list compares this with DownloadState: DOWNLOAD_FINISH hides the progress bar,
     * and DOWNLOAD_STARTING or DOWNLOAD_WAIT makes the row's button pause the download.
     */
    public int state;
    public int status;
    public String summary;
    public String thumbUrl;
    public long timestamp;
    public String title;
    public int total;
    public String totalSize;
    public String transactionId;
    public String type;
    public long updateOrder;
    public long updateTime;
    public String uri;
    public String url;
    public int version;
    public String versionFlag;

    /** A copy whose fascicle lists are copies too, so that changing them leaves this one as it is. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy: strings, bookInfo and both lists are shared with this object
        // until the lists are replaced below.
        DownloadData copy = (DownloadData) super.clone();
        // A null list stays null in the copy.
        if (fascicles != null) {
            copy.fascicles = new ArrayList<FascicleData>(fascicles);
        }
        if (fascicleList != null) {
            // Keeps the aliasing. When both names point at one list, the copy gets one new list
            // under both names. For example, three fascicles in a shared list give a copy whose
            // single new list holds the same three FascicleData objects, so adding to
            // copy.fascicles shows in copy.fascicleList but not in this object. The FascicleData
            // entries themselves are not copied.
            copy.fascicleList = fascicles == fascicleList ? copy.fascicles : new ArrayList<FascicleData>(fascicleList);
        }
        return copy;
    }
}
