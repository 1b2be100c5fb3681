/*
 * Sends the "getUserNotes" reply to the handler with what = 96, loadCachedDoc() in obj and the
 * parsed code in arg1, whatever the code signals.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 用户批注请求Presenter类
 * 
 */
public class UserNotesPresenter extends AbsPresenter {

    public UserNotesPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // Nothing is posted unless both the handler and the code are present.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.obj = loadCachedDoc();
            msg.what = 96;
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getUserNotes";
    }

}
