package com.obletec.bplusc.presenter.nativerequest;

/** The addPhbComment operation; its parameters go into the body as they are. */
public class addPhbComment extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
