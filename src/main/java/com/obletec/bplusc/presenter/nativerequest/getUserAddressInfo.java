package com.obletec.bplusc.presenter.nativerequest;

/** The getUserAddressInfo operation; its parameters go into the body as they are. */
public class getUserAddressInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
