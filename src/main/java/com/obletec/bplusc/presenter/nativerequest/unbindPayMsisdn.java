package com.obletec.bplusc.presenter.nativerequest;

/** The unbindPayMsisdn operation; its parameters go into the body as they are. */
public class unbindPayMsisdn extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
