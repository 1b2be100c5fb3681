/*
 * Exercises the HTML layout engine through a MebReadPannel sized like a phone screen. parse turns
 * markup into an HtmlDocumentRsp. nextPage and prePage turn a character offset into a MebPageEntry
 * covering a range of the content, and drawPage renders a page into a bitmap, which inked and
 * pixel counts check for output. pageThrough chains pages end to start and text joins their
 * characters, so the whole chapter can be compared with the body element's text to prove that no
 * text is lost or repeated. Native graphics mode lets Robolectric actually rasterise the drawn
 * text. Tests share one panel and viewer per run, and a font size change on the panel affects
 * later pages.
 */
package com.neusoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Element;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine as the readers drive it: a chapter's HTML parsed, laid out into pages and turned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlViewerTest {

    private MebReadPannel pannel;

    private HtmlViewer viewer;

    @Before
    public void setUp() {
        // As the readers set up the panel: a 480 x 854 screen with 40 px margins and 24 px type.
        pannel = new MebReadPannel(RuntimeEnvironment.getApplication());
        // All four margins are 40, so whichever pair is horizontal, the text area is 400 x 774 px.
        pannel.setLayoutScale(480, 854, 40, 40, 40, 40);
        pannel.setFontSize(24);
        // The cast holds because this panel's layout library is an HtmlViewer; the viewer is taken
        // only after the panel is sized.
        viewer = (HtmlViewer) pannel.getLayoutLibrary();
    }

    private static HtmlDocumentRsp parse(String html) {
        // Every test except the markup test parses with the flag false; that test shows false and
        // true give the same text.
        return HtmlViewer.parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, false, 0);
    }

    /**
     * Each paragraph is long enough to wrap, so chapter(30) yields paragraphs numbered 0 to 29
     * spread over several pages.
     */
    private static String chapter(int paragraphs) {
        StringBuilder sb = new StringBuilder("<html><head><title>One</title></head><body>");
        for (int i = 0; i < paragraphs; i++) {
            sb.append("<p>Paragraph ").append(i).append(" tells the story on and on, word after word,")
                    .append(" until the line is full and the next one starts.</p>");
        }
        return sb.append("</body></html>").toString();
    }

    /** Pages forward from the chapter's start as the book reader does, each page from the last one's end. */
    private List<MebPageEntry> pageThrough(HtmlDocumentRsp doc) {
        List<MebPageEntry> pages = new ArrayList<MebPageEntry>();
        int offset = 0;
        // Each page must start where asked and end past that point; otherwise an assertion fails
        // instead of the loop running forever.
        while (offset < doc.mContentLength) {
            MebPageEntry page = viewer.nextPage(doc, offset);
            assertEquals(offset, page.getStartInData());
            assertTrue("page at " + offset + " holds no text", page.getEndInData() > offset);
            pages.add(page);
            offset = page.getEndInData();
        }
        return pages;
    }

    /**
     * The joined text equals the body text only when consecutive pages neither overlap nor skip
     * characters.
     */
    private static String text(List<MebPageEntry> pages) {
        StringBuilder sb = new StringBuilder();
        for (MebPageEntry page : pages) {
            sb.append(page.getPageCharacterContent());
        }
        return sb.toString();
    }

    private static boolean inked(Bitmap bitmap) {
        // Samples every second pixel both ways: for 480 x 854 that is 240 x 427 = 102,480 pixels
        // checked.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // The bitmaps passed in are erased to white first, so any other colour means
                // something was drawn.
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chapterIsPagedForwardAndTurnsBack() {
        HtmlDocumentRsp doc = parse(chapter(30));

        List<MebPageEntry> pages = pageThrough(doc);

        assertTrue(pages.size() > 2);
        assertTrue(pages.get(0).getPageCharacterContent().startsWith("Paragraph 0 tells the story"));
        // Comparing against the parsed body text proves the pages cover the chapter exactly once,
        // in order.
        assertEquals(doc.mBodyElement.text(), text(pages));
        Bitmap shown = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.WHITE);
        pannel.drawPage(new Canvas(shown), pages.get(0));
        assertTrue("no text drawn", inked(shown));
        // Turning back from the second page's start must land on offset 0 with the first page's
        // exact text.
        MebPageEntry back = viewer.prePage(doc, pages.get(1).getStartInData());
        assertEquals(0, back.getStartInData());
        assertEquals(pages.get(0).getPageCharacterContent(), back.getPageCharacterContent());
    }

    /** A paragraph styled with a white background is drawn on white over the reader's tinted page. */
    @Test
    public void whiteParagraphBackgroundIsDrawn() {
        HtmlDocumentRsp doc = parse("<html><body><p style=\"background-color:white\">A note set on white paper.</p></body></html>");
        Bitmap shown = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        // A tinted ground means exact-white samples can only come from the paragraph's own
        // background.
        shown.eraseColor(Color.rgb(230, 210, 170));

        pannel.drawPage(new Canvas(shown), viewer.nextPage(doc, 0));

        int white = 0;
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                white += shown.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("no white background drawn", white > 0);
    }

    /** Words in a colour the engine does not name are still drawn, in the paragraph's own colour. */
    @Test
    public void textInAnUnnamedColourIsDrawn() {
        HtmlDocumentRsp doc = parse("<html><body><p><span style=\"color:orange\">Words in orange.</span></p></body></html>");
        Bitmap shown = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.WHITE);

        pannel.drawPage(new Canvas(shown), viewer.nextPage(doc, 0));

        assertTrue("no text drawn", inked(shown));
    }

    @Test
    public void pageBreaksInsideAParagraphAreTheSameBackwardAndForward() {
        // One paragraph of 200 repeated phrases, so every page break falls inside a paragraph.
        StringBuilder sb = new StringBuilder("<html><body><p>Start");
        for (int i = 0; i < 200; i++) {
            sb.append(" word").append(i).append(" goes on and on,");
        }
        HtmlDocumentRsp doc = parse(sb.append("</p></body></html>").toString());

        List<MebPageEntry> pages = pageThrough(doc);

        assertTrue(pages.size() > 2);
        assertEquals(doc.mBodyElement.text(), text(pages));
        // For each page k, prePage from its start must rebuild page k-1 with the same start and
        // text.
        for (int k = 1; k < pages.size(); k++) {
            MebPageEntry back = viewer.prePage(doc, pages.get(k).getStartInData());
            assertEquals("page " + (k - 1), pages.get(k - 1).getStartInData(), back.getStartInData());
            assertEquals(pages.get(k - 1).getPageCharacterContent(), back.getPageCharacterContent());
        }
    }

    @Test
    public void largerTypeFitsLessTextOnAPage() {
        HtmlDocumentRsp doc = parse(chapter(12));
        // The first page's end offset at 24 px type is the baseline; the same document is paged
        // again at 40 px without reparsing.
        int small = viewer.nextPage(doc, 0).getEndInData();

        pannel.setFontSize(40);
        List<MebPageEntry> pages = pageThrough(doc);

        assertTrue(pages.get(0).getEndInData() < small);
        assertEquals(doc.mBodyElement.text(), text(pages));
    }

    @Test
    public void parserKeepsTheTextOfChapterMarkup() {
        // The markup mixes an XML declaration, a doctype, uppercase tags, an unquoted attribute,
        // numeric and named entities, an unknown entity, br, a comment, an empty div, CDATA, a
        // script holding tags, and two unclosed paragraphs.
        String html = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>T &amp; U</title>"
                + "<style>p { color: red }</style></head><BODY>"
                + "<P CLASS=first>Tom &amp; Jerry &#20013;&#x6587; &lt;b&gt; &bogus;</P>"
                + "<p>a<br/>b<!-- a note --></p><div/><p><![CDATA[x < y & z]]></p>"
                + "<p>code<script>var s = '<p>no</p>';</script> end</p>"
                + "<p>open one<p>open two</body></html>";
        // Head, style and script text are dropped, the unknown entity stays literal, and each
        // unclosed p ends at the next one.
        List<String> expected = Arrays.asList("Tom & Jerry \u4e2d\u6587 <b> &bogus;", "ab", "x < y & z",
                "code end", "open one", "open two");

        // Both values of the flag must give the same paragraphs and the same page text.
        for (boolean complete : new boolean[] { false, true }) {
            HtmlDocumentRsp doc = HtmlViewer.parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, complete, 0);

            List<String> texts = new ArrayList<String>();
            for (Object paragraph : doc.mParagrahpList) {
                texts.add(((Element) paragraph).text());
            }
            assertEquals(expected, texts);
            // The page text joins paragraphs with no separator, and this short chapter fits on one
            // page.
            assertEquals("Tom & Jerry \u4e2d\u6587 <b> &bogus;abx < y & zcode endopen oneopen two",
                    viewer.nextPage(doc, 0).getPageCharacterContent());
        }
    }

    /** Turning on from the chapter's end gives an empty page there. */
    @Test
    public void pageFromTheChapterEndIsEmpty() {
        HtmlDocumentRsp doc = parse(chapter(3));
        // Asking for a page at the content length gives a page that ends there and holds no text.
        MebPageEntry page = viewer.nextPage(doc, doc.mContentLength);
        assertEquals(doc.mContentLength, page.getEndInData());
        assertEquals("", page.getPageCharacterContent());
    }

    @Test
    public void emptyChapterGivesAnEmptyPage() {
        // A null document parses to null rather than to an empty document.
        assertNull(parse(null));
        HtmlDocumentRsp doc = parse("<html><head><title>Empty</title></head><body></body></html>");

        assertEquals(0, doc.mContentLength);
        // Both turning directions from offset 0 of an empty body must give the same empty page.
        for (MebPageEntry page : new MebPageEntry[] { viewer.nextPage(doc, 0), viewer.prePage(doc, 0) }) {
            assertEquals(0, page.getStartInData());
            assertEquals(0, page.getEndInData());
            assertEquals("", page.getPageCharacterContent());
        }
    }
}
