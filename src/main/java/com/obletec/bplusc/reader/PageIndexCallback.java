package com.obletec.bplusc.reader;

/**
 * Told when a page has been picked in a page list.
 */
interface PageIndexCallback {
    void onPageIndexChanged();
}
