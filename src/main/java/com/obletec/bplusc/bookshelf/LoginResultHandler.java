/*
 * Parks an auto-login or retry outcome in LocalLoginUtil and marks the loading fragment done. The
 * parked code is delivered later, when statusHandler receives code 200.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {
    final LocalLoginUtil owner;

    LoginResultHandler(LocalLoginUtil owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        owner.loadingResult = msg.what;
        owner.loadingResultArg = msg.arg1;
        if(owner.loadingFragment != null)
        {
        owner.loadingFragment.setDismissed(true);
        }
    }
}
