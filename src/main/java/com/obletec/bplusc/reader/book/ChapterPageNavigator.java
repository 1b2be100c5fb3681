/*
 * Pages through a parsed HTML book one chapter at a time, turning HtmlViewer layout results into
 * PageEntry objects that carry book-wide offsets and a progress note. setChapterPageData must run
 * first. It loads or parses the chapter document, processes its images through BookImageCache,
 * fixes the chapter's offset, length and starting offsetInPage, and clears the page window.
 * getNextPage, getPrevPage, seekPage and moveToNext then lay out pages on demand, and addPage
 * keeps a window of at most three of them in pageList, recycling those that drop out. Most methods
 * are synchronized on the navigator; createPageFromProvider, clearCachedPage, setPageListener and
 * processImages are not.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChapterPageNavigator {
    
    /**
     * Supplies chapter metadata and documents. It stays null until setChapterPageData runs, and
     * createPage dereferences it, so no page can be built before then.
     */
    protected ChapterInfo dataProvider;
    private Context context;
    /**
     * The page last returned. Its position (end offset within the chapter) drives forward paging
     * and its size (start offset) drives backward paging.
     */
    private com.obletec.bplusc.reader.content.PageEntry currentPage;
    /**
     * The current page of the outgoing chapter, saved by setChapterPageData and recycled the next
     * time a page is first laid out.
     */
    private com.obletec.bplusc.reader.content.PageEntry previousPage;
    protected int chapterIndex;
    /**
     * Book-wide offset of this chapter's first character; it is added to in-chapter offsets to
     * give book-wide page offsets.
     */
    private int chapterOffset = 0;
    private int chapterEnd = 0;
    private int pageLength = 0;
    /**
     * In-chapter offset used when there is no currentPage; a value equal to contentLength means
     * the end of the chapter.
     */
    private int offsetInPage = 0;
    private boolean lastChapter = false;
    /**
     * Length of the whole book, except that for the last chapter it is cut to that chapter's end.
     */
    private int totalLength = 0;
    private int contentLength = 0;
    /**
     * Book-wide offset requested by setChapterPageData; -1 means start at the chapter end.
     */
    private int targetOffset = 0;
    /**
     * Raw list holding the window of laid-out pages in reading order; recycleAllPages sets it to
     * null and addPage creates it again.
     */
    private List pageList;
    private boolean pendingFlag;
    /**
     * Any mode other than ONLINE parses the document as a local book and extracts its images.
     */
    private BookSource readerMode;
    private BookFileReader downloader;
    private HtmlViewer viewer;
    private HtmlDocumentRsp chapterDocument;
    /**
     * One decimal place, e.g. a progress of 0.4567 shows as "45.7%".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");
    private boolean visibleFlag;
    /**
     * First page of a chapter prebuilt by createPageFromProvider; its tag holds the document it
     * was laid out from.
     */
    private com.obletec.bplusc.reader.content.PageEntry cachedPage;
    private BookImageCache imageCache;
    
    private PageChangeListener listener;

    public ChapterPageNavigator(HtmlViewer viewer, BookReader context) {
        this.currentPage = null;
        this.previousPage = null;
        this.pageList = null;
        this.pendingFlag = false;
        this.visibleFlag = false;
        this.cachedPage = null;
        this.context = context;
        this.dataProvider = null;
        this.chapterIndex = -2;
        this.viewer = viewer;
        // The context is a BookReader, which BookImageCache needs for the casts it makes.
        this.imageCache = new BookImageCache(context);
    }
    
    /**
     * Frees the viewer's custom nodes and the layout entry, then resets the page. The PageEntry
     * object itself is not removed from any list; callers do that.
     */
    private synchronized void recyclePage(PageEntry page) {
        if (page != null) {
            MebPageEntry entry = page.getEntry();
            if (entry != null) {
                HtmlViewer.clearCustomizeNode(entry);
                entry.clear();
            }
            page.reset();
        }
    }
    
    private synchronized void recycleCurrentPage() {
        recyclePage(currentPage);
        currentPage = null;
    }
    
    /**
     * currentPage is taken out of the list first so it is not recycled here; callers either keep
     * it or recycle it themselves. Callers that call getPageAfter afterwards always call addPage
     * first, so the list exists again.
     */
    private synchronized void recycleAllPages() {
        if (pageList != null) {
            if (currentPage != null) {
                pageList.remove(currentPage);
            }
            Iterator<PageEntry> iterator = pageList.iterator();
            while (iterator.hasNext()) {
                PageEntry page = iterator.next();
                recyclePage(page);
            }
            pageList.clear();
            pageList = null;
        }
    }
    
    /**
     * Moves forward from currentPage's end or, with no currentPage, from offsetInPage, and returns
     * null once that offset reaches contentLength. For example, with contentLength 5000 and
     * currentPage.position 5000 the result is null.
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry getNextPage() {
        int offset = this.offsetInPage;
        com.obletec.bplusc.reader.content.PageEntry page = null;
        if (null != currentPage) {
            offset = currentPage.position;
        }
        if (offset < contentLength) {
            if (currentPage == null) {
                // The first page of a chapter frees the page left over from the previous chapter.
                recyclePage(previousPage);//回收其他章节的临时变量
                // The prebuilt page is used only at offset 0, only if it isn't on screen, and only
                // if it was laid out from this exact document object.
                if (offset == 0 && cachedPage != null && !cachedPage.isVisible() && cachedPage.tag == chapterDocument) {
                    currentPage = cachedPage;
                    cachedPage = null;
                }
                if (currentPage == null) {
                    MebPageEntry entry = viewer.nextPage(chapterDocument, offset);
                    currentPage = createPage(entry);
                    addPage(currentPage, 1);
                    // A freshly laid-out first page also lays out the page after it, so the window
                    // holds one page ahead. An adopted cached page skips this.
                    getPageAfter(currentPage);
                } else {
                    addPage(currentPage, 1);
                }
            } else {
                if (pageList == null || pageList.size() <= 0) {
                    // page is still null here, so an empty window yields null.
                    return page;
                }
                int pageIndex = pageList.indexOf(currentPage);
                pageIndex++;
                if (pageIndex == pageList.size()) {
                    MebPageEntry entry = viewer.nextPage(chapterDocument, currentPage.position);
                    // If the viewer returns no further page, currentPage stays the same and is
                    // returned again.
                    if (entry != null) {
                        currentPage = createPage(entry);
                        addPage(currentPage, 1);
                    }
                    return currentPage;
                }
                currentPage = (com.obletec.bplusc.reader.content.PageEntry) pageList.get(pageIndex);
            }
            return currentPage;
        }
        return null;
    }

    /**
     * Rebuilds the window around a book-wide offset. pageType 1 lays out forward from the offset;
     * any other value lays out backward so the page ends at it. Reverse order always starts from
     * the chapter end.
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry seekPage(int offset, boolean isReverseOrder, int pageType) {
        recycleAllPages();
        boolean revert = isReverseOrder;
        if (revert) {
            offsetInPage = contentLength;
        } else {
            offsetInPage = offset - chapterOffset;
        }
        // Clamping also forces the direction. Example: chapterOffset 10000 and offset 9500 give
        // -500, which becomes 0 with a forward layout. An offset at or past the end becomes
        // contentLength with a backward layout, giving the chapter's last page.
        if (offsetInPage < 0) {
            offsetInPage = 0;
            pageType = 1;
        } else if (offsetInPage >= contentLength) {
            offsetInPage = contentLength;
            pageType = 2;
        }
        recyclePage(previousPage);
        MebPageEntry entry = pageType == 1 ? viewer.nextPage(chapterDocument, offsetInPage) : viewer.prePage(chapterDocument, offsetInPage);
        currentPage = createPage(entry);
        addPage(currentPage, 1);
        getPageAfter(currentPage);
        return currentPage;
    }
    
    /**
     * Builds the first page of chapter chapterIndex from the given provider's offsets without
     * touching this navigator's chapter state, and stores it in cachedPage. It returns null when
     * that chapter has no parsed document or the layout yields nothing. It returns the existing
     * cachedPage when that page was built from the same document.
     */
    public com.obletec.bplusc.reader.content.PageEntry createPageFromProvider(ChapterInfo dataProvider, int chapterIndex) {
        HtmlDocumentRsp document = dataProvider.getChapterDocument(chapterIndex);
        if (document == null) 
		{
            return null;
        }
		if(cachedPage != null && cachedPage.tag == document) 
		{
			return cachedPage;
		}
		MebPageEntry entry = viewer.seekToPageByOffset(document, 0, true);
		if(entry == null) 
		{
			cachedPage = null;
			return null;
		}
		PageEntry page = new com.obletec.bplusc.reader.content.PageEntry();	
		page.tag = document;
		page.setText(dataProvider.getChapterName());
		page.setCover(dataProvider.getCoverPath() != null && dataProvider.getCoverPath().length() > 0);
		page.setLocked(dataProvider.getLockInfo() != null && dataProvider.getLockInfo().length() > 0);
		int offsetInPage = entry.getStartInData();
		int nextOffsetInPage = entry.getEndInData();
		int start = dataProvider.getChapterOffset(chapterIndex);
		int startOffset = start + offsetInPage;
		int endOffset = start + nextOffsetInPage;
		page.setIndex(startOffset);
    	page.setCount(endOffset);
    	
	    // length is the whole book, but becomes the chapter's end for the last chapter or when the
	    // page reaches past the book length.
	    int length = dataProvider.getTotalLength();
    	boolean lastChapter = chapterIndex == dataProvider.getChapterCount() - 1;
    	int contentLenrgth = document.mContentLength;
    	if(lastChapter) {
    		length = start + contentLenrgth;
    	}
        if(endOffset >= length) {
            length = start + contentLenrgth;
        }

		// Progress counts from the page's start, and only the page that reaches length counts its
		// end. Example: start 2000, entry 0..800 and total 10000 give startOffset 2000, endOffset
		// 2800 and wordCount 2000, shown as "20.0%".
		int wordCount = (endOffset >= length) ? endOffset : startOffset;
	    page.setLength(length);
		page.setWordCount(wordCount);
        page.size = offsetInPage;
		page.position = nextOffsetInPage;
        page.setEntry(entry);
		// Marks the page that ends exactly at the chapter's content end.
		page.setSelected(nextOffsetInPage == contentLenrgth);
        entry.setChapterId(dataProvider.getChapterId());
        
        float progress;
        // A zero length counts as complete and shows "100%".
        if (page.getLength() == 0) {
            progress = 1;
        } else {
            progress = (float) (page.getWordCount() * 1.0 / page.getLength());
            if (progress < 0) {
                progress = 0;
            }
        }
        String progressNote = percentFormat.format(progress * 100)
                + "%";
        if (progress >= 1) {
            progressNote = "100%";
        }
        page.setNote(progressNote);
        page.setVisible(false);
        this.cachedPage = page;
        return page;
    }
    
    /**
     * Returns the page after the given one in the current document: the next entry of the window
     * if there is one, otherwise a newly laid-out page that is appended. It returns null at the
     * chapter end or for a page from another document. A null page means the chapter start:
     * indexOf gives -1, so the first window entry is returned, or the page at offset 0 is laid out
     * if the window is empty. pageList must not be null.
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry getPageAfter(com.obletec.bplusc.reader.content.PageEntry page) {
        if (page == null || page.tag == chapterDocument) {
            int offset = 0;
            if (page != null) {
                offset = page.position;
            }
            if (offset < contentLength) {
                int index = pageList.indexOf(page);
                index += 1;
                if (index == pageList.size()) {
                    MebPageEntry entry = viewer.nextPage(
                			chapterDocument, offset);
                    if (entry != null) {
                        com.obletec.bplusc.reader.content.PageEntry pagez=createPage(entry);
                        addPage(pagez, 1);
                        return pagez;
                    }
                } else {
                    com.obletec.bplusc.reader.content.PageEntry pagez = (com.obletec.bplusc.reader.content.PageEntry) pageList.get(index);
                    return pagez;
                }
            }
        }
        return null;
    }

    /**
     * Turns a non-null layout entry of the current chapter into a page, using the same offset and
     * progress rules as createPageFromProvider but with this navigator's fields. Example:
     * chapterOffset 1000, entry 200..600 and totalLength 50000 give index 1200, count 1600,
     * wordCount 1200 and "2.4%". Example: chapterOffset 49000, content 1000 and entry 600..1000
     * give endOffset 50000 and "100%".
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry createPage(MebPageEntry entry) {
        PageEntry page = new com.obletec.bplusc.reader.content.PageEntry();
        page.setText(dataProvider.getChapterName());
        page.setCover(dataProvider.getCoverPath() != null && dataProvider.getCoverPath().length() > 0);
        page.setLocked(dataProvider.getLockInfo() != null && dataProvider.getLockInfo().length() > 0);
        int offsetInPage = entry.getStartInData();
        int nextOffsetInPage = entry.getEndInData();
        int startOffset = chapterOffset + offsetInPage;
        int endOffset = chapterOffset + nextOffsetInPage;
        page.setIndex(startOffset);
        page.setCount(endOffset);
        int length = totalLength;
        if (endOffset >= totalLength) {
            length = chapterOffset + contentLength;
        }
        // endOffset is reused from here on as the progress count, so it holds the start offset
        // unless this page reaches the end.
        if (endOffset < length) {
            endOffset = startOffset;
        }
        page.tag = chapterDocument;
        page.setLength(length);
        page.setWordCount(endOffset);
        page.size = offsetInPage;
        page.position = nextOffsetInPage;
        page.setEntry(entry);
        page.setSelected(nextOffsetInPage == contentLength);
        entry.setChapterId(dataProvider.getChapterId());
        float progress;
        if (page.getLength() == 0) {
            progress = 1.0f;
        } else {
            progress = (float) (page.getWordCount() * 1.0 / page.getLength());
            if (progress < 0) {
                progress = 0;
            }
        }
        String progressNote = percentFormat.format(progress * 100)
                + "%";
        if (progress >= 1) {
            progressNote = "100%";
        }
        page.setNote(progressNote);
        page.setVisible(false);
        return page;
    }
    
    /**
     * Switches to a chapter and prepares its first paging offset; any page method called
     * afterwards starts from offsetInPage because currentPage is cleared.
     */
    public synchronized void setChapterPageData(ChapterInfo dataProvider, String rootDir,
            int chapterIndex, int offset) {
        // Saved before currentPage is cleared so the outgoing page can still be recycled later.
        previousPage = currentPage;
        targetOffset = offset;
        this.dataProvider = dataProvider;
        this.chapterIndex = chapterIndex;
        this.totalLength = this.dataProvider.getTotalLength();
        pageLength = this.dataProvider.getChapterLength(this.chapterIndex);
        chapterOffset = this.dataProvider.getChapterOffset(this.chapterIndex);
        chapterEnd = chapterOffset + pageLength;
        this.lastChapter = this.chapterIndex == this.dataProvider.getChapterCount() - 1;
        currentPage = null;
        chapterDocument = this.dataProvider.getChapterDocument(chapterIndex);
        // The provider caches parsed documents, so parsing and image processing happen only on the
        // first visit to a chapter.
        if (chapterDocument == null) {
            String document = this.dataProvider.getContent();
            if (document == null) {
                String errorCode = ModuleCodes.moduleCode12 + (ModuleCodes.errorBase1 + 4);
                String logMessage = "MebAndOnlinePageDataProvider.setChapterPageData() entered: content=" + document;
                ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                TrackLogger.getInstance().debug(context, error, null, logMessage);
                // Without content the method stops here, and chapterDocument stays null while
                // contentLength keeps the previous chapter's value.
                return;
            }
            // Three specific characters are replaced with spaces before parsing.
            document = document.replaceAll("[\ue618\ue011\ue10b]", " ");
            chapterDocument = HtmlViewer.parseHtmlDocument(document, HtmlParseType.PARSE_MEB_BOOK, readerMode != BookSource.ONLINE, chapterOffset);
            // The online flag is true only in ONLINE mode, so local books get chapter-prefixed
            // cache names and their images are extracted.
            processImages(this.dataProvider.getChapterId(), rootDir, chapterDocument, readerMode != BookSource.ONLINE ? false : true, downloader);
            dataProvider.setChapterDocument(chapterIndex, chapterDocument);//设置章节的文档
        }
        if (chapterDocument != null) {
            contentLength = chapterDocument.mContentLength;
            pageLength = contentLength;
            if (lastChapter) {
                // For the last chapter the book length becomes this chapter's end, so its final
                // page reaches 100%.
                this.totalLength = chapterOffset + pageLength;
            }
            if (targetOffset == -1) {
                offsetInPage = contentLength;
            } else {
                // Example: chapterOffset 3000 and a target of 3400 give offsetInPage 400.
                offsetInPage = targetOffset - chapterOffset;
            }
            if (offsetInPage < 0) {
                offsetInPage = 0;
            } else if (offsetInPage > contentLength) {
                // pageLength equals contentLength at this point, so an offset past the end becomes
                // contentLength - 1.
                offsetInPage = pageLength - 1;
            }
            recycleAllPages();
        }
    }

    /**
     * Must be called before setChapterPageData parses a document, since both the mode and the
     * reader are read there.
     */
    public synchronized void setModeAndDownloader(BookSource mode, BookFileReader downloader) {
        this.readerMode = mode;
        this.downloader = downloader;
    }
    
    public void setPageListener(PageChangeListener listener) {
        this.listener = listener;
    }
    /**
    * 添加页面：1 加到末尾，2 加到开头，并清除多余的页面
    * @param  position 1 或 2
    */
    public synchronized void addPage(com.obletec.bplusc.reader.content.PageEntry pageEntry, int position) {
       // Keeps the window at three pages at most. Both cases first reduce a list of n pages to two
       // by removing n-2 of them, from the front for position 1 or from the back for position 2,
       // and then insert the new page. Any other position only creates the list.
       if(pageList==null){
    	   pageList = new ArrayList<PageEntry>();
       }
	   int listSize = pageList.size();
       switch (position) {
       case 1:
    	   for(int i=0;i<listSize-2;i++){//清除多余临时变量
    		   PageEntry old = (PageEntry) pageList.get(0);
               recyclePage(old);
               pageList.remove(old);
    	   }
    	   pageList.add(pageEntry);
           break;
       case 2:
    	   for(int i=2;i<listSize;i++){
    		   PageEntry old = (PageEntry) pageList.get(2);
               recyclePage(old);
               pageList.remove(old);
    	   }
    	   pageList.add(0, pageEntry);
           break;
       }
    }
    
    public void processImages(String chapterId,String rootDir,HtmlDocumentRsp chapterDocument,boolean isOnline, BookFileReader downloader) {
    	imageCache.processImages(chapterId, rootDir, chapterDocument, isOnline,downloader);
    }
    
    /**
     * Moves backward from currentPage's start or, with no currentPage, from offsetInPage, and
     * returns null once that offset is 0.
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry getPrevPage() {
        int offset = offsetInPage;
        if (currentPage != null) {
            offset = currentPage.size;
        }
        if (offset > 0) {
            if (currentPage == null) {
                recyclePage(previousPage);
                MebPageEntry entry = viewer.prePage(chapterDocument, offset);
                currentPage = createPage(entry);
                addPage(currentPage,2);
                // As in getNextPage, a freshly laid-out page also prepares the page after it
                // within the window.
                getPageAfter(currentPage);
            } else {
                if (pageList == null || pageList.size() <= 0) {
                    return null;
                }
                int index = pageList.indexOf(currentPage);
                index--;
                if (index < 0) {
                    MebPageEntry entry = viewer.prePage(chapterDocument, offset);
                    this.currentPage = createPage(entry);
                    // When the backward layout lands on the chapter's start, that page is dropped
                    // and the chapter is laid out forward from offset 0 through seekPage, which
                    // rebuilds the window.
                    if (this.currentPage.size == 0) {
                        return seekPage(chapterOffset, false, 1);
                    }
                    addPage(currentPage,2);
                } else {
                	currentPage = (com.obletec.bplusc.reader.content.PageEntry) pageList.get(index);
                }
            }
            return currentPage;
        }
        return null;
    }

    /**
     * Lays out from the current page's start offset, not its end, so the returned page begins
     * where the current one did, and the whole window is rebuilt around it.
     */
    public synchronized com.obletec.bplusc.reader.content.PageEntry moveToNext() {
        int offset = offsetInPage;
        if (currentPage != null) {
            offset = currentPage.size;
        }
        recycleAllPages();
        recyclePage(previousPage);
        MebPageEntry entry = viewer.nextPage(chapterDocument, offset);
        currentPage = createPage(entry);
        addPage(currentPage,1);
        getPageAfter(currentPage);
        return currentPage;
    }
    
    /**
     * Reapplies the font color to every page in the window and to cachedPage without laying
     * anything out again.
     */
    public synchronized void refreshFontColor() {
        if (pageList != null && viewer != null) {
            Iterator<PageEntry> iterator = pageList.iterator();
            while (iterator.hasNext()) {
                PageEntry page = iterator.next();
                viewer.refreshPageFontColor(page.getEntry());
            }
        }
        if (cachedPage != null && viewer != null) {
            viewer.refreshPageFontColor(cachedPage.getEntry());
        }
    }
    
    /**
     * The order matters: recycleAllPages takes currentPage out of the list and frees the rest,
     * then currentPage and cachedPage are freed separately.
     */
    public synchronized void clearPages() {
        recycleAllPages();
        recycleCurrentPage();
        clearCachedPage();
    }
    
    /**
     * Unlike clearPages, this keeps an empty list instead of null, resets targetOffset and leaves
     * cachedPage alone; it does nothing when no list exists.
     */
    public synchronized void resetPages() {
        if (pageList != null) {
            Iterator<PageEntry> iterator = pageList.iterator();
            while (iterator.hasNext()) {
                PageEntry page = iterator.next();
                recyclePage(page);
            }
            pageList.clear();
            recyclePage(currentPage);
            this.targetOffset = 0;
            currentPage = null;
        }
    }
    
    public void clearCachedPage() {
        recyclePage(cachedPage);
        cachedPage = null;
    }
    
}
