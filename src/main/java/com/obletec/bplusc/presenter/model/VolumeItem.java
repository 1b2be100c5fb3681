/*
 * Groups a volume's id and name with its chapters, in the order they were added to the list.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A volume of a chapter list with its chapters. */
public class VolumeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeId;
    private String volumeName;
    /**
     * Starts as an empty list, so getChapters gives null only after setChapters(null).
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    /**
     * Hands out the live list, so adding to it changes this volume.
     */
    public ArrayList<ChapterItem> getChapters() {
        return chapters;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setChapters(ArrayList<ChapterItem> chapters) {
        this.chapters = chapters;
    }

}
