package com.obletec.bplusc.presenter.nativerequest;

/** The recommendedService operation; its parameters go into the body as they are. */
public class recommendedService extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
