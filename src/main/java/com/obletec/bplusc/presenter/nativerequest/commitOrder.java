package com.obletec.bplusc.presenter.nativerequest;

/** The commitOrder operation; its parameters go into the body as they are. */
public class commitOrder extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
