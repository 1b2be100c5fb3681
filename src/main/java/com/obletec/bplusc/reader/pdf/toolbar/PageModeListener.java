package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * Told the tool bar's visibility each time it changes: 0 (View.VISIBLE) while the bars are shown.
 */
public interface PageModeListener {
    void onPageModeChanged(int mode);
}
