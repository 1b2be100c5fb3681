package com.obletec.bplusc.presenter.nativerequest;

/** The deleteUserNotes operation; its parameters go into the body as they are. */
public class deleteUserNotes extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
