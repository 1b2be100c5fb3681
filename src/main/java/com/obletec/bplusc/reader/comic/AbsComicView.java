/*
 * ComicView builds a ComicReaderView as this renderer, calls setPageLoader(this), then passes its
 * stored settings through the setters. On every draw it calls checkAutoFlip and then onDraw. Pages
 * come back through the loader's getPageBytes.
 */
package com.obletec.bplusc.reader.comic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A comic page renderer as the comic view drives it: paging, auto flip and drawing. The pages come
 * from the pageLoader, the view holding the loaded chapter.
 */
abstract class AbsComicView {
    protected final int width;
    protected final ToastHelper toastHelper;
    /**
     * Null until setPageLoader runs, which ComicView does right after creating the renderer.
     */
    protected ComicView pageLoader;
    protected final Paint paint = new Paint();
    protected boolean showPageIndex = false;
    protected boolean autoFlip = false;
    /**
     * Matches ComicView's default autoPlayInterval of 2000, which it also passes in through
     * setInterval.
     */
    protected int flipInterval = 2000;
    protected long lastFlipTime = 0;

    AbsComicView(int width, ToastHelper helper) {
        this.width = width;
        this.toastHelper = helper;
    }

    void setPageLoader(ComicView loader) {
        pageLoader = loader;
    }

    /**
     * ComicView.release calls stop, release and onDestroy in that order, then drops the renderer.
     */
    public abstract void stop();

    public abstract void setAutoPlaying(int autoPlaySpeed);

    public abstract void onDraw(Canvas canvas);

    public abstract void setLocked(boolean bLocked);

    public abstract void checkAutoFlip();

    public abstract void setInterval(int interval);

    public abstract void setTwoPage(boolean bTwoPage);

    public abstract int getPageWidth(int pageIndex);

    public abstract void release();

    public abstract void setDebugMode(boolean isDebug);

    public abstract void resume();

    public abstract void gotoPage(int index);

    public abstract int getTotalPages();

    public abstract String formatSize(int pageSize);

    public abstract int getCurrentPage();

    public abstract void setFontSize(int fontSize);

    public abstract void enableAutoFlip();

    public abstract void disableAutoFlip();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();
}
