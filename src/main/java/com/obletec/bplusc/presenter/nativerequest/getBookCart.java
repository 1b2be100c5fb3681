package com.obletec.bplusc.presenter.nativerequest;

/** The getBookCart operation; its parameters go into the body as they are. */
public class getBookCart extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
