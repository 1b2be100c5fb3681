/*
 * Differs from DownloadRequest only by its class name, which gives the operation name and URL
 * path.
 */
package com.obletec.bplusc.presenter.nativerequest;

/** The batchDownloadFascicle operation. */
public class batchDownloadFascicle extends DownloadRequest {
    private static final long serialVersionUID = 1L;
}
