package com.obletec.bplusc.httpservice.constant;

/**
 * What a download request asks the download service to do.
 */
public enum DownloadAction {
    DOWNLOAD_START,
    DOWNLOAD_START_FASCICLE,
    DOWNLOAD_START_NEWSPAPER,
    /** A part of a book's content, or of a listening book. */
    DOWNLOAD_PART_CONTENT,
    DOWNLOAD_PART_LISTENBOOK,
    DOWNLOAD_PAUSE,
    DOWNLOAD_ALL_PAUSE,
    DOWNLOAD_DELETE,
    DOWNLOAD_UPDATE,
    DOWNLOAD_PLUGIN,
    DOWNLOAD_PLUGIN_PAUSE,
    DOWNLOAD_PLUGIN_ALL_PAUSE,
    DOWNLOAD_PLUGIN_DELETE,
    DOWNLOAD_IMAGE_HTTP,
    GENERALIZATION_HTTP
}
