/*
 * A plain holder with one getter and one setter per field and no checks. Width and height stay as
 * text rather than numbers, and every field remains null until its setter is called.
 */
package com.obletec.bplusc.reader.paper;

/**
 * A read_img block, or one picture of a picture group: the img attributes, and for group pictures
 * the title, the caption and the "2/5" position label.
 */
public class ImageBlock extends PaperBlock {
    /**
     * The img element's class attribute, stored as given.
     */
    private String className;
    private String src;
    private String width;
    private String height;
    private String alt;
    private String title;
    /**
     * The caption of a group picture.
     */
    private String content;
    /**
     * The position label as text, such as "2/5". It is stored as given and never computed here.
     */
    private String orderLabel;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderLabel() {
        return orderLabel;
    }

    public void setOrderLabel(String orderLabel) {
        this.orderLabel = orderLabel;
    }

    /**
     * Only src, alt, title and the label are printed; className, width, height and content are
     * left out.
     */
    @Override
    public String toString() {
        return "ImageBlock [src=" + src + ", alt=" + alt + ", title=" + title + ", label="
                + orderLabel + "]";
    }
}
