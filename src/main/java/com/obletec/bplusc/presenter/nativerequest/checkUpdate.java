package com.obletec.bplusc.presenter.nativerequest;

/** The checkUpdate operation; its parameters go into the body as they are. */
public class checkUpdate extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
