package com.obletec.bplusc.presenter.nativerequest;

/** The deleteUserAddress operation; its parameters go into the body as they are. */
public class deleteUserAddress extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
