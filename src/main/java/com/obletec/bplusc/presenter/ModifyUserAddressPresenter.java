/*
 * Reports the "modifyUserAddress" result to the handler as a message with what = 48 and the parsed
 * code in arg1. No response document is attached, so receivers get only the code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 修改用户地址请求Presenter类
 *
 */
public class ModifyUserAddressPresenter extends AbsPresenter {
    
    public ModifyUserAddressPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Sending is skipped entirely when the handler or the code is null.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.what = 48;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "modifyUserAddress";
    }
}
