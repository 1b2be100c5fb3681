/*
 * Holds a picture group: its cover attributes as strings, plus a list that grows by one ImageBlock
 * for each addImage call, in call order.
 */
package com.obletec.bplusc.reader.paper;

import java.util.ArrayList;

/**
 * A read_groupimg block: the cover image, the declared picture count and the pictures.
 */
public class ImageGroupBlock extends PaperBlock {
    private String src;
    private String alt;
    /**
     * The count as declared in the markup, kept as text. It is never compared with the size of
     * images, so the two can differ.
     */
    private String groupCount;
    private String originalText;
    /**
     * Created once and never replaced. getImages returns this same list, so a caller's changes to
     * it show up here.
     */
    private final ArrayList images = new ArrayList();

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    /** The markup the block was parsed from. */
    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void addImage(ImageBlock image) {
        images.add(image);
    }

    public ArrayList getImages() {
        return images;
    }

    @Override
    public String toString() {
        // Each picture is printed through the list's own toString, which calls ImageBlock's
        // toString for every element.
        return "ImageGroupBlock [src=" + src + ", count=" + groupCount + ", images=" + images + "]";
    }
}
