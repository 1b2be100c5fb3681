package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A stretch of a chapter's text held in one file: where it starts, how long it is, the chapter's whole length and the file. */
public class ChapterBlock implements Serializable {

    private static final long serialVersionUID = 1L;

    private int start;
    private int length;
    private int totalLength;
    private String filePath;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
