/*
 * Reports the "submitVote" result to the handler as what = 7, with the parsed code in arg1 and
 * loadCachedDoc() in obj for every code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 提交投票至服务器请求Presenter类
 * 
 */
public class SubmitVotePresenter extends AbsPresenter {
    public SubmitVotePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Nothing is sent when the handler or the result code is null.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 7;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "submitVote";
    }
}
