package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The note screens' name for {@link ShareContentWiboPresenter}: shares a note to weibo.
 */
public class ShareContentPresenter extends ShareContentWiboPresenter {

    public ShareContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
