package com.obletec.bplusc.presenter.nativerequest;

/** The clearUserCart operation; its parameters go into the body as they are. */
public class clearUserCart extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
