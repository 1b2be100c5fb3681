/*
 * Places a crop frame on the selected page view. run flips zoomScale to its reciprocal and posts a
 * SelectedViewRunnable to the UI handler, which looks up the current page view and calls
 * renderPage.
 */
package com.obletec.bplusc.reader.pdf;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obletec.bplusc.reader.pdf.highlight.HighlightView;

class PageRenderRunnable implements Runnable {
    final PDFMainActivity activity;
    float zoomScale;

    PageRenderRunnable(PDFMainActivity ctx) {
        this.activity = ctx;
        this.zoomScale = 1.0f;
    }

    final void renderPage() {
        // The previous crop region is removed first so that repeated runs do not stack frames.
        if (activity.cropRegion != null) {
            activity.currentPageView.removeRegion(activity.cropRegion);
        }

        activity.cropRegion = new HighlightView(activity.currentPageView);
        int pageWidth = activity.currentPageView.getPageWidth();
        int pageHeight = activity.currentPageView.getPageHeight();
        Rect pageRect = new Rect(0, 0, pageWidth, pageHeight);
        int minDim = Math.min(pageWidth, pageHeight);
        // The frame is centred, with its width 4/5 of the shorter side and its height 4/5 of the
        // page height, using integer division. A 600x800 page gets a 480x640 frame at (60,80).
        int cropSize = 4 * minDim / 5;
        int cropHeight = 4 * pageHeight / 5;
        RectF cropArea = new RectF((pageWidth - cropSize) / 2, (pageHeight - cropHeight) / 2,
                (pageWidth - cropSize) / 2 + cropSize,
                (pageHeight - cropHeight) / 2 + cropHeight);
        activity.cropRegion.initialize(activity.buildOffsetMatrix(), pageRect, cropArea, false);
        activity.currentPageView.addRegion(activity.cropRegion);
    }

    @Override
    public void run() {
        // Each run inverts the value, so 2.0 becomes 0.5 and back again.
        zoomScale = 1.0f / zoomScale;
        activity.uiHandler.post(new SelectedViewRunnable(this));
    }
}
