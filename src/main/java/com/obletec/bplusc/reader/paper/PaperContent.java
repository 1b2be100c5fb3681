/*
 * Holds one parsed newspaper article: identifying strings set one by one, a title, and a list of
 * blocks that grows in the order addBlock is called.
 */
package com.obletec.bplusc.reader.paper;

import java.util.ArrayList;

/**
 * A parsed newspaper article: where it comes from (paper, issue, date), its title and its blocks.
 */
public class PaperContent {
    private String contentId;
    private String paperName;
    private String issueNumber;
    private String publishDate;
    private String title;
    /**
     * Holds PaperBlock objects; getBlocks hands out this same list, so a caller that changes it
     * changes the article.
     */
    private final ArrayList blocks = new ArrayList();

    public void addBlock(PaperBlock block) {
        blocks.add(block);
    }

    public ArrayList getBlocks() {
        return blocks;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The paper and its issue, e.g. "Daily News 1024". */
    public String getSource() {
        // With both parts set, "Daily News" and "1024" give "Daily News 1024"; with no paper name
        // the issue alone comes back, which may itself be null.
        if (paperName == null) {
            return issueNumber;
        }
        return issueNumber == null ? paperName : paperName + " " + issueNumber;
    }

    public String getDate() {
        return publishDate;
    }

    @Override
    public String toString() {
        // The blocks appear through the list's own toString, which calls each block's toString,
        // such as a TextBlock's index and paragraphs.
        return "PaperContent [contentId=" + contentId + ", title=" + title + ", source="
                + getSource() + ", date=" + publishDate + ", blocks=" + blocks + "]";
    }
}
