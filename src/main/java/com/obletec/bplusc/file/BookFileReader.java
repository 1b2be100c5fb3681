package com.obletec.bplusc.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.bookfile.model.BookInfo;
import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.data.model.ArticleResource;
import com.obletec.bplusc.database.model.DownloadData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a downloaded book file (.meb). The file is a ZIP archive holding:
 * <ul>
 * <li>"book.properties": bookId, name, author, summary and, for a newspaper issue, paperName,
 * issueNumber and publishDate;</li>
 * <li>"toc.txt": one line per chapter (or article), in reading order: its id, name, volume id and
 * volume name, separated by tabs (the volume fields may be left out);</li>
 * <li>"chapters/&lt;id&gt;/text.txt": the chapter's text (UTF-8 HTML; the reader lays out its body), and beside it the chapter's
 * other resources (images);</li>
 * <li>"cover.jpg" (or any entry named "cover.*"): the cover picture.</li>
 * </ul>
 * Chapters and articles are read on a worker thread and handed to the listener on the main
 * thread: a chapter as onMebDataEvent(ArticleData, event) or, when it cannot be read,
 * onMebResult(error, event, id);
 * an article as onArticleLoaded(ArticleData, event).
 */
public class BookFileReader {

    /** The file cannot be opened or is not a book file. */
    public static final int ERROR_FILE = -1;
    /** The book has no such chapter. */
    public static final int ERROR_NO_CHAPTER = -2;

    private final String path;
    private final ResponseCallback listener;
    private final Context context;
    private ZipFile zip;
    private BookInfo bookInfo;
    private List<String[]> toc;
    private String coverPath;
    private ExecutorService worker;

    public BookFileReader(String path, ResponseCallback listener, Context context) {
        this.path = path;
        this.listener = listener;
        this.context = context;
    }

    public BookFileReader(DownloadData book, ResponseCallback listener, Context context) {
        this(book.filePath != null ? book.filePath : book.localPath != null ? book.localPath : book.path,
                listener, context);
    }

    /** Opens the file; false (and a status to the listener) when it cannot be read. */
    public synchronized boolean open() {
        if (zip != null) {
            return true;
        }
        try {
            zip = new ZipFile(path);
            return true;
        } catch (IOException e) {
            zip = null;
            notifyResult(ERROR_FILE, 100, null);
            return false;
        } catch (RuntimeException e) {
            zip = null;
            return false;
        }
    }

    /** Hands a result to the listener on the main thread, where the readers' views live. */
    private void onMainThread(Runnable delivery) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }

    private void notifyResult(final int code, final int event, final String chapterId) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onMebResult(code, event, chapterId);
            }
        });
    }

    private synchronized ExecutorService worker() {
        if (worker == null || worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor();
        }
        return worker;
    }

    /** The bytes of an entry of the book, or null when there is none. */
    public synchronized byte[] readBytes(String entryName) {
        if (entryName == null || !open()) {
            return null;
        }
        ZipEntry entry = zip.getEntry(entryName.startsWith("/") ? entryName.substring(1) : entryName);
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        return readEntry(zip, entry);
    }

    /** All the bytes of a zip entry, or null when they can't be read. */
    public static byte[] readEntry(ZipFile zip, ZipEntry entry) {
        InputStream in = null;
        try {
            in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static String text(byte[] bytes) {
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /** What the book says about itself (empty fields when the file has no book.properties). */
    public synchronized BookInfo getBookInfo() {
        if (bookInfo == null) {
            bookInfo = new BookInfo();
            byte[] data = readBytes("book.properties");
            if (data != null) {
                Properties p = new Properties();
                try {
                    p.load(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(data), "UTF-8"));
                } catch (IOException e) {
                    // an unreadable description leaves the fields empty
                }
                bookInfo.bookId = p.getProperty("bookId");
                bookInfo.name = p.getProperty("name");
                bookInfo.author = p.getProperty("author");
                bookInfo.summary = p.getProperty("summary");
                bookInfo.paperName = p.getProperty("paperName");
                bookInfo.issueNumber = p.getProperty("issueNumber");
                bookInfo.publishDate = p.getProperty("publishDate");
            }
        }
        return bookInfo;
    }

    public BookInfo readBookInfo() {
        return getBookInfo();
    }

    public long getFileSize() {
        return path == null ? 0 : new File(path).length();
    }

    /** The table of contents: {id, name, volumeId, volumeName} per chapter. */
    private synchronized List<String[]> toc() {
        if (toc == null) {
            toc = new ArrayList<String[]>();
            String index = text(readBytes("toc.txt"));
            if (index != null) {
                for (String line : index.split("\r?\n")) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    String[] f = line.split("\t", -1);
                    toc.add(new String[] {
                        f[0].trim(), f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "", f.length > 3 ? f[3] : ""
                    });
                }
            }
        }
        return toc;
    }

    private int indexOf(String chapterId) {
        List<String[]> list = toc();
        if (chapterId == null || chapterId.length() == 0) {
            return list.isEmpty() ? -1 : 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equals(chapterId)) {
                return i;
            }
        }
        return -1;
    }

    /** The chapter at index i of the contents; with its text and resources when full is set. */
    private ArticleData article(int i, boolean full) {
        List<String[]> list = toc();
        String[] row = list.get(i);
        ArticleData a = new ArticleData();
        a.id = row[0];
        a.contentId = row[0];
        a.chapterId = row[0];
        a.chapterName = row[1];
        a.title = row[1];
        a.volumeId = row[2];
        a.volumeName = row[3];
        a.index = i;
        a.chapterOrder = i + 1;
        a.bookUrl = path;
        if (i > 0) {
            a.preChapterId = list.get(i - 1)[0];
            a.prevContentId = a.preChapterId;
        }
        if (i + 1 < list.size()) {
            a.nextChapterId = list.get(i + 1)[0];
            a.nextContentId = a.nextChapterId;
        }
        if (full) {
            String dir = "chapters/" + row[0] + "/";
            String textEntry = dir + "text.txt";
            a.contentBytes = readBytes(textEntry);
            a.text = text(a.contentBytes);
            if (a.text != null) {
                ArticleResource block = new ArticleResource();
                block.url = textEntry;
                block.offset = 0;
                block.length = a.text.length();
                a.blocks.add(block);
                a.blockCount = 1;
            }
            synchronized (this) {
                if (zip != null) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(dir) && !name.equals(textEntry) && !name.endsWith("/")) {
                            ArticleResource res = new ArticleResource();
                            res.url = name;
                            a.resources.add(res);
                        }
                    }
                }
            }
        }
        return a;
    }

    private synchronized void deliverChapter(String chapterId, final int event) {
        int i = open() ? indexOf(chapterId) : -1;
        if (i < 0) {
            notifyResult(zip == null ? ERROR_FILE : ERROR_NO_CHAPTER, event, chapterId);
            return;
        }
        ArticleData a = article(i, true);
        if (a.text == null) {
            notifyResult(ERROR_NO_CHAPTER, event, chapterId);
            return;
        }
        final ArticleData chapter = a;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onMebDataEvent(chapter, event);
            }
        });
    }

    /** Reads a chapter (the first one for a null id) for the reader; event 100 is the page shown. */
    public void loadChapter(final String chapterId, final int event) {
        worker().execute(new Runnable() {
            @Override
            public void run() {
                deliverChapter(chapterId, event);
            }
        });
    }

    /** Reads a neighbouring chapter ahead of time (event 101 the previous, 102 the next). */
    public void preloadChapter(String chapterId, int event) {
        loadChapter(chapterId, event);
    }

    /** Every article of the file, without its text. */
    public List getArticleList() {
        List<ArticleData> list = new ArrayList<ArticleData>();
        if (!open()) {
            return list;
        }
        for (int i = 0; i < toc().size(); i++) {
            list.add(article(i, false));
        }
        return list;
    }

    /** Reads an article for the paper reader, which gets it through onArticleLoaded. */
    public void requestArticle(final String articleId, final int event) {
        worker().execute(new Runnable() {
            @Override
            public void run() {
                final ArticleData article;
                synchronized (BookFileReader.this) {
                    int i = open() ? indexOf(articleId) : -1;
                    article = i < 0 ? null : article(i, true);
                }
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onArticleLoaded(article, event);
                    }
                });
            }
        });
    }

    public void requestPage(String articleId, int event) {
        requestArticle(articleId, event);
    }

    /**
     * The chapters from position start (counted from 1), at most number of them: a Vector of
     * {the List of ArticleData, the Integer count of all chapters}.
     */
    public Vector readChapterRange(int start, int number) {
        Vector result = new Vector();
        List<ArticleData> list = new ArrayList<ArticleData>();
        int total = open() ? toc().size() : 0;
        for (int i = Math.max(0, start - 1); i < total && list.size() < number; i++) {
            list.add(article(i, false));
        }
        result.add(list);
        result.add(Integer.valueOf(total));
        return result;
    }

    /** The page (counted from 1) of pageSize chapters that holds the chapter; 1 when unknown. */
    public int getPageIndex(String chapterId, int pageSize) {
        int i = open() ? indexOf(chapterId) : -1;
        if (i < 0 || pageSize <= 0) {
            return 1;
        }
        return i / pageSize + 1;
    }

    /** Where the cover is to be saved; it is written there at once. */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
        if (coverPath != null) {
            saveCover(coverPath);
        }
    }

    /** Writes the cover picture to fileName; false when the book has none. */
    public synchronized boolean saveCover(String fileName) {
        if (fileName == null || !open()) {
            return false;
        }
        String coverEntry = null;
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            String name = e.nextElement().getName();
            if (name.startsWith("cover.")) {
                coverEntry = name;
                break;
            }
        }
        byte[] data = readBytes(coverEntry);
        if (data == null) {
            return false;
        }
        File target = new File(fileName);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    public boolean loadCoverImage(String fileName) {
        return saveCover(fileName);
    }

    /** Drops the reads still waiting. */
    public synchronized void cancel() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    public synchronized void close() {
        cancel();
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing more to do
            }
            zip = null;
        }
        toc = null;
    }

    public void release() {
        close();
    }
}
