package com.obletec.bplusc.bookshelf;

import java.io.Serializable;

/**
 * A recommendation shown at the top of the shelf: what it points to and how it is shown. The shelf
 * shows them by priority, the highest first; stored messages (-1) come after the others.
 */
public class RecommendMsg implements Serializable, Comparable<RecommendMsg> {

    private static final long serialVersionUID = 1L;

    public String contentId;
    public String msgId;
    private String recommendType;
    private String title;
    private String desc;
    private String picUrl;
    private String uesUrl;
    private int priority;
    private String contentType;
    private String terminalNodeId;

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getRecommendMsgId() { return msgId; }
    public void setRecommendMsgId(String msgId) { this.msgId = msgId; }
    public String getRecommendType() { return recommendType; }
    public void setRecommendType(String recommendType) { this.recommendType = recommendType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    /** The page the recommendation opens. */
    public String getUesUrl() { return uesUrl; }
    public void setUesUrl(String uesUrl) { this.uesUrl = uesUrl; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    /** The store node the recommendation leads to. */
    public String getTerminalNodeId() { return terminalNodeId; }
    public void setTerminalNodeId(String terminalNodeId) { this.terminalNodeId = terminalNodeId; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    @Override
    public int compareTo(RecommendMsg other) {
        return Integer.compare(other.priority, priority);
    }
}
