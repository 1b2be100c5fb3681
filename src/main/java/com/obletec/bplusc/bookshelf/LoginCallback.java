/*
 * Result callback for the interactive login that LocalLoginUtil starts. On success it starts the
 * pending intent or notifies the waiting listener, and either way then shows the welcome toast. A
 * failure only clears the listener, and a cancel goes through onLoginFailed.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallback2;

class LoginCallback extends LoginCallback2 {
    final LocalLoginUtil owner;
    
    LoginCallback(LocalLoginUtil owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        if (owner.pendingIntent != null) {
            // Falls back to the foreground activity when the owner has none, and keeps that
            // activity in the owner.
            if (owner.activity == null) {
                owner.activity = CMActivity.getCurrentActivity();
            }
            owner.activity.startActivity(owner.pendingIntent);
            owner.showWelcomeToast();
        } else if (owner.resultListener != null) {
            owner.resultListener.loginSuccess();
            owner.resultListener = null;
            owner.showWelcomeToast();
        }
    }
    
    @Override
    public void onLoginFail(String reason) {
        owner.resultListener = null;
    }

    @Override
    public void onCancel() {
        owner.onLoginFailed();
    }

}
