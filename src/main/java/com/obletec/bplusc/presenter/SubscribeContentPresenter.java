/*
 * Posts the "subscribeContent" result code to the handler with what = 8 and the code in arg1, with
 * no document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 内容订购请求Presenter类
 * 
 */
public class SubscribeContentPresenter extends AbsPresenter {

    public SubscribeContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A null handler or code means no message; a non-numeric code throws from valueOf.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 8;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "subscribeContent";
    }

}
