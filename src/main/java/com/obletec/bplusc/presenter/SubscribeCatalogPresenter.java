/*
 * Posts the "subscribeCatalog" result code to the handler with what = 11 and the code in arg1. No
 * document is attached to obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 章节目录订购请求Presenter类
 * 
 */
public class SubscribeCatalogPresenter extends AbsPresenter {
    public SubscribeCatalogPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A null handler or code skips sending; a non-numeric code throws from valueOf.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 11;
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeCatalog";
    }
}
