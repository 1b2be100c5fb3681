// Stand-in for the native comic rendering engine (com.comicengine.core.ComicEngine). The real
// engine lays out and animates comic frames; this plain stand-in shows whole pages: it decodes the
// page images the callback hands it with BitmapFactory and draws the current page (or two side
// by side) scaled to fit the view.
package com.comicengine.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.comicengine.api.ComicCallback;

public class ComicEngine {
    private final int width;
    private final int height;
    private final ComicCallback callback;
    private int currentPage;
    private int totalPages = -1;
    private boolean twoPage;
    private boolean locked;
    private boolean autoPlay;
    private int autoPlaySpeed;
    private long ticks;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;

    public ComicEngine(int width, int height, Activity activity, ComicCallback callback,
            boolean landscape) {
        this.width = width;
        this.height = height;
        this.callback = callback;
        this.twoPage = landscape;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Counts the pages the callback can hand out, once. */
    public int getTotalPages() {
        if (totalPages < 0) {
            int count = 0;
            while (callback.getPageBytes(count, 1) != null) {
                count++;
            }
            totalPages = count;
        }
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void gotoPage(int index) {
        if (locked) {
            return;
        }
        int total = getTotalPages();
        if (total == 0) {
            currentPage = 0;
        } else {
            currentPage = Math.max(0, Math.min(index, total - 1));
        }
    }

    public void nextPage() {
        gotoPage(currentPage + (twoPage ? 2 : 1));
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTwoPage(boolean twoPage) {
        this.twoPage = twoPage;
    }

    public void startAutoPlay(int speed) {
        autoPlay = true;
        autoPlaySpeed = speed;
    }

    public void stopAutoPlay() {
        autoPlay = false;
    }

    /** One animation step; the stand-in has no frame animation, it only counts the steps. */
    public void tick() {
        ticks++;
    }

    /** Width of the page image in pixels, 0 when the page cannot be decoded. */
    public int getPageWidth(int index) {
        byte[] data = callback.getPageBytes(index, 1);
        if (data == null) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return Math.max(0, options.outWidth);
    }

    public void draw(Canvas canvas) {
        if (getTotalPages() == 0) {
            return;
        }
        if (twoPage && currentPage + 1 < totalPages) {
            drawPage(canvas, currentPage, new RectF(0, 0, width / 2f, height));
            drawPage(canvas, currentPage + 1, new RectF(width / 2f, 0, width, height));
        } else {
            drawPage(canvas, currentPage, new RectF(0, 0, width, height));
        }
    }

    private void drawPage(Canvas canvas, int index, RectF area) {
        Bitmap bitmap = decode(index);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = area.left + (area.width() - w) / 2;
        float top = area.top + (area.height() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(left, top, left + w, top + h), null);
    }

    private Bitmap decode(int index) {
        if (bitmapPage == index && pageBitmap != null) {
            return pageBitmap;
        }
        byte[] data = callback.getPageBytes(index, 1);
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (!twoPage) {
            pageBitmap = bitmap;
            bitmapPage = index;
        }
        return bitmap;
    }

    public void stop() {
        autoPlay = false;
    }

    public void release() {
        autoPlay = false;
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        bitmapPage = -1;
        totalPages = -1;
    }
}
