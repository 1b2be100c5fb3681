package com.obletec.bplusc.presenter.nativerequest;

/** The feedback operation; its parameters go into the body as they are. */
public class feedback extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
