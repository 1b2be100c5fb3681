package com.obletec.bplusc.presenter.nativerequest;

/** The getBookCart4Guest operation; its parameters go into the body as they are. */
public class getBookCart4Guest extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
