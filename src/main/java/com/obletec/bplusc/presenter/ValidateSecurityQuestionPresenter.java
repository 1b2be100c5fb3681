/*
 * Posts the "validateMySecurityQuestion" result with the code in arg1 and loadCachedDoc() in obj.
 * what stays 0, and mHandler and resultCode are used without checks, so both must be non-null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ValidateSecurityQuestionPresenter extends AbsPresenter {

    public ValidateSecurityQuestionPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {

        Message msg = new Message();
        msg.arg1 = Integer.valueOf(resultCode);
        msg.obj = loadCachedDoc();
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "validateMySecurityQuestion";
    }

}
