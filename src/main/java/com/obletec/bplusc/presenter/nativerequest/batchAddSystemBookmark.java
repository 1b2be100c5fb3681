package com.obletec.bplusc.presenter.nativerequest;

/** The batchAddSystemBookmark operation; its parameters go into the body as they are. */
public class batchAddSystemBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
