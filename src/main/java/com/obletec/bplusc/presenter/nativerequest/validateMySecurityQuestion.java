package com.obletec.bplusc.presenter.nativerequest;

/** The validateMySecurityQuestion operation; its parameters go into the body as they are. */
public class validateMySecurityQuestion extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
