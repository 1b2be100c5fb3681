package com.obletec.bplusc.presenter.nativerequest;

/** The addUserBookmark operation; its parameters go into the body as they are. */
public class addUserBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
