/*
 * Implements two-finger pinch zoom on the gallery's selected page while zoomMode is on and no
 * fling is animating. A gesture records the starting scale. While two pointers move, the ratio of
 * the finger spread to the first measured spread scales that start value. The result is applied to
 * the view, stored on the activity and used to realign neighbouring pages.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.reader.pdf.PDFMainActivity;

class ZoomTouchListener implements View.OnTouchListener {
    final PDFGallery gallery;

    float startDistance;

    float startScale;

    ZoomTouchListener(PDFGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * 双手势开始缩放
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (gallery.zoomMode && !gallery.animating) {
            // Update the instance of CropImageView
            if (gallery.getSelectedView() instanceof CropImageView) {
                gallery.currentView = (CropImageView) gallery.getSelectedView();
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    startDistance = 0;
                    startScale = gallery.currentView.getScale();
                    gallery.scrollLocked = false;
                }
                // Adding or lifting a finger restarts the measurement, so zooming continues from
                // the scale reached so far instead of jumping.
                if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                        || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    startDistance = 0;
                    startScale = gallery.currentView.getScale();
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE
                        && e.getPointerCount() == 2) {
                    gallery.scrollLocked = true;
                    float x = e.getX(0) - e.getX(1);
                    float y = e.getY(0) - e.getY(1);
                    float distance = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only records the spread; e.g. spreads of 100 then
                    // 150 from scale 1 give 1.5.
                    if (startDistance == 0)
                        startDistance = distance;
                    else {
                        float scale = distance / startDistance;
                        // The pivot x + e.getX(1) works out to e.getX(0), the first pointer's
                        // position.
                        gallery.currentView.zoomAround(startScale * scale, x
                                + e.getX(1), y + e.getY(1));

                        ((PDFMainActivity) gallery.context)
                                .setZoom(startScale * scale);
                        gallery.alignPages(gallery.currentView, gallery.currentPosition);
                    }
                }
            }
        }
        // Returning false leaves the event to the gallery's own touch handling.
        return false;
    }

}
