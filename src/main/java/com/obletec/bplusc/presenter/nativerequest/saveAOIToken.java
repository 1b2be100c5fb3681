package com.obletec.bplusc.presenter.nativerequest;

/** The saveAOIToken operation; its parameters go into the body as they are. */
public class saveAOIToken extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
