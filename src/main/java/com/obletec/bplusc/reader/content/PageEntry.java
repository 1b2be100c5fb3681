package com.obletec.bplusc.reader.content;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.neusoft.html.layout.nodes.MebPageEntry;

/**
 * One laid-out page with its position, counts and optional bookmark source.
 */
public class PageEntry implements Cloneable {
    public int count;
    private MebPageEntry entry;
    private String extra;
    private String label;
    private int length;
    private boolean locked;
    private String note = "";
    private int offset;
    private String text;
    private boolean visible;
    public int wordCount;

    public int index;
    /** The number of the page's chapter; setIndex sets it too (local books index pages by chapter). */
    public int chapterIndex;
    public int position;
    public int size;
    private boolean cover;
    public Object tag;
    public BookmarkItem source;
    private boolean selected;

    /**
     * A new page is visible and unselected; note starts as an empty string.
     */
    public PageEntry() {
        visible = true;
        selected = false;
    }

    public boolean hasImage(String src) {
        return entry != null && entry.hasImage(src);
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Shallow copy: source is copied separately; entry, tag and strings are shared with the
     * original.
     */
    public PageEntry copy() {
        PageEntry pageEntry = null;
        try {
            pageEntry = (PageEntry) super.clone();
            if (source != null) {
                pageEntry.source = source.copy();
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return pageEntry;
    }

    public MebPageEntry getEntry() {
        return entry;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getLength() {
        return length;
    }

    public String getNote() {
        return note;
    }

    public int getOffset() {
        return offset;
    }

    public String getText() {
        return text;
    }

    /**
     * Example: name null and id 42 gives "42"; no source gives "".
     */
    public String getSourceText() {
        return source != null ? source.name != null ? source.name : (new StringBuilder()).append("").append(source.id).toString() : "";
    }

    /**
     * With no layout entry the count is 0.
     */
    public int getCharCount() {
        return entry != null ? entry.getCharacterCount() : 0;
    }

    public int getWordCount() {
        return wordCount;
    }

    public boolean isCover() {
        return cover;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only visibility, entry and tag are reset; offsets, counts, flags and source are kept.
     */
    public void reset() {
        visible = true;
        if (entry != null) {
            // The entry is cleared before it is dropped, so copies that share it see it cleared
            // too.
            entry.clear();
            entry = null;
        }
        tag = null;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setEntry(MebPageEntry entry) {
        this.entry = entry;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIndex(int index) {
        this.index = index;
        chapterIndex = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /** Where the page starts (index). */
    public int getStartOffset() {
        return index;
    }

    /** Where the page ends (count). */
    public int getEndOffset() {
        return count;
    }

    /** Where the page starts, for a bookmark on it. */
    public int getPageOffset() {
        return getStartOffset();
    }

    /** Where the page's chapter starts in the book file (offset). */
    public int getChapterOffset() {
        return offset;
    }

    /** The id of the page's chapter, or null without one. */
    public String getChapterId() {
        return source != null ? source.chapterId : null;
    }

    /** The target of the page's chapter in the book's table of contents, or null. */
    public String getHref() {
        return source != null ? source.href : null;
    }

    /** The chapter title (the text). */
    public String getTitle() {
        return text;
    }

    /**
     * Where reading stands: on a local book's page (one with a source chapter) the percent of
     * the chapter, as the chapter loader pages by percent; on a book page the offset in the book
     * (wordCount), as the book reader seeks by offset.
     */
    public int getReadPosition() {
        if (source != null) {
            if (length <= 0) {
                return 0;
            }
            return (int) Math.min(100L, Math.max(0L, 100L * wordCount / length));
        }
        return wordCount;
    }

    /** The text shown on the page. */
    public String getPageText() {
        if (entry != null) {
            return entry.getPageCharacterContent();
        }
        return extra;
    }
}
