package com.obletec.bplusc.presenter.nativerequest;

/** The presentBook operation; its parameters go into the body as they are. */
public class presentBook extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
