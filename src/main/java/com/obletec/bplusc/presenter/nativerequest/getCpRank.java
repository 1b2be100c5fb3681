package com.obletec.bplusc.presenter.nativerequest;

/** The getCpRank operation; its parameters go into the body as they are. */
public class getCpRank extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
