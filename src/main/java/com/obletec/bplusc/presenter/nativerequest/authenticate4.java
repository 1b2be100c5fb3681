package com.obletec.bplusc.presenter.nativerequest;

/** The authenticate4 operation; its parameters go into the body as they are. */
public class authenticate4 extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
