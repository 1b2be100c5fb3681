package com.obletec.bplusc.presenter.nativerequest;

/** The getToken operation; its parameters go into the body as they are. */
public class getToken extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
