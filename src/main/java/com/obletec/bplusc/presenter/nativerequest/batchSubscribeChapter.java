package com.obletec.bplusc.presenter.nativerequest;

/** The batchSubscribeChapter operation; its parameters go into the body as they are. */
public class batchSubscribeChapter extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
