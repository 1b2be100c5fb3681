/*
 * Plain data record for one chapter picked for download. Every field is public. Most fields have a
 * bean setter and some also have a getter, so the same values can be reached either way. Some
 * pairs of setters write one shared field under two names.
 */
package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * One chapter picked for batch download in a chapter list. MultiDownloadModel holds the picked
 * items, keyed by chapterId; size is the chapter's size text, such as "2.5MB" or "512KB".
 */
public class DownloadItem implements Serializable {
    public String chapterId;
    public String chapterName;
    public String contentId;
    public String contentName;
    public String contentType;
    public String authorName;
    public String bigLogo;
    public String chargeMode;
    public String bookName;
    public String description;
    public String price;
    public String downloadUrl;
    public String filePath;
    /**
     * Kept as display text with its unit, as "512KB"; nothing here turns it into a number, so code
     * needing a byte count has to parse it.
     */
    public String size;
    public int downloadType;
    public int status;
    /**
     * Written by both setFinished and setCompleted.
     */
    public boolean finished;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * contentId, contentType, bookName, description, price, downloadUrl and filePath have a setter
     * but no getter here, so they can only be read through the public field.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The getter and setter speak of chapter size while the field is named size.
     */
    public String getChapterSize() {
        return size;
    }

    public void setChapterSize(String size) {
        this.size = size;
    }

    /**
     * A second name for setChapterSize; both write size, so whichever is called last wins.
     */
    public void setFileSize(String size) {
        this.size = size;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Writes the same field as setFinished, so a later call to either one overrides the earlier
     * call.
     */
    public void setCompleted(boolean completed) {
        this.finished = completed;
    }
}
