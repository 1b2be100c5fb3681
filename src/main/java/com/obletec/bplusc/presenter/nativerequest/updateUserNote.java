package com.obletec.bplusc.presenter.nativerequest;

/** The updateUserNote operation; its parameters go into the body as they are. */
public class updateUserNote extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
