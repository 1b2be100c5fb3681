package com.neusoft.html;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTmpTest {
    @Test
    public void explore() {
        MebReadPannel pannel = new MebReadPannel(RuntimeEnvironment.getApplication());
        pannel.setLayoutScale(480, 854, 40, 40, 40, 40);
        pannel.setFontSize(24);
        HtmlViewer viewer = (HtmlViewer) pannel.getLayoutLibrary();
        String[] htmls = {
          "<?xml version=\"1.0\"?><!DOCTYPE html><html xmlns=\"x\"><head><title>T &amp; U</title><style>p{color:red}</style></head><body><p>Tom &amp; Jerry &#20013;&#x6587; &bogus; &lt;b&gt;</p><p>a<br/>b</p><div/><p>after<!-- note --> div</p><p><![CDATA[x < y & z]]></p><p>open one<p>open two</body></html>",
          "<html><body></body></html>",
          "<html><body>bare text</body></html>",
          "<body><p>no html tag</p></body>",
          "<p>first</p>text between<p>second</p>",
          "<html><body><div><p>nested one</p><p>nested two</p></div><h1>Head</h1></body></html>",
        };
        for (String h : htmls) {
            HtmlDocumentRsp doc = HtmlViewer.parseHtmlDocument(h, HtmlParseType.PARSE_MEB_BOOK, false, 0);
            System.out.println("=== " + h);
            System.out.println("len=" + doc.mContentLength + " paras=" + doc.mParagrahpList.size() + " body=[" + doc.mBodyElement.text() + "] html=" + doc.mHtmlElement.nodeName() + " kids=" + doc.mHtmlElement.children().size());
            for (Object o : doc.mParagrahpList) System.out.println("  para " + o.getClass().getSimpleName() + " [" + ((Element) o).text() + "] len=" + ((com.neusoft.html.layout.LayoutableNode) o).getContentLength());
            try {
                MebPageEntry p = viewer.nextPage(doc, 0);
                System.out.println("  next0: " + p.getStartInData() + ".." + p.getEndInData() + " [" + p.getPageCharacterContent() + "]");
                MebPageEntry q = viewer.prePage(doc, doc.mContentLength);
                System.out.println("  preEnd: " + q.getStartInData() + ".." + q.getEndInData() + " [" + q.getPageCharacterContent() + "]");
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
        StringBuilder sb = new StringBuilder("<html><body>");
        for (int i = 0; i < 30; i++) sb.append("<p>Paragraph ").append(i).append(" tells the story on and on, word after word, until the line is full and the next one starts.</p>");
        HtmlDocumentRsp doc = HtmlViewer.parseHtmlDocument(sb.append("</body></html>").toString(), HtmlParseType.PARSE_MEB_BOOK, false, 0);
        List<int[]> pages = new ArrayList<>();
        int off = 0;
        while (off < doc.mContentLength) { MebPageEntry p = viewer.nextPage(doc, off); pages.add(new int[]{p.getStartInData(), p.getEndInData()}); off = p.getEndInData(); }
        System.out.println("len " + doc.mContentLength);
        for (int[] p : pages) {
            MebPageEntry q = viewer.prePage(doc, p[1]);
            System.out.println("fwd " + p[0] + ".." + p[1] + "  back " + q.getStartInData() + ".." + q.getEndInData());
        }
        off = doc.mContentLength;
        while (off > 0) { MebPageEntry q = viewer.prePage(doc, off); System.out.println("backward " + q.getStartInData() + ".." + q.getEndInData()); if (q.getStartInData() >= off) break; off = q.getStartInData(); }
        MebPageEntry mid = viewer.nextPage(doc, pages.get(1)[0] + 7);
        System.out.println("mid " + mid.getStartInData() + ".." + mid.getEndInData() + " [" + mid.getPageCharacterContent().substring(0, 30) + "]");
    }
}
