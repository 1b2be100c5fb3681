package com.obletec.bplusc.presenter.nativerequest;

/** The subscribeContent2 operation; its parameters go into the body as they are. */
public class subscribeContent2 extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
