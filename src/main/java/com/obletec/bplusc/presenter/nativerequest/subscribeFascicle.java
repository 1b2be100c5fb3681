package com.obletec.bplusc.presenter.nativerequest;

/** The subscribeFascicle operation; its parameters go into the body as they are. */
public class subscribeFascicle extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
