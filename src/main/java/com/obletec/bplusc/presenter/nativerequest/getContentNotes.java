package com.obletec.bplusc.presenter.nativerequest;

/** The getContentNotes operation; its parameters go into the body as they are. */
public class getContentNotes extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
