package com.obletec.bplusc.presenter.nativerequest;

/** The getLogisticsInfo operation; its parameters go into the body as they are. */
public class getLogisticsInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
