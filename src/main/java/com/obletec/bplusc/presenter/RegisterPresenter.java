/*
 * Reports the "register" result code to the handler with what = 104 and the code in arg1. obj is
 * left empty, so callers get only the numeric outcome.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 用户注册请求Presenter类
 * 
 */
public class RegisterPresenter extends AbsPresenter {

    public RegisterPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle bundle) {
        // A null handler or a null code skips the message.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "register";
    }

}
