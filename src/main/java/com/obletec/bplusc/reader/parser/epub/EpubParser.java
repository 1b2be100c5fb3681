/*
 * Opens an EPUB file as a zip archive and, in the constructor, reads the package document's
 * manifest, cover hints and spine into maps and lists. parseChapters turns the spine into chapter
 * items whose path points into the archive, naming each from the NCX table of contents where it
 * can. loadChapter then loads one chapter's bytes and encoding; the inherited paragraph reader
 * works on those bytes through getContentLength and read. getContent writes the cover image out to
 * a file. If the archive cannot be opened, every lookup comes back empty.
 */
package com.obletec.bplusc.reader.parser.epub;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.parser.common.BookParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an EPUB book: the package document named by META-INF/container.xml, its spine (the
 * chapters, in reading order), the titles its NCX table of contents gives them and its cover image.
 * A chapter's text is its XHTML document; positions are byte offsets into it.
 */
public class EpubParser extends BookParser {

    /**
     * Matches an XML declaration such as encoding="GBK" and captures the name.
     */
    private static final Pattern XML_ENCODING = Pattern.compile("encoding=[\"']([A-Za-z0-9._-]+)[\"']");

    /**
     * Null when the file could not be opened or after close; readEntry then returns null for every
     * name.
     */
    private ZipFile zip;

    /** The folder of the package document inside the archive, ending in "/" (or empty). */
    private String baseDir = "";

    /** Manifest: id to href (relative to baseDir) and id to media type. */
    private final Map<String, String> hrefs = new HashMap<String, String>();

    /**
     * Media type by manifest id, used to find the NCX and image items.
     */
    private final Map<String, String> mediaTypes = new HashMap<String, String>();

    /**
     * Manifest ids in itemref order; this order becomes the chapter order.
     */
    private final List<String> spine = new ArrayList<String>();

    private String tocId;

    private String coverId;

    /**
     * The loaded chapter's bytes; empty until loadChapter succeeds, so reads before that find
     * nothing.
     */
    private byte[] content = new byte[0];

    public EpubParser(String filePath) {
        super(filePath);
        try {
            zip = new ZipFile(filePath);
            // readPackage must run before parseChapters and getContent, which only consult the
            // maps it fills.
            readPackage();
        } catch (IOException e) {
            zip = null;
        }
    }

    private void readPackage() {
        // Each step depends on the one before: container.xml gives the package path, the path
        // gives baseDir, and the package gives manifest, cover, table of contents and spine.
        ResponseData container = parseEntry("META-INF/container.xml");
        ResponseItem rootfile = first(container == null ? null : container.getDocument(), "rootfile");
        String opfPath = rootfile == null ? null : rootfile.getAttribute("full-path");
        if (opfPath == null) {
            return;
        }
        int slash = opfPath.lastIndexOf('/');
        // For "OEBPS/content.opf" this gives "OEBPS/"; manifest hrefs are relative to this folder.
        baseDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
        ResponseData opf = parseEntry(opfPath);
        if (opf == null) {
            return;
        }
        List<ResponseItem> found = new ArrayList<ResponseItem>();
        collect(opf.getDocument(), "item", found);
        for (ResponseItem item : found) {
            String id = item.getAttribute("id");
            hrefs.put(id, decodeHref(item.getAttribute("href")));
            mediaTypes.put(id, item.getAttribute("media-type"));
            String properties = item.getAttribute("properties");
            // An EPUB 3 cover-image property is taken first; the meta name="cover" below is used
            // only when no item carried it.
            if (properties != null && properties.contains("cover-image")) {
                coverId = id;
            }
        }
        found.clear();
        collect(opf.getDocument(), "meta", found);
        for (ResponseItem meta : found) {
            if ("cover".equals(meta.getAttribute("name")) && coverId == null) {
                coverId = meta.getAttribute("content");
            }
        }
        found.clear();
        collect(opf.getDocument(), "spine", found);
        if (!found.isEmpty()) {
            tocId = found.get(0).getAttribute("toc");
        }
        found.clear();
        collect(opf.getDocument(), "itemref", found);
        for (ResponseItem ref : found) {
            String idref = ref.getAttribute("idref");
            // An itemref whose id is not in the manifest is dropped, so every spine id has an
            // href.
            if (hrefs.containsKey(idref)) {
                spine.add(idref);
            }
        }
    }

    private static String decodeHref(String href) {
        if (href == null) {
            return null;
        }
        try {
            // Plus signs are encoded first so URLDecoder keeps them rather than turning them into
            // spaces: "a+b%20c.xhtml" becomes "a+b c.xhtml".
            return java.net.URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return href;
        }
    }

    /** The elements with the local name (any namespace prefix), in document order. */
    private static void collect(ResponseItem item, String localName, List<ResponseItem> out) {
        // Walks depth-first, parent before children, so matches come in document order; "opf:item"
        // matches "item".
        if (item == null) {
            return;
        }
        String name = item.getName();
        int colon = name.indexOf(':');
        if ((colon >= 0 ? name.substring(colon + 1) : name).equals(localName)) {
            out.add(item);
        }
        for (ResponseItem child : item.getChildren()) {
            collect(child, localName, out);
        }
    }

    private static ResponseItem first(ResponseItem root, String localName) {
        List<ResponseItem> found = new ArrayList<ResponseItem>();
        collect(root, localName, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private byte[] readEntry(String name) {
        if (zip == null || name == null) {
            return null;
        }
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        return BookFileReader.readEntry(zip, entry);
    }

    private ResponseData parseEntry(String name) {
        byte[] bytes = readEntry(name);
        if (bytes == null) {
            return null;
        }
        // Returns whatever DocumentParser makes of the entry; only a missing entry is turned into
        // null here.
        return new DocumentParser().parse(new java.io.ByteArrayInputStream(bytes), name);
    }

    @Override
    public List<BookmarkItem> parseChapters() {
        Map<String, String> titles = readTocTitles();
        List<BookmarkItem> list = emptyList();
        // Checks stopped before each chapter, so a stop returns the chapters made so far.
        for (int i = 0; i < spine.size() && !stopped; i++) {
            String href = hrefs.get(spine.get(i));
            // NCX titles are keyed by paths relative to baseDir, the same form as manifest hrefs,
            // so they can be looked up directly.
            String title = titles.get(href);
            if (title == null) {
                // An untitled chapter is named by its position: the third chapter without a title
                // is "3".
                title = String.valueOf(list.size() + 1);
            }
            // The start is the spine index, so startOffset and chapterOffset number the chapters
            // 0, 1, 2...
            BookmarkItem chapter = newChapter(title, i, 0, baseDir + href);
            // an epub chapter is saved and found again by its href
            chapter.href = chapter.chapterId = href;
            list.add(chapter);
        }
        // Storing the list here also fills the cache that getChapterList checks.
        chapters = link(list);
        return chapters;
    }

    /** NCX titles by the document they point to (the first title wins). */
    private Map<String, String> readTocTitles() {
        Map<String, String> titles = new HashMap<String, String>();
        String ncx = tocId == null ? null : hrefs.get(tocId);
        // Without a toc attribute, any manifest item with the NCX media type is used; with
        // several, the map's iteration order decides which.
        if (ncx == null) {
            for (Map.Entry<String, String> e : mediaTypes.entrySet()) {
                if ("application/x-dtbncx+xml".equals(e.getValue())) {
                    ncx = hrefs.get(e.getKey());
                }
            }
        }
        ResponseData toc = ncx == null ? null : parseEntry(baseDir + ncx);
        if (toc == null) {
            return titles;
        }
        int slash = ncx.lastIndexOf('/');
        // NCX sources are relative to the NCX file: with "toc.ncx" and src "text/c1.xhtml#s2", the
        // key becomes "text/c1.xhtml".
        String ncxDir = slash >= 0 ? ncx.substring(0, slash + 1) : "";
        List<ResponseItem> points = new ArrayList<ResponseItem>();
        collect(toc.getDocument(), "navPoint", points);
        for (ResponseItem point : points) {
            // The first text descendant is the navPoint's own label, since its navLabel comes
            // before any nested navPoints.
            ResponseItem label = first(point, "text");
            ResponseItem target = first(point, "content");
            if (label == null || target == null || target.getAttribute("src") == null) {
                continue;
            }
            String src = decodeHref(target.getAttribute("src"));
            int hash = src.indexOf('#');
            if (hash >= 0) {
                src = src.substring(0, hash);
            }
            src = ncxDir + src;
            // Parent navPoints are collected before their children, so a chapter keeps its
            // outermost title.
            if (!titles.containsKey(src)) {
                titles.put(src, label.getText());
            }
        }
        return titles;
    }

    @Override
    public void loadChapter(BookmarkItem chapter) {
        // chapter.path already includes baseDir, as set in parseChapters.
        byte[] bytes = chapter == null ? null : readEntry(chapter.path);
        content = bytes == null ? new byte[0] : bytes;
        // The declaration lies within the first 200 bytes; without one, UTF-8 is assumed.
        String head = new String(content, 0, Math.min(200, content.length));
        Matcher m = XML_ENCODING.matcher(head);
        encoding = m.find() ? m.group(1) : "UTF-8";
    }

    @Override
    public int getContentLength() {
        return content.length;
    }

    @Override
    protected int read(long pos, byte[] buffer, int offset, int len) {
        return read(content, pos, buffer, offset, len);
    }

    /** Copies up to len bytes of content from pos into buffer; how many, 0 past its end. */
    public static int read(byte[] content, long pos, byte[] buffer, int offset, int len) {
        // A position before the start or at or past the end copies nothing, which the paragraph
        // reader takes as the end.
        if (pos < 0 || pos >= content.length) {
            return 0;
        }
        int n = (int) Math.min(len, content.length - pos);
        System.arraycopy(content, (int) pos, buffer, offset, n);
        return n;
    }

    /** Saves the cover image among the app's images; its path, or null when the book has none. */
    @Override
    public String getContent() {
        // Falls back to any image item whose id contains "cover" in any case; with several such
        // items, the map's iteration order decides which.
        String href = coverId == null ? null : hrefs.get(coverId);
        if (href == null) {
            for (Map.Entry<String, String> e : hrefs.entrySet()) {
                String type = mediaTypes.get(e.getKey());
                if (type != null && type.startsWith("image/") && e.getKey().toLowerCase().contains("cover")) {
                    href = e.getValue();
                }
            }
        }
        return saveCover(filePath, href == null ? null : readEntry(baseDir + href));
    }

    /** Saves a book's cover image among the app's images; its path, or null when there is none. */
    public static String saveCover(String bookPath, byte[] image) {
        // A book without a cover image writes no file.
        if (image == null) {
            return null;
        }
        // The name comes from the book path's hash, so the same book always writes to the same
        // file.
        File cover = new File(StorageUtils.getImagesDir(), "cover_" + Integer.toHexString(bookPath.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cover);
            out.write(image);
            return cover.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    @Override
    public void close() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // already closed
            }
            // Clearing the field makes later reads return null and a second close do nothing.
            zip = null;
        }
    }
}
