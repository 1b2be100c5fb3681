package com.obletec.bplusc.presenter.nativerequest;

/** The getPhysicalBookDesc operation; its parameters go into the body as they are. */
public class getPhysicalBookDesc extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
