package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One row of the scrawlcount table: which guides a user has seen, and for which client version.
 */
public class UserRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bookReaderGuideFlag;
    public String bookReaderGuideVersion;
    public String bookshelfGuideFlag;
    public String bookshelfGuideVersion;
    public String clientVersion;
    public String comicReaderGuideFlag;
    public String comicReaderGuideVersion;
    public String magazineGuideFlag;
    public String magazineGuideVersion;
    public String mainPageGuideFlag;
    public String mainPageGuideVersion;
    public String mnpaperGuideFlag;
    public String mnpaperGuideVersion;
    public String userClickedFlag;
    public String userId;
}
