package com.obletec.bplusc.presenter.nativerequest;

/** The register operation; its parameters go into the body as they are. */
public class register extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
