package com.obletec.bplusc.presenter.nativerequest;

/** The UpdateDownloadContent action of the download service. */
public class UpdateDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
