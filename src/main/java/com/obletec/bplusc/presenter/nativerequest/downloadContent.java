package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.httpservice.constant.DownloadAction;

/**
 * Downloads one content item; the presenter sets which download action it stands for. When the
 * caller gives the item's own "url" that is where it is fetched from.
 */
public class downloadContent extends DownloadRequest {

    private static final long serialVersionUID = 1L;

    private DownloadAction mDownloadType;

    public DownloadAction getRequestMsgType() {
        return mDownloadType;
    }

    public void setDownloadType(DownloadAction type) {
        this.mDownloadType = type;
    }

    @Override
    public String getRequestURL() {
        String url = getParam("url");
        return url != null ? url : super.getRequestURL();
    }
}
