/*
 * Reports the "getUserInfo" reply to the handler as what = 17, with the parsed result code in arg1
 * and loadCachedDoc() in obj for every code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 用户信息请求Presenter类
 * 
 */
public class UserInfoPresenter extends AbsPresenter {
    public UserInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A null handler or code skips the message.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 17;
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = loadCachedDoc();
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getUserInfo";
    }

}
