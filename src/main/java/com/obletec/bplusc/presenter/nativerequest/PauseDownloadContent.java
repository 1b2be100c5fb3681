package com.obletec.bplusc.presenter.nativerequest;

/** The PauseDownloadContent action of the download service. */
public class PauseDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
