package com.obletec.bplusc.presenter.nativerequest;

/** The getBlockContent operation; its parameters go into the body as they are. */
public class getBlockContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
