/*
 * Reloads WLanRegisterEnd's UI resources when the skin-switch broadcast arrives. The
 * case-insensitive comparison starts from the constant, so a null action is ignored.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WLanRegisterEndSkinReceiver extends BroadcastReceiver {
    final WLanRegisterEnd registerEnd;

    WLanRegisterEndSkinReceiver(WLanRegisterEnd screen) {
        registerEnd = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent
                .getAction())) {
            registerEnd.updateUIResource();
        }
    }
}
