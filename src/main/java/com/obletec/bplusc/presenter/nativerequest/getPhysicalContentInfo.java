package com.obletec.bplusc.presenter.nativerequest;

/** The getPhysicalContentInfo operation; its parameters go into the body as they are. */
public class getPhysicalContentInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
