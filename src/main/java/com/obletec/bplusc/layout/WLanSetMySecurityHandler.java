/*
 * Passes each reply's arg1, as a string result code, to WLanSetMySecurity.handleResult; what and
 * obj are not read.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

class WLanSetMySecurityHandler extends Handler {
    final WLanSetMySecurity securityScreen;

    WLanSetMySecurityHandler(WLanSetMySecurity security) {
        securityScreen = security;
    }

    @Override
    public void handleMessage(Message msg) {
        securityScreen.handleResult(String.valueOf(msg.arg1));
        super.handleMessage(msg);
    }
}
