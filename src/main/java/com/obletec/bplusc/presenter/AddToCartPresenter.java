/*
 * Reports the "addToCart" result to the handler as what 42, with the parsed code in arg1 and
 * loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AddToCartPresenter extends AbsPresenter {

    public AddToCartPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        // Message.obtain reuses a pooled message; fields not set here, such as arg2, arrive as 0.
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 42;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addToCart";
    }

}
