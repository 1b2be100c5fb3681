/*
 * Feeds the HtmlViewer layout with the next paragraph while a page is laid out forward. It reads
 * at the provider's shared charOffset, which PageDataProvider sets before calling layoutParagraph,
 * and moves it past each paragraph it returns. A null result means there is nothing more to add.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.content.ParagraphEntry;
import com.obletec.bplusc.reader.content.ParagraphParser;
import com.neusoft.html.HtmlViewerObserver;

import java.util.List;

class NextParagraphObserver implements HtmlViewerObserver

{
    final PageDataProvider provider;

    NextParagraphObserver(PageDataProvider provider)
    {
        this.provider = provider;
    }

    /**
     * 读取下一段落并拆分
     * 
     * @param flag 读取方向标志
     * @return 返回list列表值
     */
    @Override
    public Object obtainViewerValue(boolean flag)
    {
        List lines = null;
        // Once parsing is on, reading stops at the chapter's absolute end (baseOffset + length).
        // Before that, only a null paragraph from the parser ends the supply.
        if (!provider.parsing || provider.charOffset < provider.currentChapter.length + provider.currentChapter.baseOffset)
        {
            ParagraphEntry paragraph = provider.bookParser.readParagraph(provider.charOffset, flag);
            if (paragraph != null)
            {
                // This uses the same start + end step as PageDataProvider.previousPage, so the
                // next call continues after this paragraph.
                provider.charOffset = paragraph.getStart() + paragraph.getEnd();
                lines = ParagraphParser.splitParagraph(paragraph, 0, provider.splitByParagraph);
            }
        }
        return lines;
    }
}
