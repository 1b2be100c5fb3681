package com.obletec.bplusc.presenter.nativerequest;

/** The recommendMsgClick operation; its parameters go into the body as they are. */
public class recommendMsgClick extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
