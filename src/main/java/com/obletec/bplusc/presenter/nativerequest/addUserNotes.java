package com.obletec.bplusc.presenter.nativerequest;

/** The addUserNotes operation; its parameters go into the body as they are. */
public class addUserNotes extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
