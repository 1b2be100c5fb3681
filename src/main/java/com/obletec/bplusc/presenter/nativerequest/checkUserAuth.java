package com.obletec.bplusc.presenter.nativerequest;

/** The checkUserAuth operation; its parameters go into the body as they are. */
public class checkUserAuth extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
