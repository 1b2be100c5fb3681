package com.obletec.bplusc.presenter.nativerequest;

/** The addUserAddress operation; its parameters go into the body as they are. */
public class addUserAddress extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
