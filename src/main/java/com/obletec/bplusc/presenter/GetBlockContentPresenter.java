/*
 * Sends getBlockContent and posts message 25 with the result code in arg1 and the parsed cached
 * response of that request in obj; a null code or a released presenter posts nothing.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取节点子节信息 Presenter
 * 
 */
public class GetBlockContentPresenter extends AbsPresenter {
    public GetBlockContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            // loadCachedDoc gives null when the cache file is missing or unparsable, so obj may be
            // null.
            msg.obj = loadCachedDoc();
            msg.what = 25;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "getBlockContent";
    }
}
