package com.obletec.bplusc.presenter.nativerequest;

/** The adapterTerminalMediaCapacity operation; its parameters go into the body as they are. */
public class adapterTerminalMediaCapacity extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
