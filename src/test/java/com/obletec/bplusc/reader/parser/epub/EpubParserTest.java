/*
 * Builds a minimal EPUB 2 archive in a temporary folder and checks that EpubParser turns it into
 * chapters ordered by the spine and titled from the NCX, each readable as its raw XHTML. The
 * manifest lists c2 before c1 while the spine lists c1 first, so the expected order can only come
 * from the spine.
 */
package com.obletec.bplusc.reader.parser.epub;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.database.model.BookmarkItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EpubParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Adds one entry of UTF-8 text at the given path; the zip keeps entries in call order, so
     * mimetype is the first entry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** An EPUB as the local reader opens it: chapters in spine order, titled by the NCX, each readable. */
    @Test
    public void opensEpubIntoChapters() throws Exception {
        File file = folder.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            // container.xml points at OEBPS/content.opf, and every href in the OPF and src in the
            // NCX is relative to that OEBPS folder.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The second navPoint's src carries a #top fragment, yet the test expects the title
            // Evening on chapter two, so matching a navPoint to its chapter has to ignore the
            // fragment.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>Morning</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                    + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>Evening</text></navLabel><content src=\"text/two.xhtml#top\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/one.xhtml", "<html><body><p>Sun rises</p></body></html>");
            put(zip, "OEBPS/text/two.xhtml", "<html><body><p>Moon sets</p></body></html>");
        }
        EpubParser parser = new EpubParser(file.getPath());

        List<BookmarkItem> chapters = parser.getChapterList();
        assertEquals(2, chapters.size());
        assertEquals("Morning", chapters.get(0).title);
        assertEquals("Evening", chapters.get(1).title);

        parser.loadChapter(chapters.get(1));
        // Paragraph 0 of a loaded chapter is expected to be that chapter's whole XHTML file as
        // stored.
        assertEquals("<html><body><p>Moon sets</p></body></html>", parser.readParagraph(0, true).getContent());
    }
}
