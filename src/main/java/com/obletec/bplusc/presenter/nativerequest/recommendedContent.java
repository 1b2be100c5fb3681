package com.obletec.bplusc.presenter.nativerequest;

/** The recommendedContent operation; its parameters go into the body as they are. */
public class recommendedContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
