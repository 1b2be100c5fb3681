/*
 * Receives the reminder dialog's answers. Every message first requests the config keys. Code 1
 * marks the loading fragment done and proceeds with the login, and code 3 takes the SMS upgrade
 * path.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class LoginFlowHandler extends Handler {
    final LocalLoginUtil owner;

    LoginFlowHandler(LocalLoginUtil owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        // Runs for every code, including those the switch ignores.
        owner.requestConfigKeys();
        switch (what) {
            case 1:
                if (owner.loadingFragment != null) {
                    owner.loadingFragment.setDismissed(true);
                }
                owner.onPendingLogin();
                break;
            case 3:
                owner.onSmsUpgradeRequested();
                break;
            default:
                break;
        }
    }

}
