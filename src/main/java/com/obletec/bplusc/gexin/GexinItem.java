package com.obletec.bplusc.gexin;

import java.io.Serializable;

/**
 * One push message: what the server sent, as stored on the phone and shown on the shelf and in
 * the push list. Flags and kinds are kept as the server's decimal texts.
 */
public class GexinItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msg;
    public String title;
    public String date;
    /** "1" once the user has seen the message, else "0". */
    public String isRead;
    public String url;
    public String picUrl;
    public String picType;
    /** The row's kind, as picType: "" small, "1" big picture, "2" small default picture. */
    public String layoutType = "";
    public String bType;
    public String effectId;
    public String contentId;
    public String contentType;
    public String catalogId;
    public String chapterId;
    public String activityContType;
    public String recommendId;
    public String recommendType;
    public String terminalNodeId;
}
