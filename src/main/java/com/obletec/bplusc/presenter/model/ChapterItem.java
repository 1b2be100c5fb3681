/*
 * Adds a chapter-list row's size, price, download and read marks, charge mode and order to
 * OnlineChapterInfo, each behind a plain getter and setter. ChapterSection holds these rows, and
 * ChapterEntry extends this type with a status.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One chapter in a volume of a chapter list, as the chapter list's rows read it. */
public class ChapterItem extends OnlineChapterInfo {

    private static final long serialVersionUID = 1L;

    private String chapterSize;
    private String price;
    /**
     * Both flags start false and change only through their setters; nothing here derives them from
     * other fields.
     */
    private boolean downloaded;
    private boolean read;
    /**
     * An int charge mode, where ChapterInfo and ContentProductInfo hold theirs as strings.
     */
    private int chargeMode;
    private int order;

    public String getChapterSize() {
        return chapterSize;
    }

    public void setChapterSize(String chapterSize) {
        this.chapterSize = chapterSize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
