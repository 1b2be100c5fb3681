package com.obletec.bplusc.presenter.nativerequest;

/** The getClientWelcomeInfo3 operation; its parameters go into the body as they are. */
public class getClientWelcomeInfo3 extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
