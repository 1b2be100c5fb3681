package com.obletec.bplusc.presenter.nativerequest;

/** The getHotSearchInfo operation; its parameters go into the body as they are. */
public class getHotSearchInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
