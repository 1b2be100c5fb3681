/*
 * Gathers one chapter-list reply: a total count, the book's large logo, an optional description, a
 * group and a detail for the chapter the list was opened at, the first and latest chapters, and
 * three lists of volumes, groups and sections. Each list is created empty, so a reply that lacks
 * one still reads as empty rather than null, but the setters store whatever they are given, null
 * included. getCount and getTotalCount return the same stored number, and neither counts the
 * lists.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A chapter list reply: the count, the book's logo, its volumes or groups and the special entries. */
public class ChapterListData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set from the reply and not computed from the volumes, groups or sections, so it can differ
     * from their sizes.
     */
    private int totalCount;
    private String bigLogo;
    private ChapterDescItem description;
    private ChapterGroup chapterGroup;
    private ChapterDetail chapterDetail;
    private ChapterInfo3 firstChapter;
    private LatestChapterInfo latestChapter;
    private ArrayList<VolumeItem> volumes = new ArrayList<VolumeItem>();
    private ArrayList<ChapterGroup> groups = new ArrayList<ChapterGroup>();
    private ArrayList<ChapterSection> chapterSections = new ArrayList<ChapterSection>();

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public ChapterDescItem getDescription() {
        return description;
    }

    public void setDescription(ChapterDescItem description) {
        this.description = description;
    }

    public ChapterGroup getChapterGroup() {
        return chapterGroup;
    }

    public void setChapterGroup(ChapterGroup chapterGroup) {
        this.chapterGroup = chapterGroup;
    }

    public ChapterDetail getChapterDetail() {
        return chapterDetail;
    }

    public void setChapterDetail(ChapterDetail chapterDetail) {
        this.chapterDetail = chapterDetail;
    }

    public ChapterInfo3 getFirstChapter() {
        return firstChapter;
    }

    public void setFirstChapter(ChapterInfo3 firstChapter) {
        this.firstChapter = firstChapter;
    }

    public LatestChapterInfo getLatestChapter() {
        return latestChapter;
    }

    public void setLatestChapter(LatestChapterInfo latestChapter) {
        this.latestChapter = latestChapter;
    }

    public ArrayList<VolumeItem> getVolumes() {
        return volumes;
    }

    public void setVolumes(ArrayList<VolumeItem> volumes) {
        this.volumes = volumes;
    }

    public ArrayList<ChapterGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<ChapterGroup> groups) {
        this.groups = groups;
    }

    public ArrayList<ChapterSection> getChapterSections() {
        return chapterSections;
    }

    public void setChapterSections(ArrayList<ChapterSection> chapterSections) {
        this.chapterSections = chapterSections;
    }

    /**
     * Another name for the value getTotalCount returns.
     */
    public int getCount() {
        return totalCount;
    }

    /**
     * Appends to the live groups list; this needs that list to be non-null, which holds unless
     * setGroups was given null.
     */
    public void addGroup(ChapterGroup group) {
        groups.add(group);
    }

}
