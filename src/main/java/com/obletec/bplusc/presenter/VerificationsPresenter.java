/*
 * Relays the "getVerifications" outcome with the parsed code in arg1 and the caller's params
 * Bundle itself as obj, leaving what at 0. No cached document is loaded.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取验证信息请求Presenter类
 * 
 */
public class VerificationsPresenter extends AbsPresenter {

    public VerificationsPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            // The Bundle object itself is passed on, so the receiver sees the same instance the
            // caller handed in.
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getVerifications";
    }
}
