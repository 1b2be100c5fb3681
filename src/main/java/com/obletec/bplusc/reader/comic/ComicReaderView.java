/*
 * Adapts a ComicEngine, built in the constructor, to the AbsComicView interface. Drawing, paging,
 * locking, two-page mode and release go to the engine, while byte fetching, size formatting, font
 * size, debug mode and lifecycle calls go to pageLoader. Auto-flip state is kept here:
 * enableAutoFlip and disableAutoFlip toggle it, and checkAutoFlip must be called repeatedly to
 * advance pages.
 */
package com.obletec.bplusc.reader.comic;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obletec.bplusc.logging.AppLogger;
import com.comicengine.api.ComicCallback;
import com.comicengine.core.ComicEngine;

public class ComicReaderView extends AbsComicView implements ComicCallback {

    public ComicReaderView(int width, int height, Activity activity, ToastHelper helper, boolean bLandscape) {
        super(width, helper);
        try {
            // If engine construction throws, the exception is printed and engine stays unset, so
            // later delegating calls have no engine to use.
            engine = new ComicEngine(width, height, activity, this, bLandscape);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
    	AppLogger.debug("ComicReader", "ComicNS.stop() entered");
        engine.stop();
    }

    @Override
    public void setAutoPlaying(int autoPlaySpeed) {
        // A speed of zero or less stops auto-play instead of starting it.
        if (autoPlaySpeed > 0) {
            engine.startAutoPlay(autoPlaySpeed);
        } else {
            engine.stopAutoPlay();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        engine.draw(canvas);
        // The engine's page index is zero-based, so page 0 of 12 is drawn as "1/12". It is
        // centered at half the engine width on the bottom edge.
        if (showPageIndex) {
            paint.setColor(0xFFFF0000);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((engine.getCurrentPage() + 1) + "/" + engine.getTotalPages(), engine.getWidth() >> 1, engine.getHeight(), paint);
        }
    }

    @Override
    public void setLocked(boolean bLocked) {
        engine.setLocked(bLocked);
    }

    @Override
    public byte[] getPageBytes(int layoutedPageStart, int pagesToFetch) {
        return pageLoader.getPageBytes(layoutedPageStart, pagesToFetch);
    }

    @Override
    public void checkAutoFlip() {
        if (autoFlip) {
            engine.tick();
            // Each call ticks the engine, but a page turn happens only after flipInterval ms since
            // the last turn. With an interval of 3000, calls at 1000 ms and 2500 ms after a flip
            // only tick, and the first call past 3000 ms turns the page.
            if (System.currentTimeMillis() - lastFlipTime > flipInterval) {
                engine.nextPage();
                lastFlipTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void setInterval(int interval) {
        flipInterval = interval;
    }

    @Override
    public void setTwoPage(boolean bTwoPage) {
        engine.setTwoPage(bTwoPage);
    }

    @Override
    public int getPageWidth(int pageIndex) {
        return engine.getPageWidth(pageIndex);
    }

    @Override
    public void release() {
        engine.release();
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        pageLoader.setDebugMode(isDebug);
    }

    @Override
    public void resume() {
        // Resuming advances one page rather than redrawing the current one.
        engine.nextPage();
    }

    @Override
    public void gotoPage(int index) {
        engine.gotoPage(index);
    }

    @Override
    public int getTotalPages() {
        return engine.getTotalPages();
    }

    @Override
    public String formatSize(int pageSize) {
        // The int size is widened to long for pageLoader.formatSize.
        return pageLoader.formatSize((long) pageSize);
    }

    @Override
    public int getCurrentPage() {
        return engine.getCurrentPage();
    }

    @Override
    public void setFontSize(int fontSize) {
        pageLoader.setFontSize(fontSize);
    }

    @Override
    public void enableAutoFlip() {
        autoFlip = true;
    }

    @Override
    public void disableAutoFlip() {
        autoFlip = false;
    }

    @Override
    public void onStart() {
        pageLoader.onStart();
    }

    @Override
    public void onStop() {
        pageLoader.onStop();
    }

    @Override
    public void onDestroy() {
        pageLoader.onDestroy();
    }

    public ComicEngine engine;
}
