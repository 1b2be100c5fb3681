package com.obletec.bplusc.presenter.nativerequest;

/** The markContent operation; its parameters go into the body as they are. */
public class markContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
