package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One fascicle (volume) of a downloaded book: its row in the fascicle table and its download progress.
 */
public class FascicleData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String contentId;
    public int downloadStatus;
    public int downloadState;
    public String downloadUrl;
    public int downloadedSize;
    public String fascicleExtra;
    public int fascicleFlag;
    public String fascicleHash;
    public String fascicleId;
    public int fascicleIndex;
    public String fascicleName;
    public String fascicleNote;
    public String fascicleUpdate;
    public String filePath;
    public String fileSize;
    public String localPath;
    public String size;
    public String speed;
    public int state;
    public int status;
    public String totalSize;
    public String url;
}
