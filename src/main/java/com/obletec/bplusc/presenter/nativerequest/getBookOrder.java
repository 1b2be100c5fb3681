package com.obletec.bplusc.presenter.nativerequest;

/** The getBookOrder operation; its parameters go into the body as they are. */
public class getBookOrder extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
