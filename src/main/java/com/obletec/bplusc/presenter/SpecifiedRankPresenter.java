/*
 * Forwards the "getSpecifiedRank" reply to the handler with what = 84, the parsed result code in
 * arg1 and loadCachedDoc() in obj for every code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 指定排行榜Presenter类
 */
public class SpecifiedRankPresenter extends AbsPresenter {
    public SpecifiedRankPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Without a handler or a result code, no message is built.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 84;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "getSpecifiedRank";
    }
}
