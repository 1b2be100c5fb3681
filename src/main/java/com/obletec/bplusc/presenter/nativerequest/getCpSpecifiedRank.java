package com.obletec.bplusc.presenter.nativerequest;

/** The getCpSpecifiedRank operation; its parameters go into the body as they are. */
public class getCpSpecifiedRank extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
