/*
 * The constructor reads the whole file into memory, and parse walks its segments once. It fills in
 * the title, chapter offsets, chapter titles and cover, and inflates text pieces into one UTF-16LE
 * buffer. parseChapters turns the offsets into byte ranges of that buffer. loadChapter copies one
 * range into content; getContentLength and read then work on that copy alone, so their positions
 * are relative to the loaded chapter. The stopped flag ends parsing and chapter building early and
 * keeps what was already read.
 */
package com.obletec.bplusc.reader.parser.umd;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.parser.common.BookParser;
import com.obletec.bplusc.reader.parser.epub.EpubParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a UMD book: a run of segments after the mark 89 9B 9A DE. A "#" segment (type, flag and
 * length, then data) names a property; a "$" segment (check, length, then data) carries the data of
 * the property named just before it (chapter offsets 0x83, chapter titles 0x84, content index 0x81,
 * cover 0x82, page offsets 0x87) or else a zlib-compressed piece of the text. The text is UTF-16LE,
 * paragraphs ending at U+2029; a chapter's text runs from its offset to the next one's.
 */
public class UmdParser extends BookParser {

    private static final int TYPE_CHAPTER_OFFSETS = 0x83;
    private static final int TYPE_CHAPTER_TITLES = 0x84;
    private static final int TYPE_CONTENT_INDEX = 0x81;
    private static final int TYPE_COVER = 0x82;
    private static final int TYPE_PAGE_OFFSETS = 0x87;

    /**
     * When set, text pieces are skipped and text stays empty.
     */
    private final boolean coverOnly;

    private String title;

    /**
     * Byte offsets into text, in file order.
     */
    private final List<Long> chapterOffsets = new ArrayList<Long>();

    private final List<String> chapterTitles = new ArrayList<String>();

    /**
     * The whole unpacked book; chapter ranges index into it.
     */
    private byte[] text = new byte[0];

    /**
     * Raw bytes of the cover segment; null when the book has none.
     */
    private byte[] cover;

    /**
     * Bytes of the chapter last passed to loadChapter.
     */
    private byte[] content = new byte[0];

    public UmdParser(String filePath) {
        this(filePath, false);
    }

    /** With coverOnly the text is not unpacked: only the cover is wanted. */
    public UmdParser(String filePath, boolean coverOnly) {
        super(filePath);
        this.coverOnly = coverOnly;
        encoding = "UTF-16LE";
        try {
            readFile();
        } catch (IOException e) {
            // parse does not throw IOException, so the failure comes before any offsets are read;
            // with empty text, parseChapters yields no chapters.
            text = new byte[0];
        }
    }

    public String getTitle() {
        return title;
    }

    private void readFile() throws IOException {
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        try {
            // The whole file is held in memory for parse.
            byte[] all = new byte[(int) file.length()];
            file.readFully(all);
            parse(all);
        } finally {
            // Closed even if parse throws.
            file.close();
        }
    }

    /**
     * Little-endian: bytes 34 12 give 0x1234.
     */
    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    /**
     * Kept as long so a set top bit cannot turn it negative: FF FF FF FF gives 4294967295, which
     * then fails the bounds check.
     */
    private static long u32(byte[] b, int i) {
        return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
    }

    private void parse(byte[] b) {
        if (b.length < 4 || (b[0] & 0xFF) != 0x89 || (b[1] & 0xFF) != 0x9B || (b[2] & 0xFF) != 0x9A
                || (b[3] & 0xFF) != 0xDE) {
            return;
        }
        ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
        int pos = 4;
        int pendingType = -1;
        while (pos < b.length && !stopped) {
            // A '#' segment holds the marker, a 2-byte type, one flag byte and a 1-byte length
            // that counts these 5 header bytes, so its data is length - 5 bytes.
            if (b[pos] == '#' && pos + 5 <= b.length) {
                int type = u16(b, pos + 1);
                int length = b[pos + 4] & 0xFF;
                // A length under 5 would not move pos past the header, and one past the array's
                // end is truncated; either stops the walk and keeps what was read.
                if (length < 5 || pos + length > b.length) {
                    break;
                }
                if (type == 0x02) {
                    title = decodeUtf16(b, pos + 5, length - 5);
                }
                // The next '$' segment is read as data of this type.
                pendingType = type;
                pos += length;
            } else if (b[pos] == '$' && pos + 9 <= b.length) {
                // The marker, 4 check bytes and a 4-byte length that counts this 9-byte header.
                long length = u32(b, pos + 5);
                if (length < 9 || pos + length > b.length) {
                    break;
                }
                int start = pos + 9;
                // The cast cannot overflow: length passed the bounds check, so it fits in the
                // array.
                int size = (int) length - 9;
                switch (pendingType) {
                    case TYPE_CHAPTER_OFFSETS:
                        for (int i = 0; i + 4 <= size; i += 4) {
                            chapterOffsets.add(u32(b, start + i));
                        }
                        break;
                    case TYPE_CHAPTER_TITLES:
                        for (int i = 0; i < size;) {
                            int n = b[start + i] & 0xFF;
                            // Each title is a length byte followed by that many bytes, and the
                            // last one is clamped to the segment. A length byte of 08 followed by
                            // 8 bytes gives a 4-character title.
                            chapterTitles.add(decodeUtf16(b, start + i + 1, Math.min(n, size - i - 1)));
                            i += 1 + n;
                        }
                        break;
                    case TYPE_COVER:
                        cover = new byte[size];
                        System.arraycopy(b, start, cover, 0, size);
                        break;
                    case TYPE_CONTENT_INDEX:
                    case TYPE_PAGE_OFFSETS:
                        break;
                    // Any other pending type, or none, is treated as compressed text; a piece that
                    // fails to inflate contributes only the bytes produced before the error.
                    default:
                        if (!coverOnly) {
                            inflate(b, start, size, unpacked);
                        }
                        break;
                }
                // Reset so a '$' segment with no '#' before it is taken as text.
                pendingType = -1;
                pos += (int) length;
            } else {
                break;
            }
        }
        text = unpacked.toByteArray();
        // paragraphs end at U+2029 (29 20 in UTF-16LE): they become line breaks
        for (int i = 0; i + 1 < text.length; i += 2) {
            // Stepping by 2 from 0 matches whole code units only; the byte length is unchanged, so
            // chapter offsets stay valid.
            if (text[i] == 0x29 && text[i + 1] == 0x20) {
                text[i] = '\n';
                text[i + 1] = 0;
            }
        }
    }

    private static void inflate(byte[] b, int start, int size, ByteArrayOutputStream out) {
        // Each piece gets its own Inflater and is inflated separately.
        Inflater inflater = new Inflater();
        inflater.setInput(b, start, size);
        byte[] buffer = new byte[32 * 1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // No output while input or a dictionary is still needed means the piece is
                // truncated; stopping here keeps the loop from running forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // not a text piece
        } finally {
            // end releases the inflater's native memory.
            inflater.end();
        }
    }

    private static String decodeUtf16(byte[] b, int start, int length) {
        try {
            // An odd trailing byte is dropped: 7 bytes decode to 3 characters.
            return new String(b, start, length - length % 2, "UTF-16LE").trim();
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public List<BookmarkItem> parseChapters() {
        List<BookmarkItem> list = emptyList();
        // A book with no chapter offsets becomes one chapter over all of text, named after the
        // book when it has a title.
        if (chapterOffsets.isEmpty() && text.length > 0) {
            list.add(newChapter(title != null ? title : "1", 0, text.length, null));
        }
        for (int i = 0; i < chapterOffsets.size() && !stopped; i++) {
            // Offsets are clamped to text; chapter i runs to offset i + 1 and the last runs to the
            // end. Offsets 0 and 200 over 500 bytes give chapters of 200 and 300 bytes.
            long start = Math.min(chapterOffsets.get(i), text.length);
            long end = i + 1 < chapterOffsets.size() ? Math.min(chapterOffsets.get(i + 1), text.length) : text.length;
            // A missing title falls back to the 1-based index.
            String name = i < chapterTitles.size() ? chapterTitles.get(i) : String.valueOf(i + 1);
            // Math.max keeps the length at 0 if the offsets run backwards.
            list.add(newChapter(name, start, Math.max(0, end - start), null));
        }
        chapters = link(list);
        return chapters;
    }

    @Override
    public void loadChapter(BookmarkItem chapter) {
        if (chapter == null) {
            content = new byte[0];
            return;
        }
        // Start and length are clamped to text, so a range past the end copies fewer bytes or
        // none.
        int start = (int) Math.min(Math.max(0, chapter.startOffset), text.length);
        int end = (int) Math.min(text.length, start + Math.max(0, chapter.length));
        content = new byte[end - start];
        System.arraycopy(text, start, content, 0, content.length);
    }

    @Override
    public int getContentLength() {
        return content.length;
    }

    @Override
    protected int read(long pos, byte[] buffer, int offset, int len) {
        // pos counts from the start of the loaded chapter, not of the book.
        return EpubParser.read(content, pos, buffer, offset, len);
    }

    /** Saves the cover image among the app's images; its path, or null when the book has none. */
    @Override
    public String getContent() {
        return EpubParser.saveCover(filePath, cover);
    }
}
