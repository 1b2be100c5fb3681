package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;

/** Reads where a downloadContent reply says the bought file is fetched from. */
public class DocDownloadResolver {

    private final ResponseData data;

    public DocDownloadResolver(ResponseData data) {
        this.data = data;
    }

    /** The download's address and details; fields the reply lacks stay null (0 for the size). */
    public DownloadUrlInfo resolve() {
        return ItemBinder.bind(ItemBinder.first(data, "DownloadInfo", "DownloadUrlInfo", "DownloadContentRsp"),
                new DownloadUrlInfo());
    }
}
