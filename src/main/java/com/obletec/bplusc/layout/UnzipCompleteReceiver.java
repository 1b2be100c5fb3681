package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new skin was unpacked and switched to: the registration page redraws itself in it.
 */
class UnzipCompleteReceiver extends BroadcastReceiver {
    final WLanRegister register;

    UnzipCompleteReceiver(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        register.updateUIResource();
    }
}
