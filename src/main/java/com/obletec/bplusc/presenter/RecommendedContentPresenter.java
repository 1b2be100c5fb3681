/*
 * Posts the "recommendedContent" result code to the handler with what = 62 and the parsed code in
 * arg1. No document is attached, so obj reaches the receiver empty.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 内容推荐请求Presenter类
 * 
 */
public class RecommendedContentPresenter extends AbsPresenter {
    public RecommendedContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // No message goes out when the handler or the result code is null.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 62;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "recommendedContent";
    }
}
