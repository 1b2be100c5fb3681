package com.obletec.bplusc.presenter.nativerequest;

/** The getUserAddressList operation; its parameters go into the body as they are. */
public class getUserAddressList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
