package com.obletec.bplusc.downloadmanager;

/**
 * The shelf's access to downloads under the name it uses: the DownloadHelper.
 */
public final class DownloadController {

    private DownloadController() {
    }

    public static DownloadHelper getInstance() {
        return DownloadHelper.getInstance();
    }
}
