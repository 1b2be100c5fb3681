package com.obletec.bplusc.presenter.nativerequest;

/** The addFavorite operation; its parameters go into the body as they are. */
public class addFavorite extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
