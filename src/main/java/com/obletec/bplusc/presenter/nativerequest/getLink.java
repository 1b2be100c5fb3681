package com.obletec.bplusc.presenter.nativerequest;

/** The getLink operation; its parameters go into the body as they are. */
public class getLink extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
