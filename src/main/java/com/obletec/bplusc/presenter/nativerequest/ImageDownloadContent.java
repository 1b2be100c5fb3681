package com.obletec.bplusc.presenter.nativerequest;

/** The ImageDownloadContent action of the download service. */
public class ImageDownloadContent extends downloadContent {
    private static final long serialVersionUID = 1L;
}
