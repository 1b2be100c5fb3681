package com.obletec.bplusc.presenter.nativerequest;

/** The deleteCartItem operation; its parameters go into the body as they are. */
public class deleteCartItem extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
