/*
 * Animates a fling of one page view as a linear glide. Each run moves the view by the distance
 * covered since the previous frame and realigns the neighbouring pages through the gallery. It
 * re-posts itself on the gallery's handler until the duration has elapsed.
 */
package com.obletec.bplusc.reader.pdf.gallery;

class FlingRunnable implements Runnable {
    final float duration;
    final long startTime;
    final CropImageView view;
    final float distance;
    final int position;
    final PDFGallery gallery;

    FlingRunnable(PDFGallery owner, float duration, long startTime,
            CropImageView view, float distance, int position) {
        this.gallery = owner;
        this.duration = duration;
        this.startTime = startTime;
        this.view = view;
        this.distance = distance;
        this.position = position;
    }

    /**
     * 惯性
     */
    @Override
    public void run() {
        long temp = System.currentTimeMillis();
        // Elapsed milliseconds, capped at duration so the final frame lands exactly on duration *
        // distance; e.g. duration 300 and distance 2 end at an offset of 600.
        float intervals = Math.min(duration, temp - startTime);
        
        // Only the change since the last frame is applied, so flingOffset must be 0 when a
        // fling starts.
        view.translateBy(0, intervals * distance - gallery.flingOffset);
        gallery.flingOffset = intervals * distance;
        gallery.alignPages(view, position);
        if (intervals < duration)
            gallery.handler.post(this);
        else {
            gallery.animating = false;
            view.scheduleRefresh();
        }
    }
}
