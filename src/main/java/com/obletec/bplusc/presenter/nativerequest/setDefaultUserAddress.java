package com.obletec.bplusc.presenter.nativerequest;

/** The setDefaultUserAddress operation; its parameters go into the body as they are. */
public class setDefaultUserAddress extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
