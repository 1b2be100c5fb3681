package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.content.ParagraphEntry;
import com.obletec.bplusc.reader.content.ParagraphParser;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.neusoft.html.HtmlViewerObserver;

import java.util.List;

/**
 * Callback interface for viewer HtmlViewer
 *
 */
class PageListObserver implements HtmlViewerObserver {
    final PageDataProvider pageProvider;
    final BookmarkItem chapterItem;

    PageListObserver(PageDataProvider pageProvider, BookmarkItem chapterItem) {
        this.pageProvider = pageProvider;
        this.chapterItem = chapterItem;
    }

    /**
     * While parsing is true, reading stops once charOffset reaches the chapter's startOffset +
     * length. For example, startOffset 100 and length 50 stops at offset 150.
     */
    @Override
    public Object obtainViewerValue(boolean skip) {
        // return null once the end of the chapter is reached
        List result = null;
        if (!pageProvider.parsing || (pageProvider.charOffset < (chapterItem.startOffset + chapterItem.length))) {
            ParagraphEntry paraEntry = pageProvider.bookParser.readParagraph(pageProvider.charOffset, skip);
            if (paraEntry != null) {
                // The next read starts where this paragraph ends: start 100 with end 40 moves the
                // offset to 140.
                pageProvider.charOffset = paraEntry.getStart() + paraEntry.getEnd();
                result = ParagraphParser.splitParagraph(paraEntry, 0, pageProvider.splitByParagraph);
            }
        }
        return result;
    }
}
