package com.obletec.bplusc.reader.comic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows a comic chapter. The chapter file is a zip archive of page images (in name order) or a
 * single image; its pages are handed to the comic engine, which draws them.
 */
public class ComicView extends View {
    public int viewWidth;
    public int viewHeight;
    /** True once a chapter file is loaded and its pages can be shown. */
    public boolean contentReady = false;
    /** True while the chapter file has been asked for but has not arrived yet. */
    public boolean pendingLoad = false;
    /** 0 pages one by one, 1 and 2 the other read modes (2 shows two pages side by side). */
    public int pageMode = 0;

    private String contentPath;
    private String loadedFile;
    private final List<byte[]> pages = new ArrayList<byte[]>();
    private AbsComicView renderer;
    private boolean active = true;
    private boolean autoPlaying = false;
    private int autoPlayInterval = 2000;
    private boolean vibrateEnabled = false;
    private boolean audioEnabled = false;
    private int volumeLevel = 255;
    private boolean debugMode = false;
    private int fontSize = 0;

    public ComicView(Context context) {
        super(context);
        ToastHelper.init(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        setFocusable(true);
    }

    public static void showToast(String message, int duration) {
        ToastHelper.showToast(message, duration);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (w != viewWidth || h != viewHeight)) {
            viewWidth = w;
            viewHeight = h;
            if (contentReady) {
                int page = getCurrentPage();
                createRenderer();
                renderer.gotoPage(page);
            }
        }
    }

    public void setPath(String path) {
        contentPath = path;
    }

    /**
     * Opens the chapter: an offline chapter, or an online one already downloaded, is read from
     * path; otherwise the view waits for loadFile.
     */
    public void loadContent(String path, boolean isOnline, int chapterNum, String fileExtension) {
        contentPath = path;
        AppLogger.debug("ComicView", "loadContent " + path + " online=" + isOnline
                + " chapter=" + chapterNum + " ext=" + fileExtension);
        if (path != null && new File(path).isFile()) {
            loadFile(path);
        } else {
            pendingLoad = true;
        }
    }

    /** Reads the pages of the given chapter file and shows the first one. */
    public void loadFile(String fileName) {
        loadedFile = fileName;
        pendingLoad = false;
        pages.clear();
        try {
            readPages(new File(fileName));
        } catch (IOException e) {
            AppLogger.error("ComicView", "cannot read " + fileName + ": " + e);
        }
        contentReady = !pages.isEmpty();
        createRenderer();
        invalidate();
    }

    private void readPages(File file) throws IOException {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
        } catch (IOException notZip) {
            pages.add(readAll(new FileInputStream(file)));
            return;
        }
        try {
            List<String> names = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
            Collections.sort(names);
            for (String name : names) {
                pages.add(readAll(zip.getInputStream(zip.getEntry(name))));
            }
        } finally {
            zip.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void createRenderer() {
        if (renderer != null) {
            renderer.release();
        }
        boolean landscape = viewWidth > viewHeight;
        renderer = new ComicReaderView(viewWidth, viewHeight, (Activity) getContext(),
                new ToastHelper(), landscape);
        renderer.setPageLoader(this);
        renderer.setDebugMode(debugMode);
        renderer.setFontSize(fontSize);
        renderer.setInterval(autoPlayInterval);
        renderer.setTwoPage(pageMode == 2);
        renderer.setLocked(!active);
        if (autoPlaying) {
            renderer.enableAutoFlip();
        }
    }

    /** Reads the chapter file again, e.g. after a login. */
    public void reload() {
        if (loadedFile != null) {
            int page = getCurrentPage();
            loadFile(loadedFile);
            gotoPage(page);
        } else if (contentPath != null) {
            loadContent(contentPath, false, 0, null);
        }
    }

    // Pages for the renderer.

    byte[] getPageBytes(int layoutedPageStart, int pagesToFetch) {
        if (layoutedPageStart < 0 || layoutedPageStart >= pages.size() || pagesToFetch <= 0) {
            return null;
        }
        return pages.get(layoutedPageStart);
    }

    void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /** A byte count for display, e.g. 1536 gives "1.5K". */
    String formatSize(long size) {
        if (size >= 1024 * 1024) {
            return String.format("%.1fM", size / (1024f * 1024f));
        } else if (size >= 1024) {
            return String.format("%.1fK", size / 1024f);
        }
        return size + "B";
    }

    void setFontSize(int size) {
        fontSize = size;
    }

    void onStart() {
        active = true;
    }

    void onStop() {
        active = false;
    }

    void onDestroy() {
        pages.clear();
        contentReady = false;
    }

    // Paging.

    public int getCurrentPage() {
        return renderer == null ? 0 : renderer.getCurrentPage();
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getPageWidth(int pageIndex) {
        return renderer == null ? 0 : renderer.getPageWidth(pageIndex);
    }

    public void gotoPage(int index) {
        if (renderer != null) {
            renderer.gotoPage(index);
            vibrate();
            invalidate();
        }
    }

    public void goToPage(int index) {
        gotoPage(index);
    }

    public void nextPage() {
        gotoPage(getCurrentPage() + (pageMode == 2 ? 2 : 1));
    }

    public void prevPage() {
        gotoPage(getCurrentPage() - (pageMode == 2 ? 2 : 1));
    }

    private void vibrate() {
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(30);
            }
        }
    }

    /** Back to the first page, with auto play stopped. */
    public void reset() {
        stopAutoPlay();
        if (renderer != null) {
            renderer.gotoPage(0);
        }
        invalidate();
    }

    public void release() {
        stopAutoPlay();
        if (renderer != null) {
            renderer.stop();
            renderer.release();
            renderer.onDestroy();
            renderer = null;
        }
        pages.clear();
        contentReady = false;
    }

    /** An inactive view keeps its page: paging is locked until it is made active again. */
    public void setActive(boolean active) {
        this.active = active;
        if (renderer != null) {
            renderer.setLocked(!active);
        }
    }

    /** While the chapter is being refreshed (e.g. after a purchase) paging is locked. */
    public void setRefreshing(boolean refreshing) {
        setActive(!refreshing);
    }

    public void setFullScreen(boolean fullScreen) {
        setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
        requestLayout();
    }

    public void setReadMode(int readMode) {
        pageMode = readMode;
        if (renderer != null) {
            renderer.setTwoPage(readMode == 2);
        }
        invalidate();
    }

    public void setAutoPlayInterval(int interval) {
        autoPlayInterval = interval;
        if (renderer != null) {
            renderer.setInterval(interval);
        }
    }

    public void startAutoPlay() {
        autoPlaying = true;
        if (renderer != null) {
            renderer.enableAutoFlip();
            renderer.setAutoPlaying(autoPlayInterval);
        }
        invalidate();
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        if (renderer != null) {
            renderer.disableAutoFlip();
            renderer.setAutoPlaying(0);
        }
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    /** Page turn sounds; the engine plays none, the level is kept for it. */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setVolumeLevel(int level) {
        volumeLevel = level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || !contentReady) {
            return;
        }
        renderer.checkAutoFlip();
        renderer.onDraw(canvas);
        if (autoPlaying) {
            // Redraws while auto play runs so the renderer can turn the page once its interval
            // has passed; it stops on the last page.
            if (getCurrentPage() < getPageCount() - 1) {
                postInvalidateDelayed(100);
            } else {
                autoPlaying = false;
            }
        }
    }
}
