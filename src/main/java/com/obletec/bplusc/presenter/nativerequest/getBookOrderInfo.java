package com.obletec.bplusc.presenter.nativerequest;

/** The getBookOrderInfo operation; its parameters go into the body as they are. */
public class getBookOrderInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
