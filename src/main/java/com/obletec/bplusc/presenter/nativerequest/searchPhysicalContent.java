package com.obletec.bplusc.presenter.nativerequest;

/** The searchPhysicalContent operation; its parameters go into the body as they are. */
public class searchPhysicalContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
