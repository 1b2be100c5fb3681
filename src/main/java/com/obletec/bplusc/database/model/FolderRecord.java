package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One row of the folder table.
 */
public class FolderRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String folderId;
    public String folderName;
    public long lastTime;
}
