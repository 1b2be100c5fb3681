package com.obletec.bplusc.presenter.nativerequest;

/** The getMySecurityQuestion operation; its parameters go into the body as they are. */
public class getMySecurityQuestion extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
