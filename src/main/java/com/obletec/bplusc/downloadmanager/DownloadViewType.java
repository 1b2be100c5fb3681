package com.obletec.bplusc.downloadmanager;

/**
 * The list the download manager shows: the downloads in progress, or the finished ones.
 */
public enum DownloadViewType {
    START_VIEW,
    COMPLETED_VIEW
}
