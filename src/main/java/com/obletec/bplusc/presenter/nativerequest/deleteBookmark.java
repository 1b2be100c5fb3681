package com.obletec.bplusc.presenter.nativerequest;

/** The deleteBookmark operation; its parameters go into the body as they are. */
public class deleteBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
