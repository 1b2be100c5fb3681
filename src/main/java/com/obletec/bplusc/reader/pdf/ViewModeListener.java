/*
 * Sets the display mode from the page-mode selector: mode 0 selects SCROLL and syncs the current
 * page, and any other mode selects GALLERY unless cropping is active.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.toolbar.PageModeListener;

class ViewModeListener implements PageModeListener {
    final PDFMainActivity activity;

    ViewModeListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onPageModeChanged(int mode) {
        if (mode == 0) {
            activity.setDisplayMode(ViewMode.SCROLL);
            activity.updateCurrentPage();
        } else if (ViewMode.CROPING != activity.viewMode) {
            activity.setDisplayMode(ViewMode.GALLERY);
        }
    }
}
