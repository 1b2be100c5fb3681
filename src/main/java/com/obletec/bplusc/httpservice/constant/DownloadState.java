package com.obletec.bplusc.httpservice.constant;

/**
 * The state of a download. Stored by its ordinal (download and fascicle rows, DownloadData
 * fields, broadcasts); the readers take ordinal 3 for a finished download, so the order stays.
 */
public enum DownloadState {
    DOWNLOAD_STARTING,
    DOWNLOAD_PAUSE,
    DOWNLOAD_FAIL,
    DOWNLOAD_FINISH,
    DOWNLOAD_WAIT
}
