package com.obletec.bplusc.presenter.nativerequest;

/** The shareContentWibo operation; its parameters go into the body as they are. */
public class shareContentWibo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
