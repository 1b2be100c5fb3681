/*
 * Sends deleteCartItem and posts message 56 with the result code as arg1 and the parsed cached
 * response as obj; nothing is posted after release or for a null code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 删除购物车项请求 Presenter
 * 
 */
public class DeleteCartItemPresenter extends AbsPresenter {
    public DeleteCartItemPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // parseInt throws on a non-numeric code before anything is posted.
            msg.arg1 = Integer.parseInt(resultCode);

            msg.obj = loadCachedDoc();

            msg.what = 56;

            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "deleteCartItem";
    }
}
