/*
 * Lazily hands out page bitmaps of one shared size and pixel format for the current and next page.
 * Each is kept until releaseAll recycles it. PageBitmap reads width, height and config from here
 * whenever it allocates.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

/**
 * 页面位图集合，有3张位图：当前页、下一页、备用
 */
public class PageBitmaps implements PageFlipper {
    private PageBitmap currentBitmap;

    private PageBitmap nextBitmap;

    private PageBitmap spareBitmap;

    /**
     * PageBitmap reads these on every allocation, so a new value only affects bitmaps allocated
     * afterwards.
     */
    int width = 0;

    int height = 0;

    Bitmap.Config config = Bitmap.Config.RGB_565;

    /**
     * A null config falls back to RGB_565.
     */
    public PageBitmaps(int w, int h, Bitmap.Config cfg) { // 构造，设置属性，没有设置像素格式的话，为16位RGB
        width = w;
        height = h;
        config = cfg;
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
    }

    /**
     * Creates the PageBitmap on the first request and returns that same object afterwards. Any
     * side other than NEXT_PAGE gets the current page bitmap.
     */
    @Override
    public PageBitmap getPageBitmap(PageSide s) { // 根据类型，设置位图，如果没有，就新建
        PageBitmap result;
        switch (s) {
            case CUR_PAGE:
                if (currentBitmap == null) {
                    currentBitmap = new PageBitmap(this);
                }
                result = currentBitmap;
                break;
            case NEXT_PAGE:
                if (nextBitmap == null) {
                    nextBitmap = new PageBitmap(this);
                }
                result = nextBitmap;
                break;
            default:
                if (currentBitmap == null) {
                    currentBitmap = new PageBitmap(this);
                }
                result = currentBitmap;
                break;
        }
        return result;
    }

    @Override
    public PageBitmap getPage(PageSide s) {
        return getPageBitmap(s);
    }

    /**
     * Drops the owner tags but keeps the bitmaps allocated.
     */
    @Override
    public void clearOwners() {
        if (currentBitmap != null) {
            currentBitmap.setOwner(null);
        }
        if (nextBitmap != null) {
            nextBitmap.setOwner(null);
        }
        if (spareBitmap != null) {
            spareBitmap.setOwner(null);
        }
    }

    /**
     * Recycles and forgets every bitmap, so the next getPageBitmap call allocates fresh ones.
     */
    @Override
    public void releaseAll() {
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (nextBitmap != null) {
            nextBitmap.recycle();
            nextBitmap = null;
        }
        if (spareBitmap != null) {
            spareBitmap.recycle();
            spareBitmap = null;
        }

        System.gc();
    }
}
