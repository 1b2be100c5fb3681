/*
 * Relays only the "modifyPassword" result code: onResult posts a message whose arg1 is the parsed
 * code, while what stays 0 and obj stays empty.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 修改密码请求Presenter类
 * 
 */
public class ModifyPasswordPresenter extends AbsPresenter {
    public ModifyPasswordPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // Integer.valueOf unboxes to the int field; a code such as "abc" throws
            // NumberFormatException here.
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "modifyPassword";
    }
}
