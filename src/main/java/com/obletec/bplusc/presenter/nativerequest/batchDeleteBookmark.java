package com.obletec.bplusc.presenter.nativerequest;

/** The batchDeleteBookmark operation; its parameters go into the body as they are. */
public class batchDeleteBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
