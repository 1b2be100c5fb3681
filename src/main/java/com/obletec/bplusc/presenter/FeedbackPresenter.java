/*
 * Sends feedback and posts message 70 carrying only the result code in arg1; nothing is posted
 * after release or for a null code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 意见反馈 Presenter
 * 
 */
public class FeedbackPresenter extends AbsPresenter {
    public FeedbackPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // parseInt throws on a non-numeric code before anything is posted.
            msg.arg1 = Integer.parseInt(resultCode);
            msg.what = 70;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "feedback";
    }
}
