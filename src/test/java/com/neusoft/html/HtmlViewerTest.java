package com.neusoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.html.layout.nodes.MebPageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The engine as the book reader drives it: a chapter's HTML parsed, laid out into pages, turned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlViewerTest {

    private HtmlViewer viewer;

    @Before
    public void setUp() {
        // As the readers set up the panel: a 480 x 854 screen with 40 px margins and 24 px type.
        MebReadPannel pannel = new MebReadPannel(RuntimeEnvironment.getApplication());
        pannel.setLayoutScale(480, 854, 40, 40, 40, 40);
        pannel.setFontSize(24);
        viewer = (HtmlViewer) pannel.getLayoutLibrary();
    }

    private static String chapter(int paragraphs) {
        StringBuilder sb = new StringBuilder("<html><head><title>One</title></head><body>");
        for (int i = 0; i < paragraphs; i++) {
            sb.append("<p>Paragraph ").append(i).append(" tells the story on and on, word after word,")
                    .append(" until the line is full and the next one starts.</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private List<MebPageEntry> pageThrough(HtmlDocumentRsp doc) {
        List<MebPageEntry> pages = new ArrayList<MebPageEntry>();
        int offset = 0;
        while (offset < doc.mContentLength) {
            MebPageEntry page = viewer.nextPage(doc, offset);
            assertEquals(offset, page.getStartInData());
            assertTrue("page at " + offset + " holds no text", page.getEndInData() > offset);
            pages.add(page);
            offset = page.getEndInData();
        }
        return pages;
    }

    @Test
    public void chapterIsPagedForwardAndTurnsBack() {
        HtmlDocumentRsp doc = HtmlViewer.parseHtmlDocument(chapter(30), HtmlParseType.PARSE_MEB_BOOK, false, 0);

        List<MebPageEntry> pages = pageThrough(doc);

        assertTrue(pages.size() > 2);
        assertTrue(pages.get(0).getPageCharacterContent(), pages.get(0).getPageCharacterContent()
                .replace(" ", "").startsWith("Paragraph0tellsthestory"));
        assertEquals(doc.mContentLength, pages.get(pages.size() - 1).getEndInData());
        MebPageEntry back = viewer.prePage(doc, pages.get(1).getStartInData());
        assertEquals(0, back.getStartInData());
        assertEquals(pages.get(0).getPageCharacterContent(), back.getPageCharacterContent());
    }
}
