package com.obletec.bplusc.presenter.nativerequest;

/** The getChapterList operation; its parameters go into the body as they are. */
public class getChapterList extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
