/*
 * Reports the "getToken" outcome to the handler as what = 18, with the parsed code in arg1 and
 * loadCachedDoc() in obj whatever the code is.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 获取令牌请求Presenter类
 * 
 */
public class TokenPresenter extends AbsPresenter {
    public TokenPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Nothing is posted when the handler or the result code is null.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 18;
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = loadCachedDoc();
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getToken";
    }
}
