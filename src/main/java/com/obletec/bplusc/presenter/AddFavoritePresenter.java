/*
 * Turns the outcome of the "addFavorite" request into a handler message: onResult parses the
 * result code into arg1, attaches loadCachedDoc() as obj and posts it with what = 6.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 加入收藏夹请求Presenter类
 * 
 */
public class AddFavoritePresenter extends AbsPresenter {
    public AddFavoritePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // No message is posted when no handler was given or no result code arrived.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.obj = loadCachedDoc();
            msg.what = 6;
            // A non-numeric code makes Integer.valueOf throw NumberFormatException, so nothing is
            // sent.
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "addFavorite";
    }
}
