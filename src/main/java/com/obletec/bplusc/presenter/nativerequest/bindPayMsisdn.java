package com.obletec.bplusc.presenter.nativerequest;

/** The bindPayMsisdn operation; its parameters go into the body as they are. */
public class bindPayMsisdn extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
