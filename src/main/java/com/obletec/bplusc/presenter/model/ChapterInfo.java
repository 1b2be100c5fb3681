package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter as the server describes it (getChapterInfo and its kin): its ids and names, its
 * neighbours, what reading it costs, and its text. The server hands a chapter's text out in pages:
 * each page has a start offset and a length within the chapter and is loaded on its own.
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One page of the chapter's text. */
    public static class Page implements Serializable {
        private static final long serialVersionUID = 1L;

        public int start;

        public int length;

        /** The page's text, or null until it is loaded. */
        public String content;

        /** The page's text as laid out for display, once it has been. */
        public transient com.neusoft.html.HtmlDocumentRsp document;

        public Page(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    /** The chapter's id and name; the chapter lists read them as fields. */
    public String chapterId;
    public String chapterName;
    private String contentId;
    private String bookName;
    private String volumeName;
    private String fascicleId;
    private String title;
    private String bookUrl;
    private String localPath;
    private String previewText;
    private boolean preview;
    public boolean downloaded;
    private int status;

    private String prevChapterId;
    private String prevChapterName;
    private String prevTitle;
    private String prevFree;
    private String prevChargeMode;
    private String nextChapterId;
    private String nextChapterName;
    private String nextTitle;
    private String nextFree;
    private String nextChargeMode;

    private String chargeMode;
    private String annotation;
    /** The chapter's cover image, when it opens with one. */
    private String coverPath;
    /** What the chapter's lock says when it must be bought first; null when it is open. */
    private String lockInfo;

    /** The length of the chapter's text in characters. */
    private int totalLength;

    private List<Page> pages = new ArrayList<Page>();

    private List blocks;

    /** The text of the page being shown, and that page's length. */
    private String content;
    private int pageLength;

    public String bookId;
    public String webUrl;
    public String downloadAttribute;
    public String defaultChargeMode;
    public String nextPrice;
    public String prevPrice;

    /** The chapter's position in its book; the screens read it under these names. */
    public int orderNum;
    public int chapterNumber;
    public int chapterOrder;
    public int chapterPosition;

    /** The page the reader stands on, whose content is held, and load flags. */
    public int pageIndex;
    public int loadStatus;
    public boolean needsReload;
    public boolean reloadPending;

    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getVolumeName() { return volumeName; }
    public void setVolumeName(String volumeName) { this.volumeName = volumeName; }
    public String getFascicleId() { return fascicleId; }
    public void setFascicleId(String fascicleId) { this.fascicleId = fascicleId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBookUrl() { return bookUrl; }
    public void setBookUrl(String bookUrl) { this.bookUrl = bookUrl; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getPreviewText() { return previewText; }
    public void setPreviewText(String previewText) { this.previewText = previewText; }
    public boolean isPreview() { return preview; }
    public void setPreview(boolean preview) { this.preview = preview; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getPrevChapterId() { return prevChapterId; }
    public void setPreChapterId(String id) { this.prevChapterId = id; }
    public void setPrevChapterId(String id) { this.prevChapterId = id; }
    public String getPrevChapterName() { return prevChapterName; }
    public void setPrevChapterName(String name) { this.prevChapterName = name; }
    public String getPrevTitle() { return prevTitle; }
    public void setPrevTitle(String prevTitle) { this.prevTitle = prevTitle; }
    public String getPrevFree() { return prevFree; }
    public void setPrevFree(String prevFree) { this.prevFree = prevFree; }
    public String getPrevChargeMode() { return prevChargeMode; }
    public void setPrevChargeMode(String mode) { this.prevChargeMode = mode; }
    public String getNextChapterId() { return nextChapterId; }
    public void setNextChapterId(String id) { this.nextChapterId = id; }
    public String getNextChapterName() { return nextChapterName; }
    public void setNextChapterName(String name) { this.nextChapterName = name; }
    public String getNextTitle() { return nextTitle; }
    public void setNextTitle(String nextTitle) { this.nextTitle = nextTitle; }
    public String getNextFree() { return nextFree; }
    public void setNextFree(String nextFree) { this.nextFree = nextFree; }
    public String getNextChargeMode() { return nextChargeMode; }
    public void setNextChargeMode(String mode) { this.nextChargeMode = mode; }
    public String getChargeMode() { return chargeMode; }
    public void setChargeMode(String chargeMode) { this.chargeMode = chargeMode; }
    public String getAnnotation() { return annotation; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public String getLockInfo() { return lockInfo; }
    public void setLockInfo(String lockInfo) { this.lockInfo = lockInfo; }
    public void setAnnotation(String annotation) { this.annotation = annotation; }

    /** Sets the chapter's position under all the names the screens read it by. */
    public void setOrder(int order) {
        orderNum = order;
        chapterNumber = order;
        chapterOrder = order;
        chapterPosition = order;
    }

    // ---- text and pages

    public List getBlocks() { return blocks; }
    public void setBlocks(ArrayList blocks) { this.blocks = blocks; }

    public int getTotalLength() { return totalLength; }
    public void setTotalLength(int totalLength) { this.totalLength = totalLength; }

    public int getChapterLength() { return totalLength; }

    public int getContentLength() { return totalLength; }

    /** The text of the page being shown. */
    public String getContent() { return content; }

    /**
     * Sets the text of the page being shown; a chapter without pages gets one page holding all of
     * it.
     */
    public void setContent(String content) {
        this.content = content;
        Page current = page(pageIndex);
        if (current != null) {
            current.content = content;
        } else if (content != null && pages.isEmpty()) {
            Page page = new Page(0, content.length());
            page.content = content;
            pages.add(page);
            if (totalLength < content.length()) {
                totalLength = content.length();
            }
            pageLength = content.length();
        }
    }

    public int getPageLength() { return pageLength; }
    public void setPageLength(int pageLength) { this.pageLength = pageLength; }

    /** Adds a page; pages are added in order of their start. */
    public void addPage(int start, int length) {
        pages.add(new Page(start, length));
        if (start + length > totalLength) {
            totalLength = start + length;
        }
    }

    public int getPageCount() { return pages.size(); }

    // The page navigator calls the pages "chapters": the same pages under its names.

    public int getChapterCount() { return getPageCount(); }

    public int getChapterOffset(int index) { return getPageStart(index); }

    public int getChapterLength(int index) { return getPageLength(index); }

    /** The page laid out, or null until it has been. */
    public com.neusoft.html.HtmlDocumentRsp getChapterDocument(int index) {
        Page page = page(index);
        return page == null ? null : page.document;
    }

    public void setChapterDocument(int index, com.neusoft.html.HtmlDocumentRsp document) {
        Page page = page(index);
        if (page != null) {
            page.document = document;
        }
    }

    /** The page, or null when the index is out of range or its text is not loaded. */
    public Page getPage(int index) {
        Page page = page(index);
        return page != null && page.content != null ? page : null;
    }

    private Page page(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public int getPageStart(int index) {
        Page page = page(index);
        return page == null ? 0 : page.start;
    }

    public int getPageOffset(int index) {
        return getPageStart(index);
    }

    public int getPageLength(int index) {
        Page page = page(index);
        return page == null ? 0 : page.length;
    }

    public boolean isPageLoaded(int index) {
        return getPage(index) != null;
    }

    /** Keeps a page's loaded text; the page being shown gets it as its content too. */
    public void saveContent(int index, String text) {
        Page page = page(index);
        if (page != null) {
            page.content = text;
        }
        if (index == pageIndex) {
            this.content = text;
        }
    }

    /** The index of the page holding the character offset; the last page for offsets past the end. */
    public int offsetToPage(int offset) {
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (offset < page.start + page.length) {
                return i;
            }
        }
        return pages.isEmpty() ? 0 : pages.size() - 1;
    }

    public int getPageIndexAt(int offset) {
        return offsetToPage(offset);
    }

    /** The key under which the page holding the offset is cached: its index. */
    public int getPageKey(int offset) {
        return offsetToPage(offset);
    }

    /** The character offset at a percentage (0..100) of the chapter. */
    public int getOffsetAtPercent(int percent) {
        return (int) ((long) totalLength * percent / 100);
    }

    /** Takes over the loaded pages of the same chapter. */
    public void merge(ChapterInfo other) {
        if (other == null || other == this) {
            return;
        }
        if (chapterId != null && !chapterId.equalsIgnoreCase(other.chapterId)) {
            return;
        }
        if (pages.isEmpty()) {
            pages.addAll(other.pages);
        }
        else {
            for (int i = 0; i < pages.size() && i < other.pages.size(); i++) {
                if (pages.get(i).content == null && other.pages.get(i).content != null) {
                    pages.get(i).content = other.pages.get(i).content;
                }
            }
        }
        if (totalLength < other.totalLength) {
            totalLength = other.totalLength;
        }
    }

    /** Takes the descriptive fields of a newer reply for the same chapter, keeping loaded text. */
    public void update(ChapterInfo other) {
        if (other == null || other == this) {
            return;
        }
        chapterName = other.chapterName;
        title = other.title;
        prevChapterId = other.prevChapterId;
        prevChapterName = other.prevChapterName;
        prevTitle = other.prevTitle;
        prevFree = other.prevFree;
        prevChargeMode = other.prevChargeMode;
        nextChapterId = other.nextChapterId;
        nextChapterName = other.nextChapterName;
        nextTitle = other.nextTitle;
        nextFree = other.nextFree;
        nextChargeMode = other.nextChargeMode;
        chargeMode = other.chargeMode;
        annotation = other.annotation;
        prevPrice = other.prevPrice;
        nextPrice = other.nextPrice;
        merge(other);
    }

    /** Drops the loaded text. */
    public void release() {
        for (Page page : pages) {
            page.content = null;
        }
        content = null;
    }
}
