package com.obletec.bplusc.presenter.nativerequest;

/** The downloadContentAck operation; its parameters go into the body as they are. */
public class downloadContentAck extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
