package com.obletec.bplusc.presenter.nativerequest;

/** The submitVote operation; its parameters go into the body as they are. */
public class submitVote extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
