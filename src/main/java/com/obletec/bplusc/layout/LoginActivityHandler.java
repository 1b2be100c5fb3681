/*
 * Stores a finished login step's result on LoginActivity: what, arg1, and whether arg2 equals 1.
 * It then tells the progress view to complete.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * 登录界面消息处理
 */
class LoginActivityHandler extends Handler {
    final LoginActivity loginActivity;

    LoginActivityHandler(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        loginActivity.resultWhat = msg.what;
        loginActivity.resultArg = msg.arg1;
        if (msg.arg2 == 1) {
            loginActivity.resultFlag = true;
        } else {
            loginActivity.resultFlag = false;
        }

        // LoginResultHandler later passes resultWhat and resultArg to handleLoginResult.
        if(null != loginActivity.progressView){
            loginActivity.progressView.complete(true);
        }
    }
}
