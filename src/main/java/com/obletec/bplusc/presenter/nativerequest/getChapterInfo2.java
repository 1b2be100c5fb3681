package com.obletec.bplusc.presenter.nativerequest;

/** The getChapterInfo2 operation; its parameters go into the body as they are. */
public class getChapterInfo2 extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
