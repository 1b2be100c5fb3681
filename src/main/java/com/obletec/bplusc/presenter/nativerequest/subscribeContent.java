package com.obletec.bplusc.presenter.nativerequest;

/** The subscribeContent operation; its parameters go into the body as they are. */
public class subscribeContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
