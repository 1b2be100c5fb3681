package com.obletec.bplusc.presenter.nativerequest;

/** The submitMonthlyTicket operation; its parameters go into the body as they are. */
public class submitMonthlyTicket extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
