/*
 * The constructor opens the file for random access, records its length and picks the encoding from
 * the first 64 KiB. read then serves byte ranges from that one handle, and it is synchronized
 * because each call moves the shared file pointer with seek. parseChapters reads the file again
 * through its own buffered stream, one line at a time, passes the list to link and stores the
 * result in chapters. The scan can be halted through setCancelled or the inherited stopped flag.
 * After close, every read returns 0.
 */
package com.obletec.bplusc.reader.parser.txt;

import android.content.Context;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.parser.common.BookParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a plain-text book. Its encoding is taken from a byte-order mark, else UTF-8 when the start
 * of the file is valid UTF-8, else GBK. Chapters begin at heading lines ("第十二章 ...",
 * "Chapter 12 ..."); a book without headings is cut into parts of about PART_SIZE bytes at line
 * breaks. Positions are byte offsets in the file.
 */
public class TxtParser extends BookParser {

    /**
     * The whole trimmed line must match: a numbered heading mark and at most 40 more characters,
     * so a long sentence that merely starts with such a mark is not taken as a heading.
     */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|(chapter|CHAPTER|Chapter)\\s+[0-9IVXLC]+\\b).{0,40}$");

    /**
     * Applies only until the first heading is seen; a part ends at the first line break at or
     * after this many bytes from its start.
     */
    private static final int PART_SIZE = 32 * 1024;

    /**
     * Bytes read from the start of the file to choose the encoding; a smaller file is read whole.
     */
    private static final int SAMPLE_SIZE = 64 * 1024;

    private final Context context;

    private RandomAccessFile file;

    private long fileLength;

    /** Bytes of a byte-order mark at the start, which no position points into. */
    private int bomLength;

    /**
     * Checked with the inherited stopped flag before every byte of the chapter scan; volatile so
     * the scanning loop sees a change made on another thread.
     */
    private volatile boolean cancelled;

    public TxtParser(Context context, String filePath) {
        super(filePath);
        this.context = context;
        try {
            file = new RandomAccessFile(filePath, "r");
            fileLength = file.length();
            detectEncoding();
        } catch (IOException e) {
            // With no file, read returns 0 and parseChapters returns an empty list.
            file = null;
            fileLength = 0;
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private void detectEncoding() throws IOException {
        // An empty file gives an empty sample, which isUtf8 accepts, so it is read as UTF-8.
        byte[] head = new byte[(int) Math.min(SAMPLE_SIZE, fileLength)];
        file.seek(0);
        file.readFully(head);
        if (head.length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else if (head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else {
            encoding = isUtf8(head) ? "UTF-8" : "GBK";
        }
    }

    /** Whether the sample decodes as UTF-8; a character cut at the sample's end is allowed. */
    private static boolean isUtf8(byte[] sample) {
        int len = sample.length;
        int cut = 0;
        // Counts up to three continuation bytes (10xxxxxx) at the end; if a lead byte (11xxxxxx)
        // comes before them, that byte and the ones after it are left out of the check. A sample
        // ending E4 B8 gives cut 1, E4 is a lead byte, and the last two bytes are dropped.
        while (cut < 3 && cut < len && (sample[len - 1 - cut] & 0xC0) == 0x80) {
            cut++;
        }
        if (cut < len && (sample[len - 1 - cut] & 0xC0) == 0xC0) {
            len = len - 1 - cut;
        }
        try {
            // REPORT makes bad bytes throw instead of being replaced, so a single invalid sequence
            // gives GBK.
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(sample, 0, len));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    @Override
    public int getContentLength() {
        return (int) fileLength;
    }

    @Override
    protected synchronized int read(long pos, byte[] buffer, int offset, int len) {
        // An out-of-range or empty request, a closed file and an I/O error all give 0 bytes, not
        // an exception.
        if (file == null || pos < 0 || pos >= fileLength || len <= 0) {
            return 0;
        }
        try {
            file.seek(pos);
            int total = 0;
            // RandomAccessFile.read may return fewer bytes than asked, so it repeats until len
            // bytes are in or the file ends; near the end of the file the count can be short.
            while (total < len) {
                int n = file.read(buffer, offset + total, len - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public List<BookmarkItem> parseChapters() {
        List<BookmarkItem> list = emptyList();
        if (file == null) {
            return list;
        }
        boolean utf16 = encoding.startsWith("UTF-16");
        boolean littleEndian = "UTF-16LE".equals(encoding);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(new File(filePath)), 64 * 1024);
            // Starting past the byte-order mark keeps pos equal to the file's byte offset, so
            // chapter offsets line up with read.
            long skipped = in.skip(bomLength);
            long pos = skipped;
            long lineStart = pos;
            long partStart = pos;
            String partTitle = null;
            boolean headings = false;
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            int previous = -1;
            while (true) {
                // On cancel the last open part is not added, and the list is returned without
                // being stored in chapters.
                if (cancelled || stopped) {
                    return link(list);
                }
                b = in.read();
                boolean end = b < 0;
                if (!end) {
                    pos++;
                    // Only a line's first 512 bytes are kept for matching, but pos still counts
                    // every byte.
                    if (line.size() < 512) {
                        line.write(b);
                    }
                }
                boolean lineEnd = end;
                if (!end) {
                    if (utf16) {
                        // A UTF-16 line ends only after an even byte count past the mark, so the
                        // newline unit (0A 00 little-endian, 00 0A big-endian) is matched whole
                        // and never across two units.
                        lineEnd = (pos - bomLength) % 2 == 0
                                && (littleEndian ? previous == '\n' && b == 0 : previous == 0 && b == '\n');
                    } else {
                        lineEnd = b == '\n';
                    }
                }
                previous = b;
                if (!lineEnd) {
                    continue;
                }
                String text = decode(line.toByteArray(), 0, line.size()).trim();
                line.reset();
                if (!text.isEmpty() && HEADING.matcher(text).matches()) {
                    // a heading closes the part before it and opens its own chapter
                    if (lineStart > partStart) {
                        // lineStart > partStart skips an empty part, as when the file opens with a
                        // heading.
                        list.add(newChapter(titleOf(partTitle, list.size()), partStart, lineStart - partStart, null));
                    }
                    partStart = lineStart;
                    partTitle = text;
                    // From the first heading on, parts are no longer cut by size.
                    headings = true;
                } else if (!headings && pos - partStart >= PART_SIZE) {
                    // With 100-byte lines a part closes after 328 lines, at 32800 bytes, the first
                    // line end at or past 32768.
                    list.add(newChapter(titleOf(partTitle, list.size()), partStart, pos - partStart, null));
                    // The next part starts after the closing line; partTitle is cleared so that
                    // part's first non-empty line names it.
                    partStart = pos;
                    partTitle = null;
                } else if (partTitle == null && !text.isEmpty() && !headings) {
                    partTitle = text;
                }
                // partStart != pos keeps the line that just closed a part from naming the part
                // after it.
                if (partTitle == null && !text.isEmpty() && partStart != pos) {
                    partTitle = text;
                }
                lineStart = pos;
                if (end) {
                    break;
                }
            }
            // An empty file, or one holding only a byte-order mark, still gets one chapter of
            // length 0 named 1.
            if (pos > partStart || list.isEmpty()) {
                list.add(newChapter(titleOf(partTitle, list.size()), partStart, pos - partStart, null));
            }
        } catch (IOException e) {
            // the chapters found so far stand
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        // Also reached after an I/O error, with only the parts closed before it; the last open
        // part is then not added.
        chapters = link(list);
        return chapters;
    }

    private static String titleOf(String text, int index) {
        if (text == null || text.isEmpty()) {
            // An untitled part is named by its 1-based place in the list; other titles are cut to
            // 30 characters.
            return String.valueOf(index + 1);
        }
        return text.length() > 30 ? text.substring(0, 30) : text;
    }

    @Override
    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // already closed
            }
            // Clearing the handle makes later read calls return 0.
            file = null;
        }
    }
}
