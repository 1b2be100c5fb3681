/*
 * Passes the "presentBook" outcome to the handler with what = 74, the parsed result code in arg1
 * and loadCachedDoc() in obj. The document is attached for success and failure codes alike.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 赠送书籍请求Presenter类
 */
public class PresentBookPresenter extends AbsPresenter {
    public PresentBookPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A null handler or a null code means nothing is posted.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 74;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "presentBook";
    }
}
