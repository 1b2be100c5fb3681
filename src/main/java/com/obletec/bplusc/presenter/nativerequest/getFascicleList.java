package com.obletec.bplusc.presenter.nativerequest;

/** The getFascicleList operation; its parameters go into the body as they are. */
public class getFascicleList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
