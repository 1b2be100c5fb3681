package com.obletec.bplusc.presenter.nativerequest;

/** The bookUpdate operation; its parameters go into the body as they are. */
public class bookUpdate extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
