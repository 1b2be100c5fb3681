/*
 * Holds one chapter's id, name, author, charge mode, offset and status as plain fields behind
 * getters and setters, with no logic of its own. It stands apart from the ChapterInfo hierarchy:
 * ChapterListData keeps its first chapter in this type, and the charge mode here is an int rather
 * than a string.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A chapter as the book chapter list keeps it. */
public class ChapterInfo3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chapterId;
    private String chapterName;
    private String authorName;
    /**
     * All three ints default to 0 until set, so an unset value looks the same as a real 0.
     */
    private int chargeMode;
    private int offset;
    private int status;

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

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
