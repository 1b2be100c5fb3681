package com.obletec.bplusc.presenter.nativerequest;

/** The getPluginList operation; its parameters go into the body as they are. */
public class getPluginList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
