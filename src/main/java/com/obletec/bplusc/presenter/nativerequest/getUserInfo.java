package com.obletec.bplusc.presenter.nativerequest;

/** The getUserInfo operation; its parameters go into the body as they are. */
public class getUserInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
