/*
 * Pairs a section title with the chapter rows under it; the row list starts empty and its getter
 * returns it live, so callers add rows to it in place.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A section of a chapter list. */
public class ChapterSection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ChapterItem> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<ChapterItem> chapters) {
        this.chapters = chapters;
    }

}
