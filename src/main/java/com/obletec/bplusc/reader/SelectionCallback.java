/*
 * Callbacks for clearing, adding to and removing from a download selection.
 */
package com.obletec.bplusc.reader;

interface SelectionCallback {
    void onClearAll();

    void onSelect(DownloadItem downloadData);

    void onDeselect(DownloadItem downloadData);
}
