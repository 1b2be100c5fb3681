package com.obletec.bplusc.presenter.nativerequest;

/** The chkAccountInUse operation; its parameters go into the body as they are. */
public class chkAccountInUse extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
