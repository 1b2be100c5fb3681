package com.obletec.bplusc.reader.content;

import android.graphics.Bitmap;

public class ImagePageEntry extends PageEntry {
    private Bitmap bitmap;
    private boolean loaded;
    private String source2;

    /**
     * loaded starts true, and only reset sets it false.
     */
    public ImagePageEntry(String s) {
        loaded = true;
        source2 = null;
        bitmap = null;
        source2 = s;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getSource() {
        return source2;
    }

    @Override
    public void reset() {
        super.reset();
        // The bitmap is recycled at most once; afterwards bitmap and source are null, and
        // getSource returns null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        loaded = false;
        bitmap = null;
        source2 = null;
    }

    public void setBitmap(Bitmap bitmap1) {
        bitmap = bitmap1;
    }
}
