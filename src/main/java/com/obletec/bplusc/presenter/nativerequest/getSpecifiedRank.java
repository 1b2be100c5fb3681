package com.obletec.bplusc.presenter.nativerequest;

/** The getSpecifiedRank operation; its parameters go into the body as they are. */
public class getSpecifiedRank extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
