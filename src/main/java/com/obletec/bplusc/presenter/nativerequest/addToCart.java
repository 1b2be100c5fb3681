package com.obletec.bplusc.presenter.nativerequest;

/** The addToCart operation; its parameters go into the body as they are. */
public class addToCart extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
