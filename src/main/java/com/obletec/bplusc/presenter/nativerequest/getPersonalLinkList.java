package com.obletec.bplusc.presenter.nativerequest;

/** The getPersonalLinkList operation; its parameters go into the body as they are. */
public class getPersonalLinkList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
