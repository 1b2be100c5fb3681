package com.obletec.bplusc.presenter.nativerequest;

/** The getRankMetadata operation; its parameters go into the body as they are. */
public class getRankMetadata extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
