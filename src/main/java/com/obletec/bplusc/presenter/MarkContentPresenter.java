/*
 * Posts the "markContent" outcome with what = 65 and the parsed code in arg1. loadCachedDoc() is
 * attached as obj only for result codes "0" and "7102", so every other code arrives with a null
 * obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 内容标记请求Presenter类
 * 
 */
public class MarkContentPresenter extends AbsPresenter {
    public MarkContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 65;
            // These are plain string matches, so "00" parses to 0 in arg1 but gets no document.
            if (resultCode.equalsIgnoreCase("0") || resultCode.equalsIgnoreCase("7102")) {
                msg.obj = loadCachedDoc();
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "markContent";
    }
}
