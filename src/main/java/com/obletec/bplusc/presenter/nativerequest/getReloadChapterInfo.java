package com.obletec.bplusc.presenter.nativerequest;

/** The getReloadChapterInfo operation; its parameters go into the body as they are. */
public class getReloadChapterInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
