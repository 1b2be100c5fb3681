/*
 * Forwards the "searchPhysicalContent" outcome as a message with what = 78 and the code parsed by
 * Integer.parseInt in arg1. loadCachedDoc() goes in obj whether or not the code signals success.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 查询内容请求Presenter类
 * 
 */
public class SearchPhysicalContentPresenter extends AbsPresenter {

    public SearchPhysicalContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Nothing is posted unless both the handler and the result code are present.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 78;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "searchPhysicalContent";
    }
}
