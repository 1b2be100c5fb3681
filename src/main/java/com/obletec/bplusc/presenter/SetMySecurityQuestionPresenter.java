/*
 * Posts the "setMySecurityQuestion" result to the handler as a new Message with what = 81 and the
 * parsed code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * setMySecurityQuestion的Presenter类
 * 
 */
public class SetMySecurityQuestionPresenter extends AbsPresenter {

    public SetMySecurityQuestionPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle bundle) {
        // No null checks come before use, so the handler must be set and resultCode must be
        // numeric when onResult runs.
        Message msg = new Message();
        msg.what = 81;
        msg.arg1 = Integer.valueOf(resultCode);
        handler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "setMySecurityQuestion";
    }

}
