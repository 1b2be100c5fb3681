/*
 * Reports the "batchSubscribeChapter" result as what 95 carrying only the parsed code in arg1; obj
 * stays null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BatchSubscribeChapterPresenter extends AbsPresenter {

    public BatchSubscribeChapterPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // Results without a handler or a code are dropped before a message is taken from the pool.
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.arg1 = Integer.valueOf(resultCode);
        msg.what = 95;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "batchSubscribeChapter";
    }

}
