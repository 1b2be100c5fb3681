package com.obletec.bplusc.presenter.nativerequest;

/** The getNewBookmark operation; its parameters go into the body as they are. */
public class getNewBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
