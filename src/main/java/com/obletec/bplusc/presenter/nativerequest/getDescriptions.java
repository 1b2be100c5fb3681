package com.obletec.bplusc.presenter.nativerequest;

/** The getDescriptions operation; its parameters go into the body as they are. */
public class getDescriptions extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
