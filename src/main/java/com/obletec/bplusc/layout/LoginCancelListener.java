/*
 * Marks the login as cancelled by setting loginCanceled on LoginActivity; it stops nothing itself.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelListener;

class LoginCancelListener implements CancelListener {
    final LoginActivity loginActivity;

    LoginCancelListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void cancel() {
        loginActivity.loginCanceled = true;
    }
}
