package com.obletec.bplusc.presenter.nativerequest;

/** The getUserBookmark operation; its parameters go into the body as they are. */
public class getUserBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
