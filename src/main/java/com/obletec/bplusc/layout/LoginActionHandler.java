/*
 * Turns action codes posted to this Handler into LoginActivity steps. Code 200 shows the
 * kindly-remind dialog, 201 shows a login failure dialog and cancels authentication, 202 prepares
 * the login and shows progress, and -1 closes the activity.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginModel;

class LoginActionHandler extends Handler {
    final LoginActivity loginActivity;

    LoginActionHandler(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Unlisted codes fall to default and are ignored.
        switch (msg.what) {
            case 200:
                KindlyRemindDialog.showKindlyRemind(loginActivity, loginActivity.remindCallback, 200);
                break;
            case 201:
                LoginFailureDialogs.showLoginFailure(loginActivity, -1,
                        loginActivity.failureCallback);
                // Authentication is cancelled only after the failure dialog has been shown, using
                // the activity as the context for LoginModel.
                LoginModel.getInstance(loginActivity).cancelAuthenticate();
                break;
            case 202:
                loginActivity.prepareLogin();
                loginActivity.showLoginProgress();
                break;
            case -1:
                loginActivity.finish();
                break;
            default:
                break;
        }
    }
}
