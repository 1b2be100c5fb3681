package com.obletec.bplusc.reader;

/**
 * The download item that the online chapter list builds for each downloadable row.
 */
public class DownloadChapterInfo extends DownloadItem {
}
