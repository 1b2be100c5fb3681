package com.obletec.bplusc.downloadmanager;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * Told when the user pauses or starts the download in a row of a download list.
 */
public interface DownloadActionListener {

    void pauseDownload(int position, DownloadData data);

    void startDownload(int position, DownloadData data);
}
