package com.obletec.bplusc.presenter.nativerequest;

/** The getChapterInfo operation; its parameters go into the body as they are. */
public class getChapterInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
