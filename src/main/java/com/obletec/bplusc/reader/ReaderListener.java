package com.obletec.bplusc.reader;

/**
 * Told by the chapter blocks and the select-all box when chapters are picked for batch download or
 * dropped again.
 */
public interface ReaderListener {
    void onReset();

    void onItemAdded(DownloadItem item);

    void onItemRemoved(DownloadItem item);
}
