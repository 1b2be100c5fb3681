/*
 * Forwards the "getUserAddressList" reply to the handler with what = 49, the code parsed by
 * Integer.parseInt in arg1 and loadCachedDoc() in obj for every code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取用户地址列表请求Presenter类
 *
 */
public class UserAddressListPresenter extends AbsPresenter {
    
    public UserAddressListPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A missing handler or code leaves the reply unreported.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 49;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getUserAddressList";
    }
}
