package com.obletec.bplusc.presenter.nativerequest;

/** The modifyPassword operation; its parameters go into the body as they are. */
public class modifyPassword extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
