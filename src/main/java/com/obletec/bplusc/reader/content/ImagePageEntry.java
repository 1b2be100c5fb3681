/*
 * Page entry that holds an image's source string and its decoded bitmap, and frees the bitmap when
 * the page is reset.
 */
package com.obletec.bplusc.reader.content;

import android.graphics.Bitmap;

public class ImagePageEntry extends PageEntry {
    private Bitmap bitmap;
    private boolean loaded;
    private String imageSource;

    public ImagePageEntry(String s) {
        loaded = true;
        imageSource = null;
        bitmap = null;
        imageSource = s;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getSource() {
        return imageSource;
    }

    @Override
    public void reset() {
        super.reset();
        // Recycling only a bitmap that has not been recycled yet; afterwards both getters return
        // null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        loaded = false;
        bitmap = null;
        imageSource = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
