package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A group (volume) of a chapter list, and the chapter it stands for when it is a single entry. */
public class ChapterGroup extends ChapterDetail {

    private static final long serialVersionUID = 1L;

    private String title;
    private String groupEnd;
    private ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
    public String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupEnd() {
        return groupEnd;
    }

    public void setGroupEnd(String groupEnd) {
        this.groupEnd = groupEnd;
    }

    public ArrayList<ChapterEntry> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<ChapterEntry> chapters) {
        this.chapters = chapters;
    }

    public void addChapter(ChapterEntry entry) {
        chapters.add(entry);
    }

}
