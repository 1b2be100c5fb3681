package com.obletec.bplusc.reader;

/**
 * Told by the online chapter list when a row's download box is checked or unchecked, and when a
 * downloadable row is shown.
 */
public interface DownloadSelectionListener {
    void onChecked(DownloadItem item);

    void onUnchecked(DownloadItem item);

    void addDownloadItem(DownloadItem item);
}
