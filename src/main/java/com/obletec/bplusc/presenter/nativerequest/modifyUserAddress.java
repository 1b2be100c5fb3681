package com.obletec.bplusc.presenter.nativerequest;

/** The modifyUserAddress operation; its parameters go into the body as they are. */
public class modifyUserAddress extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
