/*
 * Ends the login flow. Message 29 passes its arg1, as a string error type, and its ResponseData to
 * handleServerResponse. Any other message replays the result stored by LoginActivityHandler.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * 登录结果处理
 */
class LoginResultHandler extends Handler {
    final LoginActivity loginActivity;

    LoginResultHandler(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 29) {
            String errorType = String.valueOf(msg.arg1);
            loginActivity.handleServerResponse(errorType, (ResponseData) msg.obj);
        } else {
            super.handleMessage(msg);
            loginActivity.handleLoginResult(loginActivity.resultWhat, loginActivity.resultArg);
            // Both are reset to -100, so a later non-29 message passes -100 instead of replaying
            // this result.
            loginActivity.resultWhat = -100;
            loginActivity.resultArg = -100;
        }
    }

}
