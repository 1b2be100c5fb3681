/*
 * Writes plain text files in a chosen charset and checks that TxtParser detects the encoding and
 * finds chapter headings with their byte ranges. It also checks the titled parts cut from text
 * without headings, and a backward read that must not split a two-byte GBK character. Offsets and
 * lengths asserted here count bytes of the encoded file, not characters.
 */
package com.obletec.bplusc.reader.parser.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.content.ParagraphEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TxtParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test may call this only once, because TemporaryFolder.newFile fails when book.txt
     * already exists.
     */
    private TxtParser open(String text, String charset) throws Exception {
        File file = folder.newFile("book.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
        return new TxtParser(RuntimeEnvironment.getApplication(), file.getPath());
    }

    /** A GBK book as the local reader opens it: its encoding, its chapters, a chapter's first line. */
    @Test
    public void opensGbkBookIntoChapters() throws Exception {
        // In GBK each Chinese character takes two bytes and each ASCII one. The preface is 16
        // bytes and the first chapter 21, so the second chapter starts at byte 37 and is 21 bytes
        // long.
        String preface = "序言\n春眠不觉晓\n";
        String first = "第一章 春\n处处闻啼鸟\n";
        String second = "第二章 夏\n夜来风雨声\n";
        TxtParser parser = open(preface + first + second, "GBK");

        assertEquals("GBK", parser.getEncoding());
        List<BookmarkItem> chapters = parser.getChapterList();
        assertEquals(3, chapters.size());
        assertEquals("序言", chapters.get(0).title);
        assertEquals("第一章 春", chapters.get(1).title);
        assertEquals("第二章 夏", chapters.get(2).title);
        // The text before the first heading counts as chapter 0, so the second heading has index
        // 2.
        assertEquals(2, chapters.get(2).index);
        int secondStart = (preface + first).getBytes("GBK").length;
        assertEquals(secondStart, chapters.get(2).startOffset);
        assertEquals(second.getBytes("GBK").length, chapters.get(2).length);

        // Reading forward from the chapter's start offset yields just the heading line with its
        // newline kept.
        ParagraphEntry heading = parser.readParagraph(secondStart, true);
        assertEquals("第二章 夏\n", heading.getContent());
    }

    /** A book without headings is cut into parts, each titled with its own first line. */
    @Test
    public void partsOfABookWithoutHeadingsAreTitledWithTheirFirstLine() throws Exception {
        // Two thousand lines of 28 bytes each, 56,000 bytes in all, match no heading, so the
        // parser has to cut the text into parts on its own.
        StringBuilder text = new StringBuilder();
        for (int i = 1000; i < 3000; i++) {
            text.append("Line ").append(i).append(" of the plain text\n");
        }
        TxtParser parser = open(text.toString(), "UTF-8");

        List<BookmarkItem> chapters = parser.getChapterList();
        assertEquals(2, chapters.size());
        assertEquals("Line 1000 of the plain text", chapters.get(0).title);
        // A later part's title must equal the trimmed first paragraph read from that part's start
        // offset.
        String first = parser.readParagraph((int) chapters.get(1).startOffset, true).getContent();
        assertEquals(first.trim(), chapters.get(1).title);
    }

    /**
     * Paging back through a long GBK paragraph reads a window that may begin inside a character;
     * the text handed out must start on a whole character, not on pairs shifted by one byte.
     */
    @Test
    public void backwardReadInGbkParagraphKeepsWholeCharacters() throws Exception {
        // The file is "x\n" (2 bytes), then 2,500 two-byte characters (5,000 bytes), then "\n", so
        // the run starts at byte 2 and the file is 5,003 bytes.
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < 2500; i++) {
            run.append('春');
        }
        TxtParser parser = open("x\n" + run + "\n", "GBK");
        int total = parser.getContentLength();

        // false reads backward, so the window ends at the file's end.
        ParagraphEntry tail = parser.readParagraph(total, false);

        String text = tail.getContent();
        assertTrue(text, text.matches("春+\n"));
        // Each character starts an even distance from byte 2, so an odd remainder would mean the
        // text began on a character's second byte. The next check treats getEnd as a length, since
        // start plus it must reach the file's end.
        assertEquals(0, (tail.getStart() - 2) % 2);
        assertEquals(total, tail.getStart() + tail.getEnd());
    }
}
