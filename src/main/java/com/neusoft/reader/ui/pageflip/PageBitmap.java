/*
 * Wraps one page-sized bitmap and its canvas, taking size and pixel format from the owning
 * PageBitmaps. Both are recreated on demand after recycling. owner is a plain tag that callers set
 * and PageBitmaps clears.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 当前页和下一页的动态内容位图
 */
public class PageBitmap {
    
    // 对象的拥有者
    Object owner;

    // 位图集合的引用
    final PageBitmaps buffers;

    // 位图
    Bitmap bitmap;

    // 位图的画布
    Canvas canvas;

    /**
     * 构造,创建这一页的位图和画布
     * 
     * @param owner 位图集合父对象
     */
    public PageBitmap(PageBitmaps owner) {
        buffers = owner;
        // On OutOfMemoryError both fields end up null. getBitmap retries later, so callers must
        // accept a null bitmap or canvas.
        try {
            bitmap = Bitmap.createBitmap(owner.width, owner.height, owner.config);
            canvas = new Canvas(bitmap);
        }
        catch (OutOfMemoryError e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            canvas = null;
            System.gc();
            e.printStackTrace();
        }
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * Lazily recreates the bitmap after recycle or a failed allocation, and returns null if
     * allocation fails again.
     */
    public Bitmap getBitmap() { // 获取bitmap，如果为空或者被回收，则从新新建bitmap
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(buffers.width, buffers.height, buffers.config);
                canvas = new Canvas(bitmap);
            }
            catch (OutOfMemoryError e) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                canvas = null;
                System.gc();
                e.printStackTrace();
            }
            System.gc();
        }
        return bitmap;
    }

    public Canvas getCanvas() { // 获取canvas，先通过getBitmap确保位图和画布可用
        getBitmap();
        return canvas;
    }

    /**
     * The object stays usable afterwards, since getBitmap and getCanvas allocate again.
     */
    public void recycle() { // 回收资源
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
            
        bitmap = null;
        canvas = null;
        System.gc();
    }
}
