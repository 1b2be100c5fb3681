package com.obletec.bplusc.presenter.nativerequest;

/** The addSystemBookmark operation; its parameters go into the body as they are. */
public class addSystemBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
