package com.obletec.bplusc.presenter.nativerequest;

/** The getPresentBookInfo operation; its parameters go into the body as they are. */
public class getPresentBookInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
