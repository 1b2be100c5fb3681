/*
 * Posts the "getUserBookmark" outcome to the handler with what = 98, the parsed code in arg1 and
 * loadCachedDoc() in obj, on success and failure alike.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 获取书签请求Presenter类
 * 
 */
public class UserBookmarkPresenter extends AbsPresenter {

    public UserBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Without both a handler and a result code, nothing is sent.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 98;
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = loadCachedDoc();
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getUserBookmark";
    }

}
