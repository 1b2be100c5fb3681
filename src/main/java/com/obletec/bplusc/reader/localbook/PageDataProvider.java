/*
 * Turns a local book file into laid-out pages one at a time, keeping at most three built pages in
 * a cache around the shown one. openBook picks a parser by file extension and starts a background
 * page-parse thread. Navigation then reads a paragraph at a chapter-relative byte position and has
 * the HtmlViewer lay it out, with an observer pulling more paragraphs through the shared
 * charOffset. previousPage builds the page after the current one and nextPage the page before it;
 * once parsing is on, both cross into the neighbouring chapter. Jumps by chapter,
 * table-of-contents entry, offset or percent clear the cache and restart from a new position.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.content.ParagraphEntry;
import com.obletec.bplusc.reader.content.ParagraphParser;
import com.obletec.bplusc.reader.parser.common.BookParser;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.parser.epub.EpubParser;
import com.obletec.bplusc.reader.parser.txt.TxtParser;
import com.obletec.bplusc.reader.parser.umd.UmdParser;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.layout.elements.TextSequenceEntry;
import com.beldetix.client.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Page positions are byte offsets inside the current chapter, in the parser's encoding. A page
 * spans index to count, and adding currentChapter.baseOffset gives the offset handed to the
 * parser: the chapter's startOffset for txt books, 0 otherwise.
 */
public class PageDataProvider
{

    /**
     * 解析本地书籍结果：无错误
     */
    public static int ERROR_NONE = 0;

    /**
     * 解析本地书籍状态：解析数据准备，1
     */
    public static int STATE_READY = 1;

    /**
     * 本地图书文件路径
     */
    protected String filePath;

    /**
     * 文件读取的类型
     */
    String bookType;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 图书解析器
     */
    protected BookParser bookParser;

    /**
     * 当前页
     */
    protected PageEntry currentPage = null;

    /**
     * 页面开始的偏移位置
     */
    private int pageStartOffset = 0;

    /**
     * 解析监听
     */
    ParseStateListener listener;

    /**
     * 排版视图
     */
    private HtmlViewer htmlViewer;

    /**
     * 解析线程
     */
    Thread parseThread;

    /**
     * 页面加载线程
     */
    Thread loadThread;

    /**
     * 解析结果处理
     */
    Handler handler;

    /**
     * 章节
     */
    List chapters = null;

    /**
     * 目前章节
     */
    BookmarkItem currentChapter;

    /**
     * 章节解析是否完成
     */
    public boolean parsing;

    /**
     * 字节偏移
     */
    int charOffset;

    /**
     * 百分比格式
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");

    /**
     * 按段解析
     */
    boolean splitByParagraph = true;

    /**
     * 当前章节是否已加载
     */
    private boolean chapterLoaded = false;

    /**
     * 页面缓存
     */
    private List pageCache = null;

    /**
     * 是否为txt文本
     */
    public boolean txtScroll = false;

    /**
     * 构造初始化
     * 
     * @param context 上下文
     */
    public PageDataProvider(HtmlViewer htmlViewer, Context context)
    {
        this.context = context;
        this.bookParser = null;
        this.htmlViewer = htmlViewer;
    }

    /**
     * 设置状态监听器
     * 
     * @param listener 解析状态监听
     */
    public void setListener(ParseStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * 释放方法
     */
    public void release()
    {
        currentPage = null;

        if (bookParser != null)
        {
            // The parser is stopped, and for txt also cancelled, before close. The handler's
            // messages 3 and 4 are removed before the handler is dropped, so queued messages of
            // those kinds are not delivered.
            bookParser.setStopped(true);
            currentChapter = null;
            if (bookType != null && bookType.equalsIgnoreCase("txt"))
                ((TxtParser) bookParser).setCancelled(true);
            bookParser.close();
            bookParser = null;
        }
        if (handler != null)
        {
            AppLogger.debug("PageDataProvider", "remove the msg");
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }
    }

    /**
     * 打开书籍入口
     * 
     * @param path 书的路径
     * @param bookmarkItem 书签项
     * @param page 书的第几页
     */
    public void openBook(String path, BookmarkItem bookmarkItem, int page)
    {
        // parsing starts false, so the chapter-boundary checks stay off until it is switched on
        // later. bookmarkItem must be non-null, because its baseOffset is written below. page
        // becomes pageStartOffset, the offset used whenever no current page exists.
        parsing = false;
        this.filePath = path;
        pageStartOffset = page;

        currentChapter = bookmarkItem;
        bookType = LocalFileUtil.getExtension(filePath);
        bookParser = ensureBookParser();
        // Txt books lay out without paragraph splitting and keep absolute offsets through
        // baseOffset = startOffset. Other formats address each loaded chapter from 0.
        if (bookType != null && bookType.equalsIgnoreCase("txt"))
        {
            splitByParagraph = false;
            txtScroll = true;
        }
        else
        {
            splitByParagraph = true;
            txtScroll = false;
        }
        if (txtScroll == true)
        {
            currentChapter.baseOffset = currentChapter.startOffset;
        }
        else
        {
            currentChapter.baseOffset = 0;
        }
        ParagraphParser.setCurrentText(bookType);
        // startParsing calls the listener directly, so setListener must have run before openBook.
        startParsing();
    }

    /**
     * 返回文本按解析器编码的字节长度
     * 
     * @param str 文本
     * @return 字节长度
     */
    public int byteLength(String str)
    {
        // Returns 0 for null or empty text and when the parser's encoding name is unsupported.
        // Example: two CJK characters in UTF-8 give 6.
        int len = 0;
        try
        {
            if (str != null && str.length() != 0)
                len = str.getBytes(bookParser.getEncoding()).length;
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return len;
    }

    /**
     * 释放页面所对应的资源
     * 
     * @param page 页面项
     */
    private synchronized void releasePage(PageEntry page)
    {
        if (page != null)
        {
            // The viewer's custom nodes for the entry are cleared first, then the entry itself,
            // and finally the page object is reset.
            MebPageEntry entry = page.getEntry();
            if (entry != null)
            {
                HtmlViewer.clearCustomizeNode(entry);
                entry.clear();
            }
            page.reset();
        }
    }

    /**
     * 缓存页面内容
     * 
     * @param page 页面项
     * @param position 翻页方向
     */
    private synchronized void cachePage(PageEntry page, int position)
    {
        // The cache is a sliding window of at most three pages. Forward pages (position 1) are
        // appended after trimming from the front down to two; backward pages (position 2) are
        // inserted at index 0 after trimming from the back down to two. Trimmed pages are
        // released, and any other position value leaves the cache unchanged. Example: with
        // [A,B,C], caching D forward gives [B,C,D], and caching Z backward gives [Z,A,B].
        if (pageCache == null)
            pageCache = new ArrayList();
        int count = pageCache.size();
        switch (position)
        {
        case 1:
            // 只保留最后两页，新页追加到末尾
            for (int i = 0; i < (count - 2); i++)
            {
                // The loop runs count-2 times and each removal shifts the list left, so index 0 is
                // always the next page to drop.
                PageEntry removePage = (PageEntry) pageCache.get(0);
                releasePage(removePage);
                pageCache.remove(removePage);
            }
            pageCache.add(page);
            break;

        case 2:
            // 只保留前两页，新页插入到开头
            for (int i = 2; i < count; i++)
            {
                // Later entries shift down after each removal, so index 2 is removed on every
                // pass.
                PageEntry removePage = (PageEntry) pageCache.get(2);
                releasePage(removePage);
                pageCache.remove(removePage);
            }
            pageCache.add(0, page);
            break;
        }
    }

    /**
     * 更新章节状态
     */
    final void updateChapterState()
    {
        if (chapters != null)
        {
            // findChapter swaps currentChapter for the matching entry of the chapter list. Its
            // previous and next links are then rebuilt from its list position, with no link past
            // either end.
            currentChapter = bookParser.findChapter(chapters, currentChapter);
            int n = chapters.indexOf(currentChapter);
            int m = chapters.size();
            currentChapter.setNext(null);
            currentChapter.setPrevious(null);
            if (n > 0)
                currentChapter.setPrevious((BookmarkItem) chapters.get(n - 1));
            if (n < m - 1)
                currentChapter.setNext((BookmarkItem) chapters.get(n + 1));
        }
        if (currentPage != null)
        {
            // The page's locked flag means a previous chapter exists and its cover flag means a
            // next one exists; isAtChapterStart and isAtChapterEnd read these flags.
            currentPage.setText(currentChapter.title);
            currentPage.setLength((int) currentChapter.length);
            currentPage.setLocked(currentChapter.getPrevious() != null);
            currentPage.setCover(currentChapter.getNext() != null);
        }

        // Non-txt chapters are loaded only while chapterLoaded is false, so callers that switch
        // chapter reset it first. The loaded content length becomes the chapter length.
        if (!chapterLoaded && currentChapter != null && !bookType.equalsIgnoreCase("txt"))
        {
            bookParser.loadChapter(currentChapter);
            currentChapter.length = bookParser.getContentLength();
            chapterLoaded = true;
        }

        // baseOffset is recomputed because findChapter may just have replaced currentChapter with
        // another object.
        if (txtScroll == true)
        {
            currentChapter.baseOffset = currentChapter.startOffset;
        }
        else
        {
            currentChapter.baseOffset = 0;
        }
    }

    /**
     * An existing load thread is interrupted and replaced, and the listener hears state 0 before
     * the new PageParseThread starts.
     */
    private void startParsing()
    {
        ensureHandler();
        if (loadThread != null)
        {
            loadThread.interrupt();
            loadThread = null;
        }
        // 页面解析
        loadThread = new PageParseThread(this);
        listener.onParseStateChanged(0);
        loadThread.start();
    }

    /**
     * 判断文本是否准备好
     */
    final boolean isChapterReady()
    {
        // Only epub and umd books use a chapter list, loaded while chapters is still null, with
        // the chapter links rebuilt on success. Other types report ready at once. Epub and umd
        // also switch parsing on here whether or not the list loaded.
        boolean ready = true;
        if (chapters == null && bookType != null
                && (bookType.equalsIgnoreCase("epub")
                        || bookType.equalsIgnoreCase("umd")))
        {
            ready = loadChapters();
            if (ready)
            {
                updateChapterState();
            }
        }
        if (bookType.equalsIgnoreCase("epub")
                || bookType.equalsIgnoreCase("umd"))
        {
            parsing = true;
        }
        return ready;
    }

    /**
     * Always returns true, and non-txt books turn parsing on at once. For txt, a
     * ChapterParseThread runs at minimum priority with parsing off meanwhile. A call made while
     * such a thread is held only interrupts it and clears the field, so the following call starts
     * a new thread.
     */
    final boolean onBookOpened()
    {
        if (bookParser != null)
        {
            if (!bookType.equalsIgnoreCase("txt"))
            {
                parsing = true;
            }
            else
            {
                if (parseThread != null)
                {
                    parseThread.interrupt();
                    parseThread = null;
                }
                else
                {
                    parsing = false;
                    parseThread = new ChapterParseThread(this);
                    parseThread.setPriority(Thread.MIN_PRIORITY);
                    parseThread.start();
                }
            }
        }
        return true;
    }

    /**
     * Ready only for a non-empty list. The epub and umd branches do the same; any other type
     * leaves chapters untouched and returns false.
     */
    private boolean loadChapters()
    {
        boolean ready = false;
        if (bookType.equalsIgnoreCase("epub"))
        {
            chapters = bookParser.getChapterList();
            if (chapters.size() > 0)
                ready = true;
        }
        else if (bookType.equalsIgnoreCase("umd"))
        {
            chapters = bookParser.getChapterList();
            if (chapters.size() > 0)
                ready = true;
        }
        return ready;
    }

    public List getChapters()
    {
        return chapters;
    }

    /**
     * pageByTocEntry -- the first page of the chapter a table-of-contents entry names. The entry
     * (as the chapter list hands it over) is matched to the parsed chapter by href, else by its
     * chapter offset; without a match the entry itself is used.
     */
    public PageEntry pageByTocEntry(BookmarkItem entry, boolean scroll)
    {
        BookmarkItem target = entry;
        if (chapters != null && entry != null)
        {
            for (int i = 0; i < chapters.size(); i++)
            {
                BookmarkItem chapter = (BookmarkItem) chapters.get(i);
                // Each chapter is matched by the same object, by equal non-null href, or, when the
                // entry has no href, by equal chapterOffset. The first match in list order wins.
                if (chapter == entry || (entry.href != null && entry.href.equals(chapter.href))
                        || (entry.href == null && chapter.chapterOffset == entry.chapterOffset))
                {
                    target = chapter;
                    break;
                }
            }
        }
        // scroll true opens the chapter's first page; false opens its last.
        return seekToChapter(target, scroll);
    }

    /**
     * pageByIndex -- the first page of the chapter at the given index in the table of contents,
     * null when there is no such chapter.
     */
    public PageEntry pageByIndex(int index)
    {
        if (chapters == null || index < 0 || index >= chapters.size())
        {
            return null;
        }
        return seekToChapter((BookmarkItem) chapters.get(index), true);
    }

    /**
     * The handler is created once per provider and only when a context exists. release nulls it,
     * so the next open creates a new one.
     */
    private void ensureHandler()
    {
        if (context != null && handler == null)
            handler = new ParseResultHandler(this);
    }

    /**
     * Releases every cached page and drops the list; cachePage recreates the list on the next
     * insert.
     */
    private synchronized void clearPageCache()
    {
        if (pageCache != null)
        {
            for (Iterator it = pageCache.iterator(); it.hasNext();)
            {
                PageEntry page = (PageEntry) it.next();
                releasePage(page);
            }

            pageCache.clear();
            pageCache = null;
        }
    }

    /**
     * 下一页
     * 
     */
    public PageEntry nextPage()
    {
        // Returns null on the first page of a chapter that has no previous chapter, or when no
        // parser is open. Without a current page, it lays out backward from pageStartOffset.
        if (isAtChapterStart() || bookParser == null)
            return null;
        int pos = pageStartOffset;
        if (currentPage != null)
        {
            pos = currentPage.index;
            if (pageCache != null)
            {
                // A cached page before the current one is returned without a new layout.
                int index = pageCache.indexOf(currentPage);
                if (index > 0)
                {
                    currentPage = (PageEntry) pageCache.get(index - 1);
                    if (currentPage != null)
                        return currentPage;
                }
            }
        }
        PageEntry page = null;
        // With parsing on, a position at or before the chapter start moves to the previous
        // chapter's last page, because seekToChapter with false starts from that chapter's length.
        if (parsing && pos <= 0)
        {
            page = seekToChapter(currentChapter.getPrevious(), false);
        }
        else
        {
            charOffset = (int) (pos + currentChapter.baseOffset);
            ParagraphEntry paragraph = bookParser.readParagraph(charOffset, false);
            if (paragraph == null)
                return null;
            // charOffset moves to the paragraph start, so PreviousParagraphObserver keeps reading
            // backward from there.
            charOffset = paragraph.getStart();
            List paras = ParagraphParser.splitParagraph(paragraph, 0, splitByParagraph);
            TextSequenceEntry mebPage = htmlViewer.layoutParagraph(paras, 0, false, new PreviousParagraphObserver(this));
            currentPage = buildPage(currentChapter, mebPage, pos, false);
            // When the backward layout lands exactly on index 0, the first page is rebuilt forward
            // from offset 0 by pageByPercent(0), which also clears the cache. Other pages are
            // inserted at the front of the cache.
            if (currentPage.index == 0)
                page = pageByPercent(0);
            else
            {
                cachePage(currentPage, 2);
                page = currentPage;
            }
        }
        return page;
    }

    /**
     * pageAt -- 清空缓存后从指定偏移加载页面
     * 
     * @param offset 页对应的偏移值
     */
    public PageEntry pageAt(int offset)
    {
        // Lays out forward from the given chapter offset after emptying the cache. On an exception
        // it returns whatever currentPage holds at that point, possibly null.
        PageEntry page = currentPage;
        try
        {
            clearPageCache();
            currentPage = null;
            pageStartOffset = offset;
            page = previousPage();
        }
        catch (Exception e)
        {
            page = currentPage;
        }
        return page;
    }

    /**
     * Gives the page after the given one without changing currentPage. Returns null at the end of
     * the content, when no cache exists, or when no paragraph can be read.
     */
    public synchronized PageEntry nextPageAfter(BookmarkItem item, PageEntry page)
    {
        // Before parsing is on, the end check uses the whole content length from the parser;
        // afterwards it uses the page's own length. Example: a page ending at 5000 in a 5000-byte
        // chapter yields null.
        int start = page != null ? page.count : 0;
        // 根据不同的解析方式使用不同的判断方法
        if (!parsing && start >= bookParser.getContentLength() || parsing && page != null && start >= page.getLength())
            return null;
        // 在分页数据里找到页面的索引
        if (pageCache == null)
            return null;
        // indexOf gives -1 for a page outside the cache, which makes nextIndex 0.
        int nextIndex = pageCache.indexOf(page) + 1;
        // A new page is built when the given page is last in the cache, and appended, which may
        // drop the oldest page, or when it has left the cache, and not cached. currentPage is not
        // changed.
        if (nextIndex == pageCache.size() || nextIndex == 0)
        {
            // 创建新的页，并在缓存列表中缓存
            charOffset = (int) (start + item.baseOffset);
            // This overwrites the shared charOffset that the layout observers read and advance.
            ParagraphEntry paragraph = bookParser.readParagraph(charOffset, true);
            if (paragraph == null)
                return null;
            charOffset = paragraph.getStart() + paragraph.getEnd();
            List paras = ParagraphParser.splitParagraph(paragraph, 0, splitByParagraph);
            TextSequenceEntry mebPage = htmlViewer.layoutParagraph(paras, 0, true, new PageListObserver(this, item));
            PageEntry curPage = buildPage(item, mebPage, start, true);
            if (nextIndex != 0)
                cachePage(curPage, 1);
            page = curPage;
        }
        else
        {
            page = (PageEntry) pageCache.get(nextIndex);
        }
        return page;
    }

    public synchronized PageEntry buildPage(BookmarkItem chapter, TextSequenceEntry entry, int offset, boolean afterOffset)
    {
        // Returns null for a null layout. The byte span comes from the encoded length of the
        // laid-out text: 400 bytes laid out forward from 100 cover 100 to 500, and laid out
        // backward from 100 cover -300 to 100.
        if (entry == null)
            return null;
        PageEntry page = new PageEntry();
        page.setEntry(entry);
        String text = entry.getSequenceText();
        int length = byteLength(text);
        page.setExtra(text);
        int begin = 0;
        int end = 0;
        if (afterOffset)
        {
            begin = offset;
            end = offset + length;
        }
        else
        {
            begin = offset - length;
            end = offset;
        }
        page.setIndex(begin);
        page.setCount(end);
        page.source = chapter;
        page.setOffset((int) chapter.baseOffset);
        page.chapterIndex = chapter.index;
        page.setLocked(chapter.getPrevious() != null);
        page.setCover(chapter.getNext() != null);
        long totalSize = 0L;
        // Txt books get length 0 and return here until parsing is on, so those pages carry no
        // progress note.
        if (bookType.equalsIgnoreCase("txt"))
        {
            // 根据不同的解析方式使用不同的判断方法
            if (!parsing)
            {
                page.setLength(0);
                return page;
            }

            totalSize = (int) chapter.length;
            page.setLength((int) totalSize);
        }
        else
        {
            totalSize = bookParser.getContentLength();
            page.setLength((int) totalSize);
        }
        // Progress counts the bytes before the page, or the full length once the page reaches the
        // end. Example: index 250 in a 1000-byte chapter shows 25.0%, and a page ending at 1000
        // shows 100%.
        int wordCount = page.index;
        if (page.count >= totalSize)
            wordCount = (int) totalSize;
        page.setWordCount(wordCount);
        page.setText(chapter.title);
        float percent = 1.0F;
        // A zero length leaves percent at 1, so the note reads 100%. A negative ratio from a
        // negative index is raised to 0.
        if (page.getLength() != 0)
        {
            percent = (float) (page.getWordCount() * 1.0D / page.getLength());
            if (percent < 0.0F)
                percent = 0.0F;
        }
        String percentStr = percentFormat.format(percent * 100F);
        percentStr = percentStr + "%";
        page.setNote(percent >= 1.0F ? "100%" : percentStr);
        page.setVisible(false);
        return page;
    }

    public PageEntry seekToChapter(BookmarkItem item, boolean scroll)
    {
        // Returns null for a null chapter. Otherwise the chapter becomes current with a fresh
        // cache and is loaded again. When a chapter list exists, chapters whose length is not
        // positive are skipped in the scroll direction, stopping at the last one reached if the
        // links run out.
        if (item != null)
        {
            currentChapter = item;
            clearPageCache();
            currentPage = null;
            chapterLoaded = false;
            updateChapterState();
            if (currentChapter.length <= 0 && chapters != null)
            {
                while (currentChapter.length <= 0)
                {
                    BookmarkItem nextItem = null;
                    if (scroll)
                        nextItem = currentChapter.getNext();
                    else
                        nextItem = currentChapter.getPrevious();
                    if (nextItem == null)
                        break;
                    currentChapter = nextItem;
                    chapterLoaded = false;
                    updateChapterState();
                }
            }
            // scroll true lays out forward from 0 to give the first page; false starts at the
            // chapter length and lays out backward to give the last page.
            if (scroll == true)
            {
                pageStartOffset = 0;
                return previousPage();
            }
            else
            {
                pageStartOffset = (int) currentChapter.length;
                return nextPage();
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * ensureBookParser -- 返回能够解析该类型书籍的类
     */
    public BookParser ensureBookParser()
    {
        // Picks a parser from the extension. The current parser is reused when its path matches
        // filePath ignoring case; otherwise it is closed and replaced. Extensions in
        // LocalFileUtil.OFFICE_TYPES get a UmdParser by the same rule. An unrecognised extension
        // returns the existing parser unchanged, which may be null.
        if (bookType == null)
        {
            return null;
        }
        else if (bookType.equalsIgnoreCase("epub"))
        {
            if (bookParser == null)
                bookParser = new EpubParser(filePath);
            else if (filePath.equalsIgnoreCase(bookParser.getFilePath()) == false)
            {
                bookParser.close();
                bookParser = null;
                bookParser = new EpubParser(filePath);
            }
        }
        else if (bookType.equalsIgnoreCase("txt"))
        {
            if (bookParser == null)
            {
                AppLogger.info("PageDataProvider", "PageDataProvider will create new txt reader");
                bookParser = new TxtParser(context, filePath);
            }
            else if (filePath.equalsIgnoreCase(bookParser.getFilePath()) == false)
            {
                bookParser.close();
                bookParser = null;
                bookParser = new TxtParser(context, filePath);
            }
        }
        else if (bookType.equalsIgnoreCase("umd"))
        {
            if (bookParser == null)
                bookParser = new UmdParser(filePath);
            else
            {
                AppLogger.info("PageDataProvider", "PageDataProvider mBookParser filePath=" + bookParser.getFilePath());
                if (filePath.equalsIgnoreCase(bookParser.getFilePath()) == false)
                {
                    bookParser.close();
                    bookParser = null;
                    bookParser = new UmdParser(filePath);
                }
            }
        }

        for (int i = 0; i < LocalFileUtil.OFFICE_TYPES.length; i++)
        {
            if (bookType.equalsIgnoreCase(LocalFileUtil.OFFICE_TYPES[i]))
            {
                if (bookParser == null)
                    bookParser = new UmdParser(filePath);
                else
                {
                    AppLogger.info("PageDataProvider", "PageDataProvider mBookParser filePath=" + bookParser.getFilePath());
                    
                    if (filePath.equalsIgnoreCase(bookParser.getFilePath()) == false)
                    {
                        bookParser.close();
                        bookParser = null;
                        bookParser = new UmdParser(filePath);
                    }
                }
            }
        }

        return bookParser;
    }

    public static String extractCoverPath(String filePath)
    {
        // Inside the loop, null is returned as soon as the extension is missing, txt, pdf or equal
        // to an OFFICE_TYPES entry. Epub and umd files are read through a temporary parser whose
        // getContent() result is returned after close; other extensions give null.
        String content = null;
        String bookType = LocalFileUtil.getExtension(filePath);
        for (int i = 0; i < LocalFileUtil.OFFICE_TYPES.length; i++)
        {
            if (bookType == null || bookType.equalsIgnoreCase("txt")
                    || bookType.equalsIgnoreCase("pdf")
                    || bookType.equalsIgnoreCase(LocalFileUtil.OFFICE_TYPES[i]))
            {
                return content;
            }
        }
        BookParser bookParser = null;
        if (bookType.equalsIgnoreCase("epub"))
        {
            bookParser = new EpubParser(filePath);
        }
        else if (bookType.equalsIgnoreCase("umd"))
        {
            bookParser = new UmdParser(filePath, true);
        }
        if (bookParser != null)
        {
            content = bookParser.getContent();
            bookParser.close();
        }
        return content;
    }

    /**
     * previousPage -- 根据页的几个中间状态来完成前一页的显示 <BR>
     * 
     */
    public PageEntry previousPage()
    {
        // Returns null on the last page of a chapter that has no next chapter, or when no parser
        // is open. Without a current page it lays out forward from pageStartOffset, which is where
        // the jump methods land.
        if (isAtChapterEnd() || bookParser == null)
            return null;
        int pos = pageStartOffset;
        if (currentPage != null)
        {
            pos = currentPage.count;
            if (pageCache != null)
            {
                int index = pageCache.indexOf(currentPage);
                // A later cached page is reused; an index of -1 means the current page is not in
                // the cache.
                if (index < pageCache.size() - 1 && index != -1)
                {
                    currentPage = (PageEntry) pageCache.get(index + 1);
                    if (currentPage != null)
                        return currentPage;
                }
            }
        }

        PageEntry page = null;
        // With parsing on, reaching the chapter length moves to the next chapter's first page.
        if (parsing && pos >= currentChapter.length)
        {
            // 跳转到下一章节
            page = seekToChapter(currentChapter.getNext(), true);
        }
        else
        {
            charOffset = (int) (pos + currentChapter.baseOffset);
            ParagraphEntry paragraph = bookParser.readParagraph(charOffset, true);
            if (paragraph == null)
                return null;
            // charOffset moves past the first paragraph, so NextParagraphObserver continues from
            // its end.
            charOffset = paragraph.getStart() + paragraph.getEnd();
            List paras = ParagraphParser.splitParagraph(paragraph, 0, splitByParagraph);
            TextSequenceEntry mebPage = htmlViewer.layoutParagraph(paras, 0, true, new NextParagraphObserver(this));
            currentPage = buildPage(currentChapter, mebPage, pos, true);
            cachePage(currentPage, 1);
            page = currentPage;
        }
        return page;
    }

    /**
     * pageByPercent -- 根据百分比数算出对应的字节偏移,并返回对应加载页
     * 
     * @param percent 根据滑动条百分比位置计算所在页
     */
    public PageEntry pageByPercent(int percent)
    {
        // percent runs from 0 to 100 of the current chapter's length. An empty chapter shows a
        // toast but still continues, landing at offset 0.
        PageEntry page = currentPage;
        try
        {
            int pos = 0;
            BookmarkItem item = currentChapter;
            if (item.length == 0)
            {
                Toast.makeText(context, context.getString(R.string.empty_chapter), Toast.LENGTH_SHORT).show();
            }

            if (percent == 100)
            {
                pos = (int) item.length;
            }
            else if (percent == 0)
            {
                pos = 0;
            }
            else
            {
                // Example: length 2000 at 30 gives chapterPos 600. pos then becomes 600 minus the
                // encoded size of the last two characters decoded from result, so two 3-byte
                // characters give 594. Txt reads add baseOffset to reach the absolute offset. With
                // fewer than two characters, pos is chapterPos minus the whole byte count read.
                int chapterPos = (int) (item.length * percent / 100);
                byte[] result;
                if (bookType.equalsIgnoreCase("txt"))
                    result = bookParser.readBytes((int) (chapterPos + item.baseOffset));
                else
                    result = bookParser.readBytes(chapterPos);
                String resultString = new String(result, bookParser.getEncoding());
                if (resultString.length() < 2)
                {
                    pos = chapterPos - result.length;
                }
                else
                {
                    resultString = resultString.substring(0, resultString.length() - 2);
                    pos = chapterPos - result.length + resultString.getBytes(bookParser.getEncoding()).length;
                    if (bookType.equalsIgnoreCase("epub"))
                    {
                        result = bookParser.readBytes(pos);
                        String post = new String(result, bookParser.getEncoding());
                        // For epub, when the text read at pos splits into different piece counts
                        // on '<' and on '>', pos is reduced by the encoded length of that text
                        // from its last '<' onward.
                        String[] ltPieces = post.split("<");
                        String[] gtPieces = post.split(">");
                        if ((ltPieces != null || gtPieces != null) && ltPieces.length != gtPieces.length)
                        {
                            int lastIndex = post.lastIndexOf("<");
                            if (lastIndex >= 0 && lastIndex <= post.length())
                                pos -= post.substring(lastIndex).getBytes(bookParser.getEncoding()).length;
                            AppLogger.debug("PageDataProvider", "< num:" + ltPieces.length + ", > num: "
                                    + gtPieces.length);
                        }
                    }
                }
            }
            clearPageCache();
            currentPage = null;
            pageStartOffset = pos;

            // 100 lays out the last page backward from the chapter length through nextPage; every
            // other value lays out forward from pos.
            if (percent == 100)
                return nextPage();
            else
                return previousPage();
        }
        catch (Exception e)
        {
            // On an exception this returns currentPage as it is then, which is null if the cache
            // had already been cleared.
            page = currentPage;
        }
        return page;
    }

    /**
     * currentPageAgain -- 当前页
     */
    public PageEntry currentPageAgain()
    {
        // Rebuilds the shown page from its start index with an empty cache. Without a current page
        // it lays out from the last pageStartOffset.
        if (currentPage != null)
        {
            pageStartOffset = currentPage.index;
            clearPageCache();
            currentPage = null;
        }
        return previousPage();
    }

    /**
     * isAtChapterStart -- return ture 章首页
     * 
     * @return return boolean值
     */
    public boolean isAtChapterStart()
    {
        // True only while parsing, on a page at index 0 whose chapter has no previous chapter.
        // First pages of later chapters return false, so nextPage can cross back.
        return parsing && currentPage != null && currentPage.isLocked() == false && currentPage.getIndex() == 0;
    }

    /**
     * isAtChapterEnd -- 返回章尾页
     */
    public boolean isAtChapterEnd()
    {
        // True only while parsing, on a page reaching its length whose chapter has no next
        // chapter.
        return parsing && currentPage != null && currentPage.isCover() == false
                && currentPage.getCount() >= currentPage.getLength();
    }

    /**
     * nextChapter -- 下一章
     * 
     */
    public PageEntry nextChapter()
    {
        // Before parsing is on, only a toast is shown and null returned, and at the last chapter
        // null is returned silently. Otherwise the next chapter opens at its first page with a
        // cleared cache.
        PageEntry page = null;
        if (!parsing)
        {
            Toast.makeText(context, context.getString(R.string.parsing_chapter), Toast.LENGTH_SHORT).show();
        }
        else if (currentChapter.getNext() != null)
        {
            pageStartOffset = 0;
            clearPageCache();
            currentPage = null;
            chapterLoaded = false;
            currentChapter = currentChapter.getNext();
            updateChapterState();
            page = previousPage();
        }
        return page;
    }

    /**
     * previousChapter -- 上一章
     */
    public PageEntry previousChapter()
    {
        // Same steps as nextChapter in the other direction. The previous chapter also opens at its
        // first page, not its last.
        PageEntry page = null;
        if (!parsing)
        {
            Toast.makeText(context, context.getString(R.string.parsing_chapter), Toast.LENGTH_SHORT).show();
        }
        else if (currentChapter.getPrevious() != null)
        {
            pageStartOffset = 0;
            clearPageCache();
            currentPage = null;
            chapterLoaded = false;
            currentChapter = currentChapter.getPrevious();
            updateChapterState();
            page = previousPage();
        }
        return page;
    }

    public synchronized void refreshPageColors()
    {
        // Recolours the text of each cached page through the viewer; the refresh call sits in the
        // loop's update clause, and the body is empty.
        if (pageCache == null || htmlViewer == null)
            return;
        for (Iterator itr = pageCache.iterator(); itr.hasNext(); htmlViewer.refreshPageFontColor(((PageEntry) itr.next()).getEntry()))
            ;
    }
}
