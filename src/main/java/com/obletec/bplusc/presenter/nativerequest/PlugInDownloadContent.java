package com.obletec.bplusc.presenter.nativerequest;

/** The PlugInDownloadContent action of the download service. */
public class PlugInDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
