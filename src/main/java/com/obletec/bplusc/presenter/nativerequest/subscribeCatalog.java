package com.obletec.bplusc.presenter.nativerequest;

/** The subscribeCatalog operation; its parameters go into the body as they are. */
public class subscribeCatalog extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
