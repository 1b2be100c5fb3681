/*
 * Handler that shows LocalMainActivity's startup page for any message, whatever its what, arg1 or
 * obj.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class LocalMainHandler extends Handler {
    
    final LocalMainActivity activity;
    
    LocalMainHandler(LocalMainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        activity.showStartupPage();
    }
    
}
