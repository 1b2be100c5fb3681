package com.obletec.bplusc.presenter.nativerequest;

/** The installSoftAck operation; its parameters go into the body as they are. */
public class installSoftAck extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
