package com.obletec.bplusc.reader.parser.common;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.content.ParagraphEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a local book file for the local-book reader. Positions are byte offsets in the book's
 * encoding: within the whole file for text books, within the loaded chapter for the others. Text is
 * handed out paragraph by paragraph, a paragraph ending at a line break.
 */
public abstract class BookParser {

    /** The longest paragraph handed out at once, in bytes; longer ones come in pieces. */
    protected static final int MAX_PARAGRAPH = 4096;

    /** How many bytes readBytes gives back. */
    protected static final int PROBE_SIZE = 64;

    protected final String filePath;

    protected String encoding = "UTF-8";

    protected volatile boolean stopped;

    protected List<BookmarkItem> chapters;

    protected BookParser(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** The length in bytes of what positions point into. */
    public abstract int getContentLength();

    /**
     * Copies up to len bytes from position pos; returns how many were copied (0 at the end).
     */
    protected abstract int read(long pos, byte[] buffer, int offset, int len);

    /** Makes the chapter's text the one positions point into; text books keep the whole file. */
    public void loadChapter(BookmarkItem chapter) {
    }

    /** Works out the book's chapters; may take a while for a large text book. */
    public abstract List<BookmarkItem> parseChapters();

    /** The chapters, worked out on first use. */
    public List<BookmarkItem> getChapterList() {
        if (chapters == null) {
            chapters = parseChapters();
        }
        return chapters;
    }

    /**
     * The chapter of the list that is the given one (same start and path; for an entry without a
     * path, same href, else same chapter offset), or the given one when the list does not hold it.
     */
    public BookmarkItem findChapter(List chapterList, BookmarkItem chapter) {
        if (chapterList == null || chapter == null) {
            return chapter;
        }
        if (chapterList.contains(chapter)) {
            return chapter;
        }
        for (Object o : chapterList) {
            BookmarkItem item = (BookmarkItem) o;
            boolean samePath = item.path == null ? chapter.path == null : item.path.equals(chapter.path);
            // a table-of-contents entry or a saved place (no path) names its chapter by href, else by offset
            boolean same = chapter.path != null ? item.startOffset == chapter.startOffset && samePath
                    : chapter.href != null && chapter.href.length() > 0 ? chapter.href.equals(item.href)
                    : item.chapterOffset == chapter.chapterOffset;
            if (same) {
                return item;
            }
        }
        return chapter;
    }

    /** The path of the book's cover image, saved beside the book; null when it has none. */
    public String getContent() {
        return null;
    }

    public void close() {
    }

    /** The bytes just before pos (up to PROBE_SIZE of them), for finding a character boundary. */
    public byte[] readBytes(int pos) {
        int end = Math.min(pos, getContentLength());
        int start = Math.max(0, end - PROBE_SIZE);
        byte[] buffer = new byte[Math.max(0, end - start)];
        int n = read(start, buffer, 0, buffer.length);
        if (n < buffer.length) {
            byte[] shorter = new byte[Math.max(0, n)];
            System.arraycopy(buffer, 0, shorter, 0, shorter.length);
            return shorter;
        }
        return buffer;
    }

    /** The width of one code unit: 2 for UTF-16 books, else 1. */
    private int unit() {
        return encoding.toUpperCase().startsWith("UTF-16") ? 2 : 1;
    }

    private boolean isNewline(byte[] b, int i, int unit) {
        if (unit == 2) {
            boolean le = !"UTF-16BE".equalsIgnoreCase(encoding);
            return le ? (b[i] == '\n' && b[i + 1] == 0) : (b[i] == 0 && b[i + 1] == '\n');
        }
        return b[i] == '\n';
    }

    /**
     * The paragraph that starts at offset (forward) or ends at offset (backward); null when there is
     * nothing more in that direction. Its start is where it begins and its end its length in bytes,
     * so a forward reader goes on at start + end and a backward one at start.
     */
    public ParagraphEntry readParagraph(int offset, boolean forward) {
        int total = getContentLength();
        int unit = unit();
        if (forward) {
            if (offset < 0) {
                offset = 0;
            }
            if (offset >= total) {
                return null;
            }
            int len = Math.min(MAX_PARAGRAPH, total - offset);
            byte[] buffer = new byte[len];
            len = read(offset, buffer, 0, len);
            if (len <= 0) {
                return null;
            }
            int end = len - len % unit;
            boolean toEnd = false;
            for (int i = 0; i + unit <= end; i += unit) {
                if (isNewline(buffer, i, unit)) {
                    end = i + unit;
                    toEnd = true;
                    break;
                }
            }
            if (!toEnd && offset + end < total) {
                end = boundary(buffer, 0, end);
            }
            if (offset + end >= total) {
                toEnd = true;
            }
            ParagraphEntry entry = new ParagraphEntry(decode(buffer, 0, end), offset, end);
            entry.setFromParaHead(offset == 0 || endsWithNewline(offset));
            entry.setToParaEnd(toEnd);
            return entry;
        }
        if (offset > total) {
            offset = total;
        }
        if (offset <= 0) {
            return null;
        }
        int start = Math.max(0, offset - MAX_PARAGRAPH);
        start -= start % unit;
        byte[] buffer = new byte[offset - start];
        int len = read(start, buffer, 0, buffer.length);
        if (len <= 0) {
            return null;
        }
        // skip the line break that ends the paragraph itself
        int scanEnd = len - unit;
        int from = 0;
        boolean fromHead = start == 0;
        for (int i = scanEnd - unit; i >= 0; i -= unit) {
            if (isNewline(buffer, i, unit)) {
                from = i + unit;
                fromHead = true;
                break;
            }
        }
        if (!fromHead && from == 0) {
            // the paragraph's own line break, if any, is not where the cut run can align
            boolean endsInBreak = len >= unit && isNewline(buffer, len - unit, unit);
            from = leadingBoundary(buffer, endsInBreak ? len - unit : len);
        }
        ParagraphEntry entry = new ParagraphEntry(decode(buffer, from, len - from), start + from, len - from);
        entry.setFromParaHead(fromHead);
        entry.setToParaEnd(len >= unit && isNewline(buffer, len - unit, unit) || offset >= total);
        return entry;
    }

    private boolean endsWithNewline(int offset) {
        int unit = unit();
        byte[] b = new byte[unit];
        return read(offset - unit, b, 0, unit) == unit && isNewline(b, 0, unit);
    }

    /** How many of the bytes from off (at most len) end on a whole character. */
    private int boundary(byte[] buffer, int off, int len) {
        String text = decode(buffer, off, len);
        if (text.length() > 1) {
            text = text.substring(0, text.length() - 1);
        }
        try {
            return Math.max(unit(), Math.min(len, text.getBytes(encoding).length));
        } catch (UnsupportedEncodingException e) {
            return len;
        }
    }

    /**
     * Where, in bytes cut from the front of a run that ends on a character boundary, the first
     * whole character begins.
     */
    private int leadingBoundary(byte[] buffer, int len) {
        if (unit() == 2) {
            return 0;
        }
        if ("UTF-8".equalsIgnoreCase(encoding)) {
            int i = 0;
            while (i < len && (buffer[i] & 0xC0) == 0x80) {
                i++;
            }
            return i;
        }
        // Double-byte encodings (GBK): after a single-byte character the pairs are aligned; in a run
        // of double-byte characters only, the run's end is a boundary, so its length is even.
        for (int i = 0; i < len; i++) {
            if ((buffer[i] & 0x80) == 0) {
                return i + 1;
            }
        }
        return len % 2;
    }

    protected String decode(byte[] buffer, int off, int len) {
        try {
            return new String(buffer, off, len, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(buffer, off, len);
        }
    }

    /** A chapter of this book. */
    protected BookmarkItem newChapter(String title, long start, long length, String path) {
        BookmarkItem item = new BookmarkItem();
        item.title = title;
        item.startOffset = start;
        item.length = length;
        item.path = path;
        // the reader saves the page's chapter by this id and reads it back as the chapter offset
        item.chapterOffset = (int) start;
        item.chapterId = String.valueOf(start);
        return item;
    }

    /** Numbers each chapter of the list and links it to its neighbours. */
    protected static List<BookmarkItem> link(List<BookmarkItem> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).index = i;
            list.get(i).setPrevious(i > 0 ? list.get(i - 1) : null);
            list.get(i).setNext(i < list.size() - 1 ? list.get(i + 1) : null);
        }
        return list;
    }

    protected static List<BookmarkItem> emptyList() {
        return new ArrayList<BookmarkItem>();
    }
}
