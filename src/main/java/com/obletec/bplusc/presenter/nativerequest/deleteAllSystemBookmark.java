package com.obletec.bplusc.presenter.nativerequest;

/** The deleteAllSystemBookmark operation; its parameters go into the body as they are. */
public class deleteAllSystemBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
