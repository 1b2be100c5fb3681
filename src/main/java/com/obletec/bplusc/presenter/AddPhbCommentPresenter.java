/*
 * Reports the "addPhbComment" result as a what 6 message that carries only the parsed code in
 * arg1; no document is attached, so obj arrives null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AddPhbCommentPresenter extends AbsPresenter {

    public AddPhbCommentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // Without a handler or a code the result is dropped and no message is sent.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.what = 6;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addPhbComment";
    }

}
