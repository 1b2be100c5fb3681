/*
 * UI-thread step of crop setup. It takes the gallery's selected view as the current page view,
 * enables its touch, draws a fresh crop frame through renderPage, attaches the toolbar and crop
 * listener, and redraws.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.gallery.CropImageView;
import com.obletec.bplusc.reader.pdf.highlight.HighlightView;

class SelectedViewRunnable implements Runnable {
    final PageRenderRunnable renderTask;

    SelectedViewRunnable(PageRenderRunnable renderTask) {
        this.renderTask = renderTask;
    }

    @Override
    public void run() {
        renderTask.activity.currentPageView = (CropImageView) renderTask.activity.gallery.getSelectedView();

        // With no selected view, currentPageView stays null and setup stops.
        if (renderTask.activity.currentPageView == null) {
            return;
        }
        renderTask.activity.currentPageView.setTouchEnabled(true);

        renderTask.renderPage();
        renderTask.activity.currentPageView.attachToolbar(renderTask.activity.rootLayout);
        renderTask.activity.currentPageView.setCropActionListener(renderTask.activity.pageLoadListener);
        renderTask.activity.currentPageView.invalidate();

        // The frame is preselected only when it is the view's sole region.
        if (renderTask.activity.currentPageView.regions.size() == 1) {
            ((HighlightView) renderTask.activity.currentPageView.regions.get(0)).setSelected(true);
        }
    }
}
