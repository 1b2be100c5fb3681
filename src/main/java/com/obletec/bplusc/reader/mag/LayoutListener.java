package com.obletec.bplusc.reader.mag;

import android.view.ViewTreeObserver;

/**
 * Re-lays out the tool bar's open popup on every layout pass, so it follows the bars.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MagazineReader reader;

    LayoutListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onGlobalLayout() {
        if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()) {
            reader.toolsBar.popupWindow.update();
        }
    }
}
