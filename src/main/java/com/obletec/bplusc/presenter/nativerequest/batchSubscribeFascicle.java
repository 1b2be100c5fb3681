package com.obletec.bplusc.presenter.nativerequest;

/** The batchSubscribeFascicle operation; its parameters go into the body as they are. */
public class batchSubscribeFascicle extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
