package com.obletec.bplusc.reader;

/**
 * Keeps the selection model and the download labels in step.
 */
interface SelectionCallback {
    void onClearAll();

    void onSelect(ChapterDownloadInfo downloadData);

    void onDeselect(ChapterDownloadInfo downloadData);
}
