/*
 * Feeds the HtmlViewer layout with the preceding paragraph while a page is laid out backward. It
 * reads at the provider's shared charOffset and moves it back to each paragraph's start. A null
 * result means there is nothing more to add.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.content.ParagraphEntry;
import com.obletec.bplusc.reader.content.ParagraphParser;
import com.neusoft.html.HtmlViewerObserver;

import java.util.List;

class PreviousParagraphObserver implements HtmlViewerObserver
{

    final PageDataProvider provider;

    PreviousParagraphObserver(PageDataProvider provider)
    {
        this.provider = provider;
    }

    /**
     * 读取上一段落并拆分
     * 
     * @param flag 读取方向标志
     * @return 返回list列表值
     */
    @Override
    public Object obtainViewerValue(boolean flag)
    {
        List lines = null;
        // Once parsing is on, reading stops at the chapter's baseOffset, so backward layout stays
        // inside the current chapter.
        if (!provider.parsing || provider.charOffset > provider.currentChapter.baseOffset)
        {
            ParagraphEntry paragraph = provider.bookParser.readParagraph(provider.charOffset, flag);
            if (paragraph != null)
            {
                // charOffset moves to this paragraph's start, so the next call reads the paragraph
                // before it.
                provider.charOffset = paragraph.getStart();
                lines = ParagraphParser.splitParagraph(paragraph, 0, provider.splitByParagraph);
            }
        }
        return lines;
    }
}
