package com.obletec.bplusc.httpservice.download;

/**
 * How a download was asked for: OFFLINE_DOWNLOAD when the offline-download screen started it.
 */
public enum DownloadBehaviour {
    OFFLINE_DOWNLOAD
}
