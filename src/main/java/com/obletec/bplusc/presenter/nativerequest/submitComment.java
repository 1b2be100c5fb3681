package com.obletec.bplusc.presenter.nativerequest;

/** The submitComment operation; its parameters go into the body as they are. */
public class submitComment extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
