package com.obletec.bplusc.presenter.nativerequest;

/** The DeleteDownloadContent action of the download service. */
public class DeleteDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
