/*
 * Carries one chapter entry of an online chapter list as a serializable bean; each field is read
 * and written only through its own getter and setter, with no checks or conversion.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One chapter in an online chapter list. */
public class OnlineChapterInfo implements Serializable {

    /**
     * Stored instances stay readable only while this number and the field layout agree.
     */
    private static final long serialVersionUID = 1L;

    private String chapterId;
    private String chapterName;
    /**
     * Kept as text, so a caller needing a number must parse whatever string was set, including
     * null.
     */
    private String fileSize;
    private boolean downloadable;
    /**
     * A plain int whose values this class gives no meaning to; it is 0 until set.
     */
    private int chargeType;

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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

}
