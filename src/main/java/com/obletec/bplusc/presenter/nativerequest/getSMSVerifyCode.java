package com.obletec.bplusc.presenter.nativerequest;

/** The getSMSVerifyCode operation; its parameters go into the body as they are. */
public class getSMSVerifyCode extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
