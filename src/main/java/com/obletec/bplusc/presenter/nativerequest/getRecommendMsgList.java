package com.obletec.bplusc.presenter.nativerequest;

/** The getRecommendMsgList operation; its parameters go into the body as they are. */
public class getRecommendMsgList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
