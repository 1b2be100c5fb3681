package com.obletec.bplusc.presenter.nativerequest;

/** The bindWeibo operation; its parameters go into the body as they are. */
public class bindWeibo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
