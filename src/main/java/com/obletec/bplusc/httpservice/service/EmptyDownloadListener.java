/*
 * Supplies a ResponseCallback whose failure and finish hooks both ignore their arguments, so a
 * request made with it has no follow-up.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.bookfile.callback.ResponseCallback;

class EmptyDownloadListener implements ResponseCallback {

    final DownloadContentService service;

    EmptyDownloadListener(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public void OnRequestFail(int requestType, int errorType, String errorDesc) {
    }

    @Override
    public void OnRequestFinish(Object result, int type) {
    }
}
