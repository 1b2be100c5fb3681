package com.obletec.bplusc.presenter.nativerequest;

/** The PartDownloadContent action of the download service. */
public class PartDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
