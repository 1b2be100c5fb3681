/*
 * Maps each DownloadState ordinal to a small branch number: 1 to 4 for wait, starting, fail and
 * pause, with every other state left at 0.
 */
package com.obletec.bplusc.bookshelf;


import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.DownloadState;

/**
 * 下载状态到分支序号的映射
 */
class DownloadStateSwitchMap {

    static final int[] DOWNLOAD_STATE_MAP = new int[DownloadState.values().length];

    static {
        // Each entry has its own catch, so a constant missing from DownloadState leaves its slot
        // at 0 instead of stopping class initialisation.
        try {
            DOWNLOAD_STATE_MAP[DownloadState.DOWNLOAD_WAIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DOWNLOAD_STATE_MAP[DownloadState.DOWNLOAD_STARTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DOWNLOAD_STATE_MAP[DownloadState.DOWNLOAD_FAIL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            DOWNLOAD_STATE_MAP[DownloadState.DOWNLOAD_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
 
}
