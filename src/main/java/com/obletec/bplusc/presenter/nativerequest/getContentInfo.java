package com.obletec.bplusc.presenter.nativerequest;

/** The getContentInfo operation; its parameters go into the body as they are. */
public class getContentInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
