/*
 * Assembles a UMD file byte by byte with the helpers below and checks that UmdParser reads its
 * title, its chapter titles and each chapter's paragraphs. All chapter text is joined, encoded as
 * UTF-16LE and deflated into one block. Chapter starts are given as byte offsets into that text.
 */
package com.obletec.bplusc.reader.parser.umd;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.database.model.BookmarkItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class UmdParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the low bytes of value, least significant first: le(out, 44, 4) writes 44, 0, 0, 0.
     */
    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    /**
     * A property is '#', a two-byte type, a zero byte, then a one-byte length counting those five
     * bytes plus the data, then the data. write keeps only the low eight bits, so the data must
     * stay under 251 bytes.
     */
    private static void property(ByteArrayOutputStream out, int type, byte[] data) {
        out.write('#');
        le(out, type, 2);
        out.write(0);
        out.write(5 + data.length);
        out.write(data, 0, data.length);
    }

    /**
     * A block is '$', a four-byte id, then a four-byte length that counts the nine header bytes
     * plus the data, then the data.
     */
    private static void block(ByteArrayOutputStream out, byte[] data) {
        out.write('$');
        le(out, 0x1234, 4);
        le(out, 9 + data.length, 4);
        out.write(data, 0, data.length);
    }

    /** Writes a UMD book: its title, then each chapter's title and text (paragraphs end in U+2029). */
    public static File writeUmd(File file, String title, String[] chapterTitles, String[] texts) throws Exception {
        StringBuilder all = new StringBuilder();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        for (String text : texts) {
            // Offsets are bytes of the UTF-16LE text, two per char, so the test's chapters of 22
            // and 10 chars start at 0 and 44.
            le(offsets, all.length() * 2, 4);
            all.append(text);
        }
        byte[] text = all.toString().getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        // One deflate call has to take all the output, so the buffer is the input size plus 64
        // spare bytes; copyOf then trims it to the count deflate returned.
        byte[] packed = new byte[text.length + 64];
        packed = java.util.Arrays.copyOf(packed, deflater.deflate(packed));

        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        // Order: the four fixed leading bytes, the title property, an empty property and the
        // offsets block, another empty property and the titles block, then the packed text block.
        umd.write(new byte[] {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE}, 0, 4);
        property(umd, 0x02, title.getBytes("UTF-16LE"));
        property(umd, 0x83, new byte[4]);
        block(umd, offsets.toByteArray());
        property(umd, 0x84, new byte[4]);
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String chapterTitle : chapterTitles) {
            byte[] t = chapterTitle.getBytes("UTF-16LE");
            // Each chapter title is its UTF-16LE bytes after a one-byte count of them, so "Storm"
            // is written as 10 followed by ten bytes.
            titles.write(t.length);
            titles.write(t, 0, t.length);
        }
        block(umd, titles.toByteArray());
        block(umd, packed);
        try (FileOutputStream out = new FileOutputStream(file)) {
            umd.writeTo(out);
        }
        return file;
    }

    /** A UMD book as the local reader opens it: its titled chapters, each with its own paragraphs. */
    @Test
    public void opensUmdIntoChapters() throws Exception {
        File file = writeUmd(folder.newFile("weather.umd"), "Weather", new String[] {"Storm", "Morning"},
                new String[] {"Rain falls\u2029Wind blows\u2029", "Sun rises\u2029"});

        UmdParser parser = new UmdParser(file.getPath());
        List<BookmarkItem> chapters = parser.getChapterList();

        assertEquals("Weather", parser.getTitle());
        assertEquals(2, chapters.size());
        assertEquals("Storm", chapters.get(0).title);
        assertEquals("Morning", chapters.get(1).title);
        parser.loadChapter(chapters.get(0));
        // "Rain falls" plus U+2029 is 11 chars, or 22 bytes, so offset 22 starts the second
        // paragraph, whose U+2029 is expected back as a newline.
        assertEquals("Wind blows\n", parser.readParagraph(22, true).getContent());
        parser.loadChapter(chapters.get(1));
        assertEquals("Sun rises\n", parser.readParagraph(0, true).getContent());
    }
}
