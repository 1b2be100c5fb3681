package com.obletec.bplusc.reader.pdf.gallery;

/**
 * Told the page index each time a page view renders its zoomed tile.
 */
public interface PageChangeListener {
    void onPageChanged(int pageIndex);
}
