package com.obletec.bplusc.presenter.nativerequest;

/** The getContentProductInfo operation; its parameters go into the body as they are. */
public class getContentProductInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
