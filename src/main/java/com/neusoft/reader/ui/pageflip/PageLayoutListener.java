package com.neusoft.reader.ui.pageflip;

import android.view.ViewTreeObserver;

/**
 * Passes each new size of the page layout on to its flip controller.
 */
final class PageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final PageLayout layout;

    PageLayoutListener(PageLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        layout.updateSize();
    }
}
