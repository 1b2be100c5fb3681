package com.obletec.bplusc.presenter.nativerequest;

/** The modifyCartInfo operation; its parameters go into the body as they are. */
public class modifyCartInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
