package com.obletec.bplusc.presenter.nativerequest;

/** The modifyUserInfo operation; its parameters go into the body as they are. */
public class modifyUserInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
