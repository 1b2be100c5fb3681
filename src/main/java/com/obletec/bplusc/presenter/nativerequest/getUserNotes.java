package com.obletec.bplusc.presenter.nativerequest;

/** The getUserNotes operation; its parameters go into the body as they are. */
public class getUserNotes extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
