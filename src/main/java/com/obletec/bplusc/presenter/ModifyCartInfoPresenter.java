/*
 * Turns the "modifyCartInfo" reply into a handler message with what = 57 and the code parsed by
 * Integer.parseInt in arg1. loadCachedDoc() goes in obj whatever the code is.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 修改购物车信息请求Presenter类
 * 
 */
public class ModifyCartInfoPresenter extends AbsPresenter {

    public ModifyCartInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A missing handler or result code means no message is posted; a non-numeric code throws
        // from parseInt.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 57;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "modifyCartInfo";
    }
}
