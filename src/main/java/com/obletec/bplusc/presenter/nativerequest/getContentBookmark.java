package com.obletec.bplusc.presenter.nativerequest;

/** The getContentBookmark operation; its parameters go into the body as they are. */
public class getContentBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
