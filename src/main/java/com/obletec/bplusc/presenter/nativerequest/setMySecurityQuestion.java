package com.obletec.bplusc.presenter.nativerequest;

/** The setMySecurityQuestion operation; its parameters go into the body as they are. */
public class setMySecurityQuestion extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
