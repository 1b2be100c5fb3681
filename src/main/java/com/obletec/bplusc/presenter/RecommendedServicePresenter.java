/*
 * Posts the "recommendedService" result to the handler as what = 63, with the parsed code in arg1
 * and no payload in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 推荐服务请求Presenter类
 * 
 */
public class RecommendedServicePresenter extends AbsPresenter {
    public RecommendedServicePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // Integer.valueOf throws NumberFormatException on a non-numeric code, and then nothing
            // is sent.
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 63;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "recommendedService";
    }
}
