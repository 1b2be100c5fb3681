package com.obletec.bplusc.presenter.nativerequest;

/** The deleteFavorite operation; its parameters go into the body as they are. */
public class deleteFavorite extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
