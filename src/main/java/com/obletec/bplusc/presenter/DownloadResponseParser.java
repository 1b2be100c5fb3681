package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.xml.ItemBinder;

/** Reads the download a batch-download reply cached at a path points to. */
public final class DownloadResponseParser {

    private DownloadResponseParser() {
    }

    public static DownloadUrlInfo parse(String path) {
        return new DocDownloadResolver(ItemBinder.load(path)).resolve();
    }
}
