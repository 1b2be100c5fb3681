package com.obletec.bplusc.presenter.nativerequest;

/** The getRecepterInfo operation; its parameters go into the body as they are. */
public class getRecepterInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
