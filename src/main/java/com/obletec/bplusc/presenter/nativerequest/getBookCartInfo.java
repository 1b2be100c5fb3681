package com.obletec.bplusc.presenter.nativerequest;

/** The getBookCartInfo operation; its parameters go into the body as they are. */
public class getBookCartInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
